package com.solsatra.android.GloftEA91;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start command (README): runs the app the way Android would, from the manifest's launcher activity,
 * starting each activity that the app starts in turn and printing each screen it reaches.
 * {@code -Dstart.actions="press:buttonPlay back wait:5000"} acts as a user would between screens;
 * {@code -Dstart.png=FILE} is where the last screen is drawn (default target/screen.png).
 * Not a test: surefire runs it only when named with -Dtest=StartProgram.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {
    private static final long SETTLE_MS = 20000;
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    @Test
    public void run() throws Exception {
        if (!launch()) {
            return;
        }
        for (String action : System.getProperty("start.actions", "").trim().split("\\s+")) {
            if (!action.isEmpty() && !stack.isEmpty()) {
                act(action);
            }
        }
        if (!stack.isEmpty()) {
            print(top());
            draw(top());
        }
    }

    /** Opens the manifest's launcher activity and follows the app until it settles; false if it stops early. */
    boolean launch() {
        // Robolectric's MediaPlayer plays only sources it is told about: every sound lasts 100 ms here.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        if (launch == null) {
            System.out.println("start: the manifest names no launcher activity");
            return false;
        }
        if (!open(launch)) {
            return false;
        }
        follow(SETTLE_MS);
        return !stack.isEmpty();
    }

    /** The activity in front. */
    Activity top() {
        return stack.peek().get();
    }

    /** The dialog showing over the activity in front, or null. */
    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** One user action: press:ID (a view of the showing dialog, else of the screen), back, or wait:MS. */
    void act(String action) {
        System.out.println("start: " + action);
        Activity top = top();
        if (action.equals("back")) {
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (action.startsWith("press:")) {
            int id = top.getResources().getIdentifier(action.substring(6), "id", top.getPackageName());
            View view = id == 0 || dialog() == null ? null : dialog().getWindow().getDecorView().findViewById(id);
            if (view == null && id != 0) {
                view = top.getWindow().getDecorView().findViewById(id);
            }
            if (view == null) {
                System.out.println("start: no view " + action.substring(6) + " on this screen");
                return;
            }
            view.performClick();
        } else if (action.startsWith("wait:")) {
            follow(Long.parseLong(action.substring(5)));
            return;
        }
        follow(SETTLE_MS);
    }

    /** Builds and shows the activity that an intent names; false if it is not in the build. */
    boolean open(Intent intent) {
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : String.valueOf(intent);
        Class<? extends Activity> type;
        try {
            type = Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("start: reached " + name + ", which is not in the build yet (README, Left out of the build)");
            return false;
        }
        stack.push(Robolectric.buildActivity(type, intent).setup());
        print(stack.peek().get());
        return true;
    }

    /** Lets the app's own posted work run for up to ms of its clock, opening each activity that it starts. */
    void follow(long ms) {
        for (long spent = 0; spent < ms && !stack.isEmpty(); spent += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Activity top = stack.peek().get();
            Intent next = shadowOf(top).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (top.isFinishing()) {
                stack.pop().pause().stop().destroy();
                if (next == null && !stack.isEmpty()) {
                    stack.peek().restart().resume();
                    print(stack.peek().get());
                }
            }
            if (next != null) {
                if (!open(next)) {
                    stack.clear();
                    return;
                }
                spent = 0;
            }
        }
    }

    private static void print(Activity activity) {
        System.out.println("== screen: " + activity.getClass().getName());
        shadowOf(Looper.getMainLooper()).idle();
        texts(activity.getWindow().getDecorView());
        if (dialog() != null) {
            System.out.println("== dialog over it:");
            texts(dialog().getWindow().getDecorView());
        }
    }

    private static void texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void draw(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String file = System.getProperty("start.png", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("start: last screen drawn to " + file);
    }
}
