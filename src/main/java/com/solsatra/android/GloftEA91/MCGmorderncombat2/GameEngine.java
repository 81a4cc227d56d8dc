package com.solsatra.android.GloftEA91.MCGmorderncombat2;

import javax.microedition.controls.bm;
import javax.microedition.controls.bn;

public final class GameEngine extends GraphicsHelper {
    private static bn backgroundImage;
    static bn overlayImage;
    public static Animator mainAnimator;
    public static SpriteSheet[] fonts;
    static GameObject selectedObject;
    static Player player;
    public static GameObject targetObject;
    static GameObject leaderObject;
    static GameObject escortObject;
    public static TrackController battleSession;
    public static GameSettings gameSettings;
    public static GameObject objectiveObject;
    public static GameObject pickupObject;
    public static GameObject cameraTarget;
    public static Animator hudAnimator;
    public static Animator crosshairAnimator;
    public static Animator explosionAnimator;
    public static SpriteSheet[] menuSprites;
    public static SpriteSheet[] hudSprites;
    public static GameData gameData;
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
    public static int menuLevel;
    public static int currentSoundPriority;
    public static int cameraX;
    public static byte[] resourceData;
    public static int menuPhase;
    public static int pendingState;
    public static int stateTimer;
    public static int scrollOffset;
    static boolean stateChanged;
    public static boolean inputLocked;
    public static int selectedLevel;
    public static int menuScroll;
    public static int missionIndex;
    public static int nextState;
    public static int missionCount;
    public static int difficultyLevel;
    public static int cooldown;
    static byte[] soundLengths;
    private static byte[] saveBuffer;
    private static byte[] settingsBuffer;
    public static short[] spawnTable;
    public static int killCount;
    public static int fadeDirection;
    public static int[] unlockedWeapons;
    public static boolean needsRepaint;
    public static boolean inGame;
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
    public static boolean dirty;
    public static String currentText;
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
    private static bn loadingImage;
    public static byte[][][] tileData;
    static int[] pathX;
    static int[] pathY;
    static int[] pathZ;
    public static boolean soundEnabled;
    private static int shakeOffsetX;
    private static int shakeOffsetY;
    public static bn[] images;
    static bm graphics;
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
    private static int[] keyCodesD2;
    private static int[] weaponIconIds;
    static boolean firstRun;
    public static byte[] recordData;
    static boolean recordLoaded;
    public static int loadingProgress;
    private static int[] keySequenceA;
    private static int[] keySequenceB;
    public static int[] colorTable;
    public static boolean colorsInverted;
    public static int sensitivity;
    private static int[][] menuGroups;
    static int visibleHeight;
    public static int languageIndex;
    public static int languageCount;
    public static int[][] directionPairs;
    static int scrollY;
    static int scrollTarget;
    static int scrollSpeed;
    static int scrollDelay;
    static int[] itemOrder;
    public static boolean[] levelUnlocked;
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
        weaponIconIds = new int[]{13, 14, 17, 15, 16, 18, 20, 22, 21};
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
        menuGroups = new int[][]{{0, 1, 2}, {3, 4, 5, 6}, {7, 8, 9, 10}};
        visibleHeight = 240;
        languageIndex = 0;
        languageCount = 1;
        directionPairs = new int[][]{{4, 2}, {5, 3}};
        scrollY = 0;
        scrollTarget = 0;
        scrollSpeed = 1;
        scrollDelay = 0;
        itemOrder = new int[]{0, 1, 3, 2, 4, 5, 6, 7, 8, 9, 10, 11};
        levelUnlocked = new boolean[]{true, false, false, false, false, false, false, false, false, false, false, false};
        shotCount = 0;
        hitCount = 0;
        headshotCount = 0;
        accuracyBonus = false;
        costTable = new int[]{0, 0, 0, 1, 3, 1, 2, 4, 4, 4, 3};
        showHud = true;
        levelTypes = new int[]{3, 3, 3, 3, 0, 0, 0, 1, 1, 1, 0};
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
        weaponToItem = new int[]{0, 1, -1, -1, -1, 4, 5, 6, 0, 8, -1, 9, 12, 13, 15, 16, -1, 13, -1, -1, 14, 31, 27, 30, 33, 8,
                41, 42, 43, 48, -1, 32};
        // Each entry is {row, column, slot} with slot = row * 4 + column, e.g. {1, 2, 6}.
        slotLayout = new int[][]{{0, 0, 0}, {0, 1, 1}, {0, 2, 2}, {0, 3, 3}, {1, 0, 4}, {1, 1, 5}, {1, 2, 6}, {1, 3, 7}};
        specialItems = new int[]{2};
        ammoItems = new int[]{3, 10, 7, 18, 54, 22, 28, 35, 40, 45, 46, 49, 51};
        healthItems = new int[]{25, 32, 39, 29, 44};
        objectCount = 0;
        // Capacities are fixed at 1500 objects, 200 effects and 450 projectiles, each tracked by
        // its own count field.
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
        // resolutions must be assigned above this line, because static initialisers run in textual
        // order.
        starfieldWidth = resolutions[0];
        starfieldFrames = 0;
        starfieldOffset = 0;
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
        selectedLanes = new int[2];
        shakeTicks = 0;
        loaded = false;
        weaponFireRates = new int[]{1, 1, 1, 3, 5, 3, 4, 2, 2, 2, 2};
        statusText = null;
        statusShown = false;
    }

    GameEngine(Object owner, Object display) {
        super(owner, display);
        menuLevel = 1;
        selectedItem = -1;
        pendingState = -1;
        inputLocked = false;
        needsRepaint = true;
        stateTimer = 0;
        menuScroll = 0;
    }

    private static void playSound(int id, int loops) {
        int lane = 0;
        // Ids outside 0 to 42 are ignored without playing, as is any call made before loaded is
        // set.
        if (id >= 0 && id < 43 && loaded) {
            int selected;
            search: {
                // Ids 0-8, 37 and 38 use channel 0; all other sounds share channels 1 and 2
                if (id >= 0 && id < 9 || id == 37 || id == 38) {
                    if (isAvailable(0)) {
                        int best = toScreenY(0);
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
                    for (int j = 0; j < 2; j++) {
                        int channel = j + 1;
                        // A true result from isAvailable is handled as an occupied channel, and
                        // toScreenY(channel) is compared with the id as the sound that channel
                        // holds. If channel 1 or 2 already holds this id, the whole request is
                        // dropped.
                        if (isAvailable(channel)) {
                            if (id == toScreenY(channel)) {
                                new StringBuffer("same sound maybe playing now... + sound ID ").append(id);
                                selected = -1;
                                break search;
                            }
                        } else {
                            freeCount++;
                            // When both channels are free, the later one (channel 2) is kept
                            // unless the lane check below finds a match.
                            selected = channel;
                        }
                    }
                    // When both channels are free, reuse the one that last played this sound
                    if (freeCount > 1) {
                        // If both lanes recorded this id, channel 2 wins.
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
            // While shakeTicks is positive, a sound for which isFinalLevel is true is dropped.
            // Playing one sets shakeTicks to 20, so these sounds cannot restart each other until
            // shakeTicks is back at zero or below.
            if (selected != -1 && (!isFinalLevel(id) || shakeTicks <= 0)) {
                clearFlags(selected);
                if (isFinalLevel(id)) {
                    shakeTicks = 20;
                }
                playSoundOnChannel(selected, id, loops, 100, soundLengths[id]);
                // Channel 0 is not tracked. selectedLanes[0] and [1] belong to channels 1 and 2.
                if (selected != 0) {
                    selectedLanes[selected - 1] = id;
                }
            }
        }
    }

    private static void startTransition(int x, int y) {
        cameraX = x + 32;
        menuPhase = 2;
        scrollOffset = 0;
    }

    private static boolean updateFade(boolean unused) {
        boolean complete = true;
        // A nonzero cooldown starts a fade-out only when no fade is running.
        if (cooldown != 0 && fadeDirection == 0) {
            fadeDirection = -1;
        }
        // fadeValue stays within 0 to 300 and moves by frameDelta each call. The method returns
        // true only on the call where a fade reaches its end, and false while fading or idle.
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
            // When the fade-out ends, the next step depends on cooldown: 4 moves to nextState, 1
            // moves to state 4, and 2 and 3 set active and fade straight back in. cooldown is
            // cleared so the check at the top does not start a new fade-out on the next call.
            if (fadeValue <= 0L) {
                fadeValue = 0L;
                fadeDirection = 0;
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
        return false;
    }

    private static void playSoundIfAllowed(int id, int loops) {
        // Ids 19, 20 and 21 play only while soundEnabled is true. Every other id is passed on
        // regardless.
        if (id != 19 && id != 20 && id != 21) {
            playSound(id, loops);
        } else if (soundEnabled) {
            playSound(id, loops);
        }
    }

    private static void spawnEffect(int type, int value) {
        short[] baseItem = new short[5];
        // The five-slot parameter array holds the type, -1, two zero slots and the value.
        baseItem[0] = (short) type;
        baseItem[1] = -1;
        baseItem[4] = (short) value;
        GameObject.create(type, baseItem);
    }

    private static void loadPackage(String text) {
        gameMode = 0;
        lastEvent = -1;
        currentText = text;
        // fonts[6] must be loaded before this runs. The measureText result is discarded and the
        // height is read afterwards from the SpriteSheet static getter, so these calls keep this
        // order.
        wrappedText = fonts[6].wrapString(currentText, 160);
        fonts[6].measureText(wrappedText, null);
        itemBaseY = SpriteSheet.getTextMaxHeight();
        dirty = true;
    }

    private static SpriteSheet createLayer(int id, int frameMask, int alphaMode, int maskColor) {
        SpriteSheet layer = new SpriteSheet();
        layer.loadFromBytes(GraphicsHelper.readCompressedBytes(id), 0);
        // Each set bit r of frameMask selects index r for the alpha step and prepareFrames. The
        // loop ends once no higher bit is set, e.g. a mask of 5 handles 0 and 2.
        for (int r = 0; (frameMask >> r) != 0; r++) {
            if (((frameMask >> r) & 1) != 0) {
                // alphaMode 0 prepares without any alpha step, and values outside 0 to 3 are
                // handled the same way.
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

    public static GameObject createObject(int x, int y, int kind, int variant) {
        // Kind 7 plays sound 30, except for variants 2, 16 and 17.
        if (kind == 7 && variant != 2 && variant != 16 && variant != 17) {
            playSoundIfAllowed(30, 1);
        }
        // x and y carry 8 fractional bits and are stored as whole units, e.g. 2560 becomes 10. The
        // object type is always 7, and kind goes into slot 4. Shifted values above 32767 do not
        // fit the short cast.
        return GameObject.create(7, new short[]{7, -1, (short) (x >> 8), (short) (y >> 8), (short) kind, (short) variant, 0});
    }

    public static GameObject spawnUnit(int kind, int angle, int spriteId, int frame, int damage, int speed, int owner,
            boolean linkedAction, int offsetX) {
        playCueForState(kind);
        int aimAngle;
        // Jitter is plus or minus 2 while keys in mask 16416 are held. Otherwise it is plus or
        // minus 6 for kind 2, and there is none for other kinds.
        if (isPressed(16416)) {
            aimAngle = GraphicsHelper.randomInRange(-2, 2) + angle;
        } else if (kind == 2) {
            aimAngle = GraphicsHelper.randomInRange(-6, 6) + angle;
        } else {
            aimAngle = angle;
        }
        // aimAngle only shifts the start offset. createSprite still receives the original angle.
        int dirX = GraphicsHelper.sinLookup(aimAngle) * 32;
        int dirY = GraphicsHelper.cosLookup(aimAngle) * 32;
        int startX = dirX + offsetX;
        int velocity = GraphicsHelper.randomInRange(10240, 12800);
        int rand = GraphicsHelper.randomInRange(0, 100);
        // The default speed range is 10240 to 12800. Kinds 1, 5, 8, 9 and 14 switch to 7680 to
        // 10240 when rand is below 90 and the player mode is 5120. Kinds 0 and 2 switch to 5120 to
        // 10240 when rand is below 70 and the linked object's mode is 5120.
        if (kind != 0 && kind != 2) {
            if ((kind == 1 || kind == 5 || kind == 9 || kind == 8 || kind == 14) && player.mode == 5120) {
                velocity = rand < 90 ? GraphicsHelper.randomInRange(7680, 10240) : GraphicsHelper.randomInRange(10240, 12800);
            }
        } else if (player.linkedObject != null && player.linkedObject.mode == 5120) {
            velocity = rand < 70 ? GraphicsHelper.randomInRange(5120, 10240) : GraphicsHelper.randomInRange(10240, 12800);
        }
        int direction = 1;
        int playerDirection;
        // Kind 2 alternates between -3 on even frames and 3 on odd frames. Every other kind uses
        // 1.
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
            queueDelayedAction(playerDirection, direction, 2);
        }
        return createSprite(kind, spriteId, frame, velocity, startX, dirY, damage, speed, owner, angle);
    }

    public static void openStageWithValue(int x, int y, int viewIndex, boolean resetPause, boolean playCue,
            boolean levelComplete, int rewardType) {
        // The parameter shadows the field, hence the class prefix. Only x, y and playCue are
        // passed on. The stage opens as not complete, with the marker flag set.
        GameEngine.rewardType = rewardType;
        openStage(x, y, -1, false, playCue, false, true);
    }

    public static void openStage(int x, int y, int viewIndex, boolean resetPause, boolean playCue,
            boolean levelComplete, boolean spawnMarker) {
        if (rewardType == 2) {
            playSoundIfAllowed(22, 1);
        } else {
            playSoundIfAllowed(26, 1);
        }
        // A completed level spawns kind 6 and, if spawnMarker is set, a kind 7 marker in place of
        // a reward.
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
                reward.faction = 10;
            } else if (rewardType == 56) {
                reward = createObject(x, y, 7, rewardType);
                flashTimer = 0;
                reward.flags |= 0x10000;
                queueDelayedAction(10, 10, 65535);
            } else {
                reward = createObject(x, y, 7, rewardType);
                reward.faction = player.faction;
            }
            // bonusValue is used by one reward only and then reset to 0.
            if (reward != null && bonusValue > 0) {
                reward.params[3] = bonusValue;
                bonusValue = 0;
            }
        }
        resetView(viewIndex);
        // resetPause only takes effect when viewIndex is negative. A pauseMask of -1 has every bit
        // set.
        if (resetPause && viewIndex < 0) {
            pauseMask = -1;
            resetViewport();
        }
        if (playCue) {
            queueDelayedAction(2, 4, 16);
        }
    }

    // Scales the alpha of every non-transparent colour of the first palette by percent
    static void scalePaletteAlpha(SpriteSheet sheet, int palette, int percent) {
        if (sheet.currentPalette >= 0) {
            for (int k = 0; k < sheet.palettes[0].length; k++) {
                // 16711935 is 0xFF00FF, the colour left untouched. The scaled alpha is masked to 8
                // bits: 255 at 50 percent gives 127, while 255 at 200 percent gives 510 & 0xff =
                // 254. The guard checks currentPalette, but only palettes[0] is changed.
                if ((sheet.palettes[0][k] & 0xffffff) != 16711935) {
                    int alpha = (sheet.palettes[0][k] >>> 24) * percent / 100;
                    sheet.palettes[0][k] &= 0xffffff;
                    int[] colors = sheet.palettes[0];
                    colors[k] = (alpha & 0xff) << 24 | colors[k];
                }
            }
        }
    }

    public static void focusOnObject(GameObject target, int duration) {
        if (target != null) {
            // Calling this while already focused stores 8 as the previous mode. A null target
            // leaves every field unchanged, and a duration of 0 or less falls back to 10.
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

    private static void drawStarfield(bm g, int dx, int dy) {
        starfieldFrames++;
        starfieldActive = true;
        if (!particlesInitialized) {
            for (int k = 0; k < 50; k++) {
                // nextInt() % 240 keeps the sign of nextInt(), so starting X ranges from -239 to
                // 239 and starting Y from -319 to 319.
                particleX[k] = GraphicsHelper.random.nextInt() % 240;
                particleY[k] = GraphicsHelper.random.nextInt() % 320;
                particleLifetimes[k] = GraphicsHelper.randomInRange(5, 15);
                particleTimers[k] = 0;
            }
            particlesInitialized = true;
        }
        g.pZ(-1431655766);
        // Only the first 50 of the 120 particle slots are used.
        for (int k = 0; k < 50; k++) {
            particleY[k] -= dy;
            // A single wrap per call keeps Y within 0 to 320 only while dy stays within plus or
            // minus 320.
            if (particleY[k] < 0) {
                particleY[k] += 320;
            } else if (particleY[k] > 320) {
                particleY[k] -= 320;
            }
            particleTimers[k]++;
            if (particleTimers[k] > particleLifetimes[k]) {
                particleTimers[k] = 0;
            }
            // Timers count up to a lifetime of 5 to 15 and then reset, so the cross half-size is 0
            // to 3. For example, a timer of 12 gives 2.
            int size = particleTimers[k] / 5;
            g.aH(particleX[k] - size, particleY[k], particleX[k] + size, particleY[k]);
            g.aH(particleX[k], particleY[k] - size, particleX[k], size + particleY[k]);
        }
    }

    public static void drawHealthBar(bm g, int x, int y, int maxHealth, int health) {
        g.pZ(255);
        // The bar is 70 pixels wide and centred on x. The fill width is health * 70 / maxHealth,
        // e.g. 50 of 100 gives 35. A maxHealth of 0 throws ArithmeticException, and health above
        // maxHealth draws past the outline.
        g.aJ(x - 35, y, health * 70 / maxHealth, 10);
        g.pZ(0xFFFFFF);
        g.aI(x - 35, y, 70, 10);
    }
}
