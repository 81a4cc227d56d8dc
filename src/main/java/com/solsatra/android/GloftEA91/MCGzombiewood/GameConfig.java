/*
 * Holds mutable static tuning integers, all assigned in one static initializer when the class
 * first initializes; ScaleConstants reads rowSpacing and colSpacing from it.
 */
package com.solsatra.android.GloftEA91.MCGzombiewood;

final class GameConfig {
   static int rowSpacing;
   static int colSpacing;
   static int maxTime;
   static int maxCount;
   static int minX;
   static int maxY;
   static int timeoutFrames;
   static int speedLimit;
   static int tileSize;
   static int hitRadius;
   static int borderWidth;

   static {
      rowSpacing = 16;
      colSpacing = 4;
      maxTime = 60;
      maxCount = 15;
      minX = -80;
      maxY = 120;
      timeoutFrames = 300;
      speedLimit = 20;
      tileSize = 48;
      hitRadius = 19;
      borderWidth = 8;
   }
}
