package com.solsatra.android.GloftEA91.MCGmylifeinnewyork;

import javax.microedition.controls.bm;

/**
 * Stand-in: the sprite class (modules, frames, animations, palettes); its data format is not in the
 * tree. Only the members the present code calls, with default values.
 */
final class Level {
    int animFrameCount(int a0) { return 0; }
    void cachePalette(int a0, int a1, int a2) {}
    static int[] copyBuffer(int[] a0) { return null; }
    void drawFrame(bm a0, int a1, int a2, int a3, int a4, int a5) {}
    void drawFrame(bm a0, int a1, int a2, int a3, int a4) {}
    int findFrame(int a0, int a1, int a2) { return 0; }
    int frameCount;
    int frameFlags(int a0, int a1, int a2) { return 0; }
    int frameIndex(int a0, int a1) { return 0; }
    int frameModuleCount(int a0) { return 0; }
    int frameOfAnim(int a0, int a1) { return 0; }
    int frameOffsetX(int a0, int a1) { return 0; }
    int frameOffsetY(int a0, int a1) { return 0; }
    int frameTotal;
    int getFrameCount(int a0) { return 0; }
    void drawEffect(bm a0, int a1, int a2, int a3, int a4, int a5, int a6) {}
    int getFrameDuration(int a0, int a1) { return 0; }
    int moduleCount(int a0) { return 0; }
    int moduleFlags(int a0, int a1) { return 0; }
    int moduleHeight(int a0, int a1) { return 0; }
    int moduleId(int a0, int a1) { return 0; }
    int moduleOf(int a0, int a1) { return 0; }
    int moduleTransform(int a0, int a1, int a2) { return 0; }
    int moduleType(int a0) { return 0; }
    int moduleWidth(int a0, int a1) { return 0; }
    int moduleX(int a0, int a1) { return 0; }
    int moduleY(int a0, int a1) { return 0; }
    static int[] obtainBuffer(int[] a0) { return null; }
    void paintFrame(bm a0, int a1, int a2, int a3, int a4, int a5) {}
    int palette;
    int paletteCount;
    int[][] palettes;
    static void resetDrawState() {}
    void selectPalette(int a0) {}
    void setPalette(int a0) {}
    static int[] sharedBuffer;
    static int[] transformBuffer(int[] a0, int a1, int a2, int a3) { return null; }
    void blendPalette(int a0, int a1, int a2) {}
    void drawAnimFrame(bm a0, int a1, int a2, int a3, int a4, int a5) {}
    void drawModule(bm a0, int a1, int a2, int a3, int a4) {}
    void getFrameRect(int[] a0, int a1, int a2, int a3, int a4, int a5) {}
}
