package com.solsatra.android.GloftEA91.MCGmidnightpool;

/**
 * The table's tuning, in table units with 14 fraction bits (a unit is 0.45 pixel on screen,
 * as SpecialTile.update maps it), speeds per second and factors with fixedOne as 1. The values
 * are plain ones that keep the bodies on the table: balls of radius 8 on a table 160 x 300
 * around 0, 0, slowing to rest within seconds.
 */
final class SpriteSheet {
    static final int ballRadius = 8 << 14;
    static final int ballRadiusSq = 64 << 14;
    static final int ballDiameter = 16 << 14;
    static final int ballDiameterSq = 256 << 14;
    static final int pocketRadius = 12 << 14;
    static final int pocketRadiusSq = 144 << 14;
    static final int holeRadius = 6 << 14;
    static final int boundMinX = -80 << 14;
    static final int boundMaxX = 80 << 14;
    static final int boundMinY = -150 << 14;
    static final int boundMaxY = 150 << 14;
    static final int maxSpeed = 800 << 14;
    static final int boostFactor = 1 << 14;
    static final int collisionDamping = 15565;
    static final int restitutionLoss = 3277;
    static final int rollingFriction = 150 << 14;
    static final int spinFriction = 200 << 14;
    static final int cueBaseDistance = 12 << 14;
    static final int cueSpeed = 400 << 14;
    static final int cursorSpeed = 1 << 14;
    static final int maxPower = 100;
    static final int powerBase = 10 << 14;
    static final int defaultThreshold = 8 << 14;
}
