package com.solsatra.android.GloftEA91;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import com.buongiorno.wrapper.util.Utils;
import com.solsatra.android.wrapper.ActivityProvider;
import com.solsatra.http.AccessTokens;
import com.solsatra.http.ServiceServer;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.LockSupport;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.microedition.midlet.MidletActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start command (README): runs the app the way Android would, from the manifest's launcher activity,
 * starting each activity that the app starts in turn and printing each screen it reaches.
 * {@code -Dstart.actions="press:buttonPlay back wait:5000"} acts as a user would between screens;
 * {@code -Dstart.png=FILE} is where the last screen is drawn (default target/screen.png).
 * {@code -Dstart.service="update banned popup"} first starts a stand-in of the online service (see startService).
 * Not a test: surefire runs it only when named with -Dtest=StartProgram.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = StartProgram.ShadowUtils.class)
public class StartProgram {
    private static final long SETTLE_MS = 20000;
    /** The stand-in of the online service, while -Dstart.service runs one. */
    private static ServiceServer service;
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Set<ActivityController<? extends Activity>> stopped = new HashSet<>();

    /** Leaving the app ends the process; here it ends the run. */
    @Implements(Utils.class)
    public static class ShadowUtils {
        static volatile boolean exited;

        @Implementation
        public static void exit(int status) {
            exited = true;
        }
    }

    @Test
    public void run() throws Exception {
        if (System.getProperty("start.service") != null) {
            startService(" " + System.getProperty("start.service") + " ");
        }
        try {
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
        } finally {
            if (service != null) {
                service.held.values().forEach(CountDownLatch::countDown);
                printService();
                service.stop();
            }
        }
    }

    /**
     * A stand-in of the online service on loopback, with the app's settings pointed at it: it signs the player in,
     * offers no update and no popup, and takes the tracking events. Words turn on: update (version 1.2.5 is
     * offered, optional, and its file served), banned (the permission check refuses the player), gameban (the
     * player's profile holds a ban from the game, whose message is the asset ban_cheat), popup (the
     * popup "shop" is offered, and the start-up is answered only once the game list is in front, as over a slow
     * network).
     */
    private static void startService(String words) throws Exception {
        service = new ServiceServer();
        String base = service.base;
        boolean update = words.contains(" update ");
        service.reply("/datacenters", 200, "[{\"name\":\"eu-west\",\"_datacenter_id\":\"dc1\"}]");
        service.reply("/token", 200, "{\"access_token\":\"token-1\"}");
        service.reply("/version", 200, update ? "{\"status\":\"optional\",\"version\":\"1.2.5\"}" : "{\"status\":\"current\"}");
        service.reply("/permission", words.contains(" banned ") ? 403 : 200, "{}");
        service.reply("/files/NVS.JSON", 200, "{\"launch\":\"7\"}");
        service.reply("/files/ban_tool_custom_messages", 200,
                "{\"permission_removal_text\":{\"en\":\"Your account is closed.\\nSee customer care.\"}}");
        if (words.contains(" gameban ")) {
            service.profile = "{\"banned_from\":{\"game\":{\"message\":{\"asset_name\":\"ban_cheat\",\"text_id\":\"cheat\"}}}}";
            service.reply("/assets/ban_cheat", 200, "{\"cheat\":{\"en\":\"Banned from this game for cheating.\"}}");
        }
        service.reply("/update", 200, update ? "[VERSION_AVAILABLE]=1.2.5[DOWNLOAD_URL]" + base + "/game.apk" : "0");
        service.reply("/game.apk", 200, new byte[256 * 1024], null);
        if (words.contains(" popup ")) {
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                out.putNextEntry(new ZipEntry("index.html"));
                out.write(("<html><body><p>Offer</p><a href=\"#\" onclick=\"popup.trackAction('exit:close')\">Close</a>"
                        + "</body></html>").getBytes(StandardCharsets.UTF_8));
                out.putNextEntry(new ZipEntry("config.json"));
                out.write("{\"left\":0.1,\"right\":0.1,\"top\":0.25,\"bottom\":0.25}".getBytes(StandardCharsets.UTF_8));
            }
            service.reply("/popups/shop.zip", 200, zip.toByteArray(), "v1");
            // The app puts its popups over the screen in front when the start-up ends: this ends on the list.
            service.held.put("/datacenters", new CountDownLatch(1));
        }
        service.reply("/events", 200, "");
        service.reply("/track", 200, "");
        AccessTokens.popupUrl = base + "/popups/";
        AccessTokens.eventsUrl = base + "/track";
        GloftEngine.eventsUrl = base + "/events";
        ActivityProvider.setActivity(Robolectric.buildActivity(Activity.class).get());
        MidletActivity.getProperty(null, "URL-UPDATE");
        Field properties = MidletActivity.class.getDeclaredField("properties");
        properties.setAccessible(true);
        ((Hashtable<Object, Object>) properties.get(null)).put("URL-UPDATE", base + "/update?api=API_NUMBER");
        // As on a device: the app's external files inside the external storage.
        Context context = RuntimeEnvironment.getApplication();
        String files = context.getExternalFilesDir(null).getPath();
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(files.substring(0, files.indexOf("/Android/"))));
    }

    /** What the stand-in received, once nothing more has come for a second (10 s at most). */
    private static void printService() {
        for (int i = 0, seen = -1; i < 10 && seen != service.requests.size(); i++) {
            seen = service.requests.size();
            LockSupport.parkNanos(1000000000L);
        }
        Map<String, Integer> requests = new LinkedHashMap<>();
        for (String request : service.requests) {
            requests.merge(request.replaceFirst("\\?\\S*", ""), 1, Integer::sum);
        }
        System.out.println("service: requests " + requests);
        List<Object> events = new ArrayList<>();
        for (byte[] batch : service.posted.getOrDefault("/events", new ArrayList<>())) {
            for (List<Object> event : TrackingServer.events(batch)) {
                events.add(event.get(0));
            }
        }
        System.out.println("service: events " + events);
    }

    /** Opens the manifest's launcher activity and follows the app until it settles; false if it stops early. */
    boolean launch() {
        // Robolectric's MediaPlayer plays only sources it is told about: every sound lasts 100 ms here.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // As on a device: "" for no SIM operator name (Robolectric's default is null).
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony.getSimOperatorName() == null) {
            shadowOf(telephony).setSimOperatorName("");
        }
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

    /** From the start to the list (past the first-run licence popup), to the game at catalog index, then Play. */
    void play(int index) {
        launch();
        act("press:ibtn_Accept");
        int count = SelectGameActivity.gameCount;
        for (int i = 0; i < Math.min(index, count - index); i++) {
            act(index <= count - index ? "press:iv_arrow_right" : "press:iv_arrow_left");
        }
        act("press:buttonPlay");
    }

    /** Back on a game, then Yes in its quit dialog: the game ends and the list is in front again. */
    void quit() {
        act("back");
        org.junit.Assert.assertNotNull(dialog());
        Activity game = top();
        act("press:ibtn_yes");
        org.junit.Assert.assertTrue(game.isFinishing() || game.isDestroyed());
        org.junit.Assert.assertEquals(SelectGameActivity.class, top().getClass());
    }

    /** One frame of a game's canvas, painted as the display paints it on a 240x320 screen. */
    static Bitmap paint(javax.microedition.controls.GameCanvas canvas) {
        Bitmap screen = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        canvas.paint(new javax.microedition.controls.Graphics(new Canvas(screen), 240, 320));
        return screen;
    }

    /** The activity in front. */
    Activity top() {
        return stack.peek().get();
    }

    /** The dialog showing over the activity in front (the last shown of those still showing), or null. */
    static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /**
     * One user action: press:ID (a view of the showing dialog, else of the screen), touch:ID (the same, touched),
     * key:NAME (a device key), back, wait:MS, or popup:ACTION
     * (the popup page on the screen reports ACTION, e.g. exit:close, to the app as its links and buttons do).
     */
    void act(String action) {
        System.out.println("start: " + action);
        Activity top = top();
        if (action.equals("back")) {
            // As on a device, a dialog showing over the screen takes the key.
            Dialog shown = dialog();
            Context owner = shown == null ? null : shown.getContext();
            while (owner instanceof ContextWrapper && owner != top) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (owner == top) {
                shown.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                shown.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else {
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        } else if (action.startsWith("press:") || action.startsWith("touch:")) {
            int id = top.getResources().getIdentifier(action.substring(6), "id", top.getPackageName());
            View view = id == 0 || dialog() == null ? null : dialog().getWindow().getDecorView().findViewById(id);
            if (view == null && id != 0) {
                view = top.getWindow().getDecorView().findViewById(id);
            }
            if (view == null) {
                System.out.println("start: no view " + action.substring(6) + " on this screen");
                return;
            }
            if (action.startsWith("press:")) {
                view.performClick();
            } else {
                // A finger down and up in the middle of the view, for views that react to touches, not clicks.
                long now = SystemClock.uptimeMillis();
                float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
                view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                follow(100);
                view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
            }
        } else if (action.startsWith("key:")) {
            // A device key by its name (key:DPAD_UP, key:5, key:STAR) or number, pressed and released.
            String name = action.substring(4);
            int code = name.matches("\\d{2,}") ? Integer.parseInt(name) : KeyEvent.keyCodeFromString("KEYCODE_" + name);
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            follow(100);
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        } else if (action.startsWith("wait:")) {
            follow(Long.parseLong(action.substring(5)));
            return;
        } else if (action.startsWith("popup:")) {
            WebView page = page(top.getWindow().getDecorView());
            if (page == null) {
                System.out.println("start: no popup page on this screen");
                return;
            }
            System.out.println("start: the popup page " + shadowOf(page).getLastLoadedUrl() + " over "
                    + top.getClass().getSimpleName() + " reports " + action.substring(6));
            try {
                Object script = shadowOf(page).getJavascriptInterface("popup");
                Method track = script.getClass().getMethod("trackAction", String.class);
                track.setAccessible(true);
                track.invoke(script, action.substring(6));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        follow(SETTLE_MS);
        if (dialog() != null && !stack.isEmpty()) {
            System.out.println("== dialog over " + top().getClass().getSimpleName() + ":");
            texts(dialog().getWindow().getDecorView());
        }
    }

    /** Builds and shows the activity that an intent names; false if it is not in the build. */
    boolean open(Intent intent) {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(pkg)) {
            System.out.println("start: the app asks Android for " + intent + " (not followed)");
            return true;
        }
        String name = intent.getComponent().getClassName();
        Class<? extends Activity> type;
        try {
            type = Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("start: reached " + name + ", which is not in the build yet (README, Left out of the build)");
            return false;
        }
        if (bringToFront(type, intent)) {
            return true;
        }
        if (!stack.isEmpty() && !top().isFinishing() && stopped.add(stack.peek())) {
            stack.peek().pause().stop();
        }
        stack.push(Robolectric.buildActivity(type, intent).setup());
        if (service != null && top() instanceof SelectGameActivity) {
            service.held.values().forEach(CountDownLatch::countDown);
        }
        print(top());
        return true;
    }

    /**
     * CLEAR_TOP | SINGLE_TOP on an activity that is already open, as Android does: the activities above it finish,
     * and it gets the intent and comes back to the front. False if the intent does not ask for that.
     */
    private boolean bringToFront(Class<? extends Activity> type, Intent intent) {
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        ActivityController<? extends Activity> open = null;
        for (ActivityController<? extends Activity> controller : stack) {
            if (controller.get().getClass() == type && !controller.get().isFinishing()) {
                open = controller;
                break;
            }
        }
        if ((intent.getFlags() & flags) != flags || open == null) {
            return false;
        }
        while (stack.peek() != open) {
            ActivityController<? extends Activity> above = stack.pop();
            above.get().finish();
            (stopped.remove(above) ? above : above.pause().stop()).destroy();
        }
        open.newIntent(intent);
        if (stopped.remove(open)) {
            open.restart().resume();
        }
        print(top());
        return true;
    }

    /** Lets the app's own posted work run for up to ms of its clock, opening each activity that it starts. */
    void follow(long ms) {
        for (long spent = 0; spent < ms && !stack.isEmpty(); spent += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            paintGame();
            if (service != null) {
                // The stand-in answers in real time: let its replies come in.
                LockSupport.parkNanos(10000000L);
            }
            Intent next = shadowOf(top()).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (top().isFinishing()) {
                stack.pop().pause().stop().destroy();
                if (next == null && !stack.isEmpty()) {
                    if (stopped.remove(stack.peek())) {
                        stack.peek().restart().resume();
                    }
                    print(top());
                }
            }
            if (next != null) {
                if (!open(next)) {
                    stack.clear();
                    return;
                }
                spent = 0;
            }
            if (ShadowUtils.exited) {
                System.out.println("start: the app ends its process");
                stack.clear();
                return;
            }
        }
    }

    /** Draws the game's canvas view as the display does once a frame, for games that step after each paint. */
    private void paintGame() {
        View game = top() instanceof MidletActivity && ((MidletActivity) top()).gameScreen != null
                ? ((MidletActivity) top()).gameScreen.getView() : null;
        if (game != null && game.isShown() && game.getWidth() > 0 && game.getHeight() > 0) {
            game.draw(new Canvas(Bitmap.createBitmap(game.getWidth(), game.getHeight(), Bitmap.Config.ARGB_8888)));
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
        if (view instanceof WebView) {
            System.out.println("   [page " + shadowOf((WebView) view).getLastLoadedUrl() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The popup page (a WebView) in view, or null. */
    private static WebView page(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView page = page(((ViewGroup) view).getChildAt(i));
            if (page != null) {
                return page;
            }
        }
        return null;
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
