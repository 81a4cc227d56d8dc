package com.solsatra.android.GloftEA91.MCGmylifeinnewyork;

/**
 * Stand-in: the game's build settings (key codes, view size, tile size, sound and effect switches);
 * their values are not in the tree. Only the members the present code reads, with default values.
 */
final class GameFlags {
    static boolean alphaEffect;
    static int angleShift;
    static int animationFps;
    static boolean blendEffects;
    static boolean cacheStrings;
    static int commandQueueLength;
    static boolean compressedStreams;
    static boolean debugEnabled;
    static boolean exitRequested;
    static boolean flushOnPause;
    static boolean keepPrefetched;
    static int keyA;
    static int keyB;
    static int keyDown;
    static int keyFire;
    static int keyLeft;
    static int keyRight;
    static int keyUp;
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
    static boolean sleepEnabled;
    static int sleepMs;
    static boolean slotEffects;
    static int soundChannelCount;
    static boolean soundEnabled;
    static int soundThreadFps;
    static boolean stopSoundsOnInterrupt;
    static int streamBufferSize;
    static int streamCount;
    static int stringChunkCount;
    static int stringChunkShift;
    static boolean swapKeys;
    static int targetFps;
    static boolean threadedSound;
    static int tileDim;
    static int tileShift;
    static boolean timerEnabled;
    static boolean tkeepEffects;
    static boolean useFlagArray;
    static boolean useStringTable;
    static boolean utf8Decode;
    static int viewHeight;
    static int viewWidth;
    static boolean volumeControlEnabled;
}
