package com.solsatra.android.GloftEA91.MCGplatinumsolitaire3;

/**
 * Stand-in, to be completed with the game: none of this game's main class is in the tree. It holds
 * only the sound switch that the launcher sets (true when sound is off).
 */
public final class Game
{
	public static boolean soundMuted;
}
