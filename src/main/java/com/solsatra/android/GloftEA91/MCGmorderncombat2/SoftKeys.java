package com.solsatra.android.GloftEA91.MCGmorderncombat2;

/**
 * Stand-in: the soft-key bar; not in the tree. Only the members the present code calls, with default
 * values.
 */
class SoftKeys {
    static void draw(int a0, int a1, int a2, int a3, int a4) {}
    // Sized for the one slot the present code writes.
    static int[] states = new int[1];
}
