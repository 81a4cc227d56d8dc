package com.solsatra.android.GloftEA91.MCGwildwestguns;

/** The colours a unit's drawing swaps: fromColors[i] is drawn as toColors[i]. */
class PaletteSwap {
    int[] fromColors;
    int[] toColors;
}
