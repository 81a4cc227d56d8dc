package com.solsatra.android.GloftEA91;

import android.app.Dialog;

/**
 * Stand-in: the in-game promotion screen is not in the tree and nothing opens it; this keeps only
 * the state its callers read and reset: the dialog showing it, its step and whether it is busy.
 */
public final class IGPFreemiumActivity {
    public static boolean showing = false;
    public static Dialog dialog = null;
    public static int currentState = 0;
    public static boolean busy = false;

    /**
     * Brings showing in line with the dialog.
     */
    public static void refresh() {
        showing = dialog != null && dialog.isShowing();
    }
}
