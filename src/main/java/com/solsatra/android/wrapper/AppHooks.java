package com.solsatra.android.wrapper;

import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's own small static helpers.
 */
public final class AppHooks {
    /**
     * Storage roots by name; "sdCard" is the primary external storage directory.
     */
    public static Map<String, File> getStorageRoots() {
        Map<String, File> roots = new HashMap<String, File>();
        roots.put("sdCard", Environment.getExternalStorageDirectory());
        return roots;
    }

    /**
     * Called once at the end of the splash screen's setup; there is nothing left to prepare.
     */
    public static void onStartupComplete() {
    }

    /**
     * Called when the soft keyboard closes; there is nothing to release.
     */
    public static void onKeyboardClosed() {
    }
}
