/*
 * Re-exports the X and Y layout indices that Engine defines.
 */
package com.solsatra.android.GloftEA91.MCGbubble;

interface LayoutIndices {
    int indexX = Engine.layoutIndexX;
    int indexY = Engine.layoutIndexY;
}
