package com.solsatra.android.GloftEA91.MCGbubble;

import javax.microedition.controls.GameCanvas;
import javax.microedition.controls.Graphics;
import javax.microedition.controls.Image;

/**
 * Stand-in, to be completed with the game: the game's canvas and frame loop. None of the game
 * (levels, bubbles, menus, resource slots, triggers, sound data) is in the tree, so this shows one
 * screen on which a bubble animation loops through the Actor pool; key 5 starts a one-shot pop
 * animation whose end fires its trigger, a play queued on SoundManager. It holds the statics that
 * Actor, SoundManager, the constant interfaces and the launcher use.
 */
public final class Engine extends GameCanvas implements Runnable {
    public static boolean api26OrLater;
    // The launcher's sound setting (true when sound is off); SoundManager drops plays while it is
    // set.
    public static boolean soundMuted;
    static int screenWidth = 240;
    static int screenHeight = 320;
    /**
     * The game's frame tables are not in the tree: every table is empty.
     */
    static int[][] frameTables = new int[12][0];
    static int layoutBase;
    static int layoutIndexX;
    static int layoutIndexY;
    static int margin = 4;
    /**
     * Milliseconds since the previous frame.
     */
    static int frameDelta;
    /**
     * The point computed by stepPosition.
     */
    static int resultX;
    static int resultY;
    static int spriteKind;
    static int renderFlags;
    static int[][] slotParams = new int[12][3];
    /**
     * The graphics of the frame being painted.
     */
    static Graphics drawLayer;
    static Layer[] layers = { new Layer(), new Layer(), new Layer() };

    static final int ANIM_BUBBLE = 0;
    static final int ANIM_POP = 1;
    static final int TRIGGER_POP = 1;

    private static final Object lock = new Object();
    /**
     * The engine whose loop runs; a loop ends once it is no longer the current one.
     */
    private static Engine current;
    private static Scene scene;
    private static Image popupImage;

    public Engine() {
        current = this;
        // Palette 0 for the bubble, palette 1 for the pop; three frames each.
        int[][] colours = { { 0xFF40C0FF, 0xFF4080FF, 0xFF8060FF }, { 0xFFFFE040, 0xFFFFA040, 0xFFFF6040 } };
        int[][] radii = { { 12, 12, 12 }, { 16, 20, 24 } };
        Image[][][] images = new Image[2][2][3];
        for (int p = 0; p < 2; p++) {
            for (int a = 0; a < 2; a++) {
                for (int f = 0; f < 3; f++) {
                    images[p][a][f] = circle(radii[a][f], colours[p][f]);
                }
            }
        }
        scene = new Scene(new int[][] { { 3, 3, 3 }, { 2, 2, 2 } }, images);
        popupImage = circle(8, 0xFFFFFFFF);
        Scene.width = popupImage.getWidth();
        Actor.initPool();
        SoundManager.init();
        Actor.spawn(scene, 0, screenWidth >> 1, screenHeight >> 1, ANIM_BUBBLE, 0, 20, 1);
    }

    private static Image circle(int radius, int colour) {
        int size = 2 * radius;
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int dx = 2 * x + 1 - size;
                int dy = 2 * y + 1 - size;
                if (dx * dx + dy * dy <= size * size) {
                    pixels[y * size + x] = colour;
                }
            }
        }
        return Image.createRGBImage(pixels, size, size, true);
    }

    /**
     * Ends the loop and frees every actor and the sound queue.
     */
    static void shutdown() {
        synchronized (lock) {
            current = null;
            Actor.releasePool();
        }
        SoundManager.shutdown();
    }

    /**
     * The game's projectile slots are not in the tree: no actor holds one.
     */
    static Actor findSlot(Actor actor) {
        return null;
    }

    /**
     * The game's resource slots are not in the tree: every allocation fails (-1).
     */
    static int allocSlot(int x, int y, int imageId, int unused, int state) {
        return -1;
    }

    static void freeSlot(int slot) {
    }

    static void clearSlotState(int slot) {
    }

    static boolean isSlotBusy(int slot) {
        return false;
    }

    static void playSlot(int slot, int palette) {
    }

    /**
     * Every image id gives the one placeholder image.
     */
    static Image imageFor(int imageId) {
        return popupImage;
    }

    /**
     * Holds a coordinate within the 10 bits that Actor's sort key gives it.
     */
    static int clampIndex(int value) {
        return value < 0 ? 0 : value > 1023 ? 1023 : value;
    }

    /**
     * The game's triggers are not in the tree: a trigger other than 0 plays the sound of the same
     * id once on channel 0.
     */
    static void fireTrigger(int id) {
        if (id != 0) {
            SoundManager.enqueuePlay(0, id, 1, 0);
        }
    }

    static int makeSpawnId(int kind, int index) {
        return (kind << 8) | index;
    }

    /**
     * The point at t256/256 on the quadratic Bezier curve from (x0, y0) through (cx, cy) to
     * (x1, y1), left in resultX and resultY.
     */
    static void stepPosition(int x0, int y0, int cx, int cy, int x1, int y1, int t256) {
        int s = 256 - t256;
        resultX = (s * s * x0 + 2 * s * t256 * cx + t256 * t256 * x1) >> 16;
        resultY = (s * s * y0 + 2 * s * t256 * cy + t256 * t256 * y1) >> 16;
    }

    /**
     * The game's path drawing is not in the tree.
     */
    static void drawProjectile(int x, int y, int ctrlX, int ctrlY, int palette, int param, int width) {
    }

    /**
     * The runtime's player takes the format from the data itself.
     */
    static void prepareSoundData(int size) {
    }

    /**
     * Marks the slot's parameters as set for the next draw; the draw clears the marks.
     */
    static void selectSlot(int slot) {
        renderFlags |= 1 << slot;
    }

    @Override
    public final void run() {
        long last = System.currentTimeMillis();
        while (current == this) {
            long now = System.currentTimeMillis();
            synchronized (lock) {
                frameDelta = (int) (now - last);
                Actor.updateAll();
            }
            last = now;
            invalidateView();
            try {
                Thread.sleep(40L);
            } catch (InterruptedException e) {
            }
        }
    }

    @Override
    public final void paint(Graphics graphics) {
        synchronized (lock) {
            drawLayer = graphics;
            graphics.setColor(0x102040);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            for (int i = 0; i < 8; i++) {
                Actor.renderList(i);
            }
        }
    }

    @Override
    public final void keyPressed(int keyCode) {
        if (keyCode == '5') {
            synchronized (lock) {
                Actor.spawnFull(scene, 1, screenWidth >> 1, 100, ANIM_POP, 0, 10, 2, TRIGGER_POP);
            }
        }
    }

    /**
     * A drawing layer of the game's screen.
     */
    static final class Layer {
        /**
         * The game's image preparation is not in the tree.
         */
        void show(Image image, Object unused) {
        }

        void show(int kind, Image image, int x, int y, int anchor, boolean visible) {
            if (visible) {
                drawLayer.drawImage(image, x, y, anchor);
            }
        }
    }
}
