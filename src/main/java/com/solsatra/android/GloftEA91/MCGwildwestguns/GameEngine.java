package com.solsatra.android.GloftEA91.MCGwildwestguns;

import java.util.Vector;
import javax.microedition.controls.GameCanvas;
import javax.microedition.controls.Graphics;

/**
 * Stand-in: the game's engine (level, tile map, camera, input, effects, sound, menus and the
 * frame loop); none of its logic is in the tree. It holds the state the entity and AI layer reads
 * and writes, keeps the entity lists, and runs a plain loop: every frame each level object and
 * each registered entity runs its own update, and each entity is drawn where it stands. Its one
 * level holds the player, one mission and what that mission needs; tiles, sounds and texts are
 * empty.
 */
public class GameEngine extends GameCanvas implements Runnable {
    static final int TILE = 20;
    static final int TASK_ID = 100;

    // Entities and lists.
    static Unit2[] entities = new Unit2[64];
    static int entityCount;
    static GameEntity[] levelEntities = new GameEntity[64];
    static int levelEntityCount;
    static Task[] tasks = new Task[16];
    static int taskCount;
    static Task[] taskSlots = new Task[4];
    static GameEntity[] activeSlots = new GameEntity[4];
    static Unit2[] zones = new Unit2[16];
    static int zoneCount;
    static Vector actors = new Vector();
    static Vector sprites = new Vector();
    static Vector pendingTasks = new Vector();
    static Vector activeWaypoints = new Vector();
    static Vector targetList = new Vector();
    static Sprite[][] spriteTable = new Sprite[2][8];
    static Sprite[][] actorTypes = new Sprite[64][64];
    static Sprite leaderActorType;
    static SpriteActor selectionSprite;
    static PaletteSwap paletteSwap = new PaletteSwap();
    static Object currentGroup;

    // Named entities.
    static GameScreen player;
    static Unit2 playerHorse;
    static Unit2 companion;
    static GameEntity clampedEntity;
    static Unit2 currentWaypoint;
    static Unit2 lockedWaypoint;
    static Unit2 exitEntity;
    static Unit2 exitMarker;
    static Unit2 finishEntity;

    // Areas (x1, y1, x2, y2 in 8-bit fixed point unless said).
    static int[] triggerBounds = new int[4];
    static int[] mapBounds = {0, 0, 240 << 8, 320 << 8};
    static int[] screenRect = {0, 0, 240 << 8, 320 << 8};
    static int[] blockedArea = new int[4];
    static int[] clampArea = new int[4];
    static int[][] checkpointData = new int[8][4];
    static int checkpointCount;

    // Game state.
    static int gameTime;
    static int screenState = 1;
    static int gameMode;
    static int pendingAction = -1;
    static int levelId;
    static int difficulty;
    static int lives = 3;
    static int playerLevel;
    static int cameraX;
    static int cameraY;
    static int focusX;
    static int focusY;
    static int cutsceneMode;
    static int cutsceneX;
    static int cutsceneY;
    static int sequenceStep;
    static int activeDialog = -1;
    static int endReason;
    static int waypointIndex;
    static int waypointCount;
    static int currentAttack;
    static int lastAttack;
    static int comboLevel;
    static int comboType;
    static int comboTimer;
    static int totalReward;
    static int hud;
    static boolean levelTriggered;
    static boolean dialogOpen;
    static boolean dialogShown;
    static boolean bonusLevel;
    static boolean needsRedraw;
    static boolean attackPending;
    static boolean comboActive;
    static boolean rewardDirty;
    static boolean taskChanged;
    static boolean waypointsVisible;
    static boolean ridingEnabled;
    static boolean touchControls;
    static boolean tasksEnabled = true;

    // Input: bits of the keys held, and of the keys pressed since the last clearKeys().
    static int keysHeld;
    static int keysPressed;
    static int lastKey = -1;
    volatile boolean running = true;

    GameEngine() {
    }

    /**
     * The plainest sprite the Sprite reader accepts, standing in for the game's art: one module, a
     * filled 10x20 rectangle of the given colour standing on the point drawn at, one frame of it,
     * one timed frame, and 400 animations that all show it.
     */
    static Sprite placeholderSprite(int argb) {
        int anims = 400;
        byte[] d = new byte[6 + 9 + 6 + 9 + 7 + 2 + anims * 3];
        int p = 6;
        d[p++] = 1; // modules
        d[p++] = 0;
        d[p++] = (byte) 254; // filled rectangle
        d[p++] = (byte) argb;
        d[p++] = (byte) (argb >> 8);
        d[p++] = (byte) (argb >> 16);
        d[p++] = (byte) (argb >> 24);
        d[p++] = 10;
        d[p++] = 20;
        d[p++] = 1; // frame modules
        d[p++] = 0;
        d[p++] = 0;
        d[p++] = -5;
        d[p++] = -20;
        d[p++] = 0;
        d[p++] = 1; // frames: one module from index 0, box 10x20
        d[p++] = 0;
        d[p++] = 1;
        d[p++] = 0;
        d[p++] = 0;
        d[p++] = -5;
        d[p++] = -20;
        d[p++] = 10;
        d[p++] = 20;
        d[p++] = 1; // timed frames: frame 0 for 1 tick
        d[p++] = 0;
        d[p++] = 0;
        d[p++] = 1;
        d[p++] = 0;
        d[p++] = 0;
        d[p++] = 0;
        d[p++] = (byte) anims;
        d[p++] = (byte) (anims >> 8);
        for (int i = 0; i < anims; i++) {
            d[p++] = 1;
            d[p++] = 0;
            d[p++] = 0;
        }
        Sprite sprite = new Sprite();
        sprite.load(d, 0);
        return sprite;
    }

    /**
     * Sets up the one scene the stand-in has, as a level's data would: the player (a kind-2 unit
     * with 100 hp, id 1) in the middle of an empty map, set up by its own code (refresh, then
     * onInit, which activates and registers it); one mission, task 100 of type 1 (collect one item
     * of type 1, in the main task slot 1); a one-shot task spawner (kind 51, id 3) the size of the
     * screen that offers task 100; and that task's item (a kind-7 unit, id 2, type 1, drawn from
     * sprite category 1) 20 px right of the player. Ids 0 stand for none.
     */
    static void startLevel() {
        for (int i = 0; i < entityCount; i++) {
            entities[i] = null;
        }
        entityCount = 0;
        for (int i = 0; i < taskCount; i++) {
            tasks[i] = null;
        }
        taskCount = 0;
        for (int i = 0; i < levelEntityCount; i++) {
            levelEntities[i] = null;
        }
        levelEntityCount = 0;
        for (int i = 0; i < taskSlots.length; i++) {
            taskSlots[i] = null;
        }
        actors.removeAllElements();
        targetList.removeAllElements();
        player = null;
        keysHeld = 0;
        keysPressed = 0;
        lastKey = -1;
        gameTime = 0;
        screenState = 1;
        Sprite art = placeholderSprite(0xFF2040C0);
        leaderActorType = art;
        for (int i = 0; i < spriteTable.length; i++) {
            for (int j = 0; j < spriteTable[i].length; j++) {
                spriteTable[i][j] = art;
            }
        }
        for (int i = 0; i < actorTypes.length; i++) {
            for (int j = 0; j < actorTypes[i].length; j++) {
                actorTypes[i][j] = art;
            }
        }
        Sprite itemArt = placeholderSprite(0xFFE0C020);
        for (int j = 0; j < actorTypes[1].length; j++) {
            actorTypes[1][j] = itemArt;
        }
        GameScreen unit = new GameScreen();
        unit.kind = 2;
        unit.ownerId = 1;
        unit.params = new short[32];
        unit.params[4] = 100;
        unit.posX = 120 << 8;
        unit.posY = 200 << 8;
        unit.refresh();
        unit.onInit();

        Task task = new Task();
        task.ownerId = TASK_ID;
        task.params = new short[32];
        task.params[1] = 1;
        task.params[8] = 1;
        task.params[9] = 1;
        task.params[22] = 1;
        tasks[taskCount++] = task;
        GameEntity spawner = new GameEntity();
        spawner.kind = 51;
        spawner.ownerId = 3;
        spawner.params = new short[32];
        spawner.params[1] = 240;
        spawner.params[2] = 320;
        spawner.params[5] = 1;
        spawner.params[6] = TASK_ID;
        spawner.refresh();
        spawner.activate();
        levelEntities[levelEntityCount++] = spawner;
        Unit2 item = new Unit2();
        item.kind = 7;
        item.ownerId = 2;
        item.params = new short[32];
        item.params[1] = 1;
        item.params[3] = 1;
        item.params[4] = TASK_ID;
        item.posX = 140 << 8;
        item.posY = 200 << 8;
        item.refresh();
        item.activate();
    }

    // The plain loop: 15 frames a second.
    public void run() {
        while (running) {
            GLLib.frameCounter++;
            gameTime += Constants.msPerFrame;
            for (int i = 0; i < levelEntityCount; i++) {
                levelEntities[i].updateAction();
            }
            for (int i = 0; i < entityCount; i++) {
                if (!entities[i].hasFlag(8)) {
                    entities[i].updateAction();
                }
            }
            invalidateView();
            try {
                Thread.sleep(Constants.msPerFrame);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public void paint(Graphics graphics) {
        GLLib.graphics = graphics;
        graphics.setColor(0xC09050);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        for (int i = 0; i < entityCount; i++) {
            Unit2 unit = entities[i];
            if (unit.hasFlag(8)) {
                continue;
            }
            if (unit.actor != null) {
                // A sprite's draw leaves the clip set to its own box.
                unit.draw(graphics);
                restoreClip(graphics);
            } else {
                graphics.setColor(unit == player ? 0x2040C0 : 0x803020);
                graphics.fillRect((unit.posX - cameraX >> 8) - 5, (unit.posY - cameraY >> 8) - 10, 10, 20);
            }
        }
    }

    // The fire key (5 or the d-pad centre) pulls the player's trigger.
    public void keyPressed(int keyCode) {
        int bit = keyBit(keyCode);
        synchronized (GameEngine.class) {
            keysHeld |= bit;
            keysPressed |= bit;
        }
        GLLib.pressedKey = keyCode;
        if (keyCode >= 48 && keyCode <= 57) {
            lastKey = keyCode - 48;
        }
        if ((keyCode == 53 || keyCode == -5) && player != null) {
            player.onTrigger();
        }
    }

    public void keyReleased(int keyCode) {
        keysHeld &= ~keyBit(keyCode);
        GLLib.pressedKey = -1;
    }

    // Keys 0-9 and the d-pad as bit numbers: digits 0-9 are bits 0-9, up/down/left/right/fire 10-14.
    static int keyBit(int keyCode) {
        if (keyCode >= 48 && keyCode <= 57) {
            return 1 << (keyCode - 48);
        }
        switch (keyCode) {
            case -1:
                return 1 << 10;
            case -2:
                return 1 << 11;
            case -3:
                return 1 << 12;
            case -4:
                return 1 << 13;
            case -5:
                return 1 << 14;
            default:
                return 0;
        }
    }

    // Math.
    static int distance(int dx, int dy) {
        return (int) Math.sqrt((double) dx * dx + (double) dy * dy);
    }

    static int wrap(int value, int min, int max) {
        int range = max - min;
        if (range <= 0) {
            return min;
        }
        int v = (value - min) % range;
        return (v < 0 ? v + range : v) + min;
    }

    static int clamp(int value, int min, int max) {
        return value < min ? min : value > max ? max : value;
    }

    // Moves from x by dist (8-bit fixed point) along the angle in degrees, 0 pointing right, 90 down.
    static int stepX(int x, int angle, int dist) {
        return x + (int) Math.round(Math.cos(Math.toRadians(angle)) * dist);
    }

    static int stepY(int y, int angle, int dist) {
        return y + (int) Math.round(Math.sin(Math.toRadians(angle)) * dist);
    }

    static int ballisticSteps(int height, int speed, int gravity) {
        return gravity == 0 ? 0 : GLLib.abs((speed + height) / gravity);
    }

    static boolean pointInRect(int x, int y, int[] r) {
        return x >= r[0] && x < r[2] && y >= r[1] && y < r[3];
    }

    static boolean rectsIntersect(int[] a, int[] b) {
        return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
    }

    static boolean isRectVisible(int[] r) {
        return rectsIntersect(r, screenRect);
    }

    static boolean isInBounds(int[] r) {
        return rectsIntersect(r, mapBounds);
    }

    static void expandRect(int[] r, int by) {
        r[0] -= by;
        r[1] -= by;
        r[2] += by;
        r[3] += by;
    }

    static void setRectSize(int[] r, int w, int h) {
        r[2] = r[0] + w;
        r[3] = r[1] + h;
    }

    static void fillCollision(int[] r, int start, int value) {
    }

    static int findRegion(int[] r) {
        return 0;
    }

    // Entity registry.
    static void registerEntity(GameEntity entity) {
        if (entity instanceof Unit2 && !isEntityTracked(entity)) {
            entities[entityCount++] = (Unit2) entity;
        }
    }

    static void unregisterEntity(GameEntity entity) {
        for (int i = 0; i < entityCount; i++) {
            if (entities[i] == entity) {
                entities[i] = entities[--entityCount];
                entities[entityCount] = null;
                return;
            }
        }
    }

    static boolean isEntityTracked(GameEntity entity) {
        for (int i = 0; i < entityCount; i++) {
            if (entities[i] == entity) {
                return true;
            }
        }
        return false;
    }

    static void registerActor(GameEntity entity) {
        if (!actors.contains(entity)) {
            actors.addElement(entity);
        }
    }

    static void registerPlayer(GameScreen unit, boolean main, int slot) {
        registerActor(unit);
    }

    static void registerTarget(Unit2 unit) {
        targetList.addElement(unit);
    }

    static GameEntity findEntity(GameEntity[] list, int count, int id) {
        for (int i = 0; i < count; i++) {
            if (list[i] != null && list[i].ownerId == id) {
                return list[i];
            }
        }
        return null;
    }

    static GameEntity findEntity(int id) {
        return findEntity(entities, entityCount, id);
    }

    static GameEntity getEntity(int id) {
        return findEntity(id);
    }

    static GameEntity findUnitById(short id) {
        return findEntity(id);
    }

    static GameEntity findMarkerById(short id) {
        return findEntity(levelEntities, levelEntityCount, id);
    }

    static int unitIdFor(short type) {
        return type;
    }

    static void setEntityFlag(Unit2 unit, int flag, boolean on) {
        if (unit != null) {
            unit.setFlag(flag, on);
        }
    }

    static void setActorMode(GameEntity actor, int mode) {
    }

    static void activateGroup(short group, int flag, boolean on) {
    }

    // Game state.
    static boolean isPlaying() {
        return screenState == 1;
    }

    static void setGameState(int state) {
        screenState = state;
    }

    static void switchScreen(int mode, int a, int b) {
        gameMode = mode;
    }

    static boolean canCompleteLevel() {
        return false;
    }

    static boolean canInteract() {
        return true;
    }

    static boolean isExitOpen() {
        return false;
    }

    static void setLevelState(int state, boolean on) {
    }

    static void setPhase(int phase) {
    }

    static void setHudFlag(int hudFlags, int flag, boolean on) {
        hud = on ? hudFlags | flag : hudFlags & ~flag;
    }

    static void startEffect(int effect) {
    }

    static void startEvent(int event) {
    }

    static void fireTrigger(short id, boolean on) {
    }

    static void notifyEvent(int event, short param, int taskId) {
    }

    static void showMessage(short id) {
    }

    static void showNotice(int id) {
    }

    static void clearEffects() {
    }

    static void refreshScene() {
        needsRedraw = true;
    }

    static void grantRewards() {
        rewardDirty = false;
    }

    static void updateScore() {
    }

    static void addPickup() {
    }

    static void onGroupDefeated(short group) {
    }

    static void onTaskTriggered() {
    }

    static void onTaskMount() {
    }

    static void startRoute(Unit2 unit, int a, int b, int c) {
    }

    static void completeRoute(boolean done) {
    }

    static int[] findFreeSpot(Unit2 unit) {
        return null;
    }

    static String getString(int id) {
        return "";
    }

    // Tile map: no level is loaded, every tile is open ground.
    static int getTile(int x, int y) {
        return 0;
    }

    static int getTileType(int x, int y) {
        return 0;
    }

    static int getTileFlags(int x, int y) {
        return 0;
    }

    static boolean isTileBlocked(int x, int y) {
        return false;
    }

    // Input.
    static int getKeyMask() {
        return keysHeld;
    }

    static boolean isKeyDown(int key) {
        return (keysHeld & (1 << key)) != 0;
    }

    static boolean isKeyPressed(int key) {
        return (keysPressed & (1 << key)) != 0;
    }

    static boolean isKeyHeld(short key) {
        return isKeyDown(key);
    }

    static boolean isKeyBound(int key, short binding) {
        return binding == key && isKeyPressed(key);
    }

    static boolean isAnyKeyHeld() {
        return keysHeld != 0;
    }

    static synchronized void clearKeys() {
        keysPressed = 0;
    }

    // The sequence the keys entered: the digit key last pressed while it is held, else -1.
    static int getInputSequence(int mask) {
        return lastKey >= 0 && isKeyDown(lastKey) ? lastKey & mask : -1;
    }

    static int getDragAngle(int max) {
        return -1;
    }

    static GameEntity getLeftTarget() {
        return null;
    }

    static GameEntity getRightTarget() {
        return null;
    }

    // Effects and projectiles: none are made.
    static Unit2 createBulletProjectile() {
        return null;
    }

    static Unit2 createThrownProjectile() {
        return null;
    }

    static Unit2 createHighlight() {
        return null;
    }

    static FadingSprite createStatusIcon(FadingSprite owner) {
        return null;
    }

    static void fireProjectile(Unit2 shooter, int x, int y, Unit2 projectile) {
    }

    static void launchThrown(Unit2 thrower, int x, int y, Unit2 target) {
    }

    static void spawnImpact(Unit2 unit) {
    }

    static void spawnEffect(int layer, int x, int y, int type, int effect, Object owner) {
    }

    static void spawnEffectAnim(int layer, int x, int y, int a, int b, int anim, Object owner) {
    }

    // Drawing helpers.
    static void drawActor(Graphics g, SpriteActor actor, int alpha) {
        actor.render();
    }

    static void clipTo(Graphics g, int[] r) {
        g.setClip((r[0] - cameraX) >> 8, (r[1] - cameraY) >> 8, (r[2] - r[0]) >> 8, (r[3] - r[1]) >> 8);
    }

    static void restoreClip(Graphics g) {
        g.setClip(0, 0, 240, 320);
    }

    static boolean canOverlap(FadingSprite a, FadingSprite b) {
        return a != b;
    }

    static void applyShadow(int[] r, int layer, int mode) {
    }

    static int getFrameOf(Sprite sprite, int anim) {
        return anim;
    }

    static void drawRope(Graphics g, int x1, int y1, int x2, int y2) {
        g.drawLine((x1 - cameraX) >> 8, (y1 - cameraY) >> 8, (x2 - cameraX) >> 8, (y2 - cameraY) >> 8);
    }

    static void drawString(int font, String text, int x, int y, int anchor) {
        GLLib.graphics.drawString(text, x, y, anchor);
    }

    static void setFontPalette(int font, int palette) {
    }

    static void drawTargetArrow(int x, int y, boolean left) {
    }

    // Sound: none is in the tree.
    static void playSound(int id) {
    }

    static void playSoundOnce(int id) {
    }

    static void playJingle(int id) {
    }
}
