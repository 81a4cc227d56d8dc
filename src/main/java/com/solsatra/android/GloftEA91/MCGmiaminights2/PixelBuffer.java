package com.solsatra.android.GloftEA91.MCGmiaminights2;

/**
 * The 48x64 thumbnail that VideoPlayer.captureFrame samples a snapshot into.
 */
final class PixelBuffer {
    static int[] pixels = new int[48 * 64];
}
