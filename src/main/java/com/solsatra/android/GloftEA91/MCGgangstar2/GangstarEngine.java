package com.solsatra.android.GloftEA91.MCGgangstar2;

/**
 * Stand-in, to be completed with the game: the concrete engine of this game (built on GameEngine)
 * is not in the tree. It holds only the sound switch that the launcher sets (true when sound is
 * off).
 */
public final class GangstarEngine
{
	public static boolean soundMuted;
}
