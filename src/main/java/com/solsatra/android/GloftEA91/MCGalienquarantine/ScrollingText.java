/*
 * Shows a run of game strings, from index first to last inclusive, in a text box that slides in,
 * pages through wrapped lines, then slides out. start creates two shared static panels and
 * computes the lines per page. Each frame, update moves the slide offset by 8 and turns pages
 * either after a timed pause or on a key press. draw places the side panel from that offset and
 * prints the current page once the box is fully in. After sliding out, the instance resets itself
 * and goes inactive.
 */
package com.solsatra.android.GloftEA91.MCGalienquarantine;

final class ScrollingText {

   private FontRenderer textSource = null;
   private int delayFrames = 0;
   private int pauseCounter = 0;
   /**
    * Starting line of the current page in the wrapped text. It grows by levelCount per page and
    * returns to 0 for each new string.
    */
   private int charOffset = 0;
   /**
    * True from start until the last page is done. While true the box slides in and pages; once
    * false it slides out and then resets.
    */
   private boolean reversing = false;
   /**
    * Slide position in pixels: -50 is fully out and 0 is fully in. It moves by 8 per update.
    */
   private int scrollOffset = 0;
   private short[] lineWidths = null;
   private int startIndex;
   private int currentIndex;
   private int lastIndex;
   private int textWidth;
   private int offsetX;
   /**
    * Lines per page, recomputed by each start and shared by all instances, as are the two panels
    * below.
    */
   static int levelCount = 4;
   static Viewport mainPanel = null;
   static Viewport sidePanel = null;
   boolean active = false;
   boolean visible = true;

   /**
    * Codes are the characters '0' to '3' (48 to 51), each picking a side panel animation. Any
    * other character leaves the panel as it is.
    */
   private static void handleCode(int code) {
      switch(code) {
      case 48:
         sidePanel.setAnimation(4, -1);
         break;
      case 49:
         sidePanel.setAnimation(21, -1);
         break;
      case 50:
         sidePanel.setAnimation(24, -1);
         break;
      case 51:
         sidePanel.setAnimation(26, -1);
      }

   }

   static void releasePanels() {
      mainPanel = null;
      sidePanel = null;
   }

   // Strings starting with '#' carry a panel animation code in their second character.
   private String currentText() {
      String text = GameCanvas.getString(this.currentIndex);
      if(text.charAt(0) == '#') {
         text = text.substring(2, text.length());
      }

      return text;
   }

   final void start(FontRenderer source, int first, int last, int delay) {
      this.reset();
      this.textSource = source;
      this.startIndex = first;
      this.currentIndex = first;
      this.lastIndex = last;
      // A delay above 1000 is split: the part over 1000 becomes the frame delay and the box is
      // placed 220 pixels lower, so 1090 gives 90 frames at offset 220. Zero or negative means
      // pages turn only on a key press.
      if(delay <= 0) {
         this.delayFrames = 0;
      } else if(delay > 1000) {
         this.delayFrames = delay - 1000;
      } else {
         this.delayFrames = delay;
      }

      this.pauseCounter = 0;
      this.charOffset = 0;
      this.reversing = true;
      this.visible = true;
      this.textWidth = GameCanvas.getLayoutValue(15, 5, 5);
      this.scrollOffset = -50;
      if(delay <= 1000) {
         this.offsetX = 0;
      } else {
         this.offsetX = 220;
      }

      sidePanel = null;
      sidePanel = GameCanvas.createSidePanel();
      String text = GameCanvas.getString(this.currentIndex);
      if(text.charAt(0) == '#') {
         handleCode(text.charAt(1));
         text = text.substring(2, text.length());
      }

      this.lineWidths = this.textSource.wrapText(text, this.textWidth);
      mainPanel = null;
      Viewport panel = GameCanvas.createPanel(0, false);
      mainPanel = panel;
      panel.setPosition(mainPanel.x, mainPanel.y + this.offsetX);
      this.visible = true;
      // In key-press mode the softkey bar stays locked until the box resets after sliding out.
      if(this.delayFrames == 0 && GameCanvas.softkeyBar != null) {
         GameCanvas.softkeyBar.locked = true;
      }

      int fontIndex = 3;
      int lineHeight = GameCanvas.fonts[fontIndex].getFontHeight() + GameCanvas.fonts[3].getLineSpacing() + 2;
      int boxHeight = GameCanvas.getLayoutValue(15, 5, 6);
      // Box height over line height with integer division: a 60 pixel box and 14 pixel lines give
      // 4 lines per page.
      levelCount = boxHeight / lineHeight;
      if(this.delayFrames > 0) {
         int lineCount;
         // The first element of the wrapped array is read as the line count.
         if(this.lineWidths[0] > 0) {
            lineCount = this.lineWidths[0];
         } else {
            lineCount = 1;
         }

         // spread the delay over the number of pages
         this.delayFrames /= (lineCount - 1) / levelCount + 1;
      }

      this.active = true;
   }

   /**
    * Clearing active stops both draw and update. The shared panels are kept.
    */
   final void reset() {
      this.textSource = null;
      this.lineWidths = null;
      this.active = false;
   }

   final void draw() {
      // Nothing is drawn while the engine is interrupted in game state 13.
      if(this.active && (!Engine.isInterrupted() || GameCanvas.gameState != 13)) {
         // With offsetX 0 the box comes from above; with 220 the offset is mirrored and it comes
         // from below. At scrollOffset -50 and offsetX 220, the side panel sits 270 pixels plus
         // the layout value down.
         sidePanel.setPosition(sidePanel.x, this.offsetX + (this.offsetX == 0?this.scrollOffset:-this.scrollOffset) + GameCanvas.getLayoutValue(15, 3, 3));
         if(!mainPanel.isAnimationOver()) {
            mainPanel.paint();
         } else {
            GameCanvas.drawSoftkey(1, this.offsetX);
         }

         if(!this.visible) {
            sidePanel.paintFrame(0);
         }

         sidePanel.paint();
         // Text appears only once the slide-in has reached 0.
         if(this.scrollOffset >= 0) {
            String text = GameCanvas.getString(this.currentIndex);
            if(text.charAt(0) == 35) {
               handleCode(text.charAt(1));
               text = text.substring(2, text.length());
            }

            StringBuffer buffer = new StringBuffer("\\0");
            GameCanvas.drawWrappedText(buffer.append(text).toString(), 15, 5, 0, this.offsetX, this.charOffset, levelCount);
            if(this.delayFrames <= 0 && this.visible) {
               GameCanvas.drawSoftkey(2, this.offsetX);
            }

            if(!this.visible) {
               GameCanvas.drawLayoutElement(15, 4, this.offsetX);
            }
         }
      }

   }

   final void update() {
      // Updates stop while the box is hidden during paging, but a slide-out still runs.
      if(this.active && (this.visible || !this.reversing)) {
         GameCanvas.updateLayout(15);
         if(!mainPanel.isAnimationOver()) {
            mainPanel.update(Engine.frameTime);
         }

         sidePanel.update(Engine.frameTime);
         // From -50, steps of 8 reach 0 on the seventh update, with the overshoot clamped.
         if(this.reversing && this.scrollOffset < 0) {
            this.scrollOffset += 8;
            if(this.scrollOffset >= 0) {
               this.scrollOffset = 0;
            }
         } else if(!this.reversing) {
            // Slides out past -50, from 0 down to -56 in seven steps, and resets on the next
            // update. In key-press mode it also unlocks the softkey bar.
            if(this.scrollOffset > -50) {
               this.scrollOffset -= 8;
            } else if((this != null?0:1) == 0) {
               this.reset();
               if(this.delayFrames == 0 && GameCanvas.softkeyBar != null) {
                  GameCanvas.softkeyBar.locked = false;
               }
            }
         } else {
            // The counter is capped at delayFrames, so in key-press mode it stays at 0.
            ++this.pauseCounter;
            if(this.pauseCounter > this.delayFrames) {
               this.pauseCounter = this.delayFrames;
            }

            // A page turns when the timed pause has run out or, with no delay, on key mask 16416,
            // which also plays sound 26.
            if(this.delayFrames > 0 && this.pauseCounter == this.delayFrames || this.delayFrames <= 0 && GameCanvas.isKeyPressed(16416)) {
               if(this.delayFrames <= 0 && GameCanvas.isKeyPressed(16416)) {
                  GameCanvas.playSound(26);
               }

               this.lineWidths = this.textSource.wrapText(this.currentText(), this.textWidth);
               // If lines remain past this page, move down one page. Otherwise move to the next
               // string while one remains up to lastIndex.
               if(this.charOffset + levelCount < this.lineWidths[0]) {
                  this.charOffset += levelCount;
                  this.pauseCounter = 0;
               } else if(this.currentIndex < this.lastIndex && this.startIndex < this.lastIndex) {
                  if(this.startIndex < this.currentIndex) {
                     this.startIndex = this.currentIndex;
                  }

                  ++this.startIndex;
                  ++this.currentIndex;
                  this.charOffset = 0;
                  this.pauseCounter = 0;
                  this.lineWidths = this.textSource.wrapText(this.currentText(), this.textWidth);
               } else if((this != null?0:1) != 0) {
                  this.reversing = false;
                  GameCanvas.dialogBox.locked = false;
               } else {
                  // After the last page of the last string, the next update starts the slide-out.
                  this.reversing = false;
               }
            }
         }

      }
   }

   final boolean isActive() {
      return this.active;
   }

   final boolean isExpired() {
      // True when no timed delay is in force, so pages wait for a key. The integer division in
      // start can also bring a short delay to 0, as with 2 frames over 3 pages.
      return this.delayFrames <= 0;
   }
}
