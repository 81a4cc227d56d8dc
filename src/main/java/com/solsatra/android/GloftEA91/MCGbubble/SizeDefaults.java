/*
 * Holds the default width and height, each 2 << 6, which is 128.
 */
package com.solsatra.android.GloftEA91.MCGbubble;

interface SizeDefaults {
    int defaultWidth = 2 << 6;
    int defaultHeight = 2 << 6;
}
