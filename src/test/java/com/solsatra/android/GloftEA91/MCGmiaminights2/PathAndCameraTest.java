package com.solsatra.android.GloftEA91.MCGmiaminights2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import com.solsatra.android.GloftEA91.AppTestRunner;
import com.solsatra.android.wrapper.ActivityProvider;
import java.io.ByteArrayOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/** The hero's paths (PathFinder, as GameActor.pathTo sets it up) and the camera screen's capture (GameScreen, VideoPlayer). */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PathAndCameraTest {
    @Test
    public void aPathGoesAroundAWallThroughItsGapWithoutCuttingItsCornerAndAClosedWallGivesNoPath() {
        // 5 by 3 cells; column 2 is walled in rows 0 and 1 (either blocking bit), row 2 is the gap.
        byte[] cells = new byte[15];
        cells[2] = 2;
        cells[7] = 1;
        PathFinder finder = new PathFinder();
        finder.init(5, 3, cells, 10, 3, 0);
        finder.findPath(0, 0, 3, 4, 0);

        // Node 0 is the target and the last node the start; six steps, each to a neighbour, and
        // through the gap only straight across, as a diagonal into or out of it would cut cell 2,1.
        assertEquals(6, finder.pathLength);
        assertEquals(4, finder.getX(0));
        assertEquals(0, finder.getY(0));
        assertEquals(0, finder.getX(6));
        assertEquals(0, finder.getY(6));
        int gap = -1;
        for (int i = 0; i <= 6; i++) {
            assertEquals(0, cells[finder.getY(i) * 5 + finder.getX(i)]);
            if (i > 0) {
                assertTrue(Math.abs(finder.getX(i) - finder.getX(i - 1)) <= 1 && Math.abs(finder.getY(i) - finder.getY(i - 1)) <= 1);
            }
            if (finder.getX(i) == 2) {
                gap = i;
            }
        }
        assertEquals(2, finder.getY(gap));
        assertEquals(3, finder.getX(gap - 1));
        assertEquals(2, finder.getY(gap - 1));
        assertEquals(1, finder.getX(gap + 1));
        assertEquals(2, finder.getY(gap + 1));

        cells[12] = 1;
        finder.findPath(0, 0, 3, 4, 0);
        assertEquals(-1, finder.pathLength);

        // costs add up along the way, so the search finds the shortest path (4), not a greedy one
        cells = new byte[15];
        cells[3] = 1;
        cells[5] = 1;
        finder.init(5, 3, cells, 10, 3, 0);
        finder.findPath(4, 2, 3, 0, 0);
        assertEquals(4, finder.pathLength);
    }

    @Test
    public void aCaptureSamplesTheSnapshotIntoAThumbnailAndARefusedOneGoesBackToThePreview() {
        ActivityProvider.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        GameScreen camera = new GameScreen();
        assertEquals(2, GameScreen.state);

        // A 480x640 snapshot, red left of x 240 and blue from it: every tenth pixel is taken, so
        // thumbnail columns 0-23 are red and 24-47 blue, over 64 rows.
        Bitmap snapshot = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        snapshot.eraseColor(0xFF0000FF);
        for (int y = 0; y < 640; y++) {
            for (int x = 0; x < 240; x++) {
                snapshot.setPixel(x, y, 0xFFFF0000);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        snapshot.compress(Bitmap.CompressFormat.PNG, 100, png);
        VideoPlayer.videoControl = png::toByteArray;
        camera.keyPressed(-6);
        assertEquals(1, GameScreen.state);
        assertEquals(11, GameEngine.screen);
        assertEquals(48, GameScreen.videoPlayer.frame.getWidth());
        assertEquals(64, GameScreen.videoPlayer.frame.getHeight());
        int[] row = new int[48];
        GameScreen.videoPlayer.frame.getRGB(row, 0, 48, 0, 63, 48, 1);
        assertEquals(0xFFFF0000, row[23]);
        assertEquals(0xFF0000FF, row[24]);

        // The right soft key drops the still and goes back to the live preview.
        camera.keyPressed(-7);
        assertEquals(2, GameScreen.state);
        assertEquals(15, GameEngine.screen);
        assertNull(GameScreen.videoPlayer.frame);

        // A refused snapshot fails the capture, which also goes back to the preview.
        VideoPlayer.videoControl = () -> {
            throw new SecurityException();
        };
        camera.keyPressed(53);
        assertEquals(2, GameScreen.state);
        assertEquals(15, GameEngine.screen);
        assertNull(GameScreen.videoPlayer.frame);
    }
}
