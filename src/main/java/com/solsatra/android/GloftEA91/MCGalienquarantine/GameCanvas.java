package com.solsatra.android.GloftEA91.MCGalienquarantine;

import javax.microedition.controls.Graphics;

/**
 * Stand-in, to be completed with the game: the game's canvas and thread. None of the game (levels,
 * aliens, menus, texts, layouts, sounds, saves) is in the tree, so this runs the loading screen
 * (LoadScreen) for LOADING_FRAMES frames, then the opening story in ScrollingText's paged box over
 * a placeholder text table (key 5 turns the page), then a screen with the support link
 * (SmsRmsConfig). It holds the statics that ScrollingText uses.
 */
final class GameCanvas extends javax.microedition.controls.GameCanvas implements Runnable {
   static final int LOADING = 0;
   static final int STORY = 1;
   static final int SUPPORT = 2;
   static final int LOADING_FRAMES = 10;
   /**
    * Key bits of isKeyPressed: 5 (fire) and the left softkey.
    */
   static final int KEY_FIRE = 0x20;
   static final int KEY_SOFT_LEFT = 0x4000;
   static final int BOX_COLOUR = 0x203050;

   static int gameState;
   static Viewport softkeyBar;
   static Viewport dialogBox;
   static FontRenderer[] fonts = {new FontRenderer(10, 2), new FontRenderer(10, 2), new FontRenderer(12, 2), new FontRenderer(10, 4)};
   /**
    * The graphics of the frame being painted; null between frames.
    */
   static Graphics graphics;
   /**
    * The sound last started; the game's sounds are not in the tree.
    */
   static int soundPlaying = -1;
   static String supportUrl;

   /**
    * Placeholder texts; '#' and a digit in front pick the side panel's animation.
    */
   private static final String[] texts = {
         "#1This placeholder stands for the opening story of the game, whose texts are not in the tree. It is long enough to fill more than one page of the text box, so key 5 turns to the next page.",
         "#2A second text follows the first in the same box.",
         "Press 5 to close the box."};
   /**
    * Layout 15, the story box: element 3 the side panel, 4 the wait mark, 5 the text box; fields
    * 0 and 1 are x and y, 3 the side panel's y, 5 and 6 width and height.
    */
   private static final int[][] storyLayout = {{}, {}, {}, {20, 170, 0, 170, 0, 60, 60}, {212, 296, 0, 0, 0, 8, 8}, {20, 234, 0, 0, 0, 200, 72}};

   /**
    * The game whose loop runs; a loop ends once it is no longer the current one.
    */
   private static GameCanvas current;

   final ScrollingText story = new ScrollingText();
   private int frame;
   private int keys;
   private int keysSeen;

   GameCanvas() {
      current = this;
      gameState = LOADING;
      supportUrl = null;
      softkeyBar = new Viewport(0, 300, 240, 20, 0x101010);
      dialogBox = new Viewport(20, 234, 200, 72, BOX_COLOUR);
      LoadScreen.start("");
      LoadScreen.activate();
   }

   /**
    * Ends the loop; the story box is closed first, as releasePanels asks.
    */
   static void release() {
      GameCanvas screen = current;
      current = null;
      if (screen != null) {
         synchronized (screen) {
            screen.story.reset();
            ScrollingText.releasePanels();
         }
      }
   }

   static String getString(int id) {
      return texts[id];
   }

   static int getLayoutValue(int layout, int element, int field) {
      return storyLayout[element][field];
   }

   static Viewport createSidePanel() {
      Viewport panel = new Viewport(getLayoutValue(15, 3, 0), getLayoutValue(15, 3, 1), getLayoutValue(15, 3, 5), getLayoutValue(15, 3, 6), 0x406040);
      panel.setAnimation(0, -1);
      return panel;
   }

   static Viewport createPanel(int animation, boolean unused) {
      Viewport panel = new Viewport(getLayoutValue(15, 5, 0), getLayoutValue(15, 5, 1), getLayoutValue(15, 5, 5), getLayoutValue(15, 5, 6), BOX_COLOUR);
      panel.setAnimation(animation, 1);
      return panel;
   }

   /**
    * Softkey 1 is the open text box, 2 the "next" mark at its corner; offsetY moves both down.
    */
   static void drawSoftkey(int softkey, int offsetY) {
      if (softkey == 1) {
         graphics.setColor(BOX_COLOUR);
         graphics.fillRect(getLayoutValue(15, 5, 0), getLayoutValue(15, 5, 1) + offsetY, getLayoutValue(15, 5, 5), getLayoutValue(15, 5, 6));
      } else {
         graphics.setColor(0xFFFFFF);
         graphics.fillTriangle(210, 300 + offsetY, 220, 300 + offsetY, 215, 306 + offsetY);
      }
   }

   /**
    * Draws lineCount lines of text from firstLine on, wrapped to the width of the layout's
    * element; a leading '\' and a digit (the text's colour code) are not drawn.
    */
   static void drawWrappedText(String text, int layout, int element, int unused, int offsetY, int firstLine, int lineCount) {
      if (text.startsWith("\\")) {
         text = text.substring(2);
      }
      FontRenderer font = fonts[3];
      short[] ends = font.wrapText(text, getLayoutValue(layout, element, 5));
      int lineHeight = font.getFontHeight() + font.getLineSpacing() + 2;
      graphics.setColor(0xFFFFFF);
      for (int line = firstLine; line < firstLine + lineCount && line < ends[0]; line++) {
         int start = line == 0 ? 0 : ends[line];
         String shown = text.substring(start, ends[line + 1]).trim();
         graphics.drawString(shown, getLayoutValue(layout, element, 0) + 4, getLayoutValue(layout, element, 1) + offsetY + (line - firstLine) * lineHeight + 2, 20);
      }
   }

   static void drawLayoutElement(int layout, int element, int offsetY) {
      graphics.setColor(0xFFFFFF);
      graphics.fillRect(getLayoutValue(layout, element, 0), getLayoutValue(layout, element, 1) + offsetY, getLayoutValue(layout, element, 5), getLayoutValue(layout, element, 6));
   }

   /**
    * The layouts' own animations are not in the tree; nothing moves.
    */
   static void updateLayout(int layout) {
   }

   static boolean isKeyPressed(int mask) {
      GameCanvas screen = current;
      return screen != null && (screen.keysSeen & mask) != 0;
   }

   /**
    * Sound plays only while the launcher's sound setting is on.
    */
   static void playSound(int id) {
      if (!QuarantineEngine.soundMuted && GameSettings.useSound) {
         soundPlaying = id;
      }
   }

   @Override
   public final void run() {
      long last = System.currentTimeMillis();
      while (current == this) {
         long now = System.currentTimeMillis();
         Engine.frameTime = (int) (now - last);
         last = now;
         this.step();
         invalidateView();
         try {
            Thread.sleep(50L);
         } catch (InterruptedException e) {
         }
      }
   }

   private synchronized void step() {
      this.keysSeen = this.keys;
      this.keys = 0;
      if (gameState == LOADING) {
         if (++this.frame >= LOADING_FRAMES) {
            gameState = STORY;
            this.story.start(fonts[3], 0, texts.length - 1, 0);
         }
      } else if (gameState == STORY) {
         this.story.update();
         if (!this.story.isActive()) {
            gameState = SUPPORT;
            supportUrl = SmsRmsConfig.buildSmsUrl();
         }
      }
   }

   @Override
   public final synchronized void keyPressed(int keyCode) {
      if (keyCode == '5') {
         this.keys |= KEY_FIRE;
      } else if (keyCode == GameSettings.fallbackCodeA) {
         this.keys |= KEY_SOFT_LEFT;
      }
   }

   @Override
   public final void hideNotify() {
      Engine.interrupted = true;
      LoadScreen.setSuspended(true);
   }

   @Override
   public final void showNotify() {
      Engine.interrupted = false;
      LoadScreen.setSuspended(false);
   }

   @Override
   public final synchronized void paint(Graphics g) {
      graphics = g;
      g.setColor(0);
      g.fillRect(0, 0, GameSettings.screenWidth, GameSettings.screenHeight);
      if (gameState == LOADING) {
         LoadScreen.paint(g);
         // LoadScreen leaves an empty clip behind.
         Point2.clearScreen(g);
         g.setColor(0xFF0000);
         g.fillRect(20, 150, 200 * this.frame / LOADING_FRAMES, 10);
      } else if (gameState == STORY) {
         this.story.draw();
      } else {
         g.setColor(0xFFFFFF);
         g.drawString(supportUrl != null ? supportUrl : "-", 4, 150, 20);
      }
      graphics = null;
   }
}
