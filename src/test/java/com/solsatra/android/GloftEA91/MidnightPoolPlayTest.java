/*
 * Plays game entry 10 through StartProgram and follows the balls by colour in painted frames: the
 * cue ball stays still until fire, then after DPAD_CENTER it climbs the table and the rack's
 * topmost red row moves up.
 */
package com.solsatra.android.GloftEA91;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import com.solsatra.android.GloftEA91.MCGmidnightpool.GloftMPOL;
import javax.microedition.controls.ClassicControls;
import javax.microedition.controls.GameCanvas;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Play on the midnightpool entry (index 10) runs the table; fire strikes the cue ball into the rack; quit goes back. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MidnightPoolPlayTest {
    /**
     * Colours the scan looks for: the cue ball is white, the rack's balls this red.
     */
    private static final int CUE_BALL = 0xFFFFFFFF;
    private static final int BALL = 0xFFE03020;

    @Test
    public void fireStrikesTheCueBallIntoTheRack() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
        StartProgram app = new StartProgram();
        app.play(10);
        assertTrue(app.top() instanceof GloftMPOL);
        GameCanvas canvas = (GameCanvas) ClassicControls.getGameCanvas();
        assertNotNull(canvas);

        // The cue ball rests low on the table, the rack's front ball higher up.
        int cueTop = topRow(StartProgram.paint(canvas), CUE_BALL);
        int rackTop = topRow(StartProgram.paint(canvas), BALL);
        assertTrue("cue ball at " + cueTop, cueTop > 200);
        // Same row after 300 ms: the cue ball rests until the shot.
        Thread.sleep(300);
        assertEquals(cueTop, topRow(StartProgram.paint(canvas), CUE_BALL));

        app.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        app.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        // The cue ball rolls up the table and knocks the rack on.
        long end = System.currentTimeMillis() + 8000;
        int knocked;
        // Polls every 100 ms for up to 8 s until the red top row has risen at least 8 pixels,
        // since screen rows grow downward.
        do {
            Thread.sleep(100);
            knocked = topRow(StartProgram.paint(canvas), BALL);
        } while (knocked > rackTop - 8 && System.currentTimeMillis() < end);
        assertTrue("rack knocked on from row " + rackTop + " to " + knocked, knocked <= rackTop - 8);
        // Moving up more than 20 rows confirms the cue ball itself travelled.
        assertTrue("cue ball moved up from " + cueTop, topRow(StartProgram.paint(canvas), CUE_BALL) < cueTop - 20);

        app.quit();
    }

    /**
     * Scans rows top down and each row left to right, returning the first row holding the exact
     * colour, or -1 when none does.
     */
    private static int topRow(Bitmap screen, int colour) {
        for (int y = 0; y < screen.getHeight(); y++) {
            for (int x = 0; x < screen.getWidth(); x++) {
                if (screen.getPixel(x, y) == colour) {
                    return y;
                }
            }
        }
        return -1;
    }
}
