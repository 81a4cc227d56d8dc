package com.solsatra.android.GloftEA91.MCGmorderncombat2;

import javax.microedition.controls.Graphics;

/**
 * Stand-in: the game's objects (actors, items, triggers) with the factory and per-type update, AI,
 * collision and drawing; none of their logic is in the tree. Only the members the present code calls,
 * with default values, so that the engine runs.
 */
class GameObject {
    int action;
    void activate() {}
    void activate(GameObject a0) {}
    static int activeCount;
    int activeSystem;
    static int alertTimer;
    Animator anim;
    void applyDamage(GameObject a0, int a1, int a2, int a3, int a4, int a5) {}
    int[] bounds;
    int[] box;
    GameObject carrier;
    int coins;
    int counter;
    // Type 0 gives a plain Player, as the level set-up casts type 0 to Player; other types give null.
    static GameObject create(int a0, short[] a1) { return a0 == 0 ? new Player() : null; }
    int cursorY;
    TileMap cutscene;
    int[] data;
    int depth;
    void destroy() {}
    void dispose() {}
    int faction;
    int flags;
    int getAnim() { return 0; }
    int getSpriteX() { return 0; }
    int getSpriteY() { return 0; }
    int getStateValue() { return 0; }
    Animator icon;
    int id;
    boolean isActive() { return false; }
    boolean isAlive() { return false; }
    static boolean isBusy(GameObject a0) { return false; }
    boolean isCrouching() { return false; }
    boolean isFacingLeft() { return false; }
    boolean isHidden() { return false; }
    static boolean isOutOfRange(GameObject a0) { return false; }
    boolean isStunned() { return false; }
    int layer;
    static int[][] moveTable;
    int objectId;
    int objectType;
    int offsetX;
    void onFlagsChanged() {}
    void paint(Graphics a0) {}
    static int[] palette;
    static int[] paletteIndex;
    int[] params;
    int path;
    int pixelX;
    int pixelY;
    void place(int a0, int a1, int a2) {}
    int posX;
    int posY;
    static void prepareDraw() {}
    int[] rect;
    static void removeAt(int a0) {}
    void reset(int a0) {}
    void reset() {}
    void resetFlags() {}
    static void resetFrame() {}
    static void resetStatics() {}
    void respawn() {}
    void restoreAnim(short a0, short a1) {}
    int score;
    ScriptPlayer script;
    static int scriptMode;
    static int scrollOffset;
    void setAnimation(int a0, int a1) {}
    void setProperty(short a0, short a1) {}
    static int slotCount;
    static GameObject[] slots;
    static int spawnCounter;
    int state;
    int[] stats;
    int[] tags;
    GameObject target;
    static boolean targetLocked;
    int tempActorCodeB;
    void tick(boolean a0) {}
    static int timeLimit;
    TrackController track;
    void trigger() {}
    int type;
    int typeId;
    void updateOffset() {}
    void updatePhase(int a0) {}
    int velocityX;
    int velocityY;
    int x;
    int y;
    void cancel() {}
    boolean done;
    static int findPath(int a0) { return 0; }
    GameObject linkedObject;
    int mode;
    int offsetY;
    static boolean skipsRestore(int a0) { return false; }
}
