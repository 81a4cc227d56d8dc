/*
 * Sets button anchor points from screen size at initialization: startX is rightX plus 2, and midY
 * is three fifths of the screen width.
 */
package com.solsatra.android.GloftEA91.MCGbubble;

interface ButtonLayout
{
    public static final int rightX = Engine.screenWidth - 24;
    public static final int bottomY = Engine.screenHeight - 40 - 10 - 70;
    public static final int startX = ButtonLayout.rightX + 12 - 10;
    public static final int midY = Engine.screenWidth * 3 / 5;
}
