/*
 * Copies spacing from BaseLayout and GameConfig once, when the interface initializes; later
 * GameConfig assignments aren't seen.
 */
package com.solsatra.android.GloftEA91.MCGzombiewood;

public interface ScaleConstants {
   int rowSpacing = BaseLayout.rowSpacing;
   int colSpacing = BaseLayout.colSpacing;
   int configRowSpacing = GameConfig.rowSpacing;
   int configColSpacing = GameConfig.colSpacing;
}
