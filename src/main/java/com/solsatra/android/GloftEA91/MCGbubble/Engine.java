package com.solsatra.android.GloftEA91.MCGbubble;

/**
 * Stand-in, to be completed with the game: none of this game's engine is in the tree. It holds only
 * what the launcher sets: whether the device runs API 26 or later, and the sound switch (true when
 * sound is off).
 */
public final class Engine {
    public static boolean api26OrLater;
    public static boolean soundMuted;
}
