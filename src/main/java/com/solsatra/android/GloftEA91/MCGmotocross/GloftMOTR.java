package com.solsatra.android.GloftEA91.MCGmotocross;

import javax.microedition.controls.n;
import javax.microedition.midlet.j;

public class GloftMOTR extends j {
    private static GameCore thread;
    public static GloftMOTR instance;

    public GloftMOTR() {
        instance = this;
        GameCore.instance = this;
    }

    @Override
    public final void cJ() {
        // Creates and starts the thread only once; stage and timeScale are reset before it starts
        // so it never sees values from an earlier run.
        if (thread == null) {
            GameCore.stage = -1;
            GameCore.timeScale = 0L;
            thread = new GameCore(this, n.a(this));
            thread.start();
        }
    }

    @Override
    public final void cK() {
    }

    @Override
    public final void cL() {
        if (thread != null) {
            GameCore.release();
            thread = null;
        }
    }
}
