/*
 * Plays the bubble entry and reads single pixels from frames painted on demand to check the game's
 * animation. A point at 120,160 must cycle through exactly the three bubble colours. A point at
 * 120,100 stays background until key 5 draws a pop there, and it returns to background when the
 * pop ends. After quitting and pressing Play again, the test needs a new Engine that still draws
 * the bubble.
 */
package com.solsatra.android.GloftEA91;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import com.solsatra.android.GloftEA91.MCGbubble.Engine;
import com.solsatra.android.GloftEA91.MCGbubble.GloftBUBL;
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
 * Play on the bubble entry (index 2) runs GloftBUBL's actors: the bubble's animation loops through
 * its frames; key 5 starts a pop that ends and is freed; quitting ends the loop and returns to the list.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BubblePlayTest {
    /**
     * Expected ARGB colours: the background, the three bubble frames and the three pop frames.
     */
    private static final int BACKGROUND = 0xFF102040;
    private static final Set<Integer> BUBBLE = new HashSet<>(Arrays.asList(0xFF40C0FF, 0xFF4080FF, 0xFF8060FF));
    private static final Set<Integer> POP = new HashSet<>(Arrays.asList(0xFFFFE040, 0xFFFFA040, 0xFFFF6040));

    @Test
    public void playLoopsTheBubblePopsOnKey5AndQuitReturnsToTheList() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
        StartProgram app = new StartProgram();
        app.play(2);
        assertTrue(app.top() instanceof GloftBUBL);
        GameScreen first = ClassicControls.getGameCanvas();
        assertTrue(first instanceof Engine);
        Engine engine = (Engine) first;

        Set<Integer> seen = new HashSet<>();
        long end = System.currentTimeMillis() + 5000;
        // Samples every 20 ms until three different colours have been seen or 5 seconds pass. The
        // equality check after the loop then also rules out any other colour at that point.
        while (seen.size() < 3 && System.currentTimeMillis() < end) {
            seen.add(pixel(engine, 120, 160));
            Thread.sleep(20);
        }
        assertEquals(BUBBLE, seen);
        // Before any key is pressed, the pop's point shows only background.
        assertEquals(BACKGROUND, pixel(engine, 120, 100));

        app.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5));
        app.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_5));
        // This is read straight after the key-up with no wait, so the pop must already be drawn in
        // the next painted frame.
        assertTrue(POP.contains(pixel(engine, 120, 100)));
        end = System.currentTimeMillis() + 5000;
        // Waits up to 5 seconds for the pop to finish and its point to fall back to background.
        while (pixel(engine, 120, 100) != BACKGROUND && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(BACKGROUND, pixel(engine, 120, 100));
        // The bubble keeps animating while and after the pop runs.
        assertTrue(BUBBLE.contains(pixel(engine, 120, 160)));

        app.quit();

        app.act("press:buttonPlay");
        assertTrue(app.top() instanceof GloftBUBL);
        GameScreen second = ClassicControls.getGameCanvas();
        assertNotSame(first, second);
        assertTrue(BUBBLE.contains(pixel((Engine) second, 120, 160)));
    }

    /**
     * Each call paints the engine into a fresh bitmap, so every read sees the current frame.
     */
    private static int pixel(Engine engine, int x, int y) {
        return StartProgram.paint(engine).getPixel(x, y);
    }
}
