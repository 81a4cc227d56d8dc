package com.solsatra.android.GloftEA91.MCGzombiewood;

/** The game screen's size in pixels (the runtime's virtual 240x320). */
final class Screen {
    static int width = 240;
    static int height = 320;
}
