/*
 * Re-exports BaseLayout's row and column spacing as interface constants.
 */
package com.solsatra.android.GloftEA91.MCGzombiewood;

public interface LayoutConstants {
   int rowSpacing = BaseLayout.rowSpacing;
   int colSpacing = BaseLayout.colSpacing;
}
