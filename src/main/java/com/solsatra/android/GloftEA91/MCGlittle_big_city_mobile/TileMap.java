package com.solsatra.android.GloftEA91.MCGlittle_big_city_mobile;

import javax.microedition.controls.Graphics;

/**
 * A sheet of frames, each a filled box of one colour standing on its anchor point (bottom centre),
 * and the animations over them. An animation's entries start at frameStart[anim] in tiles; an
 * entry holds the frame id above its low four bits and its flags in them (1 = mirrored), with a
 * per-entry offset.
 */
final class TileMap {
   int scaleMode;
   int[] tiles;
   int[] frameStart;
   private final int[] frameWidth;
   private final int[] frameHeight;
   private final int[] frameColour;
   private final int[] offsetX;
   private final int[] offsetY;

   TileMap(int[] frameWidth, int[] frameHeight, int[] frameColour, int[] frameStart, int[] tiles, int[] offsetX, int[] offsetY) {
      this.frameWidth = frameWidth;
      this.frameHeight = frameHeight;
      this.frameColour = frameColour;
      this.frameStart = frameStart;
      this.tiles = tiles;
      this.offsetX = offsetX;
      this.offsetY = offsetY;
   }

   final int getTileId(int anim, int frame) {
      return this.tiles[this.frameStart[anim] + frame] >> 4;
   }

   final int getOffsetX(int anim, int frame) {
      return this.offsetX[this.frameStart[anim] + frame];
   }

   final int getOffsetY(int anim, int frame) {
      return this.offsetY[this.frameStart[anim] + frame];
   }

   /**
    * Puts the box of frame id, anchored at (x, y), into rect as left, top, right, bottom; flag 1
    * mirrors it around the anchor.
    */
   final void fillBounds(int[] rect, int id, int x, int y, int flags, boolean unused) {
      int width = this.frameWidth[id];
      int left = -(width >> 1);
      int right = left + width;
      if ((flags & 1) != 0) {
         int mirrored = -right;
         right = -left;
         left = mirrored;
      }
      rect[0] = x + left;
      rect[1] = y - this.frameHeight[id];
      rect[2] = x + right;
      rect[3] = y;
   }

   /**
    * Draws frame id at scale percent of its size, anchored at (x, y).
    */
   final void draw(Graphics graphics, int id, int x, int y, int flags, int percent) {
      int width = this.frameWidth[id] * percent / 100;
      int height = this.frameHeight[id] * percent / 100;
      graphics.setColor(this.frameColour[id]);
      graphics.fillRect(x - (width >> 1), y - height, width, height);
   }

   /**
    * Draws frame id at full size, anchored at (x + dx, y + dy).
    */
   final void draw(Graphics graphics, int id, int x, int y, int flags, int dx, int dy) {
      this.draw(graphics, id, x + dx, y + dy, flags, 100);
   }
}
