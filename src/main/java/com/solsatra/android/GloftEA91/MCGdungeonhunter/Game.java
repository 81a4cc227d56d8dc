/*
 * Builds one level in its constructor, then advances and draws it once per GameLoop frame. Loading
 * fills shared static tables (kinds, mapCollision, entities, drawOrder, sheets, pathFinder,
 * cursor) that later frames and the static lookups read, so loadLevel has to finish before any
 * frame or lookup runs. Tiles map to world points on a 44 by 22 diamond grid and back. World
 * points become screen points by subtracting the camera's shift. Many helpers give a fixed answer
 * such as null, -1, 0, false or true, or do nothing.
 */
package com.solsatra.android.GloftEA91.MCGdungeonhunter;

import javax.microedition.controls.Graphics;

/**
 * Stand-in: the game itself (maps, scripts, HUD, menus, inventory, combat, sound, saves) on
 * GameLoop; none of its logic is in the tree. It loads one level from the pack LEVEL through
 * GameLoop's reader: SceneNode's sprite tables (segment 0), Entity's animation tables (1), the
 * kinds (2: a row count, then KIND_FIELDS little-endian ints a row) and a data object (3) with
 * the map (rows of tile flags) and the entity records that Entity.loadInstanceParams reads; the
 * first record is the hero. Each frame the direction keys (1 up, 2 down, 3 left, 4 right) move
 * a cursor a tile, fire (5) sends the hero there along PathFinder's path over the map, every
 * entity runs its updateAI, and the entities are drawn by depth through Entity.draw. Sheets are
 * placeholders, a block of one colour per sheet id (SHEET_COLORS). It holds the members Entity
 * and SceneNode call, answering "nothing there" where the level has nothing, and the statics
 * GameStateReset resets, with the values it resets them to.
 */
class Game extends GameLoop {
    /**
     * Resource name handed to loadFromName; loadLevel reads all four segments from this one pack.
     */
    static final String LEVEL = "/dungeonhunter/level";
    /**
     * A kind's row: the fields Entity reads through getKindValue (0 nodes, 5 palette, 6
     * behaviour, 7 and 8 size, 9 flags, 10 sound, 11 class, 12 level), then 13 its sheet, 14
     * its palette and 15 its row in SceneNode's sprite tables (-1 for none).
     */
    static final int KIND_FIELDS = 16;
    /**
     * Tile flags that stop a path: the tile's own two bits and the slot of an entity standing
     * there.
     */
    static final int WALL_MASK = 0xFF;
    // Hero body, head, weapon, gate, creature, cursor.
    static final int[] SHEET_COLORS = {0xFFE0C040, 0xFFF0C8A0, 0xFF8090E0, 0xFF8C5A2B, 0xFFC03030, 0xFF30A030};
    /**
     * Sheet id of the map cursor; loadResource picks a sheet's colour by its id modulo the length
     * of SHEET_COLORS, so id 5 takes the last entry.
     */
    static final int CURSOR_SHEET = 5;

    /**
     * Always the first entity after loadLevel, which casts entities[0] to Player2; the first
     * record must therefore be of a kind that isNpcKind rejects, or loading throws a
     * ClassCastException.
     */
    static Player2 player;
    /**
     * Set to the hero by loadLevel and handed out by getActiveEntity.
     */
    static Entity focusEntity;
    /**
     * Entities in record order; slot i holds the entity whose spriteIndex is i, which
     * getSpriteInfo and getSpriteDataId rely on.
     */
    static Entity[] entities = new Entity[0];
    /**
     * Equals the record count after loadLevel; the frame loops and getEntity stop here rather than
     * at an array length.
     */
    static int entityCount;
    /**
     * The same entities as entities, re-sorted by posY every frame and kept between frames, so the
     * insertion sort in onFrame does little work when few entities have changed places.
     */
    private static Entity[] drawOrder = new Entity[0];
    /**
     * One row of KIND_FIELDS ints per kind, indexed by the kind number each entity holds in its
     * kind field.
     */
    private static int[][] kinds;
    /**
     * Built by loadLevel over mapCollision, with WALL_MASK covering all eight bits of a tile byte.
     */
    static PathFinder pathFinder;
    private static SceneNode cursor;
    /**
     * Cursor tile, kept inside the map by moveCursor; fire sends the hero to it.
     */
    private static int cursorX;
    private static int cursorY;
    static SceneNode[] markers = new SceneNode[32];
    /**
     * Sheets by id, made on first request by loadResource and replaced with an empty table on each
     * loadLevel; ids run from 0 to 31.
     */
    static Font[] sheets = new Font[32];
    static int[] tmpRect = new int[4];
    static int[] viewBounds = {0, 0, GameConfig.SCREEN_WIDTH, GameConfig.SCREEN_HEIGHT};
    /**
     * Row i holds a copy of the first four bounds values of entity i as loaded.
     */
    static short[][] boundsTable = new short[0][];
    static int[][] itemRecords = new int[64][8];
    static int[] itemBuffer = new int[8];
    static Object messageBox;
    static boolean eventsBlocked;
    static int levelTag;
    /**
     * Written by computeFrameRect as left, top, width and height.
     */
    static int[] frameRect = new int[4];
    /**
     * Eight (dx, dy) pixel pairs, each part half of a tile's 44 by 22 diamond; direction 4, for
     * example, is (-22, -11).
     */
    static int[] directionVectors = {0, -22, 0, 22, -22, 0, 22, 0, -22, -11, 22, -11, -22, 11, 22, 11};
    /**
     * Sixteen values read and written by index through getRegister and setRegister; an index
     * outside 0 to 15 throws.
     */
    private static final int[] registers = new int[16];
    static Object sceneCache;
    static SceneNode[] sceneNodes = new SceneNode[4];
    static boolean[] sceneNodeVisible = new boolean[]{false, false, false, false};
    static Object bgImage;
    static Object bgPalette;
    static Object fgImage;
    static Object fgPalette;
    static Object tileImage;
    static Object tilePalette;
    static int tileCount;
    static byte[] tileFlags = new byte[64];
    static int[] tileIds = new int[64];
    static int tileOffsetX;
    static int tileOffsetY;
    static int tileFrame;
    static int frameCounter;
    static boolean paused;
    static boolean pauseRequested;
    static Object pauseMenu;
    static int gameState;
    static int previousState;
    static int nextState;
    static int stateTimer;
    static int stateFrame;
    static int subState;
    static Object soundData;
    static Object soundPlayers;
    static Object musicData;
    static Object musicPlayer;
    static Object textBuffer;
    static Object fontImage;
    static Object fontMetrics;
    static boolean textDirty;
    static int textLength;
    static Object textLines;
    static int selectedLine = -1;
    static int lineCount;
    static int scrollOffset;
    static int highlightedLine = -1;
    static boolean textVisible = true;
    static int textTimer;
    static int textSpeed;
    static Object dialogData;
    static Object dialogOptions;
    static Object dialogPortrait;
    static Object dialogSpeaker;
    static boolean dialogActive;
    static int dialogIndex;
    static int dialogCount;
    static int dialogChoice;
    static int dialogTimer;
    static int cameraX;
    static int cameraY;
    static int[] cameraBounds = new int[]{0, 0, 0, 0};
    static int[] viewport = new int[4];
    static int shakeTimer;
    static int[] shakeOffsets = new int[]{0, 0, 0, 0};
    static int shakePower;
    static int zoomLevel;
    static int zoomTarget;
    static Object mapData;
    static Object mapLayers;
    static byte[] mapCollision;
    static Object mapTriggers;
    static Object mapObjects;
    static Object mapSpawns;
    static Object mapDoors;
    static Object mapItems;
    static Object mapDecor;
    static int mapWidth;
    static int mapHeight;
    static int mapId;
    static Object roomData;
    static Object roomLinks;
    static Object roomVisited;
    static Object roomNames;
    static boolean minimapEnabled = true;
    static Object minimapImage;
    static Object minimapIcons;
    static Object minimapMarks;
    static int minimapScale;
    static Object enemyData;
    static int enemyCount;
    static Object enemyTypes;
    static Object enemyStats;
    static Object enemyDrops;
    static Object enemyAnims;
    static Object enemySounds;
    static int bossId;
    static Object bossData;
    static int bossPhase;
    static Object itemData;
    static Object itemNames;
    static Object itemIcons;
    static Object itemPrices;
    static Object itemStats;
    static Object itemSets;
    static Object inventory;
    static Object equipment;
    static Object quickSlots;
    static Object skillData;
    static Object skillNames;
    static Object skillIcons;
    static Object skillLevels;
    static Object skillCooldowns;
    static int gold;
    static int gems;
    static int experience;
    static int level;
    static int skillPoints;
    static int kills;
    static int deaths;
    static int potionsUsed;
    static int chestsOpened;
    static int secretsFound;
    static int playTime;
    static Object statsTable;
    static int bestTime = 0x10000000;
    static int lastCheckpoint = -1;
    static int checkpointCount;
    static int questId;
    static int questStep;
    static int questProgress;
    static int comboCount;
    static int comboTimer;
    static int comboBest;
    static int damageDealt;
    static int damageTaken;
    static int hitCount;
    static int[] hudValues = new int[4];
    static Object hudImage;
    static int hudAlpha;
    static boolean hudHidden;
    static Object buttonImages;
    static Object buttonRects;
    static Object buttonLabels;
    static Object buttonStates;
    static Object joystickImage;
    static Object joystickRect;
    static Object joystickKnob;
    static int joystickAngle;
    static Object touchPoints;
    static Object touchIds;
    static Object touchStart;
    static Object touchTimes;
    static Object gestureData;
    static Object gestureTrail;
    static int[] touchDelta = new int[2];
    static Object keyMap;
    static int[] softKeys = new int[]{4, 5, 6, 7};
    static int[] reverseIndices = new int[]{3, 2, 1, 0};
    static int[] slotNumbers = new int[]{1, 2, 3, 4};
    static int[] menuValues = new int[9];
    static int menuSelection = -1;
    static Object menuItems;
    static Object menuLabels;
    static Object menuIcons;
    static Object menuRects;
    static Object menuStack;
    static int menuDepth;
    static Object menuBackground;
    static int menuPrevious = -1;
    static Object optionsData;
    static Object optionsLabels;
    static Object optionsValues;
    static Object languageNames;
    static Object languageCodes;
    static Object creditsText;
    static Object creditsImages;
    static Object helpPages;
    static int helpPage;
    static int creditsScroll;
    static int creditsTimer;
    static Object saveData;
    static int[] saveSlots = new int[6];
    static int saveSlot;
    static boolean saveDirty;
    static int lastSaveTime;
    static Object saveBuffer;
    static int loadStartTime = -1;
    static int autoSaveInterval = 5000;
    static int loadProgress;
    static int loadStep;
    static int loadTotal;
    static Object loadingImage;
    static Object loadingTips;
    static int[] particleX = new int[8];
    static int[] particleY = new int[8];
    static int[] particleSpeed = new int[8];
    static int[] particleLife = new int[8];
    static int particleType = -1;
    static int particleColor = -1;
    static int particleOwner = -1;
    static int particleCount;
    static Object effectData;
    static int effectCount;
    static boolean effectsEnabled;
    static String statusText = new String();
    static int statusTimer = -1;
    static boolean statusVisible;
    static boolean statusBlinking;
    static int difficulty = 2;
    static int[] difficultyTable = new int[]{0x12, 0x91, 0x0F, 0x0B1, 0x0D, 0x0D1};
    static int hitFlashTimer;
    static int hitFlashColor;
    static int fadeAlpha;
    static int fadeTarget;
    static int fadeSpeed;
    static int screenX;
    static int screenY;
    static int screenWidth;
    static int screenHeight;
    static int screenCenterX;
    static int screenCenterY;
    static int scrollX;
    static int scrollY;
    static int scrollSpeed;
    static boolean scrolling;
    static boolean dragging;
    static int dragStartX;
    static int dragStartY;
    static int dragX;
    static int dragY;
    static int dragDistance;
    static int dragTime;
    static int dragVelocity;
    static Object tutorialData;
    static int tutorialStep = -1;
    static int tutorialTimer;
    static int tutorialArrowX;
    static int tutorialArrowY;
    static int tutorialBoxX;
    static int tutorialBoxY;
    static int tutorialBoxWidth;
    static int tutorialBoxHeight;
    static int tutorialFlags;
    static boolean tutorialActive;
    static byte[] achievementFlags = new byte[200];
    static byte[] achievementProgress = new byte[200];
    static int achievementCount;
    static boolean achievementShown;
    static int achievementTimer;
    static boolean achievementUnlocked;
    static boolean achievementsSynced;
    static Object achievementIcons;
    static boolean popupVisible;
    static int popupTimer;
    static int popupType = -1;
    static int popupState;
    static int popupResult = -1;
    static Object popupText;
    static int popupLines;
    static Object shopItems;
    static Object shopPrices;
    static Object shopIcons;
    static Object shopNames;
    static Object shopDescriptions;
    static Object shopCategories;
    static int shopSelection;
    static int shopScroll;
    static int shopPage;
    static int shopPageCount;
    static int shopCategory;
    static int shopQuantity;
    static Object forgeItems;
    static Object forgeCosts;
    static Object forgeResults;
    static Object forgeIcons;
    static Object gemSlots;
    static Object gemIcons;
    static int forgeSelection;
    static int forgeScroll;
    static int forgeState;
    static boolean forgeReady;
    static boolean forgeFailed;
    static boolean forgeDone;
    static boolean mapOpen;
    static int mapCursorX;
    static int mapCursorY;
    static int mapScrollX;
    static int mapScrollY;
    static int mapZoom;
    static int mapFloor;
    static int mapFloorCount;
    static int mapSelectedRoom = -1;
    static boolean inventoryOpen;
    static int inventoryScroll;
    static boolean inventorySorted;
    static boolean inventoryFull;
    static int inventorySelection;
    static int inventoryCount;
    static boolean equipmentChanged;
    static int equipmentSlot;
    static boolean skillTreeOpen;
    static int skillSelection;
    static int skillScroll;
    static boolean skillUpgraded;
    static int[] skillAssigned = new int[2];
    static int[] skillTimers = new int[2];
    static int statsPage;
    static int statsScroll;
    static int statsSelection;
    static int statsCount;
    static int lastItemPicked = -1;
    static int lastEnemyKilled = -1;
    static int lastSkillUsed = -1;
    static int lastDamageSource = -1;
    static int lastDoorUsed = -1;
    static String playerName = "";
    static int sessionStart;
    static int sessionTime;
    static boolean onlineEnabled;
    static boolean onlineConnected;
    static boolean onlineBusy;
    static int onlineState;
    static int[] onlineScores = new int[11];
    static int onlineRank;
    static boolean leaderboardOpen;
    static int[] leaderboardScores = new int[3];
    static int[] leaderboardRanks = new int[3];
    static Object leaderboardNames;
    static Object leaderboardIcons;
    static Object newsData;
    static Object newsTitles;
    static Object newsImages;
    static Object promoData;
    static Object promoImages;
    static Object promoLinks;
    static Object bannerImage;
    static Object bannerText;
    static Object bannerRect;
    static boolean bannerVisible;
    static boolean promoVisible;
    static Object cinematicData;
    static int cinematicId = -1;
    static int cinematicSpeed = 12;
    static int cinematicFrame;
    static Object cinematicActors;
    static int cinematicStep;
    static int cinematicTimer;
    static int cinematicCameraX;
    static int cinematicCameraY;
    static int cinematicBarHeight = 0x89;
    static int cinematicFlags;
    static Object subtitleText;
    static Object subtitleTimes;
    static Object subtitleSpeakers;
    static int subtitleIndex;
    static int subtitleTimer;
    static int[] eventFlags = new int[21];
    static int eventId;
    static int eventStep;
    static int eventTimer;
    static boolean eventRunning;
    static Object eventQueue;
    static boolean eventSkippable;
    static int pendingEvent = -1;
    static int pendingEventParam = -1;
    static boolean inputEnabled = true;
    static boolean soundEnabled = true;
    static int[] inputBuffer = new int[4];
    static short[] mainMenuStrings = new short[]{0x4E8, 0x40A, 0x409, 0x40C, 0x40D, 0x40E};
    static short[] pauseMenuStrings = new short[]{0x02, 0x46A, 0x03, 0x40C, 0x40D, 0x400};
    static short[] confirmStrings = new short[]{0x33, 0x19, 0x32, 0x19};
    static short[] gameOverStrings = new short[]{0x0C3, 0x453, 0x34, 0x19, 0x0C7, 0x437};
    static short[] optionStrings = new short[]{0x0C8, 0x0C9, 0x0CA, 0x0CC, 0x0CD, 0x0CF, 0x0CB, 0x0D0, 0x0CE, 0x0D1, 0x0D2};
    static short[] backStrings = new short[]{0x19};
    static short[] yesNoStrings = new short[]{0x0B, 0x0D};
    static short[] okStrings = new short[]{0x0E};
    static short[] specialStrings = new short[]{-9, -10, -11, -12};
    static short[] tipStrings = new short[]{0x43B, 0x43C, 0x43D};
    static short[] retryStrings = new short[]{0x0B, 0x0D};
    static Object menuTextCache;
    static Object menuWidths;
    static Object menuHeights;
    static Object menuPositions;
    static Object menuAnimations;
    static int menuAnimFrame;
    static Object menuCursor;
    static short[] menuStringIds = new short[9];
    static Object lootData;
    static Object lootX;
    static Object lootY;
    static Object lootTimers;
    static Object lootTypes;
    static Object lootValues;
    static Object lootImages;
    static Object projectileData;
    static Object projectileX;
    static Object projectileY;
    static Object projectileSpeeds;
    static Object projectileOwners;
    static Object projectileTypes;
    static Object projectileTimers;
    static Object projectileImages;
    static Object projectileTrails;
    static int projectileCount;
    static int lootCount;
    static Object selectedTarget;
    static int targetX;
    static int targetY;
    static int targetDistance;
    static int targetTimer;
    static boolean targetLocked;
    /**
     * Each direction's reverse: the paired index has the negated step in directionSteps and
     * directionVectors, so 4 (tile step -1, 0) maps to 7 (1, 0) and 2 (-1, 1) maps to 3 (1, -1).
     */
    static int[] oppositeDirections = new int[]{1, 0, 3, 2, 7, 6, 5, 4};
    /**
     * For each direction, the two directions whose tile steps in directionSteps are at right
     * angles to its own; direction 0 steps (-1, -1), and its pair 2 and 3 step (-1, 1) and (1,
     * -1).
     */
    static int[][] sideDirectionPairs = new int[][]{{2, 3}, {3, 2}, {1, 0}, {0, 1}, {6, 5}, {4, 7}, {7, 4}, {5, 6}};
    static int[][] diagonalDirectionPairs = new int[][]{{6, 7}, {5, 4}, {7, 5}, {4, 6}, {6, 5}, {4, 7}, {7, 4}, {5, 6}};
    static int[][] directionPriorities = new int[][]{{4, 5, 6, 7}, {7, 6, 5, 4}, {6, 4, 7, 5}, {5, 7, 4, 6}, {2, 0, 1, 3}, {0, 3, 2, 1}, {1, 2, 3, 0}, {3, 1, 0, 2}};
    /**
     * Screen shift of one tile step in each direction; it matches directionVectors except that
     * directions 2 and 3 move a full 44-pixel diamond width sideways.
     */
    static int[] directionScreenOffsets = new int[]{0, -22, 0, 22, -44, 0, 44, 0, -22, -11, 22, -11, -22, 11, 22, 11};
    /**
     * (dtx, dty) tile steps per direction; put through tileToScreenX and tileToScreenY they give
     * directionScreenOffsets. Direction 2 steps (-1, 1), so x moves by (-1 - 1) * 22 = -44 and y
     * by (-1 + 1) * 11 = 0.
     */
    static int[] directionSteps = new int[]{-1, -1, 1, 1, -1, 1, 1, -1, -1, 0, 0, -1, 0, 1, 1, 0};
    static boolean autoTarget = true;
    static int autoTargetId = -1;
    static int autoTargetTimer;
    static Object hoveredObject;
    static Object pressedObject;
    static boolean objectPressed;
    static int pressTimer;
    static int pressedId = -1;
    static boolean longPress;
    static int longPressTimer;
    static int interactionId = -1;
    static Object trapData;
    static Object trapStates;
    static Object trapTimers;
    static Object trapImages;
    static Object trapRects;
    static int[] objectStates = new int[74];
    static int[] objectTimers = new int[74];
    static Object doorData;
    static Object doorStates;
    static int doorCount;
    static int trapCount;
    static Object lightData;
    static Object lightImages;
    static int lightSource = -1;
    static int lightTarget = -1;
    static int lightRadius;
    static int weatherType = -1;
    static int weatherTimer;
    static int ambientSound = -1;
    static int ambientMusic = -1;
    static int currentMusic = -1;
    static Object musicName;
    static int[] volumeLevels = new int[12];
    static boolean musicPaused;
    static int queuedSound = -1;
    static int soundVolume;
    static int musicVolume;
    static int maxChannels = 10;
    static int lastSoundTime;
    static int vibrationId = -1;
    static int vibrationPattern = -2;
    static int vibrationTimer;
    static int vibrationStrength;
    static boolean vibrationEnabled;
    static boolean vibrating;
    static int pendingPattern = -2;
    static int ratingPrompt = -1;
    static int ratingCounter;
    static Object dailyRewards;
    static Object dailyIcons;
    static int dailyDay = -1;
    static int dailyTimer;
    static int dailyStreak;
    static int dailyClaimed;
    static int dailyState;
    static boolean dailyAvailable;
    static int arenaRound;
    static int arenaWave = -1;
    static int arenaBest = -1;
    static Object arenaEnemies;
    static Object arenaRewards;
    static Object arenaSpawns;
    static Object arenaTimers;
    static Object arenaScores;
    static Object arenaNames;
    static Object arenaImages;
    static int arenaScore;
    static int arenaTimer;
    static boolean arenaActive;
    static int arenaResult = -1;
    static int arenaReward = -1;
    static int arenaKills;
    static Object puzzleData;
    static Object puzzleImages;
    static byte[] puzzleGrid = new byte[81];
    static Object puzzlePieces;
    static int[] puzzleMoves = new int[90];
    static int puzzleMoveCount;
    static boolean puzzleSolved;
    static int puzzleCursorX;
    static int puzzleCursorY;
    static Object puzzleHints;
    static boolean puzzleHintShown;
    static boolean puzzleSoundOn = true;
    static boolean puzzleTimerOn = true;
    static boolean puzzleUndoOn = true;
    static int puzzleTime;
    static int puzzleBestTime;
    static int puzzleScore;
    static int puzzleLevel;
    static int puzzleSize = 18;
    static int puzzleState;
    static Object companionData;
    static Object companionName;
    static Object companionImage;
    static Object companionAnim;
    static int[] companionStats = new int[4];
    static int companionLevel;
    static int companionState;
    static Object petData;
    static Object petImages;
    static Object petNames;
    static Object petStats;
    static Object petSkills;
    static boolean petActive;
    static boolean petSummoned;
    static int petTimer;
    static Object mountData;
    static Object mountImages;
    static boolean mounted;
    static boolean mountAvailable;
    static int mountSpeed;
    static int mountTimer;
    static int mountX;
    static int mountY;
    static Object weaponTrail;
    static boolean weaponTrailOn;
    static int weaponTrailId = -1;
    static short[] trailPoints = new short[640];
    static Object spellData;
    static String[] spellNames = new String[2];
    static int[][] spellEffects = new int[2][];
    static Object spellImages;
    static int spellCount;
    static int spellSelection;
    static int spellTimer;
    static Object statusEffects;
    static Object statusIcons;
    static Object statusNames;
    static Object statusTimers;
    static Object statusValues;
    static Object statusSources;
    static Object statusImages;
    static Element[] elements = new Element[8];
    static int elementSelection = -1;
    static int elementCount;
    static boolean elementsVisible;
    static int focusedElement = -1;
    static int focusTimer;
    static int linkStart = -1;
    static int linkEnd = -1;
    static int linkType = -1;
    static int linkState = -1;
    static int linkOwner = -1;
    static boolean linkActive;
    static Object portalData;
    static int portalCount;
    static int portalTimer;
    static boolean portalOpen;
    static int portalTarget;
    static Object rewardData;
    static int[] rewardAmounts = new int[4];
    static int[] rewardTypes = new int[4];
    static byte[] rewardFlags = new byte[4];
    static int rewardSelected = -1;
    static int rewardPending = -1;
    static boolean rewardShown;
    static boolean rewardClaimed;
    static int rewardTimer;
    static boolean rewardDoubled;
    static int rewardCooldown = -1000;
    static boolean rewardReady;
    static Object rewardImage;
    static int rewardId = -1;

    /**
     * Sets up the input arrays and the camera, then loads the whole level, so every table the
     * static helpers read is ready before the first onFrame.
     */
    Game(Object midlet, Object display) {
        super(midlet, display);
        // Both key tables are sized by GameLoop's maxKeys.
        keyState = new byte[maxKeys];
        prevKeyState = new byte[maxKeys];
        // With the camera at 120, 160 the shift in toScreenX and toScreenY is zero, so world
        // points first land on the same screen points.
        cameraX = 120;
        cameraY = 160;
        loadLevel();
        loopState = 0;
    }

    /**
     * Reads the pack in a fixed order (sprite tables, animation tables, kinds, then the data
     * object) and closes it only after the last read. It then builds the collision map and path
     * finder, the entities and the cursor, each step using the ones before it.
     */
    private static void loadLevel() {
        loadFromName(LEVEL);
        SceneNode.loadTables(readSegment(0));
        Entity.loadAnimTables(readSegment(1));
        byte[] data = readSegment(2);
        // The first int is the row count; field f of row r sits at byte 4 + (r * 16 + f) * 4, so
        // row 2, field 5 is read at offset 152.
        kinds = new int[readInt(data, 0)][KIND_FIELDS];
        for (int i = 0; i < kinds.length * KIND_FIELDS; i++) {
            kinds[i / KIND_FIELDS][i % KIND_FIELDS] = readInt(data, 4 + i * 4);
        }
        // level[0] is the map and level[1] the entity records; data of any other shape fails this
        // cast.
        short[][][] level = (short[][][]) loadDataObject();
        closeData();
        short[][] map = level[0];
        mapHeight = map.length;
        // Width comes from the first row, so the map needs at least one row, and every row must be
        // that wide for the copy below.
        mapWidth = map[0].length;
        mapCollision = new byte[mapWidth * mapHeight];
        for (int i = 0; i < mapCollision.length; i++) {
            // Row-major copy: index i is row i / mapWidth, column i % mapWidth. The byte cast
            // keeps only the low eight bits, so 0x102 is stored as 2.
            mapCollision[i] = (byte) map[i / mapWidth][i % mapWidth];
        }
        pathFinder = new PathFinder();
        pathFinder.initMap(mapWidth, mapHeight, mapCollision, WALL_MASK);
        Entity.initSlotFlags();
        // A new table drops the previous level's sheets, so loadResource builds each one again on
        // first use.
        sheets = new Font[32];
        short[][] records = level[1];
        entityCount = records.length;
        entities = new Entity[entityCount];
        boundsTable = new short[entityCount][4];
        for (int i = 0; i < entityCount; i++) {
            // Level objects (behaviours 11 to 19) are entities, the rest creatures.
            entities[i] = Entity.isNpcKind(kinds[records[i][0]][6]) ? new Entity() : new Player2();
            // The whole record is passed with its length; its first value is the kind number used
            // just above.
            entities[i].loadInstanceParams(records[i], records[i].length, 0, 0);
            // Slot and spriteIndex must match, since getSpriteInfo and getSpriteDataId look the
            // kind up through entities[index].
            entities[i].spriteIndex = i;
            // Copies the bounds as they stand after loadInstanceParams; arraycopy needs bounds to
            // hold at least four values of the same element type as boundsTable's rows, or it
            // throws.
            System.arraycopy(entities[i].bounds, 0, boundsTable[i], 0, 4);
            // A kind's field 15 of -1 means it has no row in SceneNode's sprite tables, so
            // drawSprites is skipped.
            if (getSpriteDataId(i) >= 0) {
                SceneNode.drawSprites(getSpriteDataId(i), 0, 0);
            }
            // Runs after drawSprites has handled this entity's row.
            entities[i].resolveSprite();
        }
        // A copy, so sorting for depth never reorders entities, whose slots must keep matching
        // spriteIndex.
        drawOrder = entities.clone();
        player = (Player2) entities[0];
        focusEntity = player;
        cursor = new SceneNode();
        // getSheet creates the cursor sheet if nothing has asked for it yet.
        cursor.setFont(getSheet(CURSOR_SHEET));
        cursor.switchState(0);
        cursor.addFlags(3);
        cursorX = player.tileX();
        cursorY = player.tileY();
        // The cursor starts on the hero's tile; a zero move only places the node there.
        moveCursor(0, 0);
    }

    /**
     * Clamps the cursor to the map, then puts its node at the tile's diamond centre, 11 being half
     * the diamond height. Tile (2, 3) lands at x 120 + (2 - 3) * 22 = 98, y 100 + 5 * 11 + 11 =
     * 166.
     */
    private static void moveCursor(int dx, int dy) {
        cursorX = clamp(cursorX + dx, 0, mapWidth - 1);
        cursorY = clamp(cursorY + dy, 0, mapHeight - 1);
        cursor.setPosition(tileToScreenX(cursorX, cursorY), tileToScreenY(cursorX, cursorY) + 11);
    }

    /**
     * Runs one frame: input, then movement and AI for every entity, then drawing. The update part
     * also runs when there is no graphics to draw on.
     */
    @Override
    void onFrame() {
        // The else chain lets only one direction key act per frame, checked in the order up, down,
        // left, right.
        if (isKeyPressed(1)) moveCursor(0, -1);
        else if (isKeyPressed(2)) moveCursor(0, 1);
        else if (isKeyPressed(3)) moveCursor(-1, 0);
        else if (isKeyPressed(4)) moveCursor(1, 0);
        // Fire is checked after the move, so a cursor step and a walk order in the same frame send
        // the hero to the new tile.
        if (isKeyPressed(5)) player.walkTo(cursorX, cursorY);
        // Called every frame, with or without a new order, so the hero keeps moving along its
        // current path.
        player.followPath();
        for (int i = 0; i < entityCount; i++) {
            // Every entity, hero included, runs its AI and advances its sprite before anything is
            // drawn.
            entities[i].updateAI();
            entities[i].sprite.update();
        }
        // Without graphics the frame ends here, after the state has already advanced.
        if (graphics == null) return;
        setColor(0xFF000000);
        fillRect(0, 0, GameConfig.SCREEN_WIDTH, GameConfig.SCREEN_HEIGHT);
        // Drawn first, so entities cover the cursor.
        cursor.paint(graphics);
        // Back to front: an entity lower on the screen stands in front.
        for (int i = 1; i < entityCount; i++) {
            Entity e = drawOrder[i];
            int j = i;
            // Insertion sort by posY; the strict comparison keeps entities with equal posY in last
            // frame's order, so their drawing order stays fixed between frames.
            for (; j > 0 && drawOrder[j - 1].posY > e.posY; j--) {
                drawOrder[j] = drawOrder[j - 1];
            }
            drawOrder[j] = e;
        }
        // Ascending posY means the entity lowest on the screen is drawn last and ends up on top.
        for (int i = 0; i < entityCount; i++) {
            drawOrder[i].draw(graphics);
        }
    }

    /**
     * World x of a tile's point, the top corner of its 44 x 22 diamond; tile 0,0 lies at the top.
     */
    static int tileToScreenX(int tx, int ty) {
        return 120 + (tx - ty) * 22;
    }

    /**
     * Each step along either tile axis moves 11 pixels down; tile (3, 1) sits at y 100 + 4 * 11 =
     * 144 and, through tileToScreenX, x 120 + 2 * 22 = 164.
     */
    static int tileToScreenY(int tx, int ty) {
        return 100 + (tx + ty) * 11;
    }

    /**
     * Inverts the diamond mapping: 11 * (x - 120) + 22 * (y - 100) equals 484 * tx, so point (164,
     * 144) gives 1452 / 484 = 3. floorDiv rounds down, so points outside the grid give negative
     * tiles rather than rounding toward 0.
     */
    static int screenToTileX(int x, int y) {
        return Math.floorDiv((x - 120) * 11 + (y - 100) * 22, 484);
    }

    /**
     * 22 * (y - 100) - 11 * (x - 120) equals 484 * ty; the same point (164, 144) gives (968 - 484)
     * / 484 = 1.
     */
    static int screenToTileY(int x, int y) {
        return Math.floorDiv((y - 100) * 22 - (x - 120) * 11, 484);
    }

    /**
     * World to screen: the camera's offset from its start at 120 is subtracted, so moving cameraX
     * to 130 draws everything 10 pixels further left; getOffsetX adds nothing.
     */
    static int toScreenX(int x) {
        return x - (cameraX - 120) + getOffsetX();
    }

    static int toScreenY(int y) {
        return y - (cameraY - 160) + getOffsetY();
    }

    static int getOffsetX() {
        return 0;
    }

    static int getOffsetY() {
        return 0;
    }

    static boolean isInMap(int tx, int ty) {
        return tx >= 0 && ty >= 0 && tx < mapWidth && ty < mapHeight;
    }

    /** Off the map, a wall, or a tile that an entity stands on (Entity.entityAt's bits). */
    static boolean isBlocked(int tx, int ty) {
        return !isTileFree(tx, ty);
    }

    static boolean isTileFree(int tx, int ty) {
        // A tile is free only when it is on the map and its flag byte is zero. isInMap is checked
        // first because getTileFlags answers 0 off the map, which on its own would look free.
        return isInMap(tx, ty) && getTileFlags(tx, ty) == 0;
    }

    static int getTileFlags(int tx, int ty) {
        return isInMap(tx, ty) ? mapCollision[ty * mapWidth + tx] & 0xFF : 0;
    }

    /**
     * Off-map writes are dropped; only the low eight bits of value are kept.
     */
    static void setTileFlags(int tx, int ty, int value) {
        if (isInMap(tx, ty)) mapCollision[ty * mapWidth + tx] = (byte) value;
    }

    static int getTileData(int tx, int ty) {
        return 0;
    }

    /**
     * data is dropped, since getTileData keeps none; only the flags are put back.
     */
    static void restoreTile(int tx, int ty, int flags, int data) {
        setTileFlags(tx, ty, flags);
    }

    /**
     * Chebyshev distance: a diagonal step counts as one, so (0, 0) to (3, 1) is 3.
     */
    static int tileDistance(int x1, int y1, int x2, int y2) {
        return Math.max(Math.abs(x1 - x2), Math.abs(y1 - y2));
    }

    /**
     * The lower bound is tested first, so if min exceeds max the result is min for values below
     * min and max for all others.
     */
    static int clamp(int value, int min, int max) {
        return value < min ? min : value > max ? max : value;
    }

    /**
     * Truncates toward zero; a negative value gives NaN, which the int cast turns into 0.
     */
    static int sqrt(int value) {
        return (int) Math.sqrt(value);
    }

    static int random(int bound) {
        // A bound of zero or less returns 0 without touching the generator; otherwise the result
        // lies from 0 to bound - 1.
        return bound <= 0 ? 0 : random.nextInt(bound);
    }

    static int readInt(byte[] data, int offset) {
        return readIntAt(data, offset);
    }

    static Player2 getHero() {
        return player;
    }

    static Player2 getAlly() {
        // No ally exists in this level, so callers get null here, as they do from getSecondAlly
        // and getSelectedEntity.
        return null;
    }

    static Player2 getSecondAlly() {
        return null;
    }

    static Entity getActiveEntity() {
        return focusEntity;
    }

    static Entity getSelectedEntity() {
        return null;
    }

    /**
     * The entity whose id is given: Entity keeps ids in its tile slots.
     */
    static Entity getEntity(int id) {
        // Linear scan by typeId; the first match in record order wins, and null means no entity
        // holds that id.
        for (int i = 0; i < entityCount; i++) {
            if (entities[i].typeId == id) return entities[i];
        }
        return null;
    }

    static Entity findEntity(int id, boolean any) {
        return null;
    }

    static int resolveTarget(int id, int kind) {
        return -1;
    }

    static int getFrameCounter() {
        // Reads GameLoop's frame count.
        return frameCount;
    }

    static int getCounterFor(int zone) {
        return 0;
    }

    static int getRegister(int index) {
        return registers[index];
    }

    static void setRegister(int index, int value) {
        registers[index] = value;
    }

    static Font getSheet(int index) {
        // Creates the sheet on first request, then returns it; the id must be 0 to 31.
        return loadSheet(0, index);
    }

    static Font loadSheet(int kind, int index) {
        // kind does not decide which sheet is made; only the id picks its table slot and colour.
        loadResource(kind, index, 0, 0);
        return sheets[index];
    }

    /**
     * A sheet loadResource has loaded, or null.
     */
    static Font getSprite(int kind, int index) {
        return sheets[index];
    }

    /**
     * The level's sheets all place their parts by SceneNode's first offset row.
     */
    static int getOffsetSet(int dataId) {
        return 0;
    }

    /**
     * Sheet and palette of a level sprite; a level's sprites are its entities, in record order.
     */
    static int[] getSpriteInfo(int index) {
        // Fields 13 and 14 of the entity's kind row give sheet and palette; each call returns a
        // new two-element array.
        int[] kind = kinds[entities[index].kind];
        return new int[] {kind[13], kind[14]};
    }

    static int[] getKindSpriteInfo(int kind, int slot, int action) {
        return null;
    }

    static int getSpriteDataId(int index) {
        // Field 15 of the kind row: the entity's row in SceneNode's sprite tables, or -1 when it
        // has none.
        return kinds[entities[index].kind][15];
    }

    static int getSpriteClass(int index) {
        return 0;
    }

    static void applyVariant(int index, int variant) {
    }

    static int getKindValue(int kind, int field) {
        // Both indexes go straight into kinds, so field must be below KIND_FIELDS and kind below
        // the loaded row count.
        return kinds[kind][field];
    }

    static int getSavedFlags(int typeId, int flags) {
        // The flags come back unchanged, because nothing is saved.
        return flags;
    }

    static boolean isConditionMet(int id) {
        return false;
    }

    static boolean isScriptRunning() {
        return false;
    }

    static boolean isMenuOpen() {
        return false;
    }

    static boolean isSilenced(int typeId) {
        return false;
    }

    static boolean hasClue(int typeId) {
        return false;
    }

    static int findScriptIndex(int id) {
        return -1;
    }

    static void prepareScript(int index) {
    }

    static void queueScript(int index) {
    }

    static void runScript(int index, boolean now) {
    }

    static void beginEval() {
    }

    static void runEval() {
    }

    static void fireEvent(int event, int value) {
    }

    static int getEventType(int event) {
        return 0;
    }

    static void setEventState(int event, boolean on) {
    }

    static void addEntityEvent(Entity entity, int event, int flag) {
    }

    static void removeEntityEvent(Entity entity, int event, int flag) {
    }

    static boolean hasEntityEvent(Entity entity, int event) {
        return false;
    }

    static void emitAt(int event, int x, int y) {
    }

    static void spawnAt(int id, int x, int y) {
    }

    static void spawnFx(int sheet, int anim, int flags, int x, int y, int layer, int time, int loops) {
    }

    static void attachEntity(Entity entity, int id) {
    }

    static SceneNode allocSceneNode() {
        return new SceneNode();
    }

    static void releaseNode(int id) {
    }

    static void releaseEffect(int id) {
    }

    static void loadResource(int kind, int id, int variants, int slot) {
        // Sheets are built lazily and never replaced, so a later request for the same id keeps the
        // first sheet. The colour wraps by id, so id 7 gets SHEET_COLORS[1]; variants and slot
        // play no part.
        if (sheets[id] == null) sheets[id] = new Font(SHEET_COLORS[id % SHEET_COLORS.length]);
    }

    static void copyItem(int[] from, int[] to) {
        // Copies only as many values as the shorter array holds; copying 8 values into 4 moves the
        // first 4, and a longer target keeps its remaining old values.
        System.arraycopy(from, 0, to, 0, Math.min(from.length, to.length));
    }

    static boolean canPickUp(int[] item) {
        return false;
    }

    static void releaseItem(int[][] records, int index) {
    }

    static int findItemIndex(int[][] records, int id) {
        return -1;
    }

    static int getItemRarity(int[][] records, int index) {
        return 0;
    }

    static int getItemRecord(int[][] records, int index, int field) {
        return 0;
    }

    static int getRecordField(int record, int field) {
        return 0;
    }

    static int getSubField(int value, int field) {
        return 0;
    }

    static void onConsumableUsed() {
    }

    static void refreshHud() {
    }

    static void setHudMode(int mode) {
    }

    static void beginMessage() {
    }

    static void appendMessage(int value) {
    }

    static void showMessage(Player2 player) {
    }

    static void showItemMessage(Object box, int kind, int[] item, int text) {
    }

    static void showPickupHint() {
    }

    static Popup createPopup(int type, int value, int kind, int x, int y) {
        // Each call gives a new Popup.
        return new Popup();
    }

    static void setExitTarget(int target) {
    }

    static void openPrompt(int text, int alt, int x, int y) {
    }

    static void playSound(int id) {
    }

    static int startSound(int id, int mode, int source) {
        return -1;
    }

    static void stopSound(int id, int handle) {
    }

    static boolean checkRect(short[] rect, int width, int height) {
        // Every rect passes.
        return true;
    }

    static void computeAnimRect(Font font, int anim, int frame, int flags) {
    }

    static void computeFrameRect(Font font, int anim) {
        // Frame 0 with no flags.
        computeFrameRect(font, anim, 0, 0);
    }

    static void computeFrameRect(Font font, int anim, int frame, int flags) {
        // A null font leaves frameRect as it was; otherwise the rect is for the frame placed at 0,
        // 0, which with Font's 8-pixel module is -4, -8, 8, 8.
        if (font != null) font.getFrameBounds(frameRect, font.getAnimFrame(anim, frame), 0, 0, flags);
    }

    static void applyViewClip(Graphics g) {
        // Clips to the whole virtual screen.
        g.setClip(0, 0, GameConfig.SCREEN_WIDTH, GameConfig.SCREEN_HEIGHT);
    }

    /**
     * Whether a node's rect (left, top, right, bottom) is on the screen; with no map art in the
     * tree, nothing is drawn over it.
     */
    static boolean drawRect(Graphics g, short[] rect, int x, int y) {
        // Visible when any part lies inside: right and bottom past 0, left and top before the
        // screen edge, so a rect ending exactly at 0 counts as off-screen. With the camera at its
        // start, rect (-10, 20, 5, 40) is visible.
        return toScreenX(rect[2]) > 0 && toScreenX(rect[0]) < GameConfig.SCREEN_WIDTH
                && toScreenY(rect[3]) > 0 && toScreenY(rect[1]) < GameConfig.SCREEN_HEIGHT;
    }

    static void setFrameSource(Font font, int anim, int frame, int flags) {
    }

    /**
     * No off-screen buffer exists, so its origin and size all read as 0.
     */
    static int bufferOrigin() {
        return 0;
    }

    static int bufferWidth() {
        return 0;
    }

    static int bufferHeight() {
        return 0;
    }

    static void setBlend(int x, int y, int width, int height, int alpha) {
    }

    static void drawBlended(Graphics g, int x, int y) {
    }
}
