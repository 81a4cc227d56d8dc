package com.solsatra.android.GloftEA91.MCGalienquarantine;

import javax.microedition.controls.Graphics;

/**
 * Stand-in, to be completed with the game: a panel on screen playing an animation. None of the
 * game's animation player or its art is in the tree: here the panel is a box of one colour that
 * opens from its top over OPEN_TIME milliseconds; an animation with loops -1 plays on and is never
 * over. locked holds the panel's input while another part of the game has it.
 */
final class Viewport {
   static final int OPEN_TIME = 400;
   int x;
   int y;
   boolean locked;
   private final int width;
   private final int height;
   private final int colour;
   private int animation;
   private int loops;
   private int time;

   Viewport(int x, int y, int width, int height, int colour) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
      this.colour = colour;
   }

   final void setAnimation(int animation, int loops) {
      this.animation = animation;
      this.loops = loops;
      this.time = 0;
   }

   final void setPosition(int x, int y) {
      this.x = x;
      this.y = y;
   }

   final boolean isAnimationOver() {
      return this.loops != -1 && this.time >= OPEN_TIME;
   }

   final void update(int elapsed) {
      this.time += elapsed;
   }

   final void paint() {
      int shown = this.loops == -1 ? this.height : this.height * Math.min(this.time, OPEN_TIME) / OPEN_TIME;
      this.draw(shown);
   }

   /**
    * Draws the panel whole; the stand-in's animations have one frame.
    */
   final void paintFrame(int frame) {
      this.draw(this.height);
   }

   private void draw(int shown) {
      Graphics graphics = GameCanvas.graphics;
      if (graphics != null) {
         // Each animation gives the panel its own shade.
         graphics.setColor(this.colour + (this.animation & 31) * 0x040404);
         graphics.fillRect(this.x, this.y, this.width, shown);
      }
   }
}
