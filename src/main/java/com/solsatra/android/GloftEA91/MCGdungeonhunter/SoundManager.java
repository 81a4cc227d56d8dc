package com.solsatra.android.GloftEA91.MCGdungeonhunter;

/**
 * Stand-in: the game's sound; none of its logic (sound banks, players) is in the tree. It holds
 * the mute switch the launcher sets and stops nothing, since nothing plays.
 */
public final class SoundManager {
    /**
     * True when the launcher's sound setting is off.
     */
    public static boolean soundMuted;

    static void pauseAll() {
    }
}
