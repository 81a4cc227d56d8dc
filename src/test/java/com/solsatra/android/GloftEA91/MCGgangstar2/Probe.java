package com.solsatra.android.GloftEA91.MCGgangstar2;

/** Reads the running game's package-private state for the play test. */
public final class Probe {
    private Probe() {
    }

    /** Whether the sound queue's channel 0 has a player that is playing. */
    public static boolean soundPlaying() {
        return SoundManager.isChannelPlaying(0);
    }
}
