/*
 * Racks the table, moves every ball but the cue and object balls along the top cushion, then rolls
 * one ball and advances the shared table simulation in 50 ms steps to check a collision, a cushion
 * bounce, a pocket and friction.
 */
package com.solsatra.android.GloftEA91.MCGmidnightpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solsatra.android.GloftEA91.AppTestRunner;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The table physics: ball contacts, cushions, pockets and rolling friction, stepped as the game steps them. */
@RunWith(AppTestRunner.class)
public class SpecialTileTest {
    /**
     * Positions, velocities and speeds are fixed point, with 1 << 14 to a table unit.
     */
    private static final int UNIT = 1 << 14;
    private SpecialTile cue;
    private SpecialTile object;

    /** A rack on the table, with the two far balls moved out of the way along the top cushion. */
    @Before
    public void table() {
        Game.rack();
        cue = Game.cueBall;
        object = Game.objectBall;
        int x = -60;
        for (SpecialTile b = SpecialTile.headType1; b != null; b = b.next) {
            if (b != cue && b != object) {
                b.setPosition(x * UNIT, 130 * UNIT);
                x += 120;
            }
        }
    }

    private static void roll(SpecialTile ball, int dx, int dy, int speed) {
        ball.velocity = VectorMath.newVector(dx * UNIT, dy * UNIT);
        ball.speed = speed * UNIT;
    }

    /**
     * Steps in whole 50 ms slices, so a time that is not a multiple of 50 rounds up.
     */
    private static void run(int ms) {
        for (int t = 0; t < ms; t += 50) {
            SpecialTile.advanceFrom(50);
        }
    }

    @Test
    public void aHeadOnHitStopsTheStrikerAndSendsTheStruckBallOn() {
        cue.setPosition(0, -100 * UNIT);
        object.setPosition(0, 0);
        roll(cue, 0, 1, 400);
        run(300);
        assertTrue(object.speed > 100 * UNIT);
        assertTrue(object.velocity[1] > 0);
        assertTrue(cue.speed < object.speed / 20);
        // The struck ball ends at least 16 units less one ahead of the cue ball.
        assertTrue(object.posY > cue.posY + 16 * UNIT - UNIT);
    }

    @Test
    public void aCushionTurnsTheBallBackAndTakesSomeOfItsSpeed() {
        cue.setPosition(40 * UNIT, -100 * UNIT);
        roll(cue, 1, 0, 400);
        run(150);
        assertTrue(cue.velocity[0] < 0);
        assertTrue(cue.posX <= (80 - 8) * UNIT);
        // The bound is 400 less 22.5 units, the loss a 150-per-second slowdown would give over 150
        // ms, so the cushion took more than that.
        assertTrue(cue.speed < 400 * UNIT - 150 * UNIT * 150 / 1000);
    }

    @Test
    public void aBallReachingAPocketDropsIntoIt() {
        // Pocket 0 is the bottom left corner.
        cue.setPosition(-50 * UNIT, -120 * UNIT);
        // 11585 is about 16384 divided by the square root of 2, a unit vector at 45 degrees toward
        // the bottom left.
        cue.velocity = VectorMath.newVector(-11585, -11585);
        cue.speed = 300 * UNIT;
        Game.currentPlayer = 0;
        run(500);
        assertTrue(cue.attached);
        assertEquals(1, Game.pocketFlags[0]);
        assertEquals(Game.pockets[0], Game.firstHit);
    }

    @Test
    public void frictionBringsARollingBallToRest() {
        cue.setPosition(0, -100 * UNIT);
        // The object ball is moved out of the cue ball's line so the cue ball rolls without
        // hitting it.
        object.setPosition(60 * UNIT, 0);
        roll(cue, 0, 1, 100);
        run(1000);
        assertEquals(0, cue.speed);
        int rest = cue.posY;
        run(200);
        assertEquals(rest, cue.posY);
        assertFalse(rest == -100 * UNIT);
    }
}
