package com.solsatra.android.GloftEA91.MCGmidnightpool;

import javax.microedition.controls.GameCanvas;
import javax.microedition.controls.Graphics;

/**
 * Stand-in: the pool game itself (rules, players, AI, menus, drawing); none of its logic is in
 * the tree. It sets up SpecialTile's bodies for one rack (six pockets, four cushions, the cue
 * ball and three object balls), runs their physics each frame through SpecialTile.advanceFrom
 * and draws them where SpecialTile.update puts them. Keys 4 and 6 turn the aim, 5 (fire) strikes
 * the cue ball at full power. It holds the statics SpecialTile reads and writes.
 */
final class Game extends GameCanvas implements Runnable {
    static final int TABLE_COLOR = 0xFF107030;
    static final int CUE_BALL_COLOR = 0xFFFFFFFF;
    static final int BALL_COLOR = 0xFFE03020;
    static final int POCKET_COLOR = 0xFF000000;
    private static final int HALF_WIDTH = 80 << 14;
    private static final int HALF_HEIGHT = 150 << 14;
    private static final int SHOT_SPEED = 600 << 14;

    static SpecialTile cueBall;
    static SpecialTile objectBall;
    static SpecialTile cursorBody;
    static SpecialTile firstHit;
    static SpecialTile calledPocketA;
    static SpecialTile calledPocketB;
    static SpecialTile[] pockets = new SpecialTile[6];
    static int[] pocketFlags = new int[6];
    static int[] playerGroups = {-1, -1};
    static int aimAngle;
    static int cueDistance;
    static int cueRetreat;
    static int cueRetreatStep;
    static int currentPlayer;
    static int gameState;
    static int gameType;
    static int gameVariant;
    static int levelId;
    static int screenOffsetX = 120;
    static int shotPower;
    static boolean cursorArrived;
    static boolean fastForward;
    static boolean preciseCollisions;
    static boolean previewMode;
    /**
     * Contacts reported by SpecialTile since the rack was set up.
     */
    static int contacts;
    private static volatile Game current;

    Game() {
        current = this;
        rack();
    }

    /**
     * Sets the bodies up afresh: SpecialTile keeps them in static lists, so those are emptied
     * first.
     */
    static void rack() {
        SpecialTile.headType1 = null;
        SpecialTile.headType2 = null;
        SpecialTile.headType8 = null;
        SpecialTile.headPlayer = null;
        contacts = 0;
        firstHit = null;
        aimAngle = 0;
        for (int i = 0; i < 6; i++) {
            pockets[i] = new SpecialTile(SpecialTile.TP_PILL);
            // Just inside the cushions, so a ball drops before it touches them.
            pockets[i].setPosition((i % 2 == 0 ? -1 : 1) * (HALF_WIDTH - (6 << 14)), (i / 2 - 1) * (HALF_HEIGHT - (6 << 14)));
            // SpecialTile tests only the pockets of group 25.
            pockets[i].groupId = 25;
            pocketFlags[i] = 0;
        }
        // Cushions: each segment runs from boundsA to boundsB with its outward normal in goal,
        // and the twenty-four segment slots and twelve corner slots are all filled.
        SpecialTile[] cushions = {
            cushion(HALF_WIDTH, HALF_HEIGHT, HALF_WIDTH, -HALF_HEIGHT, 1, 0),
            cushion(-HALF_WIDTH, -HALF_HEIGHT, -HALF_WIDTH, HALF_HEIGHT, -1, 0),
            cushion(-HALF_WIDTH, HALF_HEIGHT, HALF_WIDTH, HALF_HEIGHT, 0, 1),
            cushion(HALF_WIDTH, -HALF_HEIGHT, -HALF_WIDTH, -HALF_HEIGHT, 0, -1)};
        for (int i = 0; i < SpecialTile.typeSlots.length; i++) {
            SpecialTile.typeSlots[i] = cushions[i % 4];
        }
        for (int i = 0; i < SpecialTile.slotUnits.length; i++) {
            SpecialTile corner = cushion(0, 0, 0, 0, 0, 0);
            corner.setPosition((i % 2 == 0 ? -1 : 1) * (HALF_WIDTH + (24 << 14)), (i % 4 < 2 ? -1 : 1) * (HALF_HEIGHT + (24 << 14)));
            SpecialTile.slotUnits[i] = corner;
        }
        objectBall = ball(0, 60 << 14);
        ball(-9 << 14, 76 << 14);
        ball(9 << 14, 76 << 14);
        cueBall = ball(0, -100 << 14);
        cursorBody = cueBall;
        SpecialTile.syncBackups();
    }

    private static SpecialTile ball(int x, int y) {
        SpecialTile b = new SpecialTile(SpecialTile.TP_PLAYER);
        b.setPosition(x, y);
        return b;
    }

    private static SpecialTile cushion(int ax, int ay, int bx, int by, int nx, int ny) {
        SpecialTile c = new SpecialTile(SpecialTile.TP_TEXT_EFFECT);
        c.boundsA[0] = ax;
        c.boundsA[1] = ay;
        c.boundsB[0] = bx;
        c.boundsB[1] = by;
        c.goal[0] = nx << 14;
        c.goal[1] = ny << 14;
        return c;
    }

    /**
     * Strikes the cue ball along the aim: angle 0 is straight up the table.
     */
    static void strike(int speed) {
        cueBall.velocity = VectorMath.newVector(Motion.sin(aimAngle), Motion.sin(Motion.quarterTurn - aimAngle));
        cueBall.speed = speed;
    }

    static void onCollision(SpecialTile a, SpecialTile b) {
        contacts++;
    }

    static void triggerEvent(int event) {
    }

    static void queueEvent(int event) {
    }

    static void refreshState() {
    }

    static int getScalePercent() {
        return 100;
    }

    @Override
    public void run() {
        while (current == this) {
            SpecialTile.advanceFrom(Motion.frameTime);
            invalidateView();
            try {
                Thread.sleep(Motion.frameTime);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    static void end() {
        current = null;
    }

    @Override
    public void keyPressed(int keyCode) {
        if (keyCode == '5' || keyCode == -5) {
            strike(SHOT_SPEED);
        } else if (keyCode == '4' || keyCode == -3) {
            aimAngle -= 64;
        } else if (keyCode == '6' || keyCode == -4) {
            aimAngle += 64;
        }
    }

    @Override
    public void paint(Graphics g) {
        g.setColor(0xFF000000);
        g.fillRect(0, 0, 240, 320);
        g.setColor(TABLE_COLOR);
        g.fillRect(120 - 36, 165 - 68, 72, 136);
        for (SpecialTile p = SpecialTile.headType2; p != null; p = p.next) {
            g.setColor(POCKET_COLOR);
            g.fillRect(toScreenX(p.posX) - 4, toScreenY(p.posY) - 4, 8, 8);
        }
        for (SpecialTile b = SpecialTile.headType1; b != null; b = b.next) {
            if (b.attached) {
                continue;
            }
            g.setColor(b == cueBall ? CUE_BALL_COLOR : BALL_COLOR);
            g.fillRect(toScreenX(b.posX) - 3, toScreenY(b.posY) - 3, 7, 7);
        }
    }

    /**
     * Screen position of a table point, y up the table, centred at 120, 165.
     */
    static int toScreenX(int x) {
        return (int) ((long) x * 7373L >> 28) + screenOffsetX;
    }

    static int toScreenY(int y) {
        return 165 - (int) ((long) y * 7373L >> 28);
    }
}
