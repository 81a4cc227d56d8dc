package com.solsatra.android.GloftEA91.MCGmylifeinnewyork;

import javax.microedition.controls.Graphics;

/**
 * Stand-in: the sprite class (modules, frames, animations, palettes), with placeholder art; its data
 * format is not in the tree. Each frame is one module, whose id is 0 (the body part in
 * GameActor.drawActor), and drawFrame draws a frame as one solid box, WIDTH x HEIGHT from the point
 * given, in a light colour of its own for each sheet and palette, so that actors drawn from other
 * sheets or palettes differ. The other members the present code calls have default values.
 */
final class Level {
    static final int WIDTH = 16;
    static final int HEIGHT = 32;
    private final int sheet;

    // sheet: the sheet's index in Game.sprites.
    Level(int sheet) {
        this.sheet = sheet;
    }

    int animFrameCount(int a0) { return 0; }
    void cachePalette(int a0, int a1, int a2) {}
    static int[] copyBuffer(int[] a0) { return null; }
    void drawFrame(Graphics a0, int a1, int a2, int a3, int a4, int a5) {}
    void drawFrame(Graphics graphics, int frame, int x, int y, int transform) {
        graphics.setColor(0x404040 | (this.sheet * 31 + this.palette) * 0x9E3779B1 >>> 8 & 0xBFBFBF);
        graphics.fillRect(x, y, WIDTH, HEIGHT);
    }
    int findFrame(int a0, int a1, int a2) { return 0; }
    int frameCount;
    int frameFlags(int a0, int a1, int a2) { return 0; }
    int frameIndex(int a0, int a1) { return 0; }
    int frameModuleCount(int a0) { return 1; }
    int frameOfAnim(int a0, int a1) { return 0; }
    int frameOffsetX(int a0, int a1) { return 0; }
    int frameOffsetY(int a0, int a1) { return 0; }
    int frameTotal = 1;
    int getFrameCount(int a0) { return 0; }
    void drawEffect(Graphics a0, int a1, int a2, int a3, int a4, int a5, int a6) {}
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
    void paintFrame(Graphics a0, int a1, int a2, int a3, int a4, int a5) {}
    int palette;
    int paletteCount;
    int[][] palettes;
    static void resetDrawState() {}
    void selectPalette(int a0) {}
    void setPalette(int palette) { this.palette = palette; }
    static int[] sharedBuffer;
    static int[] transformBuffer(int[] a0, int a1, int a2, int a3) { return null; }
    void blendPalette(int a0, int a1, int a2) {}
    void drawAnimFrame(Graphics a0, int a1, int a2, int a3, int a4, int a5) {}
    void drawModule(Graphics a0, int a1, int a2, int a3, int a4) {}
    void getFrameRect(int[] a0, int a1, int a2, int a3, int a4, int a5) {}
}
