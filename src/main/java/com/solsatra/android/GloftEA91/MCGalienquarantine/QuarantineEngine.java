package com.solsatra.android.GloftEA91.MCGalienquarantine;

/**
 * Stand-in, to be completed with the game: none of this game's engine is in the tree. It holds only
 * the sound switch that the launcher sets (true when sound is off), read by GameCanvas.playSound.
 */
public final class QuarantineEngine {
    public static boolean soundMuted;
}
