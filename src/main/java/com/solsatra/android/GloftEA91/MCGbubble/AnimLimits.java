/*
 * Frame table 11's length minus 2, read once at interface initialization.
 */
package com.solsatra.android.GloftEA91.MCGbubble;

interface AnimLimits
{
    public static final int maxAnimFrame = Engine.frameTables[11].length - 2;
}
