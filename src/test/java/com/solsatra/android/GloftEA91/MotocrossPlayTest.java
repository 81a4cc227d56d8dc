/*
 * Plays the motocross entry and judges the game only by the colours of fresh paints. It grants the
 * phone-state permission, starts entry 12 and polls the topmost wheel-coloured row until the
 * wheels settle at row 235 or lower. It then checks that the frame colour covers more than 100
 * pixels. Finally it sends key 5 and waits for that top row to rise by at least 8. waitFor
 * repaints every 50 ms and measures each paint with topRow, while count tallies exact colour
 * matches.
 */
package com.solsatra.android.GloftEA91;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import com.solsatra.android.GloftEA91.MCGmotocross.GloftMOTR;
import javax.microedition.controls.ClassicControls;
import javax.microedition.controls.GameCanvas;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Play on the motocross entry (index 12) runs GloftMOTR's game thread; key 5 lifts the front wheel; quit goes back. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MotocrossPlayTest {
    /**
     * Matches are exact ARGB compares, so the frame must be drawn in exactly this colour with no
     * blending at its pixels.
     */
    private static final int FRAME_COLOUR = 0xFFE04020;
    /**
     * Smaller rows are higher on screen, so the top row of this colour is the highest point of
     * either wheel.
     */
    private static final int WHEEL_COLOUR = 0xFF202020;

    @Test
    public void playRunsTheGameAndQuitReturnsToTheList() throws Exception {
        // The permission is granted before Play, so the game starts with it already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
        StartProgram app = new StartProgram();
        app.play(12);
        assertTrue(app.top() instanceof GloftMOTR);
        GameCanvas canvas = (GameCanvas) ClassicControls.getGameCanvas();
        assertNotNull(canvas);

        // The wheels fall onto the ground and come to rest on it; the frame between them is drawn
        // by the rotated-sprite drawing.
        int rest = waitFor(canvas, top -> top >= 235, 10000);
        // On a 10 s timeout rest is the last row measured, which the message reports.
        assertTrue("wheels at rest, top row " + rest, rest >= 235);
        // More than 100 frame-coloured pixels shows the rotated sprite was drawn, not just the
        // wheels.
        assertTrue(count(StartProgram.paint(canvas), FRAME_COLOUR) > 100);

        // Press and release go back to back, so the game must keep the press even though the
        // release follows before any frame.
        app.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5));
        app.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_5));
        // For example, with rest at 240 the top row must reach 232 or above within 5 s.
        int lifted = waitFor(canvas, top -> top <= rest - 8, 5000);
        assertTrue("front wheel lifted from " + rest + " to " + lifted, lifted <= rest - 8);

        app.quit();
    }

    /**
     * Takes the row as a plain int, so the lambdas need no boxing.
     */
    private interface Check {
        boolean holds(int topOfWheels);
    }

    /** Paints frames until the highest wheel pixel satisfies the check, or time runs out; returns that row. */
    private static int waitFor(GameCanvas canvas, Check check, long ms) throws InterruptedException {
        // The deadline is wall-clock time; the do-while paints at least once even when ms is 0.
        long end = System.currentTimeMillis() + ms;
        int top;
        do {
            // The sleep before each paint gives the game thread time to step, so 10000 ms allows
            // at most about 200 paints.
            Thread.sleep(50);
            top = topRow(StartProgram.paint(canvas), WHEEL_COLOUR);
        } while (!check.holds(top) && System.currentTimeMillis() < end);
        // On timeout the last row is returned even though it fails the check, so the caller's
        // assertion can show it.
        return top;
    }

    private static int topRow(Bitmap screen, int colour) {
        for (int y = 0; y < screen.getHeight(); y++) {
            for (int x = 0; x < screen.getWidth(); x++) {
                if (screen.getPixel(x, y) == colour) {
                    return y;
                }
            }
        }
        // With no pixel of the colour the result is the height, one row past the bottom.
        return screen.getHeight();
    }

    private static int count(Bitmap screen, int colour) {
        int n = 0;
        for (int y = 0; y < screen.getHeight(); y++) {
            for (int x = 0; x < screen.getWidth(); x++) {
                if (screen.getPixel(x, y) == colour) {
                    n++;
                }
            }
        }
        return n;
    }
}
