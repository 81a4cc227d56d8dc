package com.solsatra.android.GloftEA91.MCGmorderncombat2;

/**
 * Stand-in: the HUD slot table; not in the tree. Only the members the present code calls, with default values.
 */
class Hud {
    static short readSlot(int a0, int a1) { return 0; }
    static void resetSlot(int a0, int a1, int a2) {}
    static void writeSlot(int a0, int a1, short a2) {}
}
