package com.solsatra.android.GloftEA91.MCGmiaminights2;

import javax.microedition.controls.Graphics;

/**
 * Stand-in, to be completed with the game: the paletted sprite sheet. Its data format, loader and
 * renderer are not in the tree (sheets come from GameEngine's loaders, which are stand-ins too), so
 * this holds the frame tables GameActor reads and draws each frame as a plain box. Frames are 5
 * bytes each in frameData; animOffsets gives each animation's first frame.
 */
final class Sheet {
    private static final int BOX_COLOUR = 0xE0C040;
    static boolean cacheEnabled = true;

    byte[] frameData;
    int[] animOffsets;
    int[][] palettes;
    int[][] paletteCache;
    int paletteCount;
    int paletteVersion = -1;
    int currentPalette;
    int activePalette;
    int paletteMask;

    /**
     * A sheet of animCount animations of one frame each (frame i is animation i), lasting one
     * tick, with no offset or flags.
     */
    Sheet(int animCount) {
        frameData = new byte[animCount * 5];
        animOffsets = new int[animCount];
        for (int i = 0; i < animCount; ++i) {
            animOffsets[i] = i;
            frameData[i * 5 + 1] = 1;
        }
    }

    /**
     * Frames of an animation: up to the next animation's first frame, the last one up to the end
     * of frameData.
     */
    final int frameCount(int anim) {
        int end = anim + 1 < animOffsets.length ? animOffsets[anim + 1] : frameData.length / 5;
        return end - animOffsets[anim];
    }

    /**
     * A 16x32 box standing on (x, y).
     */
    final void drawFrame(Graphics graphics, int frame, int x, int y, int flags) {
        graphics.setColor(BOX_COLOUR);
        graphics.fillRect(x - 8, y - 32, 16, 32);
    }

    final void drawFrameAlt(Graphics graphics, int module, int x, int y, int flags) {
    }

    final void buildPalette(int palette, int version, boolean keep) {
    }

    final void loadPalette(int palette) {
    }

    final void releasePalette(int palette) {
    }

    final void release() {
    }
}
