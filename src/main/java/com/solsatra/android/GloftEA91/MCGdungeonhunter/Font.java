package com.solsatra.android.GloftEA91.MCGdungeonhunter;

import javax.microedition.controls.Graphics;

/**
 * Stand-in: the game's sprite sheet (modules, frames, animations, palettes, and the glyphs of its
 * bitmap fonts); none of its format or drawing is in the tree. Each sheet here has one module
 * per glyph, drawn as a block of its colour, and every animation is FRAME_COUNT frames of
 * FRAME_TIME ms with the module's size as its bounds. A frame draws the sheets set as its parts
 * after its own block, each moved by its part offset.
 */
final class Font {
    static final int FRAME_COUNT = 4;
    static final int FRAME_TIME = 100;
    private static final int MODULE_SIZE = 8;

    private final int color;
    private int palette;
    private final int[][] partOffsets = new int[7][2];
    private Font[] parts;

    Font(int color) {
        this.color = color;
    }

    void setPalette(int palette) {
        this.palette = palette;
    }

    int getFrameCount(int anim) {
        return FRAME_COUNT;
    }

    int getFrameDuration(int anim, int frame) {
        return FRAME_TIME;
    }

    int getAnimFrame(int anim, int frame) {
        return anim * FRAME_COUNT + frame;
    }

    int getFrameIndex(int anim, int frame) {
        return getAnimFrame(anim, frame);
    }

    int[] getFrameOffset(int frame) {
        return new int[] {0, 0};
    }

    /**
     * Writes left, top, width and height of the frame, placed at x, y, into bounds from index.
     */
    void getFrameBounds(int[] bounds, int frame, int x, int y, int flags) {
        bounds[0] = x - MODULE_SIZE / 2;
        bounds[1] = y - MODULE_SIZE;
        bounds[2] = MODULE_SIZE;
        bounds[3] = MODULE_SIZE;
    }

    void setText(String text, short[] widths) {
    }

    int getModuleCount(int frame) {
        return 1;
    }

    int charToModule(int c) {
        return c;
    }

    int getModuleY(int frame, int module) {
        return 0;
    }

    int getModuleWidth(int module, int flags) {
        return MODULE_SIZE;
    }

    void drawModule(Graphics g, int module, int x, int y, int flags) {
        g.setColor(color);
        g.fillRect(x, y, MODULE_SIZE - 1, MODULE_SIZE);
    }

    /**
     * Draws the frame anchored at its bottom centre.
     */
    void drawFrame(Graphics g, int anim, int frame, int x, int y, int flags) {
        g.setColor(color);
        g.fillRect(x - MODULE_SIZE / 2, y - MODULE_SIZE, MODULE_SIZE, MODULE_SIZE);
        for (int i = 0; parts != null && i < parts.length; i++) {
            if (parts[i] != null) {
                parts[i].drawFrame(g, anim, frame, x + partOffsets[i][0], y + partOffsets[i][1], flags);
            }
        }
    }

    void setPartOffset(int part, int dx, int dy) {
        partOffsets[part][0] = dx;
        partOffsets[part][1] = dy;
    }

    void setParts(Font[] parts, byte[] variants, short[] shifts) {
        this.parts = parts;
    }
}
