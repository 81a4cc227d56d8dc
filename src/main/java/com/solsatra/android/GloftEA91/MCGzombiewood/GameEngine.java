package com.solsatra.android.GloftEA91.MCGzombiewood;

/**
 * Stand-in: the game's engine and its hosts (map, animation and collision data, sounds and
 * labels); none of their logic is in the tree. One object plays the engine and both hosts. The
 * math helpers do what their names say; the hosts hold no animation data, so sprites keep their
 * bounds and positions, and nothing is loaded or played. GameLoop runs the frames.
 */
public class GameEngine {
    static GameEngine engine;
    static GameEngine primaryHost;
    static GameEngine secondaryHost;

    // A heading turn is wrapLength units; the offsets round to 16, 8, 4 and 2 sectors.
    static int wrapLength = 256;
    static int headingOffset4 = 8;
    static int headingOffset32 = 16;
    static int headingOffset64 = 32;
    static int headingOffset128 = 64;
    static int defaultAnimSpeed = 100;
    static int scaleBase = 100;
    static int frameDelta = 66;
    static int limitX = 1023;
    static int limitY = 1023;

    static CellGrid grid;
    private final int[] flagRow = new int[4];

    GameEngine() {
    }

    static GuardUnit guard;
    static MinionUnit minion;
    // The scene's actors, which GameLoop lets join their lists.
    static SpriteActor[] actors;

    /**
     * Sets up the one scene the stand-in has, on an open map: the player at (120, 200), a
     * chasing guard (kind 55, spawnParams[15] = 1, same team) at (120, 160), prepared by its own
     * code, and a one-shot unit in mode 0 at (160, 160), which joins its list (cell 2) itself once
     * it is seen and active. The plainest level data: every animation id 0..149 is registered
     * with move speed 2. The guard sees 60 units and gives up beyond 400.
     */
    static void startLevel() {
        engine = new GameEngine();
        primaryHost = engine;
        secondaryHost = engine;
        ActorUnit.levelData = null;
        for (int id = 0; id < 150; id++) {
            ActorUnit.registerLevel(new short[] {0, 0, 0, 0, 0, 0, (short) id, 0, 100, 2, 0, 0});
        }
        GuardUnit.sightRange = 60;
        GuardUnit.aggroRange = 400;
        grid = new CellGrid();
        grid.active = true;
        grid.occupied[0] = true;
        Player2 player = new Player2(grid);
        player.setWorldPos(120 << 10, 0, 200 << 10);
        player.activate();
        Game.player = player;
        grid.insert(player, 0);
        guard = new GuardUnit(grid);
        guard.kind = 55;
        guard.spawnParams[9] = 100;
        guard.spawnParams[8] = 1;
        guard.spawnParams[6] = 1;
        guard.spawnParams[15] = 1;
        guard.setWorldPos(120 << 10, 0, 160 << 10);
        guard.onPrepare();
        guard.renderers = guard.getParts();
        guard.onStateChanged();
        guard.activate();
        grid.insert(guard, 0);
        minion = new MinionUnit(grid);
        minion.setWorldPos(160 << 10, 0, 160 << 10);
        minion.setMode(0);
        minion.setActiveFlag(true);
        grid.occupied[2] = true;
        actors = new SpriteActor[] {player, guard, minion};
    }

    // Engine math.
    final boolean inRange(int value, int min, int max) {
        return value >= min && value <= max;
    }

    final int lowerOf(int a, int b) {
        return a < b ? a : b;
    }

    final int upperOf(int a, int b) {
        return a > b ? a : b;
    }

    final int clamp(int value, int min, int max) {
        return value < min ? min : value > max ? max : value;
    }

    final int clampValue(int value, int min, int max) {
        return clamp(value, min, max);
    }

    final int approxDistance(int dx, int dy) {
        return (int) Math.sqrt((double) dx * dx + (double) dy * dy);
    }

    final int distanceBetween(int dx, int dy) {
        return approxDistance(dx, dy);
    }

    // The heading from the origin to (dx, dy), 0 pointing right, wrapLength a full turn.
    final int headingTo(int dx, int dy) {
        int h = (int) Math.round(Math.atan2(dy, dx) * wrapLength / (2 * Math.PI));
        return h < 0 ? h + wrapLength : h;
    }

    final boolean intersects(int[] a, int[] b) {
        return a[0] <= b[2] && b[0] <= a[2] && a[1] <= b[3] && b[1] <= a[3];
    }

    final boolean intersectsPrecise(int[] a, int[] b) {
        return intersects(a, b);
    }

    final void fillBounds(int[] r, int minX, int minY, int maxX, int maxY) {
        r[0] = minX;
        r[1] = minY;
        r[2] = maxX;
        r[3] = maxY;
    }

    // A shared row of 4 ints the callers fill (bounds, warnings); row selects nothing else.
    final int[] getFlagRow(int row) {
        return flagRow;
    }

    // value * percent / 100.
    final int scaleValue(int value, int percent) {
        return value * percent / 100;
    }

    final int scaleSpeed(int speed, int percent) {
        return scaleValue(speed, percent);
    }

    final int scaleTime(int time, int percent) {
        return scaleValue(time, percent);
    }

    final int resolveTick(int unitCode, int tick) {
        return tick;
    }

    // Primary host: sprite loading and effects.
    final void markSpriteLoaded(int themeId, int mapId) {
    }

    final void playEffect(int id) {
    }

    // Secondary host: animation, collision and terrain data; none is loaded.
    final void loadSpriteSlot(short[] data) {
    }

    final void updatePosition(short[] data) {
    }

    final void syncBounds(short[] data, short[] bounds) {
    }

    final int getTerrainType(int theme, int map, int anim) {
        return 0;
    }

    // The length of a sprite's state record (BaseSprite reads indices up to 19).
    final int getAttackFrame(int size) {
        return 20;
    }

    final void getMoveRect(int theme, int map, int anim, int frame, int speed, int[] region) {
    }

    final void getMovePoints(int theme, int map, int anim, int frame, int z, int[] bounds) {
    }

    final void getMoveBox(int theme, int map, int anim, int frame, int[] region) {
    }

    final void getAttackRect(int theme, int map, int attack, int speed, int[] region) {
    }

    final void getAttackPoints(int theme, int map, int attack, int z, int[] bounds) {
    }

    final void getAttackBox(int theme, int map, int attack, int[] region) {
    }

    final void drawLabel(String label, int x, int y) {
    }
}
