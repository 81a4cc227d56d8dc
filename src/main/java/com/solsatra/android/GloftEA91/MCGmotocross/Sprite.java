package com.solsatra.android.GloftEA91.MCGmotocross;

import javax.microedition.controls.Image;

/**
 * The frames of one sprite, each with its size and its origin (the offset of its top-left corner
 * from the point the sprite is drawn at). A frame is kept as palette indices, one byte a pixel row
 * by row, and variant picks the palette that colours it.
 */
public final class Sprite {
   public int variant;
   private final int[] originX;
   private final int[] originY;
   private final int[] frameWidth;
   private final int[] frameHeight;
   private final byte[][] frames;
   private final int[][] palettes;

   public Sprite(int[] originX, int[] originY, int[] frameWidth, int[] frameHeight, byte[][] frames, int[][] palettes) {
      this.originX = originX;
      this.originY = originY;
      this.frameWidth = frameWidth;
      this.frameHeight = frameHeight;
      this.frames = frames;
      this.palettes = palettes;
   }

   /**
    * Frames are kept as palette indices only, so there are no ready ARGB pixels and no image of a
    * frame; SpriteUtil then colours the frame with fillPixels.
    */
   public final int[] getPixels(int frame, int variant) {
      return null;
   }

   public final Image getImage(int frame, int variant) {
      return null;
   }

   /**
    * Colours the frame with the variant's palette into buffer and returns it; a buffer that is null
    * or smaller than the frame is replaced by a new one of the frame's size.
    */
   public final int[] fillPixels(int frame, int variant, int[] buffer) {
      byte[] indices = this.frames[frame];
      int[] palette = this.palettes[variant];
      if(buffer == null || buffer.length < indices.length) {
         buffer = new int[indices.length];
      }

      for(int i = 0; i < indices.length; ++i) {
         buffer[i] = palette[indices[i] & 255];
      }

      return buffer;
   }

   public final int getOriginX(int frame) {
      return this.originX[frame];
   }

   public final int getOriginY(int frame) {
      return this.originY[frame];
   }

   public final int getFrameWidth(int frame) {
      return this.frameWidth[frame];
   }

   public final int getFrameHeight(int frame) {
      return this.frameHeight[frame];
   }
}
