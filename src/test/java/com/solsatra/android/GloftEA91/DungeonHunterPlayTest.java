package com.solsatra.android.GloftEA91;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import com.solsatra.android.GloftEA91.MCGdungeonhunter.Entity;
import com.solsatra.android.GloftEA91.MCGdungeonhunter.GloftDH3M;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.microedition.controls.ClassicControls;
import javax.microedition.controls.GameCanvas;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Play on the dungeonhunter entry (index 4) loads the level; keys set a tile, and the hero walks
 * there along the path round the gate; quit resets the game and goes back to the list.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DungeonHunterPlayTest {
    // The placeholder sheets of the hero's body and head.
    private static final int BODY = 0xFFE0C040;
    private static final int HEAD = 0xFFF0C8A0;

    @Test
    public void keysWalkTheHeroAlongThePathRoundTheGateAndQuitReturnsToTheList() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
        StartProgram app = new StartProgram();
        app.play(4);
        assertTrue(app.top() instanceof GloftDH3M);
        GameCanvas canvas = (GameCanvas) ClassicControls.getGameCanvas();
        assertNotNull(canvas);

        int[] start = hero(StartProgram.paint(canvas));
        for (int i = 0; i < 50 && start == null; i++) {
            Thread.sleep(100);
            start = hero(StartProgram.paint(canvas));
        }
        assertEquals(Arrays.asList(0, 0), tile(start));

        // Right four times puts the cursor on tile 4,0, past the gate on tiles 2,0 to 2,3; fire
        // sends the hero. It goes down to the gap at 2,4 and back up, round the creature on 4,2.
        for (int i = 0; i < 4; i++) {
            press(app, canvas, KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        press(app, canvas, KeyEvent.KEYCODE_DPAD_CENTER);
        List<List<Integer>> walked = new ArrayList<>();
        walked.add(tile(start));
        for (int i = 0; i < 150; i++) {
            List<Integer> at = tile(hero(StartProgram.paint(canvas)));
            if (at != null && !at.equals(walked.get(walked.size() - 1))) {
                walked.add(at);
            }
        }
        assertEquals(Arrays.asList(Arrays.asList(0, 0), Arrays.asList(1, 1), Arrays.asList(1, 2), Arrays.asList(1, 3),
                Arrays.asList(1, 4), Arrays.asList(2, 4), Arrays.asList(3, 4), Arrays.asList(3, 3), Arrays.asList(3, 2),
                Arrays.asList(3, 1), Arrays.asList(4, 0)), walked);

        // Quitting ends the game and sets its statics back (GameStateReset): the entity ids
        // count from 9999 again.
        Entity.idCounter = 0;
        app.quit();
        assertEquals(9999, Entity.idCounter);
    }

    private static void press(StartProgram app, GameCanvas canvas, int key) {
        app.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        StartProgram.paint(canvas);
        app.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        StartProgram.paint(canvas);
    }

    /** The point the hero stands on (the bottom middle of its body), with its head above; or null. */
    private static int[] hero(Bitmap screen) {
        int left = -1;
        int bottom = -1;
        for (int x = 0; x < screen.getWidth(); x++) {
            for (int y = 0; y < screen.getHeight(); y++) {
                if (screen.getPixel(x, y) == BODY) {
                    left = left == -1 ? x : left;
                    bottom = Math.max(bottom, y);
                }
            }
        }
        return left == -1 || screen.getPixel(left, bottom - 8) != HEAD ? null : new int[] {left + 4, bottom + 1};
    }

    /** The tile whose middle is at the point, or null between tiles. */
    private static List<Integer> tile(int[] point) {
        for (int tx = 0; point != null && tx < 5; tx++) {
            for (int ty = 0; ty < 5; ty++) {
                if (point[0] == 120 + (tx - ty) * 22 && point[1] == 111 + (tx + ty) * 11) {
                    return Arrays.asList(tx, ty);
                }
            }
        }
        return null;
    }
}
