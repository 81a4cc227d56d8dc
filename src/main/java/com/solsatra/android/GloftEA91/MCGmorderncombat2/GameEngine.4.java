package com.solsatra.android.GloftEA91.MCGmorderncombat2;

import javax.microedition.controls.bm;

public final class GameEngine extends GraphicsHelper {

   public static SpriteSheet[] fonts;

   public static Animator cursor;

   public static int pendingState;

   public static int fadeLevel;

   public static boolean busy;

   public static int mainState;

   public static int nextState;

   public static String currentText;

   public static int elapsedTicks2;

   public static int[] slotTimers;

   public static int currentDepth;

   static int lastLevel;

   static int[] levelIds;

   public static boolean[] flagArray;

   public static int levelIndex2;

   public static int bonusCount;

   public static boolean bonusUnlocked;

   private static String[] animNames;

   public static int objectCount;

   public static GameObject[] actorsB;

   private static boolean bonusReady;

   public static int levelNumber;

   public static boolean countFinished;

   static int[] bufferA;

   static int[][][] frameTable;

   public static int fadeTimer2;

   public static int rankIndex;

   public static int headerIndex;

   public static boolean advanceKeyActive;

   // Sorts the actors by ascending depth; a depth of -1 goes to the end.
   private static void sortActorsByDepth(int mode) {
      for(int i = 0; i < objectCount - 1; ++i) {
         for(int j = i; j < objectCount; ++j) {
            if(actorsB[i].depth > actorsB[j].depth || actorsB[i].depth == -1) {
               GameObject tmp = actorsB[i];
               actorsB[i] = actorsB[j];
               actorsB[j] = tmp;
            }
         }
      }
   }

   public static void enterState(int id) { playSoundIfAllowed(id, 1); }
   public static void dismissKey(int key) {
       for (int i = 0; i < 3; i++) {
           if (key == Animator.getSlotKey(i) && isAvailable(i)) {
               // Only the first matching slot among the three is cleared.
               Animator.clearSlot(i); break;
           }
       }
   }
   /**
    * Input is reset even for -1, which leaves the pending state unchanged.
    */
   private static void requestState(int state) {
       resetInputState();
       if (state != -1) { pendingState = state; busy = true; }
   }
   private static boolean isFinalLevel(int level) { return level == 12; }

   private static void runResultPhase(int phase) {
      int n;
      if(phase == 0) {
         unloadScene();
         GraphicsHelper.resetDirty();
         GraphicsHelper.resetFlags();
         n = levelIndex2;
         // 0 when the results meet the first threshold row, 1 for the second row, 2 otherwise
         rankIndex = bufferA[0] / 1000 <= frameTable[1][0][n] && bufferA[1] >= frameTable[1][1][n] && bufferA[2] <= frameTable[1][2][n] && bufferA[3] >= frameTable[1][3][n]? (bufferA[0] / 1000 <= frameTable[0][0][n] && bufferA[1] >= frameTable[0][1][n] && bufferA[2] <= frameTable[0][2][n] && bufferA[3] >= frameTable[0][3][n]? 0: 1): 2;
         // The current index and unlocked count are kept so that the advance below changes only
         // what saveGameState stores. Both are restored right after the save.
         int n1 = levelIndex2;
         int n2 = levelNumber;

         // This moves to the entry after the current one in levelIds. If the index is the last
         // entry, or is not listed, it stays unchanged.
         for(int i = 0; i < levelIds.length - 1; ++i) {
            if(levelIndex2 == levelIds[i]) {
               levelIndex2 = levelIds[i + 1];
               break;
            }
         }

         // levelNumber is one past the furthest level reached, capped at 11. Reaching level 7 with
         // levelNumber 5 gives 8.
         if(levelIndex2 >= levelNumber) {
            levelNumber = levelIndex2 + 1;
            if(levelNumber > 11) {
               levelNumber = 11;
            }
         }

         if(levelIndex2 >= 11 && bonusCount == 1 && !bonusUnlocked) {
            bonusUnlocked = true;
            bonusReady = true;
         }

         saveGameState(2);
         lastLevel = levelIndex2;
         levelNumber = n2;
         levelIndex2 = n1;
         playSoundIfAllowed(6, 1);
      }

      if(phase == 1) {
         // This fires once fadeLevel reaches 64.
         if(fadeLevel << 2 > 255) {
            requestState(21);
         }
      }

      if(phase == 2) {
         GraphicsHelper.currentGraphics.a(GraphicsHelper.getOffscreenImage(), 0, 0, 0);
         // This is the alpha byte of the fill, clamped to 255. A fadeLevel of 20 gives 200,
         // shifted to 0xC8000000, and the fill is fully opaque from 26 on.
         int fill = fadeLevel * 10;
         GraphicsHelper.fillBackground((fill > 255? 255: fill) << 24);
         GraphicsHelper.drawClippedRect(GraphicsHelper.currentGraphics, 0, 0, 240, 320);
         String levelCode;

         if(levelIndex2 == 10) {
            levelCode = GraphicsHelper.getStringAt(318);
         } else {
            levelCode = GraphicsHelper.getStringAt(313);
         }

         levelCode = fonts[6].wrapString(levelCode, 180);
         fonts[6].drawTextWithFlags(GraphicsHelper.currentGraphics, levelCode, 120, 160, 3);
      }

   }

   private static void handlePhase(int phase) {
      int i;
      int n;
      int n2;
      if(phase == 0) {
         // This is a copy of the next index, so levelIndex2 is not changed here.
         n = levelIndex2;

         for(i = 0; i < levelIds.length - 1; ++i) {
            if(n == levelIds[i]) {
               n = levelIds[i + 1];
               break;
            }
         }

         if(n >= 11) {
            setCursor(-1, 0, false);
         } else {
            setCursor(2, 0, false);
         }

         unloadScene();
         GraphicsHelper.resetDirty();
         GraphicsHelper.resetFlags();
         GraphicsHelper.randomInRange(0, 20);
         elapsedTicks2 = 0;
         // The resource pack is opened only if a layer is missing, and it is closed again after
         // loading.
         if(fonts[13] == null || fonts[14] == null) {
            GraphicsHelper.loadResource("/6");
            if(fonts[13] == null) {
               fonts[13] = createLayer(6, 1, 0, 0);
            }

            if(fonts[14] == null) {
               fonts[14] = createLayer(7, 1, 0, 0);
            }

            GraphicsHelper.closeAll();
         }

         countFinished = false;
         currentText = GraphicsHelper.getStringAt(46 + levelIndex2);
         // This is allocated once. Its four entries pair with bufferA[0..3].
         if(slotTimers == null) {
            slotTimers = new int[4];
         }

         for(i = 0; i < slotTimers.length; ++i) {
            slotTimers[i] = 0;
         }

         fadeTimer2 = 300;
         cursor = new Animator(fonts[14], 0, -100);
         cursor.setAnimation(rankIndex, 1);
         headerIndex = parseLevelCode(animNames[levelIndex2 << 1]);
      }

      if(phase == 1) {
         // From level 10 on, key 65536 no longer counts as an advance.
         if(levelIndex2 >= 10) {
            advanceKeyActive = false;
         } else {
            advanceKeyActive = isActive(65536);
         }

         if(countFinished && (isActive(32768) || advanceKeyActive)) {
            bonusReady = false;

            for(i = 0; i < levelIds.length - 1; ++i) {
               if(levelIndex2 == levelIds[i]) {
                  levelIndex2 = levelIds[i + 1];
                  break;
               }
            }

            flagArray[levelIndex2] = true;
            if(levelIndex2 >= levelNumber) {
               levelNumber = levelIndex2 + 1;
               if(levelNumber > 11) {
                  levelNumber = 11;
               }
            }

            // After the last level, the index is held at 10.
            if(levelIndex2 >= 11) {
               levelIndex2 = 10;
               ensureDialogImage();
               if(bonusCount == 1 && !bonusUnlocked) {
                  bonusUnlocked = true;
               }

               mainState = 2;
               nextState = 6;
               requestState(4);
            } else {
               if(isActive(65536)) {
                  playSoundIfAllowed(19, 1);
                  mainState = 2;
                  nextState = 6;
                  requestState(4);
               }

               // If both keys are pressed, this branch runs last, so its mainState and nextState
               // win.
               if(isActive(32768)) {
                  playSoundIfAllowed(20, 1);
                  nextState = 17;
                  mainState = 1;
                  requestState(4);
               }
            }
         }
      }

      if(phase == 2) {
         fonts[6].setActivePalette(0);
         if(fonts[1] != null) {
            fonts[1].drawFrame(GraphicsHelper.currentGraphics, 0, 0, 0, 0);
         }

         fonts[6].setActivePalette(0);
         fonts[13].drawFrame(GraphicsHelper.currentGraphics, headerIndex, 20, 40, 0);
         fonts[6].drawTextWithFlags(GraphicsHelper.currentGraphics, currentText, 20, 40, 36);
         // This is set to true before the rows are drawn, and any row still counting clears it. It
         // stays true only when every counter has reached its target.
         countFinished = true;

         for(n2 = 0; n2 < slotTimers.length; ++n2) {
            i = n2 + 304;
            // Row 2 shows string 315 instead of 306 when its value is 0 or 1.
            if(i == 306 && n2 == 2 && bufferA[n2] <= 1) {
               i = 315;
            }

            fonts[6].drawTextWithFlags(GraphicsHelper.currentGraphics, GraphicsHelper.getStringAt(i), 20, n2 * 20 + 90, 0);
            int val;
            if(n2 == 0) {
               SpriteSheet font = fonts[6];
               bm sprite = GraphicsHelper.currentGraphics;
               val = slotTimers[n2];
               String km;
               if(bufferA == null) {
                  km = null;
               } else {
                  // formats the seconds as m:ss
                  n = val / 60 / 60 * 60;
                  int brightness = (val - n) / 60;
                  n = val % 60;
                  km = String.valueOf(n);
                  if(n < 10) {
                     km = new StringBuffer().append("0").append(km).toString();
                  }

                  km = new StringBuffer().append(brightness).append(":").append(km).toString();
               }

               font.drawTextWithFlags(sprite, km, 200, n2 * 20 + 90, 24);
               // Row 0 holds milliseconds and counts in seconds. Targets over 20 s step by 1/20 of
               // the target each frame, so a 90 s target grows by 4 per frame and is clamped at
               // 90.
               if(slotTimers[n2] < bufferA[n2] / 1000) {
                  if(bufferA[n2] / 1000 > 20) {
                     slotTimers[n2] += bufferA[n2] / 1000 / 20;
                  } else {
                     int[] hitTimes = slotTimers;
                     hitTimes[n2]++;
                  }

                  if(slotTimers[n2] > bufferA[n2] / 1000) {
                     slotTimers[n2] = bufferA[n2] / 1000;
                  }

                  countFinished = false;
               }
            } else {
               fonts[6].drawTextWithFlags(GraphicsHelper.currentGraphics, new StringBuffer().append(slotTimers[n2]).toString(), 200, n2 * 20 + 90, 24);
               if(slotTimers[n2] < bufferA[n2]) {
                  // The step size depends on the counter, not the target. It counts by 1 until it
                  // passes 20, then jumps by target/20. With a target of 100, it reaches 21 in 21
                  // frames and then adds 5 per frame.
                  if(slotTimers[n2] > 20) {
                     slotTimers[n2] += bufferA[n2] / 20;
                  } else {
                     ++slotTimers[n2];
                  }

                  if(slotTimers[n2] > bufferA[n2]) {
                     slotTimers[n2] = bufferA[n2];
                  }

                  countFinished = false;
               }
            }
         }

         String text = GraphicsHelper.getStringAt(316);
         text = fonts[6].wrapString(text, 180);
         if(blinkOn() && levelIndex2 == 10 && bonusCount == 1 && bonusReady && headerIndex == 2) {
            fonts[6].drawTextWithFlags(GraphicsHelper.currentGraphics, text, 120, 260, 3);
         }

         // The cursor only animates once all four counters have stopped. countFinished is then
         // cleared and set again only when the scale reaches 100, so phase 1 accepts the advance
         // keys only after the scale-in ends. From 300, at 20 per frame, that takes 10 frames.
         if(countFinished) {
            countFinished = false;
            cursor.setPosition(120, 210);
            fadeTimer2 -= 20;
            if(fadeTimer2 <= 100) {
               fadeTimer2 = 100;
               countFinished = true;
            }

            cursor.scale = fadeTimer2;
            cursor.update(GraphicsHelper.frameDelta);
            cursor.draw();
         }
      }

      // This clears the results so the next screen starts counting from zero.
      if(phase == 3) {
         for(n = 0; n < slotTimers.length; ++n) {
            bufferA[n] = 0;
            slotTimers[n] = 0;
         }

         cursor = null;
      }

   }
}
