package com.solsatra.android.GloftEA91.MCGnova;

/**
 * Stand-in, to be completed with the game: the MIDlet of this game, of which only the sound switch
 * that the launcher sets (true when sound is off) is named in the tree.
 */
public class GloftNOVA {
   public static boolean soundMuted;
}
