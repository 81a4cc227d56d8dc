package com.solsatra.android.GloftEA91.MCGplatinumsolitaire3;

import javax.microedition.controls.ClassicControls;
import javax.microedition.midlet.MidletActivity;

public class GloftPSO3 extends MidletActivity {
    private static Game game;

    @Override
    public final void startGame() {
        // The game and its loop thread are made only once; later calls leave them running.
        if (game == null) {
            game = new Game();
            ClassicControls.attach(this).setGameCanvas(game);
            new Thread(game).start();
        }
    }

    @Override
    public final void stopGame() {
    }

    @Override
    public final void finalizeGame() {
        // Ends the loop, so the next startGame builds a new game.
        if (game != null) {
            Game.shutdown();
            game = null;
        }
    }
}
