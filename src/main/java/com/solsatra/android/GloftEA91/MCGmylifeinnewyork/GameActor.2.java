package com.solsatra.android.GloftEA91.MCGmylifeinnewyork;

final class GameActor implements TableConstants {

    static AnimPlayer hudSprite;

    public static GameActor hero;

    static EventHandler[] handlers;
    static int currentState;
    static int nextState;
    static int lastState;
    static int pendingSlot;
    static final short[] defaultState = {18, 0, 0, 0, 0};

    static GameActor[] actorLists = new GameActor[6];

    static int currentLevel;
    static int lastTargetId;
    static int focusedId;

    static int flagSlot;
    static int extraSlot;
    static EventHandler[][] handlerGrid;
    static int[][] gridCosts;

    static GameActor bossActor;
    static AnimPlayer cursorEffect;
    static boolean attackFlag;
    SpriteSheet frame;

    private GameActor nextInList;
    private GameActor prevInList;
    GameActor[][] grid;
    GameActor parent;
    GameActor[] children;
    GameActor[] buildList;
    private GameActor[] attachedUnits;
    AnimPlayer sprite;
    private ActorPath path;
    int alertLevel;
    int spriteHandle;
    int flags;
    int posX;
    short typeId;
    int posY;
    int actorType;
    int drawX;
    int[] attrs;
    int autoFace;
    int direction;
    int drawY;
    boolean initialized;
    int[] cellFlags;
    int[] bounds;
    int boundsX;
    int boundsY;
    private int speedLimit;
    int pendingCount;
    private int listIndex = -1;
    int soundHandle = -1;
    int ownerType = -1;
    boolean dead = false;
    public boolean visible = true;
    public boolean engaged = false;
    private boolean fireHeld = false;
    private boolean pendingSlide = false;
    private int cellX = 0;
    private int cellY = 0;
    private boolean forcedMove = false;
    private boolean mergeReady = false;
    public int coins = 0;
    public int pendingTarget = -1;
    private boolean spawned = false;
    public boolean frozen = false;
    int cmdFlag = 0;
    int velocityY = -64;
    AnimPlayer primaryPath = null;

    public final void refreshPath() {
        // The setup below runs only once per actor; initialized must be cleared to run it again.
        if (!initialized) {
            initialized = true;
            switch (actorType) {

                case 3: {

                    setFrame(Game.sprites[spriteHandle]);
                    setVisible(speedLimit, true, false);
                    nextState = -1;
                    lastState = -1;
                    currentLevel = -1;
                    lastTargetId = -1;
                    // Positions carry 4 fractional bits, so posX is drawX times 16: drawX 25 gives
                    // posX 400. Shifting right by 4 recovers pixels.
                    posX = drawX << 4;
                    posY = drawY << 4;
                    reset();
                    if (hudSprite != null) {

                        short tx = Game.tableValue(53, 30, 2);
                        short ty = Game.tableValue(53, 30, 3);
                        short layer = Game.tableValue(53, 30, 5);
                        hudSprite.setSprite(frame);
                        hudSprite.setPosition(tx, ty);
                        hudSprite.setAnim(layer, -1, true);
                    }
                    break;
                }

                case 4: {

                    setFrame(Game.sprites[spriteHandle]);
                    setVisible(speedLimit, true, false);
                    posX = drawX << 4;
                    posY = drawY << 4;
                    Game.focusCamera(posX >> 4, posY >> 4, true);
                    visible = true;
                    if (Game.freshStart) {

                        pendingTarget = -1;
                        // Starting coins are set to half of maxCoins only when the actor has none
                        // yet.
                        if (coins == 0) {
                            coins = GameUtil.toFixed(Game.maxCoins / 2);
                        }

                        Game.setStat(attrs[18], 16, (byte) 0);
                        frozen = false;
                    }
                    if (Game.freshStart || Game.stateRestored) {
                        resetState();
                    }
                    break;
                }

                case 21: {

                    int sheet = attrs[5];
                    setFrame(Game.sprites[sheet]);
                    if ((flags & 8) != 0) {
                        attrs[7] = Game.pickAnimation(sheet, attrs[7], attrs[18]);
                    }
                    updateMovement();
                    break;
                }

                case 29: {

                    int sheet = attrs[1];
                    setFrame(Game.sprites[sheet]);

                    if ((flags & 8) != 0) {
                        attrs[5] = Game.pickAnimation(sheet, attrs[5], attrs[6]);
                    }
                    int animId = attrs[2];
                    attrs[3] = frame.frameOfAnim(animId, 0);
                    attrs[4] = frame.animFrameCount(animId);
                    // The first frame's offset is applied to drawX/drawY before the bounds are
                    // computed, so the bounds use the shifted position.
                    drawX += frame.frameOffsetX(animId, 0);
                    drawY += frame.frameOffsetY(animId, 0);

                    if (hasFlag(attrs)) {

                        Game.computeBoundsClipped(bounds, frame, -1, attrs[3], drawX, drawY, attrs[4], attrs[9], attrs[10], attrs[11], attrs[12], attrs[7], attrs[8]);

                    } else {

                        Game.computeBounds(bounds, frame, -1, attrs[3], drawX, drawY, attrs[4]);
                    }
                    break;
                }

                case 22: {

                    int sheet = attrs[5];
                    setFrame(Game.sprites[sheet]);
                    if ((flags & 8) != 0) {
                        attrs[7] = Game.pickAnimation(sheet, attrs[7], attrs[18]);
                    }
                    applyMove();
                    break;
                }

                case 30: {
                    triggerAlert();
                    break;
                }

                case 23: {

                    int sheet = attrs[6];
                    setFrame(Game.sprites[sheet]);
                    if ((flags & 8) != 0) {
                        attrs[11] = Game.pickAnimation(sheet, attrs[11], attrs[14]);
                    } else if (Game.elapsedFrames > 0) {

                        // Advances the palette by the frames that passed and wraps it. With 5
                        // palettes, index 3 plus 4 frames gives 7 % 5 = 2.
                        attrs[11] += Game.elapsedFrames;
                        attrs[11] %= frame.paletteCount;
                    }
                    setVisible(attrs[7], true, false);
                    break;
                }

                case 24:

                    setFrame(Game.sprites[spriteHandle]);
                    break;
            }
        }
    }

    /**
     * Runs once per frame and returns whole coins. Coins are kept in fixed point and always end
     * clamped to 0..maxCoins.
     */
    public final int updateCoins() {
        // Frame time in milliseconds becomes seconds in fixed point, so all rates below are per
        // second. A 50 ms frame gives 0.05.
        int deltaTick = GameUtil.fixedDiv(GameUtil.toFixed((int) Game.frameTime), GameUtil.toFixed(1000));
        GameActor owner = getOwnerUnit();
        if (owner == null) {

            // With no owner, coins drain only while no pending target is set.
            if (pendingTarget < 0) {

                coins -= deltaTick * Game.coinDrain;
            }
        } else {

            int prevCoins = coins;
            int type = owner.attrs[5];

            switch (owner.attrs[0]) {
                case 1: {
                    // Types 1 and 3 scale the owner's rate by a table percentage. A rate of 10
                    // with a table value of 150 earns 15 per second.
                    type = type * Game.tableValue(40, Game.typeOneRateRow, 6) / 100;
                    break;
                }
                case 3: {
                    type = type * Game.tableValue(40, Game.typeThreeRateRow, 6) / 100;
                    break;
                }
            }
            coins = prevCoins + (type * deltaTick);
        }
        // Only the first matching branch runs in a frame, so a running countdown or interaction
        // blocks the penalty checks below.
        if (isReady()) {

            int check = GameUtil.randomRange(0, 500);
            if (check == 1) {

                setAnimIndex(373, false);
            }
        } else if (attrs[65] > 0) {

            // attrs[65] counts down in milliseconds. When it ends, this actor and its partner in
            // attrs[38] start the paired animations 377 and 378, and the partner's timer is
            // cleared so it does not fire again.
            attrs[65] -= Game.frameTime;
            if (attrs[65] <= 0) {

                int targetId = attrs[38];
                GameActor target = Game.actorsById[targetId];
                target.attrs[65] = 0;
                setAnimIndex(377, true);
                target.setAnimIndex(378, true);
            }
        } else if (attrs[32] == 377) {

            if (Game.getStat(attrs[18], 16) == 0) {

                attrs[38] = -1;
                Game.cancelInteraction(this);
            }
        } else if (attrs[32] == 378) {

            if (Game.getStat(attrs[18], 16) == 0) {

                Game.completeInteraction(this);
            }
        } else if (pendingTarget >= 0) {

            if (spawned) {

                retargetOwner();
                Game.updateOrders();
            }
        } else if (!frozen) {

            // Scans the 3x3 cells around boundsX/boundsY, skipping cells outside the grid or
            // empty.
            for (int x = boundsX - 1; x <= boundsX + 1; x++) {
                for (int y = boundsY - 1; y <= boundsY + 1; y++) {
                    if (x >= 0 && y >= 0 && x < Game.cellGrid.length && y < Game.cellGrid[0].length && Game.cellGrid[x][y] != null) {

                        short[] cell = Game.cellGrid[x][y].actorIds;

                        for (int tile = 0; tile < cell.length; tile++) {
                            if (cell[tile] >= 0) {
                                GameActor obstacle = Game.objects[cell[tile]];
                                // The anim 374 check keeps the penalty from being charged again
                                // while that animation is playing.
                                if (obstacle != null && obstacle.actorType == 23 && obstacle.attrs[13] == 36 && attrs[61] == -1 && attrs[32] != 374) {
                                    if (attrs[63] == 1) {

                                        Game.cancelInteraction(this);
                                    }

                                    setAnimIndex(374, false);
                                    // The penalty is 300 whole coins, converted to fixed point.
                                    coins -= GameUtil.toFixed(300);
                                }
                            }
                        }
                    }
                }
            }
            for (int a = 0; a < Game.counts[39]; a++) {

                GameActor act = Game.npcs[a];
                // Only NPCs whose countdown is between 1 and 8999 count here.
                if (act.attrs[65] > 0 && act.attrs[65] < 9000) {
                    // A squared distance of 1600 means within 40 units of posX/posY.
                    if (Game.distanceSq(posX, posY, act.posX, act.posY) <= 1600) {
                        if (attrs[61] == -1 && attrs[32] != 379) {
                            if (attrs[63] == 1) {

                                Game.cancelInteraction(this);
                            }

                            setAnimIndex(379, false);
                            coins -= GameUtil.toFixed(300);
                            // At most one NPC penalty is charged per frame.
                            break;
                        }
                    }
                }
            }
        }

        if (coins < 0) {
            coins = 0;
        } else if (coins > GameUtil.toFixed(Game.maxCoins)) {
            coins = GameUtil.toFixed(Game.maxCoins);
        }

        return GameUtil.fromFixed(coins);
    }

    // Facing index 0..3 derived from the auto-face mode and direction.
    final int getFacing() {
        int value;
        if (autoFace == 1) {
            if (direction == 0) {
                value = 0;
            } else {
                value = 1;
            }
        } else {
            if (direction == 0) {
                value = 3;
            } else {
                value = 2;
            }
        }
        return value;
    }

    public final boolean hasPath() {
        // True when pathLength is 0 or more; a length of -1 means no path.
        return path.pathLength + 1 > 0;
    }

    public final boolean isFlagged() {
        return attrs[63] == 1;
    }

    final void tickDelta(int deltaTick) {
        boolean moving = true;
        int actorId = attrs[18];
        if (fireHeld) {
            Game.setTime(actorId, Game.getTime(actorId) + deltaTick);

            this.tryAutoTarget();

            boolean atkEx = forcedMove;

            byte maxCount = Game.getBaseStat(attrs[18], 40);
            byte count = Game.getStat(attrs[18], 4);
            boolean hasEnemy = false;
            // The slot index must be below the base limit and the slot must hold an item before
            // its properties are read.
            if (count < maxCount && Game.slotItem(count) >= 0) {
                if (Game.itemProperty(Game.slotItem(count), 2) > 0) {

                    Game.postEvent(646, attrs[20], 8888, -1, -1, -1);
                    hasEnemy = true;
                }
            }
            // forcedMove is sticky: once true it stays true on later ticks until onHit clears it.
            moving = atkEx | hasEnemy;

            forcedMove = moving;
            if (pendingSlide) {
                byte invCount = Game.getBaseStat(attrs[18], 40);
                byte aktCount = Game.getStat(attrs[18], 4);

                if (aktCount < invCount && Game.slotItem(aktCount) >= 0) {

                    int id = Game.slotItem(aktCount);
                    GameActor atk = findOwner();
                    moving = Game.itemProperty(id, 5) != 0;
                    mergeReady = moving;
                    atk.mergeReady = moving;
                }
            }
        }
    }

    final void onHit(GameActor hitter) {
        int myId = attrs[18];
        int myArmy = Game.getBaseStat(attrs[18], 1);

        int defPartyId = hitter.attrs[18];
        int defArmy = Game.getBaseStat(hitter.attrs[18], 1);

        boolean allied;
        // Hitting itself, or a hitter with trait 5, never counts as allied.
        if (myId != defPartyId && !Game.hasTrait(defPartyId, 5)) {
            allied = (defArmy == myArmy && (Game.hasTrait(myId, 4) || Game.hasTrait(myId, 1)))
                    || (isOwnedBy(hitter) && Game.teams[0] == myArmy);
        } else {
            allied = false;
        }

        fireHeld = allied;
        pendingSlide = isOwnedBy(hitter);
        // Hitting itself engages the actor without the follow flag and records the current
        // position in cellX/cellY.
        if (hitter == this) {
            engaged = true;
            checkFirstFrame();
            if (typeId == focusedId) {
                focusedId = -1;
            }
            followActor(hero, false);
            advanceStep(this);
            forcedMove = false;
            cellX = posX;
            cellY = posY;

        } else if (fireHeld || pendingSlide) {
            engaged = true;
            checkFirstFrame();
            followActor(hero, true);
            if (fireHeld) {
                forcedMove = false;
                cellX = posX;
                cellY = posY;
                tryAutoTarget();
            }
        }
    }

    final void clearTimer() {
        attrs[52] = 0;
    }

    final void markStunned() {
        if (engaged) {

            attrs[34] = 3;
        }
    }

    final void retargetOwner() {
        GameActor owner = Game.findActor(pendingTarget);
        int posX = Game.targetPoint[0];
        int posY = Game.targetPoint[1];
        // A new order is issued only when the actor is more than 20 from the target point.
        // Clearing spawned stops updateCoins from retargeting again until it is set once more.
        if (!isNear(posX, posY, 20)) {
            spawned = false;

            setOrder(posX, posY, 20);
            attrs[26] = 7;
            attrs[61] = 22;
            attrs[58] = 3;

            attachTo(owner);
        }
    }

    final void startIdle() {
        frozen = true;
        setAnimIndex(381, false);
        direction = 0;
        autoFace = 1;
    }

    /**
     * Type 3 keeps its action id and duration in slots 17/18, all other types in 40/41.
     */
    public final void initTargets() {
        int idTarget = 40;
        int distTarget = 41;
        if (actorType == 3) {
            idTarget = 17;
            distTarget = 18;
        }
        initLinks();
        int main = Game.animForAction(attrs[idTarget]);
        if (main >= 0) {

            setVisible(main, true, false);
        }
        attrs[distTarget] = Game.durationForAction(attrs[idTarget]);
        // Type 4 stores its states in its own attrs, while other types write the shared static
        // currentState/nextState.
        if (actorType == 4) {

            attrs[21] = 10;
            attrs[23] = 3;
        } else {

            currentState = 10;
            nextState = 3;
        }
    }

    final void drawSelf() {
        // Drawn only on the current layer, while alive, and either with none of flag bits 0xe set
        // or with one of them in visibleFlags.
        if (ownerType == Game.currentLayer && !dead && ((flags & 0xe) == 0 || (flags & Game.visibleFlags) != 0)) {
            if (GameUtil.intersects(bounds, Game.viewX1, Game.viewY1, Game.viewX2, Game.viewY2)) {
                if (sprite != null) {

                    sprite.setPosition(-Game.cameraX + drawX, -Game.cameraY + drawY + pendingCount);
                    sprite.update((int) Game.frameTime);
                    sprite.draw();
                    // soundHandle holds a queued animation. It starts once the current one
                    // finishes and is then cleared so it starts only once.
                    if (soundHandle >= 0 && sprite.isFinished()) {
                        setVisible(soundHandle, true, false);
                        soundHandle = -1;
                    }

                    Game.addToDrawList(this);
                } else {
                    // Frame index is the base in attrs[7] plus the facing 0..3.
                    final int offsetFrame = attrs[7] + getFacing();

                    frame.setPalette(attrs[11]);

                    frame.drawAnimFrame(GameUtil.graphics, offsetFrame, 0, -Game.cameraX + drawX, -Game.cameraY + drawY + pendingCount, 0);

                    Game.addToDrawList(this);
                }

                // The selection marker appears only while attrs[flagSlot] is 0. It is offset by
                // cmdFlag and velocityY, which starts 64 above the actor.
                if (attrs[flagSlot] == 0) {
                    Game.selectionMarker.setPosition(-Game.cameraX + drawX + cmdFlag, -Game.cameraY + drawY + pendingCount + velocityY);
                    Game.selectionMarker.draw();
                }
            }
        }
    }

    final void markDirty() {
        for (short x = 0; x < handlerGrid.length; x++) {
            for (short y = 0; y < handlerGrid[0].length; y++) {
                if (handlerGrid[x][y] == null) {
                    handlerGrid[x][y] = new EventHandler();
                }
                handlerGrid[x][y].setCell(x, y);
            }
        }
        for (int x = 0; x < grid.length; x++) {
            for (int y = 0; y < grid[0].length; y++) {
                if (grid[x][y] != null) {
                    int tx = x;
                    int ty = y;
                    // Facings 1 and 3 transpose the grid, so handlerGrid needs room for the
                    // swapped indices.
                    if (getFacing() % 2 != 0) {
                        tx = y;
                        ty = x;
                    }
                    handlerGrid[tx][ty].actorIds[13] = (short) grid[x][y].objectId;
                }
            }
        }
        handlers = Game.buildDrawOrder(-1, handlerGrid, gridCosts);
        int index = 0;

        for (int x = 0; x < handlers.length; x++) {
            EventHandler handler = handlers[x];
            if (handlers[x] != null) {
                do {
                    if (handler.actorIds[13] >= 0) {
                        // An id already written is blanked to -1 before being appended again, so
                        // each id is kept only at its latest position in draw order. cellFlags
                        // must be long enough for every id written.
                        for (int y = 0; y < cellFlags.length; y++) {
                            if (cellFlags[y] == handler.actorIds[13]) {
                                cellFlags[y] = -1;
                                break;
                            }
                        }

                        cellFlags[index] = handler.actorIds[13];
                        index++;
                    }
                    handler = handler.next;

                } while (handler != null);
            }
        }
    }

    public final void setTargetCell(int x, int y) {
        setOrder(x, y, 0);
        if (attrs[21] == 3) {
            attrs[63] = 1;
            attrs[26] = 7;
            attrs[61] = 20;
            attrs[60] = -1;
        }
    }

    final void drawAttachments() {
        if (ownerType == Game.currentLayer && !dead && ((flags & 0xe) == 0 || (flags & Game.visibleFlags) != 0)) {
            // An off-screen actor still queues its attached units when they report needsDraw, so
            // units sticking out of it stay visible.
            if (!GameUtil.intersects(this.bounds, Game.viewX1, Game.viewY1, Game.viewX2, Game.viewY2)) {
                for (int i = 0; i < 3; i++) {
                    if (attachedUnits[i] != null && attachedUnits[i].needsDraw()) {

                        attachedUnits[i].prepareDraw();
                        Game.addToDrawList(attachedUnits[i]);
                    }
                }
            } else {

                int offsetFrame = attrs[7] + getFacing();

                frame.setPalette(attrs[11]);

                int animId = frame.frameOfAnim(offsetFrame, 0);
                int anchorId = frame.frameFlags(offsetFrame, 0, 0);
                int aqCnt = frame.moduleCount(animId);
                int animX = frame.frameOffsetX(offsetFrame, 0);
                int animY = frame.frameOffsetY(offsetFrame, 0);
                boolean found = false;
                for (int i = 0; i < aqCnt; i++) {

                    int frameId = frame.moduleOf(animId, i);
                    // A module of type 5 marks where the attached units sit in the layering: they
                    // are queued for drawing there, and every module after the marker is drawn
                    // clipped to each unit's bounds, so it covers a unit only inside that unit's
                    // rectangle.
                    if (frame.moduleType(frameId) == 5) {
                        found = true;
                        for (int ii = 0; ii < 3; ii++) {
                            if (attachedUnits[ii] != null) {
                                attachedUnits[ii].prepareDraw();
                                Game.addToDrawList(attachedUnits[ii]);
                            }
                        }
                    } else if (found) {
                        int attrib = frame.moduleFlags(animId, i);
                        int frameW = frame.moduleWidth(animId, i);
                        int frameH = frame.moduleHeight(animId, i);
                        int moduleX = frame.moduleX(animId, i);
                        int moduleY = frame.moduleY(animId, i);

                        // Module flag 4 means the module is drawn turned a quarter, so its width
                        // and height swap before the anchor maths.
                        if ((attrib & 4) != 0) {

                            int t = frameW;
                            frameW = frameH;
                            frameH = t;
                        }
                        // Anchor bit 1 mirrors horizontally, bit 2 vertically and bit 4 turns by a
                        // quarter. With moduleX 10 and width 20, a horizontal mirror gives -10 -
                        // 20 = -30.
                        if ((anchorId & 1) != 0) {
                            moduleX = -moduleX - frameW;
                        }
                        if ((anchorId & 2) != 0) {
                            moduleY = -moduleY - frameH;
                        }
                        if ((anchorId & 4) != 0) {

                            int t = moduleX;
                            moduleX = -moduleY - frameH;
                            moduleY = t;
                        }

                        int comboId = frame.moduleTransform(animId, i, anchorId);
                        for (int ii = 0; ii < 3; ii++) {
                            if (attachedUnits[ii] != null) {

                                int[] tb = attachedUnits[ii].bounds;
                                GameUtil.setClip(GameUtil.graphics, tb[0] - Game.cameraX, tb[1] - Game.cameraY, tb[2] - tb[0], tb[3] - tb[1]);
                                frame.drawModule(GameUtil.graphics, frameId, -Game.cameraX + drawX + animX + moduleX, -Game.cameraY + drawY + pendingCount + animY + moduleY, comboId);
                            }
                        }
                    }
                }
                // The clip is restored only when a marker set it; without a marker the units are
                // queued normally and the modules are left alone.
                if (found) {

                    Game.restoreClip();
                } else {
                    for (int i = 0; i < 3; i++) {
                        if (attachedUnits[i] != null) {
                            attachedUnits[i].prepareDraw();

                            Game.addToDrawList(attachedUnits[i]);
                        }
                    }
                }
            }
        }
    }

    final void triggerAlert() {
        alertLevel = 1;
        if (bossActor != null) {

            setFrame(Game.sprites[338]);
            int bossType = attrs[0];
            int mapId = attrs[1];

            // The palette for bossType is remapped from the table chosen by attrs[1] and then
            // cached.
            frame.setPalette(bossType);
            remapSprite(frame, bossType, Game.palettes[mapId], null);
            frame.cachePalette(bossType, 0, -1);

            bossActor.setVisible(4, true, false);
            bossActor.attrs[11] = bossType;
        }
    }

    final void initChild() {
        attrs[13] = 1;
        Game.loadSprite(338);
        cursorEffect = createMarker();
    }

    public final void releaseTarget() {
        GameActor owner = getOwnerUnit();
        if (owner != null) {
            owner.attrs[4] -= 1;
            if (owner.attrs[0] == 0) {

                Game.setStat(attrs[18], 16, (byte) 0);
            }
        }
        attrs[64] = -1;
    }

    final void syncHandle() {
        frame.setPalette(attrs[0]);
        // Needs bossActor and its sprite; the boss's current animation is restarted so it is
        // redrawn with the palette just set.
        int value = bossActor.sprite.currentAnim;
        bossActor.setVisible(value, true, true);
    }

    public final void drawOverlay() {
        if (attackFlag) {
            int x = sprite.x;
            int y = sprite.y;
            // The primary effect plays until it ends; the pending event fires only in the draw
            // call where it finishes.
            if (Game.primaryEffectId >= 0 && primaryPath.currentAnim >= 0 && !primaryPath.isFinished()) {
                drawAnim(primaryPath, x, y - 80);
                if (primaryPath.isFinished() && pendingSlot >= 0) {
                    Game.triggerEvent(pendingSlot);
                }
            } else if (Game.secondaryEffectId >= 0) {

                drawAnim(Game.secondaryEffect, x, y - 80);
            }
        }
    }

    final void releaseAllChildren() {
        for (int i = 0; i < children.length; i++) {
            GameActor child = children[i];
            child.detach();
            Game.removeObject(child.objectId);
        }
    }

    final boolean isParentReady() {
        return parent == null || parent.attrs[flagSlot] != 0;
    }

    final boolean canAttack() {
        boolean atkEx = true;
        // Attacking needs attrs[extraSlot] to be -1 and the actor to hold a slot; otherwise table
        // column 12 decides.
        if (attrs[extraSlot] != -1 || Game.slotOf(this) < 0) {
            atkEx = false;
        } else {

            int mapIndex = attrs[13];
            atkEx = Game.tableValue(38, Game.typeRows[mapIndex], 12) == 1;
        }
        return atkEx;
    }

    final void releaseOccupancy() {
        for (int i = 0; i < buildList.length; i++) {
            if (buildList[i] != null) {
                int index = Game.indexOfObject(buildList[i].typeId);
                if (index >= 0) {

                    // actorType is cleared before the slot is nulled, so any other reference to
                    // the object sees type 0.
                    Game.objects[index].actorType = 0;
                    Game.objects[index] = null;
                }
            }
            buildList[i] = null;
        }
    }

    final void releaseSpawns() {
        if (children != null) {
            for (int i = 0; i < children.length; i++) {

                Game.despawn(children[i]);
            }
        }
    }

    /**
     * Reads this type's table block from the row after typeRows[mapId] up to a type 106 row or row
     * 627. A 102 row gives the footprint size, and each following 109 row places the next
     * buildList entry, so buildList needs one entry per 109 row.
     */
    final void initCells() {
        int offsetFrame = getFacing();
        int mapId = attrs[13];
        int iter = Game.typeRows[mapId] + 1;
        int numberX = -1;
        int numberY = -1;
        for (; iter < 627; iter++) {

            if (Game.rowType(iter) == 106) {
                break;
            }
            if (Game.rowType(iter) == 102) {

                numberX = Game.tableValue(38, iter, 5);
                numberY = Game.tableValue(38, iter, 6);
                break;
            }
        }
        // With no 102 row before the end of the block, nothing is placed.
        if (numberX < 0 || numberY < 0) {
            return;
        }

        int indx = 0;
        // Resumes at the 102 row that ended the first scan.
        while (iter < 627 && Game.rowType(iter) != 106) {

            if (Game.rowType(iter) != 109) {
                iter++;
                continue;
            }

            int x = Game.cellColumn(Game.tableValue(38, iter, 2), Game.tableValue(38, iter, 3));
            int y = Game.cellRow(Game.tableValue(38, iter, 2), Game.tableValue(38, iter, 3));

            int sizeX = Game.tableValue(38, iter, 6);
            int sizeY = Game.tableValue(38, iter, 7);

            int posX2 = 0;
            int posY2 = 0;

            // Rotate the footprint cell and its size to the current facing.
            switch (offsetFrame) {
                case 0: {
                    posX2 = y;
                    posY2 = x;
                    break;
                }
                case 1: {
                    posX2 = x;
                    posY2 = y;
                    int tmp = sizeX;
                    sizeX = sizeY;
                    sizeY = tmp;
                    break;
                }
                // Worked example for facing 2: x=1, y=2, sizeX=2, sizeY=1, numberX=6, numberY=5
                // gives posX2 = -2-2+6 = 2 and posY2 = -1-1+5 = 3.
                case 2: {
                    posX2 = (-y - sizeX) + numberX;
                    posY2 = (-x - sizeY) + numberY;
                    break;
                }
                case 3: {
                    posX2 = x;
                    posY2 = (-y - sizeX) + numberX;
                    int tmp = sizeX;
                    sizeX = sizeY;
                    sizeY = tmp;
                    break;
                }
            }
            int screenX = Game.isoX(posX2, posY2);
            int screenY = Game.isoY(posX2, posY2);

            // Sizes are stored after the swap, so rotated pieces keep footprints that match the
            // facing.
            buildList[indx].attrs[6] = sizeX;
            buildList[indx].attrs[7] = sizeY;

            buildList[indx].moveBy(0, screenX + drawX, screenY + drawY);
            buildList[indx].setOffsetFrom(0, buildList[indx].boundsX, buildList[indx].boundsY);
            buildList[indx].posX = buildList[indx].drawX << 4;
            buildList[indx].posY = buildList[indx].drawY << 4;
            int b = Game.allocObjectSlot(true);
            Game.objects[b] = buildList[indx];
            indx++;
            iter++;
        }
    }

    final void refreshNeighbors() {
        if (frame != null) {
            final int offsetFrame = attrs[7] + getFacing();
            Game.computeBounds(bounds, frame, offsetFrame, -1, drawX, drawY + pendingCount, 0);
        }
    }

    // Removes this actor from its doubly linked list.
    final void unlinkFromList() {
        // With no previous node this actor is the list head, so listIndex must still be valid;
        // call this only while the actor is linked.
        if (prevInList != null) {

            prevInList.nextInList = nextInList;
        } else {

            actorLists[listIndex] = nextInList;
        }
        if (nextInList != null) {
            nextInList.prevInList = prevInList;
        }

        listIndex = -1;
        nextInList = null;
        prevInList = null;
    }

    final void refreshCell() {
        setOffsetFrom(ownerType, boundsX, boundsY);
    }
}
