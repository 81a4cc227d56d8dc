package com.solsatra.android.GloftEA91.MCGmylifeinnewyork;

import javax.microedition.controls.ClassicControls;
import javax.microedition.midlet.MidletActivity;

public class GloftMLNY extends MidletActivity {
    public static GloftMLNY instance;
    public static Game game = null;
    public static ClassicControls display = null;

    public GloftMLNY() {
        instance = this;
    }

    /**
     * The engine is built once and shown; later calls (every onResume) find it and leave it to its
     * own resume (showNotify).
     */
    @Override
    public final void startGame() {
        if (display == null) {
            display = ClassicControls.attach(this);
        }
        if (game == null) {
            game = new Game(this, display);
            display.setGameCanvas((javax.microedition.controls.GameScreen) game);
            new Thread(game).start();
        }
    }

    @Override
    public final void stopGame() {
    }

    /**
     * Ends the engine's loop, which then relaunches the loader (GameEngine.run); the next startGame
     * builds a new engine.
     */
    @Override
    public final void finalizeGame() {
        GameEngine.loadState = -1;
        game = null;
        display = null;
    }
}
