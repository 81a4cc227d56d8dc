package com.solsatra.android.GloftEA91;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import com.solsatra.android.GloftEA91.MCGgangstar2.GameEngine;
import com.solsatra.android.GloftEA91.MCGgangstar2.GloftGAN2;
import javax.microedition.controls.ClassicControls;
import javax.microedition.controls.GameScreen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Play on the gangstar2 entry (index 6) starts GloftGAN2's engine loop; its frames report a key as
 * pressed on the first frame, held after, released once; quitting ends the engine.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GangstarPlayTest {
    @Test
    public void playRunsTheEngineWhoseFramesReportKeysAndQuitEndsIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
        StartProgram app = new StartProgram();
        app.play(6);
        assertTrue(app.top() instanceof GloftGAN2);
        GameScreen first = ClassicControls.getGameCanvas();
        assertTrue(first instanceof GameEngine);
        GameEngine engine = (GameEngine) first;

        // Paint calls are ignored until the loop thread has started.
        long end = System.currentTimeMillis() + 5000;
        while (!frame(engine) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }

        app.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5));
        assertTrue(frame(engine));
        assertTrue(GameEngine.isKeyPressed(5));
        assertTrue(frame(engine));
        assertFalse(GameEngine.isKeyPressed(5));
        assertTrue(GameEngine.isKeyHeld(5));
        // A repeated press while the key is down does not count again.
        engine.ch('5');
        assertTrue(frame(engine));
        assertFalse(GameEngine.isKeyPressed(5));
        app.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_5));
        assertTrue(frame(engine));
        assertTrue(GameEngine.isKeyReleased(5));
        assertTrue(frame(engine));
        assertFalse(GameEngine.isKeyReleased(5));
        assertFalse(GameEngine.isKeyHeld(5));

        // A soft key (-6, slot 18) counts as released after one frame, without a key-up.
        engine.ch(-6);
        assertTrue(frame(engine));
        assertTrue(GameEngine.isKeyPressed(18));
        assertTrue(frame(engine));
        assertTrue(GameEngine.isKeyReleased(18));

        app.quit();

        app.act("press:buttonPlay");
        assertTrue(app.top() instanceof GloftGAN2);
        GameScreen second = ClassicControls.getGameCanvas();
        assertTrue(second instanceof GameEngine);
        assertNotSame(first, second);
    }

    /** Paints one frame; true when the engine ran it (its frame clears the screen). */
    private static boolean frame(GameEngine engine) {
        return StartProgram.paint(engine).getPixel(120, 160) == 0xFF000000;
    }
}
