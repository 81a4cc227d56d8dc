package com.solsatra.android.GloftEA91.MCGlittle_big_city_mobile;

import javax.microedition.controls.GameCanvas;
import javax.microedition.controls.Graphics;

/**
 * Stand-in, to be completed with the game: the game's canvas and thread. None of the city game
 * (building, citizens, money, menus, saves) is in the tree, so this shows a few buildings and a
 * car as SpriteNodes on a street bigger than the screen; keys 2, 4, 6 and 8 move the camera and
 * key 5 switches half scale. It holds the statics that SpriteNode uses.
 */
final class Game extends GameCanvas implements Runnable {
   static boolean useHalfScale;
   static boolean stateChanges;
   static int cameraX;
   static int cameraY;
   /**
    * The graphics of the frame being painted; null between frames.
    */
   static Graphics spriteSheet;
   /**
    * Per slot values; [slot][1] is the drawing scale in percent of slot 13.
    */
   static int[][] timers = new int[16][2];
   private static final int[][] saved = new int[16][];

   /**
    * The game whose loop runs; a loop ends once it is no longer the current one.
    */
   private static volatile Game current;

   private final SpriteNode[] nodes;
   private final SpriteNode car;

   Game() {
      current = this;
      useHalfScale = false;
      cameraX = 0;
      cameraY = 0;
      for (int i = 0; i < timers.length; i++) {
         timers[i][1] = 100;
      }
      // Frames 0-2 are buildings, 3 and 4 the two steps of the car.
      TileMap map = new TileMap(new int[]{60, 50, 80, 30, 30}, new int[]{120, 80, 160, 16, 14}, new int[]{0x8060A0, 0xC08040, 0x4080C0, 0xE02020, 0xC01010},
            new int[]{0, 1, 2, 3}, new int[]{0 << 4, 1 << 4, 2 << 4, 3 << 4, 4 << 4}, new int[5], new int[5]);
      int[][] places = {{60, 200, 0}, {170, 200, 1}, {300, 200, 2}, {420, 200, 0}, {90, 420, 2}, {260, 420, 1}};
      this.nodes = new SpriteNode[places.length + 1];
      for (int i = 0; i < places.length; i++) {
         SpriteNode node = new SpriteNode();
         node.layer = map;
         node.setPosition(places[i][0], places[i][1]);
         node.frame = places[i][2];
         this.nodes[i] = node;
      }
      this.car = new SpriteNode();
      this.car.target = new Sprite(map, 3);
      this.car.setPosition(0, 300);
      this.nodes[places.length] = this.car;
   }

   static void release() {
      current = null;
   }

   /**
    * Keeps a copy of the slot's values, for endSlot to put back.
    */
   static void beginSlot(int slot) {
      saved[slot] = timers[slot].clone();
   }

   /**
    * Puts back the values kept by beginSlot, unless keep is set.
    */
   static void endSlot(int slot, boolean keep) {
      if (!keep && saved[slot] != null) {
         timers[slot] = saved[slot];
      }
      saved[slot] = null;
   }

   /**
    * Draws frame of layer at world position (x, y), through the camera, while a frame is painted.
    */
   static void renderLayer(TileMap layer, int frame, int x, int y) {
      if (spriteSheet != null) {
         SpriteNode.drawLayer(layer, frame, x, y, 0, false);
      }
   }

   @Override
   public final void run() {
      while (current == this) {
         synchronized (this) {
            Sprite sprite = this.car.target;
            sprite.frameIndex ^= 1;
            SpriteNode.applyLoopMode(sprite);
            this.car.placeOn(sprite, (this.car.x + 4) % 480, this.car.y);
               }
         invalidateView();
         try {
            Thread.sleep(50L);
         } catch (InterruptedException e) {
         }
      }
   }

   @Override
   public final synchronized void keyPressed(int keyCode) {
      switch (keyCode) {
      case '2':
         cameraY -= 20;
         break;
      case '8':
         cameraY += 20;
         break;
      case '4':
         cameraX -= 20;
         break;
      case '6':
         cameraX += 20;
         break;
      case '5':
         useHalfScale = !useHalfScale;
         break;
      default:
         return;
      }
      invalidateView();
   }

   @Override
   public final synchronized void paint(Graphics graphics) {
      graphics.setColor(0x90C070);
      graphics.fillRect(0, 0, getWidth(), getHeight());
      spriteSheet = graphics;
      for (int i = 0; i < this.nodes.length; i++) {
         SpriteNode node = this.nodes[i];
         node.boundsComputed = false;
         if (node.isOnScreen()) {
            node.paint();
         }
      }
      spriteSheet = null;
   }
}
