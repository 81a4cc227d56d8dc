/*
 * Holds layout defaults, with the base flags copied from Engine.layoutBase.
 */
package com.solsatra.android.GloftEA91.MCGbubble;

interface LayoutDefaults {
    int defaultX = 512;
    int defaultY = 1024;
    int baseFlags = Engine.layoutBase;
    int defaultSize = 128;
}
