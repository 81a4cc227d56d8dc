/*
 * Paints a small two-colour sprite frame onto a white 240 by 320 bitmap through the Graphics
 * wrapper, then reads single pixels back to check palette variants, a quarter-turn rotation and
 * cropping at the screen edges.
 */
package com.solsatra.android.GloftEA91.MCGmotocross;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import com.solsatra.android.GloftEA91.AppTestRunner;
import javax.microedition.controls.Graphics;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** The rotated-sprite drawing that paints the game's frame, onto a 240x320 screen. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpriteUtilTest {
    /**
     * ARGB colours, as Bitmap.getPixel returns them.
     */
    private static final int RED = 0xFFFF0000;
    private static final int BLUE = 0xFF0000FF;
    private static final int GREEN = 0xFF00FF00;
    private static final int WHITE = 0xFFFFFFFF;

    private Bitmap screen;
    private Graphics graphics;
    // One 4x2 frame: two columns of colour 1, then two of colour 2; variant 1 turns colour 1 green.
    private final Sprite sprite = new Sprite(new int[] {0}, new int[] {0}, new int[] {4}, new int[] {2},
            new byte[][] {{1, 1, 2, 2, 1, 1, 2, 2}}, new int[][] {{0, RED, BLUE}, {0, GREEN, BLUE}});

    /**
     * A fresh white screen for each test, so any non-white pixel was drawn by that test.
     */
    @Before
    public void screen() {
        screen = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        screen.eraseColor(WHITE);
        graphics = new Graphics(new Canvas(screen), 240, 320);
    }

    @Test
    public void drawsTheFrameInItsVariantWithTransparentMargins() {
        SpriteUtil.drawSpriteTo(sprite, 0, graphics, 10, 20, 0, 256);
        // The last two arguments, 0 and 256, leave the frame unturned with its top-left at the
        // drawing point: column 3, row 1 lands at 13,21.
        assertEquals(RED, screen.getPixel(10, 20));
        assertEquals(BLUE, screen.getPixel(13, 21));
        // Pixels just past the 4 by 2 frame stay white.
        assertEquals(WHITE, screen.getPixel(14, 20));
        assertEquals(WHITE, screen.getPixel(10, 22));

        sprite.variant = 1;
        SpriteUtil.drawSpriteTo(sprite, 0, graphics, 10, 40, 0, 256);
        // Variant 1 swaps the palette, so colour 1 turns green while colour 2 stays blue.
        assertEquals(GREEN, screen.getPixel(11, 41));
        assertEquals(BLUE, screen.getPixel(12, 41));
    }

    @Test
    public void aQuarterTurnStandsTheFrameUp() {
        // sin 256, cos 0: the frame's x axis runs up the screen from the drawing point.
        SpriteUtil.drawSpriteTo(sprite, 0, graphics, 100, 100, 256, 0);
        // Frame column c, row r lands at 100 + r, 100 - c: column 3, row 0 gives 100,97, which is
        // blue.
        assertEquals(RED, screen.getPixel(100, 100));
        assertEquals(RED, screen.getPixel(101, 99));
        assertEquals(BLUE, screen.getPixel(100, 97));
        assertEquals(BLUE, screen.getPixel(101, 98));
        // Row 2 and column 4 do not exist, so 102,100 and 100,96 stay white.
        assertEquals(WHITE, screen.getPixel(102, 100));
        assertEquals(WHITE, screen.getPixel(100, 96));
    }

    @Test
    public void cropsAtTheScreenEdgesKeepingPixelsInPlace() {
        SpriteUtil.drawSpriteTo(sprite, 0, graphics, -2, 20, 0, 256);
        // Drawn at x -2, columns 0 and 1 are cut off and the blue columns 2 and 3 keep their
        // places at 0 and 1.
        assertEquals(BLUE, screen.getPixel(0, 20));
        assertEquals(BLUE, screen.getPixel(1, 21));
        assertEquals(WHITE, screen.getPixel(2, 20));

        SpriteUtil.drawSpriteTo(sprite, 0, graphics, 238, 60, 0, 256);
        // At x 238 only the red columns fit, on 238 and 239.
        assertEquals(RED, screen.getPixel(238, 60));
        assertEquals(RED, screen.getPixel(239, 61));

        // Wholly off the screen: nothing is drawn.
        SpriteUtil.drawSpriteTo(sprite, 0, graphics, 240, 100, 0, 256);
        SpriteUtil.drawSpriteTo(sprite, 0, graphics, 100, -3, 0, 256);
        assertEquals(WHITE, screen.getPixel(239, 100));
        assertEquals(WHITE, screen.getPixel(100, 0));
    }
}
