package com.solsatra.android.GloftEA91.MCGgangstar2;

import javax.microedition.controls.ClassicControls;
import javax.microedition.midlet.MidletActivity;

public class GloftGAN2 extends MidletActivity {
    private static GangstarEngine engine;
    public static GloftGAN2 instance;

    public GloftGAN2() {
        instance = this;
    }

    @Override
    public final void startGame() {
        // The engine and its loop thread are made only once; later calls leave them running.
        if (engine == null) {
            engine = new GangstarEngine(this, ClassicControls.attach(this));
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
            GameEngine.resetLoop();
            engine = null;
        }
    }
}
