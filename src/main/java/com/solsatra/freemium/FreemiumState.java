/*
 * Reads and resets static state held by IGPFreemiumActivity.
 */
package com.solsatra.freemium;

import com.solsatra.android.GloftEA91.IGPFreemiumActivity;

public final class FreemiumState {
    private static int freemiumCount = 0;

    private static boolean freemiumActive = false;

    public static boolean isFreemiumShown() {
        return IGPFreemiumActivity.showing;
    }

    /**
     * Dismisses any open dialog, sets the state back to 0, clears the busy flag and then asks the
     * activity to refresh.
     */
    public static void resetFreemium() {
        if (IGPFreemiumActivity.dialog != null)
            IGPFreemiumActivity.dialog.dismiss();

        IGPFreemiumActivity.currentState = 0;
        IGPFreemiumActivity.busy = false;
        IGPFreemiumActivity.refresh();
    }

}
