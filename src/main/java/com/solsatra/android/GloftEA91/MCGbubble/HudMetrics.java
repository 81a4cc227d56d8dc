/*
 * Fixes HUD edges and offsets from Engine's screen size when the interface first initializes, so
 * later size changes are not picked up. Several values cancel the screen size out: bottomHeight is
 * always 40, touchTopY 10, centeringShift 10 and sideInsetShift 15.
 */
package com.solsatra.android.GloftEA91.MCGbubble;

interface HudMetrics
{
    public static final int widthClamp = Engine.screenWidth - 20;
    public static final int lowerLimit = Engine.screenHeight - 60;
    public static final int bottomAnchor = Engine.screenHeight - 20;
    public static final int centeringShift = Engine.screenWidth - HudMetrics.widthClamp >> 1;
    public static final int bottomHeight = HudMetrics.bottomAnchor - HudMetrics.lowerLimit;
    public static final int touchTopY = HudMetrics.bottomAnchor - HudMetrics.lowerLimit - 10 - 20;
    public static final int pxRightEdge = Engine.screenWidth - 20;
    public static final int pxBottomEdge = Engine.screenHeight - 20;
    public static final int sclRightEdge = HudMetrics.pxRightEdge - 20;
    public static final int sclBottomEdge = HudMetrics.pxBottomEdge - 20;
    public static final int sideInset = Engine.screenWidth - 30;
    public static final int screenCenterY = Engine.screenHeight >> 1;
    public static final int sideInsetShift = Engine.screenWidth - HudMetrics.sideInset >> 1;
    public static final int baseMargin = Engine.screenHeight - 20;
    public static final int towerGap = Engine.screenHeight - 50;
}
