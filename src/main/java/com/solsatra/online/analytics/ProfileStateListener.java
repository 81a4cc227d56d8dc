package com.solsatra.online.analytics;

/**
 * Told by ProfileNotifier when the cloud profile changes state; 0 means the profile was created.
 */
public interface ProfileStateListener {
    void onStateChanged(int state);
}
