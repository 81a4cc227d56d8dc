package com.solsatra.android.GloftEA91.MCGmiaminights2;

import java.util.Random;
import javax.microedition.controls.GameCanvas;
import javax.microedition.controls.Graphics;
import javax.microedition.controls.Image;

/**
 * Stand-in, to be completed with the game: the game's engine and canvas (the type that GloftMMN2,
 * GameScreen and VideoPlayer call). None of its logic (map, NPC scripts,
 * quests, dialogs, shop and styles, save, rendering) is in the tree, so this runs a frame loop
 * over the hero alone (GameActor) on a free map, follows the MIDlet's life, and holds the members
 * that GameActor, GameScreen and VideoPlayer use, with empty values where they only need a value.
 * Keys are held and pressed as the bits of GameScreen's key table; the left soft key opens the
 * camera screen (GameScreen), and a touch walks the hero to the touched point along a path
 * (PathFinder).
 */
public class GameEngine extends GameCanvas implements Runnable {
    // The launcher's sound setting (true when sound is off), for the game's sound code, which is
    // not in the tree.
    public static boolean soundMuted;

    // Read by VideoPlayer's static initialisers, so they are set before any frame.
    static int screenWidth = 240;
    static int screenHeight = 320;
    static int mode;
    static int screen;
    static boolean menuVisible;
    static int textureId;
    // The game's texts are not in the tree; GameScreen reads slots 0 to 2.
    static String[] strings = new String[3];

    // The actors of the level; rebuildPaths scans 512 slots, and gameVars[3] counts those in use.
    static GameActor[] actors = new GameActor[512];
    static int[] actorIndices;
    static int[] npcActorIndices;
    static Random random = new Random();
    // A new game's save bytes (all 0); GameActor reads up to byte 3115.
    static byte[] saveData = new byte[3116];
    static int[] gameVars = new int[46];
    static Sheet effectSprite;
    static Sheet overlaySprite;
    static GameActor heroBubble;
    static GameActor npcBubble;
    static GameActor trackedActor;
    static int heroBubbleAnim = -1;
    static int npcBubbleAnim = -1;
    static int heroReactionAnim = -1;
    static int npcReactionAnim = -1;
    static int reactionSet;
    static int cameraX;
    static int cameraY;
    static int frameCount;
    static long frameDelta;
    static int keysHeld;
    static int keysPressed;
    static int[] polygon;
    static int[] hitRect;
    static int[] viewRect;
    static int[] approachPoint;
    static int[] waypointX;
    static int[] waypointY;
    static int[] waypointOpen;
    // The level's map is not in the tree: a free grid of 16-pixel cells the size of the screen,
    // which PathFinder searches and the hero walks in.
    static int mapWidth = screenWidth / 16;
    static int mapHeight = screenHeight / 16;
    static byte[] mapCells = new byte[mapWidth * mapHeight];
    static byte[] questTable;
    static int activeQuestId;
    static byte[] eventScripts;
    static int eventScriptBase;
    static byte[] npcScripts;
    static int npcScriptBase;
    static int[] npcData;
    static int[] npcProfiles;
    static int[] npcContext;
    static String[] npcNames;
    static String[] messageArgs;
    static String pendingMessage = "";
    static int[] styleSprites;
    static int[][][] styleVariants;
    static int maleAltOffset;
    static int femaleOffset;
    static int femaleAltOffset;
    static int[] idleAnims;
    static int idleAnimIndex;
    static int idleTicks;
    static boolean[] redrawFlags;
    static int[] paletteSource;
    static boolean useActorPalette;
    static int dialogOpen;
    static int dialogPage;
    static int talkActive;
    static int heroMoved;
    static boolean showHint;
    static int inputLock;
    static int interactRange;
    static int viewMode;

    /**
     * The engine whose loop runs; a loop ends once it is no longer the current one.
     */
    private static volatile GameEngine current;
    private static boolean paused;
    private static final int[] KEY_CODES = {-7, -6, -5, -4, -3, -2, -1, 23, 24, 42, 35};
    private static final int[] KEY_BITS = {8192, 4096, 262144, 65536, 32768, 131072, 16384, 524288, 1048576, 2048, 1024};

    public GameEngine() {
        current = this;
    }

    /**
     * The game's levels are not in the tree: the level is the hero alone, built from a hero record
     * (type 3 at the middle of the screen, idle animation 1, not inert), with his sheets loaded.
     */
    static void init() {
        paused = false;
        GameActor.initArrays();
        actors[0] = new GameActor(new int[] {3, 0, screenWidth >> 1, screenHeight >> 1, 0, 0, 1, 1}, 0);
        gameVars[3] = 1;
        for (int id = 0; id < GameActor.loaded.length; ++id) {
            GameActor.loadSprite(id);
        }
        Thread thread = new Thread(current);
        thread.start();
    }

    static void reset() {
        frameCount = 0;
        frameDelta = 0L;
        keysHeld = 0;
        keysPressed = 0;
    }

    static void resume() {
        paused = false;
    }

    static void pause() {
        paused = true;
    }

    static void release() {
        current = null;
    }

    @Override
    public final void run() {
        long last = System.currentTimeMillis();
        while (current == this) {
            long now = System.currentTimeMillis();
            frameDelta = now - last;
            last = now;
            if (!paused) {
                ++frameCount;
                tick();
                invalidateView();
            }
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * One frame of the actors, then the frame's presses are spent. Ticks, paints and touches are
     * kept apart, as they come from the loop and the UI thread.
     */
    private static synchronized void tick() {
        for (int i = 0; i < gameVars[3]; ++i) {
            actors[i].update();
        }
        keysPressed = 0;
    }

    @Override
    public final void paint(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        synchronized (GameEngine.class) {
            for (int i = 0; i < gameVars[3]; ++i) {
                actors[i].draw(graphics, false, 0);
                actors[i].drawSelf(graphics);
            }
        }
    }

    /**
     * GameScreen's key table: digits are bits 0 to 9, the other codes as listed, unlisted 0.
     */
    private static int keyBit(int keyCode) {
        if (keyCode >= 48 && keyCode <= 57) {
            return 1 << keyCode - 48;
        }
        for (int i = 0; i < KEY_CODES.length; ++i) {
            if (KEY_CODES[i] == keyCode) {
                return KEY_BITS[i];
            }
        }
        return 0;
    }

    @Override
    public final void keyPressed(int keyCode) {
        int key = keyBit(keyCode);
        synchronized (GameEngine.class) {
            keysHeld |= key;
            keysPressed |= key;
        }
        // The left soft key opens the camera; GameScreen hands the display back when it closes.
        if (key == 4096) {
            GloftMMN2.display.setGameCanvas(new GameScreen());
        }
    }

    @Override
    public final void keyReleased(int keyCode) {
        keysHeld &= ~keyBit(keyCode);
    }

    /**
     * The hero walks the path to the touched pixel (input mode 3), then takes free control again
     * (nextMode 0).
     */
    @Override
    public final void pointerPressed(int x, int y) {
        synchronized (GameEngine.class) {
            GameActor.nextMode = 0;
            GameActor.hero.pathTo((x << 4) - cameraX, (y << 4) - cameraY);
            GameActor.hero.setMode(3);
        }
    }

    static boolean hasFlag(int flag) {
        return false;
    }

    static int createTexture(Image image) {
        return 0;
    }

    static void updateTexture(Image image, int id) {
    }

    static void postEvent(int event, int value) {
    }

    static void drawBackground(Graphics graphics) {
    }

    static void drawHud(Graphics graphics) {
    }

    static void drawButtons(Graphics graphics, int buttons, boolean visible) {
    }

    static void drawOverlay(Graphics graphics) {
    }

    static void setFont(int font) {
    }

    static void drawString(Graphics graphics, String text, int x, int y, int anchor) {
    }

    static String getString(String[] table, int index) {
        return table[index];
    }

    static String textAt(String[] table, int index) {
        return table[index];
    }

    static int absValue(int value) {
        return value < 0 ? -value : value;
    }

    static int nextRandom() {
        return random.nextInt();
    }

    static int distanceSq(int x1, int y1, int x2, int y2) {
        return (x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1);
    }

    static void copyRect(int[] from, int[] to) {
        System.arraycopy(from, 0, to, 0, 4);
    }

    static boolean rectsOverlap(int[] a, int[] b) {
        return false;
    }

    static int[] frameBox(Sheet sheet, int anim, int step, int flags) {
        return new int[4];
    }

    static void drawSorted(Graphics graphics, Sheet sheet, int anim, int step, int flags, int x, int y) {
    }

    static void queueSprite(Sheet sheet, int anim, int step, int flags, int x, int y, int offsetX, int offsetY) {
    }

    static Sheet loadSprite(int id, boolean paletted) {
        return null;
    }

    static Sheet loadPalettedSprite(int id) {
        return null;
    }

    /**
     * The hero's layer sheets, which GameActor draws and times: the sheet data is not in the tree,
     * so each is a plain sheet with one frame for each of the 64 animations (GameActor plays up
     * to 57).
     */
    static Sheet loadLayeredSprite(int id, int flagsLo, int flagsMid, int flagsHi, int slot) {
        return new Sheet(64);
    }

    static void syncPalettes() {
    }

    static GameActor findActor(int id) {
        return null;
    }

    static int indexOfActor(int id) {
        return -1;
    }

    static void refreshActor(GameActor actor) {
    }

    static void removeActor(GameActor actor) {
    }

    static int queryActor(GameActor actor, int what, int value) {
        return 0;
    }

    static boolean findApproachPoint(GameActor actor, GameActor target, int[] point) {
        return false;
    }

    static boolean canStepTo(GameActor actor, int col, int row) {
        return false;
    }

    static int cellFlags(int col, int row) {
        return 0;
    }

    static boolean isValidCell(int col, int row) {
        return false;
    }

    static boolean isBlocked(int x, int y) {
        return false;
    }

    static boolean isOccupied(int col, int row) {
        return false;
    }

    static void setOccupied(int col, int row, boolean occupied) {
    }

    // Cells of the map and pixels: a cell's pixel is its top left corner.
    static int tileToX(int col, int row) {
        return col << 4;
    }

    static int tileToY(int col, int row) {
        return row << 4;
    }

    static int toTileX(int x, int y) {
        return x >> 4;
    }

    static int toTileY(int x, int y) {
        return y >> 4;
    }

    static int worldMinX() {
        return 0;
    }

    static int worldMinY() {
        return 0;
    }

    // The world's size in pixels: the map's.
    static int worldCols() {
        return mapWidth << 4;
    }

    static int worldRows() {
        return mapHeight << 4;
    }

    static int heroOffsetX() {
        return 0;
    }

    static int nextWaypoint(int cell) {
        return -1;
    }

    static int waypointAnim(int cell) {
        return 0;
    }

    static int waypointWait(int cell) {
        return 0;
    }

    static int waypointWalkUp(int cell) {
        return 0;
    }

    static int waypointWalkDown(int cell) {
        return 0;
    }

    static int waypointActUp(int cell) {
        return 0;
    }

    static int waypointActDown(int cell) {
        return 0;
    }

    static int styleIndex(int look) {
        return 0;
    }

    static int styleSprite(int style) {
        return 0;
    }

    static int styleOffset(int look, int offset) {
        return 0;
    }

    static boolean hasIdleAnim(boolean hero) {
        return false;
    }

    static void updateIdle() {
    }

    static int pickReactionAnim(int anim, int set) {
        return -1;
    }

    static int[] chooseReaction(GameActor actor, int distance) {
        return null;
    }

    static void unlockNpc(int npc) {
    }

    static void bindNpcProfile(GameActor actor, int npc) {
    }

    static void refreshNpc(int npc) {
    }

    static boolean isNpcBusy(GameActor actor) {
        return false;
    }

    static boolean npcHasFlag(int npc, int flag) {
        return false;
    }

    static byte npcStat(int npc, int stat) {
        return 0;
    }

    static byte npcCounter(int npc, int counter) {
        return 0;
    }

    static void setNpcCounter(int npc, int counter, byte value) {
    }

    static int npcScore(int npc) {
        return 0;
    }

    static void setNpcScore(int npc, int score) {
    }

    static int npcDialogId(int npc) {
        return 0;
    }

    static int stat(int stat) {
        return 0;
    }

    static int itemSlot(int slot) {
        return -1;
    }

    static int itemValue(int item, int field) {
        return 0;
    }

    static void grantReward(int reward) {
    }

    static void onGiftShown(int item) {
    }

    static void onActorHidden() {
    }

    static void beginTalk(GameActor actor) {
    }

    static void openTalk() {
    }

    static void startDialog(int dialog, boolean npc) {
    }

    static void closeDialog() {
    }

    static void startInteraction(GameActor actor, int kind) {
    }

    static void endAction(boolean done) {
    }

    static void tickAction() {
    }

    static void stopTracking() {
    }

    static void showMessage(String message) {
    }

    static void showPrompt(int prompt) {
    }

    static void runScript(int start, int length, byte[] scripts, int base) {
    }

    static boolean runScriptStep(int start, byte[] scripts, int base, int step) {
        return false;
    }

    static void runTrigger(int trigger, int a, int b, int c) {
    }

    static void queueEvent(int event, int a, int b, int c, int d) {
    }

    static void setState(int state) {
    }

    static void setTimer(int time, int id) {
    }

    static void resetInput() {
    }

    static void resumeGame() {
    }

    static boolean isHudVisible() {
        return false;
    }

    static boolean isMenuOpen() {
        return false;
    }

    static boolean isPaused() {
        return paused;
    }
}
