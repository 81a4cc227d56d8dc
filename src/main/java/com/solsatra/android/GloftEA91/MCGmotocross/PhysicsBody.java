/*
 * Simulates one point mass with Verlet integration in 8.8 fixed point. Velocity is never stored;
 * it is the difference between the current and previous position. Forces add up between steps, and
 * integrate turns them into a capped step and then clears them. resolveContact and
 * setPreviousOffset change velocity by rewriting the previous position.
 */
package com.solsatra.android.GloftEA91.MCGmotocross;

public final class PhysicsBody {
   public int angle;
   private int mass;
   public int x;
   public int y;
   public int lastX;
   public int lastY;
   public boolean fixed;
   public int invMass;
   public int restitution;
   private int accumDx;
   private int accumDy;
   private int normalX;
   private int normalY;
   private int slideX;
   private int slideY;
   private int savedX;
   private int savedY;

   public PhysicsBody(int x, int y, boolean fixed, int mass, int ignored, int restitution) {
      this.x = x;
      this.y = y;
      this.lastX = x;
      this.lastY = y;
      this.fixed = fixed;
      this.accumDy = this.accumDx = 0;
      this.normalX = this.normalY = 0;
      this.slideX = this.slideY = 0;
      if(fixed) {
         // fixed bodies get a huge mass and no inverse mass, so they never move
         this.mass = 100000;
         this.invMass = 0;
      } else {
         this.mass = mass;
         // Inverse mass is 256 / mass, e.g. mass 64 gives 4, and any mass above 256 truncates to
         // 0.
         this.invMass = 256 / mass;
      }

      this.restitution = restitution;
   }

   public final void resolveContact(PhysicsBody other, int dirX, int dirY, int depth) {
      int pushX = dirX * depth >> 8;
      int pushY = dirY * depth >> 8;
      // Sliding keeps 256 minus both restitutions, clamped to 0..256. The ground body keeps all
      // sliding motion unless dirY is exactly -256.
      int slideFactor = 256 - (this.restitution + other.restitution);
      if(slideFactor > 256) {
         slideFactor = 256;
      } else if(slideFactor < 0) {
         slideFactor = 0;
      }

      if(this == PhysicsWorld.ground && dirY != -256) {
         slideFactor = 256;
      }

      int ownMass = this.mass;
      int otherMass = other.mass;
      int totalMass = ownMass + otherMass;
      // This is the velocity projected on the contact normal. Only a body moving into the contact
      // (negative value) is handled, so a body already separating keeps its overlap this step.
      int approach = (dirX * this.getDeltaX() >> 8) + (dirY * this.getDeltaY() >> 8);
      boolean touching = false;
      if(approach < 0) {
         // split the velocity into the part along the contact normal and the sliding rest
         this.normalX = dirX * approach >> 8;
         this.normalY = dirY * approach >> 8;
         this.slideX = this.getDeltaX() - this.normalX;
         this.slideY = this.getDeltaY() - this.normalY;
         touching = true;
      }

      if(touching) {
         // This body takes otherMass/totalMass of the push, so against a fixed body (mass 100000)
         // nearly all of it lands here.
         int moveX = pushX * otherMass / totalMass;
         int moveY = pushY * otherMass / totalMass;
         this.slideX = this.slideX * slideFactor >> 8;
         this.slideY = slideFactor * this.slideY >> 8;
         int offsetX = this.slideX + 0;
         int offsetY = this.slideY + 0;
         if(!this.fixed) {
            this.x += moveX;
            this.y += moveY;
            // The new velocity becomes just the scaled slide: the normal part is dropped, and the
            // push itself does not turn into velocity.
            this.setPreviousOffset(offsetX, offsetY);
         }

      }
   }

   public final int getDeltaX() {
      return this.x - this.lastX;
   }

   public final int getDeltaY() {
      return this.y - this.lastY;
   }

   public final void addForceY(int force) {
      // Unlike applyImpulse, this is not scaled by inverse mass, so every body gets the same
      // acceleration.
      this.accumDx += 0;
      this.accumDy += force;
   }

   public final void integrate() {
      if(!this.fixed) {
         this.savedX = this.x;
         this.savedY = this.y;
         int deltaX = this.getDeltaX();
         int deltaY = this.getDeltaY();
         // Accumulated force is scaled by 3/256 twice before it is added to the current velocity,
         // e.g. accumDy 65536 adds 9.
         int stepX = ((3 * this.accumDx >> 8) * 3 >> 8) + 0 + deltaX;
         int stepY = ((3 * this.accumDy >> 8) * 3 >> 8) + 0 + deltaY;
         boolean tooFast = false;
         if(PhysicsWorld.useAltLimit) {
            int altLimit = PhysicsWorld.altLimit;
            if((stepX * stepX >> 8) + (stepY * stepY >> 8) >= altLimit * altLimit >> 8) {
               tooFast = true;
            }
         } else {
            int limit = PhysicsWorld.limit;
            if((stepX * stepX >> 8) + (stepY * stepY >> 8) >= limit * limit >> 8) {
               tooFast = true;
            }
         }

         if(tooFast) {
            // scale the step down to the speed limit
            int maxSpeed = (PhysicsWorld.useAltLimit?PhysicsWorld.altLimit:PhysicsWorld.limit) << 8;
            int speed = GameCore.approxLength(stepX, stepY);
            // Scale is limit/speed in 8.8, so a step twice the limit gets 128 and is halved.
            int scale = maxSpeed / speed;
            stepX = stepX * scale >> 8;
            stepY = stepY * scale >> 8;
         }

         this.x += stepX;
         this.y += stepY;
         // The position saved before moving becomes the previous one, so the step just taken is
         // the next velocity.
         this.lastX = this.savedX;
         this.lastY = this.savedY;
         this.accumDx = 0;
         this.accumDy = 0;
      }
   }

   public final void setPosition(int x, int y) {
      this.x = x;
      this.y = y;
      this.lastX = x;
      this.lastY = y;
   }

   public final void setPreviousOffset(int offsetX, int offsetY) {
      this.lastX = this.x - offsetX;
      this.lastY = this.y - offsetY;
   }

   public final void applyImpulse(int forceX, int forceY) {
      this.accumDx += this.invMass * forceX >> 8;
      this.accumDy += this.invMass * forceY >> 8;
   }
}
