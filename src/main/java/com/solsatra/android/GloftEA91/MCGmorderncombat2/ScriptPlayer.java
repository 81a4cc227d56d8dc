package com.solsatra.android.GloftEA91.MCGmorderncombat2;

/**
 * Stand-in: the level script player; what its calls mean is not in the tree. Only the members the
 * present code calls, with default values.
 */
class ScriptPlayer {
    void stop() {}
    void load(int a0, Object a1) {}
    void play() {}
    static int resolveId(int a0) { return 0; }
}
