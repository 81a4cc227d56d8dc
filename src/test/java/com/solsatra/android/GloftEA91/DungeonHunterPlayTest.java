package com.solsatra.android.GloftEA91;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import com.solsatra.android.GloftEA91.MCGdungeonhunter.Entity;
import com.solsatra.android.GloftEA91.MCGdungeonhunter.GloftDH3M;
import javax.microedition.controls.ClassicControls;
import javax.microedition.controls.GameCanvas;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Play on the dungeonhunter entry (index 4) runs GloftDH3M's GameLoop; a direction key moves the hero a tile; quit resets the game and goes back. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DungeonHunterPlayTest {
    private static final int HERO_COLOUR = 0xFFE0C040;

    @Test
    public void playRunsTheGameLoopAndQuitReturnsToTheList() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
        StartProgram app = new StartProgram();
        app.play(4);
        assertTrue(app.top() instanceof GloftDH3M);
        GameCanvas canvas = (GameCanvas) ClassicControls.getGameCanvas();
        assertNotNull(canvas);

        // The hero stands on tile 3,3, drawn from x 115, once the loop has started.
        int start = leftColumn(StartProgram.paint(canvas));
        for (int i = 0; i < 50 && start == -1; i++) {
            Thread.sleep(100);
            start = leftColumn(StartProgram.paint(canvas));
        }
        assertEquals(115, start);

        // Right (keypad 6) is taken on the next frame: one tile right and down the diamond, 22
        // pixels across; holding it on later frames moves no further.
        app.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(137, leftColumn(StartProgram.paint(canvas)));
        assertEquals(137, leftColumn(StartProgram.paint(canvas)));
        app.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(137, leftColumn(StartProgram.paint(canvas)));

        // Quitting ends the game and sets its statics back (GameStateReset): the entity ids
        // count from 9999 again.
        Entity.idCounter = 0;
        app.quit();
        assertEquals(9999, Entity.idCounter);
    }

    private static int leftColumn(Bitmap screen) {
        for (int x = 0; x < screen.getWidth(); x++) {
            for (int y = 0; y < screen.getHeight(); y++) {
                if (screen.getPixel(x, y) == HERO_COLOUR) {
                    return x;
                }
            }
        }
        return -1;
    }
}
