/*
 * Holds an x/y pair plus score and index fields, where -1 in both index fields marks a point not
 * yet placed. It also has a helper that resets a Graphics clip to the screen size of a canvas
 * class in the MCGdiamondtwister package, and one that turns maxCost into an effective limit.
 */
package com.solsatra.android.GloftEA91.MCGalienquarantine;

import javax.microedition.controls.TextFont;
import javax.microedition.controls.Graphics;

public class Point2 {

   public int x;
   public int y;
   public int gScore;
   public int tileCol;
   public int tileRow;
   public int hScore;
   public int fScore;
   public int heapIndex;
   public int openIndex;
   public int limit;
   public int parentIndex;
   public int cost;
   public int maxCost;

   public Point2(int x, int y) {
      this.x = x;
      this.y = y;
      this.heapIndex = -1;
      this.openIndex = -1;
   }

   /**
    * The no-argument form uses -1 for x and y as well as for both index fields.
    */
   public Point2() {
      this.x = -1;
      this.y = -1;
      this.heapIndex = -1;
      this.openIndex = -1;
   }

   @Override
   public final String toString() {
      // Shifts right by 8 before printing, so coordinates are read as fixed point with 8 fraction
      // bits: x = 1280 prints as x:5.
      return new StringBuffer("x:").append(this.x >> 8).append(" y:").append(this.y >> 8).toString();
   }

   /**
    * The font lookup's result is discarded. Only the clip takes effect, reset to the full screen
    * rectangle from the origin.
    */
   public static void clearScreen(Graphics graphics) {
      TextFont.getFont(0, 1, 8);
      graphics.setClip(0, 0, com.solsatra.android.GloftEA91.MCGdiamondtwister.TwisterCanvas.screenWidth,
            com.solsatra.android.GloftEA91.MCGdiamondtwister.TwisterCanvas.screenHeight);
   }

   /**
    * A maxCost of -1 means no cap, so limit becomes Integer.MAX_VALUE. Any other value, including
    * 0 or another negative, is copied as is.
    */
   public final void updateLimit() {
      if(this.maxCost == -1) {
         this.limit = Integer.MAX_VALUE;
      } else {
         this.limit = this.maxCost;
      }

   }
}
