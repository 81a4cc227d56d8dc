package com.solsatra.android.GloftEA91;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import com.solsatra.android.GloftEA91.MCGmiaminights2.GameEngine;
import com.solsatra.android.GloftEA91.MCGmiaminights2.GloftMMN2;
import com.solsatra.android.GloftEA91.MCGmiaminights2.VideoPlayer;
import java.util.Arrays;
import javax.microedition.controls.ClassicControls;
import javax.microedition.controls.GameCanvas;
import javax.microedition.controls.GameScreen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Play on the miaminights2 entry (index 9) starts GloftMMN2, which shows its engine: its frames
 * tick and paint the hero (GameActor), a key walks him, a touch walks him along a path
 * (PathFinder), and the left soft key opens the camera screen (GameScreen), which captures a
 * frame through the capture player (VideoPlayer) and hands the display back. A pause and resume
 * keeps that engine, quitting drops it, so a second Play builds a new one.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MiamiNightsPlayTest {
    private static final int HERO_COLOUR = 0xFFE0C040;

    @Test
    public void playShowsTheEngineResumeKeepsItQuitEndsIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
        StartProgram app = new StartProgram();
        app.play(9);
        assertTrue(app.top() instanceof GloftMMN2);
        GameScreen first = ClassicControls.getGameCanvas();
        assertTrue(first instanceof GameEngine);
        assertSame(GloftMMN2.gameEngine, first);
        assertTrue(first.getView().isShown());

        GloftMMN2.instance.stopGame();
        GloftMMN2.instance.startGame();
        assertSame(first, GloftMMN2.gameEngine);
        assertSame(first, ClassicControls.getGameCanvas());

        // The hero stands at the middle of the screen (his box from 112,128); keypad 6 (d-pad
        // right) walks him right while it is held.
        GameCanvas engine = (GameCanvas) first;
        int[] start = {112, 128};
        assertTrue(Arrays.equals(start, waitForHero(engine, start, 0)));
        app.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        int[] moved = waitForHero(engine, null, 0);
        for (int i = 0; i < 50 && moved[0] == start[0]; i++) {
            Thread.sleep(50);
            moved = waitForHero(engine, null, 0);
        }
        app.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertTrue(moved[0] > start[0]);
        assertEquals(128, moved[1]);

        // A touch at 40,80 (cell 2,5) walks him there along a path: he ends within 4 pixels of
        // the cell's point 34,84 (box from 26,52), the path's reach.
        long now = SystemClock.uptimeMillis();
        engine.getView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                40 * GameCanvas.pointerScaleX, 80 * GameCanvas.pointerScaleY, 0));
        int[] end = waitForHero(engine, new int[] {26, 52}, 4);
        assertTrue(Math.abs(end[0] - 26) <= 4 && Math.abs(end[1] - 52) <= 4);

        // The left soft key opens the camera with the live preview; it then captures a frame
        // (the capture player's plain grey frame, shown as a 48x64 thumbnail at 96,168), and
        // once more keeps it and hands the display back to the engine.
        app.act("touch:buttonLeftSoftKey");
        GameScreen camera = ClassicControls.getGameCanvas();
        assertTrue(camera instanceof com.solsatra.android.GloftEA91.MCGmiaminights2.GameScreen);
        assertEquals(2, com.solsatra.android.GloftEA91.MCGmiaminights2.GameScreen.state);
        app.act("touch:buttonLeftSoftKey");
        assertEquals(1, com.solsatra.android.GloftEA91.MCGmiaminights2.GameScreen.state);
        Bitmap shown = StartProgram.paint((GameCanvas) camera);
        assertEquals(0xFF808080, shown.getPixel(96, 168));
        assertEquals(0xFF808080, shown.getPixel(143, 231));
        assertEquals(0xFF510045, shown.getPixel(95, 100));
        VideoPlayer player = com.solsatra.android.GloftEA91.MCGmiaminights2.GameScreen.videoPlayer;
        app.act("touch:buttonLeftSoftKey");
        assertSame(engine, ClassicControls.getGameCanvas());
        assertNull(com.solsatra.android.GloftEA91.MCGmiaminights2.GameScreen.videoPlayer);
        assertNull(player.frame);

        app.quit();

        app.act("press:buttonPlay");
        assertTrue(app.top() instanceof GloftMMN2);
        GameScreen second = ClassicControls.getGameCanvas();
        assertTrue(second instanceof GameEngine);
        assertNotSame(first, second);
    }

    /**
     * The left and top of the hero's box once it is within slack pixels of want (null: on the
     * next paint that shows it), waiting up to 5 s for the frame loop.
     */
    private static int[] waitForHero(GameCanvas engine, int[] want, int slack) throws InterruptedException {
        int[] box = null;
        for (int i = 0; i < 100 && (box == null || want != null
                && (Math.abs(want[0] - box[0]) > slack || Math.abs(want[1] - box[1]) > slack)); i++) {
            if (i > 0) {
                Thread.sleep(50);
            }
            Bitmap screen = StartProgram.paint(engine);
            box = null;
            for (int y = 0; y < screen.getHeight() && box == null; y++) {
                for (int x = 0; x < screen.getWidth() && box == null; x++) {
                    if (screen.getPixel(x, y) == HERO_COLOUR) {
                        box = new int[] {x, y};
                    }
                }
            }
        }
        return box;
    }
}
