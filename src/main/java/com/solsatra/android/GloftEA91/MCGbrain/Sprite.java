package com.solsatra.android.GloftEA91.MCGbrain;

/**
 * Stand-in, to be completed with the game: a pooled sprite of SpritePool. Its motion, animation and
 * drawing work on GameCore's sprite data and graphics, none of which is in the tree, so init only
 * records the type and start position, and update and draw do nothing.
 */
public final class Sprite {
   public boolean active;
   public boolean visible;
   public boolean finished;
   public int kind;
   public int type;
   public int speed;
   public int currentX;
   public int currentY;
   public int targetX;
   public int targetY;
   public int anchorX;
   public int anchorY;
   public int animFrame;
   public int animId;
   public int nextAnimId;

   public Sprite() {
   }

   public final void init(int type, int x, int y, int dx, int dy) {
      this.type = type;
      this.currentX = x;
      this.currentY = y;
   }

   public final void update() {
   }

   public final void draw() {
   }
}
