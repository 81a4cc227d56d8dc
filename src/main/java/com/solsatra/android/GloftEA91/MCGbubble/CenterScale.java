/*
 * Half the screen height shifted left 8 bits; height 480 gives 61440.
 */
package com.solsatra.android.GloftEA91.MCGbubble;

interface CenterScale
{
    public static final int centerScaled = Engine.screenHeight / 2 << 8;
}
