package com.solsatra.android.GloftEA91.MCGdungeonhunter;

/**
 * Stand-in: the hero and the creatures that fight (combat, levels, pushes, animation); none of
 * their logic is in the tree. It keeps the state that Entity and Game read and the statics that
 * GameStateReset resets, with the values it resets them to, and walks a path that Game's
 * PathFinder finds: a step to each tile of it in turn, STEP_FRAMES frames long, through Entity's
 * motion (steerToward, applyMotion).
 */
class Player2 extends Entity {
    static Player2 activeAlly;
    static Entity lastTarget;
    static boolean targetDirty;
    private static int amount;
    static Object imageCache;
    static Object paletteCache;
    static Object frameCache;
    static Object moduleCache;
    static Object layerData;
    static int[] layerOffsets = new int[13];
    static Object tileData;
    static int[] actionIds = new int[]{23, 114, 115, 116, 117, 118, 119, 120, 121, 25};
    static int startMode = 2;
    static int[] directionMasks = new int[]{1, 32, 256, 4, 512, 2, 64, 16};
    static int[] directionBuffer = new int[16];
    static int directionCount;
    static Object pathNodes;
    static Object pathCosts;
    static Object pathParents;
    static Object pathFlags;
    static Object pathQueue;
    static int[] directionOffsets = new int[]{0, -1536, 0, 1536, -1536, 0, 1536, 0, -1536, -1536, 1536, -1536, -1536, 1536, 1536, 1536};
    static int[] directionOffsetsShort = new int[]{0, -1408, 0, 1408, -1408, 0, 1408, 0, -1408, -1408, 1408, -1408, -1408, 1408, 1408, 1408};
    static int[] screenOffsets = new int[]{0, -22, 0, 22, -44, 0, 44, 0, -22, -11, 22, -11, -22, 11, 22, 11};
    static int[][] sideDirections = new int[][]{{4, 5}, {6, 7}, {4, 6}, {5, 7}, {6}, {7}, {4}, {5}};
    static int[][] perpendicularDirections = new int[][]{{2, 3}, {2, 3}, {0, 1}, {0, 1}, {5, 6}, {4, 7}, {4, 7}, {5, 6}};
    static int[][] directionGroups = new int[][]{{0, 4, 5}, {1, 6, 7}, {2, 4, 6}, {3, 5, 7}, {4}, {5}, {6}, {7}};
    static int[][] directionNeighbours = new int[][]{{0, 4, 5}, {1, 6, 7}, {2, 4, 6}, {3, 5, 7}, {4, 0, 2}, {5, 0, 3}, {6, 1, 2}, {7, 1, 3}};
    static int[] directionOrder = new int[]{0, 5, 3, 7, 1, 6, 2, 4};
    static int[] targetPoint = new int[2];
    static boolean pathFound;
    static boolean pathBlocked;
    static Object openList;
    static Object closedList;
    static Object visitedCells;
    static int openCount;
    static int closedCount;
    static Object collisionMap;
    static Object collisionLayers;
    static Object heightMap;
    static Object heightLayers;
    static int layerCount;
    static Object triggerData;
    static int triggerCount;
    static Object activeInstance;
    static Player2[] instancePool = new Player2[18];
    static int poolSize;
    static int poolHead;
    static int poolTail;
    static Entity[] entityPool = new Entity[18];
    static int entityPoolSize;
    static boolean poolLocked;
    static int[][] presetTable = new int[][]{
            {0x28, 0x2A, 0x33, 0x100, 0x0A8, 0x1E00, 0x6200, 0x000, 0x100, 0x25, 0x00, 0x100, 0x26, 0x80, 0x00, 0x100, 0x27, 0x200, 0x43, 0x44, 0x00, 0x00, 0x41, 0x19, 0x100},
            {0x28, 0x2A, 0x33, 0x100, 0x0A8, 0x1E00, 0x6200, 0x000, 0x100, 0x25, 0x00, 0x100, 0x26, 0x80, 0x00, 0x100, 0x27, 0x200, 0x43, 0x44, 0x00, 0x00, 0x41, 0x19, 0x100},
            {0x29, 0x2A, 0x33, 0x100, 0x0A8, 0x1E00, 0x6200, 0x000, 0x100, 0x25, 0x00, 0x100, 0x26, 0x80, 0x00, 0x100, 0x27, 0x200, 0x45, 0x46, 0x00, 0x00, 0x41, 0x19, 0x100}
        };
    static int presetIndex;
    static int presetFrame;
    static int presetTimer;
    static int presetFlags;

    int[] stats = new int[168];
    int pushSpeed;
    int targetTileX;
    int targetTileY;
    Popup popup;
    private int playerFlags;
    /**
     * The frames a step from a tile to the next takes.
     */
    private static final int STEP_FRAMES = 8;
    // The tile the hero steps to, and the index in Game.pathFinder.path of the one after it.
    private boolean stepping;
    private int stepTileX;
    private int stepTileY;
    private int pathStep = -1;

    static void addAmount(int value) {
        amount += value;
    }

    static int getClassValue(int classId, int field) {
        return 0;
    }

    static void resetStatics() {
        activeAlly = null;
        lastTarget = null;
        targetDirty = false;
        amount = 0;
    }

    void applyPush(int speed, int limit) {
        pushSpeed = speed < limit ? speed : limit;
    }

    boolean isPushLocked() {
        return false;
    }

    boolean hasFlag(int flag) {
        return (playerFlags & flag) != 0;
    }

    void setFlag(int flag) {
        playerFlags |= flag;
    }

    boolean canInteractWith(Entity entity) {
        return true;
    }

    boolean isIdle() {
        return true;
    }

    /**
     * Takes PathFinder's path to the tile from the one it stands on, or steps to; a tile with no
     * way to it leaves it standing there.
     */
    void walkTo(int tx, int ty) {
        Game.pathFinder.findPathInMap(stepping ? stepTileX : tileX(), stepping ? stepTileY : tileY(), 0,
                tx, ty);
        pathStep = Game.pathFinder.pathLength - 1;
        targetTileX = tx;
        targetTileY = ty;
    }

    /**
     * One frame of the walk; the path's entries are map indexes, the last one the start.
     */
    void followPath() {
        sprite.switchState(spriteId);
        if (!stepping && pathStep >= 0) {
            int node = Game.pathFinder.path[pathStep--];
            stepTileX = node % Game.mapWidth;
            stepTileY = node / Game.mapWidth;
            stepping = true;
        }
        if (stepping) {
            // Entities stand 11 pixels below their tile's point, in 1/256 pixel.
            int x = Game.tileToScreenX(stepTileX, stepTileY) << 8;
            int y = Game.tileToScreenY(stepTileX, stepTileY) + 11 << 8;
            if (!hasMotionPending()) {
                motion[2] = (x - motion[4]) / STEP_FRAMES;
                motion[3] = (y - motion[5]) / STEP_FRAMES;
            }
            if ((steerToward(x, y) & 3) == 3) {
                clearMotion();
                stepping = false;
            } else {
                applyMotion();
            }
        }
        tileX = tileX();
        tileY = tileY();
    }
}
