package com.solsatra.android.GloftEA91.MCGwildwestguns;

/** Timing of the game loop: 15 frames a second (Unit2: "30 frames at 15 frames per second"). */
final class Constants {
    static final int framesPerSecond = 15;
    static final int msPerFrame = 1000 / framesPerSecond;
    // GameEngine.gameTime counts milliseconds; a task's timer counts seconds.
    static final int TICKS_PER_UNIT = 1000;
}
