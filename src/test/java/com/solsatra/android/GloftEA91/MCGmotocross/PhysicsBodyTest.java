/*
 * Drives single PhysicsBody steps and BodyConstraint solves by hand, with the static PhysicsWorld
 * settings reset before each test, and checks the integrated positions and the step each body
 * keeps (getDeltaX, getDeltaY) against numbers worked out in 1/256 units.
 */
package com.solsatra.android.GloftEA91.MCGmotocross;

import static org.junit.Assert.assertEquals;

import com.solsatra.android.GloftEA91.AppTestRunner;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The bodies and constraints that the game's thread steps every frame (values in 1/256). */
@RunWith(AppTestRunner.class)
public class PhysicsBodyTest {
    /**
     * PhysicsWorld is static: no friction, both step limits at 100 units (25600) with the main one
     * in use, and no ground body.
     */
    @Before
    public void world() {
        PhysicsWorld.friction = 0;
        PhysicsWorld.limit = 100 << 8;
        PhysicsWorld.altLimit = 100 << 8;
        PhysicsWorld.useAltLimit = false;
        PhysicsWorld.ground = null;
    }

    @Test
    public void integrateKeepsTheLastStepAndAddsTheForceOnce() {
        PhysicsBody body = new PhysicsBody(1000, 2000, false, 64, 0, 0);
        body.setPreviousOffset(100, -50);
        body.addForceY(25600);
        body.integrate();
        assertEquals(1100, body.x);
        // The step of -50 gets 3 from the force, 2000 - 50 + 3 = 1953, while x moves its 100.
        assertEquals(1953, body.y);
        body.integrate();
        assertEquals(1200, body.x);
        // The next step repeats the kept -47 without adding the force again.
        assertEquals(1906, body.y);

        // An impulse is scaled by the inverse mass (256 / 64 = 4): 1638400 * 4 / 256 = 25600, as above.
        body.applyImpulse(0, 1638400);
        body.integrate();
        assertEquals(1906 - 47 + 3, body.y);

        PhysicsBody fixed = new PhysicsBody(1000, 2000, true, 64, 0, 0);
        fixed.setPreviousOffset(100, 0);
        fixed.addForceY(25600);
        fixed.applyImpulse(0, 1638400);
        fixed.integrate();
        // A fixed body ignores its step, its force and its impulse.
        assertEquals(1000, fixed.x);
        assertEquals(2000, fixed.y);
    }

    @Test
    public void integrateCutsAFastStepToTheLimitInUse() {
        PhysicsWorld.limit = 2048;
        PhysicsWorld.altLimit = 1024;
        PhysicsBody body = new PhysicsBody(0, 0, false, 64, 0, 0);
        body.setPreviousOffset(4096, 0);
        body.integrate();
        // A step of 4096 is cut to the main limit of 2048.
        assertEquals(2048, body.getDeltaX());

        PhysicsWorld.useAltLimit = true;
        body.setPreviousOffset(4096, 0);
        body.integrate();
        // With useAltLimit on, the alternative 1024 applies instead.
        assertEquals(1024, body.getDeltaX());
        assertEquals(0, body.getDeltaY());
    }

    @Test
    public void contactPushesOutAndDampsTheSlide() {
        PhysicsBody ground = new PhysicsBody(0, 0, true, 0, 0, 40);
        PhysicsBody wheel = new PhysicsBody(0, 1000, false, 64, 0, 60);
        wheel.setPreviousOffset(512, 256);
        wheel.resolveContact(ground, 0, -256, 100);
        // Pushed up by its share of the depth (100 * 100000 / 100064); the fall is removed and the
        // slide keeps 256 - (40 + 60) = 156 of 256.
        assertEquals(901, wheel.y);
        // Only y moves, along the normal; the kept x step is 512 * 156 / 256 = 312.
        assertEquals(0, wheel.x);
        assertEquals(312, wheel.getDeltaX());
        assertEquals(0, wheel.getDeltaY());

        // A body moving away from the contact is left alone.
        wheel.setPreviousOffset(0, -256);
        wheel.resolveContact(ground, 0, -256, 100);
        assertEquals(901, wheel.y);
        // Both the position and the -256 step stay as they were.
        assertEquals(-256, wheel.getDeltaY());

        // Restitutions above 256 together leave no slide.
        PhysicsBody sticky = new PhysicsBody(0, 0, false, 64, 0, 250);
        sticky.setPreviousOffset(512, 256);
        sticky.resolveContact(ground, 0, -256, 0);
        // 40 + 250 = 290 is over 256, so nothing of the 512 slide is kept.
        assertEquals(0, sticky.getDeltaX());
    }

    @Test
    public void theGroundBodyKeepsItsSlideExceptAgainstAnUpwardNormal() {
        PhysicsBody wall = new PhysicsBody(0, 0, true, 0, 0, 40);
        PhysicsBody body = new PhysicsBody(0, 0, false, 64, 0, 60);
        body.setPreviousOffset(256, 128);
        body.resolveContact(wall, -256, 0, 0);
        // An ordinary body slides along the wall damped: 128 * 156 / 256 = 78.
        assertEquals(78, body.getDeltaY());

        PhysicsWorld.ground = body;
        body.setPreviousOffset(256, 128);
        body.resolveContact(wall, -256, 0, 0);
        // Once it is PhysicsWorld.ground, the side wall leaves its 128 slide undamped and removes
        // the 256 into the wall.
        assertEquals(128, body.getDeltaY());
        assertEquals(0, body.getDeltaX());

        body.setPreviousOffset(128, 256);
        body.resolveContact(wall, 0, -256, 0);
        // Against an upward normal the ground body is damped like any other: 128 * 156 / 256 = 78.
        assertEquals(78, body.getDeltaX());
    }

    @Test
    public void constraintPullsTheBodiesBackByInverseMass() {
        PhysicsBody light = new PhysicsBody(0, 0, false, 64, 0, 0);
        PhysicsBody heavy = new PhysicsBody(25600, 0, false, 128, 0, 0);
        BodyConstraint constraint = new BodyConstraint(light, heavy, 128);
        PhysicsWorld.friction = 128;

        // Stretched from 25600 to 28160: the correction of 2530 is shared 4 : 2, and friction keeps
        // half of each move out of the velocity.
        heavy.setPosition(28160, 0);
        constraint.solve();
        // Inverse masses 4 and 2 split 2530 into 1686 and 843, so light goes to 1686 and heavy to
        // 28160 - 843 = 27317.
        assertEquals(1686, light.x);
        assertEquals(27317, heavy.x);
        // Friction 128 keeps half of each move out of the step: 1686 / 2 = 843, and -843 + 422 =
        // -421.
        assertEquals(843, light.getDeltaX());
        assertEquals(-843 + 422, heavy.getDeltaX());

        // Compressed to 23040: the correction is halved by the damping (128) and all of it stays
        // velocity.
        light.setPosition(0, 0);
        heavy.setPosition(23040, 0);
        constraint.solve();
        // A correction of 1260 splits into 840 and 420, and all of each move stays in the step.
        assertEquals(-840, light.x);
        assertEquals(23460, heavy.x);
        assertEquals(-840, light.getDeltaX());
        assertEquals(420, heavy.getDeltaX());
    }

    @Test
    public void constraintMovesOnlyTheFreeBody() {
        PhysicsBody anchor = new PhysicsBody(0, 0, true, 64, 0, 0);
        PhysicsBody free = new PhysicsBody(25600, 0, false, 64, 0, 0);
        BodyConstraint constraint = new BodyConstraint(anchor, free, 256);
        free.setPosition(28160, 0);
        constraint.solve();
        assertEquals(0, anchor.x);
        // A fixed anchor takes none of the correction, so the free body takes all 2530.
        assertEquals(28160 - 2530, free.x);

        PhysicsBody other = new PhysicsBody(28160, 0, true, 64, 0, 0);
        BodyConstraint fixedPair = new BodyConstraint(anchor, other, 256);
        other.setPosition(30000, 0);
        fixedPair.solve();
        assertEquals(0, anchor.x);
        // With both bodies fixed, solve moves neither.
        assertEquals(30000, other.x);
    }
}
