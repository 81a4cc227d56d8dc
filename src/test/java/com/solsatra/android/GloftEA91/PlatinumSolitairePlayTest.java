/*
 * Reads single pixels of fresh paints to follow GloftPSO3's animations. The pixel at (120, 180) is
 * sampled every 20 ms until both card faces are seen or 5 s pass. The pixel at (120, 60) must show
 * the table before key 5, the flip colour right after it, and the table again within 5 s. After
 * quit, a second Play must give a new Game.
 */
package com.solsatra.android.GloftEA91;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import com.solsatra.android.GloftEA91.MCGplatinumsolitaire3.Game;
import com.solsatra.android.GloftEA91.MCGplatinumsolitaire3.GloftPSO3;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import javax.microedition.controls.ClassicControls;
import javax.microedition.controls.GameScreen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Play on the platinumsolitaire3 entry (index 14) runs GloftPSO3's animations: the card loops through
 * its two faces; key 5 plays the flip once, which then leaves the screen; quitting returns to the list.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlatinumSolitairePlayTest {
    /**
     * The table colour at (120, 60) when no flip is shown there.
     */
    private static final int TABLE = 0xFF207030;
    /**
     * The flip animation's colour at (120, 60).
     */
    private static final int FLIP = 0xFFC02020;

    @Test
    public void playLoopsTheCardFlipsOnKey5AndQuitReturnsToTheList() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
        StartProgram app = new StartProgram();
        app.play(14);
        assertTrue(app.top() instanceof GloftPSO3);
        GameScreen first = ClassicControls.getGameCanvas();
        assertTrue(first instanceof Game);
        Game game = (Game) first;

        // seen must equal this set exactly, so any other colour sampled at the card spot fails the
        // test.
        Set<Integer> faces = new HashSet<>(Arrays.asList(0xFFFFFFFF, 0xFFE0E0E0));
        Set<Integer> seen = new HashSet<>();
        long end = System.currentTimeMillis() + 5000;
        while (seen.size() < 2 && System.currentTimeMillis() < end) {
            seen.add(pixel(game, 120, 180));
            Thread.sleep(20);
        }
        assertEquals(faces, seen);
        assertEquals(TABLE, pixel(game, 120, 60));

        app.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5));
        app.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_5));
        // This is read with no wait, so handling key 5 must already have started the flip by the
        // next paint.
        assertEquals(FLIP, pixel(game, 120, 60));
        end = System.currentTimeMillis() + 5000;
        while (pixel(game, 120, 60) != TABLE && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(TABLE, pixel(game, 120, 60));

        app.quit();

        app.act("press:buttonPlay");
        assertTrue(app.top() instanceof GloftPSO3);
        // A different canvas object after the second Play shows that quitting dropped the old
        // game.
        assertNotSame(first, ClassicControls.getGameCanvas());
    }

    /**
     * Each call paints a new bitmap, so a sample shows the game's state at that moment.
     */
    private static int pixel(Game game, int x, int y) {
        return StartProgram.paint(game).getPixel(x, y);
    }
}
