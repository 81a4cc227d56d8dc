/*
 * Holds fixed layout and tuning numbers in one place as static fields that the rest of the game
 * reads. Most values are plain integers. screenHeight, screenWidth and fixedPoints are converted
 * to 12-bit fixed point with FixedMath.toFixed when this class is initialised, so loading
 * LayoutConfig also initialises FixedMath. The final arrays can't be replaced, but their elements
 * can still be changed, and the non-final ints can be reassigned at runtime.
 */
package com.solsatra.android.GloftEA91.MCGbrain;

public final class LayoutConfig {
   /**
    * The two rows hold five and four values, so code must use each row's own length.
    */
   public static final int[][] layoutPositions = new int[][]{{56, 88, 120, 152, 184}, {160, 192, 224, 256}};
   /**
    * Fixed point, not a plain count: 120 becomes 491520, and the 100 below becomes 409600.
    */
   public static final int screenHeight = FixedMath.toFixed(120);
   public static final int screenWidth = FixedMath.toFixed(100);
   public static final int[] menuY = new int[]{150, 170, 190, 210, 230, 250, 270};
   public static int titleY = 65;
   public static int subtitleY = 40;
   public static int itemStartY = 82;
   public static int itemSpacing = 102;
   public static int footerY = 192;
   public static int helpY = 212;
   public static int marginSmall = 10;
   public static int marginMedium = 35;
   public static int marginLarge = 20;
   public static int paddingSmall = 5;
   public static int panelHeight = 60;
   public static int borderWidth = 10;
   public static int barY = 210;
   public static int barStep = 5;
   public static final int[] gridStops = new int[]{42, 66, 90, 114, 138, 162, 186, 210};
   /**
    * Each row in these path tables holds an even number of values, and later rows are longer: the
    * pathSetsC rows hold 4, 8, 12 and 16.
    */
   public static final int[][] pathSetsB = new int[][]{{60, 255, 180, 255}, {40, 255, 120, 255, 200, 255}, {60, 255, 180, 255, 60, 278, 180, 278}};
   public static final int[] widthTable = new int[]{127, 127, 140, 127, 112};
   public static final int[][] pathSetsC = new int[][]{{60, 120, 128, 120}, {5, 120, 60, 120, 130, 120, 185, 120}, {5, 45, 60, 45, 5, 125, 130, 45, 185, 45, 130, 125}, {5, 45, 60, 45, 5, 125, 60, 125, 130, 45, 185, 45, 130, 125, 185, 125}};
   public static final int[][] pathSetsD = new int[][]{{70, 245, 134, 245}, {46, 245, 101, 245, 158, 245}, {33, 245, 79, 245, 125, 245, 171, 245}};
   public static final int[] rowOffsets = new int[]{60, 90, 120, 150, 180};
   public static int xLimit = 85;
   public static int yLimit = 60;
   public static int speedSmall = 35;
   public static int speedMedium = 22;
   public static int lifeShort = 18;
   public static int lifeMedium = 14;
   public static int delayShort = 45;
   public static int delayLong = 200;
   public static int countSmall = 3;
   public static int rowCount = 39;
   public static int heightLimit = 215;
   public static int stepSmall = 7;
   public static int stepLarge = 100;
   public static int bottomLimit = 275;
   public static int columnCount = 30;
   /**
    * Rows grow from two to six values, each row in increasing order.
    */
   public static final int[][] gridTile18x36 = new int[][]{{90, 150}, {70, 120, 170}, {45, 95, 145, 195}, {40, 80, 120, 160, 200}, {30, 66, 102, 138, 174, 210}};
   public static final int[][] gridTileShort = new int[][]{{70, 80, 150}, {60, 80, 160}, {45, 80, 180}};
   /**
    * Eight fixed-point values, each converted at class initialisation; 90 becomes 368640.
    */
   public static final int[] fixedPoints = new int[]{FixedMath.toFixed(90), FixedMath.toFixed(185), FixedMath.toFixed(150), FixedMath.toFixed(185), FixedMath.toFixed(120), FixedMath.toFixed(200), FixedMath.toFixed(120), FixedMath.toFixed(170)};
   public static final int[][] pathSetsF = new int[][]{{70, 170}, {110, 185}};
   public static final int[] sequenceSteps = new int[]{8, 12, 16, 20, 24, 28, 32, 36, 39, 38, 41, 40};

   static {
      int[][] pathSetsA = new int[][]{{90, 150}, {75, 120, 165}, {56, 98, 142, 184}};
      int[][] pathSetsE = new int[][]{{60, 120, 128, 120}, {30, 120, 98, 120, 166, 120}, {15, 120, 70, 120, 125, 120, 180, 120}, {15, 60, 70, 60, 125, 60, 180, 60, 15, 140}, {30, 60, 98, 60, 166, 60, 30, 140, 98, 140, 166, 140}, {15, 60, 70, 60, 125, 60, 180, 60, 15, 140, 70, 140, 125, 140}, {15, 60, 70, 60, 125, 60, 180, 60, 15, 140, 70, 140, 125, 140, 180, 140}};
   }

}
