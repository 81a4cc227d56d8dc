package com.solsatra.android.GloftEA91.MCGmorderncombat2;

/**
 * Stand-in, to be completed with the game: the sound switch that the launcher sets (true when sound
 * is off). The game's own switch is GameEngine.soundEnabled; the two are joined when the game's
 * engine is in the build.
 */
public final class CombatEngine {
    public static boolean soundMuted;
}
