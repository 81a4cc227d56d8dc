/*
 * Exercises CellGrid's per-cell doubly linked lists, whose nodes link through getPrev and getNext
 * by cell index, plus SpriteActor's position rounding and marker-slot release. Each test starts
 * with GameEngine.startLevel to reset the shared game state it touches.
 */
package com.solsatra.android.GloftEA91.MCGzombiewood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.solsatra.android.GloftEA91.AppTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The grid's cell lists (insert appends once, pushFront puts first, remove relinks both sides),
 * the sprites' rounding of positions to whole units and the release of their marker slots.
 */
@RunWith(AppTestRunner.class)
public class GridTest {
    @Test
    public void cellListsKeepEachNodeOnceAndRelinkOnRemove() {
        GameEngine.startLevel();
        CellGrid grid = new CellGrid();
        SpriteActor a = new SpriteActor(grid);
        SpriteActor b = new SpriteActor(grid);
        SpriteActor c = new SpriteActor(grid);
        grid.insert(a, 0);
        grid.insert(b, 0);
        grid.pushFront(c, 0);
        // Inserting a node already listed moves it to the tail: from c, a, b the list becomes c,
        // b, a, with no second a.
        grid.insert(a, 0);
        assertOrder(grid, c, b, a);

        grid.remove(b, 0);
        assertOrder(grid, c, a);
        assertSame(c, a.getPrev(0));
        assertNull(b.getPrev(0));
        assertNull(b.getNext(0));

        grid.remove(c, 0);
        assertOrder(grid, a);
        assertNull(a.getPrev(0));
    }

    @Test
    public void positionsRoundToTheNearestWholeUnit() {
        GameEngine.startLevel();
        SpriteActor s = new SpriteActor(new CellGrid());
        // A unit is 1 << 10 = 1024: 1535 is about 1.499 units and rounds down to 1, while 1536 is
        // exactly 1.5 and rounds up to 2.
        s.setPosition(1535, 1536);
        assertEquals(1 << 10, s.getX2());
        assertEquals(2 << 10, s.getY());
    }

    @Test
    public void resetReleasesAClaimedMarkerSlot() {
        GameEngine.startLevel();
        Game.player.selection = Game.player;
        SpriteActor s = new SpriteActor(new CellGrid());
        s.claimSlot(1);
        s.reset();
        assertFalse(Graphics.renderer.actors.contains(s));
    }

    /**
     * Walks cell 0 from its head, asserting each node in turn and that nothing follows the last
     * one.
     */
    private static void assertOrder(CellGrid grid, GridNode... nodes) {
        GridNode node = grid.cells[0];
        for (GridNode expected : nodes) {
            assertSame(expected, node);
            node = node.getNext(0);
        }
        assertNull(node);
    }
}
