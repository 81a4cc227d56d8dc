package com.solsatra.android.GloftEA91.MCGbrain;

import java.util.Vector;

/**
 * All sprites are allocated up front and only move between freeList and activeList. spawn on an
 * empty freeList throws from elementAt(0).
 */
public final class SpritePool {
   private int spriteType;
   private int poolSize;
   private int kind;
   public Vector freeList;
   public Vector activeList;

   public SpritePool(int type, int size, int kind) {
      this.spriteType = type;
      this.poolSize = size;
      this.kind = kind;
      this.allocatePool();
   }

   /**
    * Matches with equals and moves only the first match back to freeList.
    */
   private void deactivate(Sprite sprite) {
      for(int i = 0; i < this.activeList.size(); ++i) {
         Sprite s = (Sprite)this.activeList.elementAt(i);
         if (s.equals(sprite)) {
            this.freeList.addElement(sprite);
            s.active = false;
            this.activeList.removeElementAt(i);
            break;
         }
      }

   }

   private void allocatePool() {
      this.freeList = new Vector(this.poolSize);
      this.activeList = new Vector(this.poolSize);

      for(int i = 0; i < this.poolSize; ++i) {
         Sprite sprite = new Sprite();
         this.freeList.addElement(sprite);
      }

   }

   public final void releaseAll() {
      // Walks from the end because deactivate removes entries from activeList.
      for(int i = this.activeList.size() - 1; i >= 0; --i) {
         Sprite s = (Sprite)this.activeList.elementAt(i);
         this.deactivate(s);
      }

   }

   public final void updateActive() {
      int i;
      for(i = 0; i < this.activeList.size(); ++i) {
         Sprite s = (Sprite)this.activeList.elementAt(i);
         s.update();
      }

      // Walks backward so removals do not skip entries. If more than one check matches, the later
      // calls find nothing, since the sprite has already left activeList.
      for(i = this.activeList.size() - 1; i >= 0; --i) {
         Sprite s = (Sprite)this.activeList.elementAt(i);
         if (s.kind == 1 && s.finished) {
            this.deactivate(s);
         }

         if (s.kind == 2 && s.speed != 0 && s.currentX == s.targetX && s.currentY == s.targetY) {
            this.deactivate(s);
         }

         if (!s.active) {
            this.deactivate(s);
         }
      }

   }

   public final void tickAll() {
      for(int i = 0; i < this.activeList.size(); ++i) {
         Sprite s = (Sprite)this.activeList.elementAt(i);
         s.draw();
      }

   }

   public final Sprite getActive(int index) {
      // Returns null past the end; a negative index throws.
      return index >= this.activeList.size() ? null : (Sprite)this.activeList.elementAt(index);
   }

   public final Sprite spawn(int x, int y, int dx, int dy) {
      // Recycled sprites keep old field values, so these are reset before init.
      Sprite s = (Sprite)this.freeList.elementAt(0);
      this.freeList.removeElementAt(0);
      this.activeList.addElement(s);
      s.anchorX = 120;
      s.anchorY = 160;
      s.animFrame = 0;
      s.type = 0;
      s.animId = -1;
      s.nextAnimId = -1;
      s.visible = true;
      s.type = this.spriteType;
      s.active = true;
      s.kind = this.kind;
      s.init(this.spriteType, x, y, dx, dy);
      return s;
   }
}
