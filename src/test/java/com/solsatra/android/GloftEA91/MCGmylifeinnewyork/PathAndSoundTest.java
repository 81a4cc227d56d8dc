package com.solsatra.android.GloftEA91.MCGmylifeinnewyork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import com.solsatra.android.GloftEA91.AppTestRunner;
import com.solsatra.android.wrapper.ActivityProvider;
import com.solsatra.android.wrapper.GameConfig;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The A* search that an actor's path request (GameActor.findPathTo) runs on the collision map, and the
 * sound queue that the frame drains.
 */
@RunWith(AppTestRunner.class)
public class PathAndSoundTest {
    @Test
    public void theShortestPathGoesAroundAWallFromTheGoalBackToTheStart() {
        // 5 x 5, a wall at column 2 over rows 0..3: the way from (0,0) to (4,0) passes (2,4).
        byte[] map = new byte[25];
        for (int y = 0; y < 4; y++) {
            map[y * 5 + 2] = 1;
        }
        TilePathFinder finder = new TilePathFinder();
        finder.init(5, 5, map);
        finder.findPath(0, 0, 4, 0);

        // Ten moves: diagonals may not cut the wall's corner at (2,3), so (1,3)-(2,4) and
        // (2,4)-(3,3) are not taken.
        assertEquals(10, finder.pathLength);
        assertEquals(4, finder.getPathX(0));
        assertEquals(0, finder.getPathY(0));
        assertEquals(0, finder.getPathX(10));
        assertEquals(0, finder.getPathY(10));
        boolean passedUnder = false;
        for (int i = 0; i <= 10; i++) {
            int x = finder.getPathX(i);
            int y = finder.getPathY(i);
            assertEquals(0, map[y * 5 + x]);
            passedUnder |= x == 2 && y == 4;
            if (i > 0) {
                int dx = x - finder.getPathX(i - 1);
                int dy = y - finder.getPathY(i - 1);
                assertTrue(Math.abs(dx) <= 1 && Math.abs(dy) <= 1);
                if (dx != 0 && dy != 0) {
                    assertEquals(0, map[finder.getPathY(i - 1) * 5 + x]);
                    assertEquals(0, map[y * 5 + finder.getPathX(i - 1)]);
                }
            }
        }
        assertTrue(passedUnder);

        // a wall bent round the start's side: costs add up along the way, so the path is the shortest (6)
        map = new byte[25];
        map[6] = map[7] = map[8] = map[11] = map[16] = 1;
        finder.init(5, 5, map);
        finder.findPath(0, 2, 4, 2);
        assertEquals(6, finder.pathLength);
    }

    @Test
    public void diagonalsNeedBothSidesFreeAndOnlyTheTwoLowBitsBlock() {
        byte[] map = new byte[9];
        TilePathFinder finder = new TilePathFinder();
        finder.init(3, 3, map);
        finder.findPath(1, 1, 1, 1);
        assertEquals(0, finder.pathLength);

        finder.findPath(0, 0, 1, 1);
        assertEquals(1, finder.pathLength);

        // One side blocked: the diagonal is refused and the way takes the free side.
        map[1] = 2;
        finder.findPath(0, 0, 1, 1);
        assertEquals(2, finder.pathLength);
        assertEquals(0, finder.getPathX(1));
        assertEquals(1, finder.getPathY(1));

        // Both sides blocked: no path, shown as -1.
        map[3] = 1;
        finder.findPath(0, 0, 1, 1);
        assertEquals(-1, finder.pathLength);

        // Higher bits of a tile do not block; the search after a failed one starts clean.
        map[1] = 4;
        map[3] = 8;
        finder.findPath(0, 0, 1, 1);
        assertEquals(1, finder.pathLength);
    }

    /**
     * The game's sound (SoundPlayer, the select key's request): a request waits in its channel's
     * queue until the next drain, which makes the runtime's player from the archive's data; a sound
     * with no data leaves its channel empty; while the launcher's sound switch is off a request is
     * dropped, not kept for later.
     */
    @Test
    public void aSoundRequestPlaysFromTheArchiveAtTheNextDrainAndIsDroppedWhileMuted() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityProvider.setActivity(game);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        File made = game.getDir(GameConfig.tempDirName, Context.MODE_PRIVATE);
        GameFlags.soundEnabled = true;
        SoundPlayer.initPlayers();
        SoundPlayer.loadSound("/mylifeinnewyork/sounds", 0);
        GameEngine.loadResourceBlocks("/mylifeinnewyork/types");
        assertTrue(SoundPlayer.isSlotLoaded(0));
        assertFalse(SoundPlayer.isSlotLoaded(1));

        SoundPlayer.playSlot(0, 0, 1, 0);
        SoundPlayer.playSlot(1, 1, 1, 0);
        assertEquals(-1, SoundPlayer.getSlotSound(0));
        assertEquals(0, made.list().length);
        SoundPlayer.startWorker();
        assertEquals(0, SoundPlayer.getSlotSound(0));
        assertEquals(-1, SoundPlayer.getSlotSound(1));
        assertEquals(1, made.list().length);

        GameFlags.soundEnabled = false;
        SoundPlayer.playSlot(2, 0, 1, 0);
        SoundPlayer.startWorker();
        GameFlags.soundEnabled = true;
        SoundPlayer.startWorker();
        assertEquals(-1, SoundPlayer.getSlotSound(2));
        assertEquals(1, made.list().length);
    }
}
