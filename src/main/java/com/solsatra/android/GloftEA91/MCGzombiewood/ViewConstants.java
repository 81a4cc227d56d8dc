/*
 * Publishes BaseLayout's row and column spacing under two name pairs and declares four layout
 * operations for implementers.
 */
package com.solsatra.android.GloftEA91.MCGzombiewood;

public interface ViewConstants {
   int rowSpacing = BaseLayout.rowSpacing;
   int colSpacing = BaseLayout.colSpacing;
   int cellRowSpacing = BaseLayout.rowSpacing;
   int cellColSpacing = BaseLayout.colSpacing;

   void updateLayout();

   void setLayout(boolean flag, int first, int second);

   void applyLayout();

   void resetLayout();
}
