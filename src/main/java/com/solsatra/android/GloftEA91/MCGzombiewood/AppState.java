/*
 * Holds a number of cells, set at construction, each heading a doubly linked list of GridNodes
 * whose links are read and written through the node's per-index accessors. insert appends and
 * pushFront prepends, both unlinking the node first, and remove splices it out. When active,
 * refresh scales the frame delta and updates nodes in visible or occupied cells. destroyAll
 * destroys nodes in dirty cells only while the dirty flag is set. Subclasses supply the cell
 * count.
 */
package com.solsatra.android.GloftEA91.MCGzombiewood;

public abstract class AppState implements Sprite {
   public boolean dirty;
   public boolean active;
   int[] visibleIndices;
   int[] dirtyIndices;
   int lastTick;
   private int baseScale;
   protected int cellCount;
   GridNode[] cells;
   public boolean[] occupied;
   public boolean[] dirtyCells;

   /**
    * computeCellCount runs from this superclass constructor, before any subclass field
    * initializer, so an override must not read subclass instance fields.
    */
   public AppState() {
      this.lastTick = 0;
      this.baseScale = GameEngine.scaleBase;
      this.cellCount = this.computeCellCount();
      this.cells = new GridNode[this.cellCount];
      this.occupied = new boolean[this.cellCount];
      this.dirtyCells = new boolean[this.cellCount];
   }

   /**
    * next is read before destroy so the walk continues even if destroy rewrites this node's links.
    */
   private void destroyCell(int index) {
      GridNode next;
      for (GridNode node = this.cells[index]; node != null; node = next) {
         next = node.getNext(index);
         node.destroy();
      }
   }

   private void updateCell(int index) {
      GridNode next;
      for (GridNode node = this.cells[index]; node != null; node = next) {
         next = node.getNext(index);
         node.update();
      }
   }

   public abstract int[] computeVisible();

   /**
    * With visibleIndices set, cells update from its last entry to its first, e.g. {2,5,7} updates
    * 7, 5, 2; otherwise every occupied cell updates in ascending order.
    */
   protected void updateDirty() {
      if (this.visibleIndices != null) {
         for (int i = this.visibleIndices.length - 1; i >= 0; i--) {
            this.updateCell(this.visibleIndices[i]);
         }
      } else {
         for (int i = 0; i < this.cellCount; i++) {
            if (this.occupied[i]) {
               this.updateCell(i);
            }
         }
      }
   }

   /**
    * Appends at the tail after unlinking, so reinserting a list's only node A empties the cell and
    * then makes A its head again; a negative index or null node does nothing.
    */
   public final void insert(GridNode node, int index) {
      if (index >= 0 && node != null) {
         this.remove(node, index);
         if (this.cells[index] == null) {
            this.cells[index] = node;
         } else {
            GridNode tail = this.cells[index];

            while (tail.getNext(index) != null) {
               tail = tail.getNext(index);
            }

            tail.setNext(node, index);
            node.setPrev(tail, index);
            node.setNext(null, index);
         }
      }
   }

   public void clearCell(int index) {
      this.cells[index] = null;
   }

   protected boolean isOccupied(int index) {
      return this.occupied[index];
   }

   /**
    * For A<->B<->C, removing B leaves A linked to C and B with null links; removing the head
    * passes its next up as the new head.
    */
   public final void remove(GridNode node, int index) {
      if (index >= 0 && node != null) {
         GridNode next = node.getNext(index);
         if (node == this.cells[index]) {
            this.cells[index] = next;
         }

         if (node.getPrev(index) != null) {
            node.getPrev(index).setNext(next, index);
         }

         if (next != null) {
            next.setPrev(node.getPrev(index), index);
         }

         node.setPrev(null, index);
         node.setNext(null, index);
      }
   }

   public abstract int computeCellCount();

   public abstract int computeKinds();

   public void refresh() {
      if (this.active) {
         this.lastTick = GameEngine.engine.scaleTime(GameEngine.frameDelta, this.baseScale);
         this.updateDirty();
      }
   }

   public final GridNode findNode(int x, int index, int kind) {
      GridNode found = null;
      if (index >= 0) {
         for (GridNode node = this.cells[index]; node != null; node = node.getNext(index)) {
            // The first node in list order whose kind and getDataId both match wins.
            if (node.kind == kind && node.getDataId() == x) {
               found = node;
               break;
            }
         }
      }

      return found;
   }

   /**
    * For [A,B], pushFront(B) first removes B to get [A], then links B before A, giving [B,A].
    */
   public final void pushFront(GridNode node, int index) {
      if (index >= 0 && node != null) {
         this.remove(node, index);
         if (this.cells[index] == null) {
            this.cells[index] = node;
         } else {
            this.cells[index].setPrev(node, index);
            node.setNext(this.cells[index], index);
            this.cells[index] = node;
         }
      }
   }

   @Override
   public final void destroyAll() {
      if (this.dirty) {
         this.destroyDirty();
      }
   }

   protected void destroyDirty() {
      if (this.dirtyIndices != null) {
         for (int i = this.dirtyIndices.length - 1; i >= 0; i--) {
            this.destroyCell(this.dirtyIndices[i]);
         }
      } else {
         for (int i = 0; i < this.cellCount; i++) {
            if (this.dirtyCells[i]) {
               this.destroyCell(i);
            }
         }
      }
   }

   public void clearAll() {
      for (int i = 0; i < this.cells.length; i++) {
         this.releaseCell(i);
      }
   }

   public final GridNode findByX(int x, int index) {
      if (index >= 0 && x >= 0) {
         for (GridNode node = this.cells[index]; node != null; node = node.getNext(index)) {
            if (node.getDataId() == x) {
               return node;
            }
         }

         return null;
      } else {
         return null;
      }
   }

   /**
    * No index guard here, so a negative or out-of-range index throws
    * ArrayIndexOutOfBoundsException.
    */
   public final void hideCell(int index) {
      for (GridNode node = this.cells[index]; node != null; node = node.getNext(index)) {
         node.setVisible(false);
      }
   }

   /**
    * Releases each node, then clears the head and both flags, so the cell drops out of both
    * fallback scans.
    */
   protected final void releaseCell(int index) {
      GridNode next;
      for (GridNode node = this.cells[index]; node != null; node = next) {
         next = node.getNext(index);
         node.release();
      }

      this.cells[index] = null;
      this.occupied[index] = false;
      this.dirtyCells[index] = false;
   }

   /**
    * Scans cells in ascending order for kind 999 with getDataId equal to x, returning the first
    * hit or null.
    */
   public final GridNode findFirstByType(int x) {
      for (int i = 0; i < this.cellCount; i++) {
         GridNode node = this.findNode(x, i, 999);
         if (node != null) {
            return node;
         }
      }

      return null;
   }

   /**
    * Unlike findFirstByType, any kind matches, and a negative x returns null from every cell.
    */
   public final GridNode findFirst(int x) {
      for (int i = 0; i < this.cellCount; i++) {
         GridNode node = this.findByX(x, i);
         if (node != null) {
            return node;
         }
      }

      return null;
   }

   @Override
   public final void setActive(boolean active) {
      this.active = active;
   }
}
