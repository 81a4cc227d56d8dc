/*
 * Starts the game at list index 1 through StartProgram and checks that the top activity is
 * GloftBRC3 with a shown GameCore canvas. After quitting, the test presses Play again and requires
 * a different canvas instance.
 */
package com.solsatra.android.GloftEA91;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.solsatra.android.GloftEA91.MCGbrain.GameCore;
import com.solsatra.android.GloftEA91.MCGbrain.GloftBRC3;
import javax.microedition.controls.ClassicControls;
import javax.microedition.controls.GameScreen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Play on the brain entry (index 1) starts GloftBRC3's game; quitting ends it, so a second Play builds a new one. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrainPlayTest {
    @Test
    public void playStartsTheGameAndQuitEndsIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
        StartProgram app = new StartProgram();
        // play(1) selects the list entry and starts it, so the app's top activity becomes the
        // game's.
        app.play(1);
        assertTrue(app.top() instanceof GloftBRC3);
        GameScreen first = ClassicControls.getGameCanvas();
        assertTrue(first instanceof GameCore);
        assertTrue(first.getView().isShown());

        app.quit();

        // After quitting, the list is still on the same entry, so pressing Play alone starts the
        // same game again.
        app.act("press:buttonPlay");
        assertTrue(app.top() instanceof GloftBRC3);
        GameScreen second = ClassicControls.getGameCanvas();
        assertTrue(second instanceof GameCore);
        // A different instance shows that quitting dropped the old canvas instead of reusing it.
        assertNotSame(first, second);
    }
}
