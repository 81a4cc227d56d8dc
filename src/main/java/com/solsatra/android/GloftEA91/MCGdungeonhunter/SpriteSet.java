package com.solsatra.android.GloftEA91.MCGdungeonhunter;

/**
 * The pixel buffers GameLoop draws through: the scratch buffers of its effects, pixel
 * transforms (bit 0x1 mirrors across, 0x2 flips down, 0x4 turns a quarter clockwise, turning
 * first), and a software frame buffer (pixelBuffer, ARGB rows of bufferWidth) with its clip.
 * While pixelBuffer is null, drawing goes through the display's Graphics.
 */
final class SpriteSet {
    static int[] pixelBuffer;
    static int bufferWidth;
    static int bufferHeight;
    /**
     * 0 copies pixels, 1 keeps the buffer where the source is fully transparent, 2 also blends
     * by the source's alpha.
     */
    static int bufferMode;
    static int clipX;
    static int clipY;
    static int clipWidth = GameConfig.SCREEN_WIDTH;
    static int clipHeight = GameConfig.SCREEN_HEIGHT;
    static int viewWidth = GameConfig.SCREEN_WIDTH;
    static int viewHeight = GameConfig.SCREEN_HEIGHT;
    static int[] lineBuffer = new int[GameConfig.SCREEN_WIDTH];

    private static final int[] tempA = new int[GameConfig.SCREEN_WIDTH * GameConfig.SCREEN_HEIGHT];
    private static final int[] tempB = new int[GameConfig.SCREEN_WIDTH * GameConfig.SCREEN_HEIGHT];

    /**
     * A scratch buffer other than the one given.
     */
    static int[] getTempBuffer(int[] inUse) {
        return inUse == tempA ? tempB : tempA;
    }

    static int[] getWorkBuffer(int[] source) {
        return getTempBuffer(source);
    }

    static int[] transformPixels(int[] data, int width, int height, int trans) {
        int[] out = getTempBuffer(data);
        boolean turn = (trans & 4) != 0;
        int outWidth = turn ? height : width;
        int outHeight = turn ? width : height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int tx = turn ? height - 1 - y : x;
                int ty = turn ? x : y;
                if ((trans & 1) != 0) tx = outWidth - 1 - tx;
                if ((trans & 2) != 0) ty = outHeight - 1 - ty;
                out[ty * outWidth + tx] = data[y * width + x];
            }
        }
        return out;
    }

    private static void plot(int[] buf, int w, int h, int mode, int x, int y, int argb) {
        if (x < clipX || y < clipY || x >= clipX + clipWidth || y >= clipY + clipHeight || x < 0 || y < 0 || x >= w || y >= h) {
            return;
        }
        int alpha = argb >>> 24;
        if (mode != 0 && alpha == 0) {
            return;
        }
        if (mode == 2 && alpha != 255) {
            int old = buf[y * w + x];
            int r = ((argb >> 16 & 255) * alpha + (old >> 16 & 255) * (255 - alpha)) / 255;
            int g = ((argb >> 8 & 255) * alpha + (old >> 8 & 255) * (255 - alpha)) / 255;
            int b = ((argb & 255) * alpha + (old & 255) * (255 - alpha)) / 255;
            argb = 0xFF000000 | r << 16 | g << 8 | b;
        }
        buf[y * w + x] = argb;
    }

    static void drawLine(int[] buf, int w, int h, int mode, int x1, int y1, int x2, int y2, int argb) {
        int dx = Math.abs(x2 - x1);
        int dy = -Math.abs(y2 - y1);
        int sx = x1 < x2 ? 1 : -1;
        int sy = y1 < y2 ? 1 : -1;
        int err = dx + dy;
        while (true) {
            plot(buf, w, h, mode, x1, y1, argb);
            if (x1 == x2 && y1 == y2) break;
            int e2 = 2 * err;
            if (e2 >= dy) { err += dy; x1 += sx; }
            if (e2 <= dx) { err += dx; y1 += sy; }
        }
    }

    static void fillRect(int[] buf, int w, int h, int mode, int x, int y, int width, int height, int argb) {
        for (int j = y; j < y + height; j++) {
            for (int i = x; i < x + width; i++) {
                plot(buf, w, h, mode, i, j, argb);
            }
        }
    }

    static void drawRect(int[] buf, int w, int h, int mode, int x, int y, int width, int height, int argb) {
        drawLine(buf, w, h, mode, x, y, x + width, y, argb);
        drawLine(buf, w, h, mode, x, y + height, x + width, y + height, argb);
        drawLine(buf, w, h, mode, x, y, x, y + height, argb);
        drawLine(buf, w, h, mode, x + width, y, x + width, y + height, argb);
    }

    /**
     * Draws width x height source pixels at x, y, transformed by trans, in the given mode.
     */
    static void drawPixels(int[] buf, int w, int h, int mode, int x, int y, int[] data, int width, int height, int drawMode, int trans, int color) {
        int[] src = data;
        int sw = width;
        int sh = height;
        if (trans != 0) {
            src = transformPixels(data, width, height, trans);
            if ((trans & 4) != 0) {
                sw = height;
                sh = width;
            }
        }
        for (int j = 0; j < sh; j++) {
            for (int i = 0; i < sw; i++) {
                plot(buf, w, h, drawMode, x + i, y + j, src[j * sw + i]);
            }
        }
    }

    /**
     * Copies width x height buffer pixels from x, y into target at offset, rows of scanlength.
     */
    static void readPixels(int[] buf, int w, int h, int[] target, int offset, int scanlength, int x, int y, int width, int height) {
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int sx = x + i;
                int sy = y + j;
                target[offset + j * scanlength + i] = sx >= 0 && sy >= 0 && sx < w && sy < h ? buf[sy * w + sx] : 0;
            }
        }
    }
}
