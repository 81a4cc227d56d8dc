package com.solsatra.analytics;

import com.solsatra.online.analytics.ProfileStateListener;

/**
 * Starts the cloud profile's operations for the online start-up and tells one listener about the
 * profile's state. execute passes params to CloudProfile.startOperation ({0, uniqueId, language}
 * creates the profile, {1, ...} refreshes it). feedLoaded turns true when the profile has been
 * created (Viewport.notifyProfileCreated), which also calls the listener with state 0. The profile
 * runs one operation at a time, so an operation asked for while another runs waits for its turn
 * on its own thread.
 */
public final class ProfileNotifier {
    private static ProfileNotifier instance = null;
    static ProfileStateListener listener = null;
    public boolean feedLoaded = false;
    public String requestId;

    public static ProfileNotifier getInstance() {
        if (instance == null) {
            instance = new ProfileNotifier();
        }
        return instance;
    }

    public static void setListener(ProfileStateListener stateListener) {
        listener = stateListener;
    }

    public void execute(final Object[] params) {
        new Thread() {
            public void run() {
                while (!CloudProfile.getInstance().startOperation(params)) {
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }.start();
    }
}
