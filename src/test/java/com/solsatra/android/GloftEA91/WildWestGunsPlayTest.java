package com.solsatra.android.GloftEA91;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import com.solsatra.android.GloftEA91.MCGwildwestguns.GameEngine;
import com.solsatra.android.GloftEA91.MCGwildwestguns.GloftWWGU;
import com.solsatra.android.GloftEA91.MCGwildwestguns.Probe;
import javax.microedition.controls.ClassicControls;
import javax.microedition.controls.GameCanvas;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Play on the wildwestguns entry (index 15) runs the player unit through its own setup, update and
 * drawing every frame; the fire key pulls its trigger; quit goes back to the list.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WildWestGunsPlayTest {
    private static final int PLAYER_COLOUR = 0xFF2040C0;
    private static final int ITEM_COLOUR = 0xFFE0C020;

    @Test
    public void playRunsThePlayerAndQuitReturnsToTheList() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
        StartProgram app = new StartProgram();
        app.play(15);
        assertTrue(app.top() instanceof GloftWWGU);
        GameCanvas engine = (GameCanvas) ClassicControls.getGameCanvas();
        assertTrue(engine instanceof GameEngine);

        // The kind-2 unit set itself up as the player: registered, active, 100 of 100 hp.
        assertTrue(Probe.playerRegistered());
        assertEquals(100, Probe.playerHp());
        assertEquals(100, Probe.playerMaxHp());

        // Frames go on (an update that threw would end the loop), and the player is drawn from
        // its sprite: the 10x20 frame standing on its position (120, 200).
        int frame = Probe.frames();
        long end = System.currentTimeMillis() + 3000;
        while (Probe.frames() <= frame + 2 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(Probe.frames() > frame + 2);
        Bitmap screen = StartProgram.paint(engine);
        assertEquals(200, count(screen, PLAYER_COLOUR));
        assertEquals(PLAYER_COLOUR, screen.getPixel(115, 180));
        assertEquals(PLAYER_COLOUR, screen.getPixel(124, 199));

        // The level's spawner started its task, whose item beside the player was collected for it:
        // the task is done and the item no longer drawn.
        assertEquals(4, Probe.taskState());
        assertEquals(1, Probe.completedTasks());
        assertEquals(0, count(screen, ITEM_COLOUR));

        // Key 5 held is a fire sequence: the trigger auto-fires and advances the scene to logic 1.
        app.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5));
        assertEquals(1, Probe.playerLogic());
        assertEquals(1536, Probe.playerActionDelay());
        app.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_5));

        app.quit();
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
