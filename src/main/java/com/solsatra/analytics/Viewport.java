package com.solsatra.analytics;

/**
 * Called by CloudProfile once the profile is created: marks the notifier loaded and tells its
 * listener (state 0).
 */
final class Viewport {
    static void notifyProfileCreated() {
        ProfileNotifier.getInstance().feedLoaded = true;
        if (ProfileNotifier.listener != null) {
            ProfileNotifier.listener.onStateChanged(0);
        }
    }
}
