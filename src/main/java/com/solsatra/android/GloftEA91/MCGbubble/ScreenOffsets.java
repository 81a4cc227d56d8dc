/*
 * baseValue comes from a method returning a fixed constant; yOffset and centerX follow the screen
 * size read at initialization.
 */
package com.solsatra.android.GloftEA91.MCGbubble;

interface ScreenOffsets
{
    public static final int baseValue = initBaseValue();
    
    public static int initBaseValue() {
        return 33280;
    }
    
    public static final int yOffset = Engine.screenHeight - 52;
    public static final int centerX = (Engine.screenWidth >> 1) + 24;
}
