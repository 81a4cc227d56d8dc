package com.solsatra.android.GloftEA91;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import com.solsatra.android.GloftEA91.MCGmylifeinnewyork.GameEngine;
import com.solsatra.android.GloftEA91.MCGmylifeinnewyork.GloftMLNY;
import com.solsatra.android.wrapper.GameConfig;
import java.io.File;
import java.nio.file.Files;
import javax.microedition.controls.ClassicControls;
import javax.microedition.controls.GameScreen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Play on the mylifeinnewyork entry (index 13) starts GloftMLNY's engine loop; its frames paint, the
 * prop as a placeholder box, and report a key as pressed on the first frame, held after, released
 * once; the key's sound request
 * hands its tune to the runtime's player; quitting returns to the list and a second Play builds a
 * new engine.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewYorkPlayTest {
    @Test
    public void playRunsTheEngineWhoseFramesShowTheActorsAndReportKeysAndQuitEndsIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
        StartProgram app = new StartProgram();
        app.play(13);
        assertTrue(app.top() instanceof GloftMLNY);
        GameScreen first = ClassicControls.getGameCanvas();
        assertTrue(first instanceof GameEngine);
        GameEngine engine = (GameEngine) first;

        // Paint calls are ignored until the loop thread has started.
        long end = System.currentTimeMillis() + 5000;
        while (!frame(engine) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // The prop, drawn at (120, 160), shows as one solid 16 x 32 box on the cleared screen.
        Bitmap screen = StartProgram.paint(engine);
        int prop = screen.getPixel(120, 160);
        assertNotEquals(0xFF000000, prop);
        assertEquals(16 * 32, count(screen, prop));
        assertEquals(240 * 320 - 16 * 32, count(screen, 0xFF000000));

        File sounds = app.top().getDir(GameConfig.tempDirName, Context.MODE_PRIVATE);
        assertEquals(0, tunes(sounds));
        app.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5));
        assertTrue(frame(engine));
        assertTrue(GameEngine.isFlagExactlyOne(5));
        assertEquals(1, tunes(sounds));
        assertTrue(frame(engine));
        assertFalse(GameEngine.isFlagExactlyOne(5));
        assertEquals(1, tunes(sounds));
        assertTrue(GameEngine.isFlagPositive(5));
        app.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_5));
        assertTrue(frame(engine));
        assertTrue(GameEngine.isFlagNegative(5));
        assertFalse(GameEngine.isFlagPositive(5));
        assertTrue(frame(engine));
        assertFalse(GameEngine.isFlagNegative(5));

        app.quit();

        app.act("press:buttonPlay");
        assertTrue(app.top() instanceof GloftMLNY);
        GameScreen second = ClassicControls.getGameCanvas();
        assertTrue(second instanceof GameEngine);
        assertNotSame(first, second);
    }

    /** Paints one frame; true when the engine ran it (its frame clears the screen). */
    private static boolean frame(GameEngine engine) {
        return StartProgram.paint(engine).getPixel(0, 0) == 0xFF000000;
    }

    private static int count(Bitmap screen, int colour) {
        int n = 0;
        for (int y = 0; y < screen.getHeight(); y++) {
            for (int x = 0; x < screen.getWidth(); x++) {
                n += screen.getPixel(x, y) == colour ? 1 : 0;
            }
        }
        return n;
    }

    /** The sound files the runtime's players were made from that hold MIDI data. */
    private static int tunes(File dir) throws Exception {
        int count = 0;
        for (File file : dir.listFiles()) {
            byte[] data = Files.readAllBytes(file.toPath());
            count += data.length > 4 && new String(data, 0, 4, "US-ASCII").equals("MThd") ? 1 : 0;
        }
        return count;
    }
}
