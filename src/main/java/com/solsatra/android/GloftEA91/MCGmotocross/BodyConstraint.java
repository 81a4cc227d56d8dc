/*
 * Holds two bodies at the distance they had when the constraint was built, in 8.8 fixed point
 * where 256 stands for 1. Each solve call measures the current distance and converts its gap from
 * that rest length into a fraction. It then moves the free bodies toward the rest length in
 * proportion to their inverse masses.
 */
package com.solsatra.android.GloftEA91.MCGmotocross;

public final class BodyConstraint {
   PhysicsBody bodyA;
   PhysicsBody bodyB;
   public int stiffness;
   int damping;
   private int prevLength;
   private int length;
   private int deltaX;
   private int deltaY;

   public BodyConstraint(PhysicsBody bodyA, PhysicsBody bodyB, int damping) {
      this.damping = damping;
      this.bodyA = bodyA;
      this.bodyB = bodyB;
      this.deltaX = bodyA.x - bodyB.x;
      this.deltaY = bodyA.y - bodyB.y;
      this.length = GameCore.approxLength(this.deltaX, this.deltaY);
      // The starting distance becomes the rest length that solve pulls back toward.
      this.prevLength = this.length;
   }

   public final void solve() {
      if(!this.bodyA.fixed || !this.bodyB.fixed) {
         this.deltaX = this.bodyA.x - this.bodyB.x;
         this.deltaY = this.bodyA.y - this.bodyB.y;
         this.length = GameCore.approxLength(this.deltaX, this.deltaY);
         // Stretch is (length - rest) / length in 8.8, e.g. rest 256 and length 512 give 128. With
         // deltaX 512 the correction is then 256, so two equal bodies each move 128 and end up 256
         // apart. Negative values (compression) are scaled by damping/256.
         int stretch = (this.length - this.prevLength << 8) / this.length;
         if(stretch < 0) {
            stretch = stretch * this.damping >> 8;
         }

         int correctionX = stretch * this.deltaX >> 8;
         int correctionY = stretch * this.deltaY >> 8;
         int invMassA = this.bodyA.invMass;
         int invMassB = this.bodyB.invMass;
         int invMassSum = invMassA + invMassB;
         if(!this.bodyA.fixed) {
            int moveX = correctionX * invMassA / invMassSum;
            int moveY = invMassA * correctionY / invMassSum;
            this.bodyA.x -= moveX;
            this.bodyA.y -= moveY;
            if(stretch > 0) {
               PhysicsBody body = this.bodyA;
               // Shifting the previous position by friction/256 of the move keeps that share of
               // the correction out of the velocity x - lastX in the next step.
               body.lastX -= PhysicsWorld.friction * moveX >> 8;
               body = this.bodyA;
               body.lastY -= PhysicsWorld.friction * moveY >> 8;
            }
         }

         if(!this.bodyB.fixed) {
            int moveX = correctionX * invMassB / invMassSum;
            int moveY = correctionY * invMassB / invMassSum;
            this.bodyB.x += moveX;
            this.bodyB.y += moveY;
            if(stretch > 0) {
               PhysicsBody body = this.bodyB;
               body.lastX += PhysicsWorld.friction * moveX >> 8;
               body = this.bodyB;
               body.lastY += PhysicsWorld.friction * moveY >> 8;
            }
         }

      }
   }
}
