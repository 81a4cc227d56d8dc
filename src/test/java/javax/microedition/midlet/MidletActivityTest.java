/*
 * Runs a real game's MIDlet activity. playTheGame prepares a launching activity and GameConfig,
 * selects game 7, and builds the game activity from the intent the launcher started, then waits
 * for the game thread to start its frame loop. The tests drive the game through on-screen keypad
 * buttons, hardware keys, the quit dialog, lifecycle changes, handleCommand and the properties
 * file. They read the game's view of a key through GameCanvas.isHeld after forcing a frame with
 * heldAfterFrame. GameConfig and MidletActivity keep static state that carries across tests, which
 * is why every test starts with the same setup and endTheGame tears the activity down.
 */
package javax.microedition.midlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import com.solsatra.android.GloftEA91.AppTestRunner;
import com.solsatra.android.GloftEA91.MCGheroofsparta.GameCanvas;
import com.solsatra.android.GloftEA91.MCGheroofsparta.GloftSPAW;
import com.solsatra.android.GloftEA91.R;
import com.solsatra.android.wrapper.GameConfig;
import com.solsatra.android.wrapper.LifecycleHelper;
import com.solsatra.android.wrapper.UpdateSettings;
import javax.microedition.controls.ClassicControls;
import javax.microedition.controls.QuitDialog;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** A game's MIDlet running in the runtime on a 1080x1920 phone, started the way the game list starts it. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MidletActivityTest {
    /**
     * This is the game's index into GameConfig.gameInfos, and it is also the value put in
     * currentGame.
     */
    private static final int HERO_OF_SPARTA = 7;
    /**
     * This is the launching activity. The game is started from the intent it sends.
     */
    private Activity list;
    /**
     * The controller lets tests move the game activity through pause, stop, restart and destroy by
     * hand.
     */
    private ActivityController<GloftSPAW> game;

    @Before
    public void playTheGame() throws InterruptedException {
        // The phone-state permission was allowed on an earlier run: no system request is pending.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        list = Robolectric.buildActivity(Activity.class).setup().get();
        // What Start sets up: a game's state is cleared when its activity ends.
        LifecycleHelper.attach(list);
        MidletActivity.needsCleanup = true;
        // The new instance is not kept. The following lines use only the static GameConfig state.
        new GameConfig(list, 0.01F, "".split(","), "".split(","), list.getPackageName());
        GameConfig.currentGame = HERO_OF_SPARTA;
        GameConfig.selectGame((UpdateSettings) GameConfig.gameInfos.get(HERO_OF_SPARTA));
        // The game is built from the intent that list started, so it launches with what selectGame
        // put into that intent.
        game = Robolectric.buildActivity(GloftSPAW.class, shadowOf(list).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The game paints only once its own thread has entered the frame loop.
        Thread.sleep(300);
    }

    @After
    public void endTheGame() {
        // A test that already ended the game must not drive the controller through destroy a
        // second time.
        if (!game.get().isDestroyed()) {
            game.pause().stop().destroy();
        }
    }

    /** Draws the screen, which lets the game take a frame, and tells whether the game sees its key held. */
    private boolean heldAfterFrame(int gameKey) {
        // The decor view holds the whole window, the game screen and the keypad overlay alike.
        View screen = game.get().getWindow().getDecorView();
        // The bitmap is thrown away; only the draw matters, because it lets the game take a frame.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        return GameCanvas.isHeld(gameKey);
    }

    private void touch(int id, int action) {
        View button = game.get().findViewById(id);
        int[] at = new int[2];
        // The position is taken in window coordinates so it can be used with the decor view's
        // dispatchTouchEvent.
        button.getLocationInWindow(at);
        // The touch goes to the decor view at the button's centre, so ordinary hit-testing routes
        // it to the button, as a real touch would be.
        game.get().getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                at[0] + button.getWidth() / 2f, at[1] + button.getHeight() / 2f, 0));
        // Idling runs whatever the touch posted to the main thread before the test checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void key(int action, int keyCode) {
        // The key goes through the activity's dispatchKeyEvent, the path the system delivers keys
        // on.
        game.get().dispatchKeyEvent(new KeyEvent(action, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void everyKeypadButtonReachesTheGameAsItsKey() {
        // keypad button -> the game's key (its bit for '2' '8' '4' '6' '1' '3' '7' '9' '#' '*' '5' '0', soft keys)
        int[][] keypad = {
            {R.id.buttonUp, 1}, {R.id.buttonDown, 2}, {R.id.buttonLeft, 3}, {R.id.buttonRight, 4},
            {R.id.button1, 7}, {R.id.button3, 9}, {R.id.button7, 13}, {R.id.button9, 15},
            {R.id.buttonStar, 17}, {R.id.buttonHashtag, 16}, {R.id.buttonC, 5}, {R.id.buttonD, 6},
            {R.id.buttonLeftSoftKey, 19}, {R.id.buttonRightSoftKey, 18}};
        // Each button is pressed and then released, with a frame taken after each step. The key
        // must be held only between the two.
        for (int[] button : keypad) {
            touch(button[0], MotionEvent.ACTION_DOWN);
            // The button's resource name is the failure message, so a failure names the button.
            assertTrue(game.get().getResources().getResourceEntryName(button[0]), heldAfterFrame(button[1]));
            touch(button[0], MotionEvent.ACTION_UP);
            assertFalse(heldAfterFrame(button[1]));
        }
        // a touch that the system cancels lets the key go as lifting the finger does
        for (int[] button : keypad) {
            touch(button[0], MotionEvent.ACTION_DOWN);
            touch(button[0], MotionEvent.ACTION_CANCEL);
            assertFalse(game.get().getResources().getResourceEntryName(button[0]), heldAfterFrame(button[1]));
        }
    }

    @Test
    public void backOpensTheQuitDialogWhoseNoResumesTheGameAndWhoseYesQuitsToTheLoader() {
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        QuitDialog dialog = (QuitDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // While the quit dialog is showing, a hardware key does not reach the game.
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
        assertFalse(heldAfterFrame(1));

        // Choosing No hides the dialog. The next check shows that keys reach the game again and
        // that no other activity was started.
        dialog.findViewById(R.id.ibtn_no).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(heldAfterFrame(1));
        assertNull(shadowOf(game.get()).getNextStartedActivity());

        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        ((QuitDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.ibtn_yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertLoaderRelaunched();
    }

    @Test
    public void leavingTheAppPausesTheGameAndComingBackResumesIt() {
        // Once stopped, the game ignores keys.
        game.pause().stop();
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
        assertFalse(heldAfterFrame(1));

        // Bringing the activity back restores key handling.
        game.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(heldAfterFrame(1));
    }

    @Test
    public void aGameWhoseLoopEndsGoesBackThroughTheLoaderToTheList() throws Exception {
        game.get().finalizeGame();
        // The game's own thread leaves its loop and, after the loader's one-second pause, relaunches it.
        for (int i = 0; i < 100 && !game.get().isFinishing(); i++) {
            Thread.sleep(100);
        }
        assertLoaderRelaunched();
    }

    @Test
    public void handleCommandOpensAUrlAndAnswersAQueryAboutTheDevice() throws Exception {
        MidletActivity midlet = game.get();
        // A URL command returns false and opens the address in an ACTION_VIEW intent.
        assertFalse(midlet.handleCommand("https://support.example/help?game=EA91"));
        Intent view = shadowOf(midlet).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://support.example/help?game=EA91", view.getDataString());

        // isEnableRotation answers from the system auto-rotate setting: 1 gives true and 0 gives
        // false.
        Settings.System.putInt(midlet.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        assertTrue(midlet.handleCommand("isEnableRotation"));
        Settings.System.putInt(midlet.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        assertFalse(midlet.handleCommand("isEnableRotation"));
        // Answering the query starts no activity.
        assertNull(shadowOf(midlet).getNextStartedActivity());
    }

    @Test
    public void theAppPropertiesAreReadFromTheAppsPropertiesFile() {
        MidletActivity midlet = game.get();
        // getAppProperty and the static getProperty both read from the app's properties file.
        assertEquals("1.2.4", midlet.getAppProperty("MIDlet-Version"));
        assertEquals("EA91", MidletActivity.getProperty(midlet, "GAME-SPACE"));
        // the support page carries the game's IGP code and the app's version
        String support = MidletActivity.getProperty(midlet, "URL-SUPPORT");
        assertTrue(support, support.startsWith("https://support.example/?from=EA91&ctg=SUPPORT&game=EA91&ver=1.2.4&"));
        // A key missing from the file yields null rather than an exception.
        assertNull(midlet.getAppProperty("GAME-NO-SUCH-KEY"));
    }

    private void assertLoaderRelaunched() {
        // The game must be finishing, and the activity it started next must be the loader.
        assertTrue(game.get().isFinishing());
        Intent next = shadowOf(game.get()).getNextStartedActivity();
        assertEquals("com.solsatra.android.GloftEA91.LoadingActivity", next.getComponent().getClassName());
        // Masking checks only that CLEAR_TOP is set; other flags may also be present.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}
