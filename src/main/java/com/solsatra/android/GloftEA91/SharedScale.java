/*
 * Holds a single global float scale, 0 until something sets it.
 */
package com.solsatra.android.GloftEA91;

public final class SharedScale {
    public static float sharedScale = 0.0f;
}
