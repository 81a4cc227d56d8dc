package com.solsatra.android.GloftEA91.MCGdungeonhunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solsatra.android.GloftEA91.AppTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/** A node sent flying (flag 0x8000, no anchor) crosses free tiles and stops where the way is blocked. */
@RunWith(AppTestRunner.class)
public class SceneNodeTest {
    @Test
    public void aFlyingNodeCrossesFreeTilesAndStopsAtAWall() {
        Game.mapWidth = 4;
        Game.mapHeight = 4;
        Game.mapCollision = new byte[16];
        Game.mapCollision[2 * 4 + 3] = 1;
        SceneNode node = new SceneNode();
        // The middle of tile (1, 2) is (98, 144); the node's tile is read 30 pixels below it.
        node.posX = 98;
        node.posY = 114;
        // Direction 7: down and to the right (22, 11) in screen terms, towards the wall at (3, 2).
        node.direction = 7;
        node.addFlags(0x8000);
        node.updateMovement();
        assertTrue((node.flags & 0x8000) != 0);
        for (int i = 0; i < 20 && (node.flags & 0x8000) != 0; i++) {
            node.updateMovement();
        }
        assertEquals(0, node.flags & 0x8000);
        assertEquals(3, Game.screenToTileX(node.posX, node.posY + 30));
        assertEquals(2, Game.screenToTileY(node.posX, node.posY + 30));
    }
}
