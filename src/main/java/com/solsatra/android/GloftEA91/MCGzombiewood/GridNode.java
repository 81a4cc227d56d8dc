/*
 * Abstract list node that AppState chains into per-cell doubly linked lists: links are read and
 * set through getPrev, getNext, setPrev and setNext with a cell index, and AppState's finders
 * match on kind and getDataId.
 */
package com.solsatra.android.GloftEA91.MCGzombiewood;

public abstract class GridNode {
   protected int[] positions;
   protected GridNode[] links;
   protected GridNode prev;
   protected GridNode next;
   public short kind;

   public abstract void update();

   public abstract void setPrev(GridNode node, int index);

   public abstract void setNext(GridNode node, int index);

   public abstract void release();

   public abstract void destroy();

   public abstract boolean isAlive();

   public abstract void reset();

   public abstract int getDataId();

   public abstract GridNode getPrev(int index);

   public abstract GridNode getNext(int index);

   public abstract void setSelected(boolean selected);

   public abstract void setEnabled(boolean enabled);

   public abstract void setVisible(boolean visible);
}
