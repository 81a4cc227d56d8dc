package com.solsatra.android.GloftEA91.MCGmidnightpool;

import javax.microedition.controls.ClassicControls;
import javax.microedition.midlet.MidletActivity;

public class GloftMPOL extends MidletActivity {
    // The launcher's sound setting (true when sound is off), for the game's sound code, which is
    // not in the tree.
    public static boolean soundMuted;
    private static ClassicControls display;
    private static Game game;

    @Override
    public final void startGame() {
        // The display and the game are made once; later calls (every resume) find them.
        if (display == null) {
            display = ClassicControls.attach(this);
        }
        if (game == null) {
            game = new Game();
            display.setGameCanvas(game);
            new Thread(game).start();
        }
    }

    @Override
    public final void stopGame() {
    }

    @Override
    public final void finalizeGame() {
        if (game != null) {
            Game.end();
            game = null;
            display = null;
        }
        relaunchLoader();
    }
}
