/*
 * On profile state 0, stamps GameState.timestamp with the current wall-clock time and asks the
 * ProfileNotifier singleton to execute with the arguments 1 and 2; any other state is ignored.
 */
package com.solsatra.android.GloftEA91;

import com.solsatra.analytics.ProfileNotifier;
import com.solsatra.online.analytics.ProfileStateListener;

final class LaunchTimerListener implements ProfileStateListener {
    @Override
    public final void onStateChanged(int state) {
        switch(state) {
            case 0: {
                GameState.timestamp = System.currentTimeMillis();
                ProfileNotifier notifier = ProfileNotifier.getInstance();
                notifier.execute(new Object[]{Integer.valueOf(1), Integer.valueOf(2)});
            }
        }
    }
}
