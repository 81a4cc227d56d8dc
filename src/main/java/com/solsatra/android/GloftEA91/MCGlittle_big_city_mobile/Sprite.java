package com.solsatra.android.GloftEA91.MCGlittle_big_city_mobile;

/**
 * An animation playing over a TileMap, at a screen position. loopDelay is the pause in frames
 * before the animation starts over (-1: none).
 */
final class Sprite {
   int loopDelay = -1;
   int screenX;
   int screenY;
   int animIndex = -1;
   int frameIndex;
   TileMap tileMap;

   Sprite(TileMap tileMap, int animIndex) {
      this.tileMap = tileMap;
      this.animIndex = animIndex;
   }

   /**
    * The frame id shown now; animation -1 stands for animation 0.
    */
   final int currentFrame() {
      return this.tileMap.getTileId(this.animIndex == -1 ? 0 : this.animIndex, this.frameIndex);
   }

   /**
    * Draws frame id at full size at screen position (x, y).
    */
   static void draw(TileMap map, int id, int x, int y, int flags) {
      map.draw(Game.spriteSheet, id, x, y, flags, 100);
   }

   /**
    * Draws frame id at screen position (x, y), at the scale (percent) of timer slot 13.
    */
   static void drawCentered(TileMap map, int id, int x, int y, int flags) {
      map.draw(Game.spriteSheet, id, x, y, flags, Game.timers[13][1]);
   }
}
