package com.solsatra.android.GloftEA91.MCGzombiewood;

/**
 * Stand-in: a guard's mover, which walks it toward a point; none of its logic (path finding on
 * the map) is in the tree. It keeps the point and the speed asked for.
 */
class Renderer {
    final GuardUnit owner;
    int targetX;
    int targetY;
    int speed;
    boolean running;

    Renderer(GuardUnit owner) {
        this.owner = owner;
    }

    final void moveTo(int x, int y, int speed, boolean run) {
        this.targetX = x;
        this.targetY = y;
        this.speed = speed;
        this.running = run;
    }
}
