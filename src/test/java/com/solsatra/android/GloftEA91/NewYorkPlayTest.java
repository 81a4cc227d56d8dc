package com.solsatra.android.GloftEA91;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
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
 * Play on the mylifeinnewyork entry (index 13) starts GloftMLNY's engine loop; its frames paint and
 * report a key as pressed on the first frame, held after, released once; the key's sound request
 * hands its tune to the runtime's player; quitting returns to the list and a second Play builds a
 * new engine.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewYorkPlayTest {
    @Test
    public void playRunsTheEngineWhoseFramesReportKeysAndQuitEndsIt() throws Exception {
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
        return StartProgram.paint(engine).getPixel(120, 160) == 0xFF000000;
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
