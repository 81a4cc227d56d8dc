/*
 * Holds one flat set of mutable static defaults, all set by their initializers when the class is
 * first loaded: screen and tile sizes, counts, timeouts, negative codes and many on/off switches.
 * Any code in the package can read a value directly or overwrite it at runtime, and later reads
 * see the new value.
 */
package com.solsatra.android.GloftEA91.MCGalienquarantine;

/**
 * Only static fields are declared, so nothing needs an instance. Being package-private and final,
 * the class is hidden outside this package and cannot be extended.
 */
final class GameSettings {

   /**
    * These fields are not final, so they are not compile-time constants. The compiler does not
    * inline them, so a value reassigned at runtime is what later reads pick up.
    */
   public static int screenWidth = 240;
   public static int screenHeight = 320;
   /**
    * Every boolean switch in this class starts as true, so each flag is on until some code clears
    * it.
    */
   public static boolean useDoubleBuffer = true;
   public static boolean useSound = true;
   public static boolean useVibration = true;
   public static boolean useBacklight = true;
   public static int lineSpacing = 16;
   public static boolean useSoftkeys = true;
   public static int speedFactor = 1;
   public static boolean useTouch = true;
   public static boolean usePointerDrag = true;
   public static boolean useKeyRepeat = true;
   public static int pageSize = 32;
   public static boolean useFullscreen = true;
   public static int maxRetries = 5;
   /**
    * Holds -1, the same value as noTarget below. The two are separate fields, so reassigning one
    * leaves the other at -1.
    */
   public static int noIndex = -1;
   public static boolean useAntiAlias = true;
   /**
    * The eight fallback codes hold the negative numbers -1 to -8 with no repeats, so any two of
    * them can be told apart by value.
    */
   public static int fallbackCodeA = -6;
   public static int fallbackCodeB = -7;
   public static int fallbackCodeC = -5;
   public static int fallbackCodeD = -1;
   public static int fallbackCodeE = -2;
   public static int fallbackCodeF = -3;
   public static int fallbackCodeG = -4;
   public static int fallbackCodeH = -8;
   public static boolean useClipping = true;
   /**
    * Tiles default to 8 by 8. The 32 in spriteSize spans four tiles of this width, and the 16 in
    * cellSize and gridSize spans two.
    */
   public static int tileWidth = 8;
   public static int tileHeight = 8;
   public static boolean useTransparency = true;
   public static boolean useSpriteFlip = true;
   public static boolean useSpriteRotate = true;
   public static boolean useAlphaBlend = true;
   public static int spriteSize = 32;
   public static int frameDelay = 10;
   public static boolean useImageCache = true;
   public static int animStep = 3;
   public static boolean useFontCache = true;
   public static boolean useStringCache = true;
   public static boolean useCompressedData = true;
   public static int maxLives = 7;
   public static int bufferSize = 256;
   public static boolean useRecordStore = true;
   public static int noTarget = -1;
   public static int maxLevel = 4;
   public static boolean useAutoSave = true;
   public static boolean useHighScores = true;
   public static int maxCombo = 6;
   public static boolean useLanguageMenu = true;
   public static int cellSize = 16;
   public static boolean useHelpScreen = true;
   public static int gridSize = 16;
   /**
    * Both timeouts start at 16000, which in milliseconds, as the name says, is 16 seconds. They
    * are independent fields, so changing one leaves the other as it is.
    */
   public static int timeoutMs = 16000;
   public static int loadTimeoutMs = 16000;
   public static boolean useAboutScreen = true;
   public static boolean useSplash = true;
   public static boolean useLoadingBar = true;
   public static boolean useFpsLimit = true;
   public static boolean usePauseOnHide = true;
   public static boolean useResumeMenu = true;
   public static boolean useExitConfirm = true;
   public static boolean useSoundMenu = true;
   public static boolean useVolumeControl = true;
   public static int hitRadius = 16;
   public static boolean useMusic = true;
   public static boolean useSoundEffects = true;
   public static boolean useMidi = true;
   public static boolean useWaveSound = true;
   public static boolean useSoundPrefetch = true;
   public static boolean useGameHints = true;
   public static boolean useTutorial = true;
   public static boolean useDialogs = true;
   public static boolean useScrollingText = true;
   public static boolean useTextWrap = true;
   public static boolean useMenuWrap = true;
   public static boolean useMenuAnimation = true;
   public static boolean useTransitions = true;
   public static boolean useScreenShake = true;
   public static boolean useParticles = true;
   public static boolean useBackgroundLayer = true;
   public static boolean useForegroundLayer = true;
   public static boolean useParallax = true;
   public static boolean useTileCache = true;
   public static boolean usePathfinding = true;
   public static boolean useCollisionGrid = true;
   public static boolean useCameraScroll = true;
   public static boolean useCameraSmoothing = true;
   public static int scoreLimit = 600;
   public static boolean useMiniMap = true;
   public static boolean useScoreDisplay = true;
   public static boolean useLivesDisplay = true;
   public static boolean useTimerDisplay = true;
   public static boolean useComboDisplay = true;
   public static boolean useBonusLevels = true;
   public static boolean useLevelSelect = true;
   public static boolean useCheats = true;
   public static boolean useAchievements = true;
   public static boolean useStatistics = true;
   public static boolean useCredits = true;
   public static boolean useOptionsMenu = true;
   public static boolean useMainMenu = true;

}
