package com.solsatra.android.GloftEA91.MCGdetectiveridley;

import javax.microedition.controls.GameCanvas;
import javax.microedition.controls.Graphics;

/**
 * Stand-in, to be completed with the game: the game's canvas and thread. None of the game (cases,
 * scenes, characters, menus, texts, saves) is in the tree, so this shows one room of 12 by 16 cells
 * in which GridPathFinder finds the way from the detective to a target; keys 2, 4, 6 and 8 move
 * the target and key 5 walks the detective one cell along the path.
 */
final class GameCore extends GameCanvas implements Runnable {
   static final int COLUMNS = 12;
   static final int ROWS = 16;
   static final int CELL = 20;
   static final int WALL_COLOUR = 0x404040;
   static final int PATH_COLOUR = 0xE0C040;
   static final int DETECTIVE_COLOUR = 0x2040E0;
   static final int TARGET_COLOUR = 0xE02020;

   /**
    * The game whose loop runs; a loop ends once it is no longer the current one.
    */
   private static volatile GameCore current;

   private final byte[] map = new byte[COLUMNS * ROWS];
   private final GridPathFinder finder = new GridPathFinder();
   private int detectiveX = 1;
   private int detectiveY = 1;
   private int targetX = 10;
   private int targetY = 14;

   GameCore() {
      current = this;
      for (int x = 0; x < 9; x++) {
         this.map[x + 5 * COLUMNS] = 1;
      }
      for (int x = 3; x < COLUMNS; x++) {
         this.map[x + 10 * COLUMNS] = 1;
      }
      PathSettings settings = new PathSettings(10, 14, 8, 2, COLUMNS);
      this.finder.configure(settings.mapWidth, ROWS, this.map, settings.straightCost, settings.diagonalCost, settings.turnPenalty, settings.directionCount);
      this.search();
   }

   static void release() {
      current = null;
   }

   private void search() {
      this.finder.findPath(this.detectiveX, this.detectiveY, 0, this.targetX, this.targetY);
   }

   @Override
   public final void run() {
      while (current == this) {
         invalidateView();
         try {
            Thread.sleep(50L);
         } catch (InterruptedException e) {
         }
      }
   }

   @Override
   public final synchronized void keyPressed(int keyCode) {
      int x = this.targetX;
      int y = this.targetY;
      switch (keyCode) {
      case '2':
         y--;
         break;
      case '8':
         y++;
         break;
      case '4':
         x--;
         break;
      case '6':
         x++;
         break;
      case '5':
         // pathBuffer runs from the goal (0) to the start (pathLength), so the next step is just
         // before the start.
         if (this.finder.pathLength > 0) {
            int next = this.finder.pathBuffer[this.finder.pathLength - 1];
            this.detectiveX = next % COLUMNS;
            this.detectiveY = next / COLUMNS;
         }
         break;
      default:
         return;
      }
      if (x >= 0 && x < COLUMNS && y >= 0 && y < ROWS && this.map[x + y * COLUMNS] == 0) {
         this.targetX = x;
         this.targetY = y;
      }
      this.search();
   }

   @Override
   public final synchronized void paint(Graphics graphics) {
      graphics.setColor(0xF0F0E0);
      graphics.fillRect(0, 0, COLUMNS * CELL, ROWS * CELL);
      graphics.setColor(WALL_COLOUR);
      for (int i = 0; i < this.map.length; i++) {
         if (this.map[i] != 0) {
            graphics.fillRect(i % COLUMNS * CELL, i / COLUMNS * CELL, CELL, CELL);
         }
      }
      graphics.setColor(PATH_COLOUR);
      for (int i = 1; i < this.finder.pathLength; i++) {
         int cell = this.finder.pathBuffer[i];
         graphics.fillRect(cell % COLUMNS * CELL + 5, cell / COLUMNS * CELL + 5, CELL - 10, CELL - 10);
      }
      graphics.setColor(TARGET_COLOUR);
      graphics.fillRect(this.targetX * CELL + 2, this.targetY * CELL + 2, CELL - 4, CELL - 4);
      graphics.setColor(DETECTIVE_COLOUR);
      graphics.fillRect(this.detectiveX * CELL + 2, this.detectiveY * CELL + 2, CELL - 4, CELL - 4);
   }
}
