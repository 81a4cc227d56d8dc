package com.solsatra.android.GloftEA91.MCGmiaminights2;

/**
 * Stand-in, to be completed with the game: none of this game's engine is in the tree. It holds only
 * the sound switch that the launcher sets (true when sound is off).
 */
public class GameEngine {
    public static boolean soundMuted;
}
