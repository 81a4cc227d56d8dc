/*
 * Gives callers an animation object holding a sprite sheet and a position, plus static calls for
 * layers, slots, banks and viewport. Every method returns at once without effect: queries answer
 * false or 0, getSlotKey answers -1, and setters store nothing, so only the constructor ever
 * changes a field.
 */
package com.solsatra.android.GloftEA91.MCGmorderncombat2;

/**
 * Stand-in: the animation player and the static three-channel sound API; not written from the callers
 * yet. Only the members the present code calls, with default values.
 */
class Animator {
    /**
     * Stores the sheet in sheet only; sprite stays null, since setSprite does not assign it.
     */
    Animator(SpriteSheet sheet, int x, int y) {
        this.sheet = sheet;
        posX = x;
        posY = y;
    }

    int animId;
    int animParam;
    int animationId;
    static void clearSlot(int a0) {}
    void draw() {}
    static void drawLayer(Object a0, int a1) {}
    static void freeBank(int a0) {}
    int getAnim() { return 0; }
    int getFrameCount() { return 0; }
    static int getLayerBottom(int a0) { return 0; }
    static int getLayerRight(int a0) { return 0; }
    /**
     * Answers -1 where the other lookups give 0, so a caller checking for a key finds none.
     */
    static int getSlotKey(int a0) { return -1; }
    static int getViewX(int a0) { return 0; }
    static int getViewY(int a0) { return 0; }
    static boolean hasEntry(int a0) { return false; }
    boolean isDone() { return false; }
    boolean isFinished() { return false; }
    /**
     * load returns without effect, so this stays false after it.
     */
    static boolean isLoaded(int a0) { return false; }
    boolean isRunning() { return false; }
    static void load(String a0, int a1) {}
    static int nextRandom(int a0) { return 0; }
    static void onPause() {}
    /**
     * Set only by the constructor; setPosition and setOffset leave them as they are.
     */
    int posX;
    int posY;
    static void prepareSlots(int a0) {}
    static void releaseLayer(int a0) {}
    void render() {}
    int scale;
    /**
     * Always 0, whatever animation is asked for.
     */
    int setAnim(int a0, int a1) { return 0; }
    void setAnimation(int a0, int a1) {}
    static void setLayer(int a0, byte[] a1, byte[] a2, byte[] a3, SpriteSheet a4, boolean a5, int a6, int a7, int a8) {}
    static void setLayerWithMode(int a0, byte[] a1, byte[] a2, byte[] a3, SpriteSheet a4, int a5, int a6, int a7, int a8) {}
    static void playSoundOnChannel(int a0, int a1, int a2, int a3, byte a4) {}
    static void setLayerOffset(int a0, int a1, int a2) {}
    void setOffset(int a0, int a1) {}
    static void setPoint(int a0, int a1, int a2) {}
    void setPosition(int a0, int a1) {}
    void setSize(int a0, int a1) {}
    void setSpeed(int a0) {}
    void setSprite(SpriteSheet a0) {}
    static void setViewport(int a0, int a1, int a2, int a3) {}
    SpriteSheet sheet;
    SpriteSheet sprite;
    int state;
    void tick(int a0) {}
    static void tickAll() {}
    void update() {}
    void update(int a0) {}
    static void updateLayer(int a0) {}
    int currentAnim;
    int flags;
    void setFrame(int a0) {}
}
