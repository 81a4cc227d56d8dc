/*
 * Runs the per-frame behaviour, event handling, collision and drawing for many entity kinds, each
 * chosen by switches on kind: ridden mounts (kind 5), hostile walkers (11), markers (12), pickups,
 * waypoints, barrels, hopping items and labels. Each frame updateAction turns the frame count into
 * elapsed milliseconds for the current state, moves to a follow-on state when the scripted action
 * ends, then runs the code for the entity's kind. onEvent routes numbered events to per-kind
 * handlers. setState calls changeState, which finds the state's row in the script table for speed
 * and animation before the entry hook runs. Positions use 8 fractional bits and tiles are 20
 * pixels wide. The static fields are shared by every instance and only hold meaning during the
 * call that sets them.
 */
package com.solsatra.android.GloftEA91.MCGwildwestguns;

import java.lang.reflect.Array;
import java.util.Vector;

import javax.microedition.controls.Graphics;

public class Unit2 extends FadingSprite {
    /**
     * Milliseconds spent in the current state, recomputed at the top of updateAction as
     * (frameCounter - startFrame) * msPerFrame. Because it is static, it holds the value for
     * whichever entity is updating, so helpers that read it (maybeWander, waitRecover, onTimeout)
     * only give sense when called from inside that entity's update.
     */
    static int elapsed;
    /**
     * Candidate position of the move being tested. tryMove stores it. checkWallCollision may pull
     * it back to a wall edge or to posX/posY. checkUnitCollision resets it to the current position
     * on contact, and tryDeflect replaces it with a sideways step.
     */
    static int nextX;
    static int nextY;
    static boolean lootDone;
    /**
     * Sprite drawn over the kind-5 entity held in attackCandidate while the player is on foot, in
     * the last pass of drawMain.
     */
    static SpriteActor markerSprite;
    static SpriteActor iconSprite;
    static SpriteActor flagSprite;
    static SpriteActor auxSprite;
    /**
     * The mountable kind-5 entity nearest to an unmounted player, elected during each kind-5
     * update. It is cleared when the player mounts, when riding is off, or when it leaves the
     * screen or gets flag 8. dismount sets it to the mount the player just left.
     */
    static Unit2 attackCandidate;
    /**
     * The one highlight entity, created on demand by setHighlight and dropped by setHighlight(...,
     * false) or by event 28.
     */
    static Unit2 highlightUnit;
    /**
     * Base animation ids of the idle variants; maybePlayIdle adds the current 45-degree direction
     * index to one of them.
     */
    private static int[] idleAnims = {48, 32, 40};
    /**
     * Set the first time the player is seen on a kind-5 mount during play, so the state 1013
     * sequence and jingle 27 run once for the player; AI riders use pendingFlag instead.
     */
    static boolean mountIntroShown = false;
    /**
     * Counts frames, up to 12, with no input while the player's mount is moving. At 12, each
     * further idle frame lowers accel by params[6] / 2. An accelerate input at or below params[9]
     * speed resets it to 0.
     */
    static int stuckTimer = 0;
    /**
     * Wait animations for state 1001: entries 0 and 1 are drawn from when facing 90 degrees,
     * entries 2 and 3 when facing 270. waitAnimsB plays the same role for state 1002.
     */
    private static int[] waitAnimsA = {56, 57, 60, 61};
    private static int[] waitAnimsB = {58, 59, 62, 63};
    /**
     * Offsets of the three triangles that form the bar drawn above kind-12 markers. hpBarLarge,
     * hpBarMedium and hpBarSmall give the same shape at three spreads.
     */
    static short[][] hpBarLarge = {{-12, 0}, {12, 0}, {0, -10}};
    static short[][] hpBarMedium = {{-7, 0}, {7, 0}, {0, -5}};
    static short[][] hpBarSmall = {{-4, 0}, {4, 0}, {0, -3}};
    /**
     * Vertices (x0, y0, x1, y1, x2, y2) of the three triangles, each drawn relative to the
     * matching offset row of hpBarShape.
     */
    static short[][] hpBarFill = {{-4, -4, -4, 4, 0, 0}, {0, 0, 4, 4, 4, -4}, {0, 0, 4, -4, -4, -4}};
    /**
     * Spread used by drawMain. While the player is in state 1004 it steps large, medium, small and
     * back to large, one step per drawn frame.
     */
    private static short[][] hpBarShape = Unit2.hpBarLarge;
    /**
     * Allows the next spread step. It is cleared after the small-to-large step, so the cycle runs
     * one pass, and any frame where the player is not in 1004 sets it true again.
     */
    static boolean hpBarFlip = false;
    /**
     * Count of picked-up kind-35 items whose params[4] is 7.
     */
    static int bonusCount = 0;
    static int rallyCount = 0;
    /**
     * Scratch value whose use depends on kind: corner index 0..3 or a time limit for kind 11,
     * vertical velocity of a hop for kinds 27 and 32, arrival radius for kind 101, font palette
     * for labels, a respawn frame counter for kind 33, and the 1002/1003 command values for
     * mounts.
     */
    public int subState;
    /**
     * Overlay actor for a mount's dust and landing animations; initMount creates it and drawMain
     * places it.
     */
    private SpriteActor actorSprite;
    /**
     * GLLib.frameCounter when the current state was entered. changeState sets it on every call,
     * even when re-entering the same state.
     */
    int startFrame;
    /**
     * Distance moved per step in 8-bit fixed point (256 is one pixel); it is the value passed to
     * getOffsetX and getOffsetY.
     */
    int speed;
    /**
     * Change added to speed on each step, as computeReach shows (speed += accel before moving).
     */
    int accel;
    /**
     * Link whose meaning depends on kind: the rider of a mount, the next waypoint in a chain, the
     * owner a marker or carried item follows, the unit a barrel has latched, or the carrier of a
     * projectile.
     */
    Unit2 partner;
    /**
     * Destination in fixed point. walkTo, moveToward and followUnit set it, and arrival tests
     * compare against it with isWithinRange.
     */
    int targetX;
    int targetY;
    /**
     * Rows of the state table. Column 0 is the state id. Column 1 is the animation offset, with -1
     * to -4 as special codes. Column 2 is the duration in ms, where 32767 means until speed
     * reaches 0. Column 3 is the initial speed in pixels, where -32768 keeps the current speed.
     * Column 4 is the follow-on state, or -1 for none.
     */
    short[][] script;
    /**
     * -1 until the first setState; setState(-2) deactivates the entity.
     */
    int state = -1;
    /**
     * When not -1, changeState enters this state instead of the one asked for, and updateAction
     * switches to it once the current action ends. setState resets it to -1 before calling
     * changeState.
     */
    private int pendingState = -1;
    short hp = 100;
    short maxHp = 100;
    short faction = 0;
    /**
     * Percentage applied to speed in computeReach when below 100; mounts run at 96.
     */
    int speedScale = 100;
    /**
     * Index of the script row for the current state, or -1 when the state has no row. The turning
     * helpers only replay an animation when it is not -1.
     */
    private int scriptIndex = -1;
    Task task = null;
    // The id of the task this actor serves, and how many tasks hold it in their actor lists.
    int targetId;
    int refCount;
    // The unit whose menu is open, if any.
    static Unit openMenu;
    byte phase = 0;
    /**
     * Untyped link. It holds an entity for attacks and for labels that follow an owner, the String
     * printed by kind-1001 labels in mode 2, or null.
     */
    Object target = null;
    /**
     * Type of the tile under the entity, kept by setTerrain: the low six bits of the tile value,
     * or 255.
     */
    byte terrain = 0;
    /**
     * Waypoints set it once their bounds have been on screen and clear it when hidden. For the
     * player's mount it makes isBlockedAt treat every in-map point as open.
     */
    boolean alerted = false;
    /**
     * Icon that follows the entity, created lazily by setStatusVisible; mount turns play its
     * frames directly.
     */
    private FadingSprite statusSprite = null;
    /**
     * Frame counter for the turn states 1008-1010 and the lean states 1024-1027, and the attack
     * tick of kind 11 in state 1004.
     */
    private byte subTimer = 1;
    /**
     * Set by assignTarget when an AI rider gets an escort target, so the next mount update plays
     * the 1013 sequence once for that rider.
     */
    private boolean pendingFlag = false;
    Unit2 focusUnit = null;
    /**
     * Kind 11 stores the time in ms of the last hit reaction here. Kind 5 uses it as a 10-frame
     * countdown set after a collision turn and counted down by driveToTarget before re-aiming.
     */
    private long nextThinkTime = 0L;
    /**
     * Lets the first hit on a kind-11 unit react regardless of the params[18] delay.
     */
    private boolean firstFlag = true;
    // params as onInit found them, before any kind offsets them. resetToSpawn puts them back.
    private short[] initParams;

    /**
     * Sends the unit into state 18. If it is already in 18, it only stops and replays the facing
     * animation, so the state's timer keeps running instead of restarting. Either way, event 1013
     * is then raised on this unit with source as sender.
     */
    private void knockBack(Unit2 source) {
        if (state == 18) {
            speed = 0;
            applyScriptTurn();
        } else {
            setState(18);
        }
        handleEvent(source, 1013, 0, 0, 0);
    }

    /**
     * Points the unit at 0 and then 180 degrees and probes the tiles one and two tiles away on
     * each side. A type 16, 17 or 20 among those four tiles returns false, otherwise true. angle
     * is restored on every exit because getTileAhead reads the live angle.
     */
    static boolean isClearSideways(Unit2 unit) {
        boolean result = false;
        int savedAngle = unit.angle;
        boolean checked = false;
        for (int side = 0; side < 2; side++) {
            if (side == 0) {
                unit.angle = 0;
            } else {
                unit.angle = 180;
            }
            int distance = 1;
            while (distance <= 2) {
                if (unit.getTileAhead(distance) == 16 || unit.getTileAhead(distance) == 20 || unit.getTileAhead(distance) == 17) {
                    unit.angle = savedAngle;
                    return result;
                }
                distance++;
                checked = true;
            }
        }
        unit.angle = savedAngle;
        result = checked;
        return result;
    }

    private void knockBackRider(Unit2 source) {
        // Knockback is passed on only when the partner is a Unit; other partners are left alone.
        if (partner instanceof Unit) {
            ((Unit2) (Unit) partner).knockBack(source);
        }
    }

    private void onHitByProjectile(Unit2 projectile) {
        // The projectile's carrier owner is recorded as target before the hp test, so a unit that
        // survives knows who fired.
        target = projectile.getCarrierOwner();
        // hp is read as it stands after applyHit. At 0 the shooter stops focusing on this unit,
        // target is cleared and the unit is killed.
        if (hp <= 0) {
            if (projectile.getCarrierOwner() != null && projectile.getCarrierOwner().focusUnit == this) {
                projectile.getCarrierOwner().focusUnit = null;
            }
            target = null;
            hp = 0;
            kill();
            onKilled((Unit) target);
        } else if (System.currentTimeMillis() - nextThinkTime > params[18] || firstFlag) {
            nextThinkTime = System.currentTimeMillis();
            firstFlag = false;
            setState(6);
        }
    }

    /**
     * Returns false at once when the other entity has flag mask 536870920, and, while this
     * entity's target is a GameScreen, for units of the player's faction other than the target
     * itself. Otherwise kind 3 never counts, kinds 11, 13, 28 and 31 always count, and any other
     * kind counts only if it is a Unit.
     */
    private boolean isThreat(Unit2 other) {
        boolean threat = false;
        if (!other.hasFlag(536870920) && (!(target instanceof GameScreen) || !(other instanceof Unit)
                || other.faction != GameEngine.player.faction || other == target)) {
            switch (other.kind) {
                case 3:
                    break;
                case 11:
                case 13:
                case 28:
                case 31:
                    threat = true;
                    break;
                default:
                    threat = other instanceof Unit;
                    break;
            }
        }
        return threat;
    }

    /**
     * Only types 7 and 8 build a projectile. Its params[7] gives the range in tiles, turned into
     * fixed point by * 20 << 8: 6 tiles is 120 pixels, or 30720. With an aim entity the flight is
     * cut to the distance to it. Event 1000 then launches the projectile toward the point that far
     * along the shooter's facing.
     */
    static Unit2 createProjectile(Unit2 shooter, Unit2 aim, int type) {
        Unit2 projectile = null;
        short range = 6;
        switch (type) {
            case 7:
                projectile = GameEngine.createBulletProjectile();
                range = projectile.params[7];
                break;
            case 8:
                projectile = GameEngine.createThrownProjectile();
                range = projectile.params[7];
                break;
            default:
                break;
        }
        int distance = range * 20 << 8;
        if (aim != null) {
            distance = Math.min(distance, GameEntity.distanceTo(shooter, aim));
        }
        projectile.handleEvent(shooter, 1000, shooter.getOffsetX(distance), shooter.getOffsetY(distance), 0);
        return projectile;
    }

    /**
     * Takes on a rider. params[17] records who steers: 2 for the player, 1 for any other rider;
     * dismount and releaseRider set it back to 0. The mount enters 1001 unless flag 536870912
     * holds, then refreshes its heading animation and the rider's.
     */
    private void mountBy(Unit rider) {
        // A mount that gets a rider stops being the candidate offered to the player.
        if (attackCandidate == this) {
            attackCandidate = null;
        }
        this.partner = rider;
        params[17] = (short) (rider == GameEngine.player ? 2 : 1);
        if (!hasFlag(536870912)) {
            setState(1001);
        }
        updateStatus(false);
        // In ride mode 2 the rider is also turned to the mount's heading at once.
        if (params[4] == 2) {
            syncPartnerHeading();
        }
        // Tasks of the mount or the rider that are not in state 4 get event 1013. A mount whose
        // task has params[1] 6 also becomes GameScreen.selectedUnit, and onTaskMount runs first.
        if (task != null || rider.task != null) {
            if (task != null && task.state != 4) {
                if (task.params[1] == 6) {
                    GameScreen.selectedUnit = this;
                    GameEngine.onTaskMount();
                }
                task.sendEvent(1013);
            }
            if (rider.task != null && rider.task.state != 4) {
                rider.task.sendEvent(1013);
            }
        }
        // The rider sits at the mount's position, one unit lower in y, the same placement that
        // updateAction and setTerrain repeat whenever the mount moves.
        rider.setPosition(posX, posY + 1);
        if (hasFlag(2097152)) {
            setFlagBits(2097152);
        }
    }

    /**
     * Shows or hides the highlight entity. A kind-5 target gets it at its own position; a Unit
     * gets it 6400 units (25 pixels) above. Passing null or show false deactivates and drops it,
     * and the next show creates a fresh one.
     */
    static void setHighlight(GameEntity entity, boolean show) {
        if (entity != null && show) {
            if (highlightUnit == null) {
                highlightUnit = GameEngine.createHighlight();
            }
            if (entity.kind == 5) {
                highlightUnit.setPosition(entity.posX, entity.posY);
            } else if (entity instanceof Unit) {
                highlightUnit.setPosition(entity.posX, entity.posY - 6400);
            }
            highlightUnit.activate();
            highlightUnit.setFlagBits(8);
        } else if (highlightUnit != null) {
            highlightUnit.deactivate(true);
            highlightUnit = null;
        }
    }

    /**
     * An entity is visible when it lacks flag 8, is within range, lies inside the cone and has a
     * clear line in tile mode 1, where only type 20 blocks. The cone test compares cosines, so fov
     * is a half-angle: with fov 45, a bearing 30 degrees off the facing passes (cos 30 > cos 45)
     * and one 60 degrees off does not.
     */
    private boolean canSee(GameEntity other, int range, int fov) {
        boolean visible = false;
        if (!other.hasFlag(8) && isWithinRangeOf(other, range)) {
            if (GLLib.cos(GLLib.atan2(other.posX - posX, other.posY - posY) - GLLib.toFixedAngle(angle)) >= GLLib.cos(GLLib.toFixedAngle(fov))) {
                visible = true;
            }
            visible &= hasLineOfSight(other, 1);
        }
        return visible;
    }

    // Predicts the position after the configured number of movement steps.
    private void computeReach(int[] out) {
        // The number of steps comes from getPredictionSteps, which returns 0 here, so the loop
        // below runs no steps and out receives the current position.
        int steps = getPredictionSteps(204);
        // Position and speed are saved so the loop can move the entity freely; only out carries
        // the result.
        int savedX = this.posX;
        int savedY = this.posY;
        int savedSpeed = this.speed;
        while (true) {
            int remaining = steps - 1;
            if (steps <= 0) {
                break;
            }
            // Each simulated step mirrors a movement step. speed += accel, then the speedScale cut
            // is applied: speed 1000 and accel 100 at scale 96 gives 1100 * 96 / 100 = 1056. The
            // entity then advances that far along angle.
            this.speed += accel;
            if (speedScale < 100) {
                this.speed = this.speed * speedScale / 100;
            }
            this.posX = getOffsetX(this.speed);
            this.posY = getOffsetY(this.speed);
            steps = remaining;
        }
        out[0] = this.posX;
        out[1] = this.posY;
        this.posX = savedX;
        this.posY = savedY;
        this.speed = savedSpeed;
    }

    /**
     * When flag 536870912 is clear, the heading is either snapped to a 45-degree sector (snap
     * true) or only re-animated. A Unit rider then copies the heading.
     */
    private void updateStatus(boolean snap) {
        if (!hasFlag(536870912)) {
            if (snap) {
                snapAngle(45);
            } else {
                applyScriptTurn();
            }
        }
        syncPartner();
        // During turn states 1008-1010 updateAction drives the status sprite itself. For body
        // animations 168-171 the sprite shows animation 66 plus the 90-degree direction (0..3);
        // otherwise it shows 16 plus the 45-degree direction (0..7).
        if (state != 1010 && state != 1009 && state != 1008 && statusSprite != null) {
            if (actor.animId >= 168 && actor.animId <= 171) {
                statusSprite.playAnim(getDirection(90) + 66);
            } else {
                statusSprite.playAnimFrame(getDirection(45) + 16, -1, false);
            }
        }
    }

    /**
     * Runs only when the entity was reached. The event depends on the task's state and on which
     * task param holds this entity's ownerId. State 1 with params[5] sends 1003 and sound 16.
     * State 2 with params[12] sends 1002, and type-19 tasks whose params[13] matches get 1004
     * first. State 3 with params[13] sends 1004.
     */
    private void notifyTask(boolean reached) {
        if (task != null && reached) {
            switch (task.state) {
                case 1:
                    if (ownerId == task.params[5]) {
                        task.sendEvent(1003);
                        GameEngine.playSound(16);
                    }
                    break;
                case 2:
                    if (task.params[1] == 19 && ownerId == task.params[13]) {
                        task.sendEvent(1004);
                    }
                    if (ownerId == task.params[12]) {
                        task.sendEvent(1002);
                    }
                    break;
                case 3:
                    if (ownerId == task.params[13]) {
                        task.sendEvent(1004);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Clears the rider link, the route fields params[17] and params[19], and the focus. A mount
     * the player just left becomes attackCandidate so it can be remounted straight away.
     */
    private void dismount(Unit rider) {
        partner = null;
        if (rider == GameEngine.player) {
            attackCandidate = this;
        }
        params[17] = 0;
        params[19] = 0;
        focusUnit = null;
        // With a kind 3, 9, 11 or 20 entity adjacent, the riderless mount keeps going in 1001 at
        // speed 512 with fresh acceleration; otherwise it halts in state 0.
        if (hasEnemyNearby()) {
            setState(1001);
            accel = getAcceleration();
            speed = 512;
        } else {
            speed = 0;
            accel = 0;
            setState(0);
        }
    }

    /**
     * A candidate that shares either coordinate with targetX/targetY is rejected before the
     * visibility test.
     */
    private boolean canSeeOther(GameEntity other, int range, int fov) {
        return other.posX != targetX && other.posY != targetY && canSee(other, range, fov);
    }

    /**
     * Tile value 254 never blocks. For other values the low six bits give the type and the top two
     * the level: 149 gives type 149 & 63 = 21 and level 149 >> 6 = 2.
     */
    private boolean isTileBlocking(int tileX, int tileY, int mode) {
        boolean blocked = true;
        boolean free = false;
        int tile = GameEngine.getTile(tileX, tileY);
        if (tile != 254) {
            byte type = (byte) (tile == 255 ? tile : tile & 0x3f);
            byte level = (byte) (tile == 255 ? tile : (tile & 0xff) >> 6);
            // Mode 1 blocks only type 20. Mode 2 blocks types 20 and 21. Mode 3 blocks all but 17.
            // Mode 4 blocks only 17. Mode 5 blocks all but 21. Mode 6 never blocks. Mode 7 blocks
            // type 20 or a level other than shade. The default mode lets types below 16 through on
            // the entity's own level, or on any level while terrain is 22, and blocks types 20 and
            // 21.
            switch (mode) {
                case 1:
                    if (type != 20) {
                        blocked = false;
                    }
                    break;
                case 2:
                    blocked = type == 20 || type == 21 ? true : free;
                    break;
                case 3:
                    if (type == 17) {
                        blocked = false;
                    }
                    break;
                case 4:
                    if (type != 17) {
                        blocked = false;
                    }
                    break;
                case 5:
                    if (type == 21) {
                        blocked = false;
                    }
                    break;
                case 6:
                    blocked = false;
                    break;
                case 7:
                    blocked = level != shade || type == 20 ? true : free;
                    break;
                default:
                    if (type < 16) {
                        if (terrain != 22 && level != shade) {
                            break;
                        }
                        blocked = false;
                        break;
                    }
                    blocked = tile == 255 || type == 20 || type == 21 ? true : free;
                    break;
            }
        }
        return blocked;
    }

    /**
     * Event handling for kind 11. Event 15 with damage type 3 or 4 kills it with the sender as
     * killer. Event 24 chooses what to chase from params[4]. 1000 chases focusUnit once the
     * current travel is done. 1001 and 1002 roll a wander or a stop. 1003 starts attack state 5
     * unless the unit is hidden.
     */
    private void handleStateEvent(GameEntity sender, int event, int arg) {
        switch (event) {
            case 15:
                switch (arg) {
                    case 3:
                    case 4:
                        target = null;
                        focusUnit = null;
                        hp = 0;
                        kill();
                        onKilled((Unit) sender);
                        break;
                    default:
                        break;
                }
                break;
            case 24:
                switch (params[4]) {
                    case 0:
                        {
                            Unit2[] list = GameEngine.entities;
                            int count = GameEngine.entityCount;
                            for (int i = 0; i < count; i++) {
                                Unit2 unit = list[i];
                                if (unit.kind == 11 && !hasFlag(8) && unit.hp > 0) {
                                    focusUnit = (Unit2) target;
                                    target = (Unit2) target;
                                    sendEvent(1000);
                                }
                            }
                            break;
                        }
                    case 1:
                        focusUnit = (Unit2) target;
                        sendEvent(1000);
                        break;
                    default:
                        break;
                }
                break;
            case 1000:
                if (focusUnit != null && isTravelDone()) {
                    face(focusUnit);
                    moveTo(focusUnit);
                }
                break;
            case 1001:
                maybeWander();
                break;
            case 1002:
                maybeStop();
                break;
            case 1003:
                if (!hasFlag(8)) {
                    setState(5);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Event handling for kind 5, reached through onEvent. Every event is then forwarded to
     * notifyTaskEvent, so tasks see mount and release commands too.
     */
    private void handleSimpleEvent(GameEntity sender, int event, int x, int y) {
        switch (event) {
            case 25:
                // Event 25 only steers the mount when its rider has upgrade 2; the sender becomes
                // the focus.
                if (partner != null && ((Unit) partner).hasUpgrade(2)) {
                    focusUnit = (Unit2) sender;
                    walkTo(x, y);
                }
                break;
            case 27:
                setState(1016);
                break;
            case 29:
                releaseRider();
                break;
            case 1000:
                mountBy((Unit) sender);
                break;
            case 1001:
                dismount((Unit) sender);
                break;
            case 1002:
                subState = 1002;
                break;
            case 1003:
                subState = 1003;
                break;
            case 1004:
                walkTo(x, y);
                break;
            case 1006:
                knockBackRider((Unit2) sender);
                break;
            default:
                break;
        }
        notifyTaskEvent(event);
    }

    /**
     * Damage is read from the projectile before it is told of the hit with event 1000 at the hit
     * point. Entities that are not a Unit lose hp here, clamped at 0 (hp 30 and damage 45 gives
     * 0). The unit kinds subtract it in takeDamage instead.
     */
    private void applyHit(Unit2 projectile, int x, int y) {
        short damage = projectile.params[2];
        projectile.handleEvent(this, 1000, x, y, 0);
        if (!(this instanceof Unit)) {
            hp = (short) Math.max(0, hp - damage);
        }
        switch (kind) {
            case 2:
            case 9:
            case 18:
            case 20:
            case 34:
                ((Unit) this).takeDamage(projectile, damage);
                break;
            case 11:
                onHitByProjectile(projectile);
                break;
            case 13:
                setState(6);
                break;
            case 28:
                checkDestroyed();
                break;
            default:
                break;
        }
        // Hit sparks appear only while hp is left: effect 4 for the unit kinds and kind 11, 6 for
        // kind 13, none for other kinds.
        if (hp > 0) {
            int effect = getHitEffect();
            if (effect != -1) {
                GameEngine.spawnEffect(1, x, y, 7, effect, null);
            }
        }
    }

    /**
     * Starts a hop from the carrier: x at the carrier's anchor 0, y at the carrier, heading
     * copied. subState 5120 is the launch velocity. spawnParam is the starting height, twice the
     * anchor's height above the carrier (an anchor 20 pixels up gives 5120 * 2 = 10240). State
     * 2001 is then driven by updateFlight, and computeFlightSpeed spreads the horizontal distance
     * over the arc.
     */
    private void followUnit(GameEntity carrier, int targetX, int targetY) {
        partner = (Unit2) carrier;
        this.targetX = targetX;
        this.targetY = targetY;
        partner.getAnchorPoint(0);
        setPosition(GameEntity.sharedIndices[0], partner.posY);
        angle = partner.angle;
        subState = 5120;
        spawnParam = partner.posY - GameEntity.sharedIndices[1] << 1;
        setState(2001);
        switch (kind) {
            case 27:
                playAnim(7);
                break;
            case 32:
                playAnim(8);
                break;
            default:
                break;
        }
        computeFlightSpeed();
    }

    /**
     * Kind 100 accepts event 1000 only while idle in state 0, so a busy entity ignores a new
     * carrier; event 1001 switches to 1001.
     */
    private void onUnitEvent(GameEntity sender, int event, int x, int y) {
        switch (event) {
            case 1000:
                if (state == 0) {
                    followUnit((Unit2) sender, x, y);
                    setState(1000);
                }
                break;
            case 1001:
                setState(1001);
                break;
            default:
                break;
        }
    }

    /**
     * Kind 104 is thrown toward the sender on event 1000 and then waits in state 1052.
     */
    private void onTradeEvent(GameEntity sender, int event) {
        switch (event) {
            case 1000:
                {
                    GameEngine.launchThrown(this, 0, 0, (Unit2) sender);
                    setState(1052);
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Kind 31 passes event 15 to applyDamage along with the damage type.
     */
    private void onGatherEvent(GameEntity sender, int event, int arg) {
        switch (event) {
            case 15:
                applyDamage((Unit2) sender, arg);
                break;
            default:
                break;
        }
    }

    /**
     * Kind 102 on event 1000 heads for (x, y) at params[4] pixels per step with the sender as
     * owner; event 1002 returns it to idle.
     */
    private void onBuildEvent(GameEntity sender, int event, int x, int y) {
        switch (event) {
            case 1000:
                moveToPoint(x, y);
                setState(1000);
                GameEngine.playSound(41);
                speed = params[4] << 8;
                partner = (Unit2) sender;
                break;
            case 1002:
                setState(0);
                break;
            default:
                break;
        }
    }

    /**
     * Kinds 27 and 32: event 1000 starts a hop off the sender, 1001 forces the landing state 2003,
     * 1002 enters 1001.
     */
    private void onRallyEvent(GameEntity sender, int event, int x, int y) {
        switch (event) {
            case 1000:
                followUnit(sender, x, y);
                break;
            case 1001:
                setState(2003);
                break;
            case 1002:
                setState(1001);
                break;
            default:
                break;
        }
    }

    /**
     * Rounds a heading to the nearest sector of width step. Half a step plus the kind's bias is
     * added before wrapping into 0..359 and dividing. With step 45 and angle 100: (22 + 100) / 45
     * = 2. Kinds 11 and 24 subtract 45 first: (22 + 100 - 45) / 45 = 1.
     */
    private int getAngleIndex(int value, int step) {
        return GameEngine.wrap((step >> 1) + value + getAngleBias(), 0, 360) / step;
    }

    /**
     * True when the point lies inside GameEngine.mapBounds.
     */
    static boolean isInsideMap(int x, int y) {
        return GameEngine.pointInRect(x, y, GameEngine.mapBounds);
    }

    /**
     * Row -1, meaning the state has no script row, reads as -1 in every column.
     */
    private int getScriptValue(int row, int column) {
        return row < 0 ? -1 : (int) script[row][column];
    }

    /**
     * State 2 is only entered when not already in it, so redirecting a walking entity does not
     * restart its timer or animation.
     */
    private void walkTo(int targetX, int targetY) {
        this.targetX = targetX;
        this.targetY = targetY;
        if (state != 2) {
            setState(2);
        }
    }

    /**
     * Kind 28 explodes on event 15 with damage type 3 only.
     */
    private void handleExplosiveEvent(int event, int arg) {
        switch (event) {
            case 15:
                if (arg == 3) {
                    explode();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only damage type 3 counts. hp drops by the sender's params[4], and at 0 the entity stops
     * colliding, enters state 10 and is deactivated.
     */
    private void applyDamage(Unit2 source, int arg) {
        switch (arg) {
            case 3:
                hp = (short) Math.max(0, hp - source.params[4]);
                if (hp <= 0) {
                    setCollidable(false);
                    setState(10);
                    deactivate(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The rect starts as the point (x, y), and GameEngine.setRectSize sizes it. Most unit kinds
     * get 2304 x 2048 (9 x 8 pixels). Kind 5 gets 3584 x 6656 (14 x 26) when
     * isVerticalDir(direction) holds and 6656 x 3584 otherwise, which is why canTurnTo rechecks
     * tiles on an axis change. Kinds 12 and 1001 leave rect as given; other kinds use
     * resolveBounds. A null rect is allocated.
     */
    private int[] computeRect(int x, int y, int direction, int[] rect) {
        if (rect == null) {
            rect = new int[4];
        }
        switch (kind) {
            case 2:
            case 3:
            case 5:
            case 9:
            case 11:
            case 18:
            case 20:
            case 21:
            case 23:
            case 24:
            case 34:
                {
                    rect[2] = x;
                    rect[0] = x;
                    rect[3] = y;
                    rect[1] = y;
                    int width = 2304;
                    int height = 2048;
                    if (kind == 5) {
                        if (GameEntity.isVerticalDir(direction)) {
                            height = 6656;
                            width = 3584;
                        } else {
                            height = 3584;
                            width = 6656;
                        }
                    }
                    GameEngine.setRectSize(rect, width, height);
                    break;
                }
            case 12:
            case 1001:
                break;
            default:
                {
                    resolveBounds(rect);
                    break;
                }
        }
        return rect;
    }

    /**
     * The exit hook runs only on a real change. The script lookup, startFrame reset and entry hook
     * run on every call, so setState(state) restarts the current state.
     */
    private void changeState(int state) {
        if (this.state != state) {
            runStateHook(4);
        }
        if (pendingState != -1) {
            state = pendingState;
        }
        // Column 3 gives a starting speed in pixels, shifted into fixed point (5 becomes 1280).
        // -32768 keeps the current speed, and in that case a duration of 32767 sets accel to 768.
        // A state with no script row stops the entity.
        scriptIndex = findScriptIndex(state);
        if (scriptIndex != -1) {
            int initialSpeed = getScriptParam(3);
            if (initialSpeed != -32768) {
                speed = initialSpeed << 8;
            } else if (getScriptParam(2) == 32767) {
                accel = 768;
            }
        } else {
            speed = 0;
        }
        this.state = state;
        startFrame = GLLib.frameCounter;
        runStateHook(1);
    }

    /**
     * Hook 1 runs onEnter and hook 4 runs onExit; other values do nothing.
     */
    private void runStateHook(int hook) {
        switch (hook) {
            case 1:
                onEnter();
                break;
            case 4:
                onExit();
                break;
            default:
                break;
        }
    }

    /**
     * Returns the first row whose column 0 equals state, so a duplicate row for the same state is
     * never reached; -1 when there is no table or no match.
     */
    private int findScriptIndex(int state) {
        if (script != null) {
            for (int i = 0; i < script.length; i++) {
                if (script[i][0] == state) {
                    return i;
                }
            }
            return -1;
        }
        return -1;
    }

    /**
     * Follow-ups for the entity's task: event 29 starts the phase of a type-22 task, and event
     * 1000 gives an active type-19 task the actor named by its params[13].
     */
    private void notifyTaskEvent(int event) {
        if (task != null) {
            switch (event) {
                case 29:
                    if (task.params[1] == 22) {
                        task.triggerPhase();
                    }
                    break;
                case 1000:
                    if (Task.isActive(task) && task.params[1] == 19) {
                        task.setTargetActor(Task.findEntityById(task.params[13]));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A turn that stays on the same axis always passes. Switching between vertical and horizontal
     * reshapes the kind-5 box (see computeRect), so the box for the new angle is tested at the
     * current position and the turn is refused when any tile under it blocks.
     */
    private boolean canTurnTo(int newAngle) {
        boolean allowed = false;
        boolean currentHorizontal = GameEntity.isVerticalDir(angle);
        boolean newHorizontal = GameEntity.isVerticalDir(newAngle);
        if (!currentHorizontal && newHorizontal || currentHorizontal && !newHorizontal) {
            computeRect(posX, posY, newAngle, GameEntity.sharedRectA);
            if (isAreaBlocked(GameEntity.sharedRectA)) {
                return allowed;
            }
        }
        return true;
    }

    /**
     * Kind 101 ends through state 7 on both events 1000 and 1001.
     */
    private void handleRopeEvent(int event) {
        switch (event) {
            case 1000:
                setState(7);
                break;
            case 1001:
                setState(7);
                break;
            default:
                break;
        }
    }

    /**
     * Kind 22. Event 1000 makes this the current waypoint and shows it only while waypoints are
     * visible and more follow. Event 1001 (reached) sends 1000 to the next waypoint in the chain
     * through partner and advances waypointIndex, or completes the route when none follow.
     */
    private void handleWaypointEvent(int event) {
        switch (event) {
            case 1000:
                setFlagBits(8192);
                if (GameEngine.waypointsVisible && hasMoreWaypoints()) {
                    clearFlagBits(8);
                } else {
                    setFlagBits(8);
                }
                setState(0);
                activate();
                alerted = false;
                GameEngine.currentWaypoint = this;
                GameEngine.activeWaypoints.addElement(this);
                break;
            case 1001:
                if (this == GameEngine.currentWaypoint) {
                    GameEngine.currentWaypoint = null;
                    GameEngine.activeWaypoints.removeElement(this);
                }
                if (hasMoreWaypoints() && partner != null) {
                    partner.sendEvent(1000);
                    GameEngine.waypointIndex++;
                } else {
                    GameEngine.completeRoute(true);
                }
                deactivate(false);
                // 8200 is 8192 | 8, clearing both bits that activation may have set.
                clearFlagBits(8200);
                break;
            default:
                break;
        }
    }

    /**
     * The animation id is the sector of facing at step degrees plus offset, so step decides how
     * many directional animations exist: 45 gives 8, 90 gives 4, 180 gives 2 and 360 gives 1. With
     * step 90 and angle 180, (45 + 180) / 90 = 2, so animation offset + 2 plays.
     */
    private void updateFacing(int offset, int loops, boolean restart) {
        int step = 45;
        if (actor != null) {
            int facing = this.angle;
            switch (kind) {
                case 2:
                case 3:
                case 9:
                case 18:
                case 20:
                case 34:
                    {
                        Unit unit = (Unit) this;
                        // A unit ready to capture uses offset 8 with four directions; when
                        // standing still it faces the heading findFreeHeading derives from a
                        // nearby type-21 tile.
                        if (unit.isReadyToCapture()) {
                            offset = 8;
                            if (speed == 0) {
                                facing = findFreeHeading();
                                step = 90;
                                break;
                            }
                            step = 90;
                            break;
                        }
                        // A mounted unit lets chooseFormationAngle pick its animation and returns
                        // without playing one here.
                        if (unit.mount != null) {
                            unit.chooseFormationAngle(loops, restart);
                            return;
                        }
                        if (unit.hasItem(100)) {
                            offset = unit.getSlotOffset(offset);
                        }
                        // The states listed with a bare break keep 45 degrees (8 directions).
                        // 1010, 1011 and 1046 use a single animation, the 1050-1056 group two, and
                        // every unlisted state four.
                        switch (state) {
                            case 1001:
                            case 1002:
                            case 1004:
                            case 1012:
                            case 1013:
                            case 1014:
                            case 1015:
                            case 1018:
                            case 1027:
                            case 1028:
                            case 1029:
                            case 1032:
                                break;
                            case 1010:
                            case 1011:
                            case 1046:
                                step = 360;
                                break;
                            case 1024:
                            case 1025:
                            case 1037:
                            case 1038:
                            case 1039:
                            case 1040:
                                break;
                            case 1026:
                            case 1043:
                                break;
                            case 1050:
                            case 1052:
                            case 1053:
                            case 1054:
                            case 1055:
                            case 1056:
                                step = 180;
                                break;
                            default:
                                step = 90;
                                break;
                        }
                        break;
                    }
                // Kind 5 keeps eight directions, refreshes the status sprite outside the turn
                // states, and lets a Unit rider choose its own animation.
                case 5:
                    if (state != 1010 && state != 1009 && state != 1008 && statusSprite != null) {
                        statusSprite.playAnimFrame(getDirection(45) + 16, -1, false);
                    }
                    if (partner instanceof Unit) {
                        ((Unit) partner).chooseFormationAngle(loops, false);
                    }
                    break;
                case 11:
                case 24:
                case 37:
                    step = 90;
                    break;
                case 21:
                    break;
                case 23:
                    step = 180;
                    break;
                default:
                    step = 360;
                    break;
            }
            // The low two flag bits become the actor's animMode before the frame plays.
            actor.animMode = flags & 3;
            playAnimFrame(getAngleIndex(facing, step) + offset, loops, restart);
        }
    }

    /**
     * Kinds 11 and 24 shift their sectors back by 45 degrees; all others use 0.
     */
    private int getAngleBias() {
        int bias;
        switch (kind) {
            case 11:
            case 24:
                bias = -45;
                break;
            default:
                bias = 0;
                break;
        }
        return bias;
    }

    /**
     * True when the state has no row or no follow-on state. setState and playDirectional loop such
     * animations forever (-1) and play states that have a follow-on once.
     */
    private boolean isScriptComplete() {
        return !(scriptIndex != -1 && getScriptParam(4) != -1);
    }

    /**
     * Only within range 3 of the target. A non-player rider in role 11 with no waypoints left, or
     * a riderless mount on route mode params[19] 2 with none left, ends the trip by raising event
     * 29 and returns true.
     */
    private boolean tryGarrison() {
        if (isWithinRange(targetX, targetY, 3)) {
            if (this.partner instanceof Unit) {
                Unit rider = (Unit) this.partner;
                if (rider.kind != 2 && rider.getRole() == 11 && !rider.hasNextWaypoint()) {
                    sendEvent(29);
                    return true;
                }
            } else if (params[19] == 2 && !hasNextWaypoint()) {
                sendEvent(29);
                return true;
            }
        }
        return false;
    }

    /**
     * Same as syncPartnerHeading but only for a Unit partner.
     */
    private void syncPartner() {
        if (partner instanceof Unit) {
            partner.angle = angle;
            partner.applyScriptTurn();
        }
    }

    /**
     * The threshold is re-rolled each frame between 3000 and 6000 ms, so the idle starts somewhere
     * in that window. It enters state 13 and plays one idleAnims entry, for the current 45-degree
     * direction, once.
     */
    private void maybePlayIdle() {
        if (elapsed > GLLib.random(3000, 6000)) {
            setState(13);
            playAnimFrame(idleAnims[GLLib.random(0, 3)] + getDirection(45), 1, true);
        }
    }

    /**
     * Ride modes 1 and 3 choose palette 1 and the remount marker; isMountable also accepts mode 2.
     */
    private boolean isRideable() {
        return params[4] == 1 || params[4] == 3;
    }

    /**
     * Mode 3 mounts wait for the player in 1017/1018 only when not on a route and without a next
     * waypoint.
     */
    private boolean canStartRally() {
        return params[4] == 3 && params[19] == 0 && !hasNextWaypoint();
    }

    /**
     * Clears the route fields, idles, and forwards event 29 to the partner so it leaves too.
     */
    private void releaseRider() {
        params[17] = 0;
        params[19] = 0;
        setState(0);
        if (partner != null) {
            partner.sendEvent(29);
        }
    }

    /**
     * The jump state 1006, the turn states 1008-1010 and the dismount states 1013-1015 ignore
     * steering input.
     */
    private boolean isBusyState() {
        boolean busy;
        switch (state) {
            case 1006:
            case 1008:
            case 1009:
            case 1010:
            case 1013:
            case 1014:
            case 1015:
                busy = true;
                break;
            default:
                busy = false;
                break;
        }
        return busy;
    }

    /**
     * Kind 10: idle watches for the player, and state 1001 runs out through onTimeout.
     */
    private void updateAnimal() {
        switch (state) {
            case 0:
                fleeFromPlayer();
                break;
            case 1001:
                onTimeout();
                break;
            default:
                break;
        }
    }

    /**
     * When the player comes within params[4], picks a heading in 180..270 with flag 1 or 270..360
     * without it, and runs off in state 1000.
     */
    private void fleeFromPlayer() {
        if (isWithinRangeOf(GameEngine.player, params[4])) {
            if (hasFlag(1)) {
                angle = GLLib.random(180, 270);
            } else {
                angle = GLLib.random(270, 360);
            }
            setState(1000);
        }
    }

    /**
     * A square around the player whose half-side is params[17] pixels, as {minX, minY, maxX, maxY}
     * in fixed point.
     */
    private int[] getPlayerArea() {
        return new int[]{GameEngine.player.posX - (params[17] << 8), GameEngine.player.posY - (params[17] << 8),
                GameEngine.player.posX + (params[17] << 8), GameEngine.player.posY + (params[17] << 8)};
    }

    /**
     * When a task-bound unit is focused on the player, the entity named by params[12] gets event
     * 1011 if it is a kind-3 entity with params[5] 2.
     */
    private void notifyFocus() {
        if (task != null && focusUnit != null) {
            GameEntity entity = (Unit) GameEngine.findEntity(params[12]);
            if (entity != null && GameEngine.player == focusUnit && entity.kind == 3 && entity.params[5] == 2) {
                entity.sendEvent(1011);
            }
        }
    }

    /**
     * Heads to the current corner, then advances the index 0, 1, 2, 3, 0.
     */
    private void cycleCorner() {
        int[] corner = getCornerPoint();
        moveToPoint(corner[0], corner[1]);
        setState(1002);
        subState++;
        if (subState > 3) {
            subState = 0;
        }
    }

    /**
     * A mounted focus is judged by its mount's speed. A focus that is not a Unit always counts as
     * moving, so waits on it end at once.
     */
    private boolean isFocusMoving() {
        boolean moving;
        if (this.focusUnit instanceof Unit) {
            Unit focus = (Unit) this.focusUnit;
            moving = focus.mount == null ? focus.speed != 0 : focus.mount.speed != 0;
        } else {
            moving = true;
        }
        return moving;
    }

    /**
     * Corners in order (minX, minY), (maxX, minY), (maxX, maxY), (minX, maxY) of getPlayerArea; a
     * subState above 3 is wrapped to 0 first.
     */
    private int[] getCornerPoint() {
        int[] area = getPlayerArea();
        if (subState > 3) {
            subState = 0;
        }
        int[] dimensions = {4, 2};
        int[][] corners = (int[][]) Array.newInstance(int.class, dimensions);
        corners[0][0] = area[0];
        corners[0][1] = area[1];
        corners[1][0] = area[2];
        corners[1][1] = area[1];
        corners[2][0] = area[2];
        corners[2][1] = area[3];
        corners[3][0] = area[0];
        corners[3][1] = area[3];
        return corners[subState];
    }

    /**
     * Once elapsed passes a threshold re-rolled each frame between 2000 and 6000 ms, picks a
     * random point inside getWanderArea and walks there.
     */
    private void maybeWander() {
        if (elapsed >= GLLib.random(2000, 6000)) {
            int[] area = getWanderArea();
            moveToPoint(GLLib.random(area[0], area[2]), GLLib.random(area[1], area[3]));
            setState(2);
        }
    }

    /**
     * Same timing as maybeWander, but returns to idle.
     */
    private void maybeStop() {
        if (elapsed >= GLLib.random(2000, 6000)) {
            setState(0);
        }
    }

    /**
     * Writes into the shared GameEntity.sharedRectA and returns it, so the caller must read it
     * before another call reuses that buffer. params[5..8] give the left, top, width and height in
     * pixels.
     */
    private int[] getWanderArea() {
        GameEntity.sharedRectA[0] = params[5] << 8;
        GameEntity.sharedRectA[1] = params[6] << 8;
        GameEntity.sharedRectA[2] = GameEntity.sharedRectA[0] + (params[7] << 8);
        GameEntity.sharedRectA[3] = GameEntity.sharedRectA[1] + (params[8] << 8);
        return GameEntity.sharedRectA;
    }

    /**
     * Turns the wander origin from relative to absolute by adding the current pixel position: an
     * entity at x 300 pixels with params[5] = -40 gets 260. onInit runs it once, and respawn runs
     * it after resetToSpawn has put back the relative values, so each application starts from the
     * relative value.
     */
    private void offsetWanderArea() {
        params[5] = (short) ((posX >> 8) + params[5]);
        params[6] = (short) ((posY >> 8) + params[6]);
    }

    /**
     * Kind 12 only updates its position while in state 0.
     */
    private void updateMarker() {
        switch (state) {
            case 0:
                updateMarkerPosition();
                break;
            default:
                break;
        }
    }

    /**
     * Sizes the marker for its partner. Height in pixels depends on the partner: 60 for kind 5, 40
     * for kinds 11 and 28, 42 for a non-AI Unit, 50 otherwise. Width is fixed at 256, and the
     * marker is offset half the height above the partner: height 42 gives params[5] 10752 and
     * params[7] -5376. Kind-11 partners move it +15 pixels in y and -2 in x.
     */
    private void setupAttach() {
        if (partner != null && !partner.hasFlag(8)) {
            int height;
            switch (partner.kind) {
                case 5:
                    height = 60;
                    break;
                case 11:
                case 28:
                    height = 40;
                    break;
                default:
                    height = partner instanceof Unit && !((Unit) partner).isAi ? 42 : 50;
                    break;
            }
            params[4] = 256;
            params[5] = (short) (height << 8);
            params[6] = 0;
            params[7] = (short) -(params[5] >> 1);
            switch (partner.kind) {
                case 11:
                    params[7] += 3840;
                    params[6] -= 512;
                    break;
                default:
                    break;
            }
        } else if (this == GameEngine.player.pathMarker) {
            GameEngine.player.handleEvent(partner, 1002, 0, 0, 0);
            deactivate(true);
        }
    }

    /**
     * Wobble inside the attach box. A box taller than wide moves the y offset params[9] and wraps
     * it within plus or minus height / 8. Otherwise the x offset params[8] moves, and the heading
     * reverses once it reaches plus or minus width / 8 (32 for the fixed width 256).
     */
    private void bounceMarker() {
        int flip;
        if (params[5] > params[4]) {
            params[9] = (short) GameEngine.stepY(params[9], angle, speed);
            params[9] = (short) GameEngine.wrap(params[9], -(params[5] >> 3), params[5] >> 3);
            flip = 0;
        } else {
            params[8] = (short) GameEngine.stepX(params[8], angle, speed);
            flip = params[8] > -(params[4] >> 3) && params[8] < params[4] >> 3 ? 0 : 1;
        }
        if (flip != 0) {
            angle = GameEngine.wrap(angle + 180, 0, 360);
        }
    }

    /**
     * params[11] selects the mode: 0 and 3 follow the partner with the attach offsets plus wobble,
     * 2 sits on the partner's anchor 0, and 5 is steered by drag input.
     */
    private void updateMarkerPosition() {
        switch (params[11]) {
            case 0:
            case 3:
                if (!hasFlag(8)) {
                    setupAttach();
                }
                if (partner != null) {
                    bounceMarker();
                    setPosition(partner.posX + params[6] + params[8], partner.posY + params[7] + params[9]);
                }
                break;
            case 2:
                {
                    partner.getAnchorPoint(0);
                    setPosition(GameEntity.sharedIndices[0], GameEntity.sharedIndices[1]);
                    break;
                }
            case 5:
                {
                    // A drag angle of -1 means no drag, and accel then decays by 250 per frame.
                    // Below speed 512 the marker snaps to the drag angle. At higher speed,
                    // dragging along the current 45-degree sector adds 250 up to 500, dragging
                    // opposite removes 250, and any other direction turns it 5 degrees per frame
                    // toward the drag.
                    int dragAngle = GameEngine.getDragAngle(255);
                    if (dragAngle != -1) {
                        int relative = GameEngine.wrap(dragAngle - getDirection(45) * 45, 0, 360);
                        if (speed < 512) {
                            angle = dragAngle;
                            accel = 250;
                        } else if (relative == 0) {
                            accel = Math.min(accel + 250, 500);
                        } else if (relative == 180) {
                            accel = Math.max(accel - 250, 0);
                        } else if (relative < 180) {
                            angle += 5;
                        } else {
                            angle -= 5;
                        }
                    } else {
                        accel = Math.max(accel - 250, 0);
                    }
                    // The clamp area is held in pixels, so it is shifted into fixed point before
                    // clamping the position.
                    if (this == GameEngine.clampedEntity) {
                        GameEntity clamped = GameEngine.clampedEntity;
                        clamped.posX = GameEngine.clamp(clamped.posX, GameEngine.clampArea[0] << 8, GameEngine.clampArea[2] << 8);
                        GameEntity clampedAgain = GameEngine.clampedEntity;
                        clampedAgain.posY = GameEngine.clamp(clampedAgain.posY, GameEngine.clampArea[1] << 8, GameEngine.clampArea[3] << 8);
                    }
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Kind 100 returns to idle after params[6] ms in 1000 or params[8] ms in 1001.
     */
    private void updateCarrier() {
        switch (state) {
            case 1000:
                waitCarrierIdle();
                break;
            case 1001:
                waitCarrierMove();
                break;
            default:
                break;
        }
    }

    /**
     * True as soon as a visible kind 3, 9, 11 or 20 entity is within range 1.
     */
    private boolean hasEnemyNearby() {
        boolean found = true;
        Unit2[] list = GameEngine.entities;
        int count = GameEngine.entityCount;
        for (int i = 0; i < count; i++) {
            GameEntity entity = list[i];
            switch (entity.kind) {
                case 3:
                case 9:
                case 11:
                case 20:
                    if (isWithinRangeOf(entity, 1) && !entity.hasFlag(8)) {
                        return found;
                    }
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Effect 4 for the unit kinds and kind 11, 6 for kind 13, -1 (no effect) otherwise.
     */
    private int getHitEffect() {
        int effect = -1;
        switch (kind) {
            case 2:
            case 9:
            case 11:
            case 18:
            case 20:
            case 34:
                effect = 4;
                break;
            case 13:
                effect = 6;
                break;
            default:
                break;
        }
        return effect;
    }

    /**
     * Checks the unit's tile and its four edge neighbours in the order (x-1,y), (x,y-1), (x,y),
     * (x,y+1), (x+1,y), counting how many were checked before the first type-21 tile. That count
     * picks the heading: 0 gives 180, 1 gives 270, 2 gives 90, 3 gives 0. A hit at (x+1,y), or
     * none, keeps the current angle.
     */
    private int findFreeHeading() {
        int tileX = (posX >> 8) / 20;
        int tileY = (posY >> 8) / 20;
        int checked = 0;
        int found = 0;
        for (int x = tileX - 1; x <= tileX + 1; x++) {
            for (int y = tileY - 1; y <= tileY + 1; y++) {
                if (x == tileX || y == tileY) {
                    if (GameEngine.getTileType(x, y) == 21) {
                        found = 1;
                        break;
                    }
                    checked++;
                }
            }
            if (found != 0) {
                break;
            }
        }
        int heading = this.angle;
        if (found != 0) {
            switch (checked) {
                case 0:
                    heading = 180;
                    break;
                case 1:
                    heading = 270;
                    break;
                case 2:
                    heading = 90;
                    break;
                case 3:
                    heading = 0;
                    break;
                default:
                    break;
            }
        }
        return heading;
    }

    /**
     * A kind-101 entity tied to a kind-104 carrier. It hits a Unit2 target at a point 30 pixels
     * (7680) above it with params[2] damage, or ends at once without such a target; after 500 ms
     * it ends in any case.
     */
    private void trackTarget() {
        if (target instanceof Unit2) {
            ((Unit2) target).handleEvent(this, 20, ((Unit2) target).posX, ((Unit2) target).posY - 7680, params[2]);
        } else {
            handleEvent(this, 1001, posX, posY, 0);
        }
        if (elapsed > 500) {
            handleEvent(this, 1001, posX, posY, 0);
        }
    }

    /**
     * Restores the spawn params, then kinds 3 and 9 reset their unit state and kind 11 rebuilds
     * its absolute wander area.
     */
    private void respawn() {
        resetToSpawn();
        switch (kind) {
            case 3:
            case 9:
                ((Unit) this).resetState();
                break;
            case 11:
                offsetWanderArea();
                break;
            default:
                break;
        }
    }

    /**
     * Reaction to a collision event (17), by kind: kind 2 leaves state 1057 and reports the block.
     */
    private void onCollision() {
        switch (kind) {
            case 2:
                if (state == 1057) {
                    setState(0);
                }
                GameScreen.onBlocked();
                break;
            case 5:
                // A mount stops dead. One not ridden by the player picks a new heading at most
                // once per 10-frame countdown: a roll under 30 reverses, under 60 turns -45,
                // otherwise +45.
                accel = 0;
                speed = 0;
                if (!(this.partner instanceof GameScreen) && nextThinkTime <= 0L) {
                    int roll = GLLib.random(0, 100);
                    if (roll < 30) {
                        setAngle(angle + 180);
                    } else if (roll < 60) {
                        setAngle(angle - 45);
                    } else {
                        setAngle(angle + 45);
                    }
                    updateStatus(false);
                    nextThinkTime = 10L;
                }
                break;
            case 21:
                {
                    // Kind 21 stops both its partner and its target.
                    Unit2 rider = this.partner;
                    this.partner.accel = 0;
                    rider.speed = 0;
                    Unit2 other = (Unit2) this.target;
                    ((Unit2) this.target).accel = 0;
                    other.speed = 0;
                    break;
                }
            default:
                {
                    boolean turnRandomly;
                    // Scripted units swing 45 degrees either way. Others take a random heading and
                    // idle, unless they are a Unit fleeing in state 2 or have a focus while
                    // walking.
                    if (this instanceof Unit) {
                        Unit unit = (Unit) this;
                        if (unit.isScripted()) {
                            if (GLLib.random(0, 100) < 50) {
                                angle += 45;
                            } else {
                                angle -= 45;
                            }
                            applyScriptTurn();
                            break;
                        }
                        turnRandomly = !(state == 2 && unit.isFleeing());
                    } else {
                        turnRandomly = true;
                    }
                    if (turnRandomly && (focusUnit == null || state != 2)) {
                        angle = GLLib.random(0, 360);
                        setState(0);
                    }
                    break;
                }
        }
    }

    /**
     * Only kind 5 reacts, setting speedScale to 96.
     */
    private void onTerrainChanged() {
        switch (kind) {
            case 5:
                {
                    byte currentTerrain = this.terrain;
                    speedScale = 96;
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Turns any partner, not only a Unit, to this heading and replays its animation.
     */
    private void syncPartnerHeading() {
        if (partner != null) {
            partner.angle = angle;
            partner.applyScriptTurn();
        }
    }

    /**
     * When params[17] is 1, a random push between params[12] and params[13]; with flag 16384,
     * between a third and two thirds of params[12] (params[12] 300 gives 100..200). Otherwise the
     * gait sets it: params[13] in 1002, params[14] in 1003, params[12] in any other state.
     */
    private int getAcceleration() {
        int value = params[12];
        if (params[17] == 1) {
            value = hasFlag(16384) ? GLLib.random(params[12] / 3, (params[12] << 1) / 3) : GLLib.random(params[12], params[13]);
        } else if (state == 1002) {
            value = params[13];
        } else if (state == 1003) {
            value = params[14];
        }
        return value;
    }

    /**
     * Drives a mount toward targetX/targetY when it has no focus and was not stopped by command
     * 1003; a mode 3 mount in state 2 first moves to the waiting state 1017.
     */
    private void driveToTarget() {
        if (subState != 1003 && focusUnit == null) {
            if (state == 2 && canStartRally()) {
                setState(1017);
            }
            if (params[17] == 1) {
                // On arrival within range 2: route mode 4 stops with sound 27. A mount on a route
                // that does not garrison seeks its next target. Otherwise it heads for the first
                // visible entity within range 26 and a 45-degree cone.
                if (isWithinRange(targetX, targetY, 2)) {
                    if (params[19] == 4) {
                        params[17] = 0;
                        params[19] = 0;
                        accel = 0;
                        GameEngine.playSound(27);
                        setState(0);
                    } else if (isFollowingRoute() && !tryGarrison()) {
                        seekTarget();
                    } else {
                        GameEntity next = findTarget(0, 26, 45);
                        if (next != null) {
                            moveTo(next);
                        }
                    }
                } else if (speed > 0 && speed < params[9] && 1001 != state) {
                    setState(1001);
                } else if (speed >= params[9] && speed < params[10] && 1002 != state) {
                    setState(1002);
                } else if (speed >= params[10] && 1003 != state) {
                    setState(1003);
                }
                // After a collision turn, the 10-frame countdown runs out before the mount
                // re-aims; on a route it then re-aims every fifth frame.
                if (nextThinkTime > 0L) {
                    nextThinkTime -= 1L;
                } else if (GLLib.frameCounter % 5 == 0 && isFollowingRoute()) {
                    facePoint(targetX, targetY);
                }
            }
        }
    }

    /**
     * Dead entities never block. Kinds other than 5 are blocked by any live entity. A kind-5 mount
     * knocks back unmounted units and passes through them, except that the riderless player horse
     * is stopped by the player without knocking them back. It passes kind-11 entities after
     * knocking them back. Against other mounts it is stopped only when either one is ridden by the
     * player, and against anything else unless it is jumping (1006).
     */
    private boolean collidesWith(Unit2 other) {
        boolean blocks = true;
        boolean result = false;
        boolean otherIsUnit = other instanceof Unit;
        boolean riddenByPlayer = partner instanceof GameScreen;
        if (!other.isDead()) {
            switch (kind) {
                case 5:
                    {
                        boolean stop;
                        if (!otherIsUnit && state != 1006) {
                            stop = true;
                        } else {
                            stop = false;
                        }
                        if (otherIsUnit) {
                            Unit unit = (Unit) other;
                            if (unit.mount == null) {
                                if (!(partner instanceof Unit) && this == GameEngine.playerHorse && unit instanceof GameScreen) {
                                    break;
                                }
                                ((Unit2) unit).knockBack(this);
                            }
                        } else {
                            stop = other.kind == 5 ? riddenByPlayer || other.partner instanceof GameScreen : stop;
                        }
                        if (other.kind == 11) {
                            other.knockBack(this);
                            blocks = false;
                            break;
                        }
                        blocks = stop;
                        break;
                    }
                default:
                    break;
            }
            result = blocks;
        }
        return result;
    }

    /**
     * The hop ends once the velocity is negative and the height is back at 0 or below: kind 27
     * then enters 2002 with a random animation, others land. Until then height += velocity and
     * velocity -= 1200 each frame. From height 0 and velocity 5120 the heights run 5120, 9040,
     * 11760, 13280, 13600, then fall.
     */
    private void updateFlight() {
        if (subState < 0 && spawnParam <= 0) {
            spawnParam = 0;
            if (kind == 27) {
                setState(2002);
                playAnim(GLLib.random(0, 10) + 12);
            } else {
                land();
            }
        } else {
            spawnParam += subState;
            subState -= 1200;
        }
        if (statusSprite != null) {
            // The status sprite copies the carrier's height so it rises with it.
            statusSprite.spawnParam = partner.spawnParam;
        }
    }

    /**
     * State 2003 with no animation; updateJumper then finishes the landing.
     */
    private void land() {
        setState(2003);
        playAnim(-1);
    }

    /**
     * Kind 27 lands after 2000 ms in state 2002.
     */
    private void waitLanded() {
        if (elapsed > 2000) {
            land();
        }
    }

    /**
     * Spawns the impact, then state -2 removes the entity.
     */
    private void finishLanding() {
        GameEngine.spawnImpact(this);
        setState(-2);
    }

    /**
     * The number of frames the arc takes from the current height with launch velocity 5120 and
     * gravity 1200. Speed is then the horizontal distance divided by those frames, so the landing
     * falls on the target.
     */
    private void computeFlightSpeed() {
        int steps = GameEngine.ballisticSteps(spawnParam, 5120, -1200);
        speed = GameEngine.distance(targetX - posX, targetY - posY) / steps;
    }

    /**
     * Returns to idle after params[6] ms.
     */
    private void waitRecover() {
        if (elapsed >= params[6]) {
            setState(0);
        }
    }

    /**
     * Kind 26: state 0 runs the frame-driven blast, and state 7 removes it.
     */
    private void updateExplosion() {
        switch (state) {
            case 0:
                updateExplosionFrame();
                break;
            case 7:
                setState(-2);
                break;
            default:
                break;
        }
    }

    /**
     * Frame 1 damages the area unless params[6] is 3; frame 4 in mode 3 spawns an impact. On the
     * last frame, mode 1 waits 2000 ms, switches to mode 2 and plays animation 10 once; other
     * modes move to state 7, which updateExplosion turns into removal.
     */
    private void updateExplosionFrame() {
        int frame = actor.frame;
        if (frame == actor.getFrameCount() - 1) {
            if (params[6] == 1) {
                if (elapsed > 2000) {
                    params[6] = 2;
                    playAnimFrame(10, 1, true);
                }
            } else {
                setState(7);
            }
        } else if (frame == 1) {
            if (params[6] != 3) {
                damageArea();
            }
        } else if (frame == 4 && params[6] == 3) {
            GameEngine.spawnImpact(this);
        }
    }

    /**
     * Threats within params[5] that are still alive lose params[4] hp, clamped at 0, and get event
     * 15 with damage type 4 in mode 1, or 3 otherwise. The sender is target when set, otherwise
     * the explosion itself; kind 11's handler names that sender as the killer.
     */
    private void damageArea() {
        Unit2[] list = GameEngine.entities;
        int count = GameEngine.entityCount;
        int damageType;
        if (params[6] == 1) {
            damageType = 4;
        } else {
            damageType = 3;
        }
        short radius = params[5];
        for (int i = 0; i < count; i++) {
            Unit2 unit = list[i];
            if (isThreat(unit) && !unit.isDead() && isWithinRangeOf(unit, radius)) {
                unit.hp = (short) Math.max(0, unit.hp - params[4]);
                if ((GameEntity) target != null) {
                    unit.handleEvent((GameEntity) target, 15, posX, posY, damageType);
                } else {
                    unit.handleEvent(this, 15, posX, posY, damageType);
                }
            }
        }
    }

    /**
     * Explodes kind 28 once hp has reached 0.
     */
    private void checkDestroyed() {
        if (hp <= 0) {
            explode();
        }
    }

    /**
     * Kind 28 only acts while idle, and only with params[6] 2.
     */
    private void updateBarrel() {
        switch (state) {
            case 0:
                updateBarrelIdle();
                break;
            default:
                break;
        }
    }

    private void updateBarrelIdle() {
        switch (params[6]) {
            case 2:
                checkTrigger();
                break;
            default:
                break;
        }
    }

    /**
     * Latches the first living Unit other than kind 3 within params[5] as partner and explodes
     * while it is in range. A partner that has left the radius is released and the highlight is
     * hidden.
     */
    private void checkTrigger() {
        boolean show = false;
        Unit2[] list = GameEngine.entities;
        int count = GameEngine.entityCount;
        short radius = params[5];
        for (int i = 0; i < count; i++) {
            Unit2 unit = list[i];
            if (unit instanceof Unit && !unit.isDead() && isWithinRangeOf(unit, radius) && unit.kind != 3) {
                partner = unit;
                break;
            }
        }
        if (partner != null) {
            boolean inRange = isWithinRangeOf(partner, radius);
            if (inRange) {
                explode();
            } else {
                partner = null;
                show = inRange;
            }
            setHighlight(this, show);
        }
    }

    /**
     * Collision is turned off, the impact is spawned and sound 21 is played, then state -2 removes
     * the entity.
     */
    private void explode() {
        setCollidable(false);
        GameEngine.spawnImpact(this);
        GameEngine.playSoundOnce(21);
        setState(-2);
    }

    /**
     * Returns to idle after params[6] ms in state 1000.
     */
    private void waitCarrierIdle() {
        if (elapsed >= params[6]) {
            setState(0);
        }
    }

    /**
     * Returns to idle after params[8] ms in state 1001.
     */
    private void waitCarrierMove() {
        if (elapsed >= params[8]) {
            setState(0);
        }
    }

    /**
     * Kind 101 flies in state 1 (tracking a target when its carrier is kind 104) and is removed in
     * state 7.
     */
    private void updateRope() {
        switch (state) {
            case 1:
                if (partner != null && partner.kind == 104) {
                    trackTarget();
                    break;
                }
                updateRopeFlight();
                break;
            case 7:
                setState(-2);
                break;
            default:
                break;
        }
    }

    /**
     * Arrives when it leaves the screen rectangle or comes within subState of the target. It then
     * snaps to the target and either hits a Unit2 target with event 20 (params[2] damage) or ends
     * itself with event 1001. After 200 ms it ends either way.
     */
    private void updateRopeFlight() {
        if (!GameEngine.pointInRect(posX, posY, GameEngine.screenRect) || isWithinRange(targetX, targetY, subState)) {
            setPosition(targetX, targetY);
            if (target instanceof Unit2) {
                ((Unit2) target).handleEvent(this, 20, posX, posY, params[2]);
            } else {
                handleEvent(this, 1001, posX, posY, 0);
            }
        }
        if (elapsed > 200) {
            handleEvent(this, 1001, posX, posY, 0);
        }
    }

    /**
     * Kind 1001 labels: state 0 follows, state 1 rises, state 7 removes.
     */
    private void updateLabel() {
        switch (state) {
            case 0:
                followTarget();
                break;
            case 1:
                riseUp();
                break;
            case 7:
                setState(-2);
                break;
            default:
                break;
        }
    }

    /**
     * Mode 1 follows target until its animation finishes. A rider whose mount faces direction 0 or
     * 4 has the label shifted 5 pixels in x and 15 in y (-1280, -3840); riders facing other ways,
     * and other targets, get their exact position. Mode 2 starts a rise of 25 pixels (6400) in
     * state 1.
     */
    private void followTarget() {
        switch (params[4]) {
            case 1:
                if (actor.isAnimDone()) {
                    setState(7);
                    this.target = null;
                    break;
                }
                if (this.target instanceof Unit) {
                    Unit owner = (Unit) this.target;
                    if (owner.mount != null) {
                        int direction = owner.mount.getDirection(45);
                        if (direction != 0 && direction != 4) {
                            setPosition(((GameEntity) this.target).posX, ((GameEntity) this.target).posY);
                            break;
                        }
                        setPosition(((GameEntity) this.target).posX - 1280, ((GameEntity) this.target).posY - 3840);
                        break;
                    }
                    setPosition(((GameEntity) this.target).posX, ((GameEntity) this.target).posY);
                    break;
                }
                if (this.target != null) {
                    setPosition(((GameEntity) this.target).posX, ((GameEntity) this.target).posY);
                }
                break;
            case 2:
                moveToPoint(posX, posY - 6400);
                setState(1);
                break;
            default:
                break;
        }
    }

    /**
     * Mode 2 ends once within range 1 of the top of its rise.
     */
    private void riseUp() {
        switch (params[4]) {
            case 2:
                if (isWithinRange(targetX, targetY, 1)) {
                    setState(7);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Kind 13 only reacts in hit state 6.
     */
    private void updateDestructible() {
        switch (state) {
            case 6:
                onDamaged();
                break;
            default:
                break;
        }
    }

    /**
     * Debris spawns at the horizontal centre of the bounds, (rect[0] + rect[2]) >> 1, on its
     * minimum-y edge rect[1].
     */
    private void spawnDebris() {
        int[] rect = getBounds();
        GameEngine.spawnEffectAnim(1, rect[0] + rect[2] >> 1,
                rect[1], 0, 23, 172, null);
    }

    /**
     * Damage frame = params[4] * lost hp / maxHp + params[3]. With 3 frames, base 10, maxHp 100
     * and hp 40, 3 * 60 / 100 = 1, giving animation 11. Debris spawns only when that frame
     * changes. Without damage frames, hp is refilled. An entity with hp left returns to state 0;
     * one at 0 goes to 7.
     */
    private void onDamaged() {
        short damageFrames = params[4];
        if (damageFrames > 0) {
            if (hp <= 0) {
                hp = 0;
            }
            int anim = damageFrames * (maxHp - hp) / maxHp + params[3];
            if (actor.animId != anim) {
                spawnDebris();
            }
            playAnim(anim);
            setState(hp <= 0 ? 7 : 0);
        } else {
            hp = maxHp;
        }
        if (hp > 0) {
            setState(0);
        }
        GameEngine.playSoundOnce(15);
    }

    /**
     * Kind 22 only checks whether it has been reached.
     */
    private void updateWaypoint() {
        checkWaypointReached();
    }

    /**
     * Whether touching counts depends on the waypoint's animation and on the player's mount.
     * Animations 45-52, 112-114 and 116 always count, 117 only when mounted, 118 only on a stopped
     * mount, and any other only on foot.
     */
    private void checkWaypointReached() {
        boolean touched;
        if (GameEngine.player.mount != null) {
            touched = true;
        } else {
            touched = false;
        }
        switch (actor.animId) {
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 112:
            case 113:
            case 114:
            case 116:
                touched = true;
                break;
            case 117:
                break;
            case 118:
                if (touched && GameEngine.player.mount != null && GameEngine.player.mount.speed == 0) {
                    touched = true;
                    break;
                }
                touched = false;
                break;
            default:
                if (!touched) {
                    touched = true;
                    break;
                }
                touched = false;
                break;
        }
        // Once the waypoint's bounds are on screen, alerted stays true until the waypoint is
        // hidden.
        if (GameEngine.isRectVisible(bounds)) {
            alerted = true;
        }
        if (hasFlag(8)) {
            alerted = false;
            touched = false;
        }
        // A seen waypoint also completes without contact, unless a task owns it, it is the locked
        // waypoint, or it lies in the blocked area. Completion sends 1001, tells the task when it
        // was touched, and plays sound 16.
        boolean passed = alerted && task == null && this != GameEngine.lockedWaypoint
                && !GameEngine.pointInRect(posX, posY, GameEngine.blockedArea);
        toWorldBounds(GameEntity.sharedRectA);
        boolean overlapping = GameEntity.overlapsRect(GameEngine.player, GameEntity.sharedRectA);
        if (passed || touched && overlapping) {
            sendEvent(1001);
            notifyTask(touched);
            GameEngine.playSound(16);
        }
    }

    /**
     * True while another waypoint follows the one at waypointIndex.
     */
    private static boolean hasMoreWaypoints() {
        return GameEngine.waypointIndex + 1 < GameEngine.waypointCount;
    }

    /**
     * Kind 23 cycle: idle (0) until the player is within params[4], then heads to a random nearby
     * point (4). On arrival it enters state 1; when that leg ends, it heads off again if the
     * player is still near, otherwise it idles.
     */
    private void updateWanderer() {
        switch (state) {
            case 0:
                wandererIdle();
                break;
            case 1:
                wandererMoving();
                break;
            case 4:
                wandererFlee();
                break;
            default:
                break;
        }
    }

    private void wandererIdle() {
        if (isWithinRangeOf(GameEngine.player, params[4])) {
            wanderAway(params[4]);
            setState(4);
        }
    }

    private void wandererMoving() {
        if (isWithinRange(targetX, targetY, 1)) {
            if (isWithinRangeOf(GameEngine.player, params[4])) {
                wanderAway(params[4]);
                setState(4);
            } else {
                setState(0);
            }
        }
    }

    private void wandererFlee() {
        if (isWithinRange(targetX, targetY, 1)) {
            setState(1);
        }
    }

    /**
     * Kind 24 runs the same cycle as kind 23, plus hit state 6.
     */
    private void updateCritter() {
        switch (state) {
            case 0:
                critterIdle();
                break;
            case 1:
                critterMoving();
                break;
            case 4:
                critterFlee();
                break;
            case 6:
                critterHurt();
                break;
            default:
                break;
        }
    }

    private void critterIdle() {
        if (isWithinRangeOf(GameEngine.player, params[4])) {
            wanderAway(params[4]);
            setState(4);
        }
    }

    private void critterMoving() {
        if (isWithinRange(targetX, targetY, 1)) {
            if (isWithinRangeOf(GameEngine.player, params[4])) {
                wanderAway(params[4]);
                setState(4);
            } else {
                setState(0);
            }
        }
    }

    private void critterFlee() {
        if (isWithinRange(targetX, targetY, 1)) {
            setState(1);
        }
    }

    /**
     * After a hit, a critter with hp left runs (4); one at 0 enters death state 7.
     */
    private void critterHurt() {
        if (hp > 0) {
            setState(4);
        } else {
            hp = 0;
            setState(7);
        }
    }

    /**
     * Kind 102: state 1000 drops the load, 2001 moves to 2003, and 2002 returns to idle.
     */
    private void updateCarried() {
        switch (state) {
            case 1000:
                release();
                break;
            case 2001:
                setState(2003);
                break;
            case 2002:
                setState(0);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a box 10 pixels (2560) around the drop point in sharedRectA, tells the partner to let
     * go with event 27 (a mount then enters 1016), and puts the player in state 1015.
     */
    private void release() {
        GameEntity.sharedRectA[0] = GameEntity.sharedRectA[2] = posX;
        GameEntity.sharedRectA[1] = GameEntity.sharedRectA[3] = posY;
        GameEngine.expandRect(GameEntity.sharedRectA, 2560);
        partner.sendEvent(27);
        setState(2001);
        GameEngine.player.setState(1015);
    }

    /**
     * Kinds 27 and 32: 7 times out, 1001 recovers, 2001 flies, 2002 waits, 2003 lands.
     */
    private void updateJumper() {
        switch (state) {
            case 7:
                onTimeout();
                break;
            case 1001:
                waitRecover();
                break;
            case 2001:
                updateFlight();
                break;
            case 2002:
                waitLanded();
                break;
            case 2003:
                finishLanding();
                break;
            default:
                break;
        }
    }

    /**
     * Kind 28 only collides with a GameScreen; every other kind collides with anything.
     */
    final boolean canCollideWith(Unit2 other) {
        return other.kind == 28 && this instanceof GameScreen || other.kind != 28;
    }

    /**
     * True when the sine of the bearing to other, relative to the facing, is positive, which
     * places other on one fixed side of the facing line; an entity straight ahead or behind gives
     * 0 and returns false.
     */
    final boolean isInFront(Unit2 other) {
        return GLLib.sin(GLLib.atan2(other.posX - posX, other.posY - posY) - GLLib.toFixedAngle(angle)) > 0;
    }

    /**
     * Reports the death to the entity's task, if any.
     */
    final void onKilled(Unit2 killer) {
        if (task != null) {
            task.onActorEvent(this);
        }
    }

    /**
     * Only sub type 0 is touched. Category 2 uses palette mode 1 when rideable and 2 otherwise,
     * and both categories 2 and 32 show frame params[20].
     */
    @Override
    void updateAnimation(Sprite animSprite) {
        int mountPalette = 2;
        int mode = getSubType();
        int group = getCategory();
        if (mode == 0) {
            if (group == 2) {
                animSprite.paletteMode = isRideable() ? 1 : mountPalette;
                animSprite.setFrame(params[20]);
            } else if (group == 32) {
                animSprite.setFrame(params[20]);
            }
        }
    }

    // Walks from this entity's position to (destX, destY) in tile steps; reports the first blocking point in hit.
    final boolean traceLine(int destX, int destY, int mode, int[] hit, boolean reverse) {
        boolean clear = true;
        int fromX = this.posX;
        int fromY = this.posY;
        // XOR swaps exchange start and destination, so a reverse trace walks from the destination
        // back toward this entity.
        if (reverse) {
            int swapX = fromX ^ destX;
            destX ^= swapX;
            fromX = swapX ^ destX;
            int swapY = fromY ^ destY;
            destY ^= swapY;
            fromY = swapY ^ destY;
        }
        // hit is preset to the far end, so after a clear trace it holds the destination.
        if (hit != null) {
            hit[0] = destX;
            hit[1] = destY;
        }
        // Takes one sample per tile along the longer axis, plus one. dx 15360 and dy 5120 (3 and 1
        // tiles) give 4 steps of 3840 by 1280. Mode 5 skips the first sample. The first blocking
        // sample ends the trace and is written to hit.
        int dx = destX - fromX;
        int dy = destY - fromY;
        int tilesX = dx / 5120;
        int steps = Math.abs(Math.abs(dy) > Math.abs(dx) ? dy / 5120 : tilesX) + 1;
        if (steps > 0) {
            int stepX = dx / steps;
            int stepY = dy / steps;
            int step;
            if (mode == 5) {
                step = 2;
            } else {
                step = 1;
            }
            for (; step <= steps; step++) {
                if (isTileBlocking((stepX * step + fromX >> 8) / 20, (stepY * step + fromY >> 8) / 20, mode)) {
                    if (hit != null) {
                        hit[0] = fromX + stepX * step;
                        hit[1] = step * stepY + fromY;
                    }
                    return false;
                }
            }
            return clear;
        }
        return clear;
    }

    /**
     * Dead entities are never targets. With checkFaction, same-faction entities are rejected
     * unless both are kind 18. The rest must pass canSee.
     */
    final boolean canTarget(Unit2 other, int range, int fov, boolean checkFaction) {
        return checkFaction && (kind != 18 || other.kind != 18) && faction == other.faction || other.hp <= 0
                ? false : canSee(other, range, fov);
    }

    /**
     * Draws in three passes. The first pass adds target arrows and mount dust under the body, the
     * second draws the body or kind-specific shapes, and the third adds effects and markers on
     * top.
     */
    @Override
    public final void drawMain(Graphics graphics) {
        switch (kind) {
            case 2:
            case 3:
            case 9:
            case 18:
            case 20:
            case 34:
                {
                    Unit unit = (Unit) this;
                    // Target arrows are drawn only for an unmounted kind-3 unit that is the
                    // current left or right target.
                    if (unit.targetInfo != null && unit.mount == null) {
                        GameEntity leftTarget = GameEngine.getLeftTarget();
                        if (unit == leftTarget && unit.kind == 3 && ((Unit) leftTarget).mount == null) {
                            GameEngine.drawTargetArrow(unit.actor.screenX, unit.actor.screenY, true);
                        }
                        GameEntity rightTarget = GameEngine.getRightTarget();
                        if (unit == rightTarget && unit.kind == 3 && ((Unit) rightTarget).mount == null) {
                            GameEngine.drawTargetArrow(unit.actor.screenX, unit.actor.screenY, false);
                        }
                    }
                    break;
                }
            // Mount dust while moving: animation 188 in 1001, 180 in 1002, 172 otherwise, plus the
            // 45-degree direction. When stopped, animation 196 plus direction starts after frame 4
            // of 1015 and is kept until its last frame.
            case 5:
                if (GameEngine.gameMode != 17) {
                    if (speed > 0) {
                        int dustAnim;
                        switch (state) {
                            case 1001:
                                dustAnim = 188;
                                break;
                            case 1002:
                                dustAnim = 180;
                                break;
                            default:
                                dustAnim = 172;
                                break;
                        }
                        actorSprite.sprite.setFrame(0);
                        actorSprite.setAnimation(dustAnim + getDirection(45), -1, false);
                        FadingSprite.placeActor(actorSprite, actor.screenX, actor.screenY);
                        break;
                    }
                    if (1015 == state && actor.frame > 4
                            || actorSprite.animId == getDirection(45) + 196 && actorSprite.frame != actorSprite.getFrameCount() - 1) {
                        actorSprite.sprite.setFrame(0);
                        actorSprite.setAnimation(getDirection(45) + 196, -1, false);
                        FadingSprite.placeActor(actorSprite, actor.screenX, actor.screenY);
                    }
                }
                break;
            default:
                break;
        }
        switch (kind) {
            case 2:
            case 3:
            case 9:
            case 18:
            case 20:
            case 34:
                {
                    Unit unit = (Unit) this;
                    // A hurt unit is skipped on two of every four frames, which makes it blink.
                    if (unit.hurtTimer > 0 && GLLib.frameCounter % 4 < 2) {
                        break;
                    }
                    // Sub type 2 swaps palette colours before drawing. A unit held by the player
                    // in state 1050 also gets a rope from the player's anchor.
                    if (unit.getSubType() == 2) {
                        PaletteSwap paletteSwap = GameEngine.paletteSwap;
                        int[] fromColors = unit.paletteFrom;
                        int[] toColors = unit.paletteTo;
                        paletteSwap.fromColors = fromColors;
                        paletteSwap.toColors = toColors;
                        unit.drawTarget(graphics);
                        if (unit.state == 1050) {
                            GameScreen player = GameEngine.player;
                            if (player.heldEntity == unit) {
                                player.getAnchorPoint(0);
                                GameEngine.drawRope(graphics, GameEntity.sharedIndices[0], GameEntity.sharedIndices[1], unit.posX, unit.posY);
                            }
                        }
                    } else if (unit.actor != null) {
                        unit.drawTarget(graphics);
                    }
                    // The crosshair is placed at aimTarget while the player aims with item 100
                    // during play.
                    if (unit.aiming && unit instanceof GameScreen && unit.hasItem(100) && GameEngine.isPlaying()) {
                        int crosshairAnim = unit.getDirection(45) + 0;
                        Unit.crosshairSprite.playAnim(crosshairAnim, -1);
                        FadingSprite.placeActor(Unit.crosshairSprite, unit.aimTarget.posX >> 8, unit.aimTarget.posY >> 8);
                    }
                    break;
                }
            case 12:
                {
                    // Markers are hidden outside play unless in mode 5, and while the player aims
                    // at a kind-104 target unless the marker's partner is kind 9.
                    if (!GameEngine.isPlaying() && params[11] != 5
                            || partner != null && GameEngine.player.aimTarget != null && GameEngine.player.aimTarget.kind == 104 && partner.kind != 9) {
                        break;
                    }
                    int markerX = 0;
                    int markerY = 0;
                    if (partner != null) {
                        // The marker sits at partner x + params[6] and at the top of the attach
                        // box (partner y + params[7] - height / 2), in pixels.
                        markerX = partner.posX + params[6] >> 8;
                        markerY = partner.posY + params[7] - (params[5] >> 1) >> 8;
                    }
                    // The player's path marker is dropped once its partner's hp reaches 0.
                    if (GameEngine.player.pathMarker == this && partner != null && partner.hp <= 0) {
                        deactivate(true);
                        GameEngine.player.pathMarker = null;
                        break;
                    }
                    switch (params[11]) {
                        case 0:
                        case 2:
                            {
                                // Colours are ARGB: green by default. While the player is in 1004
                                // the bar is white and cycles its spread. Otherwise it is red
                                // under 50% hp and yellow under 80%, so 45/100 is red and 70/100
                                // yellow.
                                int color = -16711936;
                                if (partner != null) {
                                    int percent = partner.hp * 100 / partner.maxHp;
                                    if (GameEngine.player.state == 1004) {
                                        color = -1;
                                        if (hpBarShape == hpBarLarge && hpBarFlip) {
                                            hpBarShape = hpBarMedium;
                                        } else if (hpBarShape == hpBarMedium && hpBarFlip) {
                                            hpBarShape = hpBarSmall;
                                        } else if (hpBarShape == hpBarSmall && hpBarFlip) {
                                            hpBarShape = hpBarLarge;
                                            hpBarFlip = false;
                                        }
                                    } else {
                                        hpBarShape = hpBarLarge;
                                        hpBarFlip = true;
                                        if (percent < 50) {
                                            color = -65536;
                                        } else if (percent < 80) {
                                            color = -256;
                                        }
                                    }
                                }
                                // Each triangle is drawn after translating to its offset, filled
                                // in the bar colour and outlined in black. Every translate is
                                // undone, so the Graphics origin ends where it started.
                                graphics.translate(markerX, markerY);
                                for (int i = 0; i < hpBarShape.length; i++) {
                                    short offsetX = hpBarShape[i][0];
                                    short offsetY = hpBarShape[i][1];
                                    short[] triangle = hpBarFill[i];
                                    graphics.translate(offsetX, offsetY);
                                    graphics.setColor(color);
                                    graphics.fillTriangle(triangle[0], triangle[1], triangle[2], triangle[3], triangle[4], triangle[5]);
                                    graphics.setColor(-16777216);
                                    graphics.drawLine(triangle[0], triangle[1], triangle[2], triangle[3]);
                                    graphics.drawLine(triangle[2], triangle[3], triangle[4], triangle[5]);
                                    graphics.drawLine(triangle[4], triangle[5], triangle[0], triangle[1]);
                                    graphics.translate(-offsetX, -offsetY);
                                }
                                graphics.translate(-markerX, -markerY);
                                break;
                            }
                        case 3:
                            // Mode 3 draws cell 153 of the sprite table instead of the bar.
                            GameEngine.spriteTable[1][4].drawCell(graphics, 153, markerX, markerY, 0);
                            break;
                        default:
                            drawTarget(graphics);
                            break;
                    }
                    break;
                }
            case 27:
            case 32:
                if (state != 0) {
                    // Kinds 27 and 32 draw raised by half their height, and only after leaving
                    // state 0.
                    actor.setPosition(posX >> 8, posY - (spawnParam >> 1) >> 8);
                    drawTarget(graphics);
                }
                break;
            // Draws a 70-pixel (17920) segment from the position toward the end point
            // params[3..4]. facePoint only aims getOffsetX/Y, and angle is restored afterward.
            // Nothing is drawn when the end is nearer than 70 pixels.
            case 101:
                if (partner != null && partner.kind != 104) {
                    graphics.setColor(15820821);
                    int endX = params[3] << 8;
                    int endY = params[4] << 8;
                    if (GameEngine.distance(endX - posX, endY - posY) >= 17920) {
                        int savedAngle = this.angle;
                        facePoint(endX, endY);
                        int startX = getOffsetX(17920);
                        int startY = getOffsetY(17920);
                        this.angle = savedAngle;
                        graphics.drawLine(startX >> 8, startY >> 8, posX >> 8, posY >> 8);
                    }
                }
                break;
            case 102:
                // The rope runs from the partner's anchor to the pixel point params[5..6], except
                // while the player has flag 536870912.
                if (state != 0 && !GameEngine.player.hasFlag(536870912)) {
                    partner.getAnchorPoint(0);
                    setPosition(GameEntity.sharedIndices[0], GameEntity.sharedIndices[1]);
                    GameEngine.drawRope(graphics, posX, posY, params[5] << 8, params[6] << 8);
                }
                break;
            case 1001:
                switch (params[4]) {
                    case 1:
                        drawTarget(graphics);
                        break;
                    case 2:
                        // Mode 2 prints target as a string in font palette subState.
                        GameEngine.setFontPalette(0, subState);
                        GameEngine.drawString(0, (String) target, posX >> 8, posY >> 8, 3);
                        break;
                    default:
                        break;
                }
                break;
            default:
                drawTarget(graphics);
                break;
        }
        switch (kind) {
            case 2:
            case 3:
            case 9:
            case 18:
            case 20:
            case 34:
                {
                    Unit unit = (Unit) this;
                    switch (unit.kind) {
                        case 2:
                            {
                                GameScreen player = (GameScreen) unit;
                                // The player's effect counts down once per drawn frame and ends
                                // below 0; the first later frame with the effect off releases the
                                // sprite.
                                if (GameScreen.effectActive && GameScreen.effectTimer > 0) {
                                    if (player.effectSprite == null) {
                                        player.effectSprite = new SpriteActor(GameEngine.spriteTable[1][6], 0, 0);
                                        player.effectSprite.playAnim(8, -1);
                                    }
                                    if (player.effectSprite != null) {
                                        if (--GameScreen.effectTimer < 0) {
                                            GameScreen.effectActive = false;
                                            GameScreen.effectTimer = 0;
                                        }
                                        FadingSprite.placeActor(player.effectSprite, player.actor.screenX, player.actor.screenY);
                                    }
                                    break;
                                }
                                if (!GameScreen.effectActive && player.effectSprite != null) {
                                    player.effectSprite = null;
                                }
                                break;
                            }
                        case 3:
                            // A kind-3 unit's effect sprite sits 60 pixels above it; params[5] 3
                            // adds the selection sprite.
                            FadingSprite.placeActor(unit.effectSprite, unit.actor.screenX, unit.actor.screenY - 60);
                            if (unit.params[5] == 3) {
                                GameEngine.selectionSprite.playAnim(1, -1);
                                GameEngine.selectionSprite.setPosition(unit.actor.screenX - 3, unit.actor.screenY);
                                GameEngine.selectionSprite.update(1);
                                GameEngine.selectionSprite.render();
                            }
                            break;
                        default:
                            break;
                    }
                    // A unit in state 1006 gets its effect sprite at body position.
                    if (unit.state == 1006) {
                        FadingSprite.placeActor(unit.effectSprite, unit.actor.screenX, unit.actor.screenY);
                    }
                    break;
                }
            case 5:
                // The remount marker appears over the candidate mount during play, unless the
                // player is in 1015.
                if (isRideable() && attackCandidate == this && GameEngine.isPlaying() && GameEngine.player.state != 1015) {
                    FadingSprite.placeActor(markerSprite, actor.screenX, actor.screenY);
                }
                break;
            case 7:
                // Kind 7 draws auxSprite 10 pixels below itself.
                if (auxSprite != null) {
                    auxSprite.setPosition(actor.screenX, actor.screenY + 10);
                    auxSprite.update(1);
                    auxSprite.render();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Tests every tile the rect covers, bounds included: x from 5120 to 15360 spans tiles 1 to 3.
     */
    public final boolean isAreaBlocked(int[] rect) {
        boolean blocked = true;
        int minTileX = (rect[0] >> 8) / 20;
        int minTileY = (rect[1] >> 8) / 20;
        int maxTileX = (rect[2] >> 8) / 20;
        int maxTileY = (rect[3] >> 8) / 20;
        for (; minTileX <= maxTileX; minTileX++) {
            for (int tileY = minTileY; tileY <= maxTileY; tileY++) {
                if (isTileBlockedAt(minTileX, tileY)) {
                    return blocked;
                }
            }
        }
        return false;
    }

    /**
     * The icon is created only for entities with flag 1073741824, and only when missing; an
     * existing icon is only unhidden. Hiding, or flag 8 on this entity, removes the icon entirely.
     */
    void setStatusVisible(boolean visible) {
        if (visible && !hasFlag(8)) {
            if (statusSprite == null) {
                if (hasFlag(1073741824)) {
                    new StringBuffer("#quy a.m_posz").append(posX);
                    statusSprite = GameEngine.createStatusIcon((FadingSprite) this);
                }
            } else {
                statusSprite.clearFlagBits(8);
            }
        } else {
            removeStatus();
        }
    }

    /**
     * Enabling or disabling the entity also shows or removes its status icon.
     */
    @Override
    final void updateState(boolean enabled) {
        super.updateState(enabled);
        setStatusVisible(enabled);
    }

    /**
     * Entities with flag 16384 are neither saved nor loaded, so both sides skip them alike. For
     * others, hp and state follow the base data as two 2-byte values, in the order loadState reads
     * them back.
     */
    @Override
    public void saveState(DataStream dataStream) {
        if (!hasFlag(16384)) {
            super.saveState(dataStream);
            dataStream.writeInt(hp, 2);
            dataStream.writeInt((short) state, 2);
        }
    }

    /**
     * Faces the point at once; state 2 is only entered when not already active.
     */
    public final void moveToward(int targetX, int targetY, int height) {
        this.targetX = targetX;
        this.targetY = targetY;
        facePoint(this.targetX, this.targetY);
        if (state != 2) {
            setState(2);
        }
    }

    /**
     * Snaps the goal to the centre of its tile: 42 pixels lies in tile 2, giving 50 pixels. Speed
     * is distance / travel time, with travel time at least 1, so it never divides by 0; with
     * getTravelTime returning 0 the whole distance is covered in one step.
     */
    public final void startPath(int x, int y, int newState) {
        moveToPoint((x >> 8) / 20 * 20 + 10 << 8, (y >> 8) / 20 * 20 + 10 << 8);
        setState(newState);
        int travelTime = Math.max(1, getTravelTime());
        speed = GameEngine.distance(targetX - posX, targetY - posY) / travelTime;
    }

    /**
     * Type 3 with a current group searches the group's members; other types search
     * GameEngine.targetList. Type -1 accepts any kind. The first candidate seen in a 45-degree
     * cone within range is returned, otherwise null.
     */
    final GameEntity findTarget(int type, int range, int fov) {
        Vector candidates;
        if (type == 3 && GameEngine.currentGroup != null) {
            candidates = ((EntityGroup) GameEngine.currentGroup).members;
        } else {
            candidates = GameEngine.targetList;
        }
        GameEntity candidate;
        for (int i = 0; i < candidates.size(); i++) {
            candidate = (GameEntity) candidates.elementAt(i);
            if ((type == -1 || candidate.isOfType(type)) && canSeeOther(candidate, range, 45)) {
                return candidate;
            }
        }
        candidate = null;
        return candidate;
    }

    /**
     * Links the partner and jumps to its position.
     */
    final void bindTo(Unit partner) {
        this.partner = partner;
        setPosition(partner.posX, partner.posY);
    }

    /**
     * Events 10 (cleanup), 13 (angle from animation), 17 (collision), 18 (idle, along with the
     * mount, and keys reset), 19 (respawn), 20 (hit), 28 (patrol and highlight cleared), 33
     * (terrain) and 39/40 (height up or down by one) are handled for every kind. Everything else
     * goes to the handler for the kind.
     */
    public final void onEvent(GameEntity sender, int event, int x, int y, int arg) {
        switch (event) {
            case 10:
                cleanup();
                break;
            case 13:
                resetTarget();
                // In level 19 a scripted entity re-enters its state so its animation matches the
                // angle just derived.
                if (GameEngine.levelId == 19 && script != null) {
                    setState(state);
                }
                break;
            case 17:
                onCollision();
                break;
            case 18:
                if (!isDead()) {
                    setState(0);
                    if (this instanceof Unit) {
                        Unit unit = (Unit) this;
                        if (unit.mount != null) {
                            unit.mount.setState(0);
                        }
                    }
                }
                GLLib.resetKeys();
                break;
            case 19:
                respawn();
                break;
            case 20:
                applyHit((Unit2) sender, x, y);
                break;
            case 28:
                if (this instanceof Unit) {
                    ((Unit) this).setPatrol(-1, -1);
                }
                if (highlightUnit != null) {
                    highlightUnit.setState(-2);
                    highlightUnit = null;
                }
                setState(0);
                break;
            // No break: after onTerrainChanged, event 32 also reaches the kind handlers.
            case 32:
                onTerrainChanged();
            default:
                switch (kind) {
                    case 2:
                    case 3:
                    case 9:
                    case 18:
                    case 20:
                    case 34:
                        ((Unit) this).handleUnitEvent(sender, event, x, y, arg);
                        break;
                    case 5:
                        handleSimpleEvent(sender, event, x, y);
                        break;
                    case 11:
                        handleStateEvent(sender, event, arg);
                        break;
                    case 22:
                        handleWaypointEvent(event);
                        break;
                    case 27:
                    case 32:
                        onRallyEvent(sender, event, x, y);
                        break;
                    case 28:
                        handleExplosiveEvent(event, arg);
                        break;
                    case 31:
                        onGatherEvent(sender, event, arg);
                        break;
                    case 100:
                        onUnitEvent(sender, event, x, y);
                        break;
                    case 101:
                        handleRopeEvent(event);
                        break;
                    case 102:
                        onBuildEvent(sender, event, x, y);
                        break;
                    case 104:
                        onTradeEvent(sender, event);
                        break;
                    default:
                        break;
                }
                break;
            case 33:
                setTerrain(arg);
                break;
            case 39:
                spawnParam++;
                updateHealthBarPos();
                break;
            case 40:
                spawnParam--;
                updateHealthBarPos();
                break;
        }
    }

    /**
     * Mirrors saveState. The player always comes back in state 0, and Units refresh their stats
     * before the state is entered.
     */
    @Override
    public void loadState(DataStream dataStream) {
        if (!hasFlag(16384)) {
            super.loadState(dataStream);
            hp = (short) dataStream.readInt(2);
            short savedState = (short) dataStream.readInt(2);
            if (this instanceof Unit) {
                Unit unit = (Unit) this;
                if (this instanceof GameScreen) {
                    savedState = 0;
                }
                unit.refreshStats();
            }
            setState(savedState);
        }
    }

    /**
     * Stores the unit's anchor 0 in pixels in params[5..6].
     */
    final void initFromUnit(Unit unit) {
        unit.getAnchorPoint(0);
        params[5] = (short) (GameEntity.sharedIndices[0] >> 8);
        params[6] = (short) (GameEntity.sharedIndices[1] >> 8);
    }

    /**
     * Passes the target point in pixels.
     */
    final void launch(Unit2 projectile, int x, int y) {
        GameEngine.fireProjectile(this, x >> 8, y >> 8, projectile);
    }

    /**
     * Traces from this entity to other in the given tile mode.
     */
    final boolean hasLineOfSight(GameEntity other, int mode) {
        return isPathClear(other.posX, other.posY, mode, null);
    }

    /**
     * Starts at params[10] pixels per step, stores markerType in params[11], and picks the wobble
     * axis: 270 for a box taller than wide, 180 otherwise.
     */
    final void attachTo(Unit2 partner, int markerType) {
        this.partner = partner;
        setupAttach();
        speed = params[10] << 8;
        params[11] = (short) markerType;
        angle = params[5] > params[4] ? 270 : 180;
        updateMarkerPosition();
    }

    final boolean isPathClear(int destX, int destY, int mode, int[] hit) {
        return traceLine(destX, destY, mode, hit, false);
    }

    /**
     * The animation is replayed only when the turn was allowed and the state has a script row.
     */
    final void facePoint(int x, int y) {
        if (setAngle(GLLib.fromFixedAngle(GLLib.atan2(x - posX, y - posY))) && scriptIndex != -1) {
            applyScriptTurn();
        }
    }

    /**
     * Always uses 45-degree sectors, whatever step is, rounded by adding 22: angle 100 gives 122 /
     * 45 = 2.
     */
    final int getFacingSector(int angle, int step) {
        return GameEngine.wrap(angle + 22 + getAngleBias(), 0, 360) / 45;
    }

    /**
     * While the player's mount is alerted, any point inside the map counts as open. Otherwise the
     * four corners of this entity's box placed at (x, y) are tested against the tiles.
     */
    final boolean isBlockedAt(int x, int y) {
        boolean blocked = false;
        if (GameEngine.player.mount != null && GameEngine.player.mount.alerted) {
            GameScreen player = GameEngine.player;
            if (isInsideMap(x, y)) {
                return blocked;
            }
        }
        computeBounds(x, y, GameEntity.sharedRectA);
        if (GameEntity.sharedRectA != null) {
            int left = GameEntity.sharedRectA[0] >> 8;
            int top = GameEntity.sharedRectA[1] >> 8;
            int right = GameEntity.sharedRectA[2] >> 8;
            int bottom = GameEntity.sharedRectA[3] >> 8;
            int leftTile = left / 20;
            int topTile = top / 20;
            int rightTile = right / 20;
            int bottomTile = bottom / 20;
            if (isTileBlockedAt(leftTile, topTile) || isTileBlockedAt(rightTile, topTile)
                    || isTileBlockedAt(rightTile, bottomTile) || isTileBlockedAt(leftTile, bottomTile)) {
                blocked = true;
            }
        } else {
            blocked = true;
        }
        return blocked;
    }

    /**
     * Tile mode 1, where only type 20 blocks, applies to a mount mid-jump (1006) and to a Unit in
     * state 1035; all others use mode 0.
     */
    public final boolean isTileBlockedAt(int tileX, int tileY) {
        int mode = 1;
        switch (kind) {
            case 5:
                if (state != 1006) {
                    mode = 0;
                }
                break;
            default:
                if (this instanceof Unit && state == 1035) {
                    break;
                }
                mode = 0;
                break;
        }
        return isTileBlocking(tileX, tileY, mode);
    }

    /**
     * Moves this entity's bounds to (x, y) and returns true on overlap with any kind-30 zone that
     * has the same shade.
     */
    final boolean isInZone(int x, int y) {
        boolean inside = true;
        Unit2[] list = GameEngine.zones;
        int count = GameEngine.zoneCount;
        super.getBounds();
        int[] movedBounds = {bounds[0] + x - posX, bounds[1] + y - posY, bounds[2] + x - posX, bounds[3] + y - posY};
        for (int i = 0; i < count; i++) {
            Unit2 zone = list[i];
            if (zone.kind == 30 && zone.shade == shade && GameEngine.rectsIntersect(movedBounds, zone.bounds)) {
                return inside;
            }
        }
        inside = false;
        return inside;
    }

    /**
     * Stores the candidate position for the shared collision fields, then tests it against other
     * entities.
     */
    final boolean tryMove(int nextX, int nextY) {
        Unit2.nextX = nextX;
        Unit2.nextY = nextY;
        return checkUnitCollision();
    }

    public final void moveToPoint(int x, int y) {
        moveToward(x, y, spawnParam);
    }

    public final void lookAt(int x, int y) {
        facePoint(x, y);
    }

    final GameEntity findTargetInRange(int type, int range) {
        return findTarget(type, range, 45);
    }

    /**
     * Keeps the low six bits of the tile, or 255. When the type changes, event 32 is raised with
     * the old value as arg. A mount then pulls its Unit rider along and refreshes its heading
     * animation.
     */
    void setTerrain(int tile) {
        byte oldTerrain = this.terrain;
        this.terrain = (byte) (tile != 255 ? tile & 0x3f : tile);
        if (oldTerrain != this.terrain) {
            handleEvent(this, 32, 0, 0, oldTerrain);
        }
        switch (kind) {
            case 5:
                if (partner instanceof Unit) {
                    partner.setPosition(posX, posY + 1);
                    partner.spawnParam = spawnParam;
                }
                updateStatus(false);
                break;
            default:
                break;
        }
    }

    /**
     * Kind 5 not ridden by the player. A Unit rider gets the entity as an escort target, and
     * pendingFlag is set. A riderless mount follows a route starting at that entity, starting a
     * route if none exists, and seeks its first target.
     */
    void assignTarget(int entityId) {
        Unit2 assigned = (Unit2) GameEngine.getEntity(entityId);
        if (assigned != null) {
            switch (kind) {
                case 5:
                    if (!(partner instanceof GameScreen)) {
                        if (partner instanceof Unit) {
                            params[17] = 1;
                            ((Unit) partner).setEscortTarget(assigned);
                            pendingFlag = true;
                            break;
                        }
                        partner = assigned;
                        params[18] = 0;
                        params[17] = 1;
                        params[19] = 2;
                        if (GameEngine.waypointCount == 0) {
                            GameEngine.startRoute(assigned, 0, 0, 0);
                        }
                        seekTarget();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Box of this entity at (x, y) for its current angle.
     */
    final int[] computeBounds(int x, int y, int[] rect) {
        return computeRect(x, y, angle, rect);
    }

    final int getDirection(int step) {
        return getAngleIndex(angle, step);
    }

    /**
     * Rounds the heading to the nearest sector: angle 100 with step 45 gives direction 2, so 90.
     */
    final void snapAngle(int step) {
        setAngle(getDirection(step) * step);
    }

    /**
     * States with a follow-on play the animation once; others loop it.
     */
    final void playDirectional(int offset) {
        updateFacing(offset, isScriptComplete() ? -1 : 1, false);
    }

    /**
     * Only kind 5 may refuse a turn, through canTurnTo; an allowed turn is copied to a Unit rider.
     */
    final boolean setAngle(int angle) {
        boolean allowed = true;
        switch (kind) {
            case 5:
                allowed = canTurnTo(angle);
                break;
            default:
                break;
        }
        if (allowed) {
            this.angle = angle;
            if (kind == 5 && partner instanceof Unit) {
                partner.angle = this.angle;
            }
        }
        return allowed;
    }

    /**
     * Clearing pendingState first means changeState enters exactly the state asked for.
     */
    final void setState(int newState) {
        pendingState = -1;
        changeState(newState);
        if (scriptIndex != -1) {
            int loops = isScriptComplete() ? -1 : 1;
            // Column 1 codes: -2 sets flag 8, -3 clears it, -4 and -1 leave the animation alone,
            // and any other value plays that directional animation from its first frame.
            int anim = getScriptParam(1);
            if (anim == -2) {
                flags |= 8;
            } else if (anim == -3) {
                flags &= ~8;
            } else if (anim != -4 && anim != -1) {
                updateFacing(anim, loops, true);
            }
        }
        // State -2 deactivates the entity. Otherwise the bounds are recomputed, since the kind-5
        // box depends on heading.
        if (state == -2) {
            deactivate(true);
        } else {
            getBounds();
        }
    }

    /**
     * A random heading and a distance between half and all of tiles * 20 pixels: 4 tiles gives 40
     * to 80 pixels.
     */
    final void wanderAway(int tiles) {
        int range = tiles * 20;
        int distance = GLLib.random(range >> 1, range) << 8;
        angle = GLLib.random(0, 360);
        moveToPoint(getOffsetX(distance), getOffsetY(distance));
    }

    final int getScriptParam(int column) {
        return getScriptValue(scriptIndex, column);
    }

    /**
     * The result is always the shared GameEntity.sharedIndices, so callers read it before the next
     * call overwrites it.
     */
    final int[] getAnchorPoint(int index) {
        GameEntity.sharedIndices[0] = posX;
        GameEntity.sharedIndices[1] = posY;
        Sprite animSprite = actor.sprite;
        int anim = actor.animId;
        int frame = actor.frame;
        int[] markers = animSprite.getAllMarkerPositions(actor.getFrameIndex());
        int[] point;
        // Without markers on the frame, or with index out of range, the point is the entity's own
        // position.
        if (markers == null) {
            point = GameEntity.sharedIndices;
        } else if (index << 1 > markers.length) {
            point = GameEntity.sharedIndices;
        } else {
            int[] marker = animSprite.getMarkerPositions(actor.getFrameIndex(), index, GameEntity.sharedIndices);
            if (marker != null) {
                // Frame flag bits 1 and 2 mirror the marker's x and y, then the frame's own offset
                // is added and the pixel result is shifted into fixed point around the position.
                int frameFlags = animSprite.getAFrameBaseFlags(anim, frame);
                if ((frameFlags & 1) != 0) {
                    marker[0] = -marker[0];
                }
                if ((frameFlags & 2) != 0) {
                    marker[1] = -marker[1];
                }
                marker[0] += animSprite.getAFrameOffsetX(anim, frame);
                int markerY = marker[1];
                marker[1] = animSprite.getAFrameOffsetY(anim, frame) + markerY;
                GameEntity.sharedIndices[0] = posX + (marker[0] << 8);
                GameEntity.sharedIndices[1] = posY + (marker[1] << 8);
            }
            point = GameEntity.sharedIndices;
        }
        return point;
    }

    /**
     * Tile type at tiles * 20 pixels along the heading: 2 tiles looks 40 pixels ahead.
     */
    final int getTileAhead(int tiles) {
        int x = getOffsetX(tiles * 20 << 8) >> 8;
        int y = getOffsetY(tiles * 20 << 8) >> 8;
        return GameEngine.getTileType(x / 20, y / 20);
    }

    /**
     * Ride mode 3 waits for the player in 1018; every other mode idles.
     */
    final void setRideMode(int mode) {
        params[4] = (short) mode;
        if (params[4] == 3) {
            setState(1018);
        } else {
            setState(0);
        }
    }

    /**
     * Ignores null; targets the other entity's position.
     */
    public final void moveTo(GameEntity other) {
        if (other != null) {
            moveToward(other.posX, other.posY, other.spawnParam);
        }
    }

    public final void face(GameEntity other) {
        if (other != null) {
            facePoint(other.posX, other.posY);
        }
    }

    /**
     * Sets the heading directly, without the kind-5 turn check in setAngle.
     */
    public final void faceAway(GameEntity other) {
        angle = GameEngine.wrap(GLLib.fromFixedAngle(GLLib.atan2(other.posX - posX, other.posY - posY)) + 180, 0, 360);
        if (scriptIndex != -1) {
            applyScriptTurn();
        }
    }

    /**
     * params[18] counts the waypoints already taken from the chain; nextWaypoint returns partner,
     * counts it and moves partner one link further along.
     */
    boolean hasNextWaypoint() {
        boolean hasNext = false;
        switch (kind) {
            case 5:
                if (partner != null && params[18] < GameEngine.waypointCount) {
                    hasNext = true;
                }
                break;
            default:
                break;
        }
        return hasNext;
    }

    Unit2 nextWaypoint() {
        Unit2 waypoint = null;
        switch (kind) {
            case 5:
                waypoint = partner;
                params[18]++;
                partner = partner.partner;
                break;
            default:
                break;
        }
        return waypoint;
    }

    /**
     * The hit, knockback and death states all count as dead.
     */
    boolean isDead() {
        return state == 7 || state == 6 || state == 18 || state == 19 || state == 20 || state == 17 || state == 20;
    }

    /**
     * Keeps the status icon with this entity and copies its height.
     */
    void updateHealthBarPos() {
        if (statusSprite != null) {
            statusSprite.setPosition(posX, posY - 10);
            statusSprite.spawnParam = spawnParam;
        }
    }

    /**
     * Deactivates and drops the icon, if any.
     */
    public void removeStatus() {
        if (statusSprite != null) {
            statusSprite.deactivate(true);
            statusSprite = null;
        }
    }

    /**
     * Per-frame update. It measures time in state, moves to the follow-on state once the action
     * ends, hides task-free off-screen entities that have flag 4, then runs the code for the
     * entity's kind.
     */
    @Override
    public void updateAction() {
        int activate = 0;
        elapsed = (GLLib.frameCounter - startFrame) * Constants.msPerFrame;
        boolean actionDone;
        // An action ends when its script duration has passed, or when the duration is 32767 and
        // speed has reached 0; a state without a duration ends when its animation is done.
        if (scriptIndex != -1 && getScriptParam(2) != 0) {
            if (elapsed >= getScriptParam(2)) {
                actionDone = true;
            } else if (getScriptParam(2) == 32767 && speed == 0) {
                actionDone = true;
            } else {
                actionDone = false;
            }
        } else if (actor != null && actor.isAnimDone()) {
            actionDone = true;
        } else {
            actionDone = false;
        }
        // elapsed is recomputed after the switch, so the kind code below sees the new state's
        // time.
        if (actionDone && pendingState != -1) {
            setState(pendingState);
            elapsed = (GLLib.frameCounter - startFrame) * Constants.msPerFrame;
        } else if (actionDone && scriptIndex != -1 && getScriptParam(4) != -1) {
            setState(getScriptParam(4));
            elapsed = (GLLib.frameCounter - startFrame) * Constants.msPerFrame;
        }
        if (hasFlag(4) && !isOnScreen() && !hasFlag(8) && task == null) {
            GameEngine.setEntityFlag(this, 8, true);
        }
        switch (kind) {
            case 5:
                {
                    // A rider holding flag 536870912 freezes the mount in state 1000.
                    if (this.partner instanceof Unit && this.partner.hasFlag(536870912)) {
                        accel = 0;
                        speed = 0;
                        setState(1000);
                        break;
                    }
                    boolean jumped;
                    // A jump needs play, speed of at least params[9], no busy state, and a type-21
                    // tile 3 tiles ahead. The predicted landing must be reachable in tile mode 7
                    // (same level, no type 20) and its box must be free. The mount then enters
                    // 1006 and a Unit rider 1036.
                    if (GameEngine.isPlaying() && speed >= params[9] && !isBusyState()) {
                        if (getTileAhead(3) == 21) {
                            computeReach(GameEntity.sharedIndices);
                            if (isPathClear(GameEntity.sharedIndices[0], GameEntity.sharedIndices[1], 7, null)) {
                                computeBounds(GameEntity.sharedIndices[0], GameEntity.sharedIndices[1], GameEntity.sharedRectA);
                                if (!isAreaBlocked(GameEntity.sharedRectA)) {
                                    setState(1006);
                                    if (this.partner instanceof Unit) {
                                        ((Unit) this.partner).setState(1036);
                                    }
                                    jumped = true;
                                } else {
                                    jumped = false;
                                }
                            } else {
                                jumped = false;
                            }
                        } else {
                            jumped = false;
                        }
                    } else {
                        jumped = false;
                    }
                    if (!jumped) {
                        // A mount with flag 1024 activates a partner that lacks it.
                        if (hasFlag(1024) && this.partner != null && !this.partner.hasFlag(1024)) {
                            this.partner.activate();
                        }
                        // After the animation ends, or after a random 3500-6500 ms, a mount in
                        // 1001 or 1002 facing exactly 90 or 270 restarts its state and plays a
                        // wait animation, and so does its rider when it has a match.
                        if (actor.isAnimDone() || elapsed >= GLLib.random(3500, 6500)) {
                            int waitAnim;
                            switch (state) {
                                case 1001:
                                    if (angle == 90) {
                                        waitAnim = waitAnimsA[GLLib.random(0, 2)];
                                        break;
                                    }
                                    if (angle == 270) {
                                        waitAnim = waitAnimsA[GLLib.random(2, 4)];
                                        break;
                                    }
                                    waitAnim = -1;
                                    break;
                                case 1002:
                                    if (angle == 90) {
                                        waitAnim = waitAnimsB[GLLib.random(0, 2)];
                                        break;
                                    }
                                    if (angle == 270) {
                                        waitAnim = waitAnimsB[GLLib.random(2, 4)];
                                        break;
                                    }
                                    waitAnim = -1;
                                    break;
                                default:
                                    waitAnim = -1;
                                    break;
                            }
                            if (waitAnim != -1) {
                                setState(state);
                                if (this.partner != null && this.partner instanceof Unit) {
                                    Unit rider = (Unit) this.partner;
                                    int riderAnim = rider.getAnimationFrame(waitAnim);
                                    if (riderAnim != -1) {
                                        rider.playAnim(riderAnim, 1);
                                    }
                                }
                                playAnim(waitAnim, 1);
                            }
                        }
                        boolean moving;
                        control: {
                            // The first ride for the player, or a new escort for an AI rider,
                            // stops the mount and plays the 1013 sequence with jingle 27.
                            if ((this.partner instanceof GameScreen && !mountIntroShown || pendingFlag && this.partner instanceof Unit)
                                    && GameEngine.isPlaying()) {
                                GameEngine.ridingEnabled = true;
                                mountIntroShown = true;
                                pendingFlag = false;
                                accel = 0;
                                speed = 0;
                                setState(1013);
                                GameEngine.playJingle(27);
                                moving = false;
                            } else if (!(this.partner instanceof GameScreen) && focusUnit != null && this.partner != null) {
                                if (!isFollowingRoute()) {
                                    if (state != 1020 && ((Unit) this.partner).pathMarker == null) {
                                        speed = 1792;
                                        moveTo(focusUnit);
                                    } else if (((Unit) this.partner).pathMarker != null) {
                                        accel = 0;
                                        setState(1021);
                                        moving = false;
                                        break control;
                                    }
                                }
                                // The rider turns with the mount: category 7 replays its script
                                // animation, other riders choose a formation angle.
                                if (this.partner != null) {
                                    this.partner.angle = angle;
                                    if (this.partner.getCategory() == 7) {
                                        this.partner.applyScriptTurn();
                                    } else {
                                        ((Unit) this.partner).chooseFormationAngle(-1, false);
                                    }
                                }
                                moving = true;
                            } else {
                                // Input bits: 1 accelerates, 2 brakes, 4 and 8 turn in opposite
                                // directions, 16 turns around, and 32 enters 1013. The busy states
                                // give no input.
                                int input;
                                if (isBusyState()) {
                                    input = 0;
                                } else {
                                    // params[17] 1 means a non-player rider steers toward
                                    // targetX/targetY; a command of 1003 leaves it still.
                                    switch (params[17]) {
                                        case 1:
                                            switch (this.subState) {
                                                case 1003:
                                                    input = 0;
                                                    break;
                                                default:
                                                    // With flag 16384, while both low flag bits are set,
                                                    // speed above params[9] drops to a quarter of
                                                    // params[9].
                                                    if (hasFlag(16384) && hasFlagMask(3) && speed > params[9]) {
                                                        speed = params[9] >> 2;
                                                    }
                                                    switch (state) {
                                                        case 13:
                                                            input = 0;
                                                            break;
                                                        case 1008:
                                                            input = 0;
                                                            break;
                                                        case 1011:
                                                            input = 4;
                                                            break;
                                                        case 1012:
                                                            input = 8;
                                                            break;
                                                        default:
                                                            {
                                                                // Steers by the bearing to the target. Ahead but
                                                                // off-line (cos above 0 and below 248), it turns
                                                                // toward the sine's side while pushing. Nearly
                                                                // straight ahead it only pushes. Behind it, it
                                                                // reverses every eighth frame.
                                                                int relative = GLLib.atan2(targetX - posX, targetY - posY) - GLLib.toFixedAngle(angle);
                                                                int facing = GLLib.cos(relative);
                                                                if (facing > 0) {
                                                                    if (facing < 248) {
                                                                        input = (GLLib.sin(relative) > 0 ? 4 : 8) | 1;
                                                                        break;
                                                                    }
                                                                } else if (GLLib.frameCounter % 8 == 0) {
                                                                    setAngle(angle + 180);
                                                                    if (this.partner instanceof Unit) {
                                                                        this.partner.angle = angle;
                                                                    }
                                                                    applyScriptTurn();
                                                                }
                                                                input = 1;
                                                                break;
                                                            }
                                                    }
                                                    break;
                                            }
                                            break;
                                        case 2:
                                            {
                                                // Touch steering compares the drag with the current
                                                // 45-degree sector. Within 45 degrees it pushes only
                                                // while a key is held. Exactly behind it brakes when
                                                // moving, or turns around (16) from a standstill, or
                                                // gives 32 when params[21] is set.
                                                if (GameEngine.touchControls) {
                                                    int dragAngle = GameEngine.getDragAngle(255);
                                                    if (dragAngle == -1) {
                                                        params[21] = 0;
                                                        input = 0;
                                                        break;
                                                    }
                                                    int relative = GameEngine.wrap(dragAngle - getDirection(45) * 45, 0, 360);
                                                    if (GLLib.cos(GLLib.toFixedAngle(relative)) > GLLib.cos(GLLib.toFixedAngle(45))) {
                                                        if (!GameEngine.isAnyKeyHeld() && !GameEngine.isKeyHeld(params[16])) {
                                                            input = 0;
                                                            break;
                                                        }
                                                        input = 1;
                                                        break;
                                                    }
                                                    // params[21] is 1 after running in 1002 or 1003, so
                                                    // a back input from a standstill then gives 32
                                                    // instead of a turn-around.
                                                    if (relative == 180) {
                                                        if (speed == 0 && params[21] != 1) {
                                                            input = 16;
                                                            break;
                                                        }
                                                        if (speed == 0 && params[21] == 1) {
                                                            input = 32;
                                                            break;
                                                        }
                                                        input = 2;
                                                        break;
                                                    }
                                                    // A drag 45 degrees off rotates a standing mount and
                                                    // its rider by 45 degrees, and turns a moving one
                                                    // with bit 4 (or 8 for 315).
                                                    if (relative == 45 && speed >= 0) {
                                                        if (speed == 0) {
                                                            setAngle(angle + 45);
                                                        }
                                                        if (this.partner != null) {
                                                            if (speed == 0) {
                                                                this.partner.angle = angle;
                                                                this.partner.applyScriptTurn();
                                                                input = 0;
                                                            } else if (speed > 0) {
                                                                input = 4;
                                                            } else {
                                                                input = 0;
                                                            }
                                                        } else {
                                                            input = 0;
                                                        }
                                                        applyScriptTurn();
                                                        params[21] = 0;
                                                        break;
                                                    }
                                                    if (relative == 315 && speed >= 0) {
                                                        if (speed == 0) {
                                                            setAngle(angle - 45);
                                                        }
                                                        if (this.partner != null) {
                                                            if (speed == 0) {
                                                                this.partner.angle = angle;
                                                                this.partner.applyScriptTurn();
                                                                input = 0;
                                                            } else if (speed > 0) {
                                                                input = 8;
                                                            } else {
                                                                input = 0;
                                                            }
                                                        } else {
                                                            input = 0;
                                                        }
                                                        applyScriptTurn();
                                                        params[21] = 0;
                                                        break;
                                                    }
                                                    if (relative < 180 && speed >= 0) {
                                                        input = 4;
                                                        params[21] = 0;
                                                        break;
                                                    }
                                                    if (speed >= 0) {
                                                        params[21] = 0;
                                                        input = 8;
                                                        break;
                                                    }
                                                    input = 0;
                                                    break;
                                                }
                                                // Keypad steering: key 8, or params[16] bound to key
                                                // 8 or 1, adds 0x40 (push) and clears the keys. Bit
                                                // 4 brakes or turns around, 0x10 turns one way (8)
                                                // and bit 1 the other (4).
                                                int keys = GameEngine.getKeyMask();
                                                if (GameEngine.isKeyPressed(8) || GameEngine.isKeyBound(8, params[16]) || GameEngine.isKeyBound(1, params[16])) {
                                                    keys |= 0x40;
                                                    GameEngine.clearKeys();
                                                }
                                                if ((keys & 0x40) != 0) {
                                                    input = 1;
                                                } else if ((keys & 4) != 0) {
                                                    if (speed == 0 && params[21] != 1) {
                                                        input = 16;
                                                    } else if (speed == 0 && params[21] == 1) {
                                                        input = 32;
                                                    } else {
                                                        input = 2;
                                                    }
                                                } else {
                                                    input = 0;
                                                }
                                                if ((keys & 0x10) != 0) {
                                                    input |= 8;
                                                }
                                                if ((keys & 1) != 0) {
                                                    input |= 4;
                                                }
                                                // params[21] is cleared once key 14 is released.
                                                if (params[21] == 1 && !GameEngine.isKeyDown(14)) {
                                                    params[21] = 0;
                                                }
                                                break;
                                            }
                                        default:
                                            input = 0;
                                            break;
                                    }
                                }
                                // Without input the player's horse slows down after a short while.
                                if (input == 0 && speed > 0 && GLLib.getPressedKey() == -1 && this.partner == GameEngine.player) {
                                    if (stuckTimer < 12) {
                                        stuckTimer++;
                                    }
                                    if (stuckTimer == 12) {
                                        accel -= params[6] >> 1;
                                        accel = accel < 0 ? 0 : accel;
                                    }
                                }
                                // Bit 0x200 keeps moving. Any input during 1014 ends the sequence:
                                // the mount enters 1015 and its rider 1029.
                                if ((input & 0x400) == 0 && (input & 0x800) == 0) {
                                    if ((input & 0x200) != 0) {
                                        moving = true;
                                    } else if (input != 0 && state == 1014) {
                                        if (this.partner != null) {
                                            this.partner.setState(1029);
                                        }
                                        setState(1015);
                                        moving = false;
                                    } else {
                                        if ((input & 1) != 0) {
                                            int acceleration;
                                            // From a standstill the player's first push uses
                                            // acceleration 100; at higher speed getAcceleration
                                            // applies.
                                            if (this.partner instanceof GameScreen && speed <= params[9]) {
                                                stuckTimer = 0;
                                                if (speed == 0) {
                                                    acceleration = 100;
                                                } else {
                                                    acceleration = getAcceleration();
                                                }
                                            } else {
                                                acceleration = getAcceleration();
                                            }
                                            // accel grows only while it is at or below the push,
                                            // so it tops out below twice the push: push 100 gives
                                            // 100, then 200, then stays.
                                            if (accel <= acceleration) {
                                                accel = acceleration + accel;
                                            }
                                            if (this.partner instanceof GameScreen) {
                                                GameEngine.clearKeys();
                                            }
                                            moving = true;
                                        } else if ((input & 2) != 0 && speed > 0) {
                                            accel -= params[6] << 1;
                                            moving = false;
                                        } else {
                                            if (speed > 0) {
                                                accel -= params[5];
                                            }
                                            moving = false;
                                        }
                                        // 0x20 enters 1013 with jingle 27, and 0x10 turns around
                                        // into 1008 if the rider is not in 1004.
                                        if ((input & 0x20) != 0) {
                                            params[21] = 0;
                                            setState(1013);
                                            GameEngine.playJingle(27);
                                            moving = true;
                                        } else if ((input & 0x10) != 0) {
                                            if (this.partner instanceof Unit && this.partner.state != 1004) {
                                                if (setAngle(angle + 180)) {
                                                    this.partner.angle = angle;
                                                    setState(1008);
                                                }
                                                subTimer = 0;
                                            }
                                            moving = true;
                                        } else if ((input & 0xc) != 0) {
                                            // params[8] is the turn per frame, negated for bit 8.
                                            // A stopped mount without accel turns 90 degrees in
                                            // place through 1010 (bit 8) or 1009 (bit 4).
                                            int turn = params[8];
                                            if ((input & 8) != 0) {
                                                turn = -turn;
                                            }
                                            if (speed == 0 && accel == 0) {
                                                if ((input & 8) != 0) {
                                                    if (this.partner != null && !isBusyState()) {
                                                        if (setAngle(angle - 90)) {
                                                            this.partner.angle = angle;
                                                            setState(1010);
                                                        }
                                                        subTimer = 0;
                                                    }
                                                } else if (this.partner != null && !isBusyState()) {
                                                    if (setAngle(angle + 90)) {
                                                        this.partner.angle = angle;
                                                        setState(1009);
                                                    }
                                                    subTimer = 0;
                                                }
                                            }
                                            if (state != 1010 && state != 1009) {
                                                if (speed > 0) {
                                                    int newAngle = angle + turn;
                                                    // Crossing into a new 45-degree sector while moving
                                                    // plays a lean: 1026 or 1027 at speed params[10] and
                                                    // above, 1024 or 1025 below; subTimer 1 makes it
                                                    // last two frames.
                                                    if (getFacingSector(angle, 45) != getFacingSector(newAngle, 45)) {
                                                        if ((input & 8) != 0) {
                                                            if (speed >= params[10]) {
                                                                setState(1026);
                                                                subTimer = 1;
                                                            } else {
                                                                setState(1024);
                                                                subTimer = 1;
                                                            }
                                                            if (this.partner != null) {
                                                                this.partner.angle = angle + turn;
                                                            }
                                                        } else if ((input & 4) != 0) {
                                                            if (speed >= params[10]) {
                                                                setState(1027);
                                                                subTimer = 1;
                                                            } else {
                                                                setState(1025);
                                                                subTimer = 1;
                                                            }
                                                            if (this.partner != null) {
                                                                this.partner.angle = angle + turn;
                                                            }
                                                        }
                                                    }
                                                    // Turning adds params[15] to accel.
                                                    setAngle(turn + angle);
                                                    accel += params[15];
                                                    if (statusSprite != null) {
                                                        statusSprite.playAnimFrame(getDirection(45) + 16, -1, false);
                                                    }
                                                    moving = true;
                                                } else {
                                                    setAngle(turn + angle);
                                                    accel += params[15];
                                                    updateStatus(false);
                                                }
                                            } else {
                                                updateStatus(false);
                                            }
                                        } else if (GLLib.frameCounter % 5 == 0) {
                                            updateStatus(true);
                                        }
                                    }
                                } else {
                                    // Bits 0x400 and 0x800 jump straight to accel params[6] and
                                    // speed 2048.
                                    accel = params[6];
                                    speed = 2048;
                                    moving = true;
                                }
                            }
                        }
                        // With no push and speed under 512 (2 pixels), the mount stops completely.
                        if (accel <= 0 && speed < 512) {
                            accel = 0;
                            speed = 0;
                        }
                        // params[11] caps the speed, and a Unit rider is carried along.
                        speed = Math.min(speed, params[11]);
                        if (this.partner instanceof Unit) {
                            this.partner.setPosition(posX, posY + 1);
                            this.partner.spawnParam = spawnParam;
                        }
                        driveToTarget();
                        // The remount candidate is elected only while riding is enabled, the
                        // player is not in 1057 or 1043, this mount is not in animations 168-171,
                        // and it is not ridden by a unit of the player's faction.
                        if (GameEngine.ridingEnabled && GameEngine.player.state != 1057 && GameEngine.player.state != 1043
                                && !(actor.getAnimId() >= 168 && actor.getAnimId() <= 171)
                                && (!(this.partner instanceof Unit) || this.partner.faction != GameEngine.player.faction)) {
                            // While the player is on foot, visible mounts in ride mode 1 or 2
                            // compete, and the one nearest the player wins.
                            if (GameEngine.player.mount == null && (params[4] == 1 || params[4] == 2)) {
                                if (!hasFlag(8)) {
                                    if (attackCandidate != null && attackCandidate != this
                                            && GameEntity.distanceTo(this, GameEngine.player) < GameEntity.distanceTo(attackCandidate, GameEngine.player)) {
                                        attackCandidate = this;
                                    }
                                    if (attackCandidate == null) {
                                        attackCandidate = this;
                                    }
                                } else if (attackCandidate == this) {
                                    attackCandidate = null;
                                }
                            }
                            // The candidate is dropped when it goes off screen or hidden, or when
                            // the player mounts.
                            if (GameEngine.player.mount == null && this == attackCandidate
                                    && (!attackCandidate.isOnScreen() || attackCandidate.hasFlag(8))) {
                                attackCandidate = null;
                            }
                            if (attackCandidate == this && hasFlag(8)) {
                                attackCandidate = null;
                            }
                            if (GameEngine.player.mount != null) {
                                attackCandidate = null;
                            }
                        } else if (!GameEngine.ridingEnabled && attackCandidate == this) {
                            attackCandidate = null;
                        }
                        switch (state) {
                            // Idle: a mode 3 mount waits for the player, a ridden one enters 1000,
                            // a focused one walks, otherwise idles randomly.
                            case 0:
                                if (canStartRally()) {
                                    setState(1017);
                                    break;
                                }
                                if (this.partner instanceof Unit) {
                                    setState(1000);
                                    break;
                                }
                                if (focusUnit != null) {
                                    setState(2);
                                }
                                maybePlayIdle();
                                break;
                            case 2:
                                driveToTarget();
                                break;
                            // Resuming from an idle animation: on a route, 40% of moving frames
                            // re-aim and the others walk; off a route, it trots in 1001, at speed
                            // 2048 for non-player riders.
                            case 13:
                                if (isFollowingRoute()) {
                                    if (moving) {
                                        if (GLLib.random(0, 100) < 40) {
                                            moveToPoint(targetX, targetY);
                                            break;
                                        }
                                        setState(2);
                                    }
                                    break;
                                }
                                if (moving) {
                                    if (GameEngine.player != this.partner) {
                                        speed = 2048;
                                    }
                                    setState(1001);
                                }
                                break;
                            // Standing with a rider: a rider on a route resumes in 13, and any
                            // speed starts 1001.
                            case 1000:
                                if (params[17] == 1) {
                                    if (isFollowingRoute()) {
                                        setState(13);
                                    }
                                    if (speed > 0) {
                                        setState(1001);
                                    }
                                    break;
                                }
                                if (speed > 0) {
                                    setState(1001);
                                }
                                if (speed == 0) {
                                    maybePlayIdle();
                                }
                                break;
                            // Gaits by speed: with params[9] 1536 and params[10] 3072, speed 2000
                            // runs 1002 and speed 3100 runs 1003.
                            case 1001:
                                if (speed == 0) {
                                    setState(0);
                                    break;
                                }
                                if (speed >= params[9]) {
                                    setState(1002);
                                }
                                break;
                            case 1002:
                                if (speed < params[9]) {
                                    setState(1001);
                                } else if (speed >= params[10]) {
                                    setState(1003);
                                }
                                // Running in 1002 or 1003 sets params[21], which turns a later
                                // back input into 32.
                                params[21] = 1;
                                break;
                            case 1003:
                                if (speed < params[10]) {
                                    setState(1002);
                                }
                                params[21] = 1;
                                break;
                            // After the jump the mount lands in gait 1002.
                            case 1006:
                                if (isActionDone()) {
                                    setState(1002);
                                }
                                break;
                            // The turn-around lasts 13 frames of status animation direction * 13 +
                            // 74 + subTimer.
                            case 1008:
                                if (statusSprite != null) {
                                    statusSprite.playAnimFrame(getDirection(45) * 13 + 74 + subTimer, -1, false);
                                }
                                subTimer++;
                                if (subTimer % 13 == 0) {
                                    setState(1000);
                                }
                                break;
                            // The in-place turns last 8 frames of status animation 346 (1009) or
                            // 178 (1010) plus sector * 8 plus subTimer. Rider-driven mounts go to
                            // 13 at once.
                            case 1009:
                                if (params[17] == 1) {
                                    setState(13);
                                }
                                if (statusSprite != null) {
                                    statusSprite.playAnimFrame((getFacingSector(angle, 45) << 3) + 346 + subTimer, -1, false);
                                }
                                subTimer++;
                                if (subTimer == 8) {
                                    setState(1000);
                                }
                                break;
                            case 1010:
                                if (params[17] == 1) {
                                    setState(13);
                                }
                                if (statusSprite != null) {
                                    statusSprite.playAnimFrame((getFacingSector(angle, 45) << 3) + 178 + subTimer, -1, false);
                                }
                                subTimer++;
                                if (subTimer == 8) {
                                    setState(1000);
                                }
                                break;
                            // 1011 and 1012 walk to the target and seek the next one on arrival,
                            // unless the trip ends by garrison.
                            case 1011:
                                if (!tryGarrison()) {
                                    moveToPoint(targetX, targetY);
                                    if (isWithinRange(targetX, targetY, 3)) {
                                        seekTarget();
                                    }
                                }
                                break;
                            case 1012:
                                if (!tryGarrison()) {
                                    moveToPoint(targetX, targetY);
                                    if (isWithinRange(targetX, targetY, 3)) {
                                        seekTarget();
                                    }
                                }
                                break;
                            // The 1013 sequence moves to 1014 on its last frame.
                            case 1013:
                                if (actor.getFrame() == actor.getFrameCount() - 1) {
                                    setState(1014);
                                }
                                break;
                            case 1015:
                                finishCommand();
                                break;
                            // Mode 3 mounts switch between 1017 and 1018 as the player enters or
                            // leaves range 5.
                            case 1017:
                                if (isWithinRangeOf(GameEngine.player, 5)) {
                                    setState(1018);
                                }
                                break;
                            case 1018:
                                if (!isWithinRangeOf(GameEngine.player, 5)) {
                                    setState(1017);
                                }
                                break;
                            // Following a focus at 1792 (7 pixels).
                            case 1020:
                                speed = 1792;
                                if (focusUnit != null) {
                                    face(focusUnit);
                                }
                                break;
                            // Leans end on the animation's last frame for AI riders. For the
                            // player they end when subTimer reaches 0, two frames after starting
                            // at 1, and return to 1001 (1024, 1025) or 1002 (1026, 1027).
                            case 1024:
                                if (!(this.partner instanceof GameScreen) && actor.getFrame() == actor.getFrameCount() - 1) {
                                    setState(1001);
                                    break;
                                }
                                if (subTimer == 0) {
                                    setState(1001);
                                    break;
                                }
                                subTimer--;
                                break;
                            case 1025:
                                if (!(this.partner instanceof GameScreen) && actor.getFrame() == actor.getFrameCount() - 1) {
                                    setState(1001);
                                    break;
                                }
                                if (subTimer == 0) {
                                    setState(1001);
                                    break;
                                }
                                subTimer--;
                                break;
                            case 1026:
                                if (!(this.partner instanceof GameScreen) && actor.getFrame() == actor.getFrameCount() - 1) {
                                    setState(1002);
                                    break;
                                }
                                if (subTimer == 0) {
                                    setState(1002);
                                    break;
                                }
                                subTimer--;
                                break;
                            case 1027:
                                if (!(this.partner instanceof GameScreen) && actor.getFrame() == actor.getFrameCount() - 1) {
                                    setState(1002);
                                    break;
                                }
                                if (subTimer == 0) {
                                    setState(1002);
                                    break;
                                }
                                subTimer--;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                }
            // Kind 7 near the player (range 2) becomes the nearby pickup.
            case 7:
                if (isWithinRangeOf(GameEngine.player, 2)) {
                    GameScreen player = GameEngine.player;
                    GameScreen.nearbyPickup = this;
                    // It completes the task only when params[3] matches the task's params[8]; it
                    // is then hidden and its icon removed.
                    if (task != null && task.params[8] == params[3]) {
                        String text = GameEngine.getString(118);
                        new StringBuffer().append(text).append(GameEngine.getString(119));
                        task.onUnitAction(this);
                        GameEngine.setEntityFlag(this, 8, true);
                        setStatusVisible(false);
                    }
                }
                break;
            case 10:
                updateAnimal();
                break;
            // Kind 11 thinks while play runs outside game mode 8, or at any time once its hp is 0.
            case 11:
                if (GameEngine.isPlaying() && 8 != GameEngine.gameMode || hp <= 0) {
                    // Off screen and alive: with a focus it chases and skips the rest this frame;
                    // otherwise it takes the focus named by params[12].
                    if (!isOnScreen() && hp > 0) {
                        if (focusUnit != null) {
                            sendEvent(1000);
                            break;
                        }
                        if (params[12] != -1) {
                            focusUnit = (Unit2) GameEngine.findEntity(params[12]);
                        }
                    }
                    switch (state) {
                        // Idle: a fixed target in params[12] is chased first, then the player
                        // within params[9], and a gone or dead target starts a wander. Otherwise
                        // the target becomes the focus and event 24 decides.
                        case 0:
                            if (focusUnit == null) {
                                if (params[12] != -1) {
                                    focusUnit = (Unit2) GameEngine.getEntity(params[12]);
                                    sendEvent(1000);
                                    break;
                                }
                                if (isWithinRangeOf(GameEngine.player, params[9]) && focusUnit != GameEngine.player) {
                                    focusUnit = GameEngine.player;
                                    sendEvent(1000);
                                    break;
                                }
                                if (target == null || ((Unit2) target).hp <= 0) {
                                    sendEvent(1001);
                                    break;
                                }
                                focusUnit = (Unit2) target;
                            } else if (params[12] != -1) {
                                focusUnit = (Unit2) GameEngine.getEntity(params[12]);
                                sendEvent(1000);
                                break;
                            }
                            sendEvent(24);
                            break;
                        case 1:
                            if (isWithinRangeOf(GameEngine.player, params[9])) {
                                focusUnit = GameEngine.player;
                                sendEvent(1000);
                            }
                            break;
                        // Walking: the player within params[9] takes over as focus. A focus within
                        // params[10] triggers the attack, and a walking focus is followed. Without
                        // focus, the unit idles when less than one step from targetX/targetY on
                        // both axes.
                        case 2:
                            if (isWithinRangeOf(GameEngine.player, params[9]) && focusUnit != GameEngine.player) {
                                focusUnit = GameEngine.player;
                                target = null;
                                sendEvent(1000);
                                break;
                            }
                            if (focusUnit != null) {
                                // subState is a time limit in ms; once elapsed passes it, subState
                                // resets to 0.
                                if (elapsed < this.subState) {
                                    if (focusUnit.state == 1 || focusUnit.state == 2) {
                                        moveTo(focusUnit);
                                    }
                                } else {
                                    this.subState = 0;
                                }
                                if (isWithinRangeOf(focusUnit, params[10])) {
                                    sendEvent(1003);
                                    break;
                                }
                                if (focusUnit.state != 1 && focusUnit.state != 2) {
                                    break;
                                }
                                moveTo(focusUnit);
                                break;
                            }
                            if (GLLib.abs(posX - targetX) < GameEngine.stepX(0, angle, speed)
                                    && GLLib.abs(posY - targetY) < GameEngine.stepY(0, angle, speed)) {
                                setState(0);
                                break;
                            }
                            sendEvent(1002);
                            break;
                        // The attack starts (1004, sound 43) once travel is done.
                        case 5:
                            if (isTravelDone()) {
                                setState(1004);
                                GameEngine.playSound(43);
                                subTimer = 0;
                            }
                            break;
                        // Death plays sound 44 and moves to 17, which blinks and removes the unit.
                        case 7:
                            focusUnit = null;
                            GameEngine.playSoundOnce(44);
                            setState(17);
                            break;
                        // 13 and 1006 wait until travel is done or the focus moves, then chase
                        // again.
                        case 13:
                        case 1006:
                            if (!isTravelDone() && !isFocusMoving()) {
                                break;
                            }
                            sendEvent(1000);
                            break;
                        case 17:
                            onTimeout();
                            break;
                        // Circling: it waits while the focus is still and the time is under a
                        // random 2500..params[15] ms, picking chase, 1006 or 13 at random once it
                        // reaches its corner. After that time, or once the focus moves, it picks
                        // at once.
                        case 1002:
                            if (focusUnit == null) {
                                setState(0);
                                break;
                            }
                            if (elapsed <= GLLib.random(2500, params[15]) && !isFocusMoving()) {
                                if (hasReachedTarget()) {
                                    switch (GLLib.random(0, 3)) {
                                        case 0:
                                            sendEvent(1000);
                                            break;
                                        case 1:
                                            setState(1006);
                                            break;
                                        case 2:
                                            setState(13);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                break;
                            }
                            switch (GLLib.random(0, 3)) {
                                case 0:
                                    sendEvent(1000);
                                    break;
                                case 1:
                                    setState(1006);
                                    break;
                                case 2:
                                    setState(13);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        // Picks a random corner of the square around the player and circles from
                        // there.
                        case 1003:
                            this.subState = (short) GLLib.random(0, 4);
                            cycleCorner();
                            setState(1002);
                            break;
                        // The attack hits with event 21 on tick 2 if the focus is within range 1,
                        // and after tick 3 moves to 1003, returning before notifyFocus.
                        case 1004:
                            if (focusUnit == null) {
                                setState(0);
                            }
                            if (focusUnit != null) {
                                if (subTimer > 3) {
                                    setState(1003);
                                    return;
                                }
                                if (subTimer == 2 && isInAttackRange(focusUnit)) {
                                    ((Unit) focusUnit).handleEvent(this, 21, 0, 0, 0);
                                }
                            }
                            subTimer++;
                            break;
                        default:
                            break;
                    }
                    notifyFocus();
                    break;
                }
                // Outside the thinking branch, a focused unit whose target tile is blocked moves
                // to a free spot.
                if (focusUnit != null && GameEngine.isTileBlocked(targetX, targetY)) {
                    int[] freeSpot = GameEngine.findFreeSpot(this);
                    if (freeSpot != null) {
                        moveToPoint(freeSpot[0], freeSpot[1]);
                    }
                }
                break;
            case 12:
                updateMarker();
                break;
            case 13:
                updateDestructible();
                break;
            case 19:
                // Kind 19 triggers its pending tasks while its bounds are not visible, tasks are
                // enabled and no dialog is open.
                if (!GameEngine.isRectVisible(bounds) && GameEngine.tasksEnabled && GameEngine.activeDialog == -1) {
                    triggerTasks();
                }
                // The exit entity, and the exit marker's flag 8192, only change visibility while
                // the exit is off screen, following whether the exit is open.
                if (GameEngine.exitEntity == this && !isOnScreen()) {
                    if (GameEngine.isExitOpen()) {
                        if (hasFlag(8)) {
                            GameEngine.setEntityFlag(this, 8, false);
                            GameEngine.setEntityFlag(GameEngine.exitMarker, 8192, false);
                        }
                    } else if (!hasFlag(8)) {
                        GameEngine.setEntityFlag(this, 8, true);
                        GameEngine.setEntityFlag(GameEngine.exitMarker, 8192, true);
                    }
                }
                // Whether contact counts follows the same animation rules as waypoints; category
                // 12 counts only for animation 3.
                if (actor != null && !hasFlag(8) && GameEngine.canInteract()) {
                    int anim = actor.getAnimId();
                    int group = getCategory();
                    boolean mounted;
                    if (GameEngine.player.mount != null) {
                        mounted = true;
                    } else {
                        mounted = false;
                    }
                    switch (group) {
                        case 12:
                            if (anim == 3) {
                                activate = 1;
                            }
                            break;
                        default:
                            switch (anim) {
                                case 45:
                                case 46:
                                case 47:
                                case 48:
                                case 49:
                                case 50:
                                case 51:
                                case 52:
                                case 112:
                                case 113:
                                case 114:
                                case 116:
                                    activate = 1;
                                    break;
                                case 82:
                                case 84:
                                case 117:
                                    activate = mounted ? 1 : 0;
                                    break;
                                case 118:
                                    if (mounted && GameEngine.player.mount != null && GameEngine.player.mount.speed == 0) {
                                        activate = 1;
                                    }
                                    break;
                                default:
                                    if (!mounted) {
                                        activate = 1;
                                    }
                                    break;
                            }
                            break;
                    }
                }
                if (activate != 0) {
                    toWorldBounds(GameEntity.sharedRectA);
                    boolean overlapping = GameEntity.overlapsRect(GameEngine.player, GameEntity.sharedRectA);
                    // The finish entity with params[5] 1 ends the level on contact outside game
                    // mode 8; other contact is reported to the task.
                    if (this == GameEngine.finishEntity && overlapping && params[5] == 1 && !hasFlag(8) && 8 != GameEngine.gameMode) {
                        GameEngine.endReason = 1;
                        GameEngine.player.setMode(2);
                        GameEngine.switchScreen(8, 6, 7);
                        break;
                    }
                    notifyTask(overlapping);
                }
                break;
            case 22:
                updateWaypoint();
                break;
            case 23:
                updateWanderer();
                break;
            case 24:
                updateCritter();
                break;
            case 26:
                updateExplosion();
                break;
            case 27:
            case 32:
                updateJumper();
                break;
            case 28:
                updateBarrel();
                break;
            // Kind 33 in mode 1 issues command 1010 on contact, hides itself and counts frames
            // while hidden, reappearing at frame 160.
            case 33:
                switch (params[4]) {
                    case 1:
                        if (isWithinRangeOf(GameEngine.player, 2) && !hasFlag(8)) {
                            GameEngine.player.handleCommand(this, 1010);
                            GameEngine.setEntityFlag(this, 8, true);
                            this.subState = 0;
                        }
                        if (hasFlag(8)) {
                            this.subState++;
                            int counter = this.subState;
                            int fps = Constants.framesPerSecond;
                            if (counter == 160) {
                                GameEngine.setEntityFlag(this, 8, false);
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Pickup on contact within range 2: command 1010, the pickup is counted, and sound
                // 35 plays for animations 20 and 100, 34 otherwise.
                if (isWithinRangeOf(GameEngine.player, 2) && !hasFlag(8) && !hasFlag(8) && actor.getAnimId() != 76 && actor.getAnimId() != -1) {
                    GameScreen player = GameEngine.player;
                    GameScreen.nearbyPickup = this;
                    GameEngine.player.handleCommand(this, 1010);
                    int screenX = (posX >> 8) - (GameEngine.cameraX >> 8);
                    int screenY = (posY >> 8) - (GameEngine.cameraY >> 8);
                    GameEngine.addPickup();
                    if (actor.getAnimId() != 20 && actor.getAnimId() != 100) {
                        GameEngine.playSoundOnce(34);
                    } else {
                        GameEngine.playSoundOnce(35);
                    }
                    // The body is replaced by a fresh actor at the screen position playing
                    // animation 76 once; when that ends, the entity is removed.
                    actor = new SpriteActor(GameEngine.spriteTable[1][4], screenX, screenY);
                    actor.playAnim(76, 1);
                }
                if (actor.isAnimDone() && actor.getAnimId() == 76) {
                    setState(-2);
                }
                // An idle item times out after 30000 ms into 7. In 7, items with flag 16384 blink
                // out through onTimeout.
                switch (state) {
                    case 0:
                        if (elapsed > 30000) {
                            setState(7);
                        }
                        return;
                    case 7:
                        if (hasFlag(16384)) {
                            onTimeout();
                        }
                        return;
                    default:
                        return;
                }
            case 35:
                // Except for mode 7, the item is shown only while the player has upgrade params[4]
                // + 2 (mode 1 needs upgrade 3), and it only reappears while off screen.
                if (params[4] != 7) {
                    if (GameEngine.player.weaponSlots != null && GameEngine.player.hasUpgrade(params[4] + 2)) {
                        if (hasFlag(8) && !isOnScreen()) {
                            GameEngine.setEntityFlag(this, 8, false);
                        }
                    } else if (!hasFlag(8)) {
                        GameEngine.setEntityFlag(this, 8, true);
                    }
                }
                // Modes 0-2 and 4-7 are picked up with command 1012; mode 7 also counts a bonus.
                switch (params[4]) {
                    case 0:
                    case 1:
                    case 2:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        if (isWithinRangeOf(GameEngine.player, 2) && !hasFlag(8)) {
                            GameScreen player = GameEngine.player;
                            GameScreen.nearbyPickup = this;
                            if (!hasFlag(8) && actor.getAnimId() != 76 && actor.getAnimId() != -1) {
                                GameEngine.player.handleCommand(this, 1012);
                                int screenX = (posX >> 8) - (GameEngine.cameraX >> 8);
                                int screenY = (posY >> 8) - (GameEngine.cameraY >> 8);
                                if (params[4] == 7) {
                                    bonusCount++;
                                }
                                GameEngine.addPickup();
                                if (actor.getAnimId() != 20 && actor.getAnimId() != 100) {
                                    GameEngine.playSoundOnce(34);
                                } else {
                                    GameEngine.playSoundOnce(35);
                                }
                                actor = new SpriteActor(GameEngine.spriteTable[1][4], screenX, screenY);
                                actor.playAnim(76, 1);
                            }
                        }
                        break;
                    default:
                        break;
                }
                if (actor.isAnimDone() && actor.getAnimId() == 76) {
                    setState(-2);
                }
                break;
            case 100:
                updateCarrier();
                break;
            case 101:
                updateRope();
                break;
            case 102:
                updateCarried();
                break;
            case 1001:
                updateLabel();
                break;
            default:
                break;
        }
    }

    /**
     * Tries a sideways slide: 90 degrees off the heading at half speed, starting from the
     * already-checked next position. The angle is restored afterward, but the halved speed and the
     * moved position stay.
     */
    boolean tryDeflect() {
        int savedAngle = this.angle;
        this.angle = GameEngine.wrap(this.angle - 90, 0, 360);
        speed >>= 1;
        posX = nextX;
        posY = nextY;
        nextX = getOffsetX(speed);
        nextY = getOffsetY(speed);
        // The slide succeeds only when the wall check blocks neither axis.
        boolean free = checkWallCollision() == 0;
        this.angle = savedAngle;
        return free;
    }

    /**
     * A selected unit without a Unit partner is unlocked when it despawns.
     */
    @Override
    final void onDespawn() {
        if (this == GameScreen.selectedUnit && !(partner instanceof Unit)) {
            setLocked(false);
        }
    }

    /**
     * Re-enters the current state so its entry hook runs again; scripted entities are then reset
     * to state 0.
     */
    @Override
    public final void refresh() {
        changeState(state);
        super.refresh();
        if (script != null) {
            setState(0);
        }
    }

    /**
     * Caches the box for the current position and angle in bounds.
     */
    @Override
    final int[] getBounds() {
        bounds = computeBounds(posX, posY, bounds);
        return bounds;
    }

    /**
     * Drops every link. A mount also removes a kind-9 partner whose params[11] is 8.
     */
    void cleanup() {
        switch (kind) {
            case 5:
                if (partner != null && partner.kind == 9 && partner.params[11] == 8) {
                    partner.setState(-2);
                    partner = null;
                }
                break;
            default:
                break;
        }
        partner = null;
        target = null;
        focusUnit = null;
        actorSprite = null;
        removeStatus();
    }

    /**
     * A mount entering 1006 raises its height by one through event 39; the in-place turns zero
     * accel; busy states put a Unit rider in state 0.
     */
    void onEnter() {
        switch (kind) {
            case 5:
                switch (state) {
                    case 1006:
                        sendEvent(39);
                        break;
                    case 1009:
                    case 1010:
                    case 1022:
                    case 1023:
                        accel = 0;
                        break;
                    default:
                        break;
                }
                if (isBusyState() && partner instanceof Unit) {
                    partner.setState(0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * A mount leaving 1006 lowers its height again through event 40.
     */
    void onExit() {
        switch (kind) {
            case 5:
                switch (state) {
                    case 1006:
                        sendEvent(40);
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    /**
     * Sets up each kind once its params are loaded: script, hp, faction and starting state.
     */
    @Override
    public final void onInit() {
        // The params are copied before any kind adjusts them, so resetToSpawn restores the loaded
        // values.
        initParams = params == null ? null : params.clone();
        switch (kind) {
            case 2:
                {
                    // The player: player script, registered with the engine, hp and maxHp from
                    // params[4].
                    GameScreen player = (GameScreen) this;
                    player.script = Scripts.playerScript;
                    player.activate();
                    GameEngine.registerPlayer(player, true, 0);
                    GameEngine.player = player;
                    player.resetTarget();
                    player.maxHp = player.hp = player.params[4];
                    player.refreshStats();
                    player.setState(0);
                    break;
                }
            case 3:
                {
                    Unit unit = (Unit) this;
                    unit.resetState();
                    unit.resetTarget();
                    unit.setPatrol(unit.params[17], -1);
                    unit.aiMode = 4;
                    // params[14] picks the behaviour: 3 makes the unit a mount, 6 the alternate
                    // script, and otherwise npcScript when params[5] is not -1.
                    switch (unit.params[14]) {
                        case 3:
                            unit.initMount();
                            break;
                        case 6:
                            unit.script = Scripts.npcAltScript;
                            break;
                        default:
                            if (unit.params[5] != -1) {
                                unit.script = Scripts.npcScript;
                            }
                            break;
                    }
                    unit.maxHp = unit.hp = unit.params[15];
                    break;
                }
            case 5:
                initMount();
                break;
            case 9:
                {
                    Unit unit = (Unit) this;
                    unit.resetState();
                    unit.resetTarget();
                    unit.script = Scripts.soldierScript;
                    unit.maxHp = unit.hp = unit.params[12];
                    unit.faction = unit.params[13];
                    unit.attackRange = unit.params[10];
                    unit.ammo = 0;
                    unit.refreshStats();
                    break;
                }
            case 10:
                script = Scripts.animalScript;
                setState(0);
                break;
            case 11:
                {
                    // Each kind-11 entity gets its own copy of the enemy table, because column 3
                    // (speed) of states 1, 2 and 1002 is overwritten with its params[16] and the
                    // shared table must stay unchanged.
                    int[] dimensions = {Scripts.enemyScript.length, Scripts.enemyScript[0].length};
                    script = (short[][]) Array.newInstance(short.class, dimensions);
                    for (int i = 0; i < script.length; i++) {
                        System.arraycopy(Scripts.enemyScript[i], 0, script[i], 0, Scripts.enemyScript[i].length);
                    }
                    maxHp = hp = params[11];
                    faction = params[14];
                    offsetWanderArea();
                    script[findScriptIndex(1)][3] = params[16];
                    script[findScriptIndex(2)][3] = params[16];
                    script[findScriptIndex(1002)][3] = params[16];
                    setState(0);
                    focusUnit = null;
                    target = null;
                    nextThinkTime = 0L;
                    firstFlag = true;
                    break;
                }
            case 12:
                // Markers start 100 pixels (25600) high.
                spawnParam = 25600;
                break;
            case 13:
                // Kind 13 registers as a target with hp from params[5].
                hp = maxHp = params[5];
                GameEngine.registerTarget(this);
                break;
            case 18:
                {
                    Unit unit = (Unit) this;
                    unit.resetState();
                    unit.resetTarget();
                    switch (unit.params[5]) {
                        case 1:
                            unit.script = Scripts.guardScriptType1;
                            unit.isAi = false;
                            break;
                        case 2:
                            unit.isAi = false;
                            unit.script = Scripts.guardScriptType2;
                            break;
                        case 3:
                            unit.isAi = false;
                            unit.script = Scripts.guardScriptType3;
                            break;
                        case 5:
                            unit.script = Scripts.guardScriptType5;
                            break;
                        default:
                            unit.script = Scripts.guardScript;
                            break;
                    }
                    unit.maxHp = unit.hp = unit.params[11];
                    unit.attackRange = unit.params[10];
                    // Kind 18 always takes faction 100; types 1-3 are not AI.
                    unit.faction = 100;
                    if (unit.params[13] != 0) {
                        unit.refreshStats();
                    }
                    break;
                }
            case 19:
                setState(0);
                break;
            case 20:
                {
                    Unit unit = (Unit) this;
                    unit.resetState();
                    unit.resetTarget();
                    unit.script = Scripts.allyScript;
                    unit.maxHp = unit.hp = unit.params[11];
                    unit.attackRange = unit.params[10];
                    unit.faction = unit.params[16];
                    unit.refreshStats();
                    break;
                }
            case 22:
                {
                    // Waypoints link to the next waypoint named by params[4]; a hidden one loses
                    // bit 8192 instead of idling.
                    GameEntity next = GameEngine.getEntity(params[4]);
                    if (next instanceof Unit2) {
                        partner = (Unit2) next;
                    }
                    if (hasFlag(8)) {
                        clearFlagBits(8192);
                        break;
                    }
                    setState(0);
                    break;
                }
            case 23:
                if (hasFlag(1)) {
                    angle += 180;
                    setFlagBits(1);
                }
                angle = GLLib.random(0, 360);
                script = Scripts.wandererScript;
                break;
            case 24:
                if (hasFlag(1)) {
                    angle += 180;
                    setFlagBits(1);
                }
                angle = GLLib.random(0, 360);
                script = Scripts.critterScript;
                break;
            case 27:
            case 32:
                script = Scripts.projectileScript;
                break;
            case 28:
                hp = maxHp = params[7];
                faction = 1000;
                setState(0);
                break;
            case 30:
                // Zones take their shade from params[4] and a height of shade pixels.
                shade = (byte) params[4];
                spawnParam = shade << 8;
                setState(0);
                break;
            case 31:
                script = Scripts.pickupScript;
                break;
            case 34:
                {
                    Unit unit = (Unit) this;
                    unit.faction = 1;
                    unit.script = Scripts.companionScript;
                    unit.hp = unit.maxHp = unit.params[4];
                    GameEngine.companion = unit;
                    unit.refreshStats();
                    unit.route = null;
                    unit.resetRoute();
                    break;
                }
            case 37:
                script = Scripts.decorScript;
                break;
            case 100:
                script = Scripts.carrierScript;
                setState(0);
                break;
            case 101:
                // Arrival radius params[1] / 20, at least 1: 50 gives 2.
                subState = Math.max(params[1] / 20, 1);
                break;
            case 1001:
                switch (params[4]) {
                    case 1:
                        playAnimFrame(params[3], 1, true);
                        break;
                    // Label mode 2 keeps its font palette in subState.
                    case 2:
                        subState = params[5];
                        script = Scripts.labelScript;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // Scripted units start their script after setup.
        if (this instanceof Unit) {
            Unit unit = (Unit) this;
            if (unit.isScripted()) {
                unit.startScript();
            }
        }
    }

    /**
     * Only a mount mid-jump (1006) is hidden.
     */
    @Override
    final boolean isHidden() {
        boolean jumping;
        switch (kind) {
            case 5:
                if (state == 1006) {
                    jumping = true;
                    break;
                }
            default:
                jumping = false;
                break;
        }
        return jumping;
    }

    /**
     * Markers spawn only in mode 5; kinds 100-104 never spawn; labels spawn only in mode 1; every
     * other kind spawns.
     */
    @Override
    public final boolean canSpawn() {
        boolean selectable = false;
        switch (kind) {
            case 12:
                if (params[11] == 5) {
                    selectable = true;
                }
                break;
            case 100:
            case 101:
            case 102:
            case 104:
                break;
            case 1001:
                switch (params[4]) {
                    case 1:
                        selectable = true;
                        return selectable;
                    default:
                        return selectable;
                }
            default:
                selectable = true;
                break;
        }
        return selectable;
    }

    /**
     * Derives the heading from the animation id: unit kinds use 90 degrees per animation, kinds 5
     * and 21 use 45, and others use 360 (so 0). Animation 3 on a unit gives 270.
     */
    @Override
    public final void resetTarget() {
        if (actor != null) {
            int step;
            switch (kind) {
                case 2:
                case 3:
                case 9:
                case 18:
                case 20:
                case 34:
                    step = 90;
                    break;
                case 5:
                    // A mount in animations 168-171 also sets its status sprite, then falls
                    // through to the 45-degree step: animation 169 gives (171 - 169 - 1) % 4 + 66
                    // = 67.
                    if (actor.animId >= 168 && actor.animId <= 171 && statusSprite != null) {
                        statusSprite.playAnim((171 - actor.animId - 1) % 4 + 66);
                    }
                case 21:
                    step = 45;
                    break;
                default:
                    step = 360;
                    break;
            }
            angle = GameEngine.wrap(step * actor.animId, 0, 360);
        }
    }

    /**
     * Replays the current state's animation for the present heading.
     */
    final void applyScriptTurn() {
        playDirectional(getScriptParam(1));
    }

    final boolean isTurning() {
        return 1008 == state || 1009 == state || 1010 == state;
    }

    /**
     * Ride modes 1, 2 and 3; isFreeMount excludes 3.
     */
    final boolean isMountable() {
        return params[4] == 1 || params[4] == 2 || params[4] == 3;
    }

    final boolean isFreeMount() {
        return isMountable() && params[4] != 3;
    }

    /**
     * Route mode params[19] 2 counts, as does a non-player Unit rider whose role is 11.
     */
    final boolean isFollowingRoute() {
        return params[19] == 2 ? true : partner != GameEngine.player && partner instanceof Unit ? ((Unit) partner).getRole() == 11 : false;
    }

    final boolean isDismounting() {
        return state == 1013 || state == 1014 || state == 1015;
    }

    /**
     * With no actor the action counts as done.
     */
    final boolean isActionDone() {
        return actor == null || isTravelDone();
    }

    // Returns bit 1 when horizontal movement is blocked by a wall and bit 2 for vertical movement.
    final int checkWallCollision() {
        int blocked = 0;
        // The angle is normalised first, because the side tests below assume 0..359.
        if (angle < 0 || angle >= 360) {
            angle = GameEngine.wrap(angle, 0, 360);
        }
        int horizontalFirst;
        // These flags pick which sides of the box may lead the move; the sign of speed swaps them
        // when moving backward.
        if (angle >= 90 && angle <= 270) {
            horizontalFirst = 0;
        } else {
            horizontalFirst = 1;
        }
        int horizontalSecond;
        if (angle > 90 && angle < 270) {
            horizontalSecond = 1;
        } else {
            horizontalSecond = 0;
        }
        int verticalFirst;
        if (angle > 180) {
            verticalFirst = 1;
        } else {
            verticalFirst = 0;
        }
        int verticalSecond;
        if (angle < 180 && angle > 0) {
            verticalSecond = 1;
        } else {
            verticalSecond = 0;
        }
        // Tile span of the current box, and its extent from the position to its max edge, used to
        // rebuild a wall-side position.
        int minTileX = (bounds[0] >> 8) / 20;
        int minTileY = (bounds[1] >> 8) / 20;
        int maxTileX = (bounds[2] >> 8) / 20;
        int maxTileY = (bounds[3] >> 8) / 20;
        int extentX = bounds[2] - posX;
        int extentY = bounds[3] - posY;
        int horizontalLead;
        // Checks the column just outside the leading side, row by row. The first blocked tile
        // either reports the axis blocked (already within one pixel, 256, of it) or clamps nextX
        // to the nearest x where the box still fits.
        if (horizontalSecond != 0 || horizontalFirst != 0) {
            if (speed < 0) {
                horizontalLead = horizontalFirst;
            } else {
                horizontalLead = horizontalSecond;
                horizontalSecond = horizontalFirst;
            }
            int column;
            if (horizontalLead != 0) {
                column = minTileX - 1;
            } else {
                column = maxTileX + 1;
            }
            int row = minTileY;
            while (row <= maxTileY) {
                if (!isTileBlockedAt(column, row)) {
                    row++;
                    continue;
                }
                if (horizontalLead != 0) {
                    column++;
                    int edge = (column * 20 << 8) + extentX;
                    if (posX - edge < 256) {
                        blocked = 1;
                        break;
                    }
                    if (nextX < edge) {
                        nextX = edge;
                    }
                } else {
                    int edge = (column * 20 << 8) - extentX - 256;
                    if (edge - posX < 256) {
                        blocked = 1;
                        break;
                    }
                    if (nextX > edge) {
                        nextX = edge;
                    }
                }
                break;
            }
        } else {
            horizontalLead = horizontalSecond;
            horizontalSecond = horizontalFirst;
        }
        // The same test for rows above or below the box, which clamps nextY or sets bit 2.
        if (verticalFirst != 0 || verticalSecond != 0) {
            int verticalOther;
            if (speed < 0) {
                verticalOther = verticalFirst;
                verticalFirst = verticalSecond;
            } else {
                verticalOther = verticalSecond;
            }
            int row;
            if (verticalFirst != 0) {
                row = minTileY - 1;
            } else {
                row = maxTileY + 1;
            }
            while (true) {
                if (minTileX <= maxTileX) {
                    if (!isTileBlockedAt(minTileX, row)) {
                        minTileX++;
                        continue;
                    }
                    if (verticalFirst != 0) {
                        row++;
                        int edge = (row * 20 << 8) + extentY;
                        if (posY - edge < 256) {
                            blocked |= 2;
                            verticalSecond = verticalOther;
                            break;
                        }
                        if (nextY < edge) {
                            nextY = edge;
                            verticalSecond = verticalOther;
                            break;
                        }
                    } else {
                        int edge = (row * 20 << 8) - extentY - 256;
                        if (edge - posY < 256) {
                            blocked |= 2;
                            verticalSecond = verticalOther;
                            break;
                        }
                        if (nextY > edge) {
                            nextY = edge;
                            verticalSecond = verticalOther;
                            break;
                        }
                    }
                }
                verticalSecond = verticalOther;
                break;
            }
        }
        // When both axes move and neither was blocked, the diagonal box at (nextX, nextY) is
        // tested and blocks both axes if any tile under it blocks.
        if (blocked == 0 && (horizontalLead != 0 || horizontalSecond != 0) && (verticalFirst != 0 || verticalSecond != 0)) {
            computeBounds(nextX, nextY, GameEntity.sharedRectA);
            if (isAreaBlocked(GameEntity.sharedRectA)) {
                blocked |= 3;
            }
        }
        // A blocked axis keeps its current coordinate.
        if ((blocked & 1) != 0) {
            nextX = posX;
        }
        if ((blocked & 2) != 0) {
            nextY = posY;
        }
        return blocked;
    }

    /**
     * Tests the box at (nextX, nextY) against other entities and stops at the first one that
     * qualifies.
     */
    final boolean checkUnitCollision() {
        boolean collided = false;
        Unit2[] list = GameEngine.entities;
        int count = GameEngine.entityCount;
        computeBounds(nextX, nextY, GameEntity.sharedRectA);
        int i = 0;
        while (i < count) {
            Unit2 other = list[i];
            // Skipped: self, partner, hidden or dead entities, the player's held entity when the
            // player rides, other shades, the listed passive kinds, and entities already
            // overlapping the current box, so units that start overlapped can separate.
            if (other == this || other == partner || other.hasFlag(8) || partner instanceof GameScreen && GameEngine.player.heldEntity == other
                    || other.isDead() || shade != other.shade || other.kind == 3 || other.kind == 30 || other.kind == 22
                    || other.kind == 19 || other.kind == 13 || other.kind == 31
                    || GameEngine.rectsIntersect(bounds, other.bounds) || !GameEngine.rectsIntersect(GameEntity.sharedRectA, other.bounds)) {
                i++;
                continue;
            }
            // Only the first qualifying entity is judged; on contact, the move is cancelled on
            // both axes.
            if (collidesWith(other)) {
                nextX = posX;
                nextY = posY;
                collided = true;
            }
            break;
        }
        return collided;
    }

    /**
     * A random heading, with the animation replayed when the state has a row.
     */
    public final void randomizeAngle() {
        angle = GLLib.random(0, 360);
        if (scriptIndex != -1) {
            applyScriptTurn();
        }
    }

    /**
     * Only kinds 2, 20, 5 and 11 try a sideways slide; the rest report false.
     */
    final boolean tryDeflectMove() {
        boolean deflected;
        switch (kind) {
            case 2:
            case 20:
                deflected = tryDeflect();
                break;
            case 5:
            case 11:
                deflected = tryDeflect();
                break;
            default:
                deflected = false;
                break;
        }
        return deflected;
    }

    /**
     * hp 0 and death state 7.
     */
    public final void kill() {
        hp = 0;
        setState(7);
    }

    /**
     * All bits of mask must be set: mask 3 needs both bits 1 and 2.
     */
    final boolean hasFlagMask(int mask) {
        return (flags & mask) == mask;
    }

    /**
     * Range 1 counts as attack range.
     */
    final boolean isInAttackRange(Unit2 other) {
        return isWithinRangeOf(other, 1);
    }

    // Stand-in members: the tree has neither their bodies nor their data. No travel time or
    // prediction steps are known (0 frames), and collision is kept by the engine, which is not in
    // the tree.
    final int getTravelTime() {
        return 0;
    }

    final int getPredictionSteps(int distance) {
        return 0;
    }

    final void setCollidable(boolean collidable) {
    }

    // Puts back the params the unit had when onInit ran, so a respawn starts from them again.
    final void resetToSpawn() {
        // Without a snapshot (params were null at init) nothing is restored.
        if (initParams != null) {
            System.arraycopy(initParams, 0, params, 0, initParams.length);
        }
    }

    final void finishCommand() {
        // On the command animation's last frame, moves to the follow-on state, or to idle when
        // there is none.
        if (actor.frame == actor.getFrameCount() - 1) {
            int nextState = getScriptParam(4);
            if (nextState != -1) {
                setState(nextState);
            } else {
                setState(0);
            }
        }
    }

    /**
     * Arrival means within range 1 of targetX/targetY.
     */
    final boolean hasReachedTarget() {
        return isWithinRange(targetX, targetY, 1);
    }

    /**
     * Compares pixel distance with speed in pixels: 30 pixels away at speed 10240 (40 pixels)
     * gives true.
     */
    final boolean canReachThisFrame() {
        return GameEngine.distance(posX - targetX >> 8, posY - targetY >> 8) < speed >> 8;
    }

    /**
     * Blinking starts once the state has lasted over 10 seconds while playing; 4 seconds later the
     * entity is removed.
     */
    public final void onTimeout() {
        if (elapsed > 10000 && GameEngine.isPlaying()) {
            // The entity is locked on frames where the counter mod 8 is 5 to 7, three of every
            // eight, which shows as blinking.
            setLocked(GLLib.frameCounter % 8 > 4);
            if (elapsed - 10000 > 4000) {
                // Flag 8 is cleared before deactivation.
                clearFlagBits(8);
                deactivate(true);
            }
        }
    }

    final boolean isAlive() {
        return hp > 0;
    }

    /**
     * The threshold is travel frames converted to ms; with getTravelTime returning 0 it is 0, so
     * this is true once any time has passed in the state.
     */
    final boolean isTravelDone() {
        return elapsed > getTravelTime() * 1000 / Constants.framesPerSecond;
    }

    final void refreshStatus() {
        // Only entities with flag 1073741824 show an icon, and a Unit hides it while mounted.
        if (hasFlag(1073741824)) {
            setStatusVisible(!(this instanceof Unit) || ((Unit) this).mount == null);
        }
    }

    final void initMount() {
        // Mount setup: dust overlay actor, mount script, 96% speedScale.
        actorSprite = new SpriteActor(GameEngine.spriteTable[0][2], 0, 0);
        script = Scripts.mountScript;
        speedScale = 96;
        // A mount with no hp and flag mask 2101248 starts at 100 hp.
        if (hp == 0 && hasFlag(2101248)) {
            maxHp = 100;
            hp = 100;
        }
        // The ride mode comes from params[4].
        setRideMode(params[4]);
    }

    final void seekTarget() {
        GameEntity next = null;
        int type = -1;
        int range = 26;
        if (this.partner instanceof Unit) {
            Unit rider = (Unit) this.partner;
            // A non-player rider in role 11 follows its own waypoints and raises event 29 when
            // none remain. A hunting rider looks for type 3 within range 100.
            if (rider.kind != 2 && rider.params[5] == 11) {
                if (rider.hasNextWaypoint()) {
                    next = rider.nextWaypoint();
                } else {
                    sendEvent(29);
                }
            } else if (rider.isHunting()) {
                range = 100;
                type = 3;
            } else {
                range = 26;
            }
        } else if (this.partner != null && this.partner.kind == 22) {
            if (!hasNextWaypoint()) {
                sendEvent(29);
                return;
            }
            next = nextWaypoint();
        }
        // Without a waypoint, the first visible match of the chosen type and range is used.
        if (next == null) {
            next = findTarget(type, range, 45);
        }
        if (next != null) {
            // A Unit rider receives the new target point before the mount heads there.
            if (this.partner instanceof Unit) {
                this.partner.targetX = next.posX;
                this.partner.targetY = next.posY;
            }
            moveTo(next);
        }
    }

    final void checkGroupDefeated() {
        // Only kind 9 takes part, grouped by params[17].
        if ((kind == 9 ? 17 : -1) != -1) {
            short group = params[17];
            // When no living entity of the same kind and group remains, and the task is not in
            // state 5, the group is reported defeated.
            if (group > 0 && (task == null || task.state != 5)) {
                Unit2[] list = GameEngine.entities;
                int count = GameEngine.entityCount;
                for (int i = 0; i < count; i++) {
                    if (list[i] instanceof Unit2) {
                        Unit2 unit = list[i];
                        if (unit.kind == kind && unit.params[17] == group && unit.hp > 0) {
                            return;
                        }
                    }
                }
                GameEngine.onGroupDefeated(group);
            }
        }
    }

    final void triggerTasks() {
        Vector tasks = GameEngine.pendingTasks;
        // Walks the pending list from the last entry to the first, starting each not-yet-started
        // task whose params[5] names this entity.
        for (int i = tasks.size() - 1; i >= 0; i--) {
            Task pending = (Task) tasks.elementAt(i);
            if (pending != null && pending.state == -1 && pending.params[5] == ownerId) {
                pending.sendEvent(1000);
                GameEngine.onTaskTriggered();
            }
        }
    }

    final Unit2 getCarrierOwner() {
        // The owner behind a kind-100 or kind-104 carrier; null otherwise.
        return partner != null && (partner.kind == 100 || partner.kind == 104) ? partner.partner : null;
    }
}
