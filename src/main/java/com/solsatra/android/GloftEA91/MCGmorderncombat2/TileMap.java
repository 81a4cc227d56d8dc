package com.solsatra.android.GloftEA91.MCGmorderncombat2;

import javax.microedition.controls.Graphics;

/**
 * Stand-in: the cutscene player; not written from the callers yet. Only the members the present code
 * calls, with default values.
 */
class TileMap {
    boolean allowsUpdates;
    static void clearAll() {}
    void close() {}
    boolean isFinished() { return false; }
    boolean isPlaying() { return false; }
    boolean isRunning() { return false; }
    void open(Object a0, SpriteSheet a1, boolean a2, short a3, short a4, short a5) {}
    void paint() {}
    void resume() {}
    boolean skipRequested;
    boolean skippable;
    void update() {}
    void paintOverlay(Graphics a0) {}
}
