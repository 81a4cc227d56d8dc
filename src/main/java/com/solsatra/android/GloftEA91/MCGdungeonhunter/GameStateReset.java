/*
 * Puts the static state of Entity, Player2, Game, GloftDH3M and SceneNode back to fixed starting
 * values through one static method, resetGameState. It uses plain assignments only. References to
 * loaded data are set to null, so that data has to be loaded again before use. Counters and timers
 * go to 0 and marker fields to -1 or other literals. Working arrays are replaced by new
 * zero-filled arrays of fixed size, and lookup tables are rebuilt from literals. No right-hand
 * side reads another field, so the order of the lines does not change the result; the method takes
 * no lock, so it is meant to run while no other thread reads these fields, and the first touch of
 * each class runs that class's static initializer before these values overwrite it.
 */
package com.solsatra.android.GloftEA91.MCGdungeonhunter;

import com.solsatra.android.GloftEA91.MCGdungeonhunter.Element;
import com.solsatra.android.GloftEA91.MCGdungeonhunter.Entity;
import com.solsatra.android.GloftEA91.MCGdungeonhunter.Game;
import com.solsatra.android.GloftEA91.MCGdungeonhunter.GloftDH3M;
import com.solsatra.android.GloftEA91.MCGdungeonhunter.Player2;
import com.solsatra.android.GloftEA91.MCGdungeonhunter.SceneNode;

/**
 * Resets all game-wide static state fields to their initial values.
 */
public class GameStateReset {

    /**
     * Instance fields of GameStateReset; resetGameState is static and neither reads nor writes
     * them, so a reset leaves their values as any instance set them.
     */
    char separator;
    int lastValue;
    boolean active;
    int frameCount;

    /**
     * Resets all static game state to initial defaults.
     * Clears cached arrays, tables, flags, and counters.
     */
    public static void resetGameState() {
        // Entity static tables
        if (Entity.tmpShorts != null) Entity.tmpShorts = null;
        // The id counter restarts from 9999 rather than 0; it is the only Entity counter in this
        // method given a non-zero start.
        Entity.idCounter = 9999;
        if (Entity.cameraBounds != null) Entity.cameraBounds = null;
        if (Entity.slotFlags != null) Entity.slotFlags = null;
        if (Entity.activeEntities != null) Entity.activeEntities = null;
        // Each Entity count is zeroed in the same pass that nulls its table
        // (activeEntities/activeCount, seqTable/seqCount, stepTable/stepCount, keyTable/keyCount,
        // triggerTable/triggerCount, spawnTable/spawnCount, portalTable/portalEntryCount,
        // itemTable/itemCount, rmTable/rmCount), so no count is left larger than zero for a table
        // that is now null.
        Entity.activeCount = 0;
        if (Entity.animTable != null) Entity.animTable = null;
        Entity.paused = false;
        Entity.cautious = false;
        Entity.seqTable = null;
        Entity.seqCount = 0;
        Entity.stepTable = null;
        Entity.stepCount = 0;
        // Unlike the tables around them, curStep and curKey get fresh zero-filled arrays of 6 and
        // 3 ints instead of null, so they can be indexed straight after a reset while stepTable
        // and keyTable need loading first.
        Entity.curStep = new int[6];
        Entity.keyTable = null;
        Entity.keyCount = 0;
        Entity.curKey = new int[3];
        Entity.triggerTable = null;
        Entity.triggerCount = 0;
        Entity.spawnTable = null;
        Entity.spawnCount = 0;
        Entity.portalTable = null;
        Entity.portalEntryCount = 0;
        Entity.itemTable = null;
        Entity.itemCount = 0;
        Entity.frameData = null;
        if (Entity.animCounts != null) Entity.animCounts = null;
        if (Entity.rmTable != null) Entity.rmTable = null;
        Entity.rmCount = 0;

        // Player2 static fields
        if (Player2.imageCache != null) Player2.imageCache = null;
        // The image, palette, frame and module caches are only released here; nothing in this
        // method refills them.
        if (Player2.paletteCache != null) Player2.paletteCache = null;
        if (Player2.frameCache != null) Player2.frameCache = null;
        if (Player2.moduleCache != null) Player2.moduleCache = null;
        if (Player2.layerData != null) Player2.layerData = null;
        // layerOffsets is replaced by 13 zeros rather than nulled, while layerData and tileData
        // beside it are dropped.
        Player2.layerOffsets = new int[13];
        if (Player2.tileData != null) Player2.tileData = null;
        // The ten action values come only from this literal, so editing it changes what every
        // reset restores.
        Player2.actionIds = new int[]{23, 114, 115, 116, 117, 118, 119, 120, 121, 25};
        // startMode restarts at 2, not 0.
        Player2.startMode = 2;
        // The eight masks are distinct powers of two (1, 2, 4, 16, 32, 64, 256, 512), so any
        // subset can be ORed into one int and each tested with AND without overlap; 8 and 128 are
        // not among them.
        Player2.directionMasks = new int[]{1, 32, 256, 4, 512, 2, 64, 16};
        // A fresh 16-int buffer with directionCount at 0 means the buffer starts empty and
        // zero-filled.
        Player2.directionBuffer = new int[16];
        Player2.directionCount = 0;
        // The five path arrays are released together here; the matching open and closed counts are
        // zeroed further down.
        if (Player2.pathNodes != null) Player2.pathNodes = null;
        if (Player2.pathCosts != null) Player2.pathCosts = null;
        if (Player2.pathParents != null) Player2.pathParents = null;
        if (Player2.pathFlags != null) Player2.pathFlags = null;
        if (Player2.pathQueue != null) Player2.pathQueue = null;
        // Read as eight consecutive pairs, pairs 0 to 3 have one non-zero entry of ±1536 and pairs
        // 4 to 7 have two, e.g. pair 4 is (-1536, -1536) and pair 7 is (1536, 1536).
        Player2.directionOffsets = new int[]{0, -1536, 0, 1536, -1536, 0, 1536, 0, -1536, -1536, 1536, -1536, -1536, 1536, 1536, 1536};
        // Same sign pattern as directionOffsets pair for pair, with 1408 in place of 1536, so the
        // two tables stay parallel only if both are edited together.
        Player2.directionOffsetsShort = new int[]{0, -1408, 0, 1408, -1408, 0, 1408, 0, -1408, -1408, 1408, -1408, -1408, 1408, 1408, 1408};
        // These sixteen values equal Game.directionScreenOffsets set further down, but each line
        // builds its own array, so changing one leaves the other as it was.
        Player2.screenOffsets = new int[]{0, -22, 0, 22, -44, 0, 44, 0, -22, -11, 22, -11, -22, 11, 22, 11};
        // Rows 0 to 3 hold two indices from 4 to 7 and rows 4 to 7 hold one.
        Player2.sideDirections = new int[][]{{4, 5}, {6, 7}, {4, 6}, {5, 7}, {6}, {7}, {4}, {5}};
        // Using the pairs of directionOffsets, each row lists the two directions whose pair has a
        // zero dot product with the row's own: row 4 is (-1536, -1536), and its entries 5 and 6
        // are (1536, -1536) and (-1536, 1536), giving -1536·1536 + 1536·1536 = 0 for both.
        Player2.perpendicularDirections = new int[][]{{2, 3}, {2, 3}, {0, 1}, {0, 1}, {5, 6}, {4, 7}, {4, 7}, {5, 6}};
        // Rows 0 to 3 are the row's own index followed by sideDirections of the same row, e.g. {4,
        // 5} becomes {0, 4, 5}; rows 4 to 7 hold only the own index.
        Player2.directionGroups = new int[][]{{0, 4, 5}, {1, 6, 7}, {2, 4, 6}, {3, 5, 7}, {4}, {5}, {6}, {7}};
        // Rows 0 to 3 equal directionGroups. Row k for k from 4 to 7 is k followed by the two rows
        // from 0 to 3 whose sideDirections contain k, e.g. 4 appears in sideDirections rows 0 and
        // 2, giving {4, 0, 2}.
        Player2.directionNeighbours = new int[][]{{0, 4, 5}, {1, 6, 7}, {2, 4, 6}, {3, 5, 7}, {4, 0, 2}, {5, 0, 3}, {6, 1, 2}, {7, 1, 3}};
        // A permutation of 0 to 7: each index appears exactly once.
        Player2.directionOrder = new int[]{0, 5, 3, 7, 1, 6, 2, 4};
        Player2.targetPoint = new int[2];
        Player2.pathFound = false;
        Player2.pathBlocked = false;
        // Open and closed lists are released here and their counts are zeroed a few lines below,
        // so both lists read as empty after a reset.
        if (Player2.openList != null) Player2.openList = null;
        if (Player2.closedList != null) Player2.closedList = null;
        if (Player2.visitedCells != null) Player2.visitedCells = null;
        Player2.openCount = 0;
        Player2.closedCount = 0;
        // The collision and height data are dropped together with layerCount going to 0, so no
        // layer count survives its arrays.
        if (Player2.collisionMap != null) Player2.collisionMap = null;
        if (Player2.collisionLayers != null) Player2.collisionLayers = null;
        if (Player2.heightMap != null) Player2.heightMap = null;
        if (Player2.heightLayers != null) Player2.heightLayers = null;
        Player2.layerCount = 0;
        if (Player2.triggerData != null) Player2.triggerData = null;
        Player2.triggerCount = 0;
        // Both pools get new 18-slot arrays whose slots are all null, and with poolSize, poolHead,
        // poolTail and entityPoolSize at 0 they start empty. The old arrays are not walked, so
        // objects left in them simply become unreachable through these fields.
        Player2.activeInstance = null;
        Player2.instancePool = new Player2[18];
        Player2.poolSize = 0;
        Player2.poolHead = 0;
        Player2.poolTail = 0;
        Player2.entityPool = new Entity[18];
        Player2.entityPoolSize = 0;
        // poolLocked is cleared whatever its value, so the pool is unlocked after a reset even if
        // the reset ran while it was locked.
        Player2.poolLocked = false;
        // Three rows of 25 ints. Rows 0 and 1 are identical, and row 2 differs from them only at
        // index 0 and at indices 18 and 19. The rows are restored verbatim on every reset.
        Player2.presetTable = new int[][]{
            {0x28, 0x2A, 0x33, 0x100, 0x0A8, 0x1E00, 0x6200, 0x000, 0x100, 0x25, 0x00, 0x100, 0x26, 0x80, 0x00, 0x100, 0x27, 0x200, 0x43, 0x44, 0x00, 0x00, 0x41, 0x19, 0x100},
            {0x28, 0x2A, 0x33, 0x100, 0x0A8, 0x1E00, 0x6200, 0x000, 0x100, 0x25, 0x00, 0x100, 0x26, 0x80, 0x00, 0x100, 0x27, 0x200, 0x43, 0x44, 0x00, 0x00, 0x41, 0x19, 0x100},
            {0x29, 0x2A, 0x33, 0x100, 0x0A8, 0x1E00, 0x6200, 0x000, 0x100, 0x25, 0x00, 0x100, 0x26, 0x80, 0x00, 0x100, 0x27, 0x200, 0x45, 0x46, 0x00, 0x00, 0x41, 0x19, 0x100}
        };
        Player2.presetIndex = 0;
        Player2.presetFrame = 0;
        Player2.presetTimer = 0;
        Player2.presetFlags = 0;

        // Game static fields
        if (Game.sceneCache != null) Game.sceneCache = null;
        // Four null scene-node slots and four false visibility flags, so the two arrays keep the
        // same length.
        Game.sceneNodes = new SceneNode[4];
        Game.sceneNodeVisible = new boolean[]{false, false, false, false};
        if (Game.bgImage != null) Game.bgImage = null;
        if (Game.bgPalette != null) Game.bgPalette = null;
        if (Game.fgImage != null) Game.fgImage = null;
        if (Game.fgPalette != null) Game.fgPalette = null;
        if (Game.tileImage != null) Game.tileImage = null;
        if (Game.tilePalette != null) Game.tilePalette = null;
        // tileFlags and tileIds are both 64 long, and tileCount 0 marks none of their entries as
        // used.
        Game.tileCount = 0;
        Game.tileFlags = new byte[64];
        Game.tileIds = new int[64];
        Game.tileOffsetX = 0;
        Game.tileOffsetY = 0;
        Game.tileFrame = 0;
        Game.frameCounter = 0;
        Game.paused = false;
        Game.pauseRequested = false;
        if (Game.pauseMenu != null) Game.pauseMenu = null;
        // The current, previous and next state all go to 0, and stateTimer, stateFrame and
        // subState also go to 0, so all state bookkeeping restarts together.
        Game.gameState = 0;
        Game.previousState = 0;
        Game.nextState = 0;
        Game.stateTimer = 0;
        Game.stateFrame = 0;
        Game.subState = 0;
        // Only the references to sound and music data and players are cleared; no method is called
        // on the old objects.
        if (Game.soundData != null) Game.soundData = null;
        if (Game.soundPlayers != null) Game.soundPlayers = null;
        if (Game.musicData != null) Game.musicData = null;
        if (Game.musicPlayer != null) Game.musicPlayer = null;
        if (Game.textBuffer != null) Game.textBuffer = null;
        if (Game.fontImage != null) Game.fontImage = null;
        if (Game.fontMetrics != null) Game.fontMetrics = null;
        Game.textDirty = false;
        Game.textLength = 0;
        if (Game.textLines != null) Game.textLines = null;
        // selectedLine and highlightedLine use -1, a value no array index can equal, while
        // lineCount and scrollOffset use 0.
        Game.selectedLine = -1;
        Game.lineCount = 0;
        Game.scrollOffset = 0;
        Game.highlightedLine = -1;
        // One of the few Game flags reset to true; minimapEnabled, inputEnabled, soundEnabled,
        // autoTarget and the three puzzle options are the others.
        Game.textVisible = true;
        Game.textTimer = 0;
        Game.textSpeed = 0;
        if (Game.dialogData != null) Game.dialogData = null;
        if (Game.dialogOptions != null) Game.dialogOptions = null;
        if (Game.dialogPortrait != null) Game.dialogPortrait = null;
        if (Game.dialogSpeaker != null) Game.dialogSpeaker = null;
        Game.dialogActive = false;
        Game.dialogIndex = 0;
        Game.dialogCount = 0;
        Game.dialogChoice = 0;
        Game.dialogTimer = 0;
        Game.cameraX = 0;
        Game.cameraY = 0;
        // Game.cameraBounds gets a fresh four-zero array, unlike Entity.cameraBounds, which is
        // nulled near the top; viewport gets the same zero content through new int[4].
        Game.cameraBounds = new int[]{0, 0, 0, 0};
        Game.viewport = new int[4];
        Game.shakeTimer = 0;
        Game.shakeOffsets = new int[]{0, 0, 0, 0};
        Game.shakePower = 0;
        Game.zoomLevel = 0;
        Game.zoomTarget = 0;
        if (Game.mapData != null) Game.mapData = null;
        if (Game.mapLayers != null) Game.mapLayers = null;
        if (Game.mapCollision != null) Game.mapCollision = null;
        if (Game.mapTriggers != null) Game.mapTriggers = null;
        if (Game.mapObjects != null) Game.mapObjects = null;
        if (Game.mapSpawns != null) Game.mapSpawns = null;
        if (Game.mapDoors != null) Game.mapDoors = null;
        if (Game.mapItems != null) Game.mapItems = null;
        if (Game.mapDecor != null) Game.mapDecor = null;
        Game.mapWidth = 0;
        Game.mapHeight = 0;
        Game.mapId = 0;
        if (Game.roomData != null) Game.roomData = null;
        if (Game.roomLinks != null) Game.roomLinks = null;
        if (Game.roomVisited != null) Game.roomVisited = null;
        if (Game.roomNames != null) Game.roomNames = null;
        Game.minimapEnabled = true;
        if (Game.minimapImage != null) Game.minimapImage = null;
        if (Game.minimapIcons != null) Game.minimapIcons = null;
        if (Game.minimapMarks != null) Game.minimapMarks = null;
        Game.minimapScale = 0;
        if (Game.enemyData != null) Game.enemyData = null;
        Game.enemyCount = 0;
        if (Game.enemyTypes != null) Game.enemyTypes = null;
        if (Game.enemyStats != null) Game.enemyStats = null;
        if (Game.enemyDrops != null) Game.enemyDrops = null;
        if (Game.enemyAnims != null) Game.enemyAnims = null;
        if (Game.enemySounds != null) Game.enemySounds = null;
        Game.bossId = 0;
        if (Game.bossData != null) Game.bossData = null;
        Game.bossPhase = 0;
        if (Game.itemData != null) Game.itemData = null;
        if (Game.itemNames != null) Game.itemNames = null;
        if (Game.itemIcons != null) Game.itemIcons = null;
        if (Game.itemPrices != null) Game.itemPrices = null;
        if (Game.itemStats != null) Game.itemStats = null;
        if (Game.itemSets != null) Game.itemSets = null;
        if (Game.inventory != null) Game.inventory = null;
        if (Game.equipment != null) Game.equipment = null;
        if (Game.quickSlots != null) Game.quickSlots = null;
        if (Game.skillData != null) Game.skillData = null;
        if (Game.skillNames != null) Game.skillNames = null;
        if (Game.skillIcons != null) Game.skillIcons = null;
        if (Game.skillLevels != null) Game.skillLevels = null;
        if (Game.skillCooldowns != null) Game.skillCooldowns = null;
        // Progress figures such as gold, experience, level and kills are cleared in memory only;
        // nothing here saves them first.
        Game.gold = 0;
        Game.gems = 0;
        Game.experience = 0;
        Game.level = 0;
        Game.skillPoints = 0;
        Game.kills = 0;
        Game.deaths = 0;
        Game.potionsUsed = 0;
        Game.chestsOpened = 0;
        Game.secretsFound = 0;
        Game.playTime = 0;
        if (Game.statsTable != null) Game.statsTable = null;
        // bestTime starts at a large positive value instead of 0, unlike the other statistics
        // around it.
        Game.bestTime = 0x10000000;
        // lastCheckpoint uses -1 while checkpointCount is 0.
        Game.lastCheckpoint = -1;
        Game.checkpointCount = 0;
        Game.questId = 0;
        Game.questStep = 0;
        Game.questProgress = 0;
        Game.comboCount = 0;
        Game.comboTimer = 0;
        Game.comboBest = 0;
        Game.damageDealt = 0;
        Game.damageTaken = 0;
        Game.hitCount = 0;
        Game.hudValues = new int[4];
        if (Game.hudImage != null) Game.hudImage = null;
        Game.hudAlpha = 0;
        Game.hudHidden = false;
        if (Game.buttonImages != null) Game.buttonImages = null;
        if (Game.buttonRects != null) Game.buttonRects = null;
        if (Game.buttonLabels != null) Game.buttonLabels = null;
        if (Game.buttonStates != null) Game.buttonStates = null;
        if (Game.joystickImage != null) Game.joystickImage = null;
        if (Game.joystickRect != null) Game.joystickRect = null;
        if (Game.joystickKnob != null) Game.joystickKnob = null;
        Game.joystickAngle = 0;
        if (Game.touchPoints != null) Game.touchPoints = null;
        if (Game.touchIds != null) Game.touchIds = null;
        if (Game.touchStart != null) Game.touchStart = null;
        if (Game.touchTimes != null) Game.touchTimes = null;
        if (Game.gestureData != null) Game.gestureData = null;
        if (Game.gestureTrail != null) Game.gestureTrail = null;
        Game.touchDelta = new int[2];
        if (Game.keyMap != null) Game.keyMap = null;
        // The three four-element tables follow fixed rules: softKeys[i] = i + 4, reverseIndices[i]
        // = 3 - i and slotNumbers[i] = i + 1, e.g. index 0 gives 4, 3 and 1.
        Game.softKeys = new int[]{4, 5, 6, 7};
        Game.reverseIndices = new int[]{3, 2, 1, 0};
        Game.slotNumbers = new int[]{1, 2, 3, 4};
        // menuValues has 9 ints, the same length as menuStringIds set further down.
        Game.menuValues = new int[9];
        Game.menuSelection = -1;
        if (Game.menuItems != null) Game.menuItems = null;
        if (Game.menuLabels != null) Game.menuLabels = null;
        if (Game.menuIcons != null) Game.menuIcons = null;
        if (Game.menuRects != null) Game.menuRects = null;
        if (Game.menuStack != null) Game.menuStack = null;
        Game.menuDepth = 0;
        if (Game.menuBackground != null) Game.menuBackground = null;
        Game.menuPrevious = -1;
        if (Game.optionsData != null) Game.optionsData = null;
        if (Game.optionsLabels != null) Game.optionsLabels = null;
        if (Game.optionsValues != null) Game.optionsValues = null;
        // languageNames and languageCodes are nulled without a null check; the result is the same
        // as with one.
        Game.languageNames = null;
        Game.languageCodes = null;
        if (Game.creditsText != null) Game.creditsText = null;
        if (Game.creditsImages != null) Game.creditsImages = null;
        if (Game.helpPages != null) Game.helpPages = null;
        Game.helpPage = 0;
        Game.creditsScroll = 0;
        Game.creditsTimer = 0;
        if (Game.saveData != null) Game.saveData = null;
        // Six save-slot values are zeroed by allocating a new array, and saveSlot and saveDirty
        // restart at 0 and false.
        Game.saveSlots = new int[6];
        Game.saveSlot = 0;
        Game.saveDirty = false;
        Game.lastSaveTime = 0;
        if (Game.saveBuffer != null) Game.saveBuffer = null;
        // loadStartTime starts at -1 and autoSaveInterval at 5000 rather than 0.
        Game.loadStartTime = -1;
        Game.autoSaveInterval = 5000;
        Game.loadProgress = 0;
        Game.loadStep = 0;
        Game.loadTotal = 0;
        if (Game.loadingImage != null) Game.loadingImage = null;
        if (Game.loadingTips != null) Game.loadingTips = null;
        // Four parallel 8-int particle arrays with particleCount 0; type, colour and owner use -1
        // instead.
        Game.particleX = new int[8];
        Game.particleY = new int[8];
        Game.particleSpeed = new int[8];
        Game.particleLife = new int[8];
        Game.particleType = -1;
        Game.particleColor = -1;
        Game.particleOwner = -1;
        Game.particleCount = 0;
        if (Game.effectData != null) Game.effectData = null;
        Game.effectCount = 0;
        Game.effectsEnabled = false;
        Game.statusText = new String();
        Game.statusTimer = -1;
        Game.statusVisible = false;
        Game.statusBlinking = false;
        // difficulty restarts at 2, and difficultyTable is rebuilt with six fixed values.
        Game.difficulty = 2;
        Game.difficultyTable = new int[]{0x12, 0x91, 0x0F, 0x0B1, 0x0D, 0x0D1};
        Game.hitFlashTimer = 0;
        Game.hitFlashColor = 0;
        Game.fadeAlpha = 0;
        Game.fadeTarget = 0;
        Game.fadeSpeed = 0;
        // All screen position, size and centre fields go to 0; nothing in this method recomputes
        // them.
        Game.screenX = 0;
        Game.screenY = 0;
        Game.screenWidth = 0;
        Game.screenHeight = 0;
        Game.screenCenterX = 0;
        Game.screenCenterY = 0;
        Game.scrollX = 0;
        Game.scrollY = 0;
        Game.scrollSpeed = 0;
        Game.scrolling = false;
        Game.dragging = false;
        Game.dragStartX = 0;
        Game.dragStartY = 0;
        Game.dragX = 0;
        Game.dragY = 0;
        Game.dragDistance = 0;
        Game.dragTime = 0;
        Game.dragVelocity = 0;
        // tutorialStep uses -1 while the other tutorial fields use 0 and false.
        if (Game.tutorialData != null) Game.tutorialData = null;
        Game.tutorialStep = -1;
        Game.tutorialTimer = 0;
        Game.tutorialArrowX = 0;
        Game.tutorialArrowY = 0;
        Game.tutorialBoxX = 0;
        Game.tutorialBoxY = 0;
        Game.tutorialBoxWidth = 0;
        Game.tutorialBoxHeight = 0;
        Game.tutorialFlags = 0;
        Game.tutorialActive = false;
        // Achievement flags and progress get fresh 200-byte zero arrays, so in-memory achievement
        // progress is gone after a reset.
        Game.achievementFlags = new byte[200];
        Game.achievementProgress = new byte[200];
        Game.achievementCount = 0;
        Game.achievementShown = false;
        Game.achievementTimer = 0;
        Game.achievementUnlocked = false;
        Game.achievementsSynced = false;
        if (Game.achievementIcons != null) Game.achievementIcons = null;
        Game.popupVisible = false;
        Game.popupTimer = 0;
        Game.popupType = -1;
        Game.popupState = 0;
        Game.popupResult = -1;
        Game.popupText = null;
        Game.popupLines = 0;
        if (Game.shopItems != null) Game.shopItems = null;
        if (Game.shopPrices != null) Game.shopPrices = null;
        if (Game.shopIcons != null) Game.shopIcons = null;
        if (Game.shopNames != null) Game.shopNames = null;
        if (Game.shopDescriptions != null) Game.shopDescriptions = null;
        if (Game.shopCategories != null) Game.shopCategories = null;
        Game.shopSelection = 0;
        Game.shopScroll = 0;
        Game.shopPage = 0;
        Game.shopPageCount = 0;
        Game.shopCategory = 0;
        Game.shopQuantity = 0;
        if (Game.forgeItems != null) Game.forgeItems = null;
        if (Game.forgeCosts != null) Game.forgeCosts = null;
        if (Game.forgeResults != null) Game.forgeResults = null;
        if (Game.forgeIcons != null) Game.forgeIcons = null;
        if (Game.gemSlots != null) Game.gemSlots = null;
        if (Game.gemIcons != null) Game.gemIcons = null;
        Game.forgeSelection = 0;
        Game.forgeScroll = 0;
        Game.forgeState = 0;
        Game.forgeReady = false;
        Game.forgeFailed = false;
        Game.forgeDone = false;
        Game.mapOpen = false;
        Game.mapCursorX = 0;
        Game.mapCursorY = 0;
        Game.mapScrollX = 0;
        Game.mapScrollY = 0;
        Game.mapZoom = 0;
        Game.mapFloor = 0;
        Game.mapFloorCount = 0;
        Game.mapSelectedRoom = -1;
        Game.inventoryOpen = false;
        Game.inventoryScroll = 0;
        Game.inventorySorted = false;
        Game.inventoryFull = false;
        Game.inventorySelection = 0;
        Game.inventoryCount = 0;
        Game.equipmentChanged = false;
        Game.equipmentSlot = 0;
        Game.skillTreeOpen = false;
        Game.skillSelection = 0;
        Game.skillScroll = 0;
        Game.skillUpgraded = false;
        // skillAssigned and skillTimers are parallel two-element arrays.
        Game.skillAssigned = new int[2];
        Game.skillTimers = new int[2];
        Game.statsPage = 0;
        Game.statsScroll = 0;
        Game.statsSelection = 0;
        Game.statsCount = 0;
        Game.lastItemPicked = -1;
        Game.lastEnemyKilled = -1;
        Game.lastSkillUsed = -1;
        Game.lastDamageSource = -1;
        Game.lastDoorUsed = -1;
        Game.playerName = "";
        Game.sessionStart = 0;
        Game.sessionTime = 0;
        Game.onlineEnabled = false;
        Game.onlineConnected = false;
        Game.onlineBusy = false;
        Game.onlineState = 0;
        // onlineScores holds 11 ints; the leaderboard score and rank arrays hold 3 each.
        Game.onlineScores = new int[11];
        Game.onlineRank = 0;
        Game.leaderboardOpen = false;
        Game.leaderboardScores = new int[3];
        Game.leaderboardRanks = new int[3];
        if (Game.leaderboardNames != null) Game.leaderboardNames = null;
        if (Game.leaderboardIcons != null) Game.leaderboardIcons = null;
        if (Game.newsData != null) Game.newsData = null;
        if (Game.newsTitles != null) Game.newsTitles = null;
        if (Game.newsImages != null) Game.newsImages = null;
        if (Game.promoData != null) Game.promoData = null;
        if (Game.promoImages != null) Game.promoImages = null;
        if (Game.promoLinks != null) Game.promoLinks = null;
        if (Game.bannerImage != null) Game.bannerImage = null;
        if (Game.bannerText != null) Game.bannerText = null;
        if (Game.bannerRect != null) Game.bannerRect = null;
        Game.bannerVisible = false;
        Game.promoVisible = false;
        if (Game.cinematicData != null) Game.cinematicData = null;
        Game.cinematicId = -1;
        // cinematicSpeed and cinematicBarHeight get non-zero literals, and cinematicId gets -1.
        Game.cinematicSpeed = 12;
        Game.cinematicFrame = 0;
        if (Game.cinematicActors != null) Game.cinematicActors = null;
        Game.cinematicStep = 0;
        Game.cinematicTimer = 0;
        Game.cinematicCameraX = 0;
        Game.cinematicCameraY = 0;
        Game.cinematicBarHeight = 0x89;
        Game.cinematicFlags = 0;
        if (Game.subtitleText != null) Game.subtitleText = null;
        if (Game.subtitleTimes != null) Game.subtitleTimes = null;
        if (Game.subtitleSpeakers != null) Game.subtitleSpeakers = null;
        Game.subtitleIndex = 0;
        Game.subtitleTimer = 0;
        // eventFlags is a fresh array of 21 zeros.
        Game.eventFlags = new int[21];
        Game.eventId = 0;
        Game.eventStep = 0;
        Game.eventTimer = 0;
        Game.eventRunning = false;
        if (Game.eventQueue != null) Game.eventQueue = null;
        Game.eventSkippable = false;
        // pendingEvent and pendingEventParam use -1.
        Game.pendingEvent = -1;
        Game.pendingEventParam = -1;
        Game.inputEnabled = true;
        Game.soundEnabled = true;
        Game.inputBuffer = new int[4];
        // Menu text is kept as tables of short ids. yesNoStrings and retryStrings have equal
        // contents but are separate arrays, and confirmStrings holds 0x19 twice, the value that
        // also forms backStrings.
        Game.mainMenuStrings = new short[]{0x4E8, 0x40A, 0x409, 0x40C, 0x40D, 0x40E};
        Game.pauseMenuStrings = new short[]{0x02, 0x46A, 0x03, 0x40C, 0x40D, 0x400};
        Game.confirmStrings = new short[]{0x33, 0x19, 0x32, 0x19};
        Game.gameOverStrings = new short[]{0x0C3, 0x453, 0x34, 0x19, 0x0C7, 0x437};
        Game.optionStrings = new short[]{0x0C8, 0x0C9, 0x0CA, 0x0CC, 0x0CD, 0x0CF, 0x0CB, 0x0D0, 0x0CE, 0x0D1, 0x0D2};
        Game.backStrings = new short[]{0x19};
        Game.yesNoStrings = new short[]{0x0B, 0x0D};
        Game.okStrings = new short[]{0x0E};
        // The only negative ids among these tables.
        Game.specialStrings = new short[]{-9, -10, -11, -12};
        Game.tipStrings = new short[]{0x43B, 0x43C, 0x43D};
        Game.retryStrings = new short[]{0x0B, 0x0D};
        if (Game.menuTextCache != null) Game.menuTextCache = null;
        if (Game.menuWidths != null) Game.menuWidths = null;
        if (Game.menuHeights != null) Game.menuHeights = null;
        if (Game.menuPositions != null) Game.menuPositions = null;
        if (Game.menuAnimations != null) Game.menuAnimations = null;
        Game.menuAnimFrame = 0;
        if (Game.menuCursor != null) Game.menuCursor = null;
        // menuStringIds has 9 entries, matching menuValues.
        Game.menuStringIds = new short[9];
        if (Game.lootData != null) Game.lootData = null;
        if (Game.lootX != null) Game.lootX = null;
        if (Game.lootY != null) Game.lootY = null;
        if (Game.lootTimers != null) Game.lootTimers = null;
        if (Game.lootTypes != null) Game.lootTypes = null;
        if (Game.lootValues != null) Game.lootValues = null;
        if (Game.lootImages != null) Game.lootImages = null;
        if (Game.projectileData != null) Game.projectileData = null;
        if (Game.projectileX != null) Game.projectileX = null;
        if (Game.projectileY != null) Game.projectileY = null;
        if (Game.projectileSpeeds != null) Game.projectileSpeeds = null;
        if (Game.projectileOwners != null) Game.projectileOwners = null;
        if (Game.projectileTypes != null) Game.projectileTypes = null;
        if (Game.projectileTimers != null) Game.projectileTimers = null;
        if (Game.projectileImages != null) Game.projectileImages = null;
        if (Game.projectileTrails != null) Game.projectileTrails = null;
        // Projectile and loot counts are zeroed after their arrays are released.
        Game.projectileCount = 0;
        Game.lootCount = 0;
        Game.selectedTarget = null;
        Game.targetX = 0;
        Game.targetY = 0;
        Game.targetDistance = 0;
        Game.targetTimer = 0;
        Game.targetLocked = false;
        // Applying the table twice returns the start: opposite[opposite[i]] == i, e.g. 4 gives 7
        // and 7 gives 4.
        Game.oppositeDirections = new int[]{1, 0, 3, 2, 7, 6, 5, 4};
        // Rows 0 to 3 hold two indices from 0 to 3 and rows 4 to 7 two from 4 to 7.
        Game.sideDirectionPairs = new int[][]{{2, 3}, {3, 2}, {1, 0}, {0, 1}, {6, 5}, {4, 7}, {7, 4}, {5, 6}};
        // Every entry lies between 4 and 7, and rows 4 to 7 equal rows 4 to 7 of
        // sideDirectionPairs.
        Game.diagonalDirectionPairs = new int[][]{{6, 7}, {5, 4}, {7, 5}, {4, 6}, {6, 5}, {4, 7}, {7, 4}, {5, 6}};
        // Rows 0 to 3 are each an ordering of 4 to 7, and rows 4 to 7 an ordering of 0 to 3.
        Game.directionPriorities = new int[][]{{4, 5, 6, 7}, {7, 6, 5, 4}, {6, 4, 7, 5}, {5, 7, 4, 6}, {2, 0, 1, 3}, {0, 3, 2, 1}, {1, 2, 3, 0}, {3, 1, 0, 2}};
        // Read as pairs, pair i and pair oppositeDirections[i] are negatives of each other: pair 4
        // is (-22, -11) and pair 7 is (22, 11).
        Game.directionScreenOffsets = new int[]{0, -22, 0, 22, -44, 0, 44, 0, -22, -11, 22, -11, -22, 11, 22, 11};
        // Read as pairs, every entry is -1, 0 or 1, and pair i negates pair oppositeDirections[i]:
        // pair 0 is (-1, -1) and pair 1 is (1, 1).
        Game.directionSteps = new int[]{-1, -1, 1, 1, -1, 1, 1, -1, -1, 0, 0, -1, 0, 1, 1, 0};
        // autoTarget is on while autoTargetId is -1.
        Game.autoTarget = true;
        Game.autoTargetId = -1;
        Game.autoTargetTimer = 0;
        Game.hoveredObject = null;
        Game.pressedObject = null;
        Game.objectPressed = false;
        Game.pressTimer = 0;
        Game.pressedId = -1;
        Game.longPress = false;
        Game.longPressTimer = 0;
        Game.interactionId = -1;
        if (Game.trapData != null) Game.trapData = null;
        if (Game.trapStates != null) Game.trapStates = null;
        if (Game.trapTimers != null) Game.trapTimers = null;
        if (Game.trapImages != null) Game.trapImages = null;
        if (Game.trapRects != null) Game.trapRects = null;
        // objectStates and objectTimers are parallel 74-int arrays.
        Game.objectStates = new int[74];
        Game.objectTimers = new int[74];
        if (Game.doorData != null) Game.doorData = null;
        if (Game.doorStates != null) Game.doorStates = null;
        Game.doorCount = 0;
        Game.trapCount = 0;
        if (Game.lightData != null) Game.lightData = null;
        if (Game.lightImages != null) Game.lightImages = null;
        Game.lightSource = -1;
        Game.lightTarget = -1;
        Game.lightRadius = 0;
        Game.weatherType = -1;
        Game.weatherTimer = 0;
        Game.ambientSound = -1;
        Game.ambientMusic = -1;
        Game.currentMusic = -1;
        Game.musicName = null;
        // volumeLevels gets 12 zeros, and maxChannels is set to 10.
        Game.volumeLevels = new int[12];
        Game.musicPaused = false;
        Game.queuedSound = -1;
        Game.soundVolume = 0;
        Game.musicVolume = 0;
        Game.maxChannels = 10;
        Game.lastSoundTime = 0;
        Game.vibrationId = -1;
        // vibrationPattern and pendingPattern use -2, not the -1 used by the other vibration and
        // sound markers.
        Game.vibrationPattern = -2;
        Game.vibrationTimer = 0;
        Game.vibrationStrength = 0;
        Game.vibrationEnabled = false;
        Game.vibrating = false;
        Game.pendingPattern = -2;
        Game.ratingPrompt = -1;
        Game.ratingCounter = 0;
        if (Game.dailyRewards != null) Game.dailyRewards = null;
        if (Game.dailyIcons != null) Game.dailyIcons = null;
        Game.dailyDay = -1;
        Game.dailyTimer = 0;
        Game.dailyStreak = 0;
        Game.dailyClaimed = 0;
        Game.dailyState = 0;
        Game.dailyAvailable = false;
        Game.arenaRound = 0;
        Game.arenaWave = -1;
        Game.arenaBest = -1;
        if (Game.arenaEnemies != null) Game.arenaEnemies = null;
        if (Game.arenaRewards != null) Game.arenaRewards = null;
        if (Game.arenaSpawns != null) Game.arenaSpawns = null;
        if (Game.arenaTimers != null) Game.arenaTimers = null;
        if (Game.arenaScores != null) Game.arenaScores = null;
        if (Game.arenaNames != null) Game.arenaNames = null;
        if (Game.arenaImages != null) Game.arenaImages = null;
        Game.arenaScore = 0;
        Game.arenaTimer = 0;
        Game.arenaActive = false;
        Game.arenaResult = -1;
        Game.arenaReward = -1;
        Game.arenaKills = 0;
        if (Game.puzzleData != null) Game.puzzleData = null;
        if (Game.puzzleImages != null) Game.puzzleImages = null;
        // puzzleGrid has 81 bytes and puzzleMoves 90 ints; puzzleSize is set to 18 separately and
        // is not derived from either length.
        Game.puzzleGrid = new byte[81];
        if (Game.puzzlePieces != null) Game.puzzlePieces = null;
        Game.puzzleMoves = new int[90];
        Game.puzzleMoveCount = 0;
        Game.puzzleSolved = false;
        Game.puzzleCursorX = 0;
        Game.puzzleCursorY = 0;
        if (Game.puzzleHints != null) Game.puzzleHints = null;
        Game.puzzleHintShown = false;
        Game.puzzleSoundOn = true;
        Game.puzzleTimerOn = true;
        Game.puzzleUndoOn = true;
        Game.puzzleTime = 0;
        Game.puzzleBestTime = 0;
        Game.puzzleScore = 0;
        Game.puzzleLevel = 0;
        Game.puzzleSize = 18;
        Game.puzzleState = 0;
        if (Game.companionData != null) Game.companionData = null;
        Game.companionName = null;
        Game.companionImage = null;
        Game.companionAnim = null;
        Game.companionStats = new int[4];
        Game.companionLevel = 0;
        Game.companionState = 0;
        if (Game.petData != null) Game.petData = null;
        if (Game.petImages != null) Game.petImages = null;
        if (Game.petNames != null) Game.petNames = null;
        if (Game.petStats != null) Game.petStats = null;
        if (Game.petSkills != null) Game.petSkills = null;
        Game.petActive = false;
        Game.petSummoned = false;
        Game.petTimer = 0;
        if (Game.mountData != null) Game.mountData = null;
        if (Game.mountImages != null) Game.mountImages = null;
        Game.mounted = false;
        Game.mountAvailable = false;
        Game.mountSpeed = 0;
        Game.mountTimer = 0;
        Game.mountX = 0;
        Game.mountY = 0;
        if (Game.weaponTrail != null) Game.weaponTrail = null;
        Game.weaponTrailOn = false;
        Game.weaponTrailId = -1;
        // trailPoints is a fresh array of 640 zero shorts.
        Game.trailPoints = new short[640];
        if (Game.spellData != null) Game.spellData = null;
        // spellNames has two null entries, and spellEffects has two null rows, so
        // spellEffects[i][j] throws NullPointerException until a row is assigned.
        Game.spellNames = new String[2];
        Game.spellEffects = new int[2][];
        if (Game.spellImages != null) Game.spellImages = null;
        Game.spellCount = 0;
        Game.spellSelection = 0;
        Game.spellTimer = 0;
        if (Game.statusEffects != null) Game.statusEffects = null;
        // These status arrays are nulled without a null check; the result matches the checked
        // lines around them.
        Game.statusIcons = null;
        Game.statusNames = null;
        Game.statusTimers = null;
        Game.statusValues = null;
        Game.statusSources = null;
        Game.statusImages = null;
        // Eight null element slots, with elementSelection and focusedElement at -1.
        Game.elements = new Element[8];
        Game.elementSelection = -1;
        Game.elementCount = 0;
        Game.elementsVisible = false;
        Game.focusedElement = -1;
        Game.focusTimer = 0;
        // All link endpoints, type, state and owner use -1, and linkActive is false.
        Game.linkStart = -1;
        Game.linkEnd = -1;
        Game.linkType = -1;
        Game.linkState = -1;
        Game.linkOwner = -1;
        Game.linkActive = false;
        if (Game.portalData != null) Game.portalData = null;
        Game.portalCount = 0;
        Game.portalTimer = 0;
        Game.portalOpen = false;
        Game.portalTarget = 0;
        if (Game.rewardData != null) Game.rewardData = null;
        // Parallel four-entry arrays for reward amounts, types and flags.
        Game.rewardAmounts = new int[4];
        Game.rewardTypes = new int[4];
        Game.rewardFlags = new byte[4];
        Game.rewardSelected = -1;
        Game.rewardPending = -1;
        Game.rewardShown = false;
        Game.rewardClaimed = false;
        Game.rewardTimer = 0;
        Game.rewardDoubled = false;
        // rewardCooldown starts at -1000, a negative value unlike the other reward timers.
        Game.rewardCooldown = -1000;
        Game.rewardReady = false;
        if (Game.rewardImage != null) Game.rewardImage = null;
        Game.rewardId = -1;

        // GloftDH3M static fields
        if (GloftDH3M.cachedResource != null) GloftDH3M.cachedResource = null;
        // resourcesLoaded is cleared along with cachedResource, so the flag does not report a
        // resource the field no longer holds.
        GloftDH3M.resourcesLoaded = false;

        // SceneNode static fields
        if (SceneNode.spriteData != null) SceneNode.spriteData = null;
        // Only the sprite data and frame offsets of SceneNode are released; this method resets no
        // other SceneNode field.
        if (SceneNode.frameOffsets != null) SceneNode.frameOffsets = null;
    }
}
