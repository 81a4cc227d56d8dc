package com.solsatra.android.GloftEA91;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import com.solsatra.android.GloftEA91.MCGzombiewood.GameLoop;
import com.solsatra.android.GloftEA91.MCGzombiewood.GloftZOMM;
import com.solsatra.android.GloftEA91.MCGzombiewood.Probe;
import javax.microedition.controls.ClassicControls;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Play on the zombiewood entry (index 16) runs the guard's AI every frame: it idles while the
 * player stands within its sight, and once the d-pad moves the player out of sight it chases the
 * player's new position. The scene's one-shot unit plays its animation once and stops. Quit goes
 * back to the list.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZombiewoodPlayTest {
    @Test
    public void theGuardChasesThePlayerMovedOutOfSight() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
        StartProgram app = new StartProgram();
        app.play(16);
        assertTrue(app.top() instanceof GloftZOMM);
        assertTrue(ClassicControls.getGameCanvas() instanceof GameLoop);

        // The player stands 40 units below the guard, inside its sight of 60: it stays idle.
        Thread.sleep(300);
        assertEquals(0, Probe.guardState());
        assertNull(Probe.guardGoal());

        // Two steps down put the player 80 units away: the guard sets off after it (state 5).
        for (int i = 0; i < 2; i++) {
            app.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
            app.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
        }
        assertArrayEquals(new int[] {120 << 10, 240 << 10}, Probe.playerPosition());
        long end = System.currentTimeMillis() + 2000;
        while (Probe.guardGoal() == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertArrayEquals(new int[] {120 << 10, 240 << 10}, Probe.guardGoal());
        assertEquals(5, Probe.guardState());

        app.quit();
    }

    @Test
    public void theOneShotUnitPlaysItsAnimationOnceAndStops() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
        StartProgram app = new StartProgram();
        app.play(16);

        // Seen and active, the unit joined its list (cell 2) and played its animation (mode 0);
        // the animation does not loop, so once played (a second of game time) the unit stopped.
        long end = System.currentTimeMillis() + 5000;
        while (Probe.minion()[1] && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertArrayEquals(new boolean[] {true, false, true}, Probe.minion());

        app.quit();
    }
}
