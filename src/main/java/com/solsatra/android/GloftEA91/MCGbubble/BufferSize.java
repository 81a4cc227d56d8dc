/*
 * Holds one buffer-size constant, 1 << 8, which is 256.
 */
package com.solsatra.android.GloftEA91.MCGbubble;

interface BufferSize {
    int size = 1 << 8;
}
