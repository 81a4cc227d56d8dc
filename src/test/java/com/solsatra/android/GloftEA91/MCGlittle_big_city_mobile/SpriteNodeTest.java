/*
 * Builds SpriteNode objects on a small two-frame TileMap and checks, against the static Game
 * camera and scale flags, the screen bounds a node computes, its on-screen test, how placeOn and
 * applyLoopMode follow half scale, and how many repaints setState causes.
 */
package com.solsatra.android.GloftEA91.MCGlittle_big_city_mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solsatra.android.GloftEA91.AppTestRunner;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The city's nodes: screen bounds through the camera and half scale, visibility, moves, repaints. */
@RunWith(AppTestRunner.class)
public class SpriteNodeTest {
    // Frame 0: 60 wide, 120 high, anchored at its bottom centre; frame 1 is 61 wide. Animation 0
    // shows frame 1 mirrored (flag 1), 5 to the right of the sprite.
    private final TileMap map = new TileMap(new int[] {60, 61}, new int[] {120, 10}, new int[] {0, 0}, new int[] {0},
            new int[] {(1 << 4) | 1}, new int[] {5}, new int[] {0});

    /**
     * Game's fields are static, so each test starts from full scale, state changes on and the
     * camera at 10,20.
     */
    @Before
    public void camera() {
        Game.useHalfScale = false;
        Game.stateChanges = true;
        Game.cameraX = 10;
        Game.cameraY = 20;
    }

    private SpriteNode node(int x, int y) {
        SpriteNode node = new SpriteNode();
        node.layer = map;
        node.setPosition(x, y);
        return node;
    }

    @Test
    public void boundsGoThroughTheCameraAndHalfScaleAndAreKeptUntilCleared() {
        SpriteNode node = node(100, 200);
        assertTrue(node.isOnScreen());
        // Bounds run left, top, right, bottom: 100 - 30 - 10 = 60, 200 - 120 - 20 = 60, 130 - 10 =
        // 120 and 200 - 20 = 180.
        assertArrayEquals(new int[] {60, 60, 120, 180}, node.bounds);
        node.setPosition(1000, 200);
        // Moving does not recompute the bounds, so the old answer stands until boundsComputed is
        // cleared.
        assertTrue(node.isOnScreen());
        node.boundsComputed = false;
        assertFalse(node.isOnScreen());
        assertEquals(2, node.screenZone);

        Game.useHalfScale = true;
        SpriteNode half = node(100, 200);
        half.computeBounds();
        // Half scale halves the position and the frame but not the camera: 50 - 10 - 15 = 25 and
        // 100 - 20 - 60 = 20.
        assertArrayEquals(new int[] {25, 20, 55, 80}, half.bounds);
        SpriteNode mirrored = node(100, 200);
        mirrored.mirrored = true;
        mirrored.computeBounds();
        // Mirrored, the full 60 by 120 frame sits around the halved point: 40 - 30 = 10 and 80 -
        // 120 = -40.
        assertArrayEquals(new int[] {10, -40, 70, 80}, mirrored.bounds);

        Game.useHalfScale = false;
        SpriteNode animated = node(100, 200);
        animated.target = new Sprite(map, -1);
        animated.computeBounds();
        // Frame 1 is 61 by 10 and shifted 5 right; its columns split 31 left of the point and 30
        // right.
        assertArrayEquals(new int[] {100 + 5 - 31 - 10, 200 - 10 - 20, 100 + 5 + 30 - 10, 200 - 20}, animated.bounds);
    }

    @Test
    public void onScreenReachesFiftyBeyondTheEdges() {
        Game.cameraX = 0;
        Game.cameraY = 0;
        // With the camera at the origin, x 320 puts the left edge at 290 and x -80 the right edge
        // at -50, the last values still counted.
        assertTrue(node(320, 200).isOnScreen());
        assertFalse(node(321, 200).isOnScreen());
        assertTrue(node(-80, 200).isOnScreen());
        assertFalse(node(-81, 200).isOnScreen());
        assertTrue(node(0, 490).isOnScreen());
        assertFalse(node(0, 491).isOnScreen());
        assertTrue(node(0, -50).isOnScreen());
        assertFalse(node(0, -51).isOnScreen());
    }

    @Test
    public void placeOnMovesTheNodeOnlyForItsTargetAndLoopModeFollowsTheScale() {
        SpriteNode node = node(0, 0);
        Sprite own = new Sprite(map, 0);
        Sprite other = new Sprite(map, 0);
        node.target = own;
        node.placeOn(other, 50, 60);
        assertEquals(0, node.x);
        assertEquals(40, other.screenX);
        assertEquals(40, other.screenY);
        Game.useHalfScale = true;
        node.placeOn(own, 50, 60);
        assertEquals(50, node.x);
        assertEquals(60, node.y);
        // At half scale the spot is the halved point less the camera, 25 - 10 = 15 and 30 - 20 =
        // 10, where at full scale the other sprite got 50 - 10 and 60 - 20.
        assertEquals(15, own.screenX);
        assertEquals(10, own.screenY);

        own.loopDelay = -1;
        SpriteNode.applyLoopMode(own);
        // At half scale -1 becomes 50 and 7 is kept; at full scale the delay goes back to -1.
        assertEquals(50, own.loopDelay);
        own.loopDelay = 7;
        SpriteNode.applyLoopMode(own);
        assertEquals(7, own.loopDelay);
        Game.useHalfScale = false;
        SpriteNode.applyLoopMode(own);
        assertEquals(-1, own.loopDelay);
    }

    @Test
    public void leavingAStateRepaintsByItsRules() {
        final int[] paints = new int[1];
        SpriteNode node = new SpriteNode() {
            @Override
            public void paint() {
                paints[0]++;
            }
        };
        node.setState(3);
        node.setState(4);
        // 3 to 4 paints nothing, 4 to 1 paints once, and 1 to 1 then 1 to 3 add one more.
        assertEquals(0, paints[0]);
        node.setState(1);
        assertEquals(1, paints[0]);
        node.setState(1);
        node.setState(3);
        assertEquals(2, paints[0]);
        Game.stateChanges = false;
        node.setState(2);
        assertEquals(2, paints[0]);
    }
}
