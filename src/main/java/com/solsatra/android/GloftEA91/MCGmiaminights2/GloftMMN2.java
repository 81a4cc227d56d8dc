package com.solsatra.android.GloftEA91.MCGmiaminights2;

import javax.microedition.controls.ClassicControls;
import javax.microedition.midlet.MidletActivity;

public class GloftMMN2 extends MidletActivity {
    public static GloftMMN2 instance;
    public static GameEngine gameEngine = null;
    public static ClassicControls display = null;
    private static boolean wasDestroyed = false;

    public GloftMMN2() {
        instance = this;
    }

    /**
     * After finalizeGame has run, engine state is reset first. An existing engine is resumed instead of
     * being built again.
     */
    @Override
    public final void startGame() {
        if (wasDestroyed) {
            wasDestroyed = false;
            GameEngine.reset();
        }
        if (display == null) {
            display = ClassicControls.attach(this);
        }
        if (gameEngine == null) {
            gameEngine = new GameEngine();
            display.setGameCanvas((javax.microedition.controls.GameScreen) gameEngine);
            GameEngine.init();
        } else {
            GameEngine.resume();
        }
    }

    @Override
    public final void stopGame() {
        GameEngine.pause();
    }

    /**
     * Clearing gameEngine and setting wasDestroyed makes the next startGame call build and init a new
     * engine.
     */
    @Override
    public final void finalizeGame() {
        if (gameEngine != null) {
            GameEngine.release();
            gameEngine = null;
        }
        if (display != null) {
            display = null;
        }

        wasDestroyed = true;
        relaunchLoader();
    }
}
