package com.solsatra.android.GloftEA91.MCGbubble;

/**
 * Record of a projectile: its resource slot and layer, the frame of the actor attached to it last
 * (Actor.spawnAttached) and the projectile it is linked to.
 */
final class Projectile {
    int resourceId;
    int layer;
    int spawnFrame;
    Projectile linkedTarget;
}
