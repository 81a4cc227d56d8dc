package com.solsatra.android.GloftEA91.MCGwildwestguns;

/** Reads the running game's package-private state for the play test. */
public final class Probe {
    private Probe() {
    }

    public static boolean playerRegistered() {
        return GameEngine.player != null && GameEngine.isEntityTracked(GameEngine.player);
    }

    public static int playerHp() {
        return GameEngine.player.hp;
    }

    public static int playerMaxHp() {
        return GameEngine.player.maxHp;
    }

    public static int playerLogic() {
        return GameEngine.player.logicId;
    }

    public static int playerActionDelay() {
        return GameEngine.player.actionDelay;
    }

    /** The state of the level's task (-1 idle, 2 running, 4 done). */
    public static int taskState() {
        return Task.getTaskById(GameEngine.TASK_ID).state;
    }

    public static int completedTasks() {
        return Task.completedTaskCount;
    }

    public static int frames() {
        return GLLib.frameCounter;
    }
}
