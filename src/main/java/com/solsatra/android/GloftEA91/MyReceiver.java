/*
 * Returns at once unless MainApplication reports receivers enabled; otherwise it looks up a view
 * on SelectGameActivity's current activity, ignoring any exception thrown.
 */
package com.solsatra.android.GloftEA91;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.buongiorno.wrapper.MainApplication;

public class MyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // If receivers are disabled stop here
        if (!MainApplication.GetReceiversEnabled()) {
            return;
        }
        try {
            if (SelectGameActivity.currentActivity != null) {
                SelectGameActivity.currentActivity.findViewById(R.id.frameLayoutG);
            }
        } catch (Exception e) { }
    }
}
