package com.solsatra.android.GloftEA91.MCGmylifeinnewyork;

/**
 * Stand-in: the game's build settings (key codes, view size, tile size, sound and effect switches);
 * their values are not in the tree. Only the members the present code reads, with default values;
 * where the code divides by a value or sizes tables from it, the value of the examples in its
 * comments (20 frames a second, 8 queued commands, angle scale 1024), the MIDP key codes and the
 * runtime's 240x320 screen.
 */
public final class GameFlags {
    static boolean alphaEffect;
    static int angleShift = 10;
    static int animationFps = 30;
    static boolean blendEffects;
    static boolean cacheStrings;
    static int commandQueueLength = 8;
    static boolean compressedStreams;
    static boolean debugEnabled;
    static boolean exitRequested;
    static boolean flushOnPause;
    static boolean keepPrefetched;
    static int keyA = -6;
    static int keyB = -7;
    static int keyDown = -2;
    static int keyFire = -5;
    static int keyLeft = -3;
    static int keyRight = -4;
    static int keyUp = -1;
    static int memFreeThreshold;
    static int memTotalThreshold;
    static boolean paletteEffects;
    static boolean pauseOnZeroDelay;
    static boolean prefetchOnLoad;
    static boolean preloadPlayers;
    static boolean resetTranslation;
    static boolean rewindOnPlay;
    static boolean scaleEffect;
    static boolean singleStepAnimation;
    static boolean skipTickFlag;
    static boolean sleepEnabled = true;
    static int sleepMs = 50;
    static boolean slotEffects;
    static int soundChannelCount = 4;
    /** The launcher's sound switch (SelectGameActivity.onResume). */
    public static boolean soundEnabled;
    static int soundThreadFps = 20;
    static boolean stopSoundsOnInterrupt;
    static int streamBufferSize;
    static int streamCount;
    static int stringChunkCount;
    static int stringChunkShift;
    static boolean swapKeys;
    static int targetFps = 20;
    static boolean threadedSound;
    static int tileDim = 16;
    static int tileShift = 8;
    static boolean timerEnabled = true;
    static boolean tkeepEffects;
    static boolean useFlagArray;
    static boolean useStringTable;
    static boolean utf8Decode;
    static int viewHeight = 320;
    static int viewWidth = 240;
    static boolean volumeControlEnabled;
}
