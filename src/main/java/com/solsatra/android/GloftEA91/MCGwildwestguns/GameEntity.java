/*
 * Holds one level object's fixed-point position, bounding rectangle, flag word, kind code and
 * short parameter array, and picks per-kind behaviour by switching on kind. Activation runs
 * through activate and deactivate, which set or clear bit 1024, register or unregister with
 * GameEngine and raise events through handleEvent. setFlag turns changes of bits 8192 and 8 into
 * events 35 and 34, which call back into setActiveState and updateState. updateAction runs only
 * while bit 1024 is set: kind 6 tests overlap and fires triggers, game states or tasks, and kind
 * 51 starts tasks. saveState and loadState store position and flags in a fixed order, and
 * loadState then reapplies lock and activation; the static fields are shared by every entity.
 */
package com.solsatra.android.GloftEA91.MCGwildwestguns;

import javax.microedition.controls.Graphics;

public class GameEntity {
    /**
     * Shared static arrays of four and two ints; anything written here is seen by every other
     * user.
     */
    public static int[] sharedRectA = new int[4];
    public static int[] sharedIndices = new int[2];
    public static int[] sharedRectB = new int[4];
    /**
     * Frames idleFrameCounter must reach before a kind-51 entity may start a task; the counter
     * starts at this value, so the first check can pass at once.
     */
    static final int spawnThreshold = 1920;
    /**
     * Each kind-51 updateAction call adds one while playing and activeSlots[2] is empty; nothing
     * in this class resets it.
     */
    static int idleFrameCounter;
    /**
     * Set to the owner id of the kind-6 entity that starts cutscene mode 1; -1 until then.
     */
    static int lastAttackerId;
    /**
     * Fixed-point left, top, right, bottom in world space, allocated on first getBounds call.
     */
    public int[] bounds;
    public int flags;
    public int kind;
    public int ownerId;
    // Positions are fixed-point values with 8 fractional bits.
    public int posX;
    public int posY;
    /**
     * [0] holds the spawn bits read by hasSpawnBit; getBounds and getTargetX/Y add [1] and [2] as
     * pixel extents; the other slots change meaning per kind, as updateAction shows.
     */
    public short[] params;
    public int spawnParam;
    public int angle;

    static {
        idleFrameCounter = spawnThreshold;
        lastAttackerId = -1;
    }

    public GameEntity() {
        // -1 marks an entity whose heading (or trigger state) no behaviour has set yet.
        this.angle = -1;
    }

    /**
     * Tests only the entity's origin point against the rectangle, not its whole area; a null
     * entity gives false.
     */
    static boolean overlapsRect(GameEntity entity, int[] bounds) {
        return entity != null && GameEngine.pointInRect(entity.posX, entity.posY, bounds);
    }

    /**
     * Only entities with bit 67108864 touch collision, and the argument reaches setAnimFrame
     * inverted.
     */
    private void refreshAnim(boolean keepTransition) {
        if (hasFlag(67108864)) {
            setAnimFrame(!keepTransition);
        }
    }

    /**
     * A null on either side yields 0, the same result as two entities at one point.
     */
    static int distanceTo(GameEntity from, GameEntity to) {
        if (from == null || to == null) {
            return 0;
        }
        return GameEngine.distance(to.posX - from.posX, to.posY - from.posY);
    }

    static boolean hasBits(int value, int mask) {
        return (value & mask) != 0;
    }

    static void noOp(int a, int b) {
    }

    private boolean overlapsWith(GameEntity other) {
        return overlapsRect(other, this.bounds);
    }

    /**
     * Accepts the open ranges 45..135 and 225..315 after wrapping; 90 gives true, while 135 and
     * 180 give false.
     */
    static boolean isVerticalDir(int dir) {
        int a = GameEngine.wrap(dir, 0, 360);
        return (45 < a && a < 135) || (225 < a && a < 315);
    }

    static GameEntity findObject(int id) {
        return GameEngine.findEntity(GameEngine.levelEntities, GameEngine.levelEntityCount, id);
    }

    /**
     * Centre of the level entity: origin plus half the pixel width in fixed point; posX 2560 with
     * params[1] 21 gives 2560 + (10 << 8) = 5120. An unknown id gives 0.
     */
    static int getTargetX(int id) {
        GameEntity g = findObject(id);
        if (g == null) {
            return 0;
        }
        return g.posX + ((g.params[1] / 2) << 8);
    }

    static int getTargetY(int id) {
        GameEntity g = findObject(id);
        if (g == null) {
            return 0;
        }
        return g.posY + ((g.params[2] / 2) << 8);
    }

    /**
     * activate registers entities with GameEngine only when this returns true, so kinds 1, 100 and
     * 104 change bits but never register.
     */
    private boolean isActive() {
        switch (this.kind) {
            case 1:
            case 100:
            case 104:
                return false;
            default:
                return true;
        }
    }

    /**
     * Only the exact masks 8192 and 8 raise events; event 35 gets the new state, and event 34 gets
     * it inverted, so clearing bit 8 sends 1 and leads to updateState(true). setFlagBits and
     * clearFlagBits change bits without any event.
     */
    final void setFlag(int flagMask, boolean enable) {
        if (enable) {
            setFlagBits(flagMask);
        } else {
            clearFlagBits(flagMask);
        }
        if (flagMask == 8192) {
            handleEvent(null, 35, 0, 0, enable ? 1 : 0);
        }
        if (flagMask == 8) {
            handleEvent(null, 34, 0, 0, enable ? 0 : 1);
        }
    }

    // Converts a rectangle relative to this entity into fixed-point world coordinates.
    final void offsetBounds(int[] bounds) {
        // Input is in pixels and is overwritten in place; posX 2560 with bounds[0] of -4 gives
        // 2560 - 1024 = 1536.
        bounds[0] = this.posX + (bounds[0] << 8);
        bounds[1] = this.posY + (bounds[1] << 8);
        bounds[2] = this.posX + (bounds[2] << 8);
        bounds[3] = this.posY + (bounds[3] << 8);
    }

    public void draw(Graphics graphics) {
    }

    /**
     * Clears the screen selection, cascades to a kind-5 entity's partner unless it is the
     * GameScreen (kind 5 is cast to Unit2), and raises event 7 only while bit 1024 is set. With
     * force it sets bits 8 and 2048 (2056), raises event 10 and unregisters only when bit 16384 is
     * set.
     */
    final void deactivate(boolean force) {
        if (GameScreen.selectedUnit == this) {
            GameScreen.selectedUnit = null;
        }
        if (this.kind == 5) {
            Unit2 viewport = (Unit2) this;
            if (viewport.partner != null && !(viewport.partner instanceof GameScreen)) {
                viewport.partner.deactivate(force);
            }
        }
        if (hasFlag(1024)) {
            handleEvent(this, 7, 0, 0, 0);
        }
        if (force) {
            setFlagBits(2056);
            handleEvent(this, 10, 0, 0, 0);
            if (hasFlag(16384)) {
                GameEngine.unregisterEntity(this);
            }
        }
        // -1025 is ~1024; it is cleared last, so the handlers above still see the entity as
        // active.
        this.flags &= -1025;
    }

    /**
     * Applies GameEngine.fillCollision over the current bounds with start 0 or 20 and value 1.
     */
    void setAnimFrame(boolean second) {
        int start = 0;
        if (second) {
            start = 20;
        }
        GameEngine.fillCollision(this.bounds, start, 1);
    }

    /**
     * Clearing 8192 through setFlag raises event 35 with 0, so this ends in setActiveState(false)
     * and activate().
     */
    public final void resetHighlight(boolean invert) {
        setFlag(8192, false);
    }

    /**
     * Locking clears bit 8 and sends event 34 with 1, reaching updateState(true); unlocking sets
     * bit 8 and reaches updateState(false).
     */
    public final void setLocked(boolean locked) {
        setFlag(8, !locked);
    }

    /**
     * For kind 6 the collision call gets the inverted value: deactivating calls
     * setAnimFrame(false), start 0; activating uses start 20.
     */
    final void setActiveState(boolean inactive) {
        if (inactive) {
            deactivate(false);
        } else {
            activate();
        }
        if (this.kind == 6) {
            refreshAnim(inactive);
        }
    }

    /**
     * Unlike setActiveState, collision gets the value unchanged and runs first, and only kind 6
     * changes activation; true deactivates without force.
     */
    void updateState(boolean transition) {
        if (hasFlag(67108864)) {
            setAnimFrame(transition);
        }
        if (this.kind == 6) {
            if (transition) {
                deactivate(false);
            } else {
                activate();
            }
        }
    }

    /**
     * Event 6 calls resetTarget and 7 calls onDespawn. Event 12 sets bit 0x20000000, sets 64 if
     * GameEngine isn't tracking the entity, and zeroes a Unit's thinkTimer; event 13 clears both
     * bits. Events 34 and 35 treat only param 1 as true.
     */
    public void handleEvent(GameEntity sender, int event, int p2, int flags, int param) {
        boolean on = true;
        switch (event) {
            case 6:
                resetTarget();
                break;
            case 7:
                onDespawn();
                break;
            case 12:
                this.flags |= 0x20000000;
                if (!GameEngine.isEntityTracked(this)) {
                    setFlagBits(64);
                }
                if (this instanceof Unit) {
                    Unit unit = (Unit) this;
                    unit.thinkTimer = 0;
                    if (unit instanceof GameScreen) {
                        unit.setMode(0);
                    }
                }
                break;
            case 13:
                // -536870913 is ~0x20000000.
                this.flags &= -536870913;
                clearFlagBits(64);
                // sendEvent re-enters handleEvent, so 19 and 38 reach Unit2.onEvent for Unit2
                // instances and do nothing else here.
                sendEvent(19);
                sendEvent(38);
                break;
            case 34:
                if (param != 1) {
                    on = false;
                }
                updateState(on);
                return;
            case 35:
                if (param != 1) {
                    on = false;
                }
                setActiveState(on);
                return;
        }
        // Every event except 34 and 35 is also forwarded to Unit2.onEvent, including those
        // handled above.
        if (this instanceof Unit2) {
            ((Unit2) this).onEvent(sender, event, p2, flags, param);
        }
    }

    /**
     * Three 4-byte ints; loadState reads them back in the same order, so any override must keep
     * the two in step.
     */
    public void saveState(DataStream stream) {
        stream.writeInt(this.posX, 4);
        stream.writeInt(this.posY, 4);
        stream.writeInt(this.flags, 4);
    }

    /**
     * True when this entity is strictly farther from ref than from other, measured on fixed-point
     * deltas; a tie gives false.
     */
    final boolean isFartherFrom(GameEntity other, GameEntity ref) {
        return GameEngine.distance(this.posX - ref.posX, this.posY - ref.posY) > GameEngine.distance(this.posX - other.posX, this.posY - other.posY);
    }

    /**
     * Subtraction binds tighter than the shift, so each delta is turned into pixels before
     * measuring; the limit is range times 20 pixels, so range 1, used by isNear, allows up to 20.
     */
    public final boolean isWithinRange(int x, int y, int range) {
        return GameEngine.distance(this.posX - x >> 8, this.posY - y >> 8) <= range * 20;
    }

    public void loadState(DataStream stream) {
        setPosition(stream.readInt(4), stream.readInt(4));
        // 0xdffff7ff drops bit 0x20000000, set by event 12, and bit 0x800, set by forced
        // deactivation.
        this.flags = stream.readInt(4) & 0xdffff7ff;
        boolean locked = true;
        if (hasFlag(8)) {
            locked = false;
        }
        if (this.kind == 6 && hasFlag(8192)) {
            locked = false;
        }
        // For kind 6 with 8192 set and bit 8 clear, this sets bit 8; otherwise bit 8 stays as
        // loaded. Either way setFlag raises event 34 and so reapplies collision and kind-6
        // activation.
        setLocked(locked);
        if (hasFlag(1024)) {
            // activate returns early while 1024 is set, so it must be cleared first; if 8192 is
            // set, activate still does nothing.
            clearFlagBits(1024);
            activate();
        }
        switch (this.kind) {
            case 6:
                // Kind 6 restarts with angle 0, the "player outside" value of the updateAction
                // latch.
                this.angle = 0;
                return;
            default:
                return;
        }
    }

    public final boolean isWithinRangeOf(GameEntity other, int range) {
        return isWithinRange(other.posX, other.posY, range);
    }

    /**
     * getBounds fills the rectangle only when it is null, so later moves leave an existing
     * rectangle as it was.
     */
    void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
        getBounds();
    }

    public final boolean isNear(GameEntity other) {
        return isWithinRangeOf(other, 1);
    }

    void sendEvent(int event) {
        handleEvent(null, event, 0, 0, 0);
    }

    final void clearFlagBits(int flags) {
        this.flags &= ~flags;
    }

    final void setFlagBits(int flags) {
        this.flags |= flags;
    }

    final boolean hasFlag(int flagMask) {
        return (this.flags & flagMask) != 0;
    }

    public final boolean isNearPlayer(int range) {
        return isWithinRangeOf(GameEngine.player, range);
    }

    /**
     * The point offset units from the origin along the current angle, using GameEngine.stepX.
     */
    final int getOffsetX(int offset) {
        return this.posX + GameEngine.stepX(0, this.angle, offset);
    }

    final int getOffsetY(int offset) {
        return this.posY + GameEngine.stepY(0, this.angle, offset);
    }

    /**
     * bitIndex 3 tests mask 8; bit 15 also works, because sign extension of the short keeps it
     * set.
     */
    final boolean hasSpawnBit(int bitIndex) {
        return hasBits(this.params[0], 1 << bitIndex);
    }

    /**
     * Only kind 15 reads params[2] as bits; every other kind gets false.
     */
    final boolean hasRenderBit(int bitIndex) {
        return this.kind == 15 && (this.params[2] & (1 << bitIndex)) != 0;
    }

    /**
     * Scans GameEngine.entities for an active (1024) entity whose rectangle holds this origin; a
     * hit activates, otherwise it deactivates without force unless a bit of 269492224 is set. The
     * scan stops at the first hit.
     */
    final void updateBlockedState() {
        boolean blocked = false;
        int i = 0;
        while (true) {
            if (i >= GameEngine.entityCount) {
                break;
            }
            GameEntity other = GameEngine.entities[i];
            if ((other.flags & 1024) != 0 && GameEngine.pointInRect(this.posX, this.posY, other.bounds)) {
                blocked = true;
                break;
            }
            i++;
        }
        if (blocked) {
            activate();
        } else if (!hasFlag(269492224)) {
            deactivate(false);
        }
    }

    /**
     * Runs only while bit 1024 is set. For kind 6, params[7] of 7 waits for canCompleteLevel, and
     * params[3] picks the test: 0, 5 and 8 use player overlap, 1 overlaps the unit with id
     * params[4], and 7 copies bounds to triggerBounds but never fires.
     */
    public void updateAction() {
        if ((this.flags & 1024) != 0) {
            switch (this.kind) {
                case 6:
                    boolean touched;
                    if (this.params[7] != 7 || GameEngine.canCompleteLevel()) {
                        int behaviorType = this.params[3];
                        switch (behaviorType) {
                            case 0:
                            case 5:
                            case 8:
                                // angle latches the player's presence: entering sets 1 and fires
                                // once; leaving resets 0 without firing; staying inside or
                                // outside, or a player who can't interact, changes nothing.
                                if (GameEngine.player.canInteract()) {
                                    if (!overlapsWith(GameEngine.player)) {
                                        if (this.angle == 1) {
                                            this.angle = 0;
                                            touched = false;
                                            break;
                                        }
                                    } else if (this.angle != 1) {
                                        this.angle = 1;
                                        touched = true;
                                        break;
                                    }
                                }
                                touched = false;
                                break;
                            case 1:
                                // A missing unit gives null, which overlapsRect treats as no
                                // overlap, so nothing fires.
                                if (!overlapsWith(GameEngine.findUnitById(this.params[4]))) {
                                    touched = false;
                                    break;
                                } else {
                                    deactivate(false);
                                    touched = true;
                                    break;
                                }
                            case 7:
                                GameEngine.triggerBounds[0] = this.bounds[0];
                                GameEngine.triggerBounds[1] = this.bounds[1];
                                GameEngine.triggerBounds[2] = this.bounds[2];
                                GameEngine.triggerBounds[3] = this.bounds[3];
                                touched = false;
                                break;
                            default:
                                touched = false;
                                break;
                        }
                        if (touched) {
                            // Spawn bit 15 makes a trigger one-shot: it sets 8192 without an event
                            // and forces deactivation before acting.
                            if (hasSpawnBit(15)) {
                                setFlagBits(8192);
                                deactivate(true);
                            }
                            // Type 5 picks a game-level action from params[7]; every other type
                            // calls fireTrigger with params[5], passing false when spawn bit 14 is
                            // set.
                            switch (behaviorType) {
                                case 5:
                                    switch (this.params[7]) {
                                        case 1:
                                            GameEngine.levelTriggered = true;
                                            break;
                                        case 4:
                                            GameEngine.startEffect(1);
                                            break;
                                        case 5:
                                            // Cutscene actions 5 and 6 start only when the
                                            // player's attachedObject is null.
                                            if (GameEngine.player.attachedObject == null) {
                                                GameEngine.cutsceneMode = 0;
                                                GameEngine.setGameState(20);
                                                break;
                                            }
                                            break;
                                        case 6:
                                            if (GameEngine.player.attachedObject == null) {
                                                lastAttackerId = this.ownerId;
                                                GameEngine.cutsceneMode = 1;
                                                GameEngine.setGameState(20);
                                                // params[5] names a marker whose pixel position
                                                // becomes the cutscene point; a missing marker
                                                // leaves cutsceneX and cutsceneY unchanged.
                                                GameEntity g = GameEngine.findMarkerById(this.params[5]);
                                                if (g != null) {
                                                    GameEngine.cutsceneX = g.posX >> 8;
                                                    GameEngine.cutsceneY = g.posY >> 8;
                                                    break;
                                                }
                                            }
                                            break;
                                        case 7:
                                            GameEngine.setGameState(23);
                                            break;
                                        case 8:
                                            Task task = Task.getTaskById(this.params[6]);
                                            if (task != null) {
                                                task.finishLevel();
                                                break;
                                            }
                                            break;
                                    }
                                    break;
                                default:
                                    GameEngine.fireTrigger(this.params[5], !hasSpawnBit(14));
                                    if (8 == behaviorType) {
                                        // Type 8 also resets the last checkpoint row to 0, 0, 0,
                                        // -1, so checkpointCount must be at least 1 here.
                                        GameEngine.checkpointData[GameEngine.checkpointCount - 1][3] = -1;
                                        GameEngine.checkpointData[GameEngine.checkpointCount - 1][2] = 0;
                                        GameEngine.checkpointData[GameEngine.checkpointCount - 1][1] = 0;
                                        GameEngine.checkpointData[GameEngine.checkpointCount - 1][0] = 0;
                                        return;
                                    }
                                    return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                case 51:
                    if (GameEngine.isPlaying()) {
                        boolean slotsEmpty;
                        if (GameEngine.activeSlots[2] == null) {
                            idleFrameCounter++;
                        }
                        // Bit 8388608 marks a spawner that has started a task; it clears only once
                        // the rectangle is off screen while slot 2 is empty, so the spawner
                        // re-arms after leaving view.
                        if (GameEngine.activeSlots[2] == null && hasFlag(8388608) && !GameEngine.isRectVisible(this.bounds)) {
                            clearFlagBits(8388608);
                        }
                        boolean canTrigger = false;
                        int i = 0;
                        while (true) {
                            if (i >= GameEngine.activeSlots.length) {
                                slotsEmpty = true;
                                break;
                            } else if (GameEngine.activeSlots[i] != null) {
                                slotsEmpty = false;
                                break;
                            } else {
                                i++;
                            }
                        }
                        // Needs every slot empty, the shared counter at 1920 or more, the
                        // rectangle visible and 8388608 clear.
                        if (slotsEmpty && idleFrameCounter >= spawnThreshold && GameEngine.isRectVisible(this.bounds) && !hasFlag(8388608)) {
                            canTrigger = true;
                        }
                        if (canTrigger) {
                            // params[5] of 1 makes the spawner one-shot, but this call still goes
                            // on to pick a task.
                            if (this.params[5] == 1) {
                                setFlagBits(8192);
                                deactivate(true);
                            }
                            // params[6] to params[14] hold up to nine task ids; slots whose task
                            // exists and canStart are gathered, so if slots 0 and 3 qualify,
                            // validTasks starts {0, 3} and count is 2, and GLLib.random picks
                            // among them.
                            int count = 0;
                            int[] validTasks = new int[10];
                            for (int slot = 0; slot < 9; slot++) {
                                Task task2 = Task.getTaskById(this.params[slot + 6]);
                                if (task2 != null && task2.canStart()) {
                                    int next = count + 1;
                                    validTasks[count] = slot;
                                    count = next;
                                }
                            }
                            if (count > 0) {
                                setFlagBits(8388608);
                                Task.startTaskAtLevel(this.ownerId, this.params[validTasks[GLLib.random(0, count)] + 6]);
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Raised through event 6 by activate: a kind-6 trigger resets its latch to 0 only while the
     * player is outside, so the latch survives activation under the player.
     */
    void resetTarget() {
        switch (this.kind) {
            case 6:
                if (!overlapsWith(GameEngine.player)) {
                    this.angle = 0;
                    return;
                }
                return;
            default:
                return;
        }
    }

    void onDespawn() {
    }

    /**
     * Kinds 4 and 14 are cast to Building and get their region from the bounds. Kind 6 with
     * params[3] of 6 gains bit 67108864, and with neither 8 nor 8192 (8200) set it applies
     * collision with start 20. getBounds runs last for every kind.
     */
    public void refresh() {
        switch (this.kind) {
            case 4:
            case 14:
                Building building = (Building) this;
                building.getBounds();
                building.region = GameEngine.findRegion(building.bounds);
                break;
            case 6:
                if (this.params[3] == 6) {
                    setFlagBits(67108864);
                }
                if (hasFlag(67108864) && !hasFlag(8200)) {
                    getBounds();
                    setAnimFrame(true);
                }
                break;
            default:
                break;
        }
        getBounds();
    }

    /**
     * Allocates once. Only kinds 4, 6, 14, 25 and 51 fill it from origin plus params[1] and
     * params[2] pixels; others keep zeros. posX 2560 with params[1] 16 gives right = 2560 + 4096 =
     * 6656.
     */
    int[] getBounds() {
        if (this.bounds == null) {
            this.bounds = new int[4];
            switch (this.kind) {
                case 4:
                case 6:
                case 14:
                case 25:
                case 51:
                    break;
                default:
                    return this.bounds;
            }
            this.bounds[0] = this.posX;
            this.bounds[1] = this.posY;
            this.bounds[2] = this.posX + (this.params[1] << 8);
            this.bounds[3] = this.posY + (this.params[2] << 8);
            return this.bounds;
        }
        return this.bounds;
    }

    /**
     * Does nothing while 1024 or 8192 (9216) is set. Otherwise it sets 1024 and clears 2048; for
     * kinds passing isActive it registers, adds Unit2 actors with bit 16, raises event 6 and
     * stores the start frame.
     */
    final void activate() {
        if ((this.flags & 9216) == 0) {
            this.flags |= 1024;
            this.flags &= -2049;
            if (isActive()) {
                GameEngine.registerEntity(this);
                if ((this instanceof Unit2) && hasFlag(16)) {
                    GameEngine.registerActor(this);
                }
                handleEvent(this, 6, 0, 0, 0);
                if (this instanceof Unit2) {
                    ((Unit2) this).startFrame = GLLib.frameCounter;
                }
            }
        }
    }

    /**
     * Replaces every flag: keeps bits 0 and 1 of params[0], maps spawn bits 3, 13, 11, 6, 9 and 2
     * to 8, 8192, 2097152, 134217728, 128 and 4, and adds 32 when solid. setFlagBits raises no
     * events.
     */
    final void applyParamFlags() {
        this.flags = this.params[0] & 3;
        if (hasSpawnBit(3)) {
            setFlagBits(8);
        }
        if (hasSpawnBit(13)) {
            setFlagBits(8192);
        }
        if (hasSpawnBit(11)) {
            setFlagBits(2097152);
        }
        if (hasSpawnBit(6)) {
            setFlagBits(134217728);
        }
        if (hasSpawnBit(9)) {
            setFlagBits(128);
        }
        if (hasSpawnBit(2)) {
            setFlagBits(4);
        }
        if (isSolid()) {
            setFlagBits(32);
        }
    }

    final boolean isOfType(int type) {
        return this.kind == type;
    }

    /**
     * Only kinds 1 and 8 can be solid: spawn bits 5, 6 or 9 rule it out for kind 1, flag 16384 or
     * spawn bit 5 for kind 8.
     */
    final boolean isSolid() {
        switch (this.kind) {
            case 1:
                if (hasSpawnBit(5) || hasSpawnBit(6) || hasSpawnBit(9)) {
                    return false;
                }
                return true;
            case 8:
                if (hasFlag(16384) || hasSpawnBit(5)) {
                    return false;
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Kinds 29 and 36 never qualify; the rest need flag 16384 clear and must not be solid.
     */
    public final boolean isInteractable() {
        switch (this.kind) {
            case 29:
            case 36:
                return false;
            default:
                return (hasFlag(16384) || isSolid()) ? false : true;
        }
    }
}
