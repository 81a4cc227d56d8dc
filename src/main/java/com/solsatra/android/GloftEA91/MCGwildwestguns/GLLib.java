/*
 * Keeps the static state that the game and sprite code share: the Graphics of the frame being
 * painted, the last key pressed and a frame counter. Most helpers forward to the runtime's
 * Graphics and Image. Those without a Graphics parameter draw on the static graphics, so that
 * field has to be set first, as GameEngine.paint does at the start of each frame.
 */
package com.solsatra.android.GloftEA91.MCGwildwestguns;

import java.util.Random;
import javax.microedition.controls.Graphics;
import javax.microedition.controls.Image;

/**
 * Stand-in: the game's framework (frame counter, fixed-point math, keys and the drawing helpers
 * the sprite code calls); none of its logic is in the tree. Angles: 256 fixed units a turn,
 * sin/cos scaled by 256. No image transforms (getTransformMode() is 0), so the sprite code draws
 * with the runtime's own flips.
 */
public class GLLib {
    public static int frameCounter;
    public static boolean transformEnabled;
    public static boolean transformedAlpha;
    public static int transformedWidth;
    public static int transformedHeight;
    static Graphics graphics;
    /**
     * -1 means no key: GameEngine.keyPressed stores the code, while keyReleased and resetKeys put
     * -1 back.
     */
    static int pressedKey = -1;
    private static final Random rnd = new Random();

    public static int abs(int v) {
        return v < 0 ? -v : v;
    }

    /**
     * Integer division truncates toward zero: 90 degrees gives 64, 45 gives 32, and 359 gives 255.
     */
    public static int toFixedAngle(int degrees) {
        return degrees * 256 / 360;
    }

    /**
     * Truncates as well, so a round trip can lose a degree: 1 degree becomes 0 units, which comes
     * back as 0.
     */
    public static int fromFixedAngle(int fixed) {
        return fixed * 360 / 256;
    }

    /**
     * fixed * PI / 128 maps 256 units onto one full turn of radians: sin(64) is 256, and sin(32)
     * rounds 181.02 to 181.
     */
    public static int sin(int fixed) {
        return (int) Math.round(Math.sin(fixed * Math.PI / 128) * 256);
    }

    public static int cos(int fixed) {
        return (int) Math.round(Math.cos(fixed * Math.PI / 128) * 256);
    }

    /**
     * Takes x first and passes it to Math.atan2 as (y, x); adding 256 and masking with 255 folds
     * the signed result into 0-255. For example, x 0 and y -1 give -64, which becomes 192, and x
     * -1 and y 0 give 128.
     */
    public static int atan2(int x, int y) {
        return ((int) Math.round(Math.atan2(y, x) * 128 / Math.PI) + 256) & 255;
    }

    /**
     * max is exclusive, so random(3, 7) returns 3 to 6; an empty or reversed range returns min.
     */
    public static int random(int min, int max) {
        return max <= min ? min : min + rnd.nextInt(max - min);
    }

    public static int getPressedKey() {
        return pressedKey;
    }

    public static void resetKeys() {
        pressedKey = -1;
    }

    /**
     * Every option reads as off.
     */
    public static boolean isOptionEnabled(int option) {
        return false;
    }

    public static int getScaleX() {
        return 100;
    }

    public static int getScaleY() {
        return 100;
    }

    public static int getTransformMode() {
        return 0;
    }

    public static Image createImage(byte[] data, int offset, int length) {
        return Image.createImage(data, offset, length);
    }

    public static Image createRgbImage(int[] rgb, int w, int h, boolean alpha) {
        return Image.createRGBImage(rgb, w, h, alpha);
    }

    public static void drawRect(int x, int y, int w, int h) {
        graphics.drawRect(x, y, w, h);
    }

    public static void drawLine(int x1, int y1, int x2, int y2) {
        graphics.drawLine(x1, y1, x2, y2);
    }

    public static void drawGraphicsLine(Graphics g, int x1, int y1, int x2, int y2) {
        g.drawLine(x1, y1, x2, y2);
    }

    public static void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
    }

    public static void drawArc(int x, int y, int w, int h, int start, int arc) {
        graphics.drawArc(x, y, w, h, start, arc);
    }

    public static void fillArc(int x, int y, int w, int h, int start, int arc) {
        graphics.fillArc(x, y, w, h, start, arc);
    }

    public static void setArgbColor(int argb) {
        graphics.setColor(argb);
    }

    public static void fillArgbRect(Graphics g, int x, int y, int w, int h) {
        g.fillRect(x, y, w, h);
    }

    public static void fillRect(Graphics g, int x, int y, int w, int h) {
        g.fillRect(x, y, w, h);
    }

    public static void fillGradientRect(int x, int y, int w, int h, int colorB, int colorA, int direction) {
        graphics.setColor(colorA);
        graphics.fillRect(x, y, w, h);
    }

    public static void getRgb(Image img, int[] rgb, int offset, int scan, int x, int y, int w, int h) {
        img.getRGB(rgb, offset, scan, x, y, w, h);
    }

    public static int[] transformRgb(Graphics g, int[] rgb, int x, int y, int w, int h, int transform, boolean alpha, boolean semi) {
        return null;
    }

    public static int[] transformImage(Graphics g, Image img, int x, int y, int w, int h, int transform, boolean alpha, boolean semi) {
        return null;
    }

    public static void drawRgb(Graphics g, int[] rgb, int offset, int scan, int x, int y, int w, int h, boolean alpha) {
        g.drawRGB(rgb, offset, scan, x, y, w, h, alpha);
    }

    public static void drawRgbFlags(Graphics g, int[] rgb, int offset, int scan, int x, int y, int w, int h, boolean alpha, boolean semi, int transform) {
        g.drawRGB(rgb, offset, scan, x, y, w, h, alpha);
    }
}
