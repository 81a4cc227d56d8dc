package com.solsatra.android.GloftEA91.MCGdungeonhunter;

import javax.microedition.controls.ClassicControls;
import javax.microedition.midlet.MidletActivity;

public class GloftDH3M extends MidletActivity {
    static Object cachedResource;
    static boolean resourcesLoaded;
    private static ClassicControls display;
    private static Game game;

    @Override
    public final void startGame() {
        // The display and the game are made once; later calls (every resume) find them.
        if (display == null) {
            display = ClassicControls.attach(this);
        }
        if (game == null) {
            game = new Game(this, display);
            new Thread(game).start();
        }
    }

    @Override
    public final void stopGame() {
    }

    @Override
    public final void finalizeGame() {
        // Ends the game's loop and sets every static back, so the next start begins afresh.
        if (game != null) {
            GameLoop.resetLoopState();
            game = null;
            display = null;
            GameStateReset.resetGameState();
        }
        relaunchLoader();
    }
}
