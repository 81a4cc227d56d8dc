package com.solsatra.android.GloftEA91.MCGmorderncombat2;

/**
 * Stand-in: the sound stop call of one screen; not in the tree. A no-op.
 */
class SoundManager {
    static void stop(int a0) {}
}
