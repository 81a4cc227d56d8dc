/*
 * Checks the lcdui drawing layer against real pixels. Graphics objects are wrapped around Android
 * Canvases over white bitmaps from white(), drawn on, and the bitmap pixels are read back and
 * compared with exact colours. The last two tests mount a Probe game canvas in a Robolectric
 * activity through probeOnView. They then feed it view draws, touch events and key events to check
 * how the virtual screen is scaled, how pointers are mapped and how keys are translated. NATIVE
 * graphics mode makes the bitmaps hold what was actually drawn.
 */
package javax.microedition.controls;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import com.solsatra.android.GloftEA91.AppTestRunner;
import com.solsatra.android.wrapper.ActivityProvider;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/** The lcdui drawing of the runtime: Graphics and Image on Bitmaps, and the Canvas on its view. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsTest {
    /**
     * These are Android colour ints with full alpha, which is what Bitmap.getPixel returns for
     * opaque pixels. setColor, by contrast, takes 0xRRGGBB without an alpha byte.
     */
    private static final int R = Color.RED;
    private static final int G = Color.GREEN;
    private static final int B = Color.BLUE;
    private static final int W = Color.WHITE;

    /**
     * Every surface starts all white, so any pixel that no draw touched reads back as W.
     */
    private static Bitmap white(int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(W);
        return bitmap;
    }

    @Test
    public void clipAndTranslateLimitDrawingAndAreReadBackInTranslatedCoordinates() {
        Bitmap screen = white(40, 40);
        Graphics g = new Graphics(new Canvas(screen), 40, 40);
        // The clip is given in translated coordinates. After translate(10, 5), the clip (0, 0, 10,
        // 10) covers device pixels x 10..19 and y 5..14, and getClipX/Y still report 0, 0.
        g.translate(10, 5);
        g.setClip(0, 0, 10, 10);
        assertArrayEquals(new int[] {0, 0, 10, 10, 10, 5}, new int[] {g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), g.getTranslateX(), g.getTranslateY()});
        g.setColor(0xFF0000);
        // The rectangle is far larger than the screen, so only the clipped area can turn red.
        g.fillRect(-10, -10, 100, 100);
        // The first two pixels are the clip's opposite corners. The next three lie one pixel
        // outside its right, bottom and left edges.
        assertEquals(R, screen.getPixel(10, 5));
        assertEquals(R, screen.getPixel(19, 14));
        assertEquals(W, screen.getPixel(20, 14));
        assertEquals(W, screen.getPixel(19, 15));
        assertEquals(W, screen.getPixel(9, 5));

        // clipRect keeps only the part of the old clip inside the new rectangle
        g.clipRect(5, 5, 20, 20);
        // Intersecting the old clip (0, 0)-(10, 10) with (5, 5)-(25, 25) leaves (5, 5)-(10, 10),
        // which is 5 by 5 and maps to device pixels x 15..19 and y 10..14.
        assertArrayEquals(new int[] {5, 5, 5, 5}, new int[] {g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()});
        g.setColor(0x0000FF);
        g.fillRect(-10, -10, 100, 100);
        // Pixel (15, 10) is the new clip's top-left corner. Pixel (14, 10) lies just left of it,
        // so it keeps the red from the first fill.
        assertEquals(B, screen.getPixel(15, 10));
        assertEquals(R, screen.getPixel(14, 10));
        // getColor hands back the 0xRRGGBB value as it was set, with no alpha byte added.
        assertEquals(0x0000FF, g.getColor());
    }

    @Test
    public void imagesArePlacedByTheirAnchor() {
        // A created image is mutable, so its own Graphics paints into it; here the whole 4x2 image
        // is made green.
        Image image = Image.createImage(4, 2);
        Graphics ig = image.getGraphics();
        ig.setColor(0x00FF00);
        ig.fillRect(0, 0, 4, 2);
        Bitmap screen = white(40, 40);
        Graphics g = new Graphics(new Canvas(screen), 40, 40);
        g.drawImage(image, 20, 20, 1 | 2);    // HCENTER | VCENTER
        g.drawImage(image, 10, 10, 8 | 32);   // RIGHT | BOTTOM
        g.drawImage(image, 30, 30, 0);        // TOP | LEFT
        // Each pair gives the first and last pixel of one placement. Centred at (20, 20), the
        // image starts at 20-2, 20-1 = (18, 19). Anchored right-bottom at (10, 10), it starts at
        // 10-4, 10-2 = (6, 8). Anchored top-left at (30, 30), it starts at (30, 30).
        int[][] corners = {{18, 19}, {21, 20}, {6, 8}, {9, 9}, {30, 30}, {33, 31}};
        for (int[] at : corners) {
            assertEquals(at[0] + "," + at[1], G, screen.getPixel(at[0], at[1]));
        }
        // These pixels lie one step outside a placement. Pixel (10, 10) shows that a right-bottom
        // anchor point itself is left unpainted.
        assertEquals(W, screen.getPixel(17, 19));
        assertEquals(W, screen.getPixel(10, 10));
        assertEquals(W, screen.getPixel(34, 30));
    }

    @Test
    public void regionsAreDrawnTurnedByEachOfTheEightTransforms() {
        // source 2x2: R G / B W
        Image image = Image.createRGBImage(new int[] {R, G, B, W}, 2, 2, false);
        // Each row lists the four drawn pixels in row-major order, as getPixels returns them. For
        // transform 5 the source R G / B W turns a quarter clockwise: its left column R, B read
        // upward becomes the top row B R.
        int[][] expected = {
            {R, G, B, W},   // 0 none
            {B, W, R, G},   // 1 mirror + rot180
            {G, R, W, B},   // 2 mirror
            {W, B, G, R},   // 3 rot180
            {R, B, G, W},   // 4 mirror + rot270
            {B, R, W, G},   // 5 rot90
            {G, W, R, B},   // 6 rot270
            {W, G, B, R}};  // 7 mirror + rot90
        // Each transform gets a fresh 2x2 surface, so a pixel left over from the previous
        // transform cannot make a test pass.
        for (int transform = 0; transform < 8; transform++) {
            Bitmap screen = white(2, 2);
            new Graphics(new Canvas(screen), 2, 2).drawRegion(image, 0, 0, 2, 2, transform, 0, 0, 0);
            int[] drawn = new int[4];
            screen.getPixels(drawn, 0, 2, 0, 0, 2, 2);
            assertArrayEquals("transform " + transform, expected[transform], drawn);
        }
        // a part of the image, turned, is anchored by its turned size: G / W turned 90 is W G, 2 wide
        Bitmap screen = white(12, 12);
        // The region is the source's right column (x 1, width 1, height 2). Turned by transform 5
        // it becomes a 2x1 strip, so the right-bottom anchor at (10, 10) places it at x 8..9, y 9.
        new Graphics(new Canvas(screen), 12, 12).drawRegion(image, 1, 0, 1, 2, 5, 10, 10, 8 | 32);
        assertEquals(W, screen.getPixel(8, 9));
        assertEquals(G, screen.getPixel(9, 9));
        // Pixel (9, 8), the row above the strip, stays background.
        assertEquals(W, screen.getPixel(9, 8));
    }

    @Test
    public void rgbDataGoesInAndOutWithOrWithoutAlpha() {
        // The alpha bytes vary (0x00, 0x80, 0xFF, 0x00). With processAlpha false each pixel is
        // taken as fully opaque, so the last pixel reads back as opaque black.
        int[] pixels = {0x00FF0000, 0x8000FF00, 0xFF0000FF, 0x00000000};
        Image opaque = Image.createRGBImage(pixels, 2, 2, false);
        int[] back = new int[4];
        opaque.getRGB(back, 0, 2, 0, 0, 2, 2);
        assertArrayEquals(new int[] {R, G, B, Color.BLACK}, back);

        Bitmap screen = white(4, 1);
        // With offset 1, scan length 2 and width 2, only entries 1 and 2 are drawn, at x 1 and 2,
        // so the 9s are never read. With processAlpha true, the zero-alpha red leaves pixel 1
        // white while the opaque blue lands on pixel 2.
        new Graphics(new Canvas(screen), 4, 1).drawRGB(new int[] {9, 0x00FF0000, 0xFF0000FF, 9}, 1, 2, 1, 0, 2, 1, true);
        assertEquals(W, screen.getPixel(1, 0));
        assertEquals(B, screen.getPixel(2, 0));
        assertEquals(W, screen.getPixel(3, 0));

        // This copies the source's right column (x 1, width 1, height 2), which holds green over
        // black. A scan length of 1 then reads it back as two single-pixel rows.
        Image part = Image.createImage(opaque, 1, 0, 1, 2);
        part.getRGB(back, 0, 1, 0, 0, 1, 2);
        assertEquals(G, back[0]);
        assertEquals(Color.BLACK, back[1]);
    }

    @Test
    public void madeImagesAreMutableAndWhiteWhileDecodedOnesAreNot() {
        Image made = Image.createImage(3, 3);
        int[] rgb = new int[1];
        // This reads the centre pixel (1, 1), showing that a new mutable image is filled white.
        made.getRGB(rgb, 0, 1, 1, 1, 1, 1);
        assertEquals(W, rgb[0]);

        Bitmap png = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        png.eraseColor(B);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A leading junk byte means decoding only works if createImage honours offset 1 and length
        // size - 1.
        bytes.write(7);
        png.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        Image decoded = Image.createImage(bytes.toByteArray(), 1, bytes.size() - 1);
        assertEquals(3, decoded.getWidth());
        assertEquals(2, decoded.getHeight());
        // This reads the bottom-right pixel (2, 1) of the decoded 3x2 image.
        decoded.getRGB(rgb, 0, 1, 2, 1, 1, 1);
        assertEquals(B, rgb[0]);
        try {
            decoded.getGraphics();
            // This line is reached only if getGraphics did not throw, and it then fails the test.
            assertTrue("an immutable image has no Graphics", false);
        } catch (IllegalStateException expected) {
        }
        try {
            // Three bytes that form no known image format must be rejected with
            // IllegalArgumentException.
            Image.createImage(new byte[] {1, 2, 3}, 0, 3);
            assertTrue("bytes that are no image", false);
        } catch (IllegalArgumentException expected) {
        }
    }

    /** A game canvas that fills the top-left quarter of its screen and records what reaches it. */
    private static final class Probe extends GameCanvas {
        /**
         * This stays null until the first pointerPressed call, then holds the last pointer's
         * virtual x and y.
         */
        int[] pressed;
        /**
         * Key codes are kept in arrival order, so the tests can compare the whole sequence of
         * translated codes.
         */
        final List<Integer> keys = new ArrayList<>();

        @Override
        public void paint(Graphics g) {
            g.setColor(0xFF0000);
            // On the 240x320 virtual screen this is the top-left quarter. In a 480x640 view it
            // becomes device pixels 0..239 by 0..319.
            g.fillRect(0, 0, 120, 160);
        }

        @Override
        public void pointerPressed(int x, int y) {
            pressed = new int[] {x, y};
        }

        @Override
        public void keyPressed(int keyCode) {
            keys.add(keyCode);
        }
    }

    private static Probe probeOnView(int width, int height) {
        // The activity is registered with ActivityProvider before the Probe is constructed.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityProvider.setActivity(activity);
        Probe probe = new Probe();
        FrameLayout frame = new FrameLayout(activity);
        // The canvas view is given a fixed pixel size. The virtual screen size reported by
        // getWidth and getHeight follows from it.
        frame.addView(probe.getView(), new FrameLayout.LayoutParams(width, height));
        activity.setContentView(frame);
        // Idling the main looper runs the pending layout, so the view has its size before the test
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return probe;
    }

    @Test
    public void theCanvasPaintsItsVirtualScreenScaledToItsViewTakesTouchesInVirtualPixelsAndRunsSeriallyAfterPaint() {
        Probe probe = probeOnView(480, 640);
        assertEquals(240, probe.getWidth());
        assertEquals(320, probe.getHeight());
        boolean[] ran = {false};
        // This runnable is checked twice: it must not have run during the draw, and it must have
        // run once the main looper idles.
        ClassicControls.setPendingRunnable(() -> ran[0] = true);

        Bitmap shot = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        probe.getView().draw(new Canvas(shot));
        // Pixel (239, 319) is the last pixel of the red area doubled in size (120*2-1, 160*2-1).
        // The two pixels just past it on each axis read 0, meaning nothing was drawn there.
        assertEquals(R, shot.getPixel(239, 319));
        assertEquals(0, shot.getPixel(240, 100));
        assertEquals(0, shot.getPixel(100, 320));
        assertFalse(ran[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ran[0]);

        // View pixel (301, 401) halved and rounded down gives virtual (150, 200).
        probe.getView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 301, 401, 0));
        assertArrayEquals(new int[] {150, 200}, probe.pressed);
        // a second finger whose id is past the canvas's pointer slots moves along without harm
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[0].id = 0;
        ids[1].id = GameCanvas.maxPointers;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // There is no assertion: the test passes as long as dispatching this move throws nothing.
        // Both pointers sit at the default coordinates (0, 0).
        probe.getView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void deviceKeysArriveAsJ2meKeyCodesAndTheVolumeKeysStayWithTheSystem() {
        // A 240x320 view matches the virtual screen, so the scale is 1.
        Probe probe = probeOnView(240, 320);
        int[] device = {KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_STAR, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_CENTER,
            KeyEvent.KEYCODE_BACK, '#'};
        for (int keyCode : device) {
            // onKeyEvent returning true means the canvas consumed the key, so the system does not
            // act on it.
            assertTrue(probe.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
        }
        // an on-screen key's own code ('#') passes as it is; back is the code set for it (-7 by default)
        assertEquals(List.of((int) '7', (int) '*', (int) '2', (int) '5', -7, (int) '#'), probe.keys);

        probe.keys.clear();
        // Volume up returns false, which leaves it to the system, and it never reaches keyPressed.
        assertFalse(probe.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // This event has a repeat count of 1. It is consumed, yet as the next line checks it is
        // not passed on as another keyPressed.
        assertTrue(probe.onKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_7, 1)));
        assertEquals(List.of(), probe.keys);
    }
}
