package com.solsatra.android.GloftEA91.MCGbubble;

import javax.microedition.controls.Graphics;
import javax.microedition.controls.Image;

/**
 * Animation source: each animation is a row of frames, each frame an image shown for a number of
 * ticks and drawn centred on the position. The images come in one set per palette; clearLayer
 * picks the set of the next draw.
 */
final class Scene {
    /**
     * Width of the popup images (Actor state 4 keeps them inside the screen with it).
     */
    static int width;

    private final int[][] ticks;
    private final Image[][][] images;
    private int palette;

    /**
     * ticks[anim][frame]; images[palette][anim][frame].
     */
    Scene(int[][] ticks, Image[][][] images) {
        this.ticks = ticks;
        this.images = images;
    }

    int getFrameTicks(int anim, int frame) {
        return ticks[anim][frame];
    }

    int getFrameCount(int anim) {
        return ticks[anim].length;
    }

    /**
     * Sets the palette of the next draw; one outside the sets keeps the current one.
     */
    void clearLayer(int depth) {
        if (depth >= 0 && depth < images.length) {
            palette = depth;
        }
    }

    void draw(Graphics graphics, int anim, int frame, int x, int y, int flags) {
        graphics.drawImage(images[palette][anim][frame], x, y, 3);
    }
}
