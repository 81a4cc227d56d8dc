package com.solsatra.android.GloftEA91.MCGzombiewood;

/** Reads the running game's package-private state for the play test. */
public final class Probe {
    private Probe() {
    }

    public static int guardState() {
        return GameEngine.guard.state;
    }

    /** Where the guard's mover was last sent, {x, y} in world units, or null if never. */
    public static int[] guardGoal() {
        Renderer mover = GameEngine.guard.renderers[0];
        return mover.running ? new int[] {mover.targetX, mover.targetY} : null;
    }

    public static int[] playerPosition() {
        return new int[] {Game.player.posX, Game.player.posY};
    }

    /** The scene's one-shot unit: whether it stands in its list (cell 2), is alive, has finished its animation. */
    public static boolean[] minion() {
        MinionUnit minion = GameEngine.minion;
        boolean listed = false;
        for (GridNode node = GameEngine.grid.cells[2]; node != null; node = node.getNext(2)) {
            listed |= node == minion;
        }
        return new boolean[] {listed, minion.isAlive(), minion.isFinished()};
    }
}
