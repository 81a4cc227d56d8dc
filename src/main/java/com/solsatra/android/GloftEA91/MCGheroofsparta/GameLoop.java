package com.solsatra.android.GloftEA91.MCGheroofsparta;

import javax.microedition.controls.ClassicControls;

/**
 * Stand-in, to be completed with the game: the concrete canvas that GloftSPAW builds. Nothing of
 * the game's own play (menus, levels, drawing, AI) or of its data is in the tree, so this only
 * starts the sound queue of AudioManager2 and lets GameCanvas run its frame loop and key handling;
 * the string table is empty and each frame clears the screen.
 */
final class GameLoop extends GameCanvas {

    /**
     * AudioManager2 has no stop, so its thread, once started, serves every later run.
     */
    private static boolean soundStarted;

    GameLoop(GloftSPAW midlet, ClassicControls display) {
        super(midlet, display);
        stringTable = new byte[0][];
        if (!soundStarted) {
            AudioManager2.initSound();
            soundStarted = GameConfig.soundsEnabled;
        }
    }

    /**
     * The stand-in keeps no game state to clear.
     */
    static void resetStatics() {
    }

    final void resumeLoop() {
        resume();
    }

    @Override
    void onPaint() {
        graphics.setColor(0);
        graphics.fillRect(0, 0, getWidth(), getHeight());
    }
}
