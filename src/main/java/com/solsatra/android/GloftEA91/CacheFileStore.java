package com.solsatra.android.GloftEA91;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.solsatra.android.wrapper.ActivityProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.Charset;

/**
 * Files of the tracking engine in the app's cache directory, by name, and its log. Without a
 * context yet, nothing is read or written.
 */
final class CacheFileStore {
    private static final String TAG = "GloftEngine";

    private static File file(String name) {
        Context context = ActivityProvider.getContext();
        if (context == null) {
            return null;
        }
        return new File(context.getCacheDir(), name);
    }

    static boolean fileExists(String name) {
        File f = file(name);
        return f != null && f.exists();
    }

    static void deleteFile(String name) {
        File f = file(name);
        if (f != null) {
            f.delete();
        }
    }

    /**
     * The whole file, or null when it is missing or cannot be read.
     */
    static byte[] readFile(String name) {
        File f = file(name);
        if (f == null || !f.exists()) {
            return null;
        }
        try {
            FileInputStream in = new FileInputStream(f);
            try {
                byte[] bytes = new byte[(int) f.length()];
                int read = 0;
                while (read < bytes.length) {
                    int n = in.read(bytes, read, bytes.length - read);
                    if (n < 0) {
                        return null;
                    }
                    read += n;
                }
                return bytes;
            } finally {
                in.close();
            }
        } catch (Exception e) {
            logException(e);
            return null;
        }
    }

    static boolean writeFile(String name, byte[] bytes) {
        File f = file(name);
        if (f == null) {
            return false;
        }
        try {
            FileOutputStream out = new FileOutputStream(f);
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            return true;
        } catch (Exception e) {
            logException(e);
            return false;
        }
    }

    static String decodeString(byte[] bytes, int offset) {
        return new String(bytes, offset, bytes.length - offset, Charset.forName("UTF-8"));
    }

    static boolean hasControlCharacter(String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < ' ' || c == 127) {
                return true;
            }
        }
        return false;
    }

    /**
     * The text's UTF-8 bytes in base64, one line.
     */
    static String encode(String s) {
        return Base64.encodeToString(s.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }

    static void logError(String message) {
        Log.e(TAG, message);
    }

    static void logWarning(String message) {
        Log.w(TAG, message);
    }

    static void logException(Exception e) {
        Log.e(TAG, e.toString(), e);
    }

    // v and w log only with the engine's debug info on.
    static void v(String message) {
        if (ActivityProvider.getGlotDebugInfo()) {
            Log.v(TAG, message);
        }
    }

    static void w(String message) {
        if (ActivityProvider.getGlotDebugInfo()) {
            Log.w(TAG, message);
        }
    }
}
