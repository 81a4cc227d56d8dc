package android.support.v4.app;

import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's own small static helpers that sit in this package (not part of the support library).
 */
public final class b {
    /**
     * Storage roots by name; "sdCard" is the primary external storage directory.
     */
    public static Map<String, File> c() {
        Map<String, File> roots = new HashMap<String, File>();
        roots.put("sdCard", Environment.getExternalStorageDirectory());
        return roots;
    }

    /**
     * Called once at the end of the splash screen's setup; there is nothing left to prepare.
     */
    public static void d() {
    }

    /**
     * Called when the soft keyboard closes; there is nothing to release.
     */
    public static void e() {
    }
}
