/*
 * Runs the game as a MIDlet activity and publishes itself as the shared instance. The first
 * startGame resets the stage and time scale and starts a single GameCore thread. finalizeGame
 * releases that thread, so a later start builds a new one.
 */
package com.solsatra.android.GloftEA91.MCGmotocross;

import javax.microedition.controls.ClassicControls;
import javax.microedition.midlet.MidletActivity;

public class GloftMOTR extends MidletActivity {
    private static GameCore thread;
    public static GloftMOTR instance;

    public GloftMOTR() {
        instance = this;
        GameCore.instance = this;
    }

    @Override
    public final void startGame() {
        if (thread == null) {
            GameCore.stage = -1;
            GameCore.timeScale = 0L;
            thread = new GameCore(this, ClassicControls.attach(this));
            thread.start();
        }
    }

    @Override
    public final void stopGame() {
    }

    @Override
    public final void finalizeGame() {
        if (thread != null) {
            GameCore.release();
            thread = null;
        }
    }
}
