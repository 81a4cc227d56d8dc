package com.solsatra.android.GloftEA91.MCGdiamondtwister;

/**
 * Stand-in, to be completed with the game: none of this game is in the tree. It holds only the
 * screen size that MCGalienquarantine's Point2.clearScreen clips to (the virtual screen).
 */
public final class TwisterCanvas {
   public static int screenWidth = 240;
   public static int screenHeight = 320;
}
