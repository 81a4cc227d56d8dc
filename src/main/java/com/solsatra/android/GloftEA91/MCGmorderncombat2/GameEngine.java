/*
 * Runs the game as one static engine on top of GraphicsHelper. update() and render() drive
 * runStateMachine, which sends the current state message 0 on entry, 1 each update, 2 each paint
 * and 3 on exit, and 4 or 5 from hideNotify and showNotify. requestState only stores pendingState
 * and sets busy, so the switch happens at the start of the next update(). Menus pick nextState
 * plus a cooldown code that updateFade turns into a fade and a switch, while state 4 loads or
 * unloads one step per frame through runLoadStep. Keys become bit masks latched once per update(),
 * and state 17 rebuilds, ticks and paints the level's object lists every frame.
 */
package com.solsatra.android.GloftEA91.MCGmorderncombat2;

import javax.microedition.controls.Graphics;
import javax.microedition.controls.Image;

/**
 * Every field is static, so the state handlers, the loader and the level objects all read and
 * write the same engine state.
 */
public final class GameEngine extends GraphicsHelper {
    private static Image backgroundImage;
    static Image overlayImage;
    public static Animator mainAnimator;
    public static SpriteSheet[] fonts;
    static GameObject selectedObject;
    static Player player;
    public static GameObject targetObject;
    static GameObject leaderObject;
    static GameObject escortObject;
    public static GameObject objectiveObject;
    public static GameObject pickupObject;
    public static GameObject cameraTarget;
    public static Animator hudAnimator;
    public static Animator crosshairAnimator;
    public static Animator explosionAnimator;
    public static SpriteSheet[] menuSprites;
    public static SpriteSheet[] hudSprites;
    public static byte[] gameData;
    static Animator muzzleFlashAnimator;
    static Animator bloodAnimator;
    static Animator smokeAnimator;
    static Animator sparkAnimator;
    static Animator dustAnimator;
    public static Animator cursorAnimator;
    public static Animator[] animators;
    public static int gameState;
    public static int previousGameState;
    public static int gameMode;
    public static int lastEvent;
    public static int eventTimer;
    public static int itemBaseY;
    public static int loadingStep;
    static boolean loadingDone;
    public static int menuSelection;
    public static short[] levelParams;
    public static int selectedItem;
    public static int currentSoundPriority;
    public static int cameraX;
    public static byte[] resourceData;
    public static int menuPhase;
    /**
     * -1 means no switch is pending. requestState stores the target here and sets busy; update()
     * copies it into currentState and puts -1 back.
     */
    public static int pendingState = -1;
    public static int stateTimer;
    public static int scrollOffset;
    static boolean stateChanged;
    public static boolean inputLocked;
    public static int selectedLevel;
    public static int menuScroll;
    public static int missionIndex;
    /**
     * Target state for fades and for the loading state 4, which switches there after its last
     * step. It is -1 once state 4 has used it for play.
     */
    public static int nextState;
    public static int missionCount;
    public static int difficultyLevel;
    /**
     * Action code that updateFade applies when a fade-out ends: 4 switches to nextState, 1 to the
     * loading state 4, 2 opens the confirmation panel and 3 closes it.
     */
    public static int cooldown;
    /**
     * Indexed by sound id. playSound compares these values when channel 0 is busy and passes the
     * entry on to playSoundOnChannel.
     */
    static byte[] soundLengths;
    private static byte[] saveBuffer;
    private static byte[] settingsBuffer;
    public static short[] spawnTable;
    public static int killCount;
    /**
     * +1 fades in, -1 fades out and 0 holds; updateFade puts it back to 0 when a fade ends.
     */
    public static int fadeDirection;
    public static int[] unlockedWeapons;
    public static boolean inGame;
    /**
     * True while a yes/no panel replaces the menu list; updateFade sets it for cooldown 2 and
     * clears it for cooldown 3.
     */
    public static boolean active;
    public static int shakeIntensity;
    private static int comboCount;
    public static int score;
    static int bonusScore;
    static int ammoCount;
    public static boolean reloading;
    static int clipSize;
    static int grenadeCount;
    static int healthPoints;
    static int armorPoints;
    static int weaponIndex;
    static int secondaryWeaponIndex;
    static int killStreak;
    public static boolean vibrationEnabled;
    /**
     * Set by fades and panel setup. Menu paint messages redraw only while this flag or
     * GraphicsHelper.resumed is true.
     */
    public static boolean dirty;
    public static String currentText;
    /**
     * Menu fade position in milliseconds, from 0 to 300; updateFade moves it by frameDelta in the
     * direction of fadeDirection.
     */
    public static long fadeValue;
    public static boolean soundLoaded;
    public static boolean restartRequested;
    static int[] objectiveStates;
    public static boolean tutorialShown;
    public static String wrappedText;
    public static boolean hintVisible;
    static int hintTimer;
    public static int cameraOffsetX;
    public static int cameraOffsetY;
    private static int levelTimer;
    static String levelName;
    public static boolean cheatsEnabled;
    public static boolean gameOver;
    static int gameOverTimer;
    static int reloadTimer;
    static int[] waypointX;
    static int[] waypointY;
    static int[] waypointFlags;
    public static int[] enemyCounts;
    private static Image loadingImage;
    public static byte[][][] tileData;
    static int[] pathX;
    static int[] pathY;
    static int[] pathZ;
    public static boolean soundEnabled;
    private static int shakeOffsetX;
    private static int shakeOffsetY;
    public static Image[] images;
    static Graphics graphics;
    static boolean hasTutorial = true;
    public static int menuCursor = 0;
    public static boolean showDebug = false;
    public static int highlightedItem = -1;
    public static int hoveredItem = -1;
    public static boolean scoreSubmitted = false;
    private static int[] menuResourceIds = {303, 106, 73, 45, 79, 80, 82};
    private static int[] optionResourceIds = {107, 108, 79, 80, 71, 84};
    private static int[] titleResourceIds = {34, 35};
    private static int[] creditResourceIds = {58, 59, 60};
    /**
     * Text ids of the settings menu (state 8); handleShopMenu and handleModeSelect compare the
     * selected entry against these same ids.
     */
    private static int[] keyCodesD2;
    static boolean firstRun;
    public static byte[] recordData;
    static boolean recordLoaded;
    public static int loadingProgress;
    private static int[] keySequenceA;
    private static int[] keySequenceB;
    public static int[] colorTable;
    public static boolean colorsInverted;
    public static int sensitivity;
    static int visibleHeight;
    public static int languageIndex;
    public static int languageCount;
    static int scrollY;
    static int scrollTarget;
    static int scrollSpeed;
    static int scrollDelay;
    static int[] itemOrder;
    public static int shotCount;
    public static int hitCount;
    public static int headshotCount;
    public static boolean accuracyBonus;
    public static final int[] costTable;
    public static boolean showHud;
    private static int[] levelTypes;
    private static String[] levelPaths;
    private static int actionMode;
    public static int missionTimeSeconds;
    public static int missionTimeMinutes;
    public static int objectiveCount;
    public static int objectiveDone;
    public static int[] statValues;
    public static int[] statTargets;
    public static int[] statBonuses;
    public static int previousActionMode;
    public static GameObject actionTarget;
    public static int actionDuration;
    private static int queuedActionType;
    private static int queuedActionX;
    private static int queuedActionY;
    static int spawnX;
    static int spawnY;
    static int spawnTimer;
    static int spawnCount;
    static int spawnDelay;
    static int spawnLimit;
    public static int activeEnemies;
    public static int activeAllies;
    public static GameObject[] enemies;
    public static int rewardType;
    public static int bonusValue;
    private static int[] itemStates;
    public static final int[] weaponToItem;
    private static int[][] slotLayout;
    public static final int[] specialItems;
    public static final int[] ammoItems;
    public static final int[] healthItems;
    public static int objectCount;
    public static GameObject[] objects;
    public static int effectCount;
    public static GameObject[] effects;
    public static int projectileCount;
    public static GameObject[] projectiles;
    static boolean objectsFrozen;
    public static Animator popupAnimator;
    public static int popupId;
    static int popupTarget;
    static boolean popupVisible;
    public static boolean popupClosing;
    public static boolean fastMove;
    public static boolean showRects;
    public static boolean showPhysics;
    public static boolean showWays;
    public static boolean godMode;
    static String pendingMessage;
    static int messageTimer;
    static int dialogId;
    static int dialogPage;
    static int dialogSpeaker;
    static boolean dialogActive;
    private static int textScroll;
    private static int textLine;
    private static int textSpeed;
    public static int bonusTimer;
    public static int bonusX;
    public static int bonusY;
    public static int maxHealth;
    public static int healthWarning;
    public static boolean autoAim;
    public static boolean aimAssist;
    public static int zoomLevel;
    private static int[] weaponClipSizes;
    public static boolean levelCompleted;
    public static boolean levelFailed;
    public static int resultTimer;
    public static int pauseMask;
    private static int[] hashTable;
    private static byte[] scratchBuffer;
    public static boolean firstFrame;
    private static final int[] resolutions;
    private static boolean starfieldActive;
    private static int starfieldWidth;
    private static int starfieldFrames;
    private static int starfieldOffset;
    private static int[] particleX;
    private static int[] particleY;
    private static int[] particleLifetimes;
    private static byte[] particleTimers;
    private static boolean particlesInitialized;
    public static int[] rankScores;
    public static int[] rankTimes;
    public static int[] rankKills;
    public static byte[] levelData;
    public static int totalKills;
    public static int totalShots;
    public static int totalHits;
    public static int totalTime;
    public static String[] labels;
    static int labelIndex;
    static int selectedMission;
    static int missionProgress;
    private static boolean missionLoaded;
    public static int checkpoint;
    public static boolean checkpointReached;
    static int[] checkpointData;
    static int[][][] frameTable;
    public static int playerHealth;
    public static int playerArmor;
    public static int playerStamina;
    public static boolean invincible;
    public static boolean bleeding;
    public static int damageTimer;
    public static int damageDirection;
    public static boolean damageFlash;
    static int[] hitMarkers;
    static int[] pixelBuffer;
    static int[] lineBuffer;
    static int bufferWidth;
    static int bufferHeight;
    static int[] maskBuffer;
    static int vibrationTime;
    static int vibrationStrength;
    static int vibrationLevel;
    public static int[] slotTimers;
    public static boolean radarVisible;
    public static int radarX;
    public static int radarY;
    public static int radarRange;
    public static int[] spreadAngles;
    public static int colorMask;
    public static int flashTimer;
    static int[] selectedLanes;
    static int shakeTicks;
    public static boolean loaded;
    private static int[] weaponFireRates;
    static String statusText;
    static boolean statusShown;

    static {
        int[] keyPair = {6, 7};
        keyCodesD2 = new int[]{29, 98, 57, 97, 9};
        // Text ids of the nine language entries; handleNameEntry maps each id to a language index
        // in levelCount.
        languageItems = new int[]{13, 14, 17, 15, 16, 18, 20, 22, 21};
        int[] digitKeys = {46, 47, 48, 49, 50, 51, 52, 53, 54, 55, -2147483592};
        firstRun = true;
        recordData = null;
        recordLoaded = false;
        loadingProgress = 0;
        keySequenceA = new int[]{4, 256, 128, 256, 8, 8};
        keySequenceB = new int[]{64, 4, 16, 16, 4};
        colorTable = new int[]{0, 3394611, 3342336, 16711680, 16750848, 16776960, 10027263, 16711884, 255, 255, 255, 255};
        colorsInverted = false;
        sensitivity = 2;
        // Level indexes grouped into three categories for level select: 0 to 2, 3 to 6 and 7 to
        // 10. firstFilledSlot, updateLevelSelect and drawLevelMenu all walk these groups.
        gridIds = new int[][]{{0, 1, 2}, {3, 4, 5, 6}, {7, 8, 9, 10}};
        visibleHeight = 240;
        languageIndex = 0;
        languageCount = 1;
        // Panel button data for drawLabeledPanel: row 0 holds the two frames drawn at x 0 and x
        // 240, and row endIndex holds the animation for each choice.
        pairTable = new int[][]{{4, 2}, {5, 3}};
        scrollY = 0;
        scrollTarget = 0;
        scrollSpeed = 1;
        scrollDelay = 0;
        itemOrder = new int[]{0, 1, 3, 2, 4, 5, 6, 7, 8, 9, 10, 11};
        // Unlock flag per level index; only level 0 starts unlocked. loadSaveData and the results
        // screen set entries, and resetLevelState clears all but the first.
        flagArray = new boolean[]{true, false, false, false, false, false, false, false, false, false, false, false};
        shotCount = 0;
        hitCount = 0;
        headshotCount = 0;
        accuracyBonus = false;
        // Parallax setting per level for loadOffsets: 2 scrolls layer 0 at a fifth of the camera
        // on both axes, 1 at a tenth horizontally, and other values at full speed.
        costTable = new int[]{0, 0, 0, 1, 3, 1, 2, 4, 4, 4, 3};
        showHud = true;
        // Type per level. Types 1 and 2 build their first two layers with setLayer, type 1 also
        // uses its own y offsets, and loadLevel treats types 0, 2, 3 and 4 alike for parameters
        // 200 and 201.
        levelTypes = new int[]{3, 3, 3, 3, 0, 0, 0, 1, 1, 1, 0};
        // Two package names per level, as the loader comments explain; parseLevelCode maps the
        // first name of each pair to a header frame.
        levelPaths = new String[]{"/11", "/16", "/11", "/17", "/11", "/18", "/15", "/19", "/13", "/20", "/15", "/21", "/14",
                "/22", "/12", "/23", "/12", "/24", "/12", "/25", "/13", "/26"};
        actionMode = 1;
        missionTimeSeconds = 0;
        missionTimeMinutes = 0;
        objectiveCount = 0;
        objectiveDone = 0;
        statValues = new int[4];
        statTargets = new int[4];
        statBonuses = new int[4];
        previousActionMode = 11;
        actionTarget = null;
        actionDuration = 10;
        queuedActionType = 0;
        queuedActionX = 0;
        queuedActionY = 0;
        spawnX = 0;
        spawnY = 0;
        spawnTimer = 0;
        spawnCount = 0;
        spawnDelay = 0;
        spawnLimit = 0;
        activeEnemies = 0;
        activeAllies = 0;
        enemies = new GameObject[30];
        rewardType = 0;
        bonusValue = 0;
        itemStates = new int[56];
        // Maps an object type below 32 to the sprite id it needs, or -1 for none; markActiveFlags
        // marks those ids for loading.
        weaponToItem = new int[]{0, 1, -1, -1, -1, 4, 5, 6, 0, 8, -1, 9, 12, 13, 15, 16, -1, 13, -1, -1, 14, 31, 27, 30, 33, 8,
                41, 42, 43, 48, -1, 32};
        slotLayout = new int[][]{{0, 0, 0}, {0, 1, 1}, {0, 2, 2}, {0, 3, 3}, {1, 0, 4}, {1, 1, 5}, {1, 2, 6}, {1, 3, 7}};
        // Sprite ids for type 3 objects, indexed by params[4]; markActiveFlags reads only entries
        // whose index passes its bound check.
        specialItems = new int[]{2};
        // Sprite ids for type 4 objects, indexed by params[4] below 13.
        ammoItems = new int[]{3, 10, 7, 18, 54, 22, 28, 35, 40, 45, 46, 49, 51};
        // Sprite ids for type 0x13 objects, indexed by params[4] below 5.
        healthItems = new int[]{25, 32, 39, 29, 44};
        objectCount = 0;
        // Level objects in load order. addObject stops adding at 1500, and the purge pass in state
        // 17 compacts the array while keeping that order.
        objects = new GameObject[1500];
        effectCount = 0;
        effects = new GameObject[200];
        projectileCount = 0;
        projectiles = new GameObject[450];
        objectsFrozen = false;
        popupAnimator = null;
        popupId = -1;
        popupTarget = -1;
        popupVisible = false;
        popupClosing = false;
        int[] comboKeys = {1028, 4112, 8256, 2304};
        int[] debugKeys = {262144, 2, 128, 8, 4112, 32, 512, 1028, 2304, 8256};
        String[] debugLabels = {"Fast Move", "Show Rect", "Show Phy", "Show Ways", "Golden", "no used", "no used",
                "unlock level", "Level Complete", "Level Failed"};
        fastMove = false;
        showRects = false;
        showPhysics = false;
        showWays = false;
        godMode = false;
        pendingMessage = null;
        messageTimer = 0;
        dialogId = -1;
        dialogPage = -1;
        dialogSpeaker = -1;
        dialogActive = false;
        textScroll = 0;
        textLine = 0;
        textSpeed = 60;
        bonusTimer = 0;
        bonusX = 0;
        bonusY = 0;
        maxHealth = 100;
        healthWarning = 50;
        autoAim = true;
        aimAssist = false;
        zoomLevel = 1;
        weaponClipSizes = new int[]{6, 6, 9, 2, 4, 4, 4, 4, 4, 2, 4, 6, 4, 6, 2, 7, 2};
        levelCompleted = false;
        levelFailed = false;
        resultTimer = 0;
        pauseMask = 0;
        hashTable = new int[]{572662306, 1145324612, -2004318072, -1431655766, -572662307, -572662307, -2004318072, 1145324612};
        scratchBuffer = null;
        firstFrame = true;
        resolutions = new int[]{480, 720, 960};
        starfieldActive = true;
        starfieldWidth = resolutions[0];
        starfieldFrames = 0;
        starfieldOffset = 0;
        // These arrays are shared by drawStarfield, which uses the first 50 entries, and
        // drawParticles, which uses all 120. Each method keeps its own ready flag, so both write
        // the same positions.
        particleX = new int[120];
        particleY = new int[120];
        particleLifetimes = new int[120];
        particleTimers = new byte[120];
        particlesInitialized = false;
        int[] colorCodes = {-1027423550, -1229539658, -2021161081};
        rankScores = null;
        rankTimes = null;
        rankKills = null;
        levelData = null;
        totalKills = 0;
        totalShots = 0;
        totalHits = 0;
        totalTime = 0;
        (new int[1])[0] = 1;
        labels = null;
        labelIndex = 0;
        selectedMission = -1;
        missionProgress = 0;
        missionLoaded = false;
        checkpoint = 1;
        checkpointReached = false;
        checkpointData = new int[4];
        // Rank thresholds as [row][stat][level] for the 11 levels. handleState20 compares the
        // level time in seconds (stat 0, at most) and stats 1 to 3 (at least, at most, at least)
        // against row 0 first and then row 1.
        frameTable = new int[][][]{{{330, 300, 330, 210, 330, 0, 330, 300, 210, 210, 330}, {8, 8, 8, 0, 8, 0, 8, 8, 0, 0, 8},
                {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {3, 3, 3, 0, 3, 0, 3, 3, 0, 0, 3}},
                {{420, 420, 420, 240, 420, 0, 420, 390, 240, 240, 420}, {6, 6, 6, 0, 6, 0, 6, 6, 0, 0, 6},
                {2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2}, {1, 1, 1, 0, 1, 0, 1, 1, 0, 0, 1}}};
        playerHealth = 100;
        playerArmor = 0;
        playerStamina = 0;
        invincible = false;
        bleeding = false;
        damageTimer = 0;
        damageDirection = 0;
        damageFlash = false;
        hitMarkers = null;
        pixelBuffer = new int[1024];
        lineBuffer = null;
        bufferWidth = 0;
        bufferHeight = 0;
        maskBuffer = null;
        vibrationTime = 0;
        vibrationStrength = 0;
        vibrationLevel = 3;
        slotTimers = new int[3];
        radarVisible = false;
        radarX = 0;
        radarY = 0;
        radarRange = 0;
        spreadAngles = new int[]{-30, 0, 30};
        colorMask = 16777215;
        flashTimer = 0;
        String[] mimeTypes = {"audio/x-wav", "audio/midi", "audio/amr"};
        byte[] headerBytes = {82, 77, 35};
        // Last sound id played on channels 1 and 2, at index channel - 1; playSound reuses a
        // channel when both are free.
        selectedLanes = new int[2];
        shakeTicks = 0;
        loaded = false;
        weaponFireRates = new int[]{1, 1, 1, 3, 5, 3, 4, 2, 2, 2, 2};
        statusText = null;
        statusShown = false;
    }

    /**
     * Starts in state 1 with stateInitPending set, so the first update() sends message 0 to state
     * 1 before anything else runs.
     */
    GameEngine(Object owner, Object display) {
        super(owner, display);
        currentState = 1;
        selectedItem = -1;
        pendingState = -1;
        inputLocked = false;
        stateInitPending = true;
        stateTimer = 0;
        menuScroll = 0;
    }

    /**
     * Plays sound id (0 to 42, the 43 slots preloadRange prepares) on one of three channels, and
     * does nothing until loaded is true. The labelled block only picks a channel, and selected
     * stays -1 when the request is dropped. A busy channel 0 gives way only to a sound whose
     * soundLengths entry is smaller: with sound 3 of value 40 playing, sound 5 of value 20 takes
     * the channel while sound 6 of value 60 is dropped.
     */
    private static void playSound(int id, int loops) {
        int lane = 0;
        if (id >= 0 && id < 43 && loaded) {
            int selected;
            search: {
                // Ids 0-8, 37 and 38 use channel 0; all other sounds share channels 1 and 2
                if (id >= 0 && id < 9 || id == 37 || id == 38) {
                    if (isAvailable(0)) {
                        int best = Animator.getSlotKey(0);
                        if (id == best) {
                            new StringBuffer("same sound is playing now... + sound ID ").append(id);
                            selected = -1;
                        } else if (soundLengths[id] >= soundLengths[best]) {
                            selected = -1;
                        } else {
                            selected = 0;
                        }
                    } else {
                        selected = 0;
                    }
                } else {
                    int freeCount = 0;
                    selected = -1;
                    // Scans channels 1 and 2 in order. Each free channel overwrites selected, so
                    // when both are free, channel 2 is the default before the reuse check below.
                    for (int j = 0; j < 2; j++) {
                        int channel = j + 1;
                        // A true result from isAvailable is handled as an occupied channel, and
                        // Animator.getSlotKey(channel) is compared with the id as the sound that channel
                        // holds. If channel 1 or 2 already holds this id, the whole request is
                        // dropped.
                        if (isAvailable(channel)) {
                            if (id == Animator.getSlotKey(channel)) {
                                new StringBuffer("same sound maybe playing now... + sound ID ").append(id);
                                selected = -1;
                                break search;
                            }
                        } else {
                            freeCount++;
                            selected = channel;
                        }
                    }
                    // When both channels are free, reuse the one that last played this sound
                    if (freeCount > 1) {
                        for (; lane < 2; lane++) {
                            if (selectedLanes[lane] == id) {
                                selected = lane + 1;
                            }
                        }
                    }
                    if (selected == -1) {
                        selected = -1;
                    }
                }
            }
            // Sound 12 (isFinalLevel) is refused while shakeTicks is above 0, and playing it sets
            // shakeTicks to 20. clearSlot first stops whatever the chosen channel held.
            if (selected != -1 && (!isFinalLevel(id) || shakeTicks <= 0)) {
                Animator.clearSlot(selected);
                if (isFinalLevel(id)) {
                    shakeTicks = 20;
                }
                Animator.playSoundOnChannel(selected, id, loops, 100, soundLengths[id]);
                // Only channels 1 and 2 are remembered, for the reuse check above.
                if (selected != 0) {
                    selectedLanes[selected - 1] = id;
                }
            }
        }
    }

    /**
     * Starts the opening animation of drawLabeledPanel. cameraX becomes the total panel height
     * (the text height x plus 32), menuPhase 2 selects the growing phase, and scrollOffset counts
     * the rows opened so far. Menu paint code calls this again whenever cameraX no longer equals
     * itemBaseY + 32, that is, when the text height has changed.
     */
    private static void startTransition(int x, int y) {
        cameraX = x + 32;
        menuPhase = 2;
        scrollOffset = 0;
    }

    /**
     * Advances the menu fade by one update and, when a fade-out ends, carries out the cooldown
     * action. It returns true only on the call where a fade completes.
     */
    private static boolean updateFade(boolean unused) {
        boolean complete = true;
        // A pending cooldown with no fade running starts a fade-out, so setting cooldown is enough
        // to leave a menu.
        if (cooldown != 0 && fadeDirection == 0) {
            fadeDirection = -1;
        }
        // Example: with frameDelta 50, a fade-in from 0 passes 300 on the seventh call and is
        // clamped to 300.
        if (fadeDirection > 0) {
            fadeValue += (long) frameDelta;
            dirty = true;
            if (fadeValue > 300L) {
                fadeValue = 300L;
                fadeDirection = 0;
                return complete;
            }
        } else if (fadeDirection < 0) {
            fadeValue -= (long) frameDelta;
            dirty = true;
            if (fadeValue <= 0L) {
                fadeValue = 0L;
                fadeDirection = 0;
                // Whatever the code, cooldown returns to 0 so it acts once. Codes 2 and 3 fade
                // straight back in with the panel shown or hidden.
                if (cooldown == 4) {
                    requestState(nextState);
                } else if (cooldown == 1) {
                    requestState(4);
                } else if (cooldown == 2) {
                    active = true;
                    fadeDirection = 1;
                } else if (cooldown == 3) {
                    active = false;
                    fadeDirection = 1;
                }
                cooldown = 0;
                return complete;
            }
        }
        // Reached while a fade is still running or when none was active; the menu handlers call
        // this on every update message and ignore the result.
        return false;
    }

    /**
     * Ids 19, 20 and 21 are the sounds the menus play for the back key, a selection and cursor
     * moves. They play only when soundEnabled is set, while every other id ignores that setting.
     */
    private static void playSoundIfAllowed(int id, int loops) {
        if (id != 19 && id != 20 && id != 21) {
            playSound(id, loops);
        } else if (soundEnabled) {
            playSound(id, loops);
        }
    }

    /**
     * Creates an object of the given type from a five-entry parameter array: the type, -1 in the
     * id slot, two zero coordinates, and value in entry 4. Loading step 7 uses it with types 200
     * and 201 and the y offsets of the level type.
     */
    private static void spawnEffect(int type, int value) {
        short[] baseItem = new short[5];
        baseItem[0] = (short) type;
        baseItem[1] = -1;
        baseItem[4] = (short) value;
        GameObject.create(type, baseItem);
    }

    /**
     * Shows currentText as a plain message instead of a yes/no panel. gameMode 0 and lastEvent -1
     * make the settings menu paint the text centred rather than calling drawLabeledPanel. The wrap
     * at 160 pixels and the measured height go into wrappedText and itemBaseY.
     */
    private static void loadPackage(String text) {
        gameMode = 0;
        lastEvent = -1;
        currentText = text;
        wrappedText = fonts[6].wrapString(currentText, 160);
        fonts[6].measureText(wrappedText, null);
        itemBaseY = SpriteSheet.getTextMaxHeight();
        dirty = true;
    }

    /**
     * Reads block id of the currently open package into a new SpriteSheet and prepares the indexes
     * selected by frameMask, after the alpha treatment chosen by alphaMode: 1 applies maskColor as
     * alpha, 2 uses palette alpha throughout, 3 merges alpha, and 0 leaves colours alone.
     */
    private static SpriteSheet createLayer(int id, int frameMask, int alphaMode, int maskColor) {
        SpriteSheet layer = new SpriteSheet();
        layer.loadFromBytes(GraphicsHelper.getBlock(id), 0);
        // Walks the set bits of frameMask from bit 0 until no higher bit remains. Mask 3 treats
        // indexes 0 and 1, mask 1 only index 0, and mask 0 prepares nothing, leaving the later
        // steps to the caller.
        for (int r = 0; (frameMask >> r) != 0; r++) {
            if (((frameMask >> r) & 1) != 0) {
                if (alphaMode != 0) {
                    if (alphaMode == 1) {
                        layer.applyAlphaMode(r, maskColor);
                    } else if (alphaMode == 2) {
                        layer.applyPaletteAlphaAll(r);
                    } else if (alphaMode == 3) {
                        layer.mergeAlpha(r, maskColor);
                    }
                }
                layer.prepareFrames(r, 0, -1, -1);
            }
        }
        return layer;
    }

    /**
     * Creates a type 7 object whose parameters hold the position in whole pixels (x and y carry 8
     * fraction bits and are shifted down), followed by kind and variant. Kind 7 plays sound 30
     * unless variant is 2, 16 or 17. The result can be null, and callers check for that.
     */
    public static GameObject createObject(int x, int y, int kind, int variant) {
        if (kind == 7 && variant != 2 && variant != 16 && variant != 17) {
            playSoundIfAllowed(30, 1);
        }
        return GameObject.create(7, new short[]{7, -1, (short) (x >> 8), (short) (y >> 8), (short) kind, (short) variant, 0});
    }

    /**
     * Fires one shot of the given kind from the player. It plays the kind's sound, adds a random
     * spread to the angle, picks a speed, optionally shakes the view, and creates the projectile
     * through spawnProjectile.
     */
    public static GameObject spawnUnit(int kind, int angle, int spriteId, int frame, int damage, int speed, int owner,
            boolean linkedAction, int offsetX) {
        playCueForState(kind);
        int aimAngle;
        // 16416 is the sum of the bits keyToMask gives codes -5 and '5'. If that key was pressed
        // this frame, the spread narrows to ±2; otherwise kind 2 spreads ±6 and other kinds fire
        // straight.
        if (isPressed(16416)) {
            aimAngle = GraphicsHelper.randomRange(-2, 2) + angle;
        } else if (kind == 2) {
            aimAngle = GraphicsHelper.randomRange(-6, 6) + angle;
        } else {
            aimAngle = angle;
        }
        // The sine and cosine of the aim angle, scaled by 32, give an offset along the aim
        // direction; only the sine part also gets offsetX added.
        int dirX = GraphicsHelper.sinLookup(aimAngle) * 32;
        int dirY = GraphicsHelper.cosLookup(aimAngle) * 32;
        int startX = dirX + offsetX;
        // The default velocity is 10240 to 12800. The branches below draw a slower 7680 to 10240
        // in 90 percent of shots, or 5120 to 10240 in 70 percent, when the player (or, for kinds 0
        // and 2, its linked object) has mode 5120.
        int velocity = GraphicsHelper.randomRange(10240, 12800);
        int rand = GraphicsHelper.randomRange(0, 100);
        if (kind != 0 && kind != 2) {
            if ((kind == 1 || kind == 5 || kind == 9 || kind == 8 || kind == 14) && player.mode == 5120) {
                velocity = rand < 90 ? GraphicsHelper.randomRange(7680, 10240) : GraphicsHelper.randomRange(10240, 12800);
            }
        } else if (player.linkedObject != null && player.linkedObject.mode == 5120) {
            velocity = rand < 70 ? GraphicsHelper.randomRange(5120, 10240) : GraphicsHelper.randomRange(10240, 12800);
        }
        int direction = 1;
        int playerDirection;
        // Kind 2 alternates a shake direction of -3 and +3 with frame parity, and every other kind
        // uses 1. The shake starts only when linkedAction is set.
        if (kind == 2) {
            if (GraphicsHelper.frameCount % 2 == 0) {
                direction = -3;
                playerDirection = -3;
            } else {
                direction = 3;
                playerDirection = 3;
            }
        } else {
            playerDirection = 1;
        }
        if (linkedAction) {
            startShake(playerDirection, direction, 2);
        }
        // Arguments reach spawnProjectile by position: spriteId and frame become its x and y,
        // velocity becomes its angle, startX and dirY its dx and dy, damage its lifetime, speed
        // and owner its aim point, and angle its owner value.
        return spawnProjectile(kind, spriteId, frame, velocity, startX, dirY, damage, speed, owner, angle);
    }

    /**
     * Stores rewardType for openStage and then opens the stage with view index -1, no pause reset,
     * levelComplete false and spawnMarker true, so the reward is created from the stored type.
     */
    public static void openStageWithValue(int x, int y, int viewIndex, boolean resetPause, boolean playCue,
            boolean levelComplete, int rewardType) {
        GameEngine.rewardType = rewardType;
        openStage(x, y, -1, false, playCue, false, true);
    }

    /**
     * Opens a stage at point (x, y): it plays a cue sound, creates either the completion objects
     * or a reward object, draws the fade overlay, and optionally resets the pause mask and shakes
     * the view.
     */
    public static void openStage(int x, int y, int viewIndex, boolean resetPause, boolean playCue,
            boolean levelComplete, boolean spawnMarker) {
        // Sound 22 plays for reward type 2 and sound 26 otherwise, before anything is created.
        if (rewardType == 2) {
            playSoundIfAllowed(22, 1);
        } else {
            playSoundIfAllowed(26, 1);
        }
        // A completed level vibrates (when enabled) and creates a kind 6 object at the point, plus
        // a kind 7 marker with variant 0 if spawnMarker is set. No reward is created in that case.
        if (levelComplete) {
            keepAlive(300);
            createObject(x, y, 6, 0);
        }
        if (levelComplete) {
            if (spawnMarker) {
                createObject(x, y, 7, 0);
            }
        } else if (rewardType >= 0) {
            GameObject reward;
            if (rewardType == 38) {
                reward = createObject(x, y, 7, rewardType);
                if (reward != null) {
                    reward.faction = 10;
                }
            } else if (rewardType == 56) {
                reward = createObject(x, y, 7, rewardType);
                flashTimer = 0;
                if (reward != null) {
                    reward.flags |= 0x10000;
                }
                startShake(10, 10, 65535);
            } else {
                reward = createObject(x, y, 7, rewardType);
                if (reward != null) {
                    reward.faction = player.faction;
                }
            }
            // A pending bonusValue moves into the new reward's params[3] once and is then cleared.
            // If creation failed, the value stays for the next reward.
            if (reward != null && bonusValue > 0) {
                reward.params[3] = bonusValue;
                bonusValue = 0;
            }
        }
        // resetView covers the screen with a fade overlay in the colour given by viewIndex. A
        // negative index combined with resetPause also sets pauseMask to -1 and restores the full
        // 240x320 clip.
        resetView(viewIndex);
        if (resetPause && viewIndex < 0) {
            pauseMask = -1;
            resetViewport();
        }
        if (playCue) {
            startShake(2, 4, 16);
        }
    }

    // Scales the alpha of every non-transparent colour of the first palette by percent
    static void scalePaletteAlpha(SpriteSheet sheet, int palette, int percent) {
        if (sheet.activePalette >= 0) {
            for (int k = 0; k < sheet.palettes[0].length; k++) {
                // 16711935 is 0xFF00FF, the colour left untouched. The scaled alpha is masked to 8
                // bits: 255 at 50 percent gives 127, while 255 at 200 percent gives 510 & 0xff =
                // 254. The guard checks activePalette, but only palettes[0] is changed.
                if ((sheet.palettes[0][k] & 0xffffff) != 16711935) {
                    int alpha = (sheet.palettes[0][k] >>> 24) * percent / 100;
                    sheet.palettes[0][k] &= 0xffffff;
                    int[] colors = sheet.palettes[0];
                    colors[k] = (alpha & 0xff) << 24 | colors[k];
                }
            }
        }
    }

    /**
     * Switches actionMode to 8 to follow target and keeps the previous mode in previousActionMode.
     * A null target changes nothing, and a duration of 0 or less means 10.
     */
    public static void focusOnObject(GameObject target, int duration) {
        if (target != null) {
            previousActionMode = actionMode;
            actionTarget = target;
            actionMode = 8;
            if (duration > 0) {
                actionDuration = duration;
            } else {
                actionDuration = 10;
            }
        }
    }

    /**
     * Draws 50 twinkling plus-shaped stars that move up by dy pixels per call and wrap within 0 to
     * 320. Positions are set once from random.nextInt() remainders, so x starts anywhere from -239
     * to 239; y wraps into range after its first move. Each star's arms are timer / 5 pixels long,
     * so a lifetime of 15 reaches 3 pixels before the timer resets.
     */
    private static void drawStarfield(Graphics g, int dx, int dy) {
        starfieldFrames++;
        starfieldActive = true;
        if (!particlesInitialized) {
            for (int k = 0; k < 50; k++) {
                particleX[k] = GraphicsHelper.random.nextInt() % 240;
                particleY[k] = GraphicsHelper.random.nextInt() % 320;
                particleLifetimes[k] = GraphicsHelper.randomRange(5, 15);
                particleTimers[k] = 0;
            }
            particlesInitialized = true;
        }
        g.setColor(-1431655766);
        for (int k = 0; k < 50; k++) {
            particleY[k] -= dy;
            if (particleY[k] < 0) {
                particleY[k] += 320;
            } else if (particleY[k] > 320) {
                particleY[k] -= 320;
            }
            particleTimers[k]++;
            if (particleTimers[k] > particleLifetimes[k]) {
                particleTimers[k] = 0;
            }
            int size = particleTimers[k] / 5;
            g.drawLine(particleX[k] - size, particleY[k], particleX[k] + size, particleY[k]);
            g.drawLine(particleX[k], particleY[k] - size, particleX[k], size + particleY[k]);
        }
    }

    /**
     * Fills a bar 70 pixels wide and 10 high, centred on x, with health * 70 / maxHealth pixels
     * from the left, then outlines it in white. 60 of 100 gives 42 pixels. maxHealth must not be
     * 0.
     */
    public static void drawHealthBar(Graphics g, int x, int y, int maxHealth, int health) {
        g.setColor(255);
        g.fillRect(x - 35, y, health * 70 / maxHealth, 10);
        g.setColor(0xFFFFFF);
        g.drawRect(x - 35, y, 70, 10);
    }

    public static Animator activeSprite;
    public static Animator focusMenu;
    public static SpriteSheet[] sprites;
    public static int lastResult;
    public static int modeFlags;
    public static int targetX;
    public static short[] textLayout;
    public static int[] cameraOrigin;
    public static int shakeFrames;
    /**
     * Radius blurTable was last built for; boxBlur rebuilds the table only when the radius
     * changes.
     */
    static int blurCacheRadius;
    public static boolean flagB;
    private static int timerA;
    private static int timerB;
    static boolean initDone = true;
    public static int targetY = -1;
    private static int[][] gridIds;
    public static int endIndex;
    public static int[][] pairTable;
    public static boolean[] flagArray;
    /**
     * Camera behaviour run by loadOffsets: 0 snaps, 1 intro, 3, 4 and 6 follow the player, 5
     * follows a boss, 8 and 9 follow an object, and 10 auto-scrolls. It is set through
     * setScreenState or showObject.
     */
    private static int cameraMode;
    /**
     * Top-left corner of the level view in pixels. loadOffsets and updateCamera move it, and
     * loadOffsets clamps it and copies it to the layers, viewRect and activeRect.
     */
    public static int cameraX2;
    public static int cameraY;
    public static int previousMode;
    public static GameObject currentAction;
    public static int modeTimer;
    static int resetCountA;
    static int resetCountB;
    public static int flashFrames;
    public static int healthB;
    /**
     * With difficulty as the divisor, divides the step limits of decodeBits and the scroll speed
     * of camera mode 10.
     */
    public static boolean divisorEnabled;
    public static int difficulty;
    private static int[] levelOffsets;
    public static boolean cutsceneDone;
    public static int effectStep;
    private static byte[] blurTable;
    private static int[] toggleDelays;
    private static boolean particlesGrowing;
    private static int toggleInterval;
    private static int frameA;
    private static int frameB;
    private static int[] particleDrift;
    private static byte[] particleKind;
    private static boolean particlesReady;
    public static int fadeMode;
    public static int cursorCol;
    /**
     * Scratch pixels for drawEntity, grown to the largest frame drawn. When the array is reused it
     * is first refilled from bufferC in 1024-entry chunks, so bufferC must hold at least 1024
     * entries.
     */
    static int[] bufferB;
    static int[] bufferC;

    // Draws the object's current frame recoloured: inner pixels get backColor, edge pixels outlineColor
    // (-2 skips a colour; with no outline colour, maskColor is OR-ed into the pixel instead).
    public static void drawEntity(Graphics g, GameObject item, int backColor, int outlineColor, int maskColor)
    {
        if (item.anim != null)
        {
            // Frame and offsets come from the object's current sprite coordinates. Flags bit 1
            // mirrors horizontally and bit 2 vertically; mirroring negates the offsets and moves
            // the bounds to the other side of the origin.
            SpriteSheet sheet = item.anim.sheet;
            int activeMapAnimFrame = sheet.getPartImage(item.getSpriteX(), item.getSpriteY());
            int frameWidth = sheet.getPartBoundRight(activeMapAnimFrame);
            int frameHeight = sheet.getPartBoundBottom(activeMapAnimFrame);
            int translateX = sheet.getPartDx(item.getSpriteX(), item.getSpriteY());
            int translateY = sheet.getPartDy(item.getSpriteX(), item.getSpriteY());

            if ((item.anim.flags & 1) != 0)
            {
                translateX = -translateX;
            }

            if ((item.anim.flags & 2) != 0)
            {
                translateY = -translateY;
            }

            int boundLeft = sheet.getPartBoundLeft(activeMapAnimFrame);
            int boundTop = sheet.getPartBoundTop(activeMapAnimFrame);

            if ((item.anim.flags & 1) != 0)
            {
                boundLeft = -boundLeft - frameWidth;
            }

            if ((item.anim.flags & 2) != 0)
            {
                boundTop = -boundTop - frameHeight;
            }

            if (bufferB == null || bufferB.length < frameWidth * frameHeight)
            {
                bufferB = new int[frameWidth * frameHeight];
            }
            else
            {
                int i = 0;

                while (i + 1024 < bufferB.length)
                {
                    System.arraycopy(bufferC, 0, bufferB, i, 1024);
                    i += 1024;
                }

                System.arraycopy(bufferC, 0, bufferB, i, bufferB.length - i);
            }

            int[] arrayOfInt = bufferB;

            // renderFrame writes the frame into bufferB, flipPixels applies the mirror flags, and
            // the result is copied back over bufferB; only the first frameWidth * frameHeight
            // entries are used afterwards.
            System.arraycopy(SpriteSheet.flipPixels(sheet.renderFrame(activeMapAnimFrame, sheet.activePalette, arrayOfInt), frameWidth, frameHeight, item.anim.flags), 0, bufferB, 0, bufferB.length);

            int index = 0;

            for (int k = 0; k < frameHeight; ++k)
            {
                for (int m = 0; m < frameWidth; ++m)
                {
                    // 0x7F007F pixels become the 0xFF00FF key colour first, so both count as
                    // transparent. Left and upper neighbours have already been converted and
                    // recoloured in this pass, while the right and lower ones are tested against
                    // both keys.
                    if ((bufferB[index] & 16777215) == 8323199)
                    {
                        bufferB[index] = 16711935;
                    }

                    if ((bufferB[index] & 16777215) != 16711935)
                    {
                        if (outlineColor != -2)
                        {
                            // A pixel is interior only when it is off the frame border and all
                            // four neighbours are opaque, so a 1-pixel-wide edge always gets
                            // outlineColor.
                            if (k != 0 && m != 0 && m < frameWidth - 1 && k < frameHeight - 1
                                    && (bufferB[m - 1 + k * frameWidth] & 16777215) != 16711935
                                    && (bufferB[(k - 1) * frameWidth + m] & 16777215) != 16711935
                                    && (bufferB[m + 1 + k * frameWidth] & 16777215) != 16711935
                                    && (bufferB[(k + 1) * frameWidth + m] & 16777215) != 16711935
                                    && (bufferB[m + 1 + k * frameWidth] & 16777215) != 8323199
                                    && (bufferB[(k + 1) * frameWidth + m] & 16777215) != 8323199)
                            {
                                bufferB[index] = backColor;
                            }
                            else
                            {
                                bufferB[index] = outlineColor;
                            }
                        }
                        else if (backColor != -2)
                        {
                            bufferB[index] = backColor;
                        }
                        else if (maskColor != -2)
                        {
                            bufferB[index] &= 16777215;
                            bufferB[index] |= maskColor;
                        }
                    }

                    ++index;
                }
            }

            // Object positions carry 8 fraction bits; subtracting cameraX2 and cameraY places the
            // recoloured frame in the level view, with alpha honoured.
            g.drawRGB(bufferB, 0, frameWidth, translateX + (item.posX >> 8) + boundLeft - cameraX2, (item.posY >> 8) + translateY + boundTop - cameraY, frameWidth, frameHeight, true);
        }
    }

    /**
     * Shifts entries index to count-1 up one slot and stores item at index; an index equal to
     * count appends. count must be below list.length. The callers keep this by checking their
     * limits first (activeObjectCount 29, drawnObjectCount 198, updatedObjectCount 448). An index
     * outside the array is ignored.
     */
    private static void insertEntity(GameObject[] list, GameObject item, int index, int count) {
        if (index < 0 || index >= list.length) {
            return;
        }
        for (int i = count; i > index; --i) {
            list[i] = list[i - 1];
        }
        list[index] = item;
    }

    /**
     * True when (posX, posY) lies inside the box from (x, y) to (x2, y2), edges included.
     * isBetween accepts the corners in either order.
     */
    public static boolean overlapsAxes(int posX, int posY, int x, int y, int x2, int y2) {
        return isBetween(posX, x, x2) && isBetween(posY, y, y2);
    }

    /**
     * Compares box (x, y)-(x2, y2) with box (x3, y3)-(x4, y4), both given with the smaller corner
     * first. Shared edges count, so (0, 0, 10, 10) and (10, 0, 20, 10) overlap.
     */
    public static boolean rectsOverlap(int x, int y, int x2, int y2, int x3, int y3, int x4, int y4) {
        return x <= x4 && x2 >= x3 && y <= y4 && y2 >= y3;
    }

    /**
     * Draws the yes/no panel at x, y with text and returns true once it is fully open. The third
     * argument is the text block height and is used vertically; cameraX from startTransition is
     * the whole panel height. menuPhase 2 grows the panel by 4 rows per call and falls through to
     * default, returning false. Phases 3 and 4 draw everything, animate the focused button and
     * label both soft keys. Example: a height of 40 opens in 5 calls.
     */
    private static boolean drawLabeledPanel(int x, int y, int width, int choice, boolean arg4, String text) {
        int i;
        boolean full;
        int halfWidth = width / 2;
        switch (menuPhase) {
            case 2: {
                // opening animation: the panel grows by 4 pixels each frame
                int remaining = halfWidth - scrollOffset;
                fonts[10].drawFrameTransformed(currentGraphics, 6, 0, x, y + remaining, 0);
                if (remaining > 0) {
                    fonts[10].drawFrameTransformed(currentGraphics, 8, 0, x, y + 16 + remaining, 0);
                }

                fonts[10].drawFrameTransformed(currentGraphics, 7, 0, x, cameraX + y - 16 - remaining, 0);
                i = 0;
                while (i < scrollOffset) {
                    fonts[10].drawFrameTransformed(currentGraphics, 8, 0, x, halfWidth - i + (y + 16), 0);
                    if (i != 0) {
                        fonts[10].drawFrameTransformed(currentGraphics, 8, 0, x, halfWidth + i + (y + 16), 0);
                    }
                    ++i;
                }
                scrollOffset += 4;
                if (scrollOffset >= halfWidth) {
                    menuPhase = 3;
                }
            }
            default: {
                full = false;
                break;
            }
            case 3:
            case 4: {
                if (focusMenu != null) {
                    focusMenu.tick(GraphicsHelper.frameDelta);
                }
                fonts[10].drawFrameTransformed(currentGraphics, 6, 0, x, y, 0);
                fonts[10].drawFrameTransformed(currentGraphics, 7, 0, x, cameraX + y - 16, 0);
                i = 0;
                while (i < halfWidth) {
                    fonts[10].drawFrameTransformed(currentGraphics, 8, 0, x, halfWidth - i + (y + 16), 0);
                    if (i != 0) {
                        fonts[10].drawFrameTransformed(currentGraphics, 8, 0, x, halfWidth + i + (y + 16), 0);
                    }
                    ++i;
                }
                fonts[10].drawFrameTransformed(currentGraphics, 8, 0, x, y + 16, 0);
                if (width % 2 > 0) {
                    fonts[10].drawFrameTransformed(currentGraphics, 8, 0, x, halfWidth * 2 + (y + 16), 0);
                }

                i = 0;
                // pairTable[0] lists the two button frames drawn at x 0 and x 240, y 213.
                // pairTable[endIndex][choice] is the animation the focused button plays; it is
                // restarted when it ends or when the choice changes.
                while (i < pairTable[0].length) {
                    fonts[10].drawFrameTransformed(currentGraphics, pairTable[0][i], 0, i == 0 ? 0 : 240, 213, 0);
                    ++i;
                }
                if (focusMenu == null) {
                    focusMenu = new Animator(fonts[10], 0, 0);
                    focusMenu.setAnimation(choice == 0 ? 5 : 3, -1);
                }

                focusMenu.setPosition(choice == 0 ? 0 : 240, 213);
                focusMenu.update();
                if (focusMenu.isDone() || focusMenu.animationId != pairTable[endIndex][choice]) {
                    focusMenu.setAnimation(pairTable[endIndex][choice], -1);
                }

                fonts[6].setPalette(0);
                fonts[6].drawFormattedText(currentGraphics, text, textLayout, 120, y + (cameraX >> 1), 0, 100, 3);
                // String 6 takes palette 4 when lastResult is 1 and string 7 when it is 0, marking
                // the current answer.
                fonts[6].setPalette(lastResult == 1 ? 4 : 0);
                fonts[6].drawTextWithFlags(currentGraphics, getStringAt(6), 40, 229, 6);
                fonts[6].setPalette(lastResult == 0 ? 4 : 0);
                fonts[6].drawTextWithFlags(currentGraphics, getStringAt(7), 200, 229, 10);
                menuPhase = 4;
                full = true;
                break;
            }
        }
        return full;
    }

    /**
     * box holds two corners as [x1, y1, x2, y2] in any order, and edges count as inside.
     */
    public static boolean overlapsBox(int x, int y, int[] box) {
        return isBetween(x, box[0], box[2]) && isBetween(y, box[1], box[3]);
    }

    /**
     * Only objects of type 2, the kind spawnProjectile creates, can hit. b.reset(0) refreshes
     * b.rect before the path test in overlapsRect.
     */
    public static boolean canHit(GameObject a, GameObject b) {
        boolean hit = false;
        if (a == null || b == null || a.type != 2) {
            return hit;
        }
        b.reset(0);
        hit = GameEngine.overlapsRect(a, b.rect);
        return hit;
    }

    /**
     * Tests the segment from the start point in a.data[1] and a.data[2] (shifted up 8 bits to
     * match the position format) to a.posX, a.posY against rectangle b. b is given as corners [x1,
     * y1, x2, y2] and converted to x, y, width and height for overlapsTile.
     */
    public static boolean overlapsRect(GameObject a, int[] b) {
        boolean overlaps = false;
        if (a == null || b == null) {
            return overlaps;
        }
        if (a.type != 2) {
            return overlaps;
        }
        overlaps = overlapsTile(a.data[1] << 8, a.data[2] << 8, a.posX, a.posY, b[0], b[1], b[2] - b[0], b[3] - b[1]);
        return overlaps;
    }

    /**
     * Modes of 11 and above are ignored. Whenever the current mode is 3, the call clears
     * resetCountA and resetCountB, the follow-distance overrides loadOffsets reads.
     */
    public static void setScreenState(int mode) {
        if (mode < 11) {
            if (cameraMode == 3) {
                resetCountA = 0;
                resetCountB = 0;
            }
            cameraMode = mode;
        }
    }

    /**
     * Returns the width in pixels of text drawn in fonts[5], leaving out its last character. The
     * scope hint uses it to place an icon just after the label that starts at x 90.
     */
    private static int hashString(String text) {
        int width = 0;
        int i;
        for (i = 0; i < text.length() - 1; ++i) {
            width += fonts[5].charWidth(text.charAt(i));
        }
        return width;
    }

    public static void setInputCooldown(int v) {
        flashFrames = 5;
    }

    /**
     * A positive divisor divides camera step limits and the mode 10 scroll speed. Zero or less
     * turns division off and keeps difficulty at 1, so nothing is ever divided by 0.
     */
    public static void setQualityDivisor(int divisor) {
        if (divisor <= 0) {
            difficulty = 1;
            divisorEnabled = false;
        } else {
            difficulty = divisor;
            divisorEnabled = true;
        }
    }

    /**
     * True for level types 1 and 2; loading step 7 then builds the first two layers with setLayer
     * instead of setLayerWithMode.
     */
    public static boolean isSpecialKind(int kind) {
        switch (kind) {
            case 1:
            case 2: {
                return true;
            }
        }

        return false;
    }

    /**
     * Removes the bits from both the pressed and the held masks, so a key already down is not seen
     * again until it is pressed anew.
     */
    public static void clearFlags(int flags) {
        keysPressed &= ~flags;
        keysHeld &= ~flags;
    }

    /**
     * True when any of the bits went down since the previous update(); keysPressed holds only this
     * frame's new presses.
     */
    public static boolean isPressed(int flags) {
        return (keysPressed & flags) != 0;
    }

    /**
     * True while any of the bits is held; the menu handlers test their keys this way.
     */
    public static boolean isActive(int flags) {
        return (keysHeld & flags) != 0;
    }

    public static boolean isHeldRepeat(int flags) {
        // True only while exactly the same flags are held as last frame and keyRepeatFrames is below 5.
        return (keysHeld & flags) != 0 && keysHeld == keysHeldPrevious && keyRepeatFrames < 5;
    }

    /**
     * Returns Animator.hasEntry(key), with any exception from it reported as false. playSound and
     * dismissKey call it for channels 0 to 2.
     */
    public static boolean isAvailable(int key) {
        boolean available = false;
        try {
            available = Animator.hasEntry(key);
        } catch (Exception e) {
        }
        return available;
    }

    // Half of key, limited to +/- value (value is divided by the divisor when enabled).
    private static int decodeBits(int key, int value) {
        // Example: key 100 with value 30 gives 30, key 40 gives 20 and key -100 gives -30; with a
        // divisor of 2 the limit becomes 15. Camera code adds the result once per update, so it
        // closes half the gap, up to the limit.
        if (divisorEnabled) {
            value /= difficulty;
        }
        key /= 2;
        if (key > value) {
            return value;
        }
        if (key < -value) {
            return -value;
        }
        return key;
    }

    /**
     * Covers the whole 240x320 screen with a fade overlay in the given colour through fadeScreen.
     */
    public static void resetView(int color) {
        fadeScreen(color, 100, 0, 0, 240, 320);
    }

    /**
     * Vibrates for 300 ms when flagB, the vibration byte kept in the save, is set.
     */
    public static void keepAlive(int v) {
        if (flagB) {
            vibrate(300);
        }
    }

    /**
     * Converts a level x with 8 fraction bits to a screen x relative to the view of layer 1, which
     * loadOffsets sets to cameraX2; toScreenY does the same for y.
     */
    public static int toScreenX(int x) {
        return (x >> 8) - Animator.getViewX(1);
    }

    public static int toScreenY(int y) {
        return (y >> 8) - Animator.getViewY(1);
    }

    /**
     * Payload size in bytes of custom parameter code idx, from 100 to 116, for parseLevelData.
     */
    static int levelOffset(int idx) {
        return levelOffsets[idx - 100];
    }

    /**
     * Returns the id found in gridIds[group], not its position, or -1 when no listed id is set in
     * flagArray.
     */
    private static int firstFilledSlot(int group) {
        int result;
        int id;
        int i;
        for (i = 0; i < GameEngine.gridIds[group].length; ++i) {
            if (GameEngine.flagArray[GameEngine.gridIds[group][i]]) {
                id = GameEngine.gridIds[group][i];
                result = id;
                return result;
            }
        }
        id = -1;
        result = id;
        return result;
    }

    /**
     * Maps a package name to a header frame index: /12 to /15 give 1 to 4, and /11 or any other
     * name gives 0. The results screen and the level list use it on the first package of each
     * level.
     */
    private static int parseLevelCode(String key) {
        if (!"/11".equals(key)) {
            if ("/12".equals(key)) {
                return 1;
            }
            if ("/13".equals(key)) {
                return 2;
            }
            if ("/14".equals(key)) {
                return 3;
            }
            if ("/15".equals(key)) {
                return 4;
            }
        }
        return 0;
    }

    /**
     * Turns a key code into one bit. Codes -1 to -8 give bits 10 to 17 (-1 is 1024, -8 is 131072),
     * '*' gives bit 18, '#' bit 19 and '0' to '9' bits 0 to 9; any other code gives 0 and is
     * ignored. The masks tested elsewhere are sums of these: 49184 is -6, -5 and '5', 65536 is -7,
     * and 3332 is -2, -1, '8' and '2'.
     */
    private static int keyToMask(int b) {
        switch (b) {
            case -8: {
                b = 131072;
                break;
            }
            case -7: {
                b = 65536;
                break;
            }
            case -6: {
                b = 32768;
                break;
            }
            case -5: {
                b = 16384;
                break;
            }
            case -4: {
                b = 8192;
                break;
            }
            case -3: {
                b = 4096;
                break;
            }
            case -2: {
                b = 2048;
                break;
            }
            case -1: {
                b = 1024;
                break;
            }
            default: {
                switch (b) {
                    case 35: {
                        b = 524288;
                        break;
                    }
                    case 42: {
                        b = 262144;
                        break;
                    }
                    case 48: {
                        b = 1;
                        break;
                    }
                    case 49: {
                        b = 2;
                        break;
                    }
                    case 50: {
                        b = 4;
                        break;
                    }
                    case 51: {
                        b = 8;
                        break;
                    }
                    case 52: {
                        b = 16;
                        break;
                    }
                    case 53: {
                        b = 32;
                        break;
                    }
                    case 54: {
                        b = 64;
                        break;
                    }
                    case 55: {
                        b = 128;
                        break;
                    }
                    case 56: {
                        b = 256;
                        break;
                    }
                    case 57: {
                        b = 512;
                        break;
                    }
                    default: {
                        b = 0;
                        break;
                    }
                }

                break;
            }
        }

        return b;
    }

    /**
     * Raises value to min, then lowers it to max; when min is above max the result is max.
     */
    public static int clamp(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    public static int distanceBetween(GameObject a, GameObject b) {
        return approxDistance(a.posX, a.posY, b.posX, b.posY);
    }

    /**
     * Builds a type 2 object from a parameter array: kind, -1 id, start point, velocity, angle,
     * lifetime + 1 and owner. Positions and velocity carry 8 fraction bits and are stored in whole
     * pixels. Kind 9 moves at a quarter of the given velocity.
     */
    private static GameObject spawnProjectile(int kind, int x, int y, int angle, int dx, int dy, int lifetime, int aimX, int aimY, int owner) {
        short[] map = new short[] {
            (short)kind, -1, (short)(x >> 8),
            (short)(y >> 8), (short)(dx >> 8), (short)(dy >> 8), (short)angle,
            (short)(lifetime + 1), (short)owner
        }
        ;

        if (kind == 9) {
            map[4] = (short)(dx >> 8 >> 2);
            map[5] = (short)(dy >> 8 >> 2);
        }

        GameObject item = GameObject.create(2, map);
        // data[8] to data[11] hold the aim point twice, and data[12] the vertical distance from
        // the aim point to the object. data[18] is 15 for player skin 0 and 12 otherwise. The icon
        // sheet depends on kind (sprites 24, 18 or 21), so the level sprites must already be
        // loaded.
        if (item != null) {
            item.data[8] = aimX;
            item.data[9] = aimY;
            item.data[10] = aimX;
            item.data[11] = aimY;
            item.data[12] = item.posY - aimY;
            if (player.skin == 0) {
                item.data[18] = 15;
            } else {
                item.data[18] = 12;
            }

            item.resetFlags();
            if (kind == 6) {
                item.icon = new Animator(sprites[24], item.pixelX, item.pixelY);
            } else if (kind == 9) {
                item.icon = new Animator(sprites[18], item.pixelX, item.pixelY);
                item.icon.setAnimation(2, -1);
            } else {
                item.icon = new Animator(sprites[21], item.pixelX, item.pixelY);
            }
        }

        return item;
    }

    /**
     * Creates a type 16 object sized to the map in cameraOrigin[2] and [3], with x, endX and endY
     * in its parameters and type in score. Nothing happens while initDone is false or once healthB
     * has counted three of them.
     */
    public static void spawnEffect(int x, int y, int endX, int endY, int type) {
        if (!initDone || healthB >= 3) {
            return;
        }
        GameObject item = GameObject.create(16, new short[]{16, -1, (short)cameraOrigin[2], (short)cameraOrigin[3], (short)x, (short)endX, (short)endY});
        if (item != null) {
            item.action = 0;
            item.score = type;
            ++healthB;
        }
    }

    /**
     * Starts screen effect 0 over the clip area for duration frames (0 means 20; a negative value
     * does nothing) and records the amplitudes. effectStep restarts at 0 and cutsceneDone is set.
     */
    public static void startShake(int duration, int amplitudeX, int amplitudeY, int clipX, int clipY, int clipW, int clipH) {
        if (duration < 0) {
            return;
        }
        if (duration == 0) {
            duration = 20;
        }
        shakeFrames = duration;
        enableEffect(0);
        setEffectArea(clipX, clipY, clipW, clipH);
        setNLArray(amplitudeX, amplitudeY, 1);
        effectStep = 0;
        cutsceneDone = true;
    }

    /**
     * Calls spawnUnit four times with x jittered by -6 to 6, passing the remaining arguments
     * through in order.
     */
    public static void drawJitteredPanel(int kind, int x, int y, int w, int h, int mode, int dist, boolean bgColor) {
        for (int i = 0; i < 4; ++i) {
            spawnUnit(kind, x + randomRange(-6, 6), y, w, h, mode, dist, bgColor, 0);
        }
    }

    /**
     * Opens package /0, optionally prepares the 43 sound slots, then loads from /3 every entry
     * from 'from' up to but not including 'to' that is not loaded yet. An exception ends the loop
     * quietly and leaves the later ids unloaded. Loading step 13 covers 0 to 8 and 19 to 21, and
     * step 72 covers 9 to 42.
     */
    private static void preloadRange(int from, int to, boolean prepare) {
        try {
            GraphicsHelper.loadResource("/0");
            if (prepare) {
                Animator.prepareSlots(43);
            }
            for (; from < to; ++from) {
                if (!Animator.isLoaded(from)) {
                    Animator.load("/3", from);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Switches the camera to mode 9, which follows only object's x, and keeps the previous mode in
     * previousMode. A call while mode 9 is already active changes nothing.
     */
    public static void showObject(GameObject object) {
        if (cameraMode != 9) {
            previousMode = cameraMode;
            currentAction = object;
            cameraMode = 9;
            modeTimer = 10;
        }
    }

    /**
     * fadeMode 1 raises cursorCol by 51 per paint and darkens the screen with that alpha (51, 102,
     * 153, 204), then draws solid black from the fifth paint on until the mode changes. fadeMode 2
     * lowers it by 51 from 255 and ends through resetCursor once it reaches 0. State 17 calls this
     * on every paint.
     */
    private static void drawFade(Graphics g) {
        switch (fadeMode) {
        case 1: {
            cursorCol += 51;
            if (cursorCol < 255) {
                fillBackground(cursorCol << 24);
                fillClippedRect(g, 0, 0, 240, 320);
            } else if (cursorCol >= 255) {
                cursorCol = 255;
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
            }
            break;
        }
        case 2: {
            cursorCol -= 51;
            fillBackground(cursorCol << 24);
            fillClippedRect(g, 0, 0, 240, 320);
            if (cursorCol <= 0) {
                resetCursor();
            }
            break;
        }
        }
    }

    // Screen-wide particles: the visible count ramps up and down in turns, and a shared
    // horizontal drift changes at random intervals.
    private static void drawParticles(Graphics g, int count) {
        int i = 0;
        ++frameA;
        // When frameA reaches toggleInterval, a new interval is drawn from toggleDelays and
        // particlesGrowing flips. The visible count therefore alternates between rising and
        // falling by 1 per paint, within 0 to 120.
        if (frameA >= toggleInterval) {
            frameA = 0;
            toggleInterval = toggleDelays[randomRange(0, 3)];
            particlesGrowing = !particlesGrowing;
        }
        // The first call places all 120 particles inside the view with drift -9 to -1 and kind -1,
        // 0 or 1 from random.nextInt() remainders; particleDrift and particleKind must already
        // exist.
        if (!particlesReady) {
            for (int j = 0; j < 120; ++j) {
                particleX[j] = random.nextInt() % 100 * 240 / 100 + cameraX2;
                particleY[j] = random.nextInt() % 100 * 320 / 100 + cameraY;
                particleDrift[j] = random.nextInt() % 5 - 5;
                particleKind[j] = (byte)(random.nextInt() % 2);
            }

            particlesReady = true;
        }
        if (particlesGrowing) {
            ++frameB;
            if (frameB >= 120) {
                frameB = 120;
            }
        } else {
            --frameB;
            if (frameB <= 0) {
                frameB = 0;
            }
        }
        g.setColor(-1);

        // Shared wind: every 3 paints timerA steps one toward 0. Once it is 0, it waits 51 to 109
        // paints and then picks a new strength from -3 to 3.
        if (timerB > 1) {
            --timerB;
        } else if (timerA != 0) {
            timerA -= (timerA > 0) ? 1 : -1;
            timerB = 3;
            if (timerA == 0) {
                timerB = random.nextInt() % 30 + 80;
            }
        } else {
            timerB = random.nextInt() % 30 + 80;
            timerA = randomRange(-3, 3);
        }
        for (; i < frameB; ++i) {
            particleX[i] += particleDrift[i] + timerA;
            particleY[i] = particleY[i] + 1;
            if (particleKind[i] == 0) {
                particleY[i] = particleY[i] + 1;
            }
            // Wraps each particle into the 240x320 window that starts at the camera, so particles
            // stay on screen as the view moves. Kind 0 falls 2 pixels per paint and is drawn as a
            // 2x2 square; other kinds fall 1 pixel and are drawn as a single point.
            particleX[i] = (particleX[i] + 240 - cameraX2) % 240 + cameraX2;
            particleY[i] = (particleY[i] + 320 - cameraY) % 320 + cameraY;
            if (particleKind[i] != 0) {
                g.drawLine(particleX[i] - cameraX2, particleY[i] - cameraY, particleX[i] - cameraX2, particleY[i] - cameraY);
            } else {
                g.drawRect(particleX[i] - cameraX2, particleY[i] - cameraY, 1, 1);
            }
        }
    }

    /**
     * Draws value using frames 11 to 20 of sprites[19] as digits, 5 pixels apart; negative values
     * draw as 0. At least two digits are drawn (7 shows as 07); the hundreds digit appears from
     * 100 and the thousands digit from 1000, so 1005 draws 1, 0, 0, 5.
     */
    private static void drawNumber(Graphics g, int value, int x, int y) {
        if (value < 0) {
            value = 0;
        }
        SpriteSheet numbers = sprites[19];
        int xOffset = 5;
        int thousands = value / 1000;

        if (value >= 1000) {
            numbers.drawFrameTransformed(g, 11 + thousands, 0, x, y, 0);
            x += xOffset;
            value %= 1000;
        }

        if (value >= 100 || thousands > 0) {
            numbers.drawFrameTransformed(g, 11 + value / 100, 0, x, y, 0);
            x += xOffset;
            value %= 100;
        }

        numbers.drawFrameTransformed(g, 11 + value / 10, 0, x, y, 0);
        x += xOffset;
        value %= 10;

        numbers.drawFrameTransformed(g, 11 + value, 0, x, y, 0);
    }

    // Horizontal box blur of each row; the result is written transposed (column-major) into dst.
    private static void boxBlur(int[] src, int[] dst, int w, int h, int rows, int radius) {
        // blurTable holds sum / div for every possible channel sum. 15616 is 61 * 256, enough for
        // radius up to 30, the largest radius handleState19 uses.
        if (blurTable == null) {
            blurTable = new byte[15616];
        }

        int wm = w - 1;
        int div = radius + radius + 1;

        if (blurCacheRadius != radius) {
            for (int i = 0; i < div * 256; ++i) {
                blurTable[i] = (byte)(i / div);
            }

            blurCacheRadius = radius;
        }

        int mtr, mta, mtg, mtb;
        int yi = 0;

        for (int y = 0; y < rows; ++y) {
            mta = mtr = mtg = mtb = 0;

            // Each row starts with the sum of the window from -radius to radius around x 0, with
            // edge pixels repeated. The loop then slides the window one pixel per step, adding the
            // pixel entering at x + radius + 1 and removing the one leaving at x - radius, both
            // clamped to the row. w is the row length and rows the row count, so a second call
            // with the sizes swapped blurs the other direction and transposes back.
            for (int i = -radius; i <= radius; ++i) {
                int p = src[clamp(i, 0, wm) + yi];

                mta += p >>> 24;
                mtr += p >> 16 & 255;
                mtg += p >> 8 & 255;
                mtb += p & 255;
            }

            int x = 0;
            int ri = y;

            while (x < w) {
                // Writing at ri, which steps by rows, stores each source row as a column of dst.
                dst[ri] = (blurTable[mta] & 255) << 24 |
                    (blurTable[mtr] & 255) << 16 |
                    (blurTable[mtg] & 255) << 8 |
                    (blurTable[mtb] & 255);

                int inX = x + radius + 1;
                int outX = x - radius;

                if (inX > wm) {
                    inX = wm;
                }

                if (outX < 0) {
                    outX = 0;
                }

                int inPixel = src[inX + yi];
                int outPixel = src[outX + yi];

                mta += (inPixel >>> 24) - (outPixel >>> 24);
                mtr += (inPixel & 0xff0000) - (outPixel & 0xff0000) >> 16;
                mtg += (inPixel & 0xff00) - (outPixel & 0xff00) >> 8;
                ri += rows;
                ++x;
                mtb += (inPixel & 0xff) - (outPixel & 0xff);
            }

            yi += w;
        }
    }

    /**
     * Boxes are [x1, y1, x2, y2]. An all-zero box counts as unset and never intersects; otherwise
     * touching edges count as an intersection.
     */
    public static boolean rectsIntersect(int[] rect1, int[] rect2) {
        if ((rect1[0] == 0 && rect1[2] == 0 && rect1[1] == 0 && rect1[3] == 0)
                || (rect2[0] == 0 && rect2[2] == 0 && rect2[1] == 0 && rect2[3] == 0)) {
            return false;
        }

        return rect1[0] <= rect2[2] && rect1[2] >= rect2[0] && rect1[1] <= rect2[3] && rect1[3] >= rect2[1];
    }

    private static Image fontSet;
    static Image imageSet;
    public static int stageKind;
    /**
     * State the save, language and option menus return to; callers set it to 6, 8, 11 or 13 before
     * entering them.
     */
    public static int levelIndex;
    /**
     * One above the highest unlocked level index, at most 11; level select and the progress saves
     * compare against it.
     */
    public static int levelNumber;
    /**
     * Top y of the main menu panel: 110 minus half the panel height.
     */
    public static int scoreValue;
    /**
     * Which step list runLoadStep follows in state 4: 0 for menus and fonts, 1 for a level, 2 for
     * unloading. Leaving state 4 sets it to 3.
     */
    public static int mainState;
    public static int textWidth;
    public static int levelCount;
    /**
     * When true, the menu's next update acts on the answer in lastResult for the panel named by
     * lastEvent, then clears the flag.
     */
    public static boolean fireFlag;
    /**
     * Chooses the main menu layout: with it set, item 303 is enabled and item 73 asks for
     * confirmation; without it, item 106 is enabled. launchCount above 1 sets it and
     * resetLevelState clears it.
     */
    public static boolean flagMode;
    private static Image backBuffer;
    public static boolean debugFlag = false;
    private static int[] keyCodesA = {303, 106, 73, 45, 79, 80, 82};
    private static int[] pauseMenuItems = {107, 108, 79, 80, 71, 84};
    private static int[] keyCodesC = {34, 35};
    private static int[] keyCodesD = {58, 59, 60};
    private static int[] languageItems;
    /**
     * Set before each yes/no panel is opened; menus paint the panel only while it is set.
     */
    static boolean hasPlayer;
    /**
     * Scroll speed of the text screen in state 18, in pixels per update.
     */
    public static int lineStep;
    /**
     * 0 while level select chooses a category; any other value means a category's level list is
     * open.
     */
    static int selectState;
    static int lastLevel;
    /**
     * Index of the chosen level, 0 to 10. It selects the packages in levelPaths, the entries of
     * levelTypes and costTable, and the texts loaded for the level.
     */
    public static int levelIndex2;
    /**
     * Option picked in the save-menu list (its selectedIndex) and stored in the save; value 1 lets
     * completing the last level unlock the bonus.
     */
    public static int bonusCount;
    /**
     * Enables item 60 of the save-menu list once set; it is saved and cleared by a progress reset.
     */
    public static boolean bonusUnlocked;
    public static int launchCount;

    /**
     * Main menu (state 6). Message 0 fills the list from keyCodesA and starts a fade-in, 3
     * remembers the selection, 4 resets the panel answer, 1 handles input or a panel answer, and 2
     * repaints only when needed. Keys are tested as keyToMask sums: 3332 moves the cursor, 49184
     * selects and 65536 goes back.
     */
    private void handleMainMenu(int event) {
        if (event == 0) {
            flagMode = flagMode || launchCount > 1;
            setCursor(-1, 0, false);
            fadeDirection = 1;
            fadeValue = 0L;
            dirty = true;
            // setScroll places the list at the row MenuRenderer remembers; scoreValue then centres
            // the panel vertically.
            setScroll(MenuRenderer.scrollPosition, 0);
            scoreValue = 110 - (cameraX >> 1);
            playSoundIfAllowed(0, 0);
            MenuRenderer.setItems(0, keyCodesA, 5);
            // Item 106 is enabled only without flagMode, and item 303 only with it.
            if (!flagMode) {
                MenuRenderer.setItemEnabled(106, true);
            }
            if (flagMode) {
                MenuRenderer.setItemEnabled(303, true);
            }
            MenuRenderer.setVisibleRows(5, 0);
        }
        if (event == 3) {
            MenuRenderer.savedSelections[0] = MenuRenderer.selectedIndex;
        }
        if (event == 4) {
            lastResult = 0;
        }
        if (event == 1) {
            if (fireFlag) {
                fireFlag = false;
                fadeValue = 0L;
                fadeDirection = 1;
                // A yes on panel 39 leaves the application: the banks are freed, exit is
                // requested, and loopState -1 stops the main loop. Nothing else runs this frame.
                if (lastEvent == 39 && lastResult == 1) {
                    GloftSAN2.exitRequested = true;
                    resetAllLayers();
                    GloftSAN2.instance.exit();
                    GraphicsHelper.loopState = -1;
                    return;
                }
                // A yes on panel 42 wipes progress (resetLevelState and a type 3 save) and fades
                // to the save-menu list, state 11, which will return to state 6.
                if (lastEvent == 42 && lastResult == 1) {
                    cooldown = 4;
                    nextState = 11;
                    levelIndex = 6;
                    resetLevelState();
                    saveGameState(3);
                    MenuRenderer.savedSelections[1] = 0;
                }
            } else {
                // The cheat sequences are followed on every update in which no panel answer is
                // pending.
                checkCheatCodes();
                if (isActive(3332)) {
                    playSoundIfAllowed(21, 1);
                }
                MenuRenderer.processKeys(true);
                int item = MenuRenderer.getSelectedItem();
                if (isActive(49184)) {
                    playSoundIfAllowed(20, 1);
                    // Item 73 asks through panel 42 when flagMode is set. Otherwise it fades
                    // straight to the save-menu list with level 0 selected.
                    if (item == 73) {
                        hasPlayer = true;
                        if (flagMode) {
                            cooldown = 2;
                            loadLevel(42, 0, true);
                        } else {
                            cooldown = 4;
                            nextState = 11;
                            levelIndex = 6;
                            fadeDirection = 0;
                            levelIndex2 = 0;
                            MenuRenderer.savedSelections[1] = 0;
                        }
                    } else if (item == 106) {
                        nextState = 17;
                        mainState = 1;
                        requestState(4);
                        if (lastLevel > 10) {
                            lastLevel = 10;
                        }
                        levelIndex2 = lastLevel;
                    } else if (item == 79) {
                        cooldown = 4;
                        nextState = 8;
                        levelIndex = 6;
                        MenuRenderer.savedSelections[2] = 0;
                    } else if (item == 80) {
                        cooldown = 4;
                        nextState = 15;
                    } else if (item == 82) {
                        cooldown = 4;
                        nextState = 18;
                    } else if (item == 84) {
                        cooldown = 2;
                        hasPlayer = true;
                        loadLevel(39, 0, true);
                    } else if (item == 45) {
                        cooldown = 4;
                        nextState = 7;
                    } else if (item == 303) {
                        nextState = 17;
                        mainState = 1;
                        requestState(4);
                    }
                }
            }
            updateFade(true);
        }
        // The menu repaints only when something changed or the application resumed, not on every
        // frame.
        if (event == 2 && (dirty || GraphicsHelper.resumed)) {
            MenuRenderer.drawBackground(3, 0, 0, 0);
            writeSlotValue(30);
            if (active) {
                scoreValue = 110 - (cameraX >> 1);
                if (cameraX != itemBaseY + 32) {
                    startTransition(itemBaseY, 2);
                }
                if (hasPlayer) {
                    drawLabeledPanel(26, scoreValue, itemBaseY, (lastResult != 1) ? 1 : 0, true, currentText);
                }
            } else {
                MenuRenderer.drawItems(4);
                MenuRenderer.drawItems(5);
            }
        }
    }

    /**
     * Settings menu (state 8), filled from keyCodesD2, with the same message and key scheme as the
     * main menu. Item 97 asks through panel 100 to wipe progress, 29 and 98 open the sound and
     * vibration toggles (state 10 with stageKind 1 or 2), and 57 and 9 open the save-menu list and
     * the language list, both returning here through levelIndex 8. Back fades to state 6.
     */
    private void handleShopMenu(int event) {
        if (event == 0) {
            setCursor(2, 0, false);
            fadeDirection = 1;
            fadeValue = 0;
            dirty = true;
            MenuRenderer.setItems(2, keyCodesD2, 5);
            MenuRenderer.setVisibleRows(5, 0);
            setScroll(MenuRenderer.scrollPosition, 0);
        }
        if (event == 3) {
            MenuRenderer.savedSelections[2] = MenuRenderer.selectedIndex;
        }
        if (event == 4) {
            lastResult = 0;
        }
        if (event == 1) {
            if (fireFlag) {
                fireFlag = false;
                fadeValue = 0;
                fadeDirection = 1;
                // After panel 100 is confirmed, progress is reset and saved, and message 101 is
                // shown as plain text through loadPackage instead of a panel.
                if (lastEvent == 100 && lastResult == 1) {
                    resetLevelState();
                    bonusUnlocked = false;
                    saveGameState(3);
                    loadPackage(GraphicsHelper.getStringAt(101));
                    active = true;
                }
            } else {
                if (isActive(3332)) {
                    playSoundIfAllowed(21, 1);
                }
                MenuRenderer.processInput();
                if (isActive(49184)) {
                    playSoundIfAllowed(20, 1);
                    // the low 28 bits of an entry hold the item's text id
                    if ((MenuRenderer.itemIds[MenuRenderer.selectedIndex] & 0xfffffff) == 97) {
                        cooldown = 2;
                        hasPlayer = true;
                        loadLevel(100, 0, true);
                    } else if ((MenuRenderer.itemIds[MenuRenderer.selectedIndex] & 0xfffffff) == 29) {
                        cooldown = 4;
                        nextState = 10;
                        stageKind = 1;
                    } else if ((MenuRenderer.itemIds[MenuRenderer.selectedIndex] & 0xfffffff) == 98) {
                        cooldown = 4;
                        nextState = 10;
                        stageKind = 2;
                    } else if ((MenuRenderer.itemIds[MenuRenderer.selectedIndex] & 0xfffffff) == 57) {
                        cooldown = 4;
                        nextState = 11;
                        levelIndex = 8;
                    } else if ((MenuRenderer.itemIds[MenuRenderer.selectedIndex] & 0xfffffff) == 9) {
                        cooldown = 4;
                        nextState = 9;
                        levelIndex = 8;
                    }
                } else if (isActive(65536)) {
                    playSoundIfAllowed(19, 1);
                    cooldown = 4;
                    nextState = 6;
                }
            }
            updateFade(true);
        }
        if (event == 2 && (dirty || GraphicsHelper.resumed)) {
            setupOverlay();
            if (active) {
                // lastEvent -1 marks a plain message from loadPackage, drawn wrapped at 300
                // pixels; any other value means a yes/no panel.
                if (lastEvent == -1) {
                    textLayout = fonts[6].wrapTextBreaks(currentText, 300, false);
                    fonts[6].setPalette(0);
                    fonts[6].drawFormattedText(GraphicsHelper.currentGraphics, currentText, textLayout, 120, 170, 0, 999, 17);
                } else {
                    if (cameraX != itemBaseY + 32) {
                        startTransition(itemBaseY, 2);
                    }
                    if (hasPlayer) {
                        drawLabeledPanel(26, 70, itemBaseY, (lastResult == 1) ? 0 : 1, true, currentText);
                    }
                }
            } else {
                MenuRenderer.drawTitle(79, 4, 1, 0, 0);
                MenuRenderer.drawItems(5);
            }
        }
    }

    /**
     * Text screen for state 15: string 267 over a darkened background, returning directly to the
     * main menu on key -7.
     */
    private static void handleLoadingScreen(int event) {
        if (event == 0) {
            setCursor(2, -1, false);
            currentText = GraphicsHelper.getStringAt(267);
            fadeDirection = 1;
            fadeValue = 0;
            dirty = true;
        }
        if (event == 1) {
            if (isActive(65536)) {
                playSoundIfAllowed(19, 1);
                requestState(6);
            }
            updateFade(true);
        }
        if (event == 2 && (dirty || GraphicsHelper.resumed)) {
            setupOverlay();
            GraphicsHelper.fillBackground(Integer.MIN_VALUE);
            GraphicsHelper.fillClippedRect(GraphicsHelper.currentGraphics, 0, 0, 240, 320);
            textLayout = fonts[5].wrapTextBreaks(currentText, 220, false);
            MenuRenderer.drawCaption(80, 4, 1, 0, 0);
            fonts[5].setPalette(0);
            fonts[5].lineGap = -1;
            fonts[5].drawFormattedText(GraphicsHelper.currentGraphics, currentText, textLayout, 120, 160, 0, 999, 3);
        }
    }

    /**
     * The same text screen for state 16, drawn over the last offscreen frame 8 pixels lower. It
     * returns to the pause menu, state 12, on key -7.
     */
    private static void handleStartScreen(int event) {
        if (event == 0) {
            setCursor(2, -1, false);
            currentText = GraphicsHelper.getStringAt(267);
            fadeDirection = 1;
            fadeValue = 0;
            dirty = true;
        }
        if (event == 1) {
            MenuRenderer.processInput();
            if (isActive(65536)) {
                playSoundIfAllowed(19, 1);
                requestState(12);
            }
            updateFade(true);
        }
        if (event == 2 && (dirty || GraphicsHelper.resumed)) {
            GraphicsHelper.currentGraphics.drawImage(GraphicsHelper.getOffscreenImage(), 0, 0, 0);
            setupOverlay();
            GraphicsHelper.fillBackground(Integer.MIN_VALUE);
            GraphicsHelper.fillClippedRect(GraphicsHelper.currentGraphics, 0, 0, 240, 320);
            textLayout = fonts[5].wrapTextBreaks(currentText, 220, false);
            MenuRenderer.drawCaption(80, 4, 1, 0, 0);
            fonts[5].setPalette(0);
            fonts[5].lineGap = -1;
            fonts[5].drawFormattedText(GraphicsHelper.currentGraphics, currentText, textLayout, 120, 168, 0, 999, 3);
        }
    }

    /**
     * Option list (state 11) with items 58, 59 and 60; item 60 is disabled until bonusUnlocked is
     * set, and the cursor starts at bonusCount. Selecting stores the index in bonusCount and saves
     * the settings. Coming from the settings menu (levelIndex 8) it fades back there; otherwise it
     * starts loading the level into play at once, with levelIndex set to 11. Back fades to
     * levelIndex.
     */
    private void handleSaveMenu(int event) {
        if (event == 0) {
            setCursor(2, 0, false);
            fadeDirection = 1;
            fadeValue = 0;
            dirty = true;
            MenuRenderer.setItems(-1, keyCodesD, 3);
            MenuRenderer.setVisibleRows(5, 0);
            MenuRenderer.selectedIndex = bonusCount;
            if (!bonusUnlocked) {
                MenuRenderer.setItemEnabled(60, false);
            }
            setScroll(MenuRenderer.scrollPosition, 0);
        }
        if (event == 1) {
            if (isActive(3332)) {
                playSoundIfAllowed(21, 1);
            }
            MenuRenderer.processInput();
            if (isActive(49184)) {
                bonusCount = MenuRenderer.selectedIndex;
                playSoundIfAllowed(20, 1);
                cooldown = 4;
                if (levelIndex == 8) {
                    nextState = 8;
                } else {
                    cooldown = 0;
                    nextState = 17;
                    mainState = 1;
                    levelIndex = 11;
                    requestState(4);
                }
                saveGameState(1);
            } else if (isActive(65536)) {
                playSoundIfAllowed(19, 1);
                cooldown = 4;
                nextState = levelIndex;
            }
            updateFade(true);
        }
        if (event == 2 && (dirty || GraphicsHelper.resumed)) {
            setupOverlay();
            MenuRenderer.drawTitle(57, 4, 1, 0, 0);
            MenuRenderer.drawItems(5);
        }
    }

    /**
     * Language list (state 9), showing the nine ids of languageItems in a grid. Selecting sets
     * levelCount to the language index tied to that id (13 gives 0, 15 gives 1, 14 gives 2, and so
     * on), then reloads the string pack and the level texts for it.
     */
    private static void handleNameEntry(int event) {
        if (event == 0) {
            setCursor(2, 0, false);
            MenuRenderer.setItems(-1, languageItems, 9);
            MenuRenderer.setVisibleRows(10, 0);
        }
        if (event == 1) {
            if (isActive(3332)) {
                playSoundIfAllowed(21, 1);
            }
            MenuRenderer.processGridInput();
            if (isActive(49184)) {
                playSoundIfAllowed(20, 1);
                if ((MenuRenderer.itemIds[MenuRenderer.selectedIndex] & 0xfffffff) == 13) {
                    levelCount = 0;

                    String levelName = new StringBuffer("/").append(GraphicsHelper.getLanguageCode(levelCount)).toString();

                    GraphicsHelper.loadStringPackDefault(levelName, 0);
                    loadTexts(levelName, levelIndex2 + 1);
                } else if ((MenuRenderer.itemIds[MenuRenderer.selectedIndex] & 0xfffffff) == 14) {
                    levelCount = 2;

                    String levelName = new StringBuffer("/").append(GraphicsHelper.getLanguageCode(levelCount)).toString();

                    GraphicsHelper.loadStringPackDefault(levelName, 0);
                    loadTexts(levelName, levelIndex2 + 1);
                } else if ((MenuRenderer.itemIds[MenuRenderer.selectedIndex] & 0xfffffff) == 17) {
                    levelCount = 3;

                    String levelName = new StringBuffer("/").append(GraphicsHelper.getLanguageCode(levelCount)).toString();

                    GraphicsHelper.loadStringPackDefault(levelName, 0);
                    loadTexts(levelName, levelIndex2 + 1);
                } else if ((MenuRenderer.itemIds[MenuRenderer.selectedIndex] & 0xfffffff) == 15) {
                    levelCount = 1;

                    String levelName = new StringBuffer("/").append(GraphicsHelper.getLanguageCode(levelCount)).toString();

                    GraphicsHelper.loadStringPackDefault(levelName, 0);
                    loadTexts(levelName, levelIndex2 + 1);
                } else if ((MenuRenderer.itemIds[MenuRenderer.selectedIndex] & 0xfffffff) == 16) {
                    levelCount = 4;

                    String levelName = new StringBuffer("/").append(GraphicsHelper.getLanguageCode(levelCount)).toString();

                    GraphicsHelper.loadStringPackDefault(levelName, 0);
                    loadTexts(levelName, levelIndex2 + 1);
                } else if ((MenuRenderer.itemIds[MenuRenderer.selectedIndex] & 0xfffffff) == 18) {
                    levelCount = 5;

                    String levelName = new StringBuffer("/").append(GraphicsHelper.getLanguageCode(levelCount)).toString();

                    GraphicsHelper.loadStringPackDefault(levelName, 0);
                    loadTexts(levelName, levelIndex2 + 1);
                } else if ((MenuRenderer.itemIds[MenuRenderer.selectedIndex] & 0xfffffff) == 20) {
                    levelCount = 11;

                    String levelName = new StringBuffer("/").append(GraphicsHelper.getLanguageCode(levelCount)).toString();

                    GraphicsHelper.loadStringPackDefault(levelName, 0);
                    loadTexts(levelName, levelIndex2 + 1);
                } else if ((MenuRenderer.itemIds[MenuRenderer.selectedIndex] & 0xfffffff) == 22) {
                    levelCount = 12;

                    String levelName = new StringBuffer("/").append(GraphicsHelper.getLanguageCode(levelCount)).toString();

                    GraphicsHelper.loadStringPackDefault(levelName, 0);
                    loadTexts(levelName, levelIndex2 + 1);
                } else if ((MenuRenderer.itemIds[MenuRenderer.selectedIndex] & 0xfffffff) == 21) {
                    levelCount = 10;

                    String levelName = new StringBuffer("/").append(GraphicsHelper.getLanguageCode(levelCount)).toString();

                    GraphicsHelper.loadStringPackDefault(levelName, 0);
                    loadTexts(levelName, levelIndex2 + 1);
                }

                // On a first run (debugFlag, set when no valid save was found) the choice leads
                // through menu loading to the sound prompt in state 3 and clears debugFlag.
                // Otherwise it fades back to the screen in levelIndex (8 or 13). Back works only
                // when it is not a first run.
                cooldown = 4;

                if (!debugFlag) {
                    if (levelIndex == 8) {
                        nextState = 8;
                    } else if (levelIndex == 13) {
                        nextState = 13;
                    }
                } else {
                    nextState = 3;
                    mainState = 0;
                    requestState(4);
                    debugFlag = false;
                    saveGameState(1);
                }

                saveGameState(1);
            } else if (isActive(65536) && !debugFlag) {
                playSound(19);
                cooldown = 4;
                nextState = levelIndex;
            }
            updateFade(true);
        }
        if (event == 2) {
            setupOverlay();
            MenuRenderer.drawCaption(9, 4, 1, 0, 0);
            MenuRenderer.drawItems(10);
        }
    }

    private void handleDifficultyMenu(int event) {
        if (event == 0) {
            setCursor(2, 0, false);
            fadeDirection = 1;
            fadeValue = 0;
            dirty = true;
            MenuRenderer.setItems(-1, keyCodesC, 2);
            MenuRenderer.setVisibleRows(5, 0);
            setScroll(MenuRenderer.scrollPosition, 0);
            switch (stageKind) {
                case 1: {
                    if (soundEnabled) {
                        MenuRenderer.selectedIndex = 0;
                    } else {
                        MenuRenderer.selectedIndex = 1;
                    }
                    break;
                }
                case 2: {
                    if (vibrationEnabled) {
                        MenuRenderer.selectedIndex = 0;
                    } else {
                        MenuRenderer.selectedIndex = 1;
                    }
                    break;
                }
            }
        }
        if (event == 1) {
            if (isActive(3332)) {
                playSoundIfAllowed(21, 1);
            }
            MenuRenderer.processInput();
            if (isActive(49184)) {
                if ((MenuRenderer.itemIds[MenuRenderer.selectedIndex] & 0xfffffff) == 34) {
                    switch (stageKind) {
                        case 1: {
                            soundEnabled = true;
                            playSoundIfAllowed(0, 0);
                            break;
                        }
                        case 2: {
                            vibrationEnabled = true;
                            keepAlive(300);
                            break;
                        }
                    }
                } else if ((MenuRenderer.itemIds[MenuRenderer.selectedIndex] & 0xfffffff) == 35) {
                    switch (stageKind) {
                        case 1: {
                            SoundManager.stop(0);
                            soundEnabled = false;
                            break;
                        }
                        case 2: {
                            vibrationEnabled = false;
                            break;
                        }
                    }
                }
                playSoundIfAllowed(20, 1);
                saveGameState(1);
                cooldown = 4;
                nextState = 8;
            } else if (isActive(65536)) {
                playSoundIfAllowed(19, 1);
                cooldown = 4;
                nextState = 8;
            }
            updateFade(true);
        }
        if (event == 2 && (dirty || GraphicsHelper.resumed)) {
            setupOverlay();
            switch (stageKind) {
                case 1: {
                    MenuRenderer.drawTitle(29, 4, 1, 0, 0);
                    break;
                }
                case 2: {
                    MenuRenderer.drawTitle(98, 4, 1, 0, 0);
                    break;
                }
            }
            MenuRenderer.drawItems(5);
        }
    }

    private void handleCampaignMenu(int event) {
        if (event == 0) {
            setCursor(2, 0, false);
            fadeDirection = 1;
            fadeValue = 0;
            dirty = true;
            setScroll(MenuRenderer.scrollPosition, 0);
            MenuRenderer.setItems(3, pauseMenuItems, 11);
            MenuRenderer.setVisibleRows(6, 0);
            if (levelNumber == 17) {
                MenuRenderer.selectedIndex = 0;
            }
            SoundManager.stop(0);
        }
        if (event == 3) {
            MenuRenderer.savedSelections[3] = MenuRenderer.selectedIndex;
        }
        if (event == 4) {
            lastResult = 0;
            MenuRenderer.selectedIndex = 0;
        }
        if (event == 1) {
            if (fireFlag) {
                fireFlag = false;
                fadeValue = 0;
                fadeDirection = 1;
                if (lastEvent == 109 && lastResult == 1) {
                    mainState = 2;
                    nextState = 6;
                    requestState(4);
                    return;
                }
                if (lastEvent == 39 && lastResult == 1) {
                    GloftSAN2.exitRequested = true;
                    resetAllLayers();
                    GloftSAN2.instance.exit();
                    GraphicsHelper.loopState = -1;
                    return;
                }
                if (lastEvent == 41 && lastResult == 1) {
                    resetGame(true);
                    nextState = 17;
                    requestState(17);
                    return;
                }
            } else {
                if (isActive(3332)) {
                    playSoundIfAllowed(21, 1);
                }
                MenuRenderer.processKeys(true);
                if (isActive(49184)) {
                    playSoundIfAllowed(20, 1);
                    if ((MenuRenderer.itemIds[MenuRenderer.selectedIndex] & 0xfffffff) == 107) {
                        cooldown = 4;
                        nextState = 17;
                    } else if ((MenuRenderer.itemIds[MenuRenderer.selectedIndex] & 0xfffffff) == 108) {
                        cooldown = 2;
                        hasPlayer = true;
                        loadLevel(41, 0, true);
                    } else if ((MenuRenderer.itemIds[MenuRenderer.selectedIndex] & 0xfffffff) == 79) {
                        cooldown = 4;
                        nextState = 13;
                    } else if ((MenuRenderer.itemIds[MenuRenderer.selectedIndex] & 0xfffffff) == 80) {
                        cooldown = 4;
                        nextState = 16;
                    } else if ((MenuRenderer.itemIds[MenuRenderer.selectedIndex] & 0xfffffff) == 71) {
                        cooldown = 2;
                        hasPlayer = true;
                        loadLevel(109, 0, true);
                    } else if ((MenuRenderer.itemIds[MenuRenderer.selectedIndex] & 0xfffffff) == 84) {
                        cooldown = 2;
                        hasPlayer = true;
                        loadLevel(39, 0, true);
                    }
                } else if (isActive(65536)) {
                    playSoundIfAllowed(19, 1);
                    cooldown = 4;
                    nextState = 17;
                }
                updateFade(true);
            }
        }
        if (event == 2 && (dirty || GraphicsHelper.resumed)) {
            if (fonts[1] != null) {
                fonts[1].drawFrame(GraphicsHelper.currentGraphics, 0, 0, 0, 0);
            }
            if (active) {
                if (cameraX != itemBaseY + 32) {
                    startTransition(itemBaseY, 2);
                }
                if (hasPlayer) {
                    drawLabeledPanel(26, 100, itemBaseY, (lastResult == 1) ? 0 : 1, true, currentText);
                }
            } else if (pendingState == -1) {
                writeSlotValue(-100);
                MenuRenderer.drawItems(6);
            }
        }
    }

    private static void handleVersionScreen(int event) {
        if (event == 0) {
            setCursor(2, -1, false);
            currentText = GraphicsHelper.getStringAt(151);
            currentText = GraphicsHelper.format(currentText, GraphicsHelper.midlet.getAppProperty("MIDlet-Version"));
            textLayout = fonts[5].wrapTextBreaks(currentText, 220, false);
            textWidth = 288;
            lineStep = 2;
        }
        if (event == 4) {
            resetInputState();
            lineStep = 2;
        }
        if (event == 1) {
            dirty = true;
            if (isActive(65536)) {
                playSoundIfAllowed(19, 1);
                clearStateAll();
                requestState(6);
            } else if (isPressed(2304)) {
                lineStep = 4;
            } else {
                lineStep = 2;
            }
            int lineSpacing = fonts[5].getTopPad() + fonts[5].getLineHeight() + 1;
            int overflow = 320 - lineSpacing * textLayout[0] - 230;
            // scroll the text upwards and restart once it has left the screen
            if (textWidth > overflow) {
                textWidth -= lineStep;
            } else {
                textWidth = 288;
            }
        }
        if (event == 2) {
            setupOverlay();
            MenuRenderer.drawCaption(82, 4, 1, 0, 0);
            textLayout = fonts[5].wrapTextBreaks(currentText, 220, false);
            fonts[5].setPalette(1);
            fonts[5].drawFormattedText(GraphicsHelper.currentGraphics, currentText, textLayout, 120, textWidth, 0, 999, 17);

            GraphicsHelper.currentGraphics.setClip(0, 0, 240, 20);
            setupOverlay();
            MenuRenderer.drawCaption(82, 4, 1, 0, 0);

            GraphicsHelper.currentGraphics.setClip(0, 0, 240, 320);
            drawStarfield(GraphicsHelper.currentGraphics, 0xAAAAAAAA, lineStep);
            GraphicsHelper.drawColorBars(0, 240, 240, 80, 0xFF14445C, 0, 16);
        }
        if (event == 3) {
            clearStateAll();
        }
    }

    public static final String getString(int id) {
        return GraphicsHelper.getStringAt(id);
    }

    private void handleDialog(int event) {
        if (event == 0) {
            setCursor(-1, -1, false);
            loadLevel(28, 1, false);
            active = true;
            fadeDirection = 1;
            fadeValue = 0;
            startTransition(itemBaseY, 2);
        }
        if (event == 1) {
            if (fireFlag) {
                fireFlag = false;
                if (lastEvent == 28) {
                    if (lastResult == 1) {
                        soundEnabled = true;
                        playSoundIfAllowed(0, 0);
                    } else {
                        soundEnabled = false;
                    }
                }
            }
            if (isActive(16416)) {
                requestState(6);
            }
        }
        if (event == 3) {
            MenuRenderer.resetMenu(0);
        }
        if (event == 4) {
            lastResult = 1;
        }
        if (event == 2) {
            if (active) {
                setupOverlay();
            } else {
                MenuRenderer.drawBackground(0, 0, 0, 0);
            }
            if (active) {
                drawLabeledPanel(30, 110, itemBaseY, (lastResult != 1) ? 1 : 0, true, GraphicsHelper.getStringAt(28));
            } else if (isBlinkOn()) {
                MenuRenderer.drawTitle(38, 0, 1, 0, 0);
            }
        }
    }

    private void handleModeSelect(int event) {
        if (event == 0) {
            setCursor(2, 0, false);
            fadeDirection = 1;
            fadeValue = 0;
            dirty = true;
            MenuRenderer.setItems(2, keyCodesD2, 5);
            MenuRenderer.setVisibleRows(5, 0);
            MenuRenderer.setItemEnabled(97, true);
            MenuRenderer.setItemEnabled(57, true);
            setScroll(MenuRenderer.scrollPosition, 0);
            MenuRenderer.selectedIndex = 0;
        }
        if (event == 3) {
            MenuRenderer.savedSelections[2] = MenuRenderer.selectedIndex;
        }
        if (event == 1) {
            if (isActive(3332)) {
                playSoundIfAllowed(21, 1);
            }
            MenuRenderer.processInput();
            if (isActive(49184)) {
                playSoundIfAllowed(20, 1);

                if ((MenuRenderer.itemIds[MenuRenderer.selectedIndex] & 0xfffffff) == 29) {
                    cooldown = 4;
                    nextState = 14;
                    stageKind = 1;
                } else if ((MenuRenderer.itemIds[MenuRenderer.selectedIndex] & 0xfffffff) == 98) {
                    cooldown = 4;
                    nextState = 14;
                    stageKind = 2;
                } else if ((MenuRenderer.itemIds[MenuRenderer.selectedIndex] & 0xfffffff) == 9) {
                    cooldown = 4;
                    nextState = 9;
                    levelIndex = 13;
                }
            } else if (isActive(65536)) {
                playSoundIfAllowed(19, 1);
                cooldown = 4;
                nextState = 12;
            }
            updateFade(true);
        }
        if (event == 2 && (dirty || GraphicsHelper.resumed)) {
            if (fonts[1] != null) {
                fonts[1].drawFrame(GraphicsHelper.currentGraphics, 0, 0, 0, 0);
            }
            fonts[6].setPalette(0);
            MenuRenderer.drawTitle(79, 4, 1, 0, 0);
            MenuRenderer.drawItems(5);
        }
    }

    private void handleOptionsMenu(int event) {
        if (event == 0) {
            setCursor(2, 0, false);
            fadeDirection = 1;
            fadeValue = 0;
            dirty = true;
            MenuRenderer.setItems(-1, keyCodesC, 2);
            MenuRenderer.setVisibleRows(5, 0);
            setScroll(MenuRenderer.scrollPosition, 0);
            switch (stageKind) {
                case 1: {
                    if (soundEnabled) {
                        MenuRenderer.selectedIndex = 0;
                    } else {
                        MenuRenderer.selectedIndex = 1;
                    }
                    break;
                }
                case 2: {
                    if (vibrationEnabled) {
                        MenuRenderer.selectedIndex = 0;
                    } else {
                        MenuRenderer.selectedIndex = 1;
                    }
                    break;
                }
            }
        }
        if (event == 1) {
            if (isActive(3332)) {
                playSoundIfAllowed(21, 1);
            }
            MenuRenderer.processInput();
            if (isActive(49184)) {
                if ((MenuRenderer.itemIds[MenuRenderer.selectedIndex] & 0xfffffff) == 34) {
                    switch (stageKind) {
                        case 1: {
                            soundEnabled = true;
                            break;
                        }
                        case 2: {
                            vibrationEnabled = true;
                            keepAlive(300);
                            break;
                        }
                    }
                } else if ((MenuRenderer.itemIds[MenuRenderer.selectedIndex] & 0xfffffff) == 35) {
                    switch (stageKind) {
                        case 1: {
                            SoundManager.stop(0);
                            soundEnabled = false;
                            break;
                        }
                        case 2: {
                            vibrationEnabled = false;
                            break;
                        }
                    }
                }
                playSoundIfAllowed(20, 1);
                saveGameState(1);
                cooldown = 4;
                nextState = 13;
            } else if (isActive(65536)) {
                playSoundIfAllowed(19, 1);
                cooldown = 4;
                nextState = 13;
            }
            updateFade(true);
        }
        if (event == 2 && (dirty || GraphicsHelper.resumed)) {
            setupOverlay();
            fonts[6].setPalette(0);
            switch (stageKind) {
                case 1: {
                    MenuRenderer.drawTitle(29, 4, 1, 0, 0);
                    break;
                }
                case 2: {
                    MenuRenderer.drawTitle(98, 4, 1, 0, 0);
                    break;
                }
            }
            MenuRenderer.drawItems(5);
        }
    }

    private void handleBufferedScene(int event) {
        if (event == 0) {
            setCursor(2, 0, false);
            fadeDirection = 1;
            fadeValue = 0;
            dirty = true;
            initLevelSelect();
            imageSet = Image.createImage(240, 320);
            graphics = imageSet.getGraphics();
        }
        if (event == 3) {
            imageSet = null;
            graphics = null;
            fontSet = null;
            backBuffer = null;
        }
        if (event == 1) {
            if (fireFlag) {
                fireFlag = false;
                fadeValue = 0;
                fadeDirection = 1;
            }
            updateLevelSelect();
        }
        if (event == 2 && (dirty || GraphicsHelper.resumed)) {
            if (selectState == 0) {
                // render the scene off-screen, then copy it to the screen
                Graphics saved = GraphicsHelper.currentGraphics;
                GraphicsHelper.currentGraphics = graphics;
                MenuRenderer.drawBackground(3, 0, 0, 0);
                drawLevelSelect();
                MenuRenderer.drawSoftKeys(2, 0, 0);
                GraphicsHelper.currentGraphics = saved;
                GraphicsHelper.currentGraphics.drawImage(imageSet, 0, 0, 0);
            } else {
                GraphicsHelper.currentGraphics.drawImage(imageSet, 0, 0, 0);
                drawSelectionOverlay();
            }
        }
    }

   public static Animator cursor;


   public static int fadeLevel;

   public static boolean busy;




   public static int elapsedTicks2;


   public static int currentDepth;


   static int[] levelIds;







   public static GameObject[] actorsB;

   private static boolean bonusReady;


   public static boolean countFinished;

   static int[] bufferA;


   public static int fadeTimer2;

   public static int rankIndex;

   public static int headerIndex;

   public static boolean advanceKeyActive;

   // Sorts the actors by ascending depth; a depth of -1 goes to the end.
   private static void sortActorsByDepth(int mode) {
      for(int i = 0; i < objectCount - 1; ++i) {
         for(int j = i; j < objectCount; ++j) {
            if(actorsB[i].depth > actorsB[j].depth || actorsB[i].depth == -1) {
               GameObject tmp = actorsB[i];
               actorsB[i] = actorsB[j];
               actorsB[j] = tmp;
            }
         }
      }
   }

   public static void playSound(int id) { playSoundIfAllowed(id, 1); }
   public static void dismissKey(int key) {
       for (int i = 0; i < 3; i++) {
           if (key == Animator.getSlotKey(i) && isAvailable(i)) {
               Animator.clearSlot(i); break;
           }
       }
   }
   private static void requestState(int state) {
       resetInputState();
       if (state != -1) { pendingState = state; busy = true; }
   }
   private static boolean isFinalLevel(int level) { return level == 12; }

   /**
    * Makes the track with this id the main track and begins it.
    */
   private static void startTrack(int track, int mode) {
       activeSequence = new TrackController();
       activeSequence.loadTrack(TrackController.indexOfId(track), null);
       activeSequence.begin();
   }

   private static void handleState20(int phase) {
      int level;
      if(phase == 0) {
         unloadLevel();
         GraphicsHelper.resetDirty();
         GraphicsHelper.resetFlags();
         level = levelIndex2;
         // 0 when the results meet the first threshold row, 1 for the second row, 2 otherwise
         rankIndex = bufferA[0] / 1000 <= frameTable[1][0][level] && bufferA[1] >= frameTable[1][1][level] && bufferA[2] <= frameTable[1][2][level] && bufferA[3] >= frameTable[1][3][level]? (bufferA[0] / 1000 <= frameTable[0][0][level] && bufferA[1] >= frameTable[0][1][level] && bufferA[2] <= frameTable[0][2][level] && bufferA[3] >= frameTable[0][3][level]? 0: 1): 2;
         int savedIndex = levelIndex2;
         int savedNumber = levelNumber;

         for(int i = 0; i < levelIds.length - 1; ++i) {
            if(levelIndex2 == levelIds[i]) {
               levelIndex2 = levelIds[i + 1];
               break;
            }
         }

         if(levelIndex2 >= levelNumber) {
            levelNumber = levelIndex2 + 1;
            if(levelNumber > 11) {
               levelNumber = 11;
            }
         }

         if(levelIndex2 >= 11 && bonusCount == 1 && !bonusUnlocked) {
            bonusUnlocked = true;
            bonusReady = true;
         }

         saveGameState(2);
         lastLevel = levelIndex2;
         levelNumber = savedNumber;
         levelIndex2 = savedIndex;
         playSoundIfAllowed(6, 1);
      }

      if(phase == 1) {
         if(fadeLevel << 2 > 255) {
            requestState(21);
         }
      }

      if(phase == 2) {
         GraphicsHelper.currentGraphics.drawImage(GraphicsHelper.getOffscreenImage(), 0, 0, 0);
         int fill = fadeLevel * 10;
         GraphicsHelper.fillBackground((fill > 255? 255: fill) << 24);
         GraphicsHelper.fillClippedRect(GraphicsHelper.currentGraphics, 0, 0, 240, 320);
         String levelCode;

         if(levelIndex2 == 10) {
            levelCode = GraphicsHelper.getStringAt(318);
         } else {
            levelCode = GraphicsHelper.getStringAt(313);
         }

         levelCode = fonts[6].wrapString(levelCode, 180);
         fonts[6].drawTextWithFlags(GraphicsHelper.currentGraphics, levelCode, 120, 160, 3);
      }

   }

   private static void handleState21(int phase) {
      int i;
      int n;
      int slot;
      if(phase == 0) {
         n = levelIndex2;

         for(i = 0; i < levelIds.length - 1; ++i) {
            if(n == levelIds[i]) {
               n = levelIds[i + 1];
               break;
            }
         }

         if(n >= 11) {
            setCursor(-1, 0, false);
         } else {
            setCursor(2, 0, false);
         }

         unloadLevel();
         GraphicsHelper.resetDirty();
         GraphicsHelper.resetFlags();
         GraphicsHelper.randomRange(0, 20);
         elapsedTicks2 = 0;
         if(fonts[13] == null || fonts[14] == null) {
            GraphicsHelper.loadResource("/6");
            if(fonts[13] == null) {
               fonts[13] = createLayer(6, 1, 0, 0);
            }

            if(fonts[14] == null) {
               fonts[14] = createLayer(7, 1, 0, 0);
            }

            GraphicsHelper.closeAll();
         }

         countFinished = false;
         currentText = GraphicsHelper.getStringAt(46 + levelIndex2);
         // The class setup leaves this three long, so a missing or shorter array is replaced here.
         // Its four entries pair with bufferA[0..3].
         if(slotTimers == null || slotTimers.length < 4) {
            slotTimers = new int[4];
         }

         for(i = 0; i < slotTimers.length; ++i) {
            slotTimers[i] = 0;
         }

         fadeTimer2 = 300;
         cursor = new Animator(fonts[14], 0, -100);
         cursor.setAnimation(rankIndex, 1);
         headerIndex = parseLevelCode(levelPaths[levelIndex2 << 1]);
      }

      if(phase == 1) {
         if(levelIndex2 >= 10) {
            advanceKeyActive = false;
         } else {
            advanceKeyActive = isActive(65536);
         }

         if(countFinished && (isActive(32768) || advanceKeyActive)) {
            bonusReady = false;

            for(i = 0; i < levelIds.length - 1; ++i) {
               if(levelIndex2 == levelIds[i]) {
                  levelIndex2 = levelIds[i + 1];
                  break;
               }
            }

            flagArray[levelIndex2] = true;
            if(levelIndex2 >= levelNumber) {
               levelNumber = levelIndex2 + 1;
               if(levelNumber > 11) {
                  levelNumber = 11;
               }
            }

            if(levelIndex2 >= 11) {
               levelIndex2 = 10;
               ensureDialogImage();
               if(bonusCount == 1 && !bonusUnlocked) {
                  bonusUnlocked = true;
               }

               mainState = 2;
               nextState = 6;
               requestState(4);
            } else {
               if(isActive(65536)) {
                  playSoundIfAllowed(19, 1);
                  mainState = 2;
                  nextState = 6;
                  requestState(4);
               }

               if(isActive(32768)) {
                  playSoundIfAllowed(20, 1);
                  nextState = 17;
                  mainState = 1;
                  requestState(4);
               }
            }
         }
      }

      if(phase == 2) {
         fonts[6].setPalette(0);
         if(fonts[1] != null) {
            fonts[1].drawFrame(GraphicsHelper.currentGraphics, 0, 0, 0, 0);
         }

         fonts[6].setPalette(0);
         fonts[13].drawFrame(GraphicsHelper.currentGraphics, headerIndex, 20, 40, 0);
         fonts[6].drawTextWithFlags(GraphicsHelper.currentGraphics, currentText, 20, 40, 36);
         countFinished = true;

         for(slot = 0; slot < slotTimers.length; ++slot) {
            i = slot + 304;
            if(i == 306 && slot == 2 && bufferA[slot] <= 1) {
               i = 315;
            }

            fonts[6].drawTextWithFlags(GraphicsHelper.currentGraphics, GraphicsHelper.getStringAt(i), 20, slot * 20 + 90, 0);
            int val;
            if(slot == 0) {
               SpriteSheet font = fonts[6];
               Graphics sprite = GraphicsHelper.currentGraphics;
               val = slotTimers[slot];
               String km;
               if(bufferA == null) {
                  km = null;
               } else {
                  // formats the seconds as m:ss
                  n = val / 60 / 60 * 60;
                  int brightness = (val - n) / 60;
                  n = val % 60;
                  km = String.valueOf(n);
                  if(n < 10) {
                     km = new StringBuffer().append("0").append(km).toString();
                  }

                  km = new StringBuffer().append(brightness).append(":").append(km).toString();
               }

               font.drawTextWithFlags(sprite, km, 200, slot * 20 + 90, 24);
               if(slotTimers[slot] < bufferA[slot] / 1000) {
                  if(bufferA[slot] / 1000 > 20) {
                     slotTimers[slot] += bufferA[slot] / 1000 / 20;
                  } else {
                     int[] hitTimes = slotTimers;
                     hitTimes[slot]++;
                  }

                  if(slotTimers[slot] > bufferA[slot] / 1000) {
                     slotTimers[slot] = bufferA[slot] / 1000;
                  }

                  countFinished = false;
               }
            } else {
               fonts[6].drawTextWithFlags(GraphicsHelper.currentGraphics, new StringBuffer().append(slotTimers[slot]).toString(), 200, slot * 20 + 90, 24);
               if(slotTimers[slot] < bufferA[slot]) {
                  if(slotTimers[slot] > 20) {
                     slotTimers[slot] += bufferA[slot] / 20;
                  } else {
                     ++slotTimers[slot];
                  }

                  if(slotTimers[slot] > bufferA[slot]) {
                     slotTimers[slot] = bufferA[slot];
                  }

                  countFinished = false;
               }
            }
         }

         String text = GraphicsHelper.getStringAt(316);
         text = fonts[6].wrapString(text, 180);
         if(isBlinkOn() && levelIndex2 == 10 && bonusCount == 1 && bonusReady && headerIndex == 2) {
            fonts[6].drawTextWithFlags(GraphicsHelper.currentGraphics, text, 120, 260, 3);
         }

         if(countFinished) {
            countFinished = false;
            cursor.setPosition(120, 210);
            fadeTimer2 -= 20;
            if(fadeTimer2 <= 100) {
               fadeTimer2 = 100;
               countFinished = true;
            }

            cursor.scale = fadeTimer2;
            cursor.update(GraphicsHelper.frameDelta);
            cursor.draw();
         }
      }

      if(phase == 3) {
         for(n = 0; n < slotTimers.length; ++n) {
            bufferA[n] = 0;
            slotTimers[n] = 0;
         }

         cursor = null;
      }

   }

    public static Animator hudFrameAnim;
    public static SpriteSheet[] commonSprites;
    public static GameObject focusTarget;
    static GameObject linkedObject;
    public static Building companion;
    public static TrackController activeSequence;
    public static Animator overlayAnim;
    public static Animator weaponSwitchAnim;
    public static Animator specialReadyAnim;
    public static SpriteSheet[] gameSprites;
    public static TileMap cutscene;
    static Animator objectiveAnim;
    static Animator commandAnim;
    static Animator scopeAnim;
    static Animator scopeZoomAnim;
    public static int gameFlags;
    static boolean playerInZone;
    public static int currentState;
    public static int lastState;
    public static int resumeState;
    public static int menuIndex;
    static boolean companionInZone;
    public static boolean dimScreen;
    public static int stateTime;
    public static int loadingStepCount;
    public static short[] loadingHintLayout;
    public static boolean settingFlag;
    public static boolean awaitingLoadEnd;
    public static int flashDuration;
    static int tickCount;
    public static boolean loadingFinished;
    public static boolean paused;
    public static boolean splashShown;
    public static boolean optionEnabled;
    public static boolean firstRunFlag;
    public static String loadingHint;
    public static boolean popupPending;
    private static Image dimOverlay;
    static boolean needsInit = true;
    public static boolean directStart = false;
    private static int[] keyCodesB = {107, 108, 79, 80, 71, 84};
    static boolean interruptFlag;
    public static int scopeFrame;
    public static boolean restartLevel;
    public static int levelType;
    static int waveCount;
    static int enemyCount;
    public static int hintBlink;
    public static int currentLevel;
    public static int currentCheckpoint;
    public static int[] levelLayerModes;
    public static boolean showObjective;
    private static int[] levelObjectiveTypes;
    public static int[] zoneBounds;
    private static int shakeCount;
    private static int shakeX;
    private static int shakeY;
    static int scrollMinX;
    static int scrollMinY;
    static int scrollMaxX;
    static int scrollMaxY;
    static int cameraSpeed;
    public static int activeObjectCount;
    public static GameObject[] activeObjects;
    public static int drawnObjectCount;
    public static GameObject[] drawnObjects;
    public static int updatedObjectCount;
    public static GameObject[] updatedObjects;
    static boolean updatesFrozen;
    public static Animator targetMarker;
    public static int lastTargetId;
    static int markerTimer;
    static boolean showMarkerOnce;
    public static boolean purgeObjects;
    static int messagePage;
    static int messageLastPage;
    static int messageDelay;
    static boolean messageFromStrings;
    private static int letterboxSize;
    private static int letterboxMode;
    private static int damageFlashAlpha;
    public static int damageFlashFrames;
    public static int objectiveProgress;
    public static boolean flashActive;
    public static boolean fadeActive;
    public static int effectFrame;

    // Ends the screen flash or fade drawn over the game.
    private static void endScreenEffect() {
        flashActive = false;
        fadeActive = false;
        effectFrame = 0;
    }

    public static int fadeColor;
    private static int[] fadeAlphaTable;
    public static boolean objectiveVisible;
    private static int objectiveTimer;
    public static int cinemaBarHeight;
    public static int cinemaBarSpeed;
    public static int notificationState;
    static int[] playTime;
    public static boolean flyByActive;
    public static int flyByX;
    public static int flyByY;
    public static boolean flyByLeftward;
    public static int overlayColor;
    public static int overlayAlpha;
    static int[] selectionSlots;
    public static boolean extraModeEnabled;
    private static int[] levelStartParams;
    static boolean refreshPending;

    private void runStateMachine(int message) {
        try {
            int index = 0;
            switch (currentState) {
                case 1:
                    if (message == 0) {
                        for (; index < 2; index++) {
                            selectionSlots[index] = -1;
                        }
                        GraphicsHelper.loadMathTables("/1", 0, 1);
                        GraphicsHelper.encoding = "UTF-8";
                        // commonSprites (also named fonts) is created here with 16 slots, so state 1
                        // must run before any state that reads it.
                        fonts = commonSprites = new SpriteSheet[16];
                        extraModeEnabled = false;
                        firstRunFlag = false;
                        paused = false;
                        GraphicsHelper.initRenderState();
                        resetInputState();
                        needsInit = false;
                    }
                    if (message == 1) {
                        requestState(2);
                    }
                    if (message == 4) {
                        paused = false;
                    }
                    if (message == 5) {
                        paused = true;
                    }
                    break;
                case 2:
                    if (message == 0) {
                        if (commonSprites[0] == null) {
                            GraphicsHelper.loadResource("/5");
                            commonSprites[0] = loadSprite(0, 1, true, true);
                            GraphicsHelper.closeAll();
                        }
                        splashShown = true;
                        GraphicsHelper.loadMathTables("/1", 0, 1);
                        GameEngine.currentLevel = 0;
                        currentCheckpoint = 0;
                        loadingStep = 0;
                        loadingStepCount = 0;
                        // A failure in loadSaveData is ignored and the current values stay.
                        try {
                            loadSaveData();
                        } catch (Exception ignored) {}
                    }
                    // The splash stays until stateTime exceeds 5000. It then loads, using
                    // mainState 0 (17 steps), and goes to state 9 when directStart is set or to
                    // state 3 otherwise.
                    if (message == 1 && stateTime > 5000) {
                        if (directStart) {
                            nextState = 9;
                            mainState = 0;
                            requestState(4);
                            setResumeMode(1);
                        } else {
                            nextState = 3;
                            mainState = 0;
                            requestState(4);
                        }
                    }
                    if (message == 2) {
                        GraphicsHelper.setColorCurrent(0);
                        GraphicsHelper.fillRectCurrent(0, 0, 240, 320);
                        commonSprites[0].drawFrameTransformed(GraphicsHelper.currentGraphics, 0, 0, 120, 160, 0);
                        commonSprites[0].drawFrameTransformed(GraphicsHelper.currentGraphics, 2, 0, 120, 160, 0);
                        drawSplashOverlay();
                    }
                    if (message == 3) {
                        loadingStep = 0;
                        commonSprites[0] = null;
                        GameEngine.currentLevel = 0;
                    }
                    break;
                case 3:
                    handleDialog(message);
                    break;
                case 4:
                    if (message == 0) {
                        setSoftKeys(-1, -1, false);
                        loadingFinished = false;
                        awaitingLoadEnd = true;
                        loadingStep = 0;
                        switch (mainState) {
                            case 0:
                                loadingStepCount = 17;
                                break;
                            case 1:
                                loadingStepCount = 74;
                                break;
                            case 2:
                                loadingStepCount = 4;
                                break;
                            default:
                                break;
                        }
                        beginLoading();
                        if (commonSprites[5] != null) {
                            commonSprites[5].setPalette(0);
                        }
                        if (nextState == 17) {
                            if ((loadingHint = getString(GameEngine.currentLevel + 238)) == null) {
                                loadingHint = "";
                            }
                            loadingHintLayout = commonSprites[5].getWrapBreaks(loadingHint, 210);
                            // translucent layer drawn over the screen behind the hint text
                            int[] pixels = new int[76800];
                            for (; index < 76800; index++) {
                                pixels[index] = -2011421623;
                            }
                            dimOverlay = Image.createRGBImage(pixels, 240, 320, true);
                        }
                    }
                    if (message == 3) {
                        mainState = 3;
                        dimOverlay = null;
                    }
                    if (message == 1) {
                        // For state 17 loading does not finish by itself: after loadingFinished
                        // the player must press key 16416. This check runs before loadNextStep, so
                        // loadingFinished can only be true from an earlier frame. By then the
                        // block below has already cleared awaitingLoadEnd, so it will not call
                        // requestState with the -1 stored here.
                        if (nextState == 17 && loadingFinished && isPressed(16416)) {
                            playSound(20);
                            requestState(nextState);
                            nextState = -1;
                        }
                        runLoadStep();
                        if (awaitingLoadEnd && loadingFinished) {
                            if (nextState != 17) {
                                requestState(nextState);
                                nextState = -1;
                            }
                            awaitingLoadEnd = false;
                        }
                    }
                    if (message == 2) {
                        if (commonSprites[1] != null && mainState != 0) {
                            commonSprites[1].drawFrameTransformed(GraphicsHelper.currentGraphics, 1, 0, 120, 160, 0);
                            drawLoadingBackground();
                        } else {
                            GraphicsHelper.setColorCurrent(0);
                            GraphicsHelper.fillRectCurrent(0, 0, 240, 320);
                        }
                        // The bar fills 180 px over loadingStepCount steps and is capped at 180 if
                        // steps overshoot. For example, step 8 of 17 draws 84 px. loadingStepCount
                        // must be non-zero here, and a mainState other than 0, 1 or 2 keeps
                        // whatever count was set before.
                        int progress = loadingStep * 180 / loadingStepCount;
                        int barWidth = progress > 180 ? 180 : progress;
                        if (commonSprites[6] != null) {
                            if (nextState == 17) {
                                if (dimOverlay != null) {
                                    GraphicsHelper.currentGraphics.drawImage(dimOverlay, 0, 0, 0);
                                }
                                commonSprites[5].drawFormattedText(GraphicsHelper.currentGraphics, loadingHint, loadingHintLayout, 120, 130, 0, 100, 3);
                                if (loadingFinished) {
                                    if (isBlinkOn()) {
                                        SoftKeys.draw(38, 0, 1, 0, 0);
                                    }
                                    break;
                                }
                                commonSprites[6].drawTextWithFlags(GraphicsHelper.currentGraphics, getString(36), 120, 270, 3);
                            } else if (getString(36) != null && !loadingFinished) {
                                commonSprites[6].drawTextWithFlags(GraphicsHelper.currentGraphics, getString(36), 120, 270, 3);
                            }
                        }
                        if (nextState != -1) {
                            GraphicsHelper.setColorCurrent(16777215);
                            GraphicsHelper.drawRectCurrent(30, 280, 180, 6);
                            GraphicsHelper.setColorCurrent(9437184);
                            GraphicsHelper.fillRectCurrent(31, 281, barWidth - 1, 5);
                        }
                    }
                    break;
                case 6:
                    handleMainMenu(message);
                    break;
                case 7:
                    handleBufferedScene(message);
                    break;
                case 8:
                    handleShopMenu(message);
                    break;
                case 9:
                    handleNameEntry(message);
                    break;
                case 10:
                    handleDifficultyMenu(message);
                    break;
                case 11:
                    handleSaveMenu(message);
                    break;
                case 12:
                    handleCampaignMenu(message);
                    break;
                case 13:
                    handleModeSelect(message);
                    break;
                case 14:
                    handleOptionsMenu(message);
                    break;
                case 15:
                    handleLoadingScreen(message);
                    break;
                case 16:
                    handleStartScreen(message);
                    break;
                case 17:
                    if (message == 0) {
                        setSoftKeys(-3, -2, false);
                        resetInputState();
                        mainState = 3;
                        if (gameMode == 4 || restartLevel) {
                            int level = GameEngine.currentLevel;
                            startTrack(levelStartParams[level], 1);
                            initLevel();
                        }
                        if (restartLevel) {
                            restartLevel = false;
                        }
                        lastLevel = GameEngine.currentLevel;
                        SoftKeys.states[0] = 0;
                    }
                    if (message == 1) {
                        worldUpdate: {
                            if (activeSequence != null) {
                                activeSequence.update();
                                if (isPressed(65536) && cutscene != null && cutscene.skippable && cutscene.skipRequested) {
                                    playSound(19);
                                    cutscene.resume();
                                    cutscene.skipRequested = true;
                                    activeSequence.stop();
                                    TrackController.releaseAll();
                                    activeSequence = null;
                                    break worldUpdate;
                                }
                                if (!activeSequence.isRunning()) {
                                    activeSequence = null;
                                }
                            }
                            if (shakeX != 0 || shakeY != 0) {
                                if (shakeCount > 0) {
                                    shakeX = -shakeX;
                                    shakeY = -shakeY;
                                } else {
                                    shakeX = 0;
                                    shakeY = 0;
                                }
                                shakeCount--;
                            }
                            updateWorld();
                            Player.hudVisible = true;
                            if (GameEngine.player != null && GameEngine.player.isAlive()) {
                                GameEngine.player.updatePhase(1);
                                GameEngine.player.updatePhase(0);
                                GameEngine.player.updatePhase(2);
                                GameEngine.player.finishUpdate();
                                playerInZone = isRectInside(GameEngine.player.hitBox, zoneBounds);
                            }
                            if (GameEngine.companion != null && GameEngine.companion.isAlive()) {
                                GameEngine.companion.updatePhase(0);
                                GameEngine.companion.updatePhase(1);
                                GameEngine.companion.finishUpdate();
                                companionInZone = isRectInside(GameEngine.companion.hitBox, zoneBounds);
                            }
                            GameEngine.drawnObjectCount = 0;
                            GameEngine.updatedObjectCount = 0;
                            GameEngine.activeObjectCount = 0;
                            GameObject.resetFrame();
                            if (purgeObjects) {
                                int kept = 0;
                                for (int i = 0; i < objectCount; i++) {
                                    if ((GameEngine.objects[i].flags & 0x8000) != 0) {
                                        GameEngine.objects[i].dispose();
                                        GameEngine.objects[i] = null;
                                    } else {
                                        if (kept != i) {
                                            GameObject[] objects = GameEngine.objects;
                                            objects[kept] = objects[i];
                                            GameEngine.objects[i] = null;
                                        }
                                        kept++;
                                    }
                                }
                                objectCount = kept;
                            }
                            purgeObjects = false;
                            int alertHandled = 0;
                            for (int i = 0; i < objectCount; i++) {
                                GameObject obj = GameEngine.objects[i];
                                obj.updatePhase(3);
                                if (obj.type == 2 && GameEngine.activeObjectCount <= 29) {
                                    GameObject[] activeObjects = GameEngine.activeObjects;
                                    int count = GameEngine.activeObjectCount;
                                    insertEntity(activeObjects, obj, count, count);
                                    GameEngine.activeObjectCount++;
                                }
                                if (isVisible(obj)) {
                                    if (GameObject.alertTimer > 0 && alertHandled == 0 && (obj.type == 1 || obj.type == 27) && obj.isAlive() && !GameObject.isOutOfRange(obj)) {
                                        if (obj.type == 1 && obj.isActive() && obj.carrier != null && obj.carrier.getAnim() == 51) {
                                            obj.reset();
                                        }
                                        alertHandled = 1;
                                    }
                                    if (GameEngine.drawnObjectCount < 199) {
                                        // keep the draw list sorted by layer, then by y
                                        int pos = 0;
                                        while (true) {
                                            if (pos >= GameEngine.drawnObjectCount) {
                                                GameObject[] drawnObjects = GameEngine.drawnObjects;
                                                int count = GameEngine.drawnObjectCount;
                                                insertEntity(drawnObjects, obj, count, count);
                                                GameEngine.drawnObjectCount++;
                                                break;
                                            }
                                            GameObject other = GameEngine.drawnObjects[pos];
                                            if ((obj.layer < other.layer ? 1 : obj.layer == other.layer && obj.y < other.y ? 1 : 0) != 0) {
                                                insertEntity(GameEngine.drawnObjects, obj, pos, GameEngine.drawnObjectCount);
                                                GameEngine.drawnObjectCount++;
                                                break;
                                            }
                                            pos++;
                                        }
                                    }
                                } else if (obj.type == 1 && obj.isAlive() && !obj.isHidden() && obj.isActive()) {
                                    if (GameObject.isOutOfRange(obj)) {
                                        obj.reset();
                                    } else {
                                        int spawnX = Animator.nextRandom(1);
                                        int spawnY = obj.y;
                                        if (obj.x < cameraX << 8) {
                                            spawnX += 20;
                                        } else {
                                            spawnX += 220;
                                        }
                                        obj.place(51, spawnX << 8, spawnY);
                                        obj.activate();
                                    }
                                }
                                if (needsUpdate(obj) && GameEngine.updatedObjectCount < 449) {
                                    if (obj.type != 103 && (obj.type != 104 || obj.params[2] != 6)
                                            && (obj.type != 7 || obj.params[1] != 18)) {
                                        GameObject[] updatedObjects = GameEngine.updatedObjects;
                                        int count = GameEngine.updatedObjectCount;
                                        insertEntity(updatedObjects, obj, count, count);
                                    } else {
                                        insertEntity(GameEngine.updatedObjects, obj, 0, GameEngine.updatedObjectCount);
                                    }
                                    GameEngine.updatedObjectCount++;
                                }
                            }
                            if (alertHandled == 0) {
                                if (GameObject.alertTimer <= 0) {
                                    GameObject.alertTimer = 0;
                                } else {
                                    GameObject.alertTimer--;
                                }
                            }
                            updatesFrozen = false;
                            if (cutscene != null) {
                                if (cutscene.isPlaying()) {
                                    cutscene.update();
                                    if (!cutscene.allowsUpdates) {
                                        updatesFrozen = true;
                                    }
                                }
                                if (cutscene.isFinished()) {
                                    cutscene = null;
                                    clearFlags(16416);
                                    clearFlags(32768);
                                    clearFlags(65536);
                                } else if (cutscene.skipRequested) {
                                    while (!cutscene.isFinished()) {
                                        cutscene.update();
                                    }
                                    resetInputState();
                                    onCutsceneEnd();
                                    cutscene = null;
                                    clearFlags(16416);
                                    clearFlags(32768);
                                    clearFlags(65536);
                                }
                            }
                            for (int i = 0; i < GameEngine.activeObjectCount; i++) {
                                GameEngine.activeObjects[i].tick(updatesFrozen);
                            }
                            for (int i = 0; i < GameEngine.updatedObjectCount; i++) {
                                if ((GameEngine.updatedObjects[i].flags & 0x80) != 0) {
                                    GameObject.removeAt(i);
                                } else {
                                    GameEngine.updatedObjects[i].tick(updatesFrozen);
                                }
                            }
                            if (GameEngine.player != null) {
                                GameEngine.player.tick(updatesFrozen);
                                if (GameEngine.player.mountedObject != null) {
                                    GameEngine.player.mountedObject.tick(updatesFrozen);
                                }
                            }
                            if (flashActive || fadeActive) {
                                GraphicsHelper.updateEffects(GraphicsHelper.frameDelta);
                            }
                            switch (letterboxMode) {
                                case 1:
                                    if (--letterboxSize <= 0) {
                                        letterboxSize = 0;
                                        letterboxMode = 0;
                                    }
                                    break;
                                case 2:
                                    if (++letterboxSize >= 16) {
                                        letterboxSize = 16;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        if (isPressed(32768) || GraphicsHelper.resumed && !paused) {
                            playSound(20);
                            paused = true;
                            Animator.onPause();
                            requestState(12);
                        }
                        if (isPressed(65536) && GameEngine.companion != null && GameEngine.companion.isAlive() && GameEngine.companion.state != 4
                                && (GameEngine.companion.currentOrder == null || GameEngine.companion.currentOrder.done) && activeSequence == null && commandAnim != null && GameEngine.companion.canCommand) {
                            if (GameEngine.companion.canCommand) {
                                if (!GameEngine.companion.commandIssued && GameEngine.companion.commandTarget == null) {
                                    if (GameEngine.companion.currentOrder != null) {
                                        GameEngine.companion.currentOrder.cancel();
                                        GameEngine.companion.currentOrder = null;
                                    }
                                    GameEngine.companion.commandIssued = true;
                                    GameEngine.companion.commandTarget = null;
                                    GameEngine.companion.state = 0;
                                    GameEngine.companion.following = false;
                                    commandAnim.setAnim(23, 1);
                                }
                            } else if (GameEngine.companion.currentOrder == null && !GameEngine.companion.commandIssued) {
                                Building unit = GameEngine.companion;
                                unit.following = !unit.following;
                                GameEngine.companion.target = null;
                                if (GameEngine.companion.following) {
                                    commandAnim.setAnim(27, 1);
                                } else {
                                    commandAnim.setAnim(22, 1);
                                }
                            }
                        }
                        if (cutscene == null) {
                            playTime[0] += GraphicsHelper.min(GraphicsHelper.frameDelta, 100);
                        }
                    }
                    if (message == 2) {
                        GraphicsHelper.setClipCurrent(0, 0, 240, 320);
                        for (int i = 0; i < 3; i++) {
                            Animator.updateLayer(i);
                        }
                        GameObject.prepareDraw();
                        if (usesBackgroundLayer(levelLayerModes[GameEngine.currentLevel])) {
                            Animator.drawLayer(GraphicsHelper.currentGraphics, 0);
                        } else {
                            Animator.drawLayer(null, 0);
                            Animator.drawLayer(GraphicsHelper.currentGraphics, 1);
                        }
                        for (int i = 0; i < GameEngine.drawnObjectCount; i++) {
                            GameEngine.drawnObjects[i].paint(GraphicsHelper.currentGraphics);
                        }
                        markerBlock: {
                            if (GameEngine.player.state == 11) {
                                if (GameEngine.player.mountedObject != null && (GameEngine.player.mountedObject.state == 2 || GameEngine.player.mountedObject.state == 3)) {
                                    if (GameEngine.targetMarker == null) {
                                        (GameEngine.targetMarker = new Animator(gameSprites[14], toScreenX(GameEngine.player.mountedObject.params[5]), toScreenY(GameEngine.player.mountedObject.params[6]))).setAnim(9, 1);
                                        lastTargetId = -1;
                                    } else {
                                        GameEngine.targetMarker.setAnim(9, 1);
                                        GameEngine.targetMarker.setPosition(toScreenX(GameEngine.player.mountedObject.params[5]), toScreenY(GameEngine.player.mountedObject.params[6]));
                                    }
                                    GameEngine.targetMarker.update(GraphicsHelper.frameDelta);
                                    GameEngine.targetMarker.draw();
                                }
                            } else {
                                GameObject target = GameEngine.player.aimTarget;
                                markerTimer--;
                                if (cutscene == null && (!GameEngine.player.isAiming() || GameEngine.player.specialWeapon == -1)) {
                                    if (target == null) {
                                        lastTargetId = -1;
                                    } else {
                                        if (GameEngine.targetMarker == null) {
                                            (GameEngine.targetMarker = new Animator(gameSprites[14], toScreenX(target.x), toScreenY(target.y))).setAnim(7, 1);
                                            lastTargetId = -1;
                                        }
                                        if (lastTargetId != target.id) {
                                            lastTargetId = target.id;
                                            if (target.type == 11) {
                                                GameEngine.targetMarker.setAnim(7, 1);
                                            } else {
                                                GameEngine.targetMarker.setAnim(10, 1);
                                            }
                                        } else if (GameEngine.targetMarker.isFinished()) {
                                            if (target.type == 11) {
                                                GameEngine.targetMarker.setAnim(8, -1);
                                            } else {
                                                GameEngine.targetMarker.setAnim(11, -1);
                                            }
                                        }
                                        if (GameEngine.player.state != 3) {
                                            GameEngine.targetMarker.update(GraphicsHelper.frameDelta);
                                        }
                                        int markerX = toScreenX(target.x);
                                        int markerY = toScreenY(target.y);
                                        if (target.type == 11) {
                                            markerY = target.params[2] > 0 && target.params[2] != 100 ? target.params[2] * 0 / 100 + markerY : markerY;
                                        } else if (target.type == 1) {
                                            if (target.state == 37 || target.state == 36 || target.state == 34 || target.state == 35) {
                                                break markerBlock;
                                            }
                                            if (GameEngine.player.isAiming()) {
                                                GameEngine.targetMarker.setAnim(27, -1);
                                            } else if (GameEngine.player.isInCover()) {
                                                GameEngine.targetMarker.setAnim(11, -1);
                                            } else if (GameEngine.player.isZoomed()) {
                                                GameEngine.targetMarker.setAnim(29, -1);
                                            } else {
                                                GameEngine.targetMarker.setAnim(28, -1);
                                            }
                                            if (GameEngine.targetMarker.animId == 28 && markerTimer >= 0 && !isActive(16416)) {
                                                Animator marker = GameEngine.targetMarker;
                                                marker.setFrame(marker.getFrameCount() / 2);
                                            }
                                            if (target.state == 40) {
                                                if (target.isFacingLeft()) {
                                                    markerX += 45;
                                                } else {
                                                    markerX -= 45;
                                                }
                                                markerY += 25;
                                            }
                                            if (target.params[11] > 0 && target.params[11] != 100) {
                                                if (target.isFacingLeft()) {
                                                    markerX -= target.params[11] * 3 / 100;
                                                } else {
                                                    markerX = target.params[11] * 3 / 100 + markerX;
                                                }
                                                if (GameEngine.player.isAiming()) {
                                                    markerY = target.params[11] * -70 / 100 + markerY;
                                                } else {
                                                    markerY = target.params[11] * -45 / 100 + markerY;
                                                }
                                            } else {
                                                if (target.isFacingLeft()) {
                                                    markerX -= 3;
                                                } else {
                                                    markerX += 3;
                                                }
                                                if (target.isCrouching()) {
                                                    markerX -= 18;
                                                }
                                                if (GameEngine.player.isAiming()) {
                                                    markerY -= 70;
                                                } else if (GameEngine.player.isInCover()) {
                                                    markerY = toScreenY(target.box[1]) + 15;
                                                } else {
                                                    markerY -= 45;
                                                }
                                            }
                                        } else if (target.type == 19) {
                                            markerY -= 35;
                                        } else if (target.type == 22) {
                                            if (target.getAnim() != 6 && target.getAnim() != 20 && !target.isStunned()) {
                                                GameEngine.targetMarker.setAnim(12, -1);
                                                markerY = (target.params[19] > 0 ? target.params[19] * -20 / 100 : -20) + markerY;
                                            } else {
                                                GameEngine.targetMarker.setAnim(11, -1);
                                                int offset = target.isStunned() ? -10 : -10;
                                                markerY = (target.params[19] > 0 ? target.params[19] * -10 / 100 : offset) + markerY;
                                            }
                                        } else if (target.type == 21) {
                                            markerY -= 10;
                                        } else if (target.type != 12) {
                                            if (target.type == 27) {
                                                markerY -= 25;
                                            } else {
                                                if (target.type != 31) {
                                                    break markerBlock;
                                                }
                                                markerY -= 45;
                                            }
                                        }
                                        GameEngine.targetMarker.setPosition(markerX, markerY);
                                        if (GameEngine.player.weaponId != -1 && (target.type != 11 || showMarkerOnce)) {
                                            showMarkerOnce = false;
                                            GameEngine.targetMarker.draw();
                                        }
                                        GameObject.targetLocked = false;
                                        if (GameEngine.targetMarker.getAnim() == 86 || GameEngine.targetMarker.getAnim() == 85) {
                                            GameObject.targetLocked = true;
                                        }
                                    }
                                }
                            }
                        }
                        if (GameEngine.companion != null && GameEngine.companion.isAlive()) {
                            Building unit = GameEngine.companion;
                            if (unit.cooldown > 0) {
                                commonSprites[5].setPalette(3);
                                commonSprites[5].drawTextWithFlags(GraphicsHelper.currentGraphics, Integer.toString(unit.cooldown / 1000), 211, 50, 3);
                            }
                        }
                        if (currentState == 17) {
                            if (GameEngine.player != null && GameEngine.player.effectAnim != null && GameEngine.player.effectAnim.sprite == gameSprites[14]) {
                                GameEngine.player.effectAnim.draw();
                            }
                            if (GameEngine.player.state == 18 && GameEngine.player.countdownPhase == 3) {
                                Player p = GameEngine.player;
                                Graphics gfx = GraphicsHelper.currentGraphics;
                                int seconds = p.countdown / 1000;
                                int tenths = p.countdown / 100 % 10;
                                int hundredths = p.countdown / 10 % 10;
                                String text = new StringBuffer().append(seconds).append(" . ").append(tenths).append(hundredths).toString();
                                int textX = toScreenX(p.countdownX);
                                int textY = toScreenY(p.countdownY);
                                commonSprites[6].drawTextWithFlags(gfx, text, textX, textY - 40, 17);
                            }
                            if (flashActive) {
                                GraphicsHelper.drawFlash(GraphicsHelper.currentGraphics);
                            }
                            if (fadeActive) {
                                if (++effectFrame >= 8) {
                                    onFadeComplete();
                                    endScreenEffect();
                                } else {
                                    GraphicsHelper.drawFade(GraphicsHelper.currentGraphics, fadeAlphaTable[effectFrame] & fadeColor);
                                }
                            } else if (flashActive && ++effectFrame >= flashDuration) {
                                endScreenEffect();
                            }
                            Graphics screen = GraphicsHelper.currentGraphics;
                            if (GameEngine.player != null && flyByActive) {
                                int transform;
                                if (flyByLeftward) {
                                    flyByX -= 40;
                                    transform = 1;
                                } else {
                                    flyByX += 40;
                                    transform = 0;
                                }
                                if (GraphicsHelper.absValue(flyByX) > 428) {
                                    flyByActive = false;
                                }
                                if (gameSprites[24] != null) {
                                    gameSprites[24].drawFrameTransformed(screen, 4, 0, flyByX, flyByY, transform);
                                }
                            }
                            if (showObjective) {
                                if (levelObjectiveTypes[GameEngine.currentLevel] == 1) {
                                    if (objectiveVisible || objectiveTimer > 0) {
                                        drawObjective(GraphicsHelper.currentGraphics, -1);
                                    }
                                } else if (levelObjectiveTypes[GameEngine.currentLevel] == 3) {
                                    SpriteSheet sheet = gameSprites[52];
                                    if (objectiveAnim == null) {
                                        (objectiveAnim = new Animator(sheet, 0, 0)).setAnim(0, -1);
                                    }
                                    objectiveAnim.update(GraphicsHelper.frameDelta);
                                    objectiveAnim.draw();
                                }
                            }
                            if (GameEngine.player.state == 38) {
                                Graphics hud = GraphicsHelper.currentGraphics;
                                hud.setColor(0);
                                hud.fillRect(0, 0, 240, 75);
                                hud.fillRect(0, 245, 240, 75);
                                if (scopeAnim == null) {
                                    scopeAnim = new Animator(gameSprites[37], 0, 0);
                                } else if (scopeAnim.sprite != gameSprites[37]) {
                                    scopeAnim.setSprite(gameSprites[37]);
                                }
                                scopeAnim.setAnim(1, -1);
                                scopeAnim.update(GraphicsHelper.frameDelta);
                                scopeAnim.setPosition(120, 160);
                                scopeAnim.draw();
                                if (scopeZoomAnim == null) {
                                    scopeZoomAnim = new Animator(gameSprites[37], 0, 0);
                                }
                                int zoomAnim = 8;
                                if (Player.zoomLevel > 0 && Player.zoomLevel < 28) {
                                    zoomAnim = 9;
                                } else if (Player.zoomLevel >= 28) {
                                    zoomAnim = 10;
                                }
                                scopeZoomAnim.setAnim(zoomAnim, -1);
                                scopeZoomAnim.update(GraphicsHelper.frameDelta);
                                scopeZoomAnim.setPosition(120, 160);
                                scopeZoomAnim.draw();
                                if (!updatesFrozen && (activeSequence == null || activeSequence != null && !activeSequence.isBlocking()) && getInputMode() != 8) {
                                    // arrows showing the directions the view can still scroll to
                                    if (cameraX > scrollMinX) {
                                        int frame = Player.zoomLevel >= 28 ? 13 : 4;
                                        scopeAnim.sprite.drawFrameTransformed(hud, frame, 0, 120, 160, 0);
                                    }
                                    if (cameraX < scrollMaxX) {
                                        int frame = Player.zoomLevel >= 28 ? 14 : 5;
                                        scopeAnim.sprite.drawFrameTransformed(hud, frame, 0, 120, 160, 0);
                                    }
                                    if (cameraY > scrollMinY) {
                                        int frame = Player.zoomLevel >= 28 ? 11 : 2;
                                        scopeAnim.sprite.drawFrameTransformed(hud, frame, 0, 120, 160, 0);
                                    }
                                    if (cameraY < scrollMaxY) {
                                        int frame = Player.zoomLevel >= 28 ? 12 : 3;
                                        scopeAnim.sprite.drawFrameTransformed(hud, frame, 0, 120, 160, 0);
                                    }
                                    if (hintBlink < 32) {
                                        if (GameEngine.player.specialWeapon == -1 || Player.zoomLevel >= 28) {
                                            int textId;
                                            if (GameEngine.player.specialWeapon != -1) {
                                                textId = 236;
                                            } else {
                                                textId = 234;
                                            }
                                            commonSprites[5].setPalette(0);
                                            if (GameEngine.player.specialWeapon == -1) {
                                                gameSprites[8].drawFrameTransformed(hud, 87, 0, hashString(getString(233)) + 90 + 10, 255, 0);
                                                commonSprites[5].drawTextWithFlags(hud, getString(233), 90, 255, 20);
                                            }
                                            commonSprites[5].drawFormattedText(hud, getString(textId), commonSprites[5].getWrapBreaks(getString(textId), 150), 120, 275, 0, 4, 17);
                                        }
                                    } else {
                                        hintBlink = 0;
                                    }
                                }
                            } else if (cinemaBarHeight <= 0 && letterboxMode == 0 && activeSequence == null) {
                                Graphics hud = GraphicsHelper.currentGraphics;
                                SpriteSheet hudSheet = gameSprites[19];
                                SpriteSheet hudBack = gameSprites[55];
                                if (hudFrameAnim == null) {
                                    (hudFrameAnim = new Animator(hudSheet, 0, 0)).setAnim(31, -1);
                                }
                                hudBack.drawFrameTransformed(hud, 0, 0, 120, 160, 0);
                                hudSheet.drawFrameTransformed(hud, 0, 0, 120, 160, 0);
                                hudFrameAnim.setPosition(120, 160);
                                hudFrameAnim.update(GraphicsHelper.frameDelta);
                                hudFrameAnim.draw();
                                GraphicsHelper.setClipCurrent(GameEngine.player.params[2] * 69 / GameEngine.player.params[1] + 31, 9, 69, 13);
                                hudSheet.drawFrameTransformed(hud, 30, 0, 120, 160, 0);
                                GraphicsHelper.setClipCurrent(0, 0, 240, 320);
                                commonSprites[5].setPalette(0);
                                hudBack.drawFrameTransformed(hud, 1, 0, 120, 160, 0);
                                hudSheet.drawFrameTransformed(hud, 1, 0, 120, 160, 0);
                                hudSheet.drawFrameTransformed(hud, 8, 0, 120, 160, 0);
                                drawNumber(hud, GameEngine.player.params[11], 218, 27);
                                if (GameEngine.player.weaponId != -1) {
                                    if (weaponSwitchAnim != null) {
                                        if (weaponSwitchAnim.isFinished()) {
                                            weaponSwitchAnim = null;
                                        } else {
                                            weaponSwitchAnim.setPosition(120, 160);
                                            weaponSwitchAnim.update(GraphicsHelper.frameDelta);
                                            weaponSwitchAnim.draw();
                                        }
                                    }
                                    if (weaponSwitchAnim == null) {
                                        hudSheet.drawFrameTransformed(hud, Player.weaponTable[GameEngine.player.weaponId * 7 + 5], 0, 120, 160, 0);
                                        if (GameEngine.player.params[9] == 0 && GameEngine.player.params[10] == 0 && isBlinkOn()) {
                                            hudSheet.drawFrameTransformed(hud, 67, 0, 120, 160, 0);
                                        }
                                    }
                                }
                                if (GameEngine.player.weaponId == -1 || GameEngine.player.params[9] != 0 || GameEngine.player.params[10] != 0 || isBlinkOn()) {
                                    drawNumber(hud, GameEngine.player.params[9], 162, 15);
                                    if (GameEngine.player.params[10] == -1) {
                                        hudSheet.drawFrameTransformed(hud, 10, 0, 177, 15, 0);
                                    } else {
                                        drawNumber(hud, GameEngine.player.params[10], 177, 15);
                                    }
                                }
                                hudSheet.drawFrameTransformed(hud, 21, 0, 172, 15, 0);
                                if (GameEngine.player.carriedItem != -1) {
                                    hudSheet.drawFrameTransformed(hud, 54, 0, 120, 160, 0);
                                }
                                Player p = GameEngine.player;
                                if ((Player.hudVisible && !p.isAiming() && !isSpecialMode() && GameEngine.currentLevel != 6 && !p.isInCover() ? 1 : 0) != 0) {
                                    hudBack.drawFrameTransformed(hud, 7, 0, 120, 160, 0);
                                    hudSheet.drawFrameTransformed(hud, 59, 0, 120, 160, 0);
                                    gameSprites[16].drawFrameTransformed(hud, 14, 0, 55, 314, 0);
                                    GraphicsHelper.setClipCurrent(76, 308, GameEngine.player.params[19] * 99 / 10, 5);
                                    if (GameEngine.player.params[19] >= 10 && GraphicsHelper.frameCount % 2 == 0) {
                                        hudSheet.drawFrameTransformed(hud, 61, 0, 120, 160, 0);
                                    } else {
                                        hudSheet.drawFrameTransformed(hud, 60, 0, 120, 160, 0);
                                    }
                                    GraphicsHelper.setClipCurrent(0, 0, 240, 320);
                                    if (specialReadyAnim != null) {
                                        if (GameEngine.player.params[19] < 10) {
                                            specialReadyAnim = null;
                                        } else {
                                            specialReadyAnim.setPosition(120, 160);
                                            specialReadyAnim.update(GraphicsHelper.frameDelta);
                                            specialReadyAnim.draw();
                                        }
                                    } else if (GameEngine.player.params[19] >= 10) {
                                        (specialReadyAnim = new Animator(gameSprites[19], 0, 0)).setAnim(66, -1);
                                    }
                                }
                            }
                            Graphics overlay = GraphicsHelper.currentGraphics;
                            if (overlayAlpha > 0) {
                                GraphicsHelper.fillBackground(overlayColor | overlayAlpha << 24);
                                GraphicsHelper.fillClippedRect(overlay, 0, 0, 240, 320);
                            }
                            if (damageFlashFrames > 0) {
                                GraphicsHelper.currentGraphics.setClip(0, 0, 240, 320);
                                if ((damageFlashAlpha -= 10) <= 0) {
                                    damageFlashAlpha = 60;
                                }
                                GraphicsHelper.fillBackground(damageFlashAlpha * 255 / 100 << 24 | 0xff0000);
                                GraphicsHelper.currentGraphics.setColor(11468800);
                                GraphicsHelper.currentGraphics.fillRect(3, 0, 234, 3);
                                GraphicsHelper.currentGraphics.fillRect(3, 317, 234, 3);
                                GraphicsHelper.currentGraphics.fillRect(0, 0, 3, 320);
                                GraphicsHelper.currentGraphics.fillRect(237, 0, 3, 320);
                                damageFlashFrames--;
                            }
                            if ((cinemaBarHeight += cinemaBarSpeed) <= 0) {
                                cinemaBarHeight = 0;
                            } else {
                                if (cinemaBarHeight >= 32) {
                                    cinemaBarHeight = 32;
                                }
                                GraphicsHelper.setColorCurrent(0);
                                GraphicsHelper.fillRectCurrent(0, 0, 240, cinemaBarHeight);
                                GraphicsHelper.fillRectCurrent(0, 320 - cinemaBarHeight, 240, cinemaBarHeight);
                            }
                            Graphics bars = GraphicsHelper.currentGraphics;
                            if (letterboxMode != 0) {
                                bars.setColor(0);
                                int barHeight = letterboxSize * 160 / 16;
                                bars.fillRect(0, 0, 240, barHeight);
                                bars.fillRect(0, 320 - barHeight, 240, barHeight);
                            }
                            if (activeSequence != null) {
                                activeSequence.paint(GraphicsHelper.currentGraphics);
                            }
                            if (messagePage != -1 && messageLastPage != -1 && messageDelay != -1 && cutscene != null) {
                                GraphicsHelper.currentGraphics.setColor(0);
                                GraphicsHelper.currentGraphics.fillRect(0, 0, 240, 320);
                                commonSprites[5].setPalette(2);
                                String text;
                                if (messageFromStrings) {
                                    text = getString(messagePage);
                                } else {
                                    text = texts[messagePage];
                                }
                                short[] layout = commonSprites[5].getWrapBreaks(text, 220);
                                commonSprites[5].drawFormattedText(GraphicsHelper.currentGraphics, text, layout, 120, 160, 0, 100, 3);
                                if (messageDelay == 0) {
                                    if (isBlinkOn()) {
                                        SoftKeys.draw(38, 0, 1, 0, 0);
                                    }
                                    cutscene.paint();
                                    if (isPressed(16416)) {
                                        if (messagePage < messageLastPage) {
                                            messagePage++;
                                        } else {
                                            messageDelay = -1;
                                            messageLastPage = -1;
                                            messagePage = -1;
                                            cutscene.resume();
                                        }
                                    }
                                } else if (messageDelay-- > 0) {
                                    cutscene.paint();
                                } else if (messageDelay < 0) {
                                    if (messagePage < messageLastPage) {
                                        messagePage++;
                                    } else {
                                        messageDelay = -1;
                                        messageLastPage = -1;
                                        messagePage = -1;
                                        cutscene.resume();
                                    }
                                }
                            }
                        }
                        if (GameEngine.player != null && GameEngine.player.scopeOverlay) {
                            GraphicsHelper.getScreenGraphics().setColor(0);
                            GraphicsHelper.getScreenGraphics().fillRect(0, 0, 240, 320);
                            GraphicsHelper.drawImage(GraphicsHelper.getScreenGraphics(), GraphicsHelper.getOffscreenImage(), 120, 160, 3);
                            GraphicsHelper.setDrawMode(4);
                            if (GameEngine.player.specialWeapon == -1) {
                                if (gameSprites[37] != null) {
                                    if (GraphicsHelper.frameCount % 3 == 0) {
                                        scopeFrame++;
                                    }
                                    int frameCount = gameSprites[37].getAnimLength(0);
                                    if (scopeFrame >= frameCount) {
                                        scopeFrame = 0;
                                    }
                                    gameSprites[37].drawFrameTransformed(GraphicsHelper.getScreenGraphics(), 0, scopeFrame, 120, 160, 0);
                                }
                                if (!updatesFrozen && (activeSequence == null || activeSequence != null && !activeSequence.isBlocking()) && getInputMode() != 8 && hintBlink < 32) {
                                    commonSprites[5].drawFormattedText(GraphicsHelper.getScreenGraphics(), getString(236), commonSprites[5].getWrapBreaks(getString(236), 200), 120, 25, 0, 4, 17);
                                    gameSprites[8].drawFrameTransformed(GraphicsHelper.getScreenGraphics(), 86, 0, hashString(getString(233)) + 90 + 10, 255, 0);
                                    commonSprites[5].setPalette(0);
                                    commonSprites[5].drawTextWithFlags(GraphicsHelper.getScreenGraphics(), getString(233), 90, 255, 20);
                                    commonSprites[5].drawFormattedText(GraphicsHelper.getScreenGraphics(), getString(235), commonSprites[5].getWrapBreaks(getString(235), 150), 120, 275, 0, 4, 17);
                                } else {
                                    hintBlink = 0;
                                }
                            }
                        }
                        drawHud(GraphicsHelper.currentGraphics);
                        updateHud();
                        drawFade(GraphicsHelper.currentGraphics);
                        if (cutscene != null) {
                            cutscene.paintOverlay(GraphicsHelper.currentGraphics);
                        }
                        if (notificationState != 0) {
                            drawNotification(GraphicsHelper.currentGraphics);
                        }
                        if (popupPending && GraphicsHelper.isPopupClosed()) {
                            GraphicsHelper.closePopup();
                            requestState(resumeState);
                        }
                        if (refreshPending) {
                            refreshLevel(0);
                            refreshPending = false;
                        }
                        if (dimScreen) {
                            GraphicsHelper.fillBackground(Integer.MIN_VALUE);
                            GraphicsHelper.fillClippedRect(GraphicsHelper.currentGraphics, 0, 0, 240, 320);
                        }
                        drawControls(GraphicsHelper.getScreenGraphics());
                        updateEffects(GraphicsHelper.frameDelta);
                        finishFrame();
                    }
                    if (message == 4) {
                        paused = false;
                    }
                    if (message == 5) {
                        paused = true;
                    }
                    break;
                case 18:
                    handleVersionScreen(message);
                    break;
                case 19:
                    handleState19(message);
                    break;
                case 20:
                    handleState20(message);
                    break;
                case 21:
                    handleState21(message);
                    break;
                default:
                    {
                        new StringBuffer("State [").append(currentState).append("] is undefined. Message sent was: ").append(message);
                        break;
                    }
            }
        } catch (Exception e) {
            new StringBuffer("Exception from StateMachine messageID[").append(message).append("] and stateID[").append(currentState)
                    .append("]");
        }
    }

    // Stand-ins for the game's play, HUD, effects and level setup: their logic is not in the
    // tree. They do nothing and answer plain values, so the screens and the loading run.
    private static void beginLoading() {}
    private static void drawLoadingBackground() {}
    private static void drawSplashOverlay() {}
    private static void drawSelectionOverlay() {}
    private static void setResumeMode(int mode) {}
    private static void drawSoftKeys(int left, int right, boolean dark) {}
    private static void paintInterface() {}
    private static void finishFrame() {}
    private static void updateGame(boolean running) {}
    private static int getInputMode() { return 0; }
    private static void initLevel() {}
    private static void updateWorld() {}
    private static boolean needsUpdate(GameObject obj) { return true; }
    private static boolean isTargetable(GameObject obj) { return false; }
    private static boolean usesBackgroundLayer(int mode) { return true; }
    private static void onCutsceneEnd() {}
    private static void onFadeComplete() {}
    private static void drawObjective(Graphics g, int objective) {}
    private static void drawHud(Graphics g) {}
    private static void updateHud() {}
    private static void drawNotification(Graphics g) {}
    private static void drawControls(Graphics g) {}
    private static void refreshLevel(int mode) {}
    private static void resetGame(boolean full) {}
    private static void clearStateAll() {}
    private static void clearSave() {}
    private static void updateIntro() {}
    private static void initCollisionGrid() {}
    private static void clearEffectCounters() {}
    private static void resetScene(boolean full) {}
    private static void setNLArray(int amplitudeX, int amplitudeY, int mode) {}
    private static void setParameter(int id, int value) {}
    private static void drawFadeOverlay(int color, int from, int to, int x, int y, int w, int h) {}

	public static int lives;

	public static int coins;


	public static boolean dirty2;



	public static Building enemyUnit;



	public static boolean flagRI;


	public static int cursorY = -1;

	public static int cursorStartX = -1;

	private static boolean flagRN;

	public static boolean cursorLocked = false;



	public static int countP;



	// levels
	public static short[] levelShorts;

	public static int scrollX;



	public static int targetMenu;

	public static int stateData;

	public static int globalFlags;

	public static int nextPhase;

	public static Animator floatingTexts[];



	public static int extraA;



	private static int flagSk;

	private static int streamOffset;

	private static int streamLength;

	static int[] aimPixels;

	static int aimWidth;

	static int aimHeight;

	static int[] aimBuffer;

	static int aimCropW;

	static int aimCropH;

	static int actorCount;


	public static int[] laneMap;

	public static int[] passableIds;

	public static int[] channelVolumes;







	public static int fadeCounter;

	static String lastText;

	private static int fadeStep;



	static int[] textParams;

	private static int[] spriteKeepFlags;

	/**
	 * Loads the sprite for the given index when it is needed.
	 */
	private static void ensureSprite(int id)
	{
		/* Without the keep flag only some sprites get loaded. */
		if (indexTable[id] != 1)
		{
			if ((id == 6) || (id == 7) || (id == 8) || (id == 11) || (id == 14) || (id == 16) || (id == 17)
					|| (id == 18) || (id == 19) || (id == 20) || (id == 21) || (id == 34) || (id == 36)
					|| (id == 52) || (id == 55))
			{
			} /* loaded regardless of the flag */
			else if (((id == 37) || (id == 38))
					&& ((nextState == 0) || (nextState == 1) || (nextState == 9) || (nextState == 6)))
			{
			} /* loaded only in these states */
			else if ((id == 23) || (id == 24))
			{
			} /* loaded regardless of the flag */
			else if ((id == 50) && (nextState == 0))
			{
			} /* loaded only in state 0 */
			else
				return;
		}

		if (sprites[id] == null)
		{
			sprites[id] = new SpriteSheet();

			/* start loading */
			switch (id)
			{
				case 38:
				{
					SpriteSheet aimSprite = createLayer(id, 1, 0, 0);
					int colorIndex = aimSprite.activePalette;
					int tempWidth = aimSprite.getPartBoundRight(0);
					int tempHeight = aimSprite.getPartBoundBottom(0);
					if (isEffectEnabled(13))
					{
						tempWidth = ((tempWidth * getScaleX()) / 100);
						tempHeight = ((tempHeight * getScaleY()) / 100);
					}
					Image aimImage = null;
					if ((tempWidth != 0) && (tempHeight != 0))
					{
						int[] data = aimSprite.renderFrame(0, colorIndex, null);
						if (data != null)
						{
							aimImage = Image.createRGBImage(data, tempWidth, tempHeight, SpriteSheet.keyColorFound);
						}
					}
					aimWidth = aimImage.getWidth();
					aimHeight = aimImage.getHeight();
					aimCropW = ((aimWidth * 100) / 150);
					aimCropH = ((aimHeight * 100) / 150);
					aimPixels = new int[(aimWidth * aimHeight)];
					aimImage.getRGB(aimPixels, 0, aimWidth, 0, 0, aimWidth, aimHeight);
					break;
				}
				case 22:
				{
					sprites[id] = createLayer(id, 1, 1, 140);
					break;
				}
				case 10:
				case 23:
				{
					sprites[id] = createLayer(id, 1, 3, 1);
					break;
				}
				case 24:
				{
					sprites[id] = createLayer(id, 0, 0, 0);
					sprites[id].applyAlphaMode(1, 128);
					break;
				}
				case 46:
				case 19:
				{
					sprites[id] = createLayer(id, 1, 0, 0);
					break;
				}
				case 35:
				{
					sprites[id] = createLayer(id, 1, 1, 140);
					break;
				}
				case 55:
				{
					sprites[id] = createLayer(id, 1, 1, 172);
					break;
				}
				case 44:
				{
					sprites[id] = createLayer(id, 3, 0, 0);
					break;
				}
				case 31:
				{
					sprites[id] = createLayer(id, 0, 0, 0);
					break;
				}
				case 41:
				case 32:
				{
					sprites[id] = createLayer(id, 0, 0, 0);
					sprites[id].applyAlphaMode(1, 128);
					break;
				}
				case 26:
				case 36:
				{
					sprites[id] = createLayer(id, 0, 0, 0);
					sprites[id].mergeAlpha(0, 1);
					break;
				}
				case 0:
				case 1:
				case 50:
				{
					sprites[id] = createLayer(id, 0, 0, 0);
					if (id == 0 || id == 50)
					{
						sprites[id].applyAlphaMode(3, 128);
					}
					else if (id == 1)
					{
						sprites[id].applyAlphaMode(4, 128);
						sprites[id].applyAlphaMode(9, 128);
					}
					break;
				}
				case 5:
				{
					sprites[id] = createLayer(id, 0, 0, 0);
					break;
				}
				case 8:
				{
					sprites[id] = createLayer(id, 0, 0, 0);
					break;
				}
				case 9:
				{
					sprites[id] = createLayer(id, 0, 0, 0);
					break;
				}
				case 21:
				{
					sprites[id] = createLayer(id, 0, 0, 0);
					break;
				}
				case 14:
				{
					sprites[id] = createLayer(id, 0, 0, 0);
					break;
				}
				case 16:
				{
					sprites[id] = createLayer(id, 0, 0, 0);
					break;
				}
				case 42:
				{
					sprites[id] = createLayer(id, 0, 0, 0);
					break;
				}
				case 6:
				{
					sprites[id] = createLayer(id, 0, 0, 0);
					sprites[id].mergeAlpha(0, 0);
					sprites[id].applyAlphaMode(0, 128);
					break;
				}
				case 12:
				{
					sprites[id] = createLayer(id, 0, 0, 0);
					sprites[id].mergeAlpha(1, 2);
					sprites[id].mergeAlpha(3, 2);
					sprites[id].applyAlphaMode(1, 216);
					sprites[id].applyAlphaMode(3, 216);
					break;
				}
				case 47:
				{
					sprites[id] = createLayer(id, 0, 0, 0);
					sprites[id].mergeAlpha(0, 2);
					sprites[id].mergeAlpha(1, 2);
					sprites[id].prepareFrames(0, 0, -1, -1);
					sprites[id].prepareFrames(1, 0, -1, -1);
					sprites[id].clearFrameData();
					break;
				}
				case 37:
				{
					sprites[id] = createLayer(id, 0, 0, 0);
					sprites[id].applyAlphaMode(2, 168);
					break;
				}
				case 27:
				{
					sprites[id] = createLayer(id, 0, 0, 0);
					sprites[id].applyAlphaMode(3, 128);
					break;
				}
				default:
					sprites[id] = createLayer(id, 1, 0, 0);
					break;
			}
		}
	}

	private static void writeSlotValue(int slotValue)
	{
		short saved = Hud.readSlot(2, 1);
		Hud.writeSlot(2, 1, (short) slotValue);
		Hud.resetSlot(2, 0, 0);
		Hud.writeSlot(2, 1, saved);
	}

	/**
	 * Fills the save buffer with the fields selected by type and stores it
	 * under "MC2".
	 */
	private static void saveGameState(int type)
	{
		switch (type)
		{
			case 0:
				writeByte(saveBuffer, 0, (byte) 1);
				writeShort(saveBuffer, 5, (short) nextState);
				writeShort(saveBuffer, 7, (short) levelIds[levelNumber - 1]);
				writeByte(saveBuffer, 1, (byte) (loaded ? 1 : 0));
				writeByte(saveBuffer, 4, (byte) (flagB ? 1 : 0));
				writeByte(saveBuffer, 2, (byte) bonusCount);
				writeByte(saveBuffer, 8, (byte) levelCount);
				writeByte(saveBuffer, 9, (byte) (debugFlag ? 1 : 0));
				break;
			case 2:
			case 3:
				writeShort(saveBuffer, 5, (short) nextState);
				writeByte(saveBuffer, 3, (byte) (bonusUnlocked ? 1 : 0));
				writeShort(saveBuffer, 7, (short) levelIds[levelNumber - 1]);
				break;

			case 1:
				writeByte(saveBuffer, 1, (byte) (loaded ? 1 : 0));
				writeByte(saveBuffer, 4, (byte) (flagB ? 1 : 0));
				writeByte(saveBuffer, 2, (byte) bonusCount);
				writeByte(saveBuffer, 3, (byte) (bonusUnlocked ? 1 : 0));
				writeByte(saveBuffer, 8, (byte) levelCount);
				writeByte(saveBuffer, 9, (byte) (debugFlag ? 1 : 0));
				break;
		}
		try
		{
			saveFileBytes("MC2", saveBuffer);
		}
		catch (Exception e)
		{
		}
	}

	public static void fireBurst(int x, int y, int targetX, int targetY, int lifetime, int shakePower, boolean burstFlag)
	{
		int burstCount = 2;
		for (int i = 0; i < burstCount; i++)
		{
			spawnUnit(12, x + randomRange(-6, 6), y, targetX, targetY, lifetime, shakePower, false, 0);
		}

		return;
	}

	private static void setCursor(int lineStart, int cursorLine, boolean cursorFlag)
	{
		GameEngine.cursorY = cursorLine;
		GameEngine.cursorStartX = lineStart;
		GameEngine.cursorLocked = cursorFlag;
	}

	private static void paintSightOverlay(Graphics g, Image img, int imgWidth, int imgHeight)
	{
		int areaX = (120 - (aimCropW >> 1));
		int areaY = (160 - (aimCropH >> 1));
		int size = (aimWidth * aimHeight);
		if ((aimPixels == null) || (aimPixels.length < size))
			return;
		int[] vp = new int[4];
		int[] vp2 = new int[4];
		vp[0] = 0;
		vp[1] = 0;
		vp[2] = img.getWidth();
		vp[3] = img.getHeight();
		int x = clamp(areaX, vp[0], vp[2] - aimCropW);
		int y = clamp(areaY, vp[1], vp[3] - aimCropH);

		vp2[0] = x;
		vp2[1] = y;
		vp2[2] = (aimCropW + x);
		vp2[3] = (aimCropH + y);
		int cropSize = (aimCropW * aimCropH);
		try
		{
			int[] rgb = new int[cropSize];
			img.getRGB(rgb, 0, aimCropW, x, y, aimCropW, aimCropH);
			if ((aimBuffer == null) || (aimBuffer.length < size))
			{
				aimBuffer = new int[size];
			}
			mirrorPixels(rgb, aimBuffer, aimCropW, aimCropH, aimWidth, aimHeight);
			int i = 0;
			for (int j = 0; j < aimHeight; j++)
			{
				for (int k = 0; k < aimWidth; k++)
				{
					aimBuffer[i] = ((aimBuffer[i] & 0xffffff) | ((aimPixels[i] & 0xff0000) << 8));
					i++;
				}
			}
			int dx = (120 - (aimWidth >> 1));
			int dy = (160 - (aimHeight >> 1));
			g.drawRGB(aimBuffer, 0, aimWidth, dx, dy, aimWidth, aimHeight, true);
		}
		catch (Exception e)
		{
			new StringBuffer().append("PaintSightArea Exception : ").append(e.toString());
		}
		return;
	}

	private static void loadEntities(byte[] data)
	{
		setScrollModeFast();
		shakeX = 32;
		flagRN = true;
		frameA = 0;

		short idx = 0;
		int count;
		int i;
		short params[];
		GameObject obj;
		int id;
		try
		{
			while (idx < data.length)
			{
				count = (data[idx] & 255);
				params = new short[count];
				idx++;
				for (i = 0; i < count; i++)
				{
					params[i] = (short) ((data[idx] & 255) | ((data[idx + 1] & 255) << 8));
					idx += 2;
				}
				obj = GameObject.create(params[0], params);
				if (obj.typeId == 0)
				{
					player = (Player) obj;
				}
				if (obj.typeId == 8)
				{
					if (obj.params[0] == 0)
					{
						enemyUnit = (Building) obj;
						enemyUnit.animator = null;
						enemyUnit.animator = new Animator(sprites[8], enemyUnit.posX, enemyUnit.posY);
						enemyUnit.animator.setOffset(118, -1);
						enemyUnit.flags |= 4;
					}
					else
					{
						if (obj.params[6] != -1)
						{
							obj.track = null;
							obj.track = new TrackController();
							id = TrackController.indexOfId(obj.params[6]);
							obj.track.loadTrack(id, null);
							obj.track.begin();
						}
					}
				}
			}
		}
		catch (Exception e)
		{
		}
		return;
	}

	/* Nearest-neighbour scaling of src into dst, filled from the last pixel backwards. */
	private static void mirrorPixels(int src[], int dst[], int srcW, int srcH, int dstW, int dstH)
	{
		int fx, fy;
		long pos;
		fy = dstH - 1;
		pos = (dstW * dstH - 1);
		while (fy >= 0)
		{
			fx = dstW - 1;
			int temp = (fy * srcH / dstH) * srcW;
			while (fx >= 0)
			{
				dst[(int) pos] = src[((fx * srcW / dstW) + temp)];
				pos--;
				fx--;
			}
			fy--;
		}
	}

	private static boolean isMissileType(GameObject obj)
	{
		if ((obj.typeId == 100) || (obj.typeId == 101) || (obj.typeId == 103) || (obj.typeId == 105))
		{
			return true;
		}
		return false;
	}

	public static boolean isRectInside(int[] innerBox, int[] outerBox)
	{
		if ((innerBox[0] >= outerBox[0]) && (innerBox[1] >= outerBox[1]) && (innerBox[2] <= outerBox[2])
				&& (innerBox[3] <= outerBox[3]))
		{
			return true;
		}
		return false;
	}

	public static int getScrollStep()
	{
		return cameraMode;
	}

	/**
	 * Steps through the expected key sequence.
	 *
	 * @return 1 once the whole sequence was entered, 2 if an entry's
	 *         animation at state 104 or above is still running, 0 otherwise
	 */
	public static int updateInputState()
	{
		int cooperationWait = 0;
		if (isActive(1023))
		{
			playSoundIfAllowed(22, 1);
			if ((countP >= actorCount) || !isActive(1 << channelVolumes[countP]))
			{

				if ((floatingTexts != null) && (countP < actorCount ? floatingTexts[countP] != null : false))
				{
					floatingTexts[countP].setOffset(channelVolumes[countP] + 104, 1);
				}
			}
			else
			{
				++countP;
				if (countP >= actorCount)
				{
					flagRI = false;
					return 1;
				}
			}
		}

		for (int i = 0; i < actorCount; i++)
		{
			if ((floatingTexts != null) && (floatingTexts[i] != null) && (floatingTexts[i].state >= 104)
					&& floatingTexts[i].isRunning())
			{
				flagRI = false;
				cooperationWait = 2;
				break;
			}
		}

		return cooperationWait;
	}

	public static void endPhase()
	{
		if (currentAction.typeId == 0)
		{
			nextPhase = 1;
		}

		if (nextPhase == 1)
		{
			extraA = 32;
		}

		setScreenState(nextPhase);

		if (currentAction != null)
		{
			currentAction = null;
		}
	}

	public static void closeStream()
	{
		flagSk = 0;
		streamOffset = 0;
		streamLength = 0;
		return;
	}

	public static boolean isLocked()
	{
		return false;
	}

	static boolean isSpecialMode()
	{
		return ((nextState == 3) || (nextState == 5) || (nextState == 8));
	}

	private static void playCueForState(int type)
	{
		switch (type)
		{
			case 0:
			case 1:
			case 3:
				if (type == 0 && player.params[16] == 2)
				{
					playSoundIfAllowed(9, 1);
					break;
				}
				if (player.stance == 0)
				{
					playSoundIfAllowed(32, 1);
					break;
				}
				playSoundIfAllowed(36, 1);
				break;
			case 2:
			case 5:
			case 8:
			case 14:
				playSoundIfAllowed(12, 1);
				break;
			case 10:
				playSoundIfAllowed(42, 1);
				break;
			case 11:
				playSoundIfAllowed(33, 1);
				break;
			default:
				break;
		}
	}

	public static void setTickerText(int textId)
	{
		if (textId < 0)
		{
			lastText = null;
		}
		else
		{
			if ((textParams == null) || (textParams.length < 6))
			{
				textParams = new int[6];
			}
			textParams[0] = textId;
			textParams[1] = getStringAt(textId).length();
			textParams[2] = 0;
			textParams[4] = 100;
			lastText = getStringAt(textId);
		}
	}

	/**
	 * Splits the level data into one byte block per layer; each block ends
	 * with the two-byte size of its header.
	 */
	private static void parseLevelData(byte[] data)
	{
		int pos = 1;
		short levelTotal = (short) data[0];
		tileData = new byte[levelTotal][][];
		levelShorts = new short[levelTotal];
		for (int level = 0; level < levelTotal; level++)
		{
			levelShorts[level] = (short) ((data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8));
			int layerCountPos = pos + 2;
			byte layerTotal = data[layerCountPos];
			tileData[level] = new byte[layerTotal][];
			int[] headerSizes = new int[layerTotal];
			int layer = 0;
			pos = layerCountPos + 1 + 2;
			while (layer < layerTotal)
			{
				byte layerKind = data[pos];
				int cursor = pos + 1 + 1;
				switch (layerKind)
				{
					case 2:
						cursor += 2;
						break;
					case 3:
						cursor += 2;
						break;
					default:
						break;
				}
				short entryTotal = (short) ((data[cursor] & 0xff) + ((data[cursor + 1] & 0xff) << 8));
				int entriesStart = cursor + 2;
				int end = entriesStart;
				for (int entry = 0; entry < entryTotal; entry++)
				{
					int paramCountPos = end + 2;
					end = paramCountPos + 1;
					byte paramTotal = data[paramCountPos];
					int param = 0;
					while (param < paramTotal)
					{
						int next = end + 1;
						int paramType = data[end];
						// Type codes of 100 and above take their payload size from
						// levelOffset. Codes that no case lists have no payload.
						if (paramType >= 100)
						{
							new StringBuffer("READING CUSTOM PARAM").append(paramType).append(" ")
									.append(levelOffset(paramType));
							next += levelOffset(paramType);
						}
						else
						{
							switch (paramType)
							{
								case 11:
								case 12:
								case 21:
								case 31:
								case 41:
									next += 2;
									next += 2;
									break;
								case 22:
								case 32:
								case 42:
									next++;
									break;
								case 23:
								case 24:
								case 25:
								case 43:
								case 44:
									next += 4;
									break;
								case 34:
								case 35:
								case 36:
									paramType -= 34;
									next += ((paramType % 3 + 1) << 1) + 2;
									break;
								case 37:
								case 38:
								case 39:
									paramType -= 34;
									next += (paramType % 3 + 1) << 1;
									break;
								default:
									break;
							}
						}
						param++;
						end = next;
					}
				}
				int length = end - pos;
				tileData[level][layer] = new byte[length + 2];
				headerSizes[layer] = entriesStart - pos;
				System.arraycopy(data, pos, tileData[level][layer], 0, length);
				tileData[level][layer][length] = (byte) headerSizes[layer];
				tileData[level][layer][length + 1] = (byte) (headerSizes[layer] >> 8);
				layer++;
				pos = end;
			}
		}
	}

	private static boolean isBetween(int value, int lowBound, int highBound)
	{
		boolean inRange = true;
		if (lowBound < highBound)
		{
			if ((value < lowBound) || (value > highBound))
				inRange = false;
		}
		else
		{
			if ((value < highBound) || (value > lowBound))
				inRange = false;
		}
		return inRange;
	}

	static boolean isVisible(GameObject obj)
	{
		boolean visible = false;
		if ((obj.typeId == 8) && (obj.target != null) && ((obj.flags & 8) != 0))
			visible = true;
		else if ((obj.typeId == 100) && (obj.params[0] == 6) && ((obj.flags & 16) == 0))
			visible = true;
		else if ((obj.typeId == 9) && (obj.params[7] == 4) && rectsIntersect(obj.tags, passableIds))
			visible = true;
		else if ((((obj.flags & 16) != 0) && (obj.typeId != 21)) || ((obj.flags & 32768) != 0)
				|| isMissileType(obj))
			visible = false;
		else if ((obj.flags & 8) != 0)
			visible = true;
		else
			visible = rectsIntersect(obj.tags, laneMap);

		return visible;
	}

	public static void setLayoutA()
	{
		cinemaBarHeight = 0;
		cinemaBarSpeed = 4;
	}

	public static void setLayoutB()
	{
		cinemaBarHeight = 32;
		cinemaBarSpeed = -4;
	}

	public static void setFadeIn()
	{
		fadeMode = 1;
		cursorCol = 0;
	}

	public static void setFadeOut()
	{
		fadeMode = 2;
		cursorCol = 255;
	}

	// Ends the fade that drawFade runs.
	private static void resetCursor()
	{
		fadeMode = 0;
		cursorCol = 0;
	}

	public static void startMenuScreen()
	{
		resetAllLayers();
		markDirty();
		requestState(19);
	}

	public static void startLoadingScreen()
	{
		resetAllLayers();
		if (player.hasPlayer)
		{
			player.refresh();
		}
		if (scrollX < 0 || scrollX >= 2)
		{
			scrollX = 0;
		}

		if (!dirty2)
		{
			fadeCounter = 0;
			markDirty();
			dirty2 = true;
		}
		requestState(20);
	}

	private static void handleState19(int screenState)
	{
		// start
		if (screenState == 0)
		{
			setCursor(-1, -1, false);
			coins = elapsedTicks2 = 0;
			lives = randomRange(0, 20);
			playSoundIfAllowed(7, 1);
		}

		if (screenState == 1)
		{
			if (dirty2 && (!isDirty()))
			{
				if (SpriteSheet.pixelBuffer == null)
				{
					clearSave();
				}
				else if (SpriteSheet.altPixelBuffer == null)
				{
					clearSave();
				}
				else
				{
					if (fadeCounter < 10)
					{
						fadeStep = (fadeCounter * 29 / 10 + 1);
					}
					else
					{
						fadeStep = ((20 - fadeCounter) * 29 / 10 + 1);
					}
					fadeCounter++;
					if (fadeCounter >= 20)
					{
						clearSave();
					}
				}
			}
			if (!dirty2)
			{
				setCursor(7, 6, false);
				if (isActive(49184))
				{
					resetAllLayers();
					playSoundIfAllowed(20, 1);
					loadLevel(false);
					requestState(17);
				}
				else if (isActive(65536))
				{
					playSoundIfAllowed(19, 1);
					mainState = 2;
					targetMenu = 6;
					requestState(4);
				}
			}
		}

		if (screenState == 2)
		{
			int row, cnt;
			int temp;

			Graphics g = currentGraphics;
			int height;
			if (dirty2)
			{
				height = SpriteSheet.pixelBuffer.length / 240;
				if (height <= 0)
				{
					clearSave();
				}
				else
				{
					cnt = 320 / height;
					for (int i = 0; i < cnt; i++)
					{
						row = i * height;
						getImageRGB(getOffscreenImage(), SpriteSheet.pixelBuffer, 0, 240, 0, row, 240, height);
						boxBlur(SpriteSheet.pixelBuffer, SpriteSheet.altPixelBuffer, 240, 0, height, fadeStep);
						boxBlur(SpriteSheet.altPixelBuffer, SpriteSheet.pixelBuffer, height, 0, 240, fadeStep);
						drawRGB(g, SpriteSheet.pixelBuffer, 0, 240, 0, row, 240, height, true);
					}

					row = cnt * height;
					temp = 320 - row;
					if (temp != 0)
					{
						getImageRGB(getOffscreenImage(), SpriteSheet.pixelBuffer, 0, 240, 0, row, 240, temp);
						boxBlur(SpriteSheet.pixelBuffer, SpriteSheet.altPixelBuffer, 240, 0, temp, fadeStep);
						boxBlur(SpriteSheet.altPixelBuffer, SpriteSheet.pixelBuffer, temp, 0, 240, fadeStep);
						drawRGB(g, SpriteSheet.pixelBuffer, 0, 240, 0, row, 240, temp, true);
					}
				}
			}
			if (!dirty2)
			{
				currentGraphics.drawImage(getOffscreenImage(), 0, 0, 0);
				fillBackground(0xA0000000);
				currentText = getStringAt(211 + lives);
				if (++elapsedTicks2 < currentText.length())
				{
					/* reveal the text up to the end of the current word */
					while (elapsedTicks2 < currentText.length() && currentText.charAt(elapsedTicks2) != ' '
							&& currentText.charAt(elapsedTicks2) != ',' && currentText.charAt(elapsedTicks2) != '.'
							&& currentText.charAt(elapsedTicks2) != '-')
					{
						elapsedTicks2++;
					}
					currentText = currentText.substring(0, elapsedTicks2);
					textLayout = fonts[6].wrapTextBreaks(currentText, 220, false);
					fonts[6].drawFormattedText(g, currentText, textLayout, 120, 100, 0, 100, 3);
				}
				else
				{
					elapsedTicks2 = currentText.length();
					textLayout = fonts[6].wrapTextBreaks(currentText, 220, false);
					fonts[6].drawFormattedText(g, currentText, textLayout, 120, 100, 0, 100, 3);
					currentText = getStringAt(290);
					textLayout = fonts[6].wrapTextBreaks(currentText, 220, false);
					fonts[6].drawFormattedText(g, currentText, textLayout, 120, 210, 0, 100, 3);
				}
				fonts[6].setPalette(0);
				screenGraphics.setColor(0);
				fillClippedRect(screenGraphics, 0, 305, 240, 15);
			}
		}
	}

    // Game state helpers: saving level progress, the camera, background stars,
    // the pause box, the level-select screen and a few small resets.
    public static Animator animator;
    static GameObject actorA;
    static GameObject actorB;
    public static GameObject bossActor;
    public static int cheatIndexA;
    public static int cheatIndexB;
    public static int menuTimer;
    public static byte[] levelBytes;
    public static int pendingValue;
    public static int storedValue;
    public static int cheatMode;
    private static byte[] collisionGrid;
    static int keysHeld;
    public static boolean flagE;
    public static int actionCode = 0;
    public static int selectedSlot = -1;
    private static int[] keyCodeTable = {107, 108, 79, 80, 71, 84};
    static boolean loadedFlag;
    private static int[] cheatCodeA;
    private static int[] cheatCodeB;
    static int alphaLimit;
    static int selectCounter;
    static int itemIndex;
    public static int[] viewRect;
    public static int[] activeRect;
    public static int[] scrollFlags;
    public static int focusSpeed;
    static int clampMinX;
    static int clampMinY;
    static int clampMaxX;
    static int clampMaxY;
    private static int cursorX;
    private static int cursorY2;
    public static int[] dataIntsA;
    public static int[] dataIntsB;
    public static int[] dataIntsC;
    public static byte[] audioBytes;
    public static boolean sessionActive;

    // A fresh save buffer of the size saveLevelInfo writes and hasSaveData checks.
    private static void initSaveBuffer() {
        levelBytes = new byte[16046];
    }

    public static void saveLevelInfo() {
        if (levelBytes != null && levelBytes.length == 16046) {
            for (int i = 0; i < levelBytes.length; i++) {
                levelBytes[i] = -1;
            }
        } else {
            initSaveBuffer();
        }
        new StringBuffer("Save Level Info:").append(objectCount);
        writeShort(levelBytes, 0, (short) cameraX2);
        writeShort(levelBytes, 2, (short) cameraY);
        writeShort(levelBytes, 4, (short) objectCount);
        writeShort(levelBytes, 6, (short) player.objectId);
        writeShort(levelBytes, 8, (short) (player.coins >> 8));
        writeShort(levelBytes, 10, (short) (player.cursorY >> 8));
        if (player.heldObject != null) {
            writeShort(levelBytes, 14, (short) player.activeSystem);
            writeShort(levelBytes, 12, (short) player.equipped.typeId);
        } else if (player.isSpecialMode()) {
            writeShort(levelBytes, 14, (short) 36);
            writeShort(levelBytes, 12, (short) player.equipped.typeId);
        } else {
            writeShort(levelBytes, 14, (short) 1);
            writeShort(levelBytes, 12, (short) 0);
        }
        writeInt(levelBytes, 16, player.tempActorCodeB);
        writeShort(levelBytes, 20, (short) player.counter);
        writeShort(levelBytes, 22, (short) player.stockCount);
        writeShort(levelBytes, 24, (short) player.stats[9]);
        writeShort(levelBytes, 26, (short) player.stats[10]);
        writeShort(levelBytes, 28, (short) player.stats[11]);
        writeShort(levelBytes, 30, (short) player.stats[16]);
        writeShort(levelBytes, 32, (short) player.stats[17]);
        writeShort(levelBytes, 34, (short) player.stats[18]);
        writeShort(levelBytes, 36, (short) player.reserveCount);
        writeShort(levelBytes, 38, (short) player.stats[19]);
        // Entries after the type-0 object move back one 16-byte slot, since that object is not stored
        int skippedSlot = objectCount;
        for (int i = 0; i < objectCount; i++) {
            int offset = (i << 4) + 46;
            if (i > skippedSlot) {
                offset -= 16;
            }
            if (objects[i] != null && objects[i].objectType == 0) {
                skippedSlot = i;
            }
            if (objects[i] != null && objects[i].objectId != -1 && (objects[i].tempActorCodeB & 0x8000) == 0 && objects[i].objectType != 0) {
                writeShort(levelBytes, offset, (short) objects[i].objectId);
                if (objects[i].objectType == 1 && objects[i].activeSystem == 10) {
                    objects[i].activeSystem = 0;
                }
                int x = objects[i].coins >> 8;
                int y = objects[i].cursorY >> 8;
                writeShort(levelBytes, offset + 2, (short) x);
                writeShort(levelBytes, offset + 4, (short) y);
                writeShort(levelBytes, offset + 6, (short) objects[i].getStateValue());
                writeShort(levelBytes, offset + 8, (short) objects[i].activeSystem);
                writeInt(levelBytes, offset + 10, objects[i].tempActorCodeB);
                writeShort(levelBytes, offset + 14, (short) objects[i].counter);
            }
        }
    }

    private static boolean checkCheatCodes() {
        boolean matched = true;
        if (isActive(cheatCodeA[cheatIndexA])) {
            if (++cheatIndexA == 6) {
                cheatIndexA = 0;
                cheatMode = 2;
                showMessage(getString(102));
                return matched;
            }
        } else {
            cheatIndexA = 0;
        }
        if (isActive(cheatCodeB[cheatIndexB])) {
            if (++cheatIndexB == 5) {
                cheatIndexB = 0;
                cheatMode = 2;
                showMessage(getString(103));
                return matched;
            }
        } else {
            cheatIndexB = 0;
        }
        return false;
    }

    public static void loadOffsets() {
        switch (cameraMode) {
            case 0:
                {
                    int targetX = (player.coins >> 8) - 120;
                    int targetY = (player.cursorY >> 8) - 160;
                    cameraX2 = targetX;
                    cameraY = targetY;
                    setScreenState(1);
                    clearIntQuad(scrollFlags);
                    break;
                }
            case 1:
                updateIntro();
                break;
            case 3:
            case 4:
            case 6:
                {
                    int offsetY = 288;
                    int offsetX = 120;
                    if (cameraMode == 6) {
                        offsetY = 160;
                        offsetX = 120;
                    } else if (cameraMode == 4) {
                        offsetY = 160;
                    }
                    int distY = resetCountA != 0 ? resetCountA : offsetY;
                    int distX = resetCountB != 0 ? resetCountB : offsetX;
                    int targetX = (player.coins >> 8) - distX;
                    int targetY = (player.cursorY >> 8) - distY;
                    int deltaX = targetX - cameraX2;
                    int deltaY = targetY - cameraY;
                    cameraX2 += decodeBits(deltaX, 30);
                    cameraY += decodeBits(deltaY, 30);
                    break;
                }
            case 5:
                if (player.bossRef != null && player.bossRef.objectType == 20) {
                    int targetX = (player.bossRef.coins >> 8) - 120;
                    int targetY = (player.bossRef.cursorY >> 8) - 240;
                    int deltaX = targetX - cameraX2;
                    int deltaY = targetY - cameraY;
                    cameraX2 += decodeBits(deltaX, 10);
                    cameraY += decodeBits(deltaY, 4);
                }
                break;
            case 8:
                if (currentAction != null) {
                    int targetX = (currentAction.coins >> 8) - 120;
                    int targetY = (currentAction.cursorY >> 8) - 160;
                    int deltaX = targetX - cameraX2;
                    int deltaY = targetY - cameraY;
                    cameraX2 += decodeBits(deltaX, focusSpeed);
                    cameraY += decodeBits(deltaY, focusSpeed);
                    if (Math.abs(targetX - cameraX2) < focusSpeed && Math.abs(targetY - cameraY) < focusSpeed) {
                        endPhase();
                    }
                }
                break;
            case 9:
                if (currentAction != null) {
                    int deltaX = (currentAction.coins >> 8) - 40 - cameraX2;
                    cameraX2 += decodeBits(deltaX, focusSpeed);
                }
                break;
            case 10:
                {
                    if (activeSequence != null && activeSequence.isRunning() || player.activeSystem == 42 || player.activeSystem == 44 || player.activeSystem == 45) {
                        int targetX = (player.coins >> 8) - 60;
                        int targetY = (player.cursorY >> 8) - 240;
                        int deltaX = ((player.tempActorCodeB & 1) != 0 ? (player.coins >> 8) - 180 : targetX) - cameraX2;
                        int deltaY = targetY - cameraY;
                        cameraX2 += decodeBits(deltaX, 30);
                        cameraY += decodeBits(deltaY, 30);
                        break;
                    }
                    int deltaY = (player.cursorY >> 8) - 240 - cameraY;
                    int scrollX = 3584;
                    if (player.isFacingLeft()) {
                        scrollX = -3584;
                    }
                    if (2304 > Math.abs(player.speedX)) {
                        scrollX = player.speedX;
                    }
                    cameraX2 = ((divisorEnabled ? scrollX / difficulty : scrollX) >> 8) + cameraX2;
                    cameraY += decodeBits(deltaY, 4);
                    break;
                }
            default:
                break;
        }
        clampMinX = cameraOrigin[7];
        clampMinY = cameraOrigin[9];
        clampMaxX = cameraOrigin[8];
        clampMaxY = cameraOrigin[10];
        if (cameraMode != 2 && cameraMode != 6 && cameraMode != 8) {
            if (scrollFlags[0] != 0) {
                clampMinX = clamp(scrollFlags[0], cameraOrigin[7], cameraOrigin[8]);
            }
            if (scrollFlags[1] != 0) {
                clampMinY = clamp(scrollFlags[1], cameraOrigin[9], cameraOrigin[10]);
            }
            if (scrollFlags[2] != 0) {
                clampMaxX = clamp(scrollFlags[2], cameraOrigin[7], cameraOrigin[8]);
            }
            if (scrollFlags[3] != 0) {
                clampMaxY = clamp(scrollFlags[3], cameraOrigin[9], cameraOrigin[10]);
            }
        }
        cameraX2 = clamp(cameraX2, clampMinX, clampMaxX) + shakeX;
        cameraY = clamp(cameraY, clampMinY, clampMaxY) + shakeY;
        if (bossActor != null) {
            Animator.setPoint(0, bossActor.stats[11], bossActor.stats[12]);
        } else {
            // Background layer scrolls slower depending on the level's parallax setting
            int layerX = cameraX2;
            int layerY = cameraY;
            if (costTable[levelIndex2] == 2) {
                layerX = cameraX2 / 5;
                layerY = cameraY / 5;
            } else if (costTable[levelIndex2] == 1) {
                layerX = cameraX2 / 10;
            }
            Animator.setPoint(0, layerX, layerY);
        }
        Animator.setPoint(1, cameraX2, cameraY);
        Animator.setPoint(2, cameraX2, cameraY);
        viewRect[1] = cameraY << 8;
        viewRect[0] = cameraX2 << 8;
        viewRect[3] = cameraY + 320 << 8;
        viewRect[2] = cameraX2 + 240 << 8;
        activeRect[1] = cameraY - 224 << 8;
        activeRect[0] = cameraX2 - 168 << 8;
        activeRect[3] = cameraY + 320 + 96 << 8;
        activeRect[2] = cameraX2 + 240 + 168 << 8;
    }

    private static void drawIntroFrame(int frame) {
        if (isBlinkOn()) {
            fillBackground(1157562368);
            fillRect(currentGraphics, 0, 0, 240, 320);
        }
    }

    public static void resetInputState() {
        keysHeld = 0;
        keysPressed = 0;
        keysHeldPrevious = 0;
        keysPressedPending = 0;
        keysReleasedPending = 0;
    }

    public static void releaseRecordStore() {
        cursorY2 = 2;
        cursorX = 0;
    }

    public static void setScrollModeFast() {
        cursorY2 = 1;
        cursorX = 16;
    }

    private static boolean hasSaveData() {
        return levelBytes != null && levelBytes.length == 16046 && readShortAt(levelBytes, 4) > 0;
    }

    public static void spawnRandomEnemies() {
        int effectType = randomRange(1, 4);
        int side = randomRange(0, 3);
        int x = randomRange(0, 60);
        int y = randomRange(0, 80);
        switch (side) {
            case 1:
                y = randomRange(240, 320);
                break;
            case 2:
                x = randomRange(180, 240);
                break;
            case 3:
                x = randomRange(180, 240);
                y = randomRange(240, 320);
                break;
            default:
                break;
        }
        spawnEffect(effectType, 0, x, y, 100);
    }

    public static void resetZoom() {
        divisorEnabled = false;
        difficulty = 1;
    }

    public static void resetViewport() {
        setClipCurrent(0, 0, 240, 320);
    }

    public static void initStars() {
        dataIntsA = new int[8];
        dataIntsB = new int[8];
        for (int i = 0; i < 8; i++) {
            dataIntsA[i] = -1;
        }
        dataIntsC = new int[8];
        audioBytes = new byte[8];
    }

    public static void updateStars() {
        for (int i = 0; i < 8; i++) {
            if (dataIntsA[i] == -1) {
                // Respawn off-screen on a random side
                if (random.nextInt() >= 0) {
                    dataIntsA[i] = randomRange(viewRect[2] + 30720, viewRect[2] + 61440);
                } else {
                    dataIntsA[i] = randomRange(viewRect[0] - 61440, viewRect[0] - 30720);
                }
                dataIntsB[i] = randomRange(player.boundingBox[1] + player.boundingBox[3] >> 1, viewRect[3]);
                dataIntsC[i] = randomRange(-1280, -256);
                audioBytes[i] = (byte) randomRange(0, 3);
            } else {
                dataIntsA[i] += dataIntsC[i];
                if (dataIntsA[i] > viewRect[2] + 92160 || dataIntsA[i] < viewRect[0] - 92160) {
                    dataIntsA[i] = -1;
                }
            }
        }
    }

    public static void drawStars() {
        for (int i = 0; i < 8; i++) {
            if (dataIntsA[i] != -1) {
                sprites[46].drawFrameTransformed(currentGraphics, audioBytes[i], 0, toScreenX(dataIntsA[i]), toScreenY(dataIntsB[i]), 0);
            }
        }
    }

    public static int decodeDirect(int x, int y) {
        int tileType = 2;
        if (x >= 0 && x < cameraOrigin[2] && y >= 0 && y < cameraOrigin[3]) {
            int column = x / 20;
            int row = y / 20;
            tileType = collisionGrid[column + row * cameraOrigin[0]] + 1;
        }
        return tileType;
    }

    private static void loadLevel(int textId, int result, boolean flag) {
        gameMode = 1;
        flagE = flag;
        lastEvent = textId;
        levelName = getString(textId);
        lastResult = result;
        currentText = fonts[6].wrapString(levelName, 160);
        fonts[6].measureText(currentText, null);
        itemBaseY = SpriteSheet.getTextMaxHeight();
        textLayout = fonts[6].wrapTextBreaks(currentText, 180, false);
        dirty = true;
    }

    public static void clearIntQuad(int[] values) {
        values[0] = 0;
        values[2] = 0;
        values[1] = 0;
        values[3] = 0;
    }

    private static boolean isKeptObject(GameObject object) {
        boolean kept = true;
        switch (object.objectType) {
            case 0:
            case 2:
            case 200:
            case 201:
                break;
            default:
                if (player.bossRef != null && object.objectId == player.bossRef.objectId) {
                    break;
                }
                kept = false;
                break;
        }
        return kept;
    }

    private static void resetLevelState() {
        int i = 1;
        levelIndex2 = 0;
        menuIndex = 0;
        levelNumber = 1;
        flagMode = false;
        bonusCount = 0;
        for (; i < flagArray.length; i++) {
            flagArray[i] = false;
        }
    }

    private static void drawPauseBox() {
        if (loadedFlag) {
            fonts[5].setPalette(0);
            String text = getString(305);
            fonts[5].measureText(text, null);
            int iconWidth = sprites[14].getPartBoundRight(85);
            int boxWidth = SpriteSheet.getTextMaxWidth() + iconWidth;
            int boxHeight = SpriteSheet.getTextMaxHeight() << 1;
            fillBackground(-1610612736);
            fillRect(currentGraphics, 120 - boxWidth / 2 - 6, 160 - boxHeight / 2, boxWidth + 12, boxHeight);
            sprites[14].drawFrame(currentGraphics, 85, 120 - boxWidth / 2 + sprites[14].getPartBoundRight(85) / 2, 160, 6);
            fonts[5].drawTextWithFlags(currentGraphics, text, 120 - boxWidth / 2 + iconWidth, 160, 6);
        }
    }

    private static void ensureDialogImage() {
        if (fonts[13] == null) {
            loadResource("/6");
            fonts[13] = createLayer(6, 1, 0, 0);
            closeAll();
        }
        MenuRenderer.setPanelFont(7, fonts[13]);
    }

    private static void initLevelSelect() {
        int i = 0;
        scrollOffset = 0;
        menuPhase = 0;
        menuTimer = 60;
        menuIndex = 0;
        if (levelIndex2 >= gridIds[2][0]) {
            menuIndex = 2;
        } else if (levelIndex2 >= gridIds[1][0]) {
            menuIndex = 1;
        }
        selectState = 0;
        if (backBuffer == null || fontSet == null) {
            int[] pixels = new int[6400];
            for (; i < 6400; i++) {
                pixels[i] = 637534207;
            }
            backBuffer = Image.createRGBImage(pixels, 20, 320, true);
            fontSet = Image.createRGBImage(pixels, 6, 320, true);
        }
        alphaLimit = 240;
    }

    private static void updateLevelSelect() {
        if (selectState == 0) {
            if (isActive(6416)) {
                playSoundIfAllowed(21, 1);
                if (menuIndex > 0) {
                    menuIndex--;
                } else {
                    menuIndex = 2;
                }
                while (levelNumber <= gridIds[menuIndex][0]) {
                    menuIndex--;
                }
                levelIndex2 = firstFilledSlot(menuIndex);
            }
            if (isActive(9284)) {
                playSoundIfAllowed(21, 1);
                if (gridIds[menuIndex][gridIds[menuIndex].length - 1] + 1 < levelNumber) {
                    menuIndex++;
                } else {
                    menuIndex = 0;
                }
                levelIndex2 = firstFilledSlot(menuIndex);
            }
            if (isActive(49184)) {
                playSoundIfAllowed(20, 1);
                selectState = itemIndex;
                menuPhase = 2;
                scrollOffset = 0;
                menuTimer = 32;
                if (levelIndex2 < gridIds[menuIndex][0] || levelIndex2 > gridIds[menuIndex][gridIds[menuIndex].length - 1]) {
                    levelIndex2 = firstFilledSlot(menuIndex);
                }
            }
            if (isActive(65536)) {
                playSoundIfAllowed(19, 1);
                requestState(6);
            }
        } else if (selectState == itemIndex && menuPhase == 3) {
            if (isActive(1028)) {
                playSoundIfAllowed(21, 1);
                if (--levelIndex2 < firstFilledSlot(menuIndex)) {
                    levelIndex2 = gridIds[menuIndex][0];
                }
            }
            if (isActive(2304)) {
                playSoundIfAllowed(21, 1);
                int lastLevel = gridIds[menuIndex][gridIds[menuIndex].length - 1];
                if (levelIndex2 < lastLevel) {
                    // Move to the next unlocked level; stay put if there is none
                    int next = levelIndex2;
                    while (next < lastLevel) {
                        next++;
                        if (flagArray[next]) {
                            levelIndex2 = next;
                            break;
                        }
                    }
                }
            }
            if (isActive(49184)) {
                playSoundIfAllowed(20, 1);
                nextState = 17;
                mainState = 1;
                requestState(4);
            }
            if (isActive(65536)) {
                playSoundIfAllowed(19, 1);
                selectState = 0;
                alphaLimit = 240;
                for (int category = 2; category > 0; category--) {
                    if (levelIndex2 >= gridIds[category][0]) {
                        menuIndex = category;
                        return;
                    }
                }
                return;
            }
        }
    }

    private static void drawLevelSelect() {
        for (int category = 0; category < 3; category++) {
            for (int slot = 0; slot < gridIds[category].length; slot++) {
                if (flagArray[gridIds[category][slot]]) {
                    MenuRenderer.setItemState(7, category + 1, 7);
                    break;
                }
                MenuRenderer.setItemState(7, category + 1, 12);
            }
            if (category == menuIndex) {
                MenuRenderer.setItemState(7, category + 1, 11);
            }
        }
        int item = menuIndex + 1 + 3;
        MenuRenderer.setSlot(7, item, 0);
        MenuRenderer.clearFlags(7);
        MenuRenderer.setSlot(7, item, -1);
        int slotX = MenuRenderer.getSlotX(7, item);
        int slotY = MenuRenderer.getSlotY(7, item);
        int slotW = MenuRenderer.getSlotW(7, item);
        int slotH = MenuRenderer.getSlotH(7, item);
        // Crosshair lines through the selected item
        currentGraphics.setColor(16711680);
        currentGraphics.drawLine(slotX, 0, slotX, slotY - slotH / 2);
        currentGraphics.drawLine(slotX, slotH / 2 + slotY, slotX, 320);
        currentGraphics.drawLine(0, slotY, slotX - slotW / 2, slotY);
        currentGraphics.drawLine(slotX + slotW / 2, slotY, 240, slotY);
        MenuRenderer.drawLabel(getString(menuIndex + 308).toUpperCase(), 7, 7, 0, 0, gridIds[0][0] < levelNumber ? 0 : 1);
        if (selectState == 0) {
            if (alphaLimit <= -50) {
                alphaLimit = 240;
            }
            alphaLimit -= 8;
            currentGraphics.drawImage(backBuffer, alphaLimit, 0, 0);
            currentGraphics.drawImage(fontSet, alphaLimit + 4 + 20, 0, 0);
            MenuRenderer.drawSprite(45, 4, 1, 0, 0);
        }
    }

    public static void resetSession() {
        activeSprite = null;
        sessionActive = false;
        countP = 0;
        GameObject.scrollOffset = 0;
    }

    public static void reinitialize() {
        resetAllLayers();
    }

    private static void setupOverlay() {
        MenuRenderer.setHudMode(3, 0, 0, 0);
        MenuRenderer.setCursor(2, 0, 0);
    }

    private static void clearOverlay() {
        MenuRenderer.setCursor(2, 0, 0);
    }

	static GameObject pendingUnit;
	public static TileMap dialogBox;
	public static SpriteSheet[] tileSheets;
	static Animator effectB;
	public static int keyState2;
	public static int subState;
	static boolean pendingFlag;
	public static boolean inputFlag;
	  // main state
	static int countB;
	public static int stateCode = 0;
	static boolean holdFlag;
	private static int[] stepTable;
	public static int[] valueTable;
	static int scanCount;
	public static int[] targetTable;
	static int anchorX;
	static int anchorY;
	static int anchorMode;
	private static int[] indexTable = new int[56];
	private static int[][] moveTable;
	static boolean flagPE;
	static int pivotValue;
	private static int overlayLock;
	public static int overlayMode;
	public static int messageEnd;
	static int scratchE;

	// this iterates through and stacks all the necessary loads, but still loads one item a call
	private static void runLoadStep()
	{
		// Runs one loading step per call; the caller keeps calling until loadingFinished turns
		// true. loadingStep is the step counter and loadingStepCount the step count, so spreading work over calls
		// keeps each frame short. mainState picks the set: 0 is the menu and fonts, 1 is a level,
		// 2 is unloading a level.
		try
		{
			if (mainState == 0)
			{
				switch (loadingStep)
				{
				case 0:
				{
					GraphicsHelper.loadStringPackDefault("/" + GraphicsHelper.getLanguageCode(levelCount), 0);
					break;
				}
				case 1:
				{
					GraphicsHelper.loadResource("/2");
					break;
				}
				case 2:
				{
					fonts[5] = loadSprite(2, 7, false, false);
					fonts[6] = loadSprite(1, 7, false, false);
					break;
				}
				case 3:
				{
					short[] sgfxpack = (short[])GraphicsHelper.readObjectAt(0);
					fonts[5].setCharMap(sgfxpack);
					fonts[6].setCharMap(sgfxpack);
					break;
				}
				case 4:
				{
					GraphicsHelper.closeAll();
					break;
				}
				case 5:
				{
					GraphicsHelper.loadResource("/5");
					break;
				}
				case 6:
				{
					if (fonts[1] == null)
					{
						fonts[1] = loadSprite(1, 1, true, true);
					}
					GraphicsHelper.closeAll();
					break;
				}
				case 7:
				{
					GraphicsHelper.loadResource("/6");
					fonts[3] = loadSprite(0, 1, true, true);
					break;
				}
				case 8:
				{
					fonts[3] = loadSprite(0, 1, true, true);
					break;
				}
				case 9:
				{
					fonts[4] = loadSprite(1, 0, false, false);
					fonts[9] = loadSprite(3, 0, false, false);
					fonts[10] = loadSprite(4, 1, true, true);
					fonts[11] = loadSprite(5, 0, false, false);
					fonts[13] = loadSprite(6, 1, true, true);
					fonts[15] = loadSprite(8, 1, true, true);
					break;
				}
				case 10:
				{
					fonts[8] = loadSprite(2, 0, false, false);
					break;
				}
				case 11:
				{
					GraphicsHelper.closeAll();
					break;
				}
				case 12:
				{
					GraphicsHelper.loadResource("/4");
					gameData = (byte[])GraphicsHelper.readObjectAt(7);
					GraphicsHelper.closeAll();
					break;
				}
				case 13:
				{
					GraphicsHelper.loadResource("/3");
					preloadRange(0, 9, true);
					preloadRange(19, 22, false);
					break;
				}
				case 14:
				{
					GraphicsHelper.closeAll();
					break;
				}
				case 15:
				{
					GraphicsHelper.loadResource("/7");
					MenuRenderer.reset();
					MenuRenderer.clearSlot(0);
					MenuRenderer.clearSlot(1);
					MenuRenderer.clearSlot(2);
					MenuRenderer.clearSlot(3);
					MenuRenderer.clearSlot(4);
					MenuRenderer.clearSlot(5);
					MenuRenderer.clearSlot(6);
					MenuRenderer.clearSlot(7);
					MenuRenderer.clearSlot(8);
					MenuRenderer.clearSlot(9);
					MenuRenderer.clearSlot(10);
					GraphicsHelper.closeAll();
					break;
				}
				case 16:
				{
					MenuRenderer.setSlotAlt(0, fonts[5]);
					MenuRenderer.setSlotAlt(1, fonts[6]);
					MenuRenderer.setSlot(0, fonts[3]);
					MenuRenderer.setSlot(1, fonts[1]);
					MenuRenderer.setSlot(2, fonts[9]);
					MenuRenderer.setSlot(3, fonts[10]);
					MenuRenderer.setSlot(4, fonts[11]);
					MenuRenderer.setSlot(5, fonts[4]);
					MenuRenderer.setSlot(7, fonts[13]);
					MenuRenderer.setSlot(8, fonts[15]);
					break;
				}
				}
			}
			else if (mainState == 1)
			{
				switch (loadingStep)
				{
				case 0:
				{
					if (fonts != null)
					{
						if (fonts[3] != null)
						{
							fonts[3].clearFrameData();
							fonts[3] = null;
						}
						if (fonts[13] != null)
						{
							MenuRenderer.releaseSlot(7);
							fonts[13] = null;
						}
					}
					break;
				}
				case 1:
				{
					GraphicsHelper.loadResource("/4");
					Building.gridData = (int[][])GraphicsHelper.readObjectAt(0);
					Building.gridIndex = (int[])GraphicsHelper.readObjectAt(1);
					Building.gridPairs = (int[][])GraphicsHelper.readObjectAt(2);
					GameObject.moveTable = (int[][])GraphicsHelper.readObjectAt(3);
					GameObject.palette = (int[])GraphicsHelper.readObjectAt(5);
					GameObject.paletteIndex = (int[])GraphicsHelper.readObjectAt(6);
					Player.laneMap = (int[])GraphicsHelper.readObjectAt(4);
					GraphicsHelper.closeAll();
					break;
				}
				case 2:
				{
					loadTexts("/" + GraphicsHelper.getLanguageCode(levelCount), levelIndex2 + 1);
					break;
				}
				case 3:
				{
					// levelPaths holds two package names per level: index 2n is the tile package
					// and 2n+1 the map package.
					GraphicsHelper.loadResource(levelPaths[levelIndex2 * 2]);
					break;
				}
				case 4:
				{
					if (tileSheets != null)
					{
						tileSheets = null;
					}
					tileSheets = new SpriteSheet[2];
					tileSheets[0] = new SpriteSheet();
					tileSheets[1] = new SpriteSheet();
					tileSheets[0] = loadSprite(0, 1, true, true);
					tileSheets[1] = loadSprite(1, 1, true, true);
					break;
				}
				case 5:
				{
					GraphicsHelper.closeAll();
					break;
				}
				case 6:
				{
					GraphicsHelper.loadResource(levelPaths[levelIndex2 * 2 + 1]);
					if (cameraOrigin != null)
					{
						cameraOrigin = null;
					}
					if (levelData != null)
					{
						levelData = null;
					}
					cameraOrigin = new int[11];
					Animator.setViewport(240, 320, 20, 20);
					setScreenState(0);
					levelData = GraphicsHelper.getBlock(0);
					parseLevelData(GraphicsHelper.getBlock(1));
					break;
				}
				case 7:
				{
					final int yOffsetB;
					final int yOffsetA;
					final int flipy;
					if (levelTypes[levelIndex2] == 1)
					{
						yOffsetB=-8;
						yOffsetA = -5;
						flipy=1;
					}
					else
					{
						yOffsetB = -5;
						yOffsetA = 50;
						flipy=0;
					}
					if (isSpecialKind(levelTypes[levelIndex2]))
					{
						Animator.setLayer(0, GraphicsHelper.getBlock(3), GraphicsHelper.getBlock(4), GraphicsHelper.getBlock(5), tileSheets[0], true, 16, flipy,0);
						Animator.setLayerOffset(0, 0, 0);
						Animator.setLayer(1, GraphicsHelper.getBlock(6), GraphicsHelper.getBlock(7), GraphicsHelper.getBlock(8), tileSheets[1], false, 16, 0,0);
						Animator.setLayerOffset(1, 0, 0);
						spawnEffect(200, yOffsetB);
					}
					else
					{
						Animator.setLayerWithMode(0, GraphicsHelper.getBlock(3), GraphicsHelper.getBlock(4), GraphicsHelper.getBlock(5), tileSheets[0], 0, 16, flipy,0);
						Animator.setLayerOffset(0, 0, 0);
						Animator.setLayerWithMode(1, GraphicsHelper.getBlock(6), GraphicsHelper.getBlock(7), GraphicsHelper.getBlock(8), tileSheets[1], 0, 16, 0,0);
						Animator.setLayerOffset(1, 0, 0);
						spawnEffect(200, yOffsetB);
					}

					Animator.setLayer(2, GraphicsHelper.getBlock(9), GraphicsHelper.getBlock(10), GraphicsHelper.getBlock(11), tileSheets[1], false, 16, 0,0);
					Animator.setLayerOffset(2, 0, 0);
					spawnEffect(201, yOffsetA);
					cameraOrigin[2] = Animator.getLayerRight(1);
					cameraOrigin[3] = Animator.getLayerBottom(1);
					cameraOrigin[5] = Animator.getLayerRight(0);
					cameraOrigin[6] = Animator.getLayerBottom(0);
					cameraOrigin[0] = cameraOrigin[2] / 20;
					cameraOrigin[1] = cameraOrigin[3] / 20;
					cameraOrigin[4] = cameraOrigin[0] * cameraOrigin[1];
					cameraOrigin[7] = 0;
					cameraOrigin[9] = 0;
					cameraOrigin[8] = cameraOrigin[2] - 240;
					cameraOrigin[10] = cameraOrigin[3] - 320;
					collisionGrid = GraphicsHelper.getBlock(2);
					break;
				}
				case 8:
				{
					GraphicsHelper.closeAll();
					break;
				}
				case 9:
				{
					markActiveFlags();
					break;
				}
				case 10:
				{
					GraphicsHelper.loadResource("/9");
					if (sprites == null)
					{
						gameSprites = sprites = new SpriteSheet[56];
					}
					break;
				}
				case 67:
				{
					GraphicsHelper.closeAll();
					break;
				}
				case 68:
				{
					GraphicsHelper.loadResource("/10");
					break;
				}
				case 69:
				{
					for (int i = 0; i < 8; ++i)
					{
						if (sprites[moveTable[i][0]] != null)
						{
							sprites[moveTable[i][0]].readPaletteIndices(moveTable[i][1], GraphicsHelper.getBlock(moveTable[i][2]));
						}
					}
					break;
				}
				case 70:
				{
					GraphicsHelper.closeAll();
					break;
				}
				case 71:
				{
					if (levelData != null)
					{
						loadEntities(levelData);
						sortActorsByDepth(0);
					}
					initCollisionGrid();
					clearEffectCounters();
					break;
				}
				case 72:
				{
					GraphicsHelper.loadResource("/3");
					preloadRange(9, 43, false);
					break;
				}
				case 73:
				{
					GraphicsHelper.closeAll();
					break;
				}
				default:
				{
					if (loadingStep >= 11 && loadingStep < 67)
					{
						ensureSprite(loadingStep - 11);
					}
					break;
				}
				}
			}
			else if (mainState == 2)
			{
				switch (loadingStep)
				{
				case 0:
				{
					clearEffects();
					resetScene(true);
					ensureDialogImage();
					Building.gridData = null;
					Building.gridIndex = null;
					Building.gridPairs = null;
					GameObject.moveTable = null;
					GameObject.palette = null;
					GameObject.paletteIndex = null;
					Player.laneMap = null;
					break;
				}
				case 1:
				{
					if (sprites != null)
					{
						for (int i = 0; i < 56; ++i)
						{
							if (sprites[i] != null)
							{
								sprites[i].releaseResources();
								sprites[i] = null;
							}
						}
					}
					gameSprites = sprites = null;
					break;
				}
				case 2:
				{
					releaseAssets();
					MenuRenderer.setSlot(1, fonts[1]);
					break;
				}
				}
			}
		}
		catch (Exception e)
		{
		}
		// Once loadingFinished is set, the counter stops, so extra calls do not move past loadingStepCount.
		if (!loadingFinished)
		{
			loadingStep++;
			if (loadingStep >= loadingStepCount)
			{
				loadingFinished = true;
			}
		}
	}
	private static void drawOverlays()
	{
		Graphics gImage = GraphicsHelper.screenGraphics;
		if (GraphicsHelper.isDirty())
		{
			gImage = GraphicsHelper.currentGraphics;
		}
		if (dirty || GraphicsHelper.resumed || ((activeSequence != null) && ((((keyState2 != 0xc) && (keyState2 != 0xd)) && (keyState2 != 0xe)))) || ((keyState2 == 0x14) || (keyState2 == 0x11)))
		{
			if (cursorLocked)
			{
				gImage.setColor(0);
				GraphicsHelper.fillClippedRect(gImage, 0, 305, 240, 15);
			}
			if ((cursorY != -1) && (cursorStartX != -3) && (cursorY != -2))
			{
				fonts[9].drawFrameTransformed(gImage, 0, 0, 0, 320, 0);
			}
			if (((cursorStartX != -1) && (cursorStartX != -3)) && ((cursorStartX != -2) && !debugFlag))
			{
				fonts[9].drawFrameTransformed(gImage, 2, 0, 240, 320, 0);
			}
			if ((fonts == null) || (fonts[6] == null))
			{
				return;
			}
			fonts[6].setPalette(0);
			if (cursorY != -1)
			{
				if (cursorY == -2)
				{
					if ((sprites != null) && (sprites[19] != null))
					{
						sprites[19].drawFrameTransformed(gImage, 34, 0, 0, 320, 0);
					}
				}
			}
			if (cursorStartX != -1)
			{
				if ((activeSequence != null) && activeSequence.on)
				{
					if (keyState2 == 0x11)
					{
						if (keyState2 == 0x11)
						{
							sprites[19].drawFrameTransformed(gImage, 0x2b, 0, 240, 320, 0);
						}
					}
				}
				else if (cursorStartX != -2)
				{
					if ((cursorStartX != -3) || (keyState2 != 0x11))
					{
						return;
					}
					if ((player.actor != null) && (player.actor.state == 0x1a))
					{
						return;
					}
					if (((messageEnd > 0) || (overlayLock != 0)) || (dialogBox != null))
					{
						return;
					}
					SpriteSheet spr = sprites[19];
					if (effectB == null)
					{
						effectB = new Animator(spr, 0, 0);
					}
					effectB.setSpeed(GraphicsHelper.frameDelta);
					effectB.setSize(240, 320);
					int[] pNPC = null;
					int[] pLP = null;
					int[] pSSP = null;
					if ((enemyUnit != null) && enemyUnit.isReady() && (enemyUnit.repairing || enemyUnit.upgrading))
					{
						if (enemyUnit.upgrading)
						{
							if (effectB.isRunning() || (effectB.animId != 0x1a))
							{
								effectB.setAnimation(0x1a, -1);
							}
						}
						else if (enemyUnit.repairing)
						{
							if (effectB.isRunning() || (effectB.animId != 0x18))
							{
								effectB.setAnimation(0x18, -1);
							}
						}
					}
					else
					{
						if ((!player.isActive() || (player.jumpPhase == 1)) || ((player.jumpDir == 1) || (player.jumpDir == -1)))
						{
							return;
						}
						if ((player.grounded || player.isStunned()) || (player.kind == 38))
						{
							return;
						}
						if ((effectB.animId != 0x39) || effectB.isRunning())
						{
							effectB.setAnimation(0x38, -1);
						}
					}
					int a = effectB.animParam;
					if (scratchE < 0)
					{
						a -= 50;
					}
					else if (a > 100)
					{
						scratchE--;
						// swap palettes 0, 2 and 3 for palette 7 while rendering
						if (effectB.sheet.palettes != null)
						{
							pLP = effectB.sheet.palettes[0];
							pNPC = effectB.sheet.palettes[2];
							pSSP = effectB.sheet.palettes[3];
							effectB.sheet.palettes[0] = effectB.sheet.palettes[7];
							effectB.sheet.palettes[2] = effectB.sheet.palettes[7];
							effectB.sheet.palettes[3] = effectB.sheet.palettes[7];
						}
					}
					if (a > 100)
					{
						effectB.animParam = a;
					}
					else
					{
						effectB.animParam = -1;
					}
					if ((effectB.animId != 0x19) && (effectB.animId != 0x1a))
					{
						scratchE = 0;
						effectB.animParam = -1;
					}
					sprites[0x37].drawFrameTransformed(GraphicsHelper.currentGraphics, 6, 0, 240, 320, 0);
					effectB.render();
					if (pLP != null)
					{
						effectB.sheet.palettes[0] = pLP;
						effectB.sheet.palettes[2] = pNPC;
						effectB.sheet.palettes[3] = pSSP;
					}
					else if (countB > 0)
					{
						GraphicsHelper.currentGraphics.setColor(-1);
						int x = 0xda - (countB >> 1);
						int y = 310 - (countB >> 1);
						int diameter = countB;
						GraphicsHelper.drawEllipseCurrent(x, y, diameter, diameter, 0, 360);
						countB -= 20;
					}
				}
			}
		}
	}

	private static void resetSaveBuffer()
	{
		if (saveBuffer == null)
		{
			saveBuffer = new byte[11];
		}
		else if ((saveBuffer.length < 11) || (saveBuffer[0] != 1))
		{
			saveBuffer = null;
			saveBuffer = new byte[11];
		}
		for (int i = 0; i < 11; ++i)
		{
			saveBuffer[i] = 0;
		}
		saveGameState(0);
	}
	private static void loadSaveData()
	{
		saveBuffer = null;
		try
		{
			saveBuffer = GraphicsHelper.readFileBytes("MC2");
		}
		catch (Exception e)
		{
		}
		if ((saveBuffer == null) || (saveBuffer.length < 11) || (saveBuffer[0] != 1))
		{
			String message = "LOADING LANGUAGE curLanguage = " + levelCount;
			message = "LOADING LANGUAGE curLanguage = " + levelCount;
			debugFlag = true;
			resetSaveBuffer();
		}
		else
		{
			levelIndex2 = lastLevel = GraphicsHelper.readShortAt(saveBuffer, 5);
			for (int i = 0; i < levelIds.length; ++i)
			{
				if (i > GraphicsHelper.readShortAt(saveBuffer, 7))
				{
					break;
				}
				flagArray[levelIds[i]] = true;
			}
			levelCount = saveBuffer[8];
			debugFlag = saveBuffer[9] == 1;
			levelNumber = levelIds[GraphicsHelper.readShortAt(saveBuffer, 7)] + 1;
			bonusCount = saveBuffer[2];
			bonusUnlocked = saveBuffer[3] == 1;
			flagB = saveBuffer[4] == 1;
		}
	}
	public static int getCollision(final int x, final int y)
	{
		if ((x < 0) || (x >= cameraOrigin[0]) || (y < 0) || (y >= cameraOrigin[1]))
		{
			return 2;
		}
		return collisionGrid[cameraOrigin[0] * y + x] + 1;
	}
	public static boolean overlapsTile(final int x1, final int y1, final int x2, final int y2, final int x, final int y, final int w, final int h)
	{
		return ((x1 >= x) || (x2 >= x)) && ((y1 >= y) || (y2 >= y)) && ((y1 <= y + h) || (y2 <= y + h)) && ((x1 <= x + w) || (x2 <= x + w)) && (GraphicsHelper.clipLineToRect(x1, y1, x2, y2, x, y, w, h) != 0);
	}
	static boolean isWalkable(final GameObject obj)
	{
		return !isTargetable(obj) && (obj.flags & 0x8000) == 0 && (obj.flags & 32) == 0 && ((obj.flags & 4) != 0 || rectsIntersect(obj.bounds, passableIds));
	}
	private static void releaseAssets()
	{
		Animator.releaseLayer(0);
		Animator.releaseLayer(1);
		Animator.releaseLayer(2);
		collisionGrid = null;
		cameraOrigin = null;
		if (tileSheets != null)
		{
			for (int i = 0; i < tileSheets.length; ++i)
			{
				if (tileSheets[i] != null)
				{
					tileSheets[i] = null;
				}
			}
		}
		tileSheets = null;
		aimPixels = null;
	}
	private static void updateCamera()
	{
		int x = (player.posX >> 8) - 60;
		int y = (player.posY >> 8) - 240;
		if ((player.flags & 0x1) != 0)
		{
			x = (player.posX >> 8) - 180;
		}
		if ((player.kind == 0x12) && (player.modeA == 1) && ((player.modeB == 1) || (player.modeB == 2)))
		{
			x = (player.targetX >> 8) - 120;
			y = (player.targetY >> 8) - 240;
		}
		else if ((player.kind == 0x12) && (player.modeA == 1) && (player.modeB == 2))
		{
			x = (player.targetX >> 8) - 60;
			y = (player.targetY >> 8) - 240;
		}
		else if ((player.partner != null) && !player.isStunned())
		{
			x = (((player.posX >> 8) + (player.partner.posX >> 8)) >> 1) - 120;
			y = (((player.posY >> 8) + (player.partner.posY >> 8)) >> 1) - 160;
		}
		else if (player.kind == 0x33)
		{
			x = (player.pivotX >> 8) - 120;
		}
		else if ((player.kind == 0x35) || (player.kind == 60) || (player.kind == 58))
		{
			x = (player.posX >> 8) - 120;
			y = (player.posY >> 8) - 160;
		}
		int EASE_X = 10;
		int EASE_Y = 4;
		if ((player.kind == 0x12) && (player.modeA == 1) && ((player.modeB == 1) || (player.modeB == 2)))
		{
			EASE_X = 30;
		}
		if ((((player.kind == 14) || (player.kind == 0x16)) || (player.kind == 60)) || ((player.kind == 62) || (player.kind == 63) || (player.kind == 64)))
		{
			EASE_X = 30;
		}
		if (player.kind == 0x35)
		{
			EASE_Y = 10;
		}
		if ((player.kind == 6) || (player.kind == 13))
		{
			switch (player.subKind)
			{
			case 2:
			{
				if (isPressed(4112))
				{
					x = (player.posX >> 8) - 210;
					EASE_X = 8;
				}
				break;
			}
			case 4:
			{
				if (isPressed(8256))
				{
					x = (player.posX >> 8) - 30;
					EASE_X = 8;
				}
				break;
			}
			}
		}
		int exTmp = x - cameraX2;
		int eyTmp = y - cameraY;
		if ((((((isPressed(13018) || (player.partner != null)) || (((player.kind == 6) || (player.kind == 13)) || ((player.kind == 11) && (activeSequence == null)))) || (((player.kind == 0x12) && (player.modeA == 1)) || (player.kind == 0x33))) || ((player.kind == 0x35) || (player.kind == 60) || (player.kind == 0x18))) || ((player.kind == 0x19) || (player.kind == 0x3b) || (player.kind == 0x1d))) || (extraA > 0))
		{
			if ((dialogBox != null) && dialogBox.isRunning())
			{
				EASE_X = 0;
			}
			if (!(flagPE && (activeSequence != null) && !player.isLocked()))
			{
				cameraX2 += decodeBits(exTmp, EASE_X);
			}
		}
		extraA--;
		if (extraA < 0)
		{
			extraA = 0;
		}
		cameraY += decodeBits(eyTmp, EASE_Y);
	}
	private static void markActiveFlags()
	{
		for (int i = 0; i < 56; ++i)
		{
			indexTable[i] = 0;
		}
		final short[] data = new short[30];
		int index = 0;

		while (index < levelData.length)
		{
			final int dataLen = levelData[index];
			++index;
			for (int i = 0; i < dataLen; ++i)
			{
				data[i] = (short)((levelData[index++] & 0xff) + (levelData[index++] << 8));
			}
			if ((data[0] < 32) && (weaponToItem[data[0]] != -1))
			{
				indexTable[weaponToItem[data[0]]] = 1;
			}
			if ((data[0] == 3) && (data[4] <= 0) && (specialItems[data[4]] >= 0))
			{
				indexTable[specialItems[data[4]]] = 1;
			}
			if ((data[0] == 4) && (data[4] < 13) && (ammoItems[data[4]] >= 0))
			{
				indexTable[ammoItems[data[4]]] = 1;
			}
			if ((data[0] == 0x13) && (data[4] < 5) && (healthItems[data[4]] >= 0))
			{
				indexTable[healthItems[data[4]]] = 1;
			}
			if ((data[0] == 0xb) && (data[14] == 1))
			{
				indexTable[26] = 1;
			}
			if (data[0] == 0x1a)
			{
				indexTable[47] = 1;
			}
		}
	}
	private static void drawLevelMenu()
	{
		final int LMI_H = MenuRenderer.getRowValue(9, 3) - MenuRenderer.getRowValue(9, 2);
		final int LMI_TXTY = MenuRenderer.getRowValue(9, 2) - MenuRenderer.getRowValue(9, 1);
		final int LMI_PADDING = 5;
		final int LM_H = LMI_TXTY + LMI_PADDING + LMI_PADDING + gridIds[menuIndex].length * LMI_H;
		final int yOff = fonts[10].getPartBoundBottom(fonts[10].getPartImage(9, 0)) + fonts[10].getPartBoundBottom(fonts[10].getPartImage(10, 0));

		final int dh = fonts[10].getPartBoundBottom(fonts[10].getPartImage(11, 0));
		cameraX = fonts[10].getPartBoundBottom(fonts[10].getPartImage(9, 0)) + fonts[10].getPartBoundBottom(fonts[10].getPartImage(10, 0));
		final int nHalfItems = LM_H / dh / 2;
		final int xb = 240 - fonts[10].getPartBoundRight(fonts[10].getPartImage(11, 0)) >> 1;
		final int yb = (320 - LM_H - fonts[10].getPartBoundBottom(fonts[10].getPartImage(9, 0)) - fonts[10].getPartBoundBottom(fonts[10].getPartImage(10, 0))) / 2;

		switch (menuPhase)
		{
		case 2:
		{
			final int y = (nHalfItems - scrollOffset) * dh;

			fonts[10].drawFrameTransformed(GraphicsHelper.currentGraphics, 9, 0, xb, yb + y, 0);
			if (y > 0)
			{
				fonts[10].drawFrameTransformed(GraphicsHelper.currentGraphics, 11, 0, xb, yb + fonts[10].getPartBoundBottom(fonts[10].getPartImage(9, 0)) + y, 0);
			}
			fonts[10].drawFrameTransformed(GraphicsHelper.currentGraphics, 10, 0, xb, yb + yOff + LM_H - fonts[10].getPartBoundBottom(fonts[10].getPartImage(9, 0)) - y, 0);
			for (int i = 0; i < scrollOffset; ++i)
			{
				fonts[10].drawFrameTransformed(GraphicsHelper.currentGraphics, 11, 0, xb, yb + fonts[10].getPartBoundBottom(fonts[10].getPartImage(9, 0)) + (nHalfItems - i) * dh, 0);
				if (i != 0)
				{
					fonts[10].drawFrameTransformed(GraphicsHelper.currentGraphics, 11, 0, xb, yb + fonts[10].getPartBoundBottom(fonts[10].getPartImage(9, 0)) + (nHalfItems + i) * dh, 0);
				}
			}
			scrollOffset = scrollOffset + 32;

			if (scrollOffset >= nHalfItems)
			{
				menuPhase = 3;
			}
			break;
		}
		case 3:
		case 4:
		{
			final int sk_yc = fonts[10].getPartBoundBottom(fonts[10].getPartImage(16, 0));

			// draw border
			fonts[10].drawFrameTransformed(GraphicsHelper.currentGraphics, 9, 0, xb, yb, 0);
			fonts[10].drawFrameTransformed(GraphicsHelper.currentGraphics, 10, 0, xb, yb + yOff - fonts[10].getPartBoundBottom(fonts[10].getPartImage(9, 0)) + LM_H, 0);

			int yc;
			for (yc = 0; yc * sk_yc <= LM_H - sk_yc; ++yc)
			{
				fonts[10].drawFrameTransformed(GraphicsHelper.currentGraphics, 16, 0, xb, yb + fonts[10].getPartBoundBottom(fonts[10].getPartImage(9, 0)) + sk_yc * yc, 0);
			}
			int i = yc * sk_yc;

			while (i < LM_H)
			{
				fonts[10].drawFrameTransformed(GraphicsHelper.currentGraphics, 11, 0, xb, yb + fonts[10].getPartBoundBottom(fonts[10].getPartImage(9, 0)) + i, 0);
				i += dh;
			}
			int idx = (320 - LM_H) / 2 + LMI_PADDING + LMI_PADDING;
			final int xt = idx;

			idx = idx + LMI_TXTY;
			final int yt = idx;
			MenuRenderer.setRowState(9, 1, 0, xt - MenuRenderer.getRowValue(9, 1));
			for (int k = 0; k < gridIds[menuIndex].length; ++k)
			{
				final String label = GraphicsHelper.getStringAt(46 + gridIds[menuIndex][k]);
				int state = 0;
				if (levelIndex2 == gridIds[menuIndex][k])
				{
					MenuRenderer.setRowState(9, 4, 0, yt - MenuRenderer.getRowValue(9, 2) + k * LMI_H);
					state = 4;
				}
				else
				{
					MenuRenderer.setRowItem(9, 2, 0, yt - MenuRenderer.getRowValue(9, 2) + k * LMI_H);
					state = flagArray[gridIds[menuIndex][k]] ? 0 : 2;
				}
				MenuRenderer.drawRowText(label, 9, 5, 0, yt - MenuRenderer.getRowValue(9, 2) + k * LMI_H, state);
				MenuRenderer.setRowIcon(9, 6, parseLevelCode(levelPaths[(gridIds[menuIndex][0] + k) * 2]), 0, yt - MenuRenderer.getRowValue(9, 2) + k * LMI_H);
				MenuRenderer.setRowState(9, 7, 0, yt - MenuRenderer.getRowValue(9, 2) + k * LMI_H);
				MenuRenderer.setRowState(9, 8, 0, yt - MenuRenderer.getRowValue(9, 2) + k * LMI_H);
			}
			break;
		}
		}
	}

	static GameObject focusObject;
	static GameObject lockedObject;
	public static Building currentVehicle;
	public static GameObject exitObject;
	public static GameObject checkpointObject;
	public static Animator hitMarkerAnim;
	public static Animator reticleAnim;
	public static ScriptPlayer levelScript;
	static Animator hintAnim;
	static Animator alertAnim;
	static Animator waypointAnim;
	static Animator loadingBarAnim;
	public static Animator[] rewardAnims;
	public static int menuType;
	public static int menuChoice;
	public static int stateFlags;
	public static int prevState;
	public static int menuY;
	public static byte[] saveData;
	public static int stateFrame;
	public static int menuOffset;
	public static int pauseDelay;
	public static int[] mapSize;
	public static boolean stateInitPending;
	public static int recordLength;
	static int keysPressed;
	static int keysPressedPending;
	static int keysHeldPrevious;
	static int keyRepeatFrames;
	static int keysReleasedPending;
	static int lastKeysPressed;
	static int framesSincePress;
	public static boolean redrawAll;
	public static boolean pauseRequested;
	public static boolean canSkip;
	static int[] scrambleState;
	private static int randomPick;
	static String loadingText;
	static int loadingSteps;
	static int[] popupAlpha;
	static int[] popupHold;
	static int[] popupLinger;
	public static byte[][][] levelTables;
	static int[] popupFrame;
	static int[] popupValue;
	static int[] popupY;
	public static int missionScore = 0;
	public static int rightSoftKey = -1;
	public static int leftSoftKey = -1;
	public static boolean softKeysDark = false;

	// The soft keys that render draws over the interface (-1: none).
	static void setSoftKeys(int left, int right, boolean dark)
	{
		leftSoftKey = left;
		rightSoftKey = right;
		softKeysDark = dark;
	}
	private static int[] mainMenuTextIds = {303, 106, 73, 45, 79, 80, 82};
	private static int[] pauseMenuTextIds = {107, 108, 79, 80, 71, 84};
	static boolean cutsceneActive;
	static boolean missionFailed;
	public static boolean freshStart;
	public static int frameCount;
	public static int savedCameraX;
	public static int savedCameraY;
	private static int shakeDuration;
	public static int pickupCount;
	public static GameObject[] pickups;
	public static int scoreDisplay;
	public static int drawableCount;
	public static GameObject[] drawables;
	public static int entityCount;
	public static GameObject[] entities;
	public static Animator cursorAnim;
	static int selectedTarget;
	public static int gaugeValue;
	public static int gaugeMax;
	public static int gaugeStart;
	public static boolean gaugeReset;
	public static boolean fadeInActive;
	public static boolean fadeOutActive;
	public static int fadeFrame;
	public static boolean hudDirty;
	private static boolean resultsCleared;
	private static boolean resultsShown;
	public static int[] resultValues;
	public static int[] resultTargets;
	public static int[] resultIcons;
	public static byte[] resultFlags;
	public static int messageId;
	public static int hintId;
	public static String[] texts;
	static int loadingPhase;
	static int loadingTileWidth;
	static int[] statistics;
	static int[] killStats;
	static int[] weaponStats;
	static int rewardCount;
	public static int[] rewardTypes;
	public static boolean rewardsVisible;
	public static int rewardsShown;
	public static int rewardX;
	public static int rewardY;
	public static int[] rewardOffsets;
	public static int flashColor;
	public static int flashAlpha;
	static int inputBlockFrames;
	static String scrambleText;

	private static void unloadLevel()
	{
		clearAllObjects();
		resetLevelState(true);
		if (sprites != null)
		{
			for (int i = 0; i < 56; i++)
			{
				if (sprites[i] != null)
				{
					sprites[i].releaseResources();
					sprites[i] = null;
				}
			}
		}
		gameSprites = sprites = null;
		releaseSounds();
	}

	static void addObject(GameObject obj)
	{
		if (objectCount < 1500)
		{
			objects[objectCount] = obj;
			objectCount++;
		}
	}

	public static boolean anyKeyPressed()
	{
		return keysPressed != 0;
	}

	private static boolean isBlinkOn()
	{
		return (System.currentTimeMillis() & 0x200L) != 0L;
	}

	private static void clearAllObjects()
	{
		destroyObjects();
		for (int i = 0; i < 1000; i++)
		{
			GameObject.slots[i] = null;
			GameObject.slotCount = 0;
		}
	}

	private static void destroyObjects()
	{
		for (int i = 0; i < objectCount; i++)
		{
			objects[i].destroy();
			objects[i] = null;
		}
		objectCount = 0;
	}

	// Approximate distance between two 24.8 fixed-point points, without a square root
	public static int approxDistance(int x1, int y1, int x2, int y2)
	{
		int dx = x2 - x1 >> 8;
		int dy = y2 - y1 >> 8;
		int distance;
		if (dx == 0 && dy == 0)
		{
			distance = 0;
		}
		else
		{
			if (dx < 0)
			{
				dx = -dx;
			}
			if (dy < 0)
			{
				dy = -dy;
			}
			int smaller;
			if (dx > dy)
			{
				smaller = dy;
			}
			else
			{
				smaller = dx;
			}
			distance = (smaller >> 3) + (dy + dx - (smaller >> 1) - (smaller >> 2));
		}
		return distance;
	}

	public static boolean setCollision(int x, int y, int value)
	{
		boolean inside = true;
		if (x >= 0 && x < mapSize[0] && y >= 0 && y < mapSize[1])
		{
			collisionGrid[mapSize[0] * y + x] = (byte) (value - 1);
		}
		else
		{
			inside = false;
		}
		return inside;
	}

	private static void resetHints()
	{
		hintTimer = 0;
		hintId = 0;
	}

	private static void initPopups()
	{
		popupFrame = new int[10];
		popupValue = new int[10];
		popupY = new int[10];
		popupAlpha = new int[10];
		popupHold = new int[10];
		popupLinger = new int[10];
		for (int i = 0; i < 10; i++)
		{
			popupValue[i] = 1;
			popupFrame[i] = -1;
			popupAlpha[i] = 100;
			popupHold[i] = 5;
			popupLinger[i] = 12;
			popupY[i] = 120;
		}
	}

	private static void updateLoadingBar()
	{
		SpriteSheet barSprite = sprites[55];
		SpriteSheet frameSprite = sprites[19];
		switch (loadingPhase)
		{
			case 0:
			{
				GameEngine.loadingText = GraphicsHelper.getStringAt(312);
				fonts[6].measureText(GameEngine.loadingText, null);
				loadingBarAnim = new Animator(frameSprite, 0, 0);
				int baseOffset = SpriteSheet.getTextMaxWidth();
				loadingBarAnim.setAnim(46, 2);
				loadingBarAnim.setPosition(0, 66);
				int width = baseOffset + frameSprite.getFrameWidth(frameSprite.getPartImage(46, 0)) * 2;
				loadingTileWidth = barSprite.getFrameWidth(barSprite.getPartImage(5, 0));
				loadingSteps = (width + loadingTileWidth - 1) / loadingTileWidth;
				loadingStep = 0;
				loadingPhase = 1;
			}
			// falls through
			case 1:
				if (loadingStep < loadingSteps)
				{
					for (int i = 0; i < loadingStep; i++)
					{
						barSprite.drawFrameTransformed(GraphicsHelper.currentGraphics, 5, 0, loadingTileWidth * i, 66, 0);
					}
					barSprite.drawFrameTransformed(GraphicsHelper.currentGraphics, 4, 0, loadingStep * loadingTileWidth, 66, 0);
					loadingStep++;
				}
				else
				{
					loadingPhase = 2;
				}
				break;
			case 2:
				if (!loadingBarAnim.isFinished())
				{
					for (int i = 0; i < loadingSteps; i++)
					{
						barSprite.drawFrameTransformed(GraphicsHelper.currentGraphics, 5, 0, loadingTileWidth * i, 66, 0);
					}
					barSprite.drawFrameTransformed(GraphicsHelper.currentGraphics, 4, 0, loadingSteps * loadingTileWidth, 66, 0);
					loadingBarAnim.update(GraphicsHelper.frameDelta);
					loadingBarAnim.draw();
					GameEngine.loadingText = GraphicsHelper.getStringAt(312);
					SpriteSheet font = fonts[6];
					Graphics g = GraphicsHelper.currentGraphics;
					String text = GameEngine.loadingText;
					int barX = loadingBarAnim.posX;
					font.drawTextWithFlags(g, text, frameSprite.getFrameWidth(frameSprite.getPartImage(46, 0)) * 3 / 2 + barX, loadingBarAnim.posY + frameSprite.getPartDy(46, 0) + barSprite.getFrameHeight(barSprite.getPartImage(5, 0)) / 2, 6);
					break;
				}
				loadingStep = 0;
				loadingPhase = -1;
				break;
			default:
				break;
		}
	}

	private static void drawRewards()
	{
		if (rewardsVisible)
		{
			for (int i = 0; i < rewardCount; i++)
			{
				if (rewardsShown <= i)
				{
					rewardAnims[i].update(GraphicsHelper.frameDelta);
					rewardAnims[i].setPosition(rewardX + rewardOffsets[i], rewardY);
					rewardAnims[i].draw();
				}
			}
		}
	}

	private static void resetAllLayers()
	{
		for (int i = 0; i < 3; i++)
		{
			Animator.freeBank(i);
		}
	}

	private static void releaseSounds()
	{
		Animator.freeBank(0);
	}

	private static void clearMessages()
	{
		scrambleText = null;
	}

	private static void resetStatistics()
	{
		for (int i = 0; i < statistics.length; i++)
		{
			statistics[i] = 0;
		}
	}

	private static void freeLevelTables()
	{
		levelTables = null;
		levelShorts = null;
		levelScript = null;
	}

	private static void stopFadeIn()
	{
		GraphicsHelper.disableEffect(0);
		GraphicsHelper.setClipCurrent(0, 0, 240, 320);
		fadeInActive = false;
	}

	private static void stopFadeOut()
	{
		GraphicsHelper.disableEffect(4);
		GraphicsHelper.setClipCurrent(0, 0, 240, 320);
		fadeOutActive = false;
		fadeFrame = 0;
	}

	private static void freeRecord()
	{
		recordData = null;
		recordLength = 0;
		recordLoaded = false;
	}

	private static void hideResults()
	{
		resultsShown = false;
		resultsCleared = true;
		freeResults();
	}

	private static void freeResults()
	{
		resultValues = null;
		resultTargets = null;
		resultIcons = null;
		resultFlags = null;
	}

	private static SpriteSheet loadSprite(int id, int bank, boolean cache, boolean mirror)
	{
		return createLayer(id, bank, 0, 0);
	}

	private static void resetSaveData()
	{
		if (saveData != null)
		{
			saveData = null;
		}
		saveData = new byte[16046];
		for (int i = 0; i < saveData.length; i++)
		{
			saveData[i] = -1;
		}
	}

	static GameObject findEntityById(int id)
	{
		if (id >= 0)
		{
			for (int i = 0; i < entityCount; i++)
			{
				if (entities[i].id == id)
				{
					return entities[i];
				}
			}
			return null;
		}
		return null;
	}

	// Binary search over the objects, which are kept sorted by id
	static GameObject findObjectById(int id)
	{
		GameObject found = null;
		if (id >= 0)
		{
			int high = Math.min(objectCount - 1, id);
			int low = 0;
			while (low <= high)
			{
				int middle = (low + high) / 2;
				int middleId = objects[middle].id;
				if (middleId != -1 && middleId <= id)
				{
					if (middleId < id)
					{
						low = middle + 1;
						continue;
					}
					return objects[middle];
				}
				high = middle - 1;
			}
			return found;
		}
		return found;
	}

	private static void startFadeOut(int x, int y, int width, int height)
	{
		GraphicsHelper.enableEffect(4);
		GraphicsHelper.setClipCurrent(0, 0, 240, 320);
		fadeOutActive = true;
		fadeFrame = 0;
	}

	// Drains by one each frame and refills on each key press; 0 = empty, 1 = full, 2 = in progress
	public static int updateGauge(int left, int top, int right, int bottom)
	{
		int result = 1;
		if (gaugeReset)
		{
			gaugeStart = 50;
			gaugeMax = 100;
			gaugeValue = gaugeStart;
			gaugeReset = false;
		}
		gaugeValue--;
		if (isPressed(16416))
		{
			gaugeValue += 15;
		}
		if (gaugeValue >= gaugeMax)
		{
			gaugeValue = gaugeMax;
			gaugeReset = true;
		}
		else if (gaugeValue <= 0)
		{
			gaugeValue = 0;
			result = 0;
		}
		else
		{
			result = 2;
		}
		return result;
	}

	public static void openDefaultStage(int startX, int endX)
	{
		openStage(startX, endX, 32, false, true, false, false);
	}

	public static void startShake(int x, int y, int duration)
	{
		if (GameEngine.shakeX == 0 && GameEngine.shakeY == 0)
		{
			GameEngine.shakeX = x;
			GameEngine.shakeY = y;
			GameEngine.shakeCount = duration;
			GameEngine.shakeDuration = duration;
		}
	}

	public static void spawnRewards(int rewardX, int rewardY)
	{
		player.moving = false;
		if (rewardAnims != null || rewardAnims != null && rewardAnims.length < rewardCount)
		{
			rewardAnims = null;
		}
		rewardAnims = new Animator[rewardCount];
		for (int i = 0; i < rewardCount; i++)
		{
			// only even reward types are used
			if ((randomPick = GraphicsHelper.randomRange(0, 9)) % 2 != 0)
			{
				randomPick--;
			}
			rewardTypes[i] = randomPick;
			rewardsShown = 0;
			GameEngine.rewardX = rewardX;
			GameEngine.rewardY = rewardY;
			rewardsVisible = true;
			rewardAnims[i] = new Animator(sprites[8], rewardX, rewardY);
			rewardAnims[i].setAnim(rewardTypes[i] + 94, -1);
		}
	}

	private static void fadeScreen(int color, int x, int y, int width, int height, int step)
	{
		drawFadeOverlay(color, 0, 100, 0, 0, 240, 320);
	}

	private static void loadLevel(boolean fresh)
	{
		if (fresh)
		{
			freshStart = true;
		}
		collisionGrid = null;
		// Each level has two entries in levelPaths, and the odd one (2 * levelIndex2 + 1) holds the
		// collision grid.
		GraphicsHelper.loadResource(levelPaths[(levelIndex2 << 1) + 1]);
		collisionGrid = GraphicsHelper.getBlock(2);
		GraphicsHelper.closeAll();
		destroyObjects();
		resetLevelState(false);
		if (levelScript != null)
		{
			levelScript.stop();
		}
		levelScript = null;
		int outdoor;
		switch (levelTypes[levelIndex2])
		{
			case 0:
			case 2:
			case 3:
			case 4:
				outdoor = 1;
				break;
			default:
				outdoor = 0;
				break;
		}
		if (outdoor != 0)
		{
			setParameter(200, -5);
			setParameter(201, 50);
		}
		else if (levelTypes[levelIndex2] == 1)
		{
			setParameter(200, -8);
			setParameter(201, -5);
		}
		if (!fresh && hasSaveData())
		{
			if (hasSaveData() && GameEngine.levelData != null)
			{
				savedCameraX = GraphicsHelper.readShortAt(saveData, 0);
				savedCameraY = GraphicsHelper.readShortAt(saveData, 2);
				short savedCount = GraphicsHelper.readShortAt(saveData, 4);
				int pos = 0;
				while (pos < GameEngine.levelData.length)
				{
					byte[] data = GameEngine.levelData;
					int next = pos + 1;
					int count = data[pos] & 0xff;
					short[] values = new short[count];
					for (int k = 0; k < count; k++)
					{
						values[k] = (short) (GameEngine.levelData[next] & 0xff | (GameEngine.levelData[next + 1] & 0xff) << 8);
						next += 2;
					}
					short objectId = values[1];
					if (objectId == GraphicsHelper.readShortAt(saveData, 6))
					{
						GameObject obj = GameObject.create(values[0], values);
						GameEngine.player = (Player) obj;
						Player.viewBounds[0] = 0;
						Player.viewBounds[1] = 0;
						Player.viewBounds[2] = mapSize[2];
						Player.viewBounds[3] = mapSize[3];
						GameEngine.player.params[9] = GraphicsHelper.readShortAt(saveData, 24);
						GameEngine.player.params[10] = GraphicsHelper.readShortAt(saveData, 26);
						GameEngine.player.params[11] = GraphicsHelper.readShortAt(saveData, 28);
						GameEngine.player.grenades = GraphicsHelper.readShortAt(saveData, 22);
						GameEngine.player.params[16] = GraphicsHelper.readShortAt(saveData, 30);
						GameEngine.player.params[17] = GraphicsHelper.readShortAt(saveData, 32);
						GameEngine.player.params[18] = GraphicsHelper.readShortAt(saveData, 34);
						GameEngine.player.medkits = GraphicsHelper.readShortAt(saveData, 36);
						GameEngine.player.params[19] = GraphicsHelper.readShortAt(saveData, 38);
						obj.x = GraphicsHelper.readShortAt(saveData, 8) << 8;
						obj.y = GraphicsHelper.readShortAt(saveData, 10) << 8;
						obj.state = GraphicsHelper.readShortAt(saveData, 14);
						obj.flags = GraphicsHelper.readIntAt(saveData, 16);
						short animFrame = GraphicsHelper.readShortAt(saveData, 20);
						short anim = GraphicsHelper.readShortAt(saveData, 12);
						if (obj.type >= 0 && obj.type < 100 && !GameObject.skipsRestore(obj.type))
						{
							obj.restoreAnim(anim, animFrame);
						}
					}
					// each saved object takes 16 bytes after a 46 byte header
					int slot = 0;
					while (true)
					{
						if (slot < savedCount)
						{
							int offset = (slot << 4) + 46;
							if (objectId != GraphicsHelper.readShortAt(saveData, offset))
							{
								slot++;
								continue;
							}
							GameObject obj = GameObject.create(values[0], values);
							if (obj.type == 0)
							{
								pos = next;
								break;
							}
							if (obj.type == 8)
							{
								if (obj.params[0] == 0)
								{
									Building vehicle = (Building) obj;
									currentVehicle = vehicle;
									vehicle.flags |= 4;
								}
								else if (obj.params[6] != -1)
								{
									obj.script = null;
									obj.script = new ScriptPlayer();
									int scriptId = ScriptPlayer.resolveId(obj.params[6]);
									obj.script.load(scriptId, null);
									obj.script.play();
									pos = next;
									break;
								}
							}
							if (obj.type != 13)
							{
								obj.x = GraphicsHelper.readShortAt(saveData, offset + 2) << 8;
								obj.y = GraphicsHelper.readShortAt(saveData, offset + 4) << 8;
								obj.state = GraphicsHelper.readShortAt(saveData, offset + 8);
								obj.flags = GraphicsHelper.readIntAt(saveData, offset + 10);
							}
							if (obj.type == 8 && obj.params[0] == 0 && (currentVehicle = (Building) obj).state == 4)
							{
								currentVehicle.state = 0;
							}
							short animFrame = GraphicsHelper.readShortAt(saveData, offset + 14);
							short anim = GraphicsHelper.readShortAt(saveData, offset + 6);
							if (obj.type != 30 && obj.type >= 0 && obj.type < 100 && !GameObject.skipsRestore(obj.type))
							{
								obj.restoreAnim(anim, animFrame);
								pos = next;
								break;
							}
						}
						pos = next;
						break;
					}
				}
				sortActorsByDepth(0);
				updateCamera();
			}
			Player current = GameEngine.player;
			if (current.params[16] == 1)
			{
				int anim = current.animator.currentAnim;
				current.animator.setSprite(sprites[0]);
				current.animator.setAnim(anim, -1);
				current.refreshAnim();
			}
		}
		else
		{
			resetSaveData();
			loadEntities(GameEngine.levelData);
			sortActorsByDepth(0);
			if (GameEngine.player != null)
			{
				Player.viewBounds[0] = 0;
				Player.viewBounds[1] = 0;
				Player.viewBounds[2] = mapSize[2];
				Player.viewBounds[3] = mapSize[3];
				updateCamera();
			}
		}
		if (fresh)
		{
			resetStatistics();
		}
		else
		{
			statistics[2]++;
		}
		scrambleText = null;
	}

	private static void drawPopups(Graphics g)
	{
		for (int i = 0; i < popupFrame.length; i++)
		{
			if (popupFrame[i] != -1)
			{
				SpriteSheet sprite = sprites[16];
				sprite.drawFrameTransformed(g, popupFrame[i], 0, 170, popupY[i], 0);
				fonts[5].setPalette(0);
				if (popupAlpha[i] < 160 && popupHold[i] > 0)
				{
					popupAlpha[i] += 10;
				}
				if (popupAlpha[i] >= 160)
				{
					popupHold[i]--;
				}
				if (popupHold[i] <= 0)
				{
					popupAlpha[i] -= 10;
				}
				if (popupAlpha[i] < 100)
				{
					popupAlpha[i] = 100;
				}
				fonts[5].drawTextScaled(g, new StringBuffer(" + ").append(popupValue[i]).toString(), sprite.getFrameWidth(sprite.getPartImage(popupFrame[i], 0)) / 2 + 170,
						popupY[i], 36, popupAlpha[i]);
				if (popupY[i] > 60)
				{
					popupY[i] -= 6;
				}
				else
				{
					popupLinger[i]--;
				}
				if (popupLinger[i] <= 0)
				{
					popupFrame[i] = -1;
				}
			}
			else
			{
				popupY[i] = 120;
				popupLinger[i] = 12;
				popupHold[i] = 5;
				if (i == 9)
				{
					popupValue[i] = 0;
				}
				else
				{
					popupValue[i] = 1;
				}
			}
		}
	}

	private static void resetLevelState(boolean freeTables)
	{
		if (player != null && player.aiming)
		{
			player.stopAiming();
		}
		Player.controlsLocked = false;
		Player.hitCount = 0;
		reticleAnim = null;
		hideResults();
		hitMarkerAnim = null;
		selectedTarget = -1;
		hudDirty = true;
		gaugeReset = true;
		scoreDisplay = 0;
		scoreValue = 0;
		player = null;
		currentVehicle = null;
		targetObject = null;
		focusObject = null;
		lockedObject = null;
		loadingPhase = -1;
		rewardCount = 3;
		exitObject = null;
		checkpointObject = null;
		pickupObject = null;
		cursorAnim = null;
		drawableCount = 0;
		weaponStats = null;
		killStats = null;
		hintAnim = null;
		alertAnim = null;
		overlayAnim = null;
		objectiveAnim = null;
		waypointAnim = null;
		messageTimer = 0;
		messageId = 0;
		flashColor = 16777215;
		flashAlpha = 0;
		if (activeSequence != null)
		{
			activeSequence.stop();
			TrackController.releaseAll();
			activeSequence = null;
		}
		missionScore = 0;
		objectiveCount = 0;
		Building.inUse = false;
		GameObject.spawnCounter = 0;
		messageTimer = 0;
		freeRecord();
		stopFadeOut();
		clearMessages();
		stopFadeIn();
		vibrate(0);
		missionFailed = false;
		GameObject.resetStatics();
		if (drawables != null)
		{
			for (int i = 0; i < 200; i++)
			{
				if (drawables[i] != null)
				{
					drawables[i] = null;
				}
			}
		}
		entityCount = 0;
		if (entities != null)
		{
			for (int i = 0; i < 450; i++)
			{
				if (entities[i] != null)
				{
					entities[i] = null;
				}
			}
		}
		pickupCount = 0;
		if (pickups != null)
		{
			for (int i = 0; i < 30; i++)
			{
				if (pickups[i] != null)
				{
					pickups[i] = null;
				}
			}
		}
		savedCameraX = 0;
		savedCameraY = 0;
		GameObject.activeCount = 0;
		if (freeTables)
		{
			freeLevelTables();
		}
		clearEffects();
	}

	private static void setScroll(int row, int column)
	{
		menuY = row * 20 + 60;
		menuScroll = 0;
		menuOffset = 0;
	}

	private static void loadTexts(String file, int offset)
	{
		int index = 0;
		GraphicsHelper.loadResource(file);
		GraphicsHelper.seekBlock(offset);
		texts = null;
		int count = GraphicsHelper.readIntLE();
		new StringBuffer("textCount=").append(count);
		texts = new String[count];
		// end offset of each string in the text block
		int[] ends = new int[count];
		for (int i = 0; i < count; i++)
		{
			ends[i] = GraphicsHelper.readIntLE();
		}
		int size = ends[count - 1];
		byte[] bytes = new byte[size];
		GraphicsHelper.readBytes(bytes, 0, size);
		GraphicsHelper.closeAll();
		while (index < count)
		{
			try
			{
				if (index == 0)
				{
					texts[index] = new String(bytes, 0, ends[index], "UTF-8");
				}
				else
				{
					texts[index] = new String(bytes, ends[index - 1], ends[index] - ends[index - 1], "UTF-8");
				}
				index++;
				continue;
			}
			catch (Exception e) {}
			break;
		}
	}

	private static void drawDrawables(Graphics g)
	{
		for (int i = 0; i < drawableCount; i++)
		{
			drawables[i].paint(g);
		}
	}

	// Starts a message for drawScrambleText: no letter revealed yet, full alpha.
	private static void showMessage(String text)
	{
		if (scrambleState == null)
		{
			scrambleState = new int[5];
		}
		scrambleText = text;
		scrambleState[1] = text.length();
		scrambleState[2] = 0;
		scrambleState[4] = 100;
	}

	// Reveals the text letter by letter with a random trailing letter, then fades it out
	private static void drawScrambleText(Graphics g)
	{
		if (scrambleText != null)
		{
			scrambleState[2]++;
			String text;
			if (scrambleState[2] < scrambleState[1])
			{
				text = new StringBuffer().append(scrambleText.substring(0, scrambleState[2])).append((char) (GraphicsHelper.randomRange(0, 25) + 65)).toString();
			}
			else
			{
				text = scrambleText;
				scrambleState[4] -= 3;
				if (scrambleState[4] - 3 <= 0)
				{
					scrambleText = null;
				}
				fonts[5].applyAlphaMode(0, scrambleState[4] * 255 / 100);
			}
			fonts[5].setPalette(0);
			fonts[5].drawTextWithFlags(g, text, 20, 230, 20);
			fonts[5].applyAlphaMode(0, 255);
		}
	}

	@Override
	final void render()
	{
		if (inGame)
		{
			if (redrawAll || GraphicsHelper.resumed)
			{
				runStateMachine(2);
				int rightKey = GameEngine.rightSoftKey;
				int leftKey = GameEngine.leftSoftKey;
				boolean dark = GameEngine.softKeysDark;
				if (menuType == 1)
				{
					if (canSkip)
					{
						drawSoftKeys(2, 0, dark);
					}
					else
					{
						drawSoftKeys(-1, 0, dark);
					}
				}
				else
				{
					drawSoftKeys(-1, 1, dark);
				}
				paintInterface();
				drawSoftKeys(leftKey, rightKey, dark);
				redrawAll = true;
			}
		}
		else
		{
			runStateMachine(2);
			paintInterface();
			redrawAll = true;
		}
	}

	@Override
	public final void update()
	{
		frameCount++;
		if (busy)
		{
			runStateMachine(3);
			busy = false;
			stateInitPending = true;
			prevState = currentState;
			currentState = pendingState;
			pendingState = -1;
		}
		if (stateInitPending)
		{
			stateInitPending = false;
			stateFrame = 0;
			stateTime = 0;
			runStateMachine(0);
		}
		if (keysPressed != 0)
		{
			lastKeysPressed = keysPressed;
			framesSincePress = 0;
		}
		framesSincePress++;
		if (keysHeldPrevious != keysHeld)
		{
			keyRepeatFrames = -1;
		}
		if (keysHeldPrevious != 0)
		{
			keyRepeatFrames++;
		}
		keysHeldPrevious = keysHeld;
		keysPressed = keysPressedPending & ~keysReleasedPending;
		keysHeld &= ~keysReleasedPending;
		keysPressedPending = 0;
		keysReleasedPending = 0;
		if (inGame)
		{
			if (menuType == 1 && isPressed(12368))
			{
				playSound(21, 1);
				redrawAll = true;
				if (isPressed(4112))
				{
					menuChoice = 1;
				}
				else
				{
					menuChoice = 0;
				}
			}
			if (isPressed(49184))
			{
				playSound(20, 1);
				pauseDelay = 3;
				pauseRequested = true;
			}
			if (menuType == 1 && canSkip && isPressed(65536))
			{
				playSound(19, 1);
				cutsceneActive = false;
				pauseDelay = 3;
			}
			updateGame(true);
			if (!inGame)
			{
				runStateMachine(1);
			}
		}
		else
		{
			runStateMachine(1);
		}
		stateFrame++;
		stateTime += GraphicsHelper.frameDelta;
		Animator.tickAll();
		if (inputBlockFrames > 0)
		{
			inputBlockFrames--;
		}
	}

	@Override
	public final void keyPressed(int keyCode)
	{
		keysPressedPending |= keyToMask(keyCode);
		keysHeldPrevious |= keysPressedPending;
		keysHeld |= keysPressedPending;
	}

	@Override
	public final void keyReleased(int keyCode)
	{
		keysReleasedPending |= keyToMask(keyCode);
		keysHeld &= ~keysReleasedPending;
	}

	@Override
	public final void showNotify()
	{
		super.showNotify();
		runStateMachine(5);
	}

	@Override
	public final void hideNotify()
	{
		super.hideNotify();
		runStateMachine(4);
		switch (currentState)
		{
			case 3:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 15:
			case 18:
				playSound(0, 0);
				break;
			default:
				break;
		}
	}

	// Set by the track commands of TrackController and read by the game's play, whose logic is not
	// in the tree: stand-ins.
	static boolean queuedDialogFlag;
	static int queuedDialogArg1;
	static int queuedDialogArg2;
	static int queuedDialogArg3;
	static boolean altMode;
	static int actionTimer;
	static int interactionState;
	static int objectiveTarget;
	static int shakeSpeed;

	// Argument byte counts of the track opcodes 100 to 116, read through levelOffset.
	static
	{
		levelOffsets = new int[] {6, 6, 9, 2, 4, 4, 4, 4, 4, 2, 4, 6, 4, 6, 2, 7, 2};
		// The values of these tables are not in the tree: zeros, one per level of levelTypes and one
		// per randomRange(0, 3) result, one per key of the two key sequences (6 and 5 keys), two
		// selection slots, one play-time counter (only playTime[0] is read).
		levelLayerModes = new int[11];
		levelObjectiveTypes = new int[11];
		levelStartParams = new int[11];
		toggleDelays = new int[3];
		cheatCodeA = new int[6];
		cheatCodeB = new int[5];
		selectionSlots = new int[2];
		playTime = new int[1];
	}

	// The player's input reads Player.controlsLocked.
	static void lockControls()
	{
		Player.controlsLocked = true;
	}

	static void unlockControls()
	{
		Player.controlsLocked = false;
	}

	// Shows the objective that objectiveTarget names.
	static void showObjective()
	{
		showObjective = true;
		objectiveVisible = true;
	}

	// Centres the view on a point given with 8 fraction bits, as the camera modes do for objects.
	static void moveCamera(int x, int y)
	{
		cameraX2 = (x >> 8) - 120;
		cameraY = (y >> 8) - 160;
	}

	// Stand-ins for the game's logic that is not in the tree.
	static void triggerEvent(int event)
	{
	}

	static void setAmbience(int ambience)
	{
	}

	static void addTime(int time)
	{
	}

	static void setStat(int group, int index, int value)
	{
	}

	static void onTrackSkipped()
	{
	}
}
