/*
 * Drives the launcher through StartProgram's command strings and checks the chosen language: a
 * flag touched in MenuLanguageActivity is stored under save_game_language and its locale is
 * applied to the next screen and again after a simulated restart, while a device language outside
 * the list forces that menu open.
 */
package com.solsatra.android.GloftEA91;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import com.solsatra.android.wrapper.ActivityProvider;
import java.lang.reflect.Field;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class MenuLanguageTest {
    @Test
    public void aFlagChosenInTheLanguageMenuIsSavedAndItsLocaleIsAppliedAgainAfterARestart() throws Exception {
        StartProgram app = new StartProgram();
        app.launch();
        app.act("press:ibtn_Accept");
        app.act("press:buttonSetting");
        app.act("press:ibtn_language");
        assertTrue(app.top() instanceof MenuLanguageActivity);

        // The flag is touched through raw touch events rather than a press command.
        touch(app.top().findViewById(R.id.ibtn_FR));
        app.act("wait:20000");
        assertTrue(app.top() instanceof SelectGameActivity);
        assertEquals("fr", ActivityProvider.getPrefString("save_game_language", "", "com.solsatra.android.GloftEA91"));
        assertEquals("fr", language(app.top()));

        // A new process keeps only what was saved.
        Field held = ActivityProvider.class.getDeclaredField("language");
        // Clearing ActivityProvider's static held language and setting the default to US leaves
        // the saved preference as the only source of fr.
        held.setAccessible(true);
        held.set(null, null);
        Locale.setDefault(Locale.US);
        StartProgram again = new StartProgram();
        again.launch();
        assertTrue(again.top() instanceof SelectGameActivity);
        assertEquals("fr", language(again.top()));
    }

    @Test
    @Config(qualifiers = "ja")
    public void aDeviceLanguageOutsideTheListOpensTheLanguageMenuWhichBackCannotLeaveUntilAChoice() {
        StartProgram app = new StartProgram();
        app.launch();
        assertTrue(app.top() instanceof MenuLanguageActivity);
        app.act("back");
        assertTrue(app.top() instanceof MenuLanguageActivity);
        assertEquals(app.top().getString(R.string.goback), ShadowToast.getTextOfLatestToast());

        touch(app.top().findViewById(R.id.ibtn_FR));
        app.act("wait:20000");
        assertTrue(app.top() instanceof SelectGameActivity);
        assertEquals("fr", language(app.top()));
    }

    /**
     * A tap: a down and, 50 ms later, an up at 1,1 in the view's own coordinates, sent straight to
     * the view.
     */
    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static String language(Activity activity) {
        // The language of the first locale in the activity's resource configuration.
        return activity.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }
}
