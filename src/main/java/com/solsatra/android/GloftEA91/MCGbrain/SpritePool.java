/*
 * Keeps a fixed set of Sprite objects, all built up front, and moves them between a free list and
 * an active list instead of allocating new ones. spawn takes the first free sprite, resets it and
 * calls its init. updateActive updates every active sprite, then returns finished ones to the free
 * list, and tickAll draws the active ones in list order. Every spawned sprite gets the pool's type
 * and kind.
 */
package com.solsatra.android.GloftEA91.MCGbrain;

import java.util.Vector;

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
    * Finds the sprite by equals in the active list and moves it to the free list. If the sprite
    * isn't there, nothing happens, so a second call for the same sprite does nothing.
    */
   private void deactivate(Sprite sprite) {
      for(int i = 0; i < this.activeList.size(); ++i) {
         Sprite listed = (Sprite)this.activeList.elementAt(i);
         if (listed.equals(sprite)) {
            this.freeList.addElement(sprite);
            listed.active = false;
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
      // Walks backwards because each release removes an element and shifts the later ones down.
      for(int i = this.activeList.size() - 1; i >= 0; --i) {
         Sprite sprite = (Sprite)this.activeList.elementAt(i);
         this.deactivate(sprite);
      }

   }

   public final void updateActive() {
      int i;
      for(i = 0; i < this.activeList.size(); ++i) {
         Sprite sprite = (Sprite)this.activeList.elementAt(i);
         sprite.update();
      }

      // Kind 1 goes back when finished, kind 2 when it has a speed and sits on its target, and any
      // kind when inactive. A sprite can meet more than one test; after the first release, the
      // later calls find nothing.
      for(i = this.activeList.size() - 1; i >= 0; --i) {
         Sprite sprite = (Sprite)this.activeList.elementAt(i);
         if (sprite.kind == 1 && sprite.finished) {
            this.deactivate(sprite);
         }

         if (sprite.kind == 2 && sprite.speed != 0 && sprite.currentX == sprite.targetX && sprite.currentY == sprite.targetY) {
            this.deactivate(sprite);
         }

         if (!sprite.active) {
            this.deactivate(sprite);
         }
      }

   }

   public final void tickAll() {
      for(int i = 0; i < this.activeList.size(); ++i) {
         Sprite sprite = (Sprite)this.activeList.elementAt(i);
         sprite.draw();
      }

   }

   public final Sprite getActive(int index) {
      // Returns null past the end; a negative index throws.
      return index >= this.activeList.size() ? null : (Sprite)this.activeList.elementAt(index);
   }

   public final Sprite spawn(int x, int y, int dx, int dy) {
      // The free list must not be empty: with every sprite active, elementAt(0) throws
      // ArrayIndexOutOfBoundsException, so poolSize caps how many sprites can be live.
      Sprite sprite = (Sprite)this.freeList.elementAt(0);
      this.freeList.removeElementAt(0);
      this.activeList.addElement(sprite);
      // Fields are reset before init runs, so init starts from these defaults rather than from the
      // sprite's last use.
      sprite.anchorX = 120;
      sprite.anchorY = 160;
      sprite.animFrame = 0;
      sprite.type = 0;
      sprite.animId = -1;
      sprite.nextAnimId = -1;
      sprite.visible = true;
      sprite.type = this.spriteType;
      sprite.active = true;
      sprite.kind = this.kind;
      sprite.init(this.spriteType, x, y, dx, dy);
      return sprite;
   }
}
