/*
 * Tests A* paths on grids from map(), where '#' is a blocked cell (1) and any other character is
 * free (0). Cells are indexed x + y * width. pathBuffer holds cell indices from the goal back to
 * the start. pathLength counts steps: -1 when no way exists and 0 when start and goal match. The
 * last configure argument, 4 or 8, picks straight moves only or diagonals too.
 */
package com.solsatra.android.GloftEA91.MCGdetectiveridley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solsatra.android.GloftEA91.AppTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The A* search that moves the detective: the path it leaves in pathBuffer, goal first. */
@RunWith(AppTestRunner.class)
public class GridPathFinderTest {
    private static byte[] map(String... rows) {
        byte[] map = new byte[rows.length * rows[0].length()];
        for (int y = 0; y < rows.length; y++) {
            for (int x = 0; x < rows[y].length(); x++) {
                map[x + y * rows[0].length()] = (byte) (rows[y].charAt(x) == '#' ? 1 : 0);
            }
        }
        return map;
    }

    @Test
    public void fourDirectionsGoAroundAWallInStraightSteps() {
        // The wall fills column 2 for rows 0 to 2, so the only way from (0,0) to (4,0) is around
        // its foot through row 3.
        byte[] map = map("..#..", "..#..", "..#..", ".....", ".....");
        GridPathFinder finder = new GridPathFinder();
        finder.configure(5, 5, map, 10, 14, 0, 4);
        finder.findPath(0, 0, 0, 4, 0);
        // Three down, four across, three up.
        assertEquals(10, finder.pathLength);
        assertEquals(4, finder.pathBuffer[0]);
        assertEquals(0, finder.pathBuffer[10]);
        for (int i = 0; i < 10; i++) {
            int a = finder.pathBuffer[i];
            int b = finder.pathBuffer[i + 1];
            // Each step changes x or y by exactly one and lands on a free cell.
            assertEquals(1, Math.abs(a % 5 - b % 5) + Math.abs(a / 5 - b / 5));
            assertEquals(0, map[b]);
        }
    }

    @Test
    public void diagonalsDoNotCutABlockedCornerAndEachSearchStartsAfresh() {
        GridPathFinder finder = new GridPathFinder();
        byte[] map = map(".#", "#.");
        finder.configure(2, 2, map, 10, 14, 0, 8);
        finder.findPath(0, 0, 0, 1, 1);
        // Cells 1 and 2 are blocked, so the diagonal from cell 0 to cell 3 would cut both corners
        // and no path exists.
        assertEquals(-1, finder.pathLength);

        // With one side open the corner is still not cut: the way goes through the open cell.
        map[1] = 0;
        finder.findPath(0, 0, 0, 1, 1);
        assertEquals(2, finder.pathLength);
        // Opening cell 1 gives goal 3, then cell 1, then start 0: two straight steps instead of
        // one diagonal.
        assertEquals(1, finder.pathBuffer[1]);

        byte[] open = new byte[16];
        finder.configure(4, 4, open, 10, 14, 0, 8);
        finder.findPath(0, 0, 0, 3, 3);
        assertEquals(3, finder.pathLength);
        for (int i = 0; i < 3; i++) {
            // On the open 4x4 grid each step is a diagonal, index +5 (1 across, 4 down a row): 15,
            // 10, 5, 0.
            assertTrue(finder.pathBuffer[i] - finder.pathBuffer[i + 1] == 5);
        }
        finder.findPath(2, 2, 0, 2, 2);
        // The same finder reconfigured and reused still answers 0 when start and goal are the same
        // cell.
        assertEquals(0, finder.pathLength);
    }
}
