package com.solsatra.android.GloftEA91.MCGmotocross;

/**
 * The settings of the world that PhysicsBody and BodyConstraint read. Values are fixed point with
 * 256 meaning one, like the bodies' own.
 */
public final class PhysicsWorld {
   /**
    * Share, out of 256, of a constraint's stretch correction that does not become velocity.
    */
   public static int friction;
   /**
    * Longest step a body may take in one integrate; altLimit replaces limit while useAltLimit is set.
    */
   public static int limit;
   public static int altLimit;
   public static boolean useAltLimit;
   /**
    * The body whose contacts keep their full sliding speed unless the contact normal points
    * straight up.
    */
   public static PhysicsBody ground;
}
