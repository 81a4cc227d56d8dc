package com.solsatra.android.GloftEA91.MCGmiaminights2;

import javax.microedition.controls.bk;
import javax.microedition.controls.n;
import javax.microedition.midlet.j;

public class GloftMMN2 extends j {
    public static GloftMMN2 instance;
    public static ExitDialogHolder gameEngine = null;
    public static n display = null;
    private static boolean wasDestroyed = false;

    public GloftMMN2() {
        instance = this;
    }

    /**
     * After cL has run, engine state is reset first. An existing engine is resumed instead of
     * being built again.
     */
    @Override
    public final void cJ() {
        if (wasDestroyed) {
            wasDestroyed = false;
            ExitDialogHolder.reset();
        }
        if (display == null) {
            display = n.a(this);
        }
        if (gameEngine == null) {
            gameEngine = new ExitDialogHolder();
            display.a((bk) gameEngine);
            ExitDialogHolder.init();
        } else {
            ExitDialogHolder.resume();
        }
    }

    @Override
    public final void cK() {
        ExitDialogHolder.pause();
    }

    /**
     * Clearing gameEngine and setting wasDestroyed makes the next cJ call build and init a new
     * engine.
     */
    @Override
    public final void cL() {
        if (gameEngine != null) {
            ExitDialogHolder.release();
            gameEngine = null;
        }
        if (display != null) {
            display = null;
        }

        wasDestroyed = true;
        JE();
    }
}
