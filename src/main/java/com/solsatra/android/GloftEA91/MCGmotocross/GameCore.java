package com.solsatra.android.GloftEA91.MCGmotocross;

import java.util.Arrays;

import javax.microedition.controls.ClassicControls;
import javax.microedition.controls.GameCanvas;
import javax.microedition.controls.Graphics;
import javax.microedition.controls.Image;

/**
 * Stand-in, to be completed with the game: the game's thread. None of the racing game (tracks,
 * rider, menus, texts, saves) is in the tree, so this shows one screen on which two wheels joined
 * by a BodyConstraint fall onto the ground under PhysicsWorld's settings, with the frame between
 * them drawn rotated through SpriteUtil; key 5 lifts the front wheel. It holds the statics and
 * helpers that GloftMOTR, PhysicsBody, BodyConstraint and SpriteUtil use.
 */
final class GameCore extends Thread {
   static GloftMOTR instance;
   static int stage;
   static long timeScale;
   /**
    * Width of the screen the game is drawn on.
    */
   static int baseSize = 240;
   static int[] scratchPixels;
   static boolean busy;

   private static final int GROUND_Y = 260;
   private static final int WHEEL_RADIUS = 10;
   // Gives a fall of 63/256 pixel a frame per frame (PhysicsBody.integrate scales by 9/65536).
   private static final int GRAVITY = 466000;
   private static final int LIFT = -400000000;

   /**
    * The thread whose loop runs; a loop ends once it is no longer the current one.
    */
   private static volatile GameCore current;

   private final Screen screen;
   private final PhysicsBody rear;
   private final PhysicsBody front;
   private final BodyConstraint frame;
   private final Sprite frameSprite;

   GameCore(GloftMOTR midlet, ClassicControls display) {
      current = this;
      PhysicsWorld.friction = 128;
      PhysicsWorld.limit = 8 << 8;
      PhysicsWorld.altLimit = 4 << 8;
      PhysicsWorld.useAltLimit = false;
      PhysicsWorld.ground = new PhysicsBody(120 << 8, GROUND_Y << 8, true, 0, 0, 32);
      this.rear = new PhysicsBody(90 << 8, 150 << 8, false, 64, 0, 32);
      this.front = new PhysicsBody(140 << 8, 130 << 8, false, 64, 0, 32);
      this.frame = new BodyConstraint(this.rear, this.front, 128);
      byte[] bar = new byte[56 * 6];
      Arrays.fill(bar, (byte) 1);
      this.frameSprite = new Sprite(new int[]{-28}, new int[]{-3}, new int[]{56}, new int[]{6}, new byte[][]{bar}, new int[][]{{0, 0xFFE04020}});
      this.screen = new Screen(this);
      display.setGameCanvas(this.screen);
   }

   static void release() {
      current = null;
   }

   /**
    * Length of the vector (dx, dy), rounded down.
    */
   static int approxLength(int dx, int dy) {
      long value = (long) dx * (long) dx + (long) dy * (long) dy;
      long bit = 1L << 62;
      long result = 0L;
      for(; bit > 0L; bit >>= 2) {
         if(value >= result + bit) {
            value -= result + bit;
            result = (result >> 1) + bit;
         } else {
            result >>= 1;
         }
      }

      return (int) result;
   }

   /**
    * The game's angle conversion is not in the tree; the value is returned as it is.
    */
   static int toAngle(int value) {
      return value;
   }

   static String formatNumber(int value) {
      return String.valueOf(value);
   }

   /**
    * The game's text table and its formatting are not in the tree: every text is empty and is
    * returned as it is.
    */
   static void setStatus(String parameter) {
   }

   static String lookupText(int id) {
      return "";
   }

   static String localize(String text) {
      return text;
   }

   /**
    * drawRGB; the last two arguments are not used by the stand-in.
    */
   static void drawPixels(Graphics graphics, int[] pixels, int offset, int scanLength, int x, int y, int width, int height, boolean processAlpha, boolean unusedFlag, int unusedValue) {
      graphics.drawRGB(pixels, offset, scanLength, x, y, width, height, processAlpha);
   }

   /**
    * getRGB.
    */
   static void readPixels(Image image, int[] pixels, int offset, int scanLength, int x, int y, int width, int height) {
      image.getRGB(pixels, offset, scanLength, x, y, width, height);
   }

   @Override
   public final void run() {
      while(current == this) {
         this.step();
         this.screen.invalidateView();
         try {
            Thread.sleep(50L);
         } catch (InterruptedException e) {
         }
      }
   }

   private synchronized void step() {
      this.rear.addForceY(GRAVITY);
      this.front.addForceY(GRAVITY);
      this.rear.integrate();
      this.front.integrate();
      this.frame.solve();
      touchGround(this.rear);
      touchGround(this.front);
   }

   private static void touchGround(PhysicsBody wheel) {
      int depth = wheel.y + (WHEEL_RADIUS << 8) - PhysicsWorld.ground.y;
      if(depth > 0) {
         wheel.resolveContact(PhysicsWorld.ground, 0, -256, depth);
      }
   }

   private synchronized void keyPressed(int keyCode) {
      if(keyCode == '5') {
         this.front.applyImpulse(0, LIFT);
      }
   }

   private synchronized void paint(Graphics graphics) {
      graphics.setColor(0x6080C0);
      graphics.fillRect(0, 0, 240, 320);
      graphics.setColor(0x806040);
      graphics.fillRect(0, GROUND_Y, 240, 320 - GROUND_Y);
      int dx = this.front.x - this.rear.x;
      int dy = this.front.y - this.rear.y;
      int length = approxLength(dx, dy);
      SpriteUtil.drawSpriteTo(this.frameSprite, 0, graphics, (this.rear.x + this.front.x) >> 9, (this.rear.y + this.front.y) >> 9, -(dy << 8) / length, (dx << 8) / length);
      graphics.setColor(0x202020);
      graphics.fillArc((this.rear.x >> 8) - WHEEL_RADIUS, (this.rear.y >> 8) - WHEEL_RADIUS, 2 * WHEEL_RADIUS, 2 * WHEEL_RADIUS, 0, 360);
      graphics.fillArc((this.front.x >> 8) - WHEEL_RADIUS, (this.front.y >> 8) - WHEEL_RADIUS, 2 * WHEEL_RADIUS, 2 * WHEEL_RADIUS, 0, 360);
   }

   private static final class Screen extends GameCanvas {
      private final GameCore core;

      Screen(GameCore core) {
         this.core = core;
      }

      @Override
      public final void paint(Graphics graphics) {
         this.core.paint(graphics);
      }

      @Override
      public final void keyPressed(int keyCode) {
         this.core.keyPressed(keyCode);
      }
   }
}
