package com.solsatra.android.wrapper;

import android.os.SystemClock;

import java.io.File;

/**
 * Device checks and clocks for the games' properties.
 */
public final class NativeUtils
{
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", "/vendor/bin/su", "/su/bin/su"};

    private NativeUtils()
    {
    }

    /** True when an su binary is present. */
    public static boolean CheckRoot()
    {
        for (int i = 0; i < SU_PATHS.length; i++)
            if (new File(SU_PATHS[i]).exists())
                return true;
        return false;
    }

    /** Milliseconds since boot. */
    public static long getClock()
    {
        return SystemClock.elapsedRealtime();
    }

    public static long getClockMillis()
    {
        return System.currentTimeMillis();
    }

    public static long getClockNano()
    {
        return System.nanoTime();
    }
}
