package com.solsatra.android.GloftEA91.MCGmorderncombat2;

import javax.microedition.controls.ClassicControls;
import javax.microedition.midlet.MidletActivity;

public class GloftSAN2 extends MidletActivity {
    public static GloftSAN2 instance;
    public static GameEngine gameEngine = null;
    public static ClassicControls display = null;

    public GloftSAN2() {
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
        if (gameEngine == null) {
            gameEngine = new GameEngine(this, display);
            display.setGameCanvas((javax.microedition.controls.GameScreen) gameEngine);
            GraphicsHelper.seedRandom(System.currentTimeMillis());
            gameEngine.startLoop();
        }
    }

    @Override
    public final void stopGame() {
    }

    /** The game's exit (menu "quit"): the same end as finalizeGame. */
    public final void exit() {
        finalizeGame();
    }

    @Override
    public final void finalizeGame() {
        gameEngine = null;
        display = null;
        relaunchLoader();
    }
}
