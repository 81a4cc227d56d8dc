/*
 * Ends the app from the game selection screen. A tap plays the confirm sound and finishes the
 * current activity; on API 16 and up, the activities below it in its affinity finish too. It then
 * finishes this listener's SelectGameActivity and calls GameTracking.onDestroy before ExitThread
 * runs Utils.exit(0). If starting the thread throws, Utils.exit(0) runs on the click thread
 * instead.
 */
package com.solsatra.android.GloftEA91;

import android.os.Build;
import android.view.View;

import com.buongiorno.wrapper.util.Utils;

final class ExitClickListener implements View.OnClickListener {
    private SelectGameActivity activity;

    ExitClickListener(final SelectGameActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        SelectGameActivity.playSound(SelectGameActivity.confirmSound);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            SelectGameActivity.currentActivity.finishAffinity();
        }
        else {
            SelectGameActivity.currentActivity.finish();
        }
        this.activity.finish();
        GameTracking.onDestroy();
        try {
            new ExitThread(this, "App-exit").start();
        }
        catch (Exception ex) {
            new StringBuilder("#-App-exit-------Exception ").append(ex);
            Utils.exit(0);
        }
    }
}
