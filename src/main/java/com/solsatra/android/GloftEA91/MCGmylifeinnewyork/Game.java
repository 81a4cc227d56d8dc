/*
 * Runs a small scene on the engine's frame loop. The constructor opens the loop, loads one tune
 * and the type blocks, fills the sprite table and builds a two-actor 16 by 16 map; updateFrame
 * then does the per-frame work in a fixed order. Actors, cellGrid, sprites and the map fields are
 * statics, so every GameActor and EventHandler call reaches the same state. Each frame the cells
 * are re-targeted, each actor is entered into its cell's slots, the cells are chained into rows by
 * buildDrawOrder, and every slot of every cell is dispatched. Most of the remaining methods answer
 * a fixed 0, false or null, or do nothing.
 */
package com.solsatra.android.GloftEA91.MCGmylifeinnewyork;

/**
 * Stand-in: the game's main class, its concrete engine (world and tile map, camera, actor
 * registries, quests, dialogs, save data, menus and the frame update); none of its logic is in the
 * tree. Only the members the present code calls, with default values, so that the engine runs.
 * In place of the game it holds a prop (type 24, in draw list 2) and a tile actor (type 22) on an
 * empty 16 x 16 map, placeholder sprite sheets (Level) and one tune (assets mylifeinnewyork/sounds,
 * its type in .../types): each frame clears the screen, ticks and draws the actors (the prop shows
 * as a placeholder box at 120, 160), dispatches the events of the map cells holding
 * actors row by row, asks a path for the prop and sound 0 when the select key pair goes down and
 * drains the sound queue.
 */
final class Game extends GameEngine {
    /**
     * updateFrame reads actors and cellGrid without null checks, so both must be assigned here
     * before the first frame.
     */
    Game(Object midlet, Object display) {
        super(midlet, display);
        // GameEngine's loop runs while loadState is 0 or more.
        loadState = 0;
        SoundPlayer.initPlayers();
        // Loads the tune under index 0; the select-key branch of updateFrame also passes 0 as the
        // first argument of playSlot.
        SoundPlayer.loadSound("/mylifeinnewyork/sounds", 0);
        loadResourceBlocks("/mylifeinnewyork/types");
        // Placeholder sheets, up to the second body sheet (391) that GameActor.drawActor reads.
        sprites = new Level[392];
        // Filling all 392 entries leaves no null in the table for any sheet index from 0 to 391.
        for (int i = 0; i < sprites.length; i++) {
            sprites[i] = new Level(i);
        }
        collisionMap = 16;
        mapCols = 16;
        // One byte per cell of the 16 by 16 map, 256 in all, each zero because Java zero-fills new
        // arrays.
        mapRows = new byte[16 * 16];
        // actors[0] is the prop that the select key later sends along a path; actors[1] gets draw
        // list -1 and a 19-entry parameter array of zeros. Their boundsX and boundsY index
        // cellGrid in updateFrame, so both must fall in 0 to 15.
        actors = new GameActor[] { GameActor.create(24, 2, new short[] { 24, 1, 120, 160 }, 0),
                GameActor.create(22, -1, new short[19], 0) };
        // The 256 handler slots start as null; updateFrame creates each handler on its first pass
        // and reuses it after that.
        cellGrid = new EventHandler[16][16];
    }

    @Override
    void updateFrame() {
        // Both timers take this frame's frameDeltaMs before tickAll, so anything that reads them
        // during the tick sees the current step.
        frameTime = frameDelta = frameDeltaMs;
        graphics.setColor(0);
        // Colour 0 is black, and the whole view is cleared before the actors tick and draw, so
        // nothing from the last frame remains.
        graphics.fillRect(0, 0, getViewWidth(), getViewHeight());
        GameActor.tickAll();
        GameActor.refreshAll();
        // x walks the outer index over 16 columns and y the inner one, matching the [x][y] layout
        // that the actor lookup and buildDrawOrder use.
        for (short x = 0; x < cellGrid.length; x++) {
            for (short y = 0; y < cellGrid[0].length; y++) {
                if (cellGrid[x][y] == null) {
                    cellGrid[x][y] = new EventHandler();
                }
                // Re-targeting runs every frame before the slot search. The search treats a
                // negative entry as free, so it relies on the cell's targetSlots holding negatives
                // for unused slots at this point.
                cellGrid[x][y].setTarget(x, y);
            }
        }
        // Each actor takes the first free slot of the cell at its bounds origin.
        for (int i = 0; i < actors.length; i++) {
            // Example: an actor with boundsX 3 and boundsY 5, whose cell holds slots {-1, -1},
            // lands in slot 0; a second actor in that cell takes slot 1.
            short[] slots = cellGrid[actors[i].boundsX][actors[i].boundsY].targetSlots;
            int slot = 0;
            // If every slot of the cell is already taken, slot runs past the end and the array
            // access throws ArrayIndexOutOfBoundsException.
            while (slots[slot] >= 0) {
                slot++;
            }
            slots[slot] = (short) i;
        }
        // Passes layer -1 and no cost table; the result holds one chain head for each row y.
        EventHandler[] rows = buildDrawOrder(-1, cellGrid, null);
        for (int row = 0; row < rows.length; row++) {
            // Following parentHandler visits a row's cells from column 0 to column 15, so rows are
            // taken from y = 0 upward and left to right within each row.
            for (EventHandler cell = rows[row]; cell != null; cell = cell.parentHandler) {
                for (int slot = 0; slot < cell.targetSlots.length; slot++) {
                    // Every slot index is dispatched, including slots that no actor took this
                    // frame.
                    cell.dispatchEvent(slot);
                }
            }
        }
        // Fires on the frame the pair is pressed rather than while it is held, because
        // isKeyPressed is used here instead of isKeyDown.
        if (isKeyPressed(TableConstants.PAIRS_E)) {
            // Both target coordinates are 15 << 8, which is 3840.
            actors[0].findPathTo(15 << 8, 15 << 8);
            SoundPlayer.playSlot(0, 0, 1, 0);
        }
        // Runs every frame, after any sound request made just above.
        SoundPlayer.startWorker();
    }
    /**
     * Like most one-line methods below, this answers a fixed value (0, false or null) whatever its
     * arguments; the void ones of that kind do nothing.
     */
    static int abs(int a0) { return 0; }
    static int actionAnimation(int a0) { return 0; }
    static void activateActor(GameActor a0, boolean a1) {}
    /**
     * Fields with no initializer keep Java's defaults (null, 0, false) until assigned. The
     * constructor sets actors, cellGrid, sprites, collisionMap, mapCols and mapRows, and
     * updateFrame sets frameTime and frameDelta.
     */
    static GameActor[] activeActors;
    static GameActor actorAt(int a0) { return null; }
    static int actorIndex(int a0) { return 0; }
    static int actorIndex(short a0) { return 0; }
    /**
     * Indexed by actor number: updateFrame stores i into cell slots and reads actors[0] for the
     * path request.
     */
    static GameActor[] actors;
    static GameActor[] actorsById;
    static GameActor[] actorsByType;
    static void addRelation(int a0, int a1, byte a2) {}
    static void addToDrawList(GameActor a0) {}
    static int allocObjectSlot(boolean a0) { return 0; }
    static int allocSlot(boolean a0) { return 0; }
    static boolean altMode;
    static int altModeIndex;
    static boolean alternateMode;
    static GameActor[] anchors;
    static int animForAction(int a0) { return 0; }
    static int[] assessReaction(GameActor a0, int a1) { return null; }
    static Level baseAnimation;
    static int baseColor;
    static int baseMap;
    static int baseReward;
    static void beginConversation() {}
    // One head per draw row y, linking the row's cells from column 0 on through parentHandler. The
    // stand-in map is flat: the layer and the costs are not read.
    static EventHandler[] buildDrawOrder(int layer, EventHandler[][] grid, int[][] costs) {
        // There is one head per y, with y bounded by the inner dimension grid[0].length; a grid
        // with no columns throws on grid[0].
        EventHandler[] rows = new EventHandler[grid[0].length];
        for (int y = 0; y < rows.length; y++) {
            // Walking the columns from last to first and pushing each cell in front gives a chain
            // that starts at column 0. With three columns it builds c2, then c1 to c2, then c0 to
            // c1 to c2.
            for (int x = grid.length - 1; x >= 0; x--) {
                // Each call overwrites every parentHandler, so links from an earlier call are
                // dropped. Every cell must be non-null, which updateFrame makes sure of before
                // calling.
                grid[x][y].parentHandler = rows[y];
                rows[y] = grid[x][y];
            }
        }
        return rows;
    }
    static int cameraX;
    static int cameraY;
    static boolean canReach(GameActor a0, int a1, int a2) { return false; }
    static void cancelInteraction(GameActor a0) {}
    /**
     * Indexed [x][y]: the first index is the column and the second is the row.
     */
    static EventHandler[][] cellGrid;
    static void changeScene(int a0) {}
    static boolean checkCapacity;
    static boolean checkCondition(boolean a0) { return false; }
    static boolean checkFlag(int a0, int a1) { return false; }
    static boolean checkTarget(int a0) { return false; }
    static void clearSelection() {}
    static void clearTarget() {}
    static int clipBottom;
    static int clipLeft;
    static int clipRight;
    static int clipTop;
    static void closeDialog() {}
    static int coinDrain;
    static int collisionMap;
    static void completeInteraction(GameActor a0) {}
    static void computeBounds(int[] a0, Level a1, int a2, int a3, int a4, int a5, int a6) {}
    static void computeBoundsClipped(int[] a0, Level a1, int a2, int a3, int a4, int a5, int a6, int a7, int a8, int a9, int a10, int a11, int a12) {}
    static void computeFrameRect(int[] a0, Level a1, int a2, int a3, int a4, int a5, int a6) {}
    static int[] counters;
    static int[] counts;
    static GameActor createChild(int a0, GameActor a1) { return null; }
    static GameActor createWave(int a0) { return null; }
    static int currentLayer;
    static int currentQuest;
    static GameActor currentTarget;
    static int currentZone;
    static Object cursor;
    static int defaultTile;
    static int[][] depthMap;
    static void despawn(GameActor a0) {}
    static GameActor dialogBuilding;
    static int dialogMode;
    static boolean dialogOpen;
    static int directionLayer(int a0) { return 0; }
    static void disableLayer(int a0, boolean a1) {}
    static int distanceSq(int a0, int a1, int a2, int a3) { return 0; }
    static void drawElementText(String a0, int a1, int a2, int a3, int a4) {}
    static void drawElementValue(int a0, int a1, int a2, int a3, int a4) {}
    static int durationForAction(int a0) { return 0; }
    static Level effectSprite;
    static int elapsedFrames;
    static void enableLayer(int a0, boolean a1) {}
    static void endAction(boolean a0) {}
    static void enterActor(GameActor a0) {}
    static int[] entryOffsets;
    static int entryType(int a0) { return 0; }
    static int eventTimer;
    static void fillAnimBounds(int[] a0, SoundPlayer a1) {}
    static GameActor findActor(int a0) { return null; }
    static GameActor findActorById(int a0) { return null; }
    static int findActorIndex(int a0) { return 0; }
    static int findEntry(int a0, int a1) { return 0; }
    static int findLevelIndex(int a0) { return 0; }
    static boolean findSpotNear(GameActor a0, GameActor a1, int[] a2) { return false; }
    static void findTrigger(int a0, int a1) {}
    static GameActor focusActor;
    static void focusCamera(int a0, int a1, boolean a2) {}
    static int focusMode;
    static void focusOn(GameActor a0) {}
    static int frameCounter;
    /**
     * updateFrame sets this and frameTime to frameDeltaMs at the start of each frame.
     */
    static int frameDelta;
    static int frameTime;
    static boolean freshStart;
    static int gameMode;
    static int[] gameState;
    static int[] gameVars;
    static byte getBaseStat(int a0, int a1) { return 0; }
    static int getCurrentBonus() { return 0; }
    static int getCurrentScore() { return 0; }
    static int getEntryKind(int a0) { return 0; }
    static int getEntryValue(int a0, int a1) { return 0; }
    static GameActor getObject(int a0) { return null; }
    static int getProperty(GameActor a0, int a1) { return 0; }
    static byte getRecordCount(int a0, int a1) { return 0; }
    static int getRecordEntry(byte a0) { return 0; }
    static byte getRecordIndex(int a0, int a1) { return 0; }
    static byte getStat(int a0, int a1) { return 0; }
    static int getStatLevel(int a0, int a1) { return 0; }
    static String getString(int a0) { return null; }
    static short getTableValue(int a0, int a1, int a2) { return 0; }
    static int getTileFlags(int a0, int a1) { return 0; }
    static int getTime(int a0) { return 0; }
    static int getTypeValue(int a0, int a1) { return 0; }
    static boolean hasNpcFlag(int a0, int a1) { return false; }
    static boolean hasTrait(int a0, int a1) { return false; }
    static int heroAnimation;
    static boolean hideOverlays;
    static boolean hintActive;
    static SoundPlayer hudSprite;
    static int[] hudValues;
    static void idleUpdate() {}
    static boolean inArea(int a0, int a1, int a2, int a3, int a4, int a5) { return false; }
    static boolean inEvent;
    static boolean inFootprint(int a0, int a1, int a2, int a3, int a4, int a5) { return false; }
    static boolean includeTypeOne;
    static boolean includeTypeZero;
    static int indexOf(GameActor a0) { return 0; }
    static int indexOfActor(int a0) { return 0; }
    static int indexOfObject(short a0) { return 0; }
    static boolean inputEnabled;
    static boolean inputLocked;
    static boolean isBlocked(int a0, int a1) { return false; }
    static boolean isBusy(GameActor a0) { return false; }
    // A key pair (TableConstants) is down or pressed when one of its input indices is.
    static boolean isKeyDown(int[] keys) {
        // Stops at the first index that is down; an empty pair answers false.
        for (int i = 0; i < keys.length; i++) {
            if (isFlagPositive(keys[i])) {
                return true;
            }
        }
        return false;
    }
    static boolean isKeyPressed(int[] keys) {
        // Same scan as isKeyDown, with isFlagExactlyOne as the test; an empty pair answers false.
        for (int i = 0; i < keys.length; i++) {
            if (isFlagExactlyOne(keys[i])) {
                return true;
            }
        }
        return false;
    }
    static boolean isMenuOpen() { return false; }
    static boolean isPaused() { return false; }
    static boolean isValidTile(int a0, int a1) { return false; }
    static int isoX(int a0, int a1) { return 0; }
    static int isoY(int a0, int a1) { return 0; }
    static int itemCount;
    static int[] itemIds;
    static int itemProperty(int a0, int a1) { return 0; }
    static GameActor[] levelActors;
    static SoundPlayer loadAnimation(int a0) { return null; }
    static void loadSprite(int a0) {}
    static int loadSprite(byte[] a0, int a1, int a2) { return 0; }
    static int loadSprite(int[] a0, int a1, int a2) { return 0; }
    static void locateTile(int a0, int a1) {}
    static int lookupColumn;
    static int lookupIndex(byte a0) { return 0; }
    static int lookupResult;
    static int lookupRow;
    /**
     * The constructor sets this to 16, the side of the 16 by 16 map.
     */
    static int mapCols;
    static int mapHeight;
    static GameActor mapOrigin;
    static byte[] mapRows;
    static int mapWidth;
    static void markCell(int a0, int a1, boolean a2) {}
    static void markDrawn(GameActor a0) {}
    static void markOccupied(int a0, int a1, boolean a2) {}
    static int[][] markers;
    static int maxCoins;
    static int menuDepth;
    static int nextAction(int a0) { return 0; }
    static int nextRandom() { return 0; }
    static int nextScene;
    static int[][] nodes;
    static int[] npcTable;
    static GameActor[] npcs;
    static GameActor[] objects;
    static GameActor[] obstacles;
    static void occupyTile(int a0, int a1, int a2) {}
    static void onCutsceneEnd() {}
    static void openItem(int a0, boolean a1) {}
    static void openStore() {}
    static int overlayMap;
    static SoundPlayer overlaySprite;
    static int[] paletteColors;
    static Level[] palettes;
    static int partnerAnimation;
    static SoundPlayer partnerSprite;
    static GameActor[] pedestrians;
    static int pendingDialog;
    static int pickAnimation(int a0, int a1, int a2) { return 0; }
    static int pickEffect(int a0, int a1) { return 0; }
    static boolean pointInRect(int a0, int a1, int a2, int a3, int a4, int a5) { return false; }
    static int popupCount;
    static void postEvent(int a0, int a1, int a2, int a3, int a4, int a5) {}
    static void preloadTile(int a0) {}
    static int primaryEffectId;
    static boolean primaryMode;
    static int primaryTarget;
    static int projectX(int a0, int a1) { return 0; }
    static int projectY(int a0, int a1) { return 0; }
    static void queueEvent(int a0, int a1, int a2, int a3, int a4, int a5) {}
    static boolean quickTransition;
    static void raiseEvent(int a0, int a1, int a2) {}
    static byte readByte(int a0, int a1) { return 0; }
    static byte readLimit(int a0, int a1) { return 0; }
    static short readShort(int a0, int a1, int a2) { return 0; }
    static byte[] recordData;
    static void refreshScreen(Object a0, boolean a1, boolean a2) {}
    static void refreshZone(int a0) {}
    static void registerActor(GameActor a0, short a1) {}
    static void removeActor(GameActor a0) {}
    static void reportMissing(int a0, int a1) {}
    static void resetActor(int a0) {}
    static void resetElement(int a0, int a1) {}
    static int resolveActorIndex(int a0) { return 0; }
    static int resolveId(int a0) { return 0; }
    static void restoreClip() {}
    static void resumeDefault() {}
    static int rewardMode;
    static int rowType(int a0) { return 0; }
    static byte[] saveData;
    static int sceneId;
    static GameActor screenOrigin;
    static byte[] scriptData;
    static int scriptSection;
    static void runScript(short a0, short a1, byte[] a2, int a3) {}
    static void removeObject(short a0) {}
    static boolean playSequenceStep(short a0, byte[] a1, int a2, int a3) { return false; }
    static SoundPlayer secondaryEffect;
    static int secondaryEffectId;
    static boolean secondaryMode;
    static int secondaryTarget;
    static int[] sectionStart;
    static void selectBuilding(GameActor a0) {}
    static int selectedSlot;
    static SoundPlayer selectionMarker;
    static byte[] sequenceData;
    static int sequenceState;
    static void setBlocked(int a0, int a1, boolean a2) {}
    static void setElementParam(int a0, int a1, int a2, int a3) {}
    static void setElementPosition(int a0, int a1, int a2, int a3) {}
    static void setItemLevel(int a0) {}
    static void setMenu(int a0) {}
    static void setOccupied(int a0, int a1, boolean a2) {}
    static void setRelation(int a0, int a1, byte a2) {}
    static void setStat(int a0, int a1, byte a2) {}
    static void showMessage(short a0) {}
    static void showMessage(int a0, int a1, int a2, int a3, int a4, int a5) {}
    static boolean skipIntro;
    static int slotItem(byte a0) { return 0; }
    static int slotOf(GameActor a0) { return 0; }
    static int[] slotTypes;
    static boolean slowMode;
    static int slowTimer;
    static int spawnBottom(int a0) { return 0; }
    static int spawnLeft(int a0) { return 0; }
    static int[][] spawnPoints;
    static int spawnRight(int a0) { return 0; }
    static int spawnTop(int a0) { return 0; }
    static int specialIndex;
    static int[] specialSlots;
    static void startInteraction(GameActor a0, int a1) {}
    static boolean stateRestored;
    static int[] stateTable;
    static int[] stateValues;
    static int[] stats;
    static short tableValue(int a0, int a1, int a2) { return 0; }
    static short[][] tables;
    static int[] targetPoint;
    static int[] teams;
    static int tempRect;
    static int[][] tileFlags;
    static int tileFlags(int a0, int a1) { return 0; }
    static int tileFrameFor(int a0, int a1, int a2) { return 0; }
    static int[] tileFrames;
    static int tileToScreenX(int a0, int a1) { return 0; }
    static int tileToScreenY(int a0, int a1) { return 0; }
    static Level[] tiles;
    // The stand-in map has square 16-pixel tiles.
    static int toTileCol(int x, int y) { return x / 16; }
    /**
     * Java division rounds toward zero, so y = 37 gives row 2 and y = -5 gives row 0; the x
     * argument is not read.
     */
    static int toTileRow(int x, int y) { return y / 16; }
    static int toTileX(int a0, int a1) { return 0; }
    static int toTileY(int a0, int a1) { return 0; }
    static void triggerEvent(int a0) {}
    static void triggerEvent(int a0, boolean a1) {}
    static int triggerParam;
    static int triggerTarget;
    static int triggerValue;
    static int tutorialMode;
    static boolean typeCategory(int a0) { return false; }
    static int typeOneRateRow;
    static int[] typeRows;
    static int typeThreeRateRow;
    static void unionRect(int[] a0, int[] a1) {}
    static void unlockActor(GameActor a0) {}
    static void updateOrders() {}
    static void updateView(boolean a0) {}
    static int variantIndex(int a0, int a1) { return 0; }
    static int viewBottom;
    static int viewLeft;
    static int viewRight;
    static int viewTop;
    static int viewX1;
    static int viewX2;
    static int viewY1;
    static int viewY2;
    static int visibleFlags;
    static GameActor[] zones;
    /**
     * Holds 392 entries, each one filled by the constructor.
     */
    static Level[] sprites;
    static int cellColumn(short a0, short a1) { return 0; }
    static int cellRow(short a0, short a1) { return 0; }
    static boolean computeChase(GameActor a0, GameActor a1, int[] a2) { return false; }
    static void copyRect(int[] a0, int a1) {}
    static int getSubEntry(int a0, int a1) { return 0; }
    static boolean isCategoryUnlocked(boolean a0) { return false; }
    static void offsetRect(int a0, int a1, int a2) {}
    static void placeOnMap(GameActor a0, int a1, int a2, int a3) {}
    static int readValue(byte[] a0, int a1, int a2) { return 0; }
    static void setRect(int a0, int[] a1) {}
    static void setTime(int a0, int a1) {}
    static int toGridX(short a0, short a1) { return 0; }
    static int toGridY(short a0, short a1) { return 0; }
    static short[] toShortArray(int a0) { return null; }
    static void writeByte(int a0, int a1, byte a2) {}
    /**
     * Always answers 0, whatever range is asked for.
     */
    static int randomRange(int a0) { return 0; }
}
