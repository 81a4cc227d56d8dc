package com.solsatra.android.GloftEA91;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import com.solsatra.android.GloftEA91.MCGgangstar2.GameEngine;
import com.solsatra.android.GloftEA91.MCGgangstar2.GloftGAN2;
import com.solsatra.android.GloftEA91.MCGgangstar2.Probe;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import javax.microedition.controls.ClassicControls;
import javax.microedition.controls.GameScreen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Play on the gangstar2 entry (index 6) starts GloftGAN2's engine loop; its frames step and draw the
 * animation of an AnimationData and report a key as pressed on the first frame, held after, released
 * once; key 5 plays the sound; quitting ends the engine, and with the launcher's sound turned off the
 * next engine plays none.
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
        Set<Integer> frames = new HashSet<>(Arrays.asList(0xFFE07020, 0xFFE0E040));
        Set<Integer> seen = new HashSet<>();
        end = System.currentTimeMillis() + 5000;
        while (seen.size() < 2 && System.currentTimeMillis() < end) {
            seen.add(StartProgram.paint(engine).getPixel(120, 60));
            Thread.sleep(20);
        }
        assertEquals(frames, seen);

        app.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5));
        assertTrue(frame(engine));
        assertTrue(GameEngine.isKeyPressed(5));
        assertTrue(soundStarts());
        assertTrue(frame(engine));
        assertFalse(GameEngine.isKeyPressed(5));
        assertTrue(GameEngine.isKeyHeld(5));
        // A repeated press while the key is down does not count again.
        engine.keyPressed('5');
        assertTrue(frame(engine));
        assertFalse(GameEngine.isKeyPressed(5));
        app.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_5));
        assertTrue(frame(engine));
        assertTrue(GameEngine.isKeyReleased(5));
        assertTrue(frame(engine));
        assertFalse(GameEngine.isKeyReleased(5));
        assertFalse(GameEngine.isKeyHeld(5));

        // A soft key (-6, slot 18) counts as released after one frame, without a key-up.
        engine.keyPressed(-6);
        assertTrue(frame(engine));
        assertTrue(GameEngine.isKeyPressed(18));
        assertTrue(frame(engine));
        assertTrue(GameEngine.isKeyReleased(18));

        app.quit();

        app.act("press:buttonSetting");
        app.act("press:ibtn_setting");
        app.act("press:ibtn_sound");
        app.act("back");
        app.act("back");
        app.act("press:buttonPlay");
        assertTrue(app.top() instanceof GloftGAN2);
        GameScreen second = ClassicControls.getGameCanvas();
        assertTrue(second instanceof GameEngine);
        assertNotSame(first, second);
        end = System.currentTimeMillis() + 5000;
        while (!frame((GameEngine) second) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        app.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5));
        assertTrue(frame((GameEngine) second));
        assertTrue(GameEngine.isKeyPressed(5));
        Thread.sleep(300);
        assertFalse(Probe.soundPlaying());
    }

    /** Waits up to 3 s for the sound queue's thread to start the channel's player. */
    private static boolean soundStarts() throws InterruptedException {
        long end = System.currentTimeMillis() + 3000;
        while (!Probe.soundPlaying() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        return Probe.soundPlaying();
    }

    /** Paints one frame; true when the engine ran it (its frame clears the screen). */
    private static boolean frame(GameEngine engine) {
        return StartProgram.paint(engine).getPixel(120, 160) == 0xFF000000;
    }
}
