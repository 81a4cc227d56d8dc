/*
 * Tests GameLoop's static saves, key states and text drawing while a Game runs on its own thread.
 * Setup marks the midlet finished, then starts the game thread. It keeps painting into a 240x320
 * bitmap until frameCount changes, so each test begins after the first frame. Key states advance
 * once per painted frame, so each frame() call is one step of input. Teardown resets the loop's
 * static state and joins the thread for up to 2 s.
 */
package com.solsatra.android.GloftEA91.MCGdungeonhunter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import com.solsatra.android.GloftEA91.AppTestRunner;
import com.solsatra.android.wrapper.ActivityProvider;
import javax.microedition.controls.Graphics;
import javax.microedition.midlet.MidletActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/** GameLoop's saves, per-frame keys and text, as the running game uses them. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameLoopTest {
    private Game game;
    private Thread loop;
    private Bitmap screen;

    /** Starts the game's loop, which lets frames run, and waits for the first frame. */
    @Before
    public void game() throws InterruptedException {
        ActivityProvider.setActivity(Robolectric.setupActivity(Activity.class));
        // With finished set, the loop's closing call to the midlet does nothing.
        MidletActivity.finished = true;
        // The game gets an activity that was only built, not set up, and null as its second
        // argument.
        game = new Game(Robolectric.buildActivity(GloftDH3M.class).get(), null);
        screen = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        loop = new Thread(game);
        loop.start();
        int first = GameLoop.frameCount;
        // Up to 200 tries 10 ms apart bound the wait at about 2 s. Each try paints, because the
        // test drives frames through paint.
        for (int i = 0; i < 200 && GameLoop.frameCount == first; i++) {
            Thread.sleep(10);
            frame();
        }
    }

    @After
    public void stop() throws InterruptedException {
        GameLoop.resetLoopState();
        // join is bounded, so a loop that fails to stop cannot hang the test run.
        loop.join(2000);
    }

    /**
     * Paints one frame of the game into the shared bitmap.
     */
    private void frame() {
        game.paint(new Graphics(new Canvas(screen), 240, 320));
    }

    @Test
    public void aSaveIsSplitIntoRecordsAndReadBackWholeAfterALongerOne() {
        // 2500 bytes at 1024 a record: parts of 1024, 1024 and 452.
        byte[] data = new byte[2500];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 7);
        }
        GameLoop.saveData("save", data);
        // The split records are joined back in order to the same 2500 bytes.
        assertArrayEquals(data, GameLoop.loadBytes("save"));
        // A shorter save of the same name reads back alone, without the longer one's third part.
        byte[] shorter = new byte[1500];
        GameLoop.saveData("save", shorter);
        assertArrayEquals(shorter, GameLoop.loadBytes("save"));
    }

    @Test
    public void aKeyReadsPressedOnItsFirstFrameHeldAfterAndReleasedOnce() {
        game.keyPressed(-5);
        frame();
        // Key -5 maps to slot 5. On its first frame the key is both pressed and held.
        assertTrue(GameLoop.isKeyPressed(5));
        assertTrue(GameLoop.isKeyHeld(5));
        frame();
        assertFalse(GameLoop.isKeyPressed(5));
        assertTrue(GameLoop.isKeyHeld(5));
        // A repeated key-down while held does not press it again.
        game.keyPressed(-5);
        frame();
        assertFalse(GameLoop.isKeyPressed(5));
        game.keyReleased(-5);
        frame();
        // On the frame after key-up, the key reads released and no longer held. One frame later
        // the release is gone.
        assertTrue(GameLoop.isKeyReleased(5));
        assertFalse(GameLoop.isKeyHeld(5));
        frame();
        assertFalse(GameLoop.isKeyReleased(5));
    }

    @Test
    public void aSoftKeyReadsReleasedOnTheFrameAfterItsPressWhileStillDown() {
        game.keyPressed(-6);
        frame();
        // Soft key -6 maps to slot 19 here. It reads released on the next frame with no key-up,
        // and is not held then.
        assertTrue(GameLoop.isKeyPressed(19));
        frame();
        assertTrue(GameLoop.isKeyReleased(19));
        assertFalse(GameLoop.isKeyHeld(19));
    }

    @Test
    public void textIsDrawnAtItsPositionAndAnchor() {
        frame();
        // Black background, so any other pixel counts as ink in inkIn.
        screen.eraseColor(0xFF000000);
        // drawText goes through GameLoop.graphics, so pointing it at the bitmap makes the drawn
        // text readable by the test.
        GameLoop.graphics = new Graphics(new Canvas(screen), 240, 320);
        GameLoop.graphics.setColor(0xFFFFFFFF);
        // Top-left anchor (4 | 16) at x 2.
        GameLoop.drawText("MMMM", 2, 10, 20);
        assertTrue(inkIn(0, 60));
        // Four glyphs anchored at x 2 should stay left of x 100.
        assertFalse(inkIn(100, 240));
    }

    /**
     * True if any non-black pixel lies in columns fromX up to toX within the top 60 rows.
     */
    private boolean inkIn(int fromX, int toX) {
        for (int x = fromX; x < toX; x++) {
            for (int y = 0; y < 60; y++) {
                if (screen.getPixel(x, y) != 0xFF000000) {
                    return true;
                }
            }
        }
        return false;
    }
}
