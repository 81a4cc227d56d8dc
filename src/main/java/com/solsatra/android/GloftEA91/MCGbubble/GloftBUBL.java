package com.solsatra.android.GloftEA91.MCGbubble;

import javax.microedition.controls.ClassicControls;
import javax.microedition.midlet.MidletActivity;

public class GloftBUBL extends MidletActivity {
    private static Engine engine;

    @Override
    public final void startGame() {
        // The engine and its loop thread are made only once; later calls leave them running.
        if (engine == null) {
            engine = new Engine();
            ClassicControls.attach(this).setGameCanvas(engine);
            new Thread(engine).start();
        }
    }

    @Override
    public final void stopGame() {
    }

    @Override
    public final void finalizeGame() {
        // Ends the loop, so the next startGame builds a new engine.
        if (engine != null) {
            Engine.shutdown();
            engine = null;
        }
    }
}
