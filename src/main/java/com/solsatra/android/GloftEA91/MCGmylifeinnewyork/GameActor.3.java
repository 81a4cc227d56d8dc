package com.solsatra.android.GloftEA91.MCGmylifeinnewyork;

import javax.microedition.controls.bm;

final class GameActor implements TableConstants {
   public static GameActor focusActor;
   static SoundPlayer commonPlayer;
   public static GameActor hero;
   static int currentState;
   static int idleTicks;
   static int soundTotal;
   static int timeLeft;
   static boolean altSound;
   static int slotIndex;
   static int hiddenFlagMask;
   static int inputDy;
   public static boolean wakeUp;
   public static boolean forceTransition;
   static int soundId = -1;
   static int[] tmpPath = new int[4];
   static int turnCount;
   static int currentLevel;
   static int homeRow;
   static int homeX;
   static int homeAltX;
   static int homeY;
   static int homeAltY;
   static int offsetAttrIndex;
   static int auxIndex;
   public static int lastEffect;
   static boolean attackFlag;
   static boolean autoRun;
   static int[] prevBounds;
   static int[] savedPath;
   Level frame;
   GameActor[][] grid;
   private SoundPlayer auxSprite;
   GameActor parent;
   GameActor[] children;
   GameActor[] buildList;
   private GameActor[] attachedUnits;
   SoundPlayer sprite;
   int prevBoundsY;
   int flags;
   int posX;
   short typeId;
   int posY;
   int actorType;
   int drawX;
   int nextPosX;
   int nextPosY;
   int[] attrs;
   int autoFace;
   int direction;
   int drawY;
   boolean initialized;
   int[] cellFlags;
   int[] bounds;
   int subIndex;
   int boundsX;
   int boundsY;
   int row;
   int prevBoundsX;
   boolean hasAttached;
   private boolean suspended;
   int heightOffset;
   int ownerType = -1;
   GameActor carrier = null;
   boolean dead = false;
   boolean active = true;
   int prevType = -1;
   boolean holdFire = false;
   int baseFrame = -1;
   int patrolX = -1;
   int patrolFallback = -1;
   int altPatrolX = -1;
   int patrolY = -1;
   int altPatrolY = -1;
   public int cooldown = -2;
   public boolean engaged = false;
   public int coins = 0;
   public boolean useAltSeq = false;
   public int sideCode = -1;
   private int bumpMode = 0;
   SoundPlayer primaryPath = null;
   SoundPlayer bubble = null;

   final void update() {
      if (!this.initialized) {
         this.initialize();
      }

      if (!this.dead) {
         // positions are kept in 1/16 pixel units
         switch(this.actorType) {
         case 3:
            // The shift floors the position. A posX of 1000 gives drawX 62.
            this.drawX = this.posX >> 4;
            this.drawY = this.posY >> 4;
            this.refreshView(this.drawX, this.drawY);
            this.sprite.setPosition(this.drawX - PopupSoftkeys.cameraX, this.drawY - PopupSoftkeys.cameraY);
            // The actor gets a depth row and enters the sorted draw list only when computeBounds
            // reports true; otherwise it keeps its old row.
            if (this.computeBounds()) {
               this.row = PopupSoftkeys.depthMap[this.boundsX][this.boundsY];
               insertSorted(this);
            }
            break;
         case 4:
            this.drawX = this.posX >> 4;
            this.drawY = this.posY >> 4;
            this.refreshView(this.drawX, this.drawY);
            this.sprite.setPosition(this.drawX - PopupSoftkeys.cameraX, this.drawY - PopupSoftkeys.cameraY);
            if (this.computeBounds()) {
               this.row = PopupSoftkeys.depthMap[this.boundsX][this.boundsY];
               insertSorted(this);
            }
            break;
         default:
            break;
         }
      }

   }

   final void drawSelection() {
      if (soundId >= 0 && timeLeft > 0) {
         // The fade fraction is timeLeft out of soundTotal, scaled to 0..255. For example, 15 of
         // 30 ticks gives 127. soundTotal must be nonzero whenever timeLeft is positive.
         int alpha = timeLeft * 255 / soundTotal;
         this.frame.blendPalette(0, PopupSoftkeys.baseColor, alpha);
         int x = hero.sprite.x;
         int y = hero.sprite.y;
         PopupSoftkeys.setElementParam(53, hiddenFlagMask, 8, PopupSoftkeys.baseColor);
         PopupSoftkeys.setElementPosition(53, hiddenFlagMask, x, y);
         PopupSoftkeys.resetElement(53, slotIndex);
         short paletteId = PopupSoftkeys.getTableValue(53, slotIndex, 7);
         short paletteIndex = PopupSoftkeys.getTableValue(53, slotIndex, 8);
         int color = PopupSoftkeys.paletteColors[paletteId];
         PopupSoftkeys.palettes[paletteId].blendPalette(paletteIndex, color, alpha);
         PopupSoftkeys.setElementParam(53, slotIndex, 8, color);
         String text;
         if (altSound) {
            text = Utils.formatSingle(PopupSoftkeys.getString(2234), PopupSoftkeys.getString(soundId));
         } else {
            text = Utils.formatSingle(PopupSoftkeys.getString(2233), PopupSoftkeys.getString(soundId));
         }

         PopupSoftkeys.drawElementText(text, 53, slotIndex, x, y);
      }

   }

   public final void drawUnit() {
      switch(this.actorType) {
      case 3:
      case 4:
         if (!this.dead) {
            int x = this.sprite.x;
            int y = this.sprite.y;
            boolean shifted = false;
            int anim;
            // some animation ranges of this actor type are drawn with an extra offset pass
            if (this.actorType == 4 && PopupSoftkeys.selectedSlot == -1 && PopupSoftkeys.isCategoryUnlocked(PopupSoftkeys.typeCategory(this.attrs[18]))) {
               anim = this.sprite.anim;
               if (0 <= anim && anim <= 5 || 12 <= anim && anim <= 17 || 20 <= anim && anim <= 39 || 42 <= anim && anim <= 93
                     || 100 <= anim && anim <= 149 || 156 <= anim && anim <= 217 || 224 <= anim && anim <= 281
                     || 284 <= anim && anim <= 339 || 344 <= anim && anim <= 355 || 360 <= anim && anim <= 361
                     || 364 <= anim && anim <= 379) {
                  shifted = true;
               }
            }

            // The pass drawn before the body ends up beneath the actor, and the pass drawn after
            // ends up on top, so both calls must stay around drawActor.
            if (shifted) {
               this.drawAtOffset(false, x, y);
            }

            anim = this.sprite.anim;
            int frameIndex = this.sprite.frameIndex;
            boolean isPlayer = this.attrs[0] == 0;
            drawActor(Utils.graphics, this.attrs, isPlayer, this.frame, anim, frameIndex, x, y, this.direction);
            if (shifted) {
               this.drawAtOffset(true, x, y);
            }

            if (!PopupSoftkeys.hideOverlays) {
               bm graphics = Utils.graphics;
               SoundPlayer overlay = null;
               int overlayX = 0;
               int overlayY = 0;
               if (this.actorType == 4) {
                  if (this.engaged) {
                     if ((this.holdFire || wakeUp) && focusActor.typeId == this.typeId) {
                        attackFlag = true;
                     }
                  } else if ((this.attrs[21] == 6 && this.attrs[22] == 8 || this.attrs[21] == 8 || PopupSoftkeys.isBusy(this)) && PopupSoftkeys.gameState[0] != 5 && this.bubble.anim >= 0) {
                     // attrs[57] counts frames down to the next bubble restart.
                     this.attrs[57]--;
                     if (this.attrs[57] <= 0) {
                        // abs of nextInt() % 100 lies in 0..99, so the next wait is 100..199
                        // frames.
                        this.attrs[57] = PopupSoftkeys.abs(PopupSoftkeys.random.nextInt() % 100) + 100;
                        this.bubble.setAnim(this.bubble.anim, 1, true);
                     }

                     // The bubble is drawn and counted into the bounds only while prevType is -1.
                     if (this.prevType == -1) {
                        overlay = this.bubble;
                        overlayX = x;
                        overlayY = y - 80;
                        drawPlayer(this.bubble, overlayX, overlayY);
                     }
                  } else {
                     int effect = PopupSoftkeys.pickEffect(lastEffect, 1);
                     this.primaryPath.setAnim(effect, 1, true);
                  }

                  if ((this.sprite.anim == 90 || this.sprite.anim == 91) && this.cooldown >= -1) {
                     // Cycles through effect frames 329..337 as frameCounter advances.
                     PopupSoftkeys.effectSprite.drawEffect(graphics, 329 + PopupSoftkeys.frameCounter % 9, x, y - 64, 0, 0, 0);
                  }
               } else {
                  overlayY = 0;
                  overlayX = 0;
                  overlay = null;
               }

               if (this.actorType == 3 && PopupSoftkeys.sceneId == 14) {
                  if (PopupSoftkeys.saveData[41] < 30) {
                     // Cycles through effect frames 323..327.
                     PopupSoftkeys.effectSprite.drawEffect(graphics, 323 + PopupSoftkeys.frameCounter % 5, x, y - 80, 0, 0, 0);
                  }

                  if (currentLevel >= 0) {
                     int actorIndex = PopupSoftkeys.findActorIndex(currentLevel);
                     if (actorIndex >= 0) {
                        GameActor target = PopupSoftkeys.actors[actorIndex];
                        if (target != null) {
                           switch(target.actorType) {
                           case 4:
                              turnCount = 200;
                              autoRun = true;
                              break;
                           case 19:
                              ++turnCount;
                           }
                        }
                     }
                  } else if (currentState == 0 && PopupSoftkeys.gameState[0] == 0) {
                     // The checks run in priority order, and only the first stat that matches sets
                     // turnCount.
                     if (PopupSoftkeys.saveData[40] >= 70) {
                        turnCount = 100;
                     } else if (PopupSoftkeys.saveData[42] >= 70) {
                        turnCount = 101;
                     } else if (PopupSoftkeys.saveData[39] >= 70) {
                        turnCount = 102;
                     } else if (PopupSoftkeys.saveData[41] < 30) {
                        turnCount = 103;
                     }
                  }
               }

               // The overlay was placed in screen coordinates, so adding the camera converts its
               // rectangle back to world space before it is merged into bounds.
               if (overlay != null && overlay.anim != SoundPlayer.emptyAnim) {
                  int overlayAnim = overlay.anim;
                  int overlayFrame = overlay.frameIndex;
                  overlay.source.getFrameRect(tmpPath, overlayAnim, overlayFrame, overlayX + PopupSoftkeys.cameraX, overlayY + PopupSoftkeys.cameraY, 0);
                  PopupSoftkeys.unionRect(this.bounds, tmpPath);
               }
            }
         }
         break;
      case 24: {
         int anim = this.sprite.anim;
         int frameIndex = this.sprite.frameIndex;
         boolean isPlayer = this.attrs[0] == 0;
         drawActor(Utils.graphics, this.attrs, isPlayer, this.frame, anim, frameIndex, this.drawX, this.drawY, this.direction);
         break;
      }
      case 26: {
         // attrs[2] out of attrs[1] gives alpha 0..255. For example, 10 of 40 gives 63. attrs[1]
         // must not be zero.
         int alpha = this.attrs[2] * 255 / this.attrs[1];
         int offsetY = Utils.tileCenter(this.drawY);
         this.frame.blendPalette(0, PopupSoftkeys.baseColor, alpha);
         short baseX = PopupSoftkeys.getTableValue(53, this.attrs[5], 2);
         short baseY = PopupSoftkeys.getTableValue(53, this.attrs[5], 3);
         this.sprite.setPosition(baseX, baseY + offsetY);
         this.sprite.tick();
         PopupSoftkeys.resetElement(53, this.attrs[7]);
         short paletteId = PopupSoftkeys.getTableValue(53, this.attrs[7], 7);
         short paletteIndex = PopupSoftkeys.getTableValue(53, this.attrs[7], 8);
         int color = PopupSoftkeys.paletteColors[paletteId];
         PopupSoftkeys.palettes[paletteId].blendPalette(paletteIndex, color, alpha);
         PopupSoftkeys.setElementParam(53, this.attrs[7], 8, color);
         PopupSoftkeys.drawElementValue(this.attrs[4], 53, this.attrs[7], 0, offsetY);
         short bubbleX = PopupSoftkeys.getTableValue(53, this.attrs[6], 2);
         short bubbleY = PopupSoftkeys.getTableValue(53, this.attrs[6], 3);
         this.bubble.setPosition(bubbleX, offsetY + bubbleY);
         this.bubble.tick();
         break;
      }
      default:
      }
   }

   final void drawTiles() {
      // An actor with none of flag bits 1..3 set is always eligible. Otherwise at least one of its
      // bits must be in visibleFlags. Actors outside the view rectangle are skipped as well.
      if (this.ownerType == PopupSoftkeys.currentZone && !this.dead && ((this.flags & 0xe) == 0 || (this.flags & PopupSoftkeys.visibleFlags) != 0)
            && Utils.intersects(this.bounds, PopupSoftkeys.viewLeft, PopupSoftkeys.viewTop, PopupSoftkeys.viewRight, PopupSoftkeys.viewBottom)) {
         int tile = this.attrs[6];
         this.frame.selectPalette(this.attrs[7]);
         int rowStepX = this.attrs[11];
         int rowStepY = this.attrs[12];
         int colStepX = this.attrs[13];
         int colStepY = this.attrs[14];
         int rows = this.attrs[8];
         int cols = this.attrs[9];
         int rowX = this.drawX - PopupSoftkeys.cameraX;
         int rowY = this.drawY - PopupSoftkeys.cameraY;

         // draw the tile as a rows x cols grid, stepping along both axes
         for(int rowIndex = 0; rowIndex < rows; ++rowIndex) {
            int tileX = rowX;
            int tileY = rowY;

            for(int colIndex = 0; colIndex < cols; ++colIndex) {
               this.frame.drawFrame(Utils.graphics, tile, 0, tileX, tileY, 0);
               tileX += colStepX;
               tileY += colStepY;
            }

            rowX += rowStepX;
            rowY += rowStepY;
         }
      }

   }

   final void reset() {
      this.setMode(0);
      idleTicks = 0;
      inputDy = 0;
      Utils.resetTimer();
   }

   final void initSprites() {
      this.baseFrame = 0;
      this.patrolX = homeRow;
      this.patrolFallback = homeX;
      this.altPatrolX = homeAltX;
      this.patrolY = homeY;
      this.altPatrolY = homeAltY;
   }

   final void initLinks() {
      if (this.actorType != 3) {
         if (this.isReady()) {
            // attrs 46..51 hold three pairs of consecutive animations. Each pair is a base and
            // base+1, and autoFace later picks one of the two.
            this.attrs[46] = this.altPatrolX;
            this.attrs[47] = this.altPatrolX + 1;
            this.attrs[48] = this.altPatrolY;
            this.attrs[49] = this.altPatrolY + 1;
            this.attrs[50] = this.patrolFallback;
            this.attrs[51] = this.patrolFallback + 1;
         } else if (PopupSoftkeys.secondaryMode && this.sideCode >= 0) {
            this.attrs[46] = 150;
            this.attrs[47] = 151;
            this.attrs[48] = 342;
            this.attrs[49] = 343;
            this.attrs[50] = 150;
            this.attrs[51] = 151;
         } else {
            this.attrs[46] = this.patrolX;
            this.attrs[47] = this.patrolX + 1;
            this.attrs[48] = this.patrolY;
            this.attrs[49] = this.patrolY + 1;
            this.attrs[50] = this.baseFrame;
            this.attrs[51] = this.baseFrame + 1;
         }
      }

   }

   public final void collideWith(GameActor other) {
      this.nextPosX = -1;
      this.nextPosY = -1;
      // Links this actor to other by its object index, which releaseChildren and getOwnerUnit read
      // back.
      this.attrs[64] = PopupSoftkeys.indexOf(other);
      ++other.attrs[4];
      if (other.attrs[0] == 4) {
         // other.attrs[4] has just been incremented, so it equals 1 only for the first actor to
         // collide with other.
         this.useAltSeq = other.attrs[4] == 1;
      }

   }

   public final void updateRally() {
      if (autoRun && focusActor != null) {
         int x = this.sprite.x;
         int y = this.sprite.y;
         if (this.holdFire || (currentState == 6 || PopupSoftkeys.inEvent) && forceTransition) {
            if (PopupSoftkeys.primaryTarget >= 0 && this.primaryPath.anim >= 0 && !this.primaryPath.isFinished()) {
               drawPlayer(this.primaryPath, x, y - 80);
            } else if (PopupSoftkeys.secondaryTarget >= 0) {
               drawPlayer(PopupSoftkeys.hudSprite, x, y - 80);
            }
         }
      }

   }

   final void resetAnimation() {
      this.attrs[3] = 0;
      this.setState(0);
   }

   public final void resetState() {
      this.attrs[36] = 0;
      this.attrs[21] = 0;
      this.attrs[22] = 0;
      this.attrs[23] = 0;
      // initLinks must run first, because attrs[50] is read right after it.
      this.initLinks();
      int idleAnim = this.attrs[50];
      this.setAction(idleAnim + this.autoFace);
   }

   public final void spawnChild() {
      int slot = PopupSoftkeys.allocSlot(true);
      PopupSoftkeys.objects[slot] = create(23, -1, PopupSoftkeys.toShortArray(PopupSoftkeys.tables[38][101]), slot);
      PopupSoftkeys.objects[slot].boundsX = this.boundsX;
      PopupSoftkeys.objects[slot].boundsY = this.boundsY;
      // The screen position is the tile offset plus the owning zone's origin.
      PopupSoftkeys.objects[slot].drawX = PopupSoftkeys.tileToScreenX(this.boundsX, this.boundsY) + PopupSoftkeys.zones[this.ownerType].drawX;
      PopupSoftkeys.objects[slot].drawY = PopupSoftkeys.tileToScreenY(this.boundsX, this.boundsY) + PopupSoftkeys.zones[this.ownerType].drawY;
      PopupSoftkeys.objects[slot].ownerType = this.ownerType;
      PopupSoftkeys.occupyTile(slot, this.boundsX, this.boundsY);
      PopupSoftkeys.refreshZone(this.ownerType);
      this.setAnimIndex(2, false);
      this.resetState();
   }

   public final void chooseFrame() {
      int bonus = PopupSoftkeys.getCurrentBonus();
      int score = PopupSoftkeys.getCurrentScore();
      int level = 0;

      // highest threshold the score reaches
      for(int step = 4; step >= 0; --step) {
         if (score >= PopupSoftkeys.getTypeValue(this.attrs[18], step + 238)) {
            level = step;
            break;
         }
      }

      // A matching nonzero bonus raises the level by one, and the next check caps it at 4.
      if (bonus != 0 && bonus == PopupSoftkeys.getTypeValue(this.attrs[18], 237)) {
         ++level;
      }

      if (level >= 5) {
         level = 4;
      }

      // The division happens before the multiplication. With baseReward 10 and level 3 this gives
      // 2*3 = 6, not 7.
      this.coins = Utils.toFixed(PopupSoftkeys.baseReward / 4 * level);
      // Maps level 0..4 to animation indices 368..372.
      level += 368;
      this.setAnimIndex(level, false);
   }

   final void clearIndex() {
      this.attrs[6] = 0;
   }

   final void setFlag(int animId, boolean reverse) {
      this.applyFrame(animId, reverse, false);
   }

   final void updateTravelers(GameActor unit) {
      unit.carrier = null;
      this.hasAttached = false;

      // hasAttached is recomputed from scratch: it stays true only if some other slot still holds
      // a unit.
      for(int slot = 0; slot < 3; ++slot) {
         if (this.attachedUnits[slot] == unit) {
            this.attachedUnits[slot] = null;
         } else if (this.attachedUnits[slot] != null) {
            this.hasAttached = true;
         }
      }

   }

   final void releaseChildren() {
      for(int index = 0; index < PopupSoftkeys.objects.length; ++index) {
         // Children are the type-4 objects whose attrs[64] points back at this actor, as set by
         // collideWith.
         if (PopupSoftkeys.objects[index] != null && PopupSoftkeys.objects[index].actorType == 4 && PopupSoftkeys.objects[index].attrs[64] == PopupSoftkeys.indexOf(this)) {
            PopupSoftkeys.removeActor(PopupSoftkeys.objects[index]);
         }
      }

   }

   final void releaseBuffers2() {
      if (this.children != null) {
         this.releaseSpawns();
      }

      if (this.buildList != null) {
         this.releaseOccupancy();
      }

      if (this.grid != null) {
         this.grid = null;
      }

      if (this.cellFlags != null) {
         this.cellFlags = null;
      }

      if (this.attachedUnits != null) {
         this.attachedUnits = null;
      }

   }

   final void setVisible(int animId, boolean reverse, boolean loop) {
      this.sprite.setAnim(animId, reverse ? -1 : 1, loop);
   }

   final void buildGrid() {
      int facing = this.getFacing();
      int section = this.attrs[13];
      int entry = PopupSoftkeys.sectionStart[section] + 1;
      short areaW = -1;
      short areaH = -1;

      // Scans the section until the end marker 106 or the table limit 627. It stops at the area
      // entry (kind 102). If there is no area entry, areaW and areaH stay -1.
      for(; entry < 627 && PopupSoftkeys.getEntryKind(entry) != 106; ++entry) {
         if (PopupSoftkeys.getEntryKind(entry) == 102) {
            areaW = PopupSoftkeys.getTableValue(38, entry, 5);
            areaH = PopupSoftkeys.getTableValue(38, entry, 6);
            break;
         }
      }

      int child = 0;

      // This loop continues from the entry where the first scan stopped, so only kind-113 entries
      // after the area entry are placed.
      for(; entry < 627 && PopupSoftkeys.getEntryKind(entry) != 106; ++entry) {
         // Column 10 selects the entry by mode: 1 for primaryMode, 0 for secondaryMode.
         if (PopupSoftkeys.getEntryKind(entry) == 113 && (PopupSoftkeys.primaryMode && PopupSoftkeys.getTableValue(38, entry, 10) == 1 || PopupSoftkeys.secondaryMode && PopupSoftkeys.getTableValue(38, entry, 10) == 0)) {
            int rawY = PopupSoftkeys.toTileY(PopupSoftkeys.getTableValue(38, entry, 2), PopupSoftkeys.getTableValue(38, entry, 3));
            int rawX = PopupSoftkeys.toTileX(PopupSoftkeys.getTableValue(38, entry, 2), PopupSoftkeys.getTableValue(38, entry, 3));
            short sizeX = PopupSoftkeys.getTableValue(38, entry, 6);
            short sizeY = PopupSoftkeys.getTableValue(38, entry, 7);
            int tileX = 0;
            int tileY = 0;
            short depth;
            // rotate the placement by the building's facing
            switch(facing) {
            case 0:
               tileY = rawY;
               tileX = rawX;
               depth = sizeY;
               break;
            case 1:
               tileY = rawX;
               tileX = rawY;
               depth = sizeX;
               sizeX = sizeY;
               break;
            case 2:
               tileY = -rawY - sizeY + areaH;
               tileX = -rawX - sizeX + areaW;
               depth = sizeY;
               break;
            case 3:
               tileY = -rawX - sizeX + areaW;
               tileX = rawY;
               depth = sizeX;
               sizeX = sizeY;
               break;
            default:
               depth = sizeY;
               break;
            }

            int offsetX = PopupSoftkeys.tileToScreenX(tileX, tileY);
            int offsetY = PopupSoftkeys.tileToScreenY(tileX, tileY);
            // Children are filled in table order. children must have at least as many entries as
            // there are matching kind-113 entries.
            this.children[child].attrs[1] = sizeX;
            this.children[child].attrs[2] = depth;
            this.children[child].setPalette(0, offsetX + this.drawX, offsetY + this.drawY);
            this.children[child].placeAt(0, this.children[child].boundsX, this.children[child].boundsY);
            ++child;
         }
      }

   }

   void applyFrame(int animId, boolean reverse, boolean loop) {
      if (this.actorType != 3 && this.actorType != 4) {
         if (this.actorType == 23) {
            // Rounds animId down to a multiple of 4 before the facing is added. For example,
            // animId 13 with facing 2 gives frame 14.
            int base = animId / 4 << 2;
            this.attrs[7] = base;
            int frameId = base + this.getFacing();
            // A single-frame image needs no animation, so the sprite is dropped.
            if (this.frame.getFrameCount(frameId) > 1) {
               if (this.sprite == null) {
                  this.sprite = new SoundPlayer();
                  this.sprite.setSource(this.frame);
                  this.sprite.layer = this.attrs[11];
               }

               this.sprite.setAnim(frameId, reverse ? -1 : 1, loop);
            } else {
               this.sprite = null;
            }

            // prevBounds keeps the rectangle from before the recomputation, and savedPath keeps
            // the one after. Both are static and shared by all actors.
            prevBounds[0] = this.bounds[0];
            prevBounds[1] = this.bounds[1];
            prevBounds[2] = this.bounds[2];
            prevBounds[3] = this.bounds[3];
            PopupSoftkeys.computeFrameRect(this.bounds, this.frame, frameId, -1, this.drawX, this.drawY + this.heightOffset, 0);
            savedPath[0] = this.bounds[0];
            savedPath[1] = this.bounds[1];
            savedPath[2] = this.bounds[2];
            savedPath[3] = this.bounds[3];
         } else if (this.actorType == 21) {
            for(int col = 0; col < this.attrs[8]; ++col) {
               for(int rowIndex = 0; rowIndex < this.attrs[9]; ++rowIndex) {
                  int cellX = PopupSoftkeys.mapOrigin.drawX + PopupSoftkeys.tileToScreenX(this.boundsX + col, this.boundsY + rowIndex);
                  int cellY = PopupSoftkeys.mapOrigin.drawY + PopupSoftkeys.tileToScreenY(this.boundsX + col, this.boundsY + rowIndex);
                  // The rectangle for the old tile (attrs[6]) must be computed before attrs[6] is
                  // overwritten below.
                  PopupSoftkeys.computeFrameRect(prevBounds, this.frame, this.attrs[6], -1, cellX, cellY, 0);
                  PopupSoftkeys.computeFrameRect(prevBounds, this.frame, animId, -1, cellX, cellY, 0);
               }
            }

            this.attrs[6] = animId;
            this.updateMovement();
         } else if (this.actorType == 22) {
            this.attrs[6] = animId;
            this.applyMove();
         } else if (this.sprite != null) {
            this.sprite.setAnim(animId, !reverse ? 1 : -1, loop);
         }
      } else {
         // Rounds animId down to even, then adds autoFace. For example, animId 9 with autoFace 0
         // gives 8.
         int facedAnim = (animId / 2 << 1) + this.autoFace;
         this.sprite.setAnim(facedAnim, !reverse ? 1 : -1, loop);
      }

   }

   final void setTile(int ownerType, int tileX, int tileY) {
      // The previous tile changes only on a real move, so repeating a call with the same tile
      // keeps the earlier previous tile.
      if (this.boundsX != tileX || this.boundsY != tileY) {
         this.prevBoundsX = this.boundsX;
         this.prevBoundsY = this.boundsY;
      }

      this.ownerType = ownerType;
      this.boundsX = tileX;
      this.boundsY = tileY;
   }

   final void occupyTiles(GameActor building) {
      int section = building.attrs[13];

      for(int entry = PopupSoftkeys.sectionStart[section] + 1; entry < 627 && PopupSoftkeys.getEntryKind(entry) != 106; ++entry) {
         if (PopupSoftkeys.getEntryKind(entry) == 102) {
            int rawY = PopupSoftkeys.toTileY(PopupSoftkeys.getTableValue(38, entry, 2), PopupSoftkeys.getTableValue(38, entry, 3));
            int rawX = PopupSoftkeys.toTileX(PopupSoftkeys.getTableValue(38, entry, 2), PopupSoftkeys.getTableValue(38, entry, 3));
            short areaW = PopupSoftkeys.getTableValue(38, entry, 5);
            short areaH = PopupSoftkeys.getTableValue(38, entry, 6);

            for(int across = 0; across < areaW; ++across) {
               for(int down = 0; down < areaH; ++down) {
                  int offsetY;
                  int offsetX;
                  // An odd facing swaps the footprint's axes.
                  if (building.getFacing() % 2 == 0) {
                     offsetY = down;
                     offsetX = across;
                  } else {
                     offsetY = across;
                     offsetX = down;
                  }

                  // Converts the building's cell into this actor's grid coordinates.
                  int cellX = offsetX + rawX + building.boundsX - this.boundsX;
                  int cellY = offsetY + rawY + building.boundsY - this.boundsY;
                  int gridX;
                  if (this.getFacing() % 2 == 0) {
                     gridX = cellX;
                  } else {
                     gridX = cellY;
                     cellY = cellX;
                  }

                  // Cells with a negative coordinate are skipped.
                  if (gridX >= 0 && cellY >= 0) {
                     this.grid[gridX][cellY] = building;
                     building.parent = this;
                     this.markDirty();
                  }
               }
            }
         }
      }

      building.heightOffset = -this.attrs[offsetAttrIndex];
      building.refreshNeighbors();
   }

   final void attach(GameActor unit) {
      for(int slot = 0; slot < 3; ++slot) {
         // Reuses the slot already holding this unit, otherwise the first empty one. When all
         // three slots hold other units, nothing changes and unit.carrier is not set.
         if (this.attachedUnits[slot] == null || this.attachedUnits[slot] == unit) {
            this.attachedUnits[slot] = unit;
            unit.carrier = this;
            this.hasAttached = true;
            break;
         }
      }

   }

   final void showCursor(int animId, int x, int y) {
      // An active actor plays the cursor animation in reverse.
      boolean reverse = this.active;
      this.auxSprite.setAnim(animId, reverse ? -1 : 1, false);
      int anim = this.auxSprite.anim;
      int frameIndex = this.auxSprite.frameIndex;
      boolean isPlayer = this.attrs[0] == 0;
      drawActor(Utils.graphics, this.attrs, isPlayer, this.frame, anim, frameIndex, x, y, 0);
   }

   final void moveBy(int posX, int posY) {
      // posX and posY are absolute positions in 1/16 units, not deltas. The old cell is cleared
      // before the new one is marked.
      PopupSoftkeys.markCell(this.posX >> 4, this.posY >> 4, false);
      this.posX = posX;
      this.posY = posY;
      PopupSoftkeys.markCell(this.posX >> 4, this.posY >> 4, true);
   }

   final void setPalette(int zoneIndex, int pixelX, int pixelY) {
      GameActor zone = PopupSoftkeys.zones[zoneIndex];
      int originX = zone.drawX;
      int originY = zone.drawY;
      this.ownerType = zoneIndex;
      // The pixel position is made relative to the zone origin before it is converted to tile
      // coordinates.
      this.boundsX = PopupSoftkeys.toTileX(pixelX - originX, pixelY - originY);
      this.boundsY = PopupSoftkeys.toTileY(pixelX - originX, pixelY - originY);
   }

   public final GameActor getOwnerUnit() {
      // A negative attrs[64] means the actor has no owner.
      return this.attrs[64] >= 0 ? PopupSoftkeys.getObject(this.attrs[64]) : null;
   }

   final void saveStats() {
      for(int index = 0; index <= 6; ++index) {
         // attrs 0..6 are stored one byte each at 3337..3343, so only the low 8 bits are kept.
         // attrs[14] is written as an int starting at 3333.
         PopupSoftkeys.saveData[index + 3337] = (byte)this.attrs[index];
      }

      Utils.writeInt(PopupSoftkeys.saveData, 3333, this.attrs[14]);
   }

   final void sendCommand(int targetX, int targetY) {
      this.setOrder(targetX, targetY, 0);
   }

   final void applyCommand(int command, int direction, int autoFace) {
      switch(this.actorType) {
      case 5:
         // A command other than 510..512 falls through to the general commands below.
         switch(command) {
         case 510:
            // -16385 is ~0x4000, which clears bit 14. -4097 is ~0x1000, which clears bit 12.
            this.flags &= -16385;
            this.onStopCommand();
            return;
         case 511:
            this.flags |= 4096;
            this.flags &= -16385;
            return;
         case 512:
            this.flags &= -4097;
            return;
         }
      default:
         switch(command) {
         case 520:
            this.dead = false;
            break;
         case 521:
            this.dead = true;
            break;
         case 522:
            this.suspended = true;
            break;
         case 523:
            this.suspended = false;
            break;
         case 524:
            this.actorType = 0;
            break;
         case 631:
            this.direction = direction;
            this.autoFace = autoFace;
         }

      }
   }

   final void addSpeed(boolean enabled) {
      if (enabled) {
         this.coins += Utils.toFixed(300);
      }

   }

   void setOrder(int targetX, int targetY, int bumpMode) {
      this.findPathTo(targetX, targetY);
      // The current order becomes the previous one, unless it is 6. An order of 6 is never saved
      // into attrs[22].
      if (this.attrs[21] != 6) {
         this.attrs[22] = this.attrs[21];
      }

      this.attrs[21] = 3;
      this.bumpMode = bumpMode;
   }

   public final void setNotify(int action, boolean active) {
      this.active = active;
      this.setAction(action);
   }
}
