package com.solsatra.android.GloftEA91.MCGmylifeinnewyork;

final class Motion implements TableConstants {
    public static Motion hero;
    private SoundPlayer auxSprite;
    static SoundPlayer hudSprite;
    Motion parent;
    Motion[] children;
    Motion[] buildList;
    int linkedIndex = -1;
    SoundPlayer sprite;
    int baseFrame = -1;
    public boolean visible = true;
    public boolean engaged = false;
    public boolean useAltSeq = false;
    SoundPlayer bubble = null;
    int flags;
    static int currentState;
    static int pendingState;
    private boolean suspended;
    int posX;
    int posY;
    short typeId;
    int actorType;
    int drawX;
    int drawY;
    int nextPosX;
    int nextPosY;
    int direction;
    int attrs[];
    static int idleTicks;
    static int inputDy;
    static int nextSlot;
    static final int NONE = SoundPlayer.NO_ANIMATION;
    static int repeatCount;
    static boolean actionPressed;
    static int heldKey;
    static int currentLevel;
    static int sideTarget;
    static int upTarget;
    static int sideDelay;
    static int upDelay;
    public static boolean sideStarted;
    static boolean alwaysActive = true;
    static int timeLeft;
    static int lastItemIndex;
    int autoFace;
    static boolean cutsceneLocked;
    static Motion bossActor;
    int pathStep;
    int itemLevel;
    private boolean fireHeld = false;
    private boolean spawned = false;
    private int moveTargetX;
    private int moveTargetY;
    boolean initialized;
    private int bumpMode = 0;
    private static int[] dirDeltaX;
    private static int[] dirDeltaY;
    static int levelMode;
    int cmdFlag = 0;

    static int pressCount;
    static int savedTileX;
    static int savedTileY;
    static int pendingX;
    static int pendingY;
    public static boolean paused;
    public static Motion focusActor;
    static int flagSlot;
    boolean dead = false;
    boolean active = true;
    static boolean spawnPending;
    static boolean autoRun;

    // per-frame update of this actor
    final void destroy() {
        if (!this.initialized)
            initialize();

        // Every actor except type 4 records its position at the start of the tick, even when it
        // returns early below. The blocked-move code reverts the hero to this snapshot. Type 4
        // updates nextPosX/nextPosY only in the cases that start a sequence.
        if (this.actorType != 4) {
            this.nextPosX = this.posX;
            this.nextPosY = this.posY;
        }
        // Precedence makes this dead || (!alwaysActive && suspended). Suspended actors keep
        // updating while alwaysActive is true.
        if (this.dead || !Motion.alwaysActive && this.suspended)
            return;

        // Animation tracks advance before the behaviour code, so the isFinished checks below see
        // this frame's progress.
        if (this.sprite != null)
            this.sprite.updateTrack((int) BitUtil.frameDelta);

        if (this.auxSprite != null)
            this.auxSprite.updateTrack((int) BitUtil.frameDelta);

        switch (this.actorType) {
            default:
                break;

            // Type 26 sets actorType to -2 when its timer runs out, so disposal happens on its
            // next update.
            case -2:
                dispose();
                break;

            case 3: {
                // The hero's own tile mark is cleared before it tries to move and is set again at
                // its final position after the state switch. This keeps the old mark out of the
                // move checks and stops a stale mark from being left behind.
                BitUtil.setOccupied(this.posX >> 4, this.posY >> 4, false);
                final boolean animDone = this.sprite.isFinished();

                // Movement applies the step stored in idleTicks and inputDy by the previous
                // frame's input handling further down. A key press therefore moves the hero one
                // frame later, and a step stays in effect until the next input pass rewrites it.
                int dx = Motion.idleTicks;
                int dy = Motion.inputDy;

                // Positions are in 1/16 pixel. Shifting right by 4 gives pixels: posX 1600 is
                // pixel 100.
                if (canStepTo(this.posX + dx, this.posY + dy, false, false)) {
                    if (!this.isSame(this.posX + dx, this.posY + dy)) {
                        this.posX += dx;
                        this.posY += dy;
                    }
                } else {
                    // try to slide along the obstacle
                    boolean moved = false;
                    // A blocked diagonal first tries the horizontal part alone, then the vertical
                    // part alone.
                    if (dx != 0 && dy != 0) {
                        if (canStepTo(Motion.hero.posX + dx, Motion.hero.posY, true, true)) {
                            Motion.hero.posX += dx;
                            moved = true;
                        } else if (canStepTo(Motion.hero.posX, Motion.hero.posY + dy, true, true)) {
                            Motion.hero.posY += dy;
                            moved = true;
                        }
                    } else if (dy != 0) {
                        // Vertical move blocked: try shifting sideways by the full dy while
                        // shrinking the vertical part toward zero. For dy = -48, targetdy runs
                        // -24, -22, ... 0. Each value tries the x offset +dy first, then the
                        // mirrored -dy, but the mirror is skipped on the last pass.
                        for (int i = 0; i <= Math.abs(dy / 2); i += 2) {
                            final int targetdy = (dy > 0) ? dy / 2 - i : dy / 2 + i;
                            if (canStepTo(Motion.hero.posX + dy, Motion.hero.posY + targetdy, false, true)) {
                                Motion.hero.posX += dy;
                                Motion.hero.posY += targetdy;
                                moved = true;
                                break;
                            } else if (i < Math.abs(dy / 2))
                                if (canStepTo(Motion.hero.posX - dy, Motion.hero.posY + targetdy, false, true)) {
                                    Motion.hero.posX -= dy;
                                    Motion.hero.posY += targetdy;
                                    moved = true;
                                    break;
                                }
                        }
                    } else if (dx != 0)
                        for (int i = 0; i <= Math.abs(dx); i += 4) {
                            final int targetdx = (dx > 0) ? dx - i : dx + i;
                            if (canStepTo(Motion.hero.posX + targetdx, Motion.hero.posY + dx / 2, false, true)) {
                                Motion.hero.posX += targetdx;
                                Motion.hero.posY += dx / 2;
                                moved = true;
                                break;
                            } else if (canStepTo(Motion.hero.posX + targetdx, Motion.hero.posY - dx / 2, false, true)) {
                                Motion.hero.posX += targetdx;
                                Motion.hero.posY -= dx / 2;
                                moved = true;
                                break;
                            }
                        }
                    if (!moved) {
                        // swap places with an actor standing on the blocked tile
                        final int pixelX = (this.posX + dx) >> 4;
                        final int pixelY = (this.posY + dy) >> 4;
                        final int tileX = BitUtil.toTileX(pixelX, pixelY);
                        final int tileY = BitUtil.toTileY(pixelX, pixelY);
                        Motion blocker = null;
                        if (BitUtil.isValidTile(tileX, tileY) && (BitUtil.tileFlags(tileX, tileY) & 4) != 0) {
                            int index = 0;
                            // Only the first stateValues[3] slots are searched. The index stops
                            // advancing at the first type 4 or 19 actor on the blocked tile, and
                            // that actor ends the loop.
                            while (blocker == null && index < BitUtil.stateValues[3]) {
                                final Motion other = BitUtil.actors[index];
                                if (other != null && (other.actorType == 4 || other.actorType == 19)) {
                                    final int otherX = other.posX >> 4;
                                    final int otherY = other.posY >> 4;
                                    if (BitUtil.toTileX(otherX, otherY) == tileX && BitUtil.toTileY(otherX, otherY) == tileY)
                                        blocker = other;
                                }
                                if (blocker == null)
                                    index++;
                            }
                        }
                        if (blocker != null) {
                            final boolean canSwap;
                            // A type 4 actor swaps only when attrs[32] is 155. A type 19 actor
                            // swaps only when attrs[3] is 1 and attrs[5] names this actor's
                            // typeId.
                            if (blocker.actorType == 4)
                                canSwap = blocker.attrs[32] == 155;
                            else
                                canSwap = blocker.actorType == 19 && blocker.attrs[3] == 1 && blocker.attrs[5] == this.typeId;
                            if (canSwap) {
                                final int oldX = this.posX;
                                final int oldY = this.posY;
                                setPosition(blocker.posX, blocker.posY);
                                blocker.setPosition(oldX, oldY);
                            }
                        }
                    }
                    // The slide and swap steps move the hero using hero-relative checks. If the
                    // hero now stands somewhere impassable, it returns to the position snapshot
                    // taken at the start of the tick.
                    if (!canStepTo(Motion.hero.posX, Motion.hero.posY, true, true)) {
                        Motion.hero.posX = Motion.hero.nextPosX;
                        Motion.hero.posY = Motion.hero.nextPosY;
                    }
                    this.isSame(this.posX, this.posY);
                }
                switch (Motion.currentState) {
                    default:
                        if (!BitUtil.isMenuOpen() && !BitUtil.isPaused() && !BitUtil.inputLocked) {
                            if (BitUtil.isKeyDown(TableConstants.PAIRS_ALL)) {
                                if (BitUtil.popupCount == 0 && BitUtil.stateValues[0] == 0) {
                                    int speed = 7;
                                    if (BitUtil.slowMode && BitUtil.slowTimer >= 0)
                                        speed = 3;
                                    // The step is cleared on every frame a key is held. Only the
                                    // directions found below set it again.
                                    Motion.idleTicks = 0;
                                    Motion.inputDy = 0;
                                    int dirH = -1;
                                    int dirV = -1;
                                    // Left/right picks direction, an index into dirDeltaX, and a
                                    // horizontal key also sets autoFace to 1. autoFace indexes
                                    // dirDeltaY, so a later vertical key can still override it.
                                    if (BitUtil.isKeyDown(TableConstants.pairsAlias4)) {
                                        this.autoFace = 1;
                                        this.direction = 0;
                                        dirH = 0;
                                    } else if (BitUtil.isKeyDown(TableConstants.pairsAlias3)) {
                                        this.direction = 1;
                                        dirH = 1;
                                        this.autoFace = 1;
                                    }
                                    if (BitUtil.isKeyDown(TableConstants.pairsAlias2)) {
                                        this.autoFace = 1;
                                        dirV = 1;
                                    } else if (BitUtil.isKeyDown(TableConstants.pairsAlias1)) {
                                        this.autoFace = 0;
                                        dirV = 0;
                                    }
                                    // These flags override the keys and force a diagonal. They are
                                    // checked in this order, and the first one set wins.
                                    if (GameEngine.isFlagPositive(7)) {
                                        this.autoFace = 0;
                                        this.direction = 1;
                                        dirV = 0;
                                        dirH = 1;
                                    } else if (GameEngine.isFlagPositive(9)) {
                                        this.autoFace = 0;
                                        this.direction = 0;
                                        dirV = 0;
                                        dirH = 0;
                                    } else if (GameEngine.isFlagPositive(13)) {
                                        this.autoFace = 1;
                                        this.direction = 1;
                                        dirV = 1;
                                        dirH = 1;
                                    } else if (GameEngine.isFlagPositive(15)) {
                                        this.autoFace = 1;
                                        this.direction = 0;
                                        dirV = 1;
                                        dirH = 0;
                                    }
                                    // A high stats[40] forces the slow speed. Because levelMode
                                    // only increases here, this happens on at most four input
                                    // frames while levelMode is below 4.
                                    if (BitUtil.stats[40] >= 70)
                                        if (Motion.levelMode < 4) {
                                            speed = 3;
                                            Motion.levelMode++;
                                        }
                                    // speed << 4 converts pixels to position units, so speed 7
                                    // gives 112.
                                    if (dirH >= 0)
                                        Motion.idleTicks = (speed << 4) * Motion.dirDeltaX[this.direction];
                                    if (dirV >= 0)
                                        Motion.inputDy = (speed << 4) * Motion.dirDeltaY[this.autoFace];
                                    // Diagonal steps are scaled unevenly, 2/3 horizontally and 1/3
                                    // vertically, while straight steps are scaled by 4/5. With
                                    // speed 7 and a unit delta, 112 becomes 74 and 37 on a
                                    // diagonal, or 89 on a straight line. Division truncates
                                    // toward zero for negative steps.
                                    if (Motion.idleTicks != 0 && Motion.inputDy != 0) {
                                        Motion.idleTicks = Motion.idleTicks * 2 / 3;
                                        Motion.inputDy = Motion.inputDy / 3;
                                    } else {
                                        Motion.idleTicks = Motion.idleTicks * 4 / 5;
                                        Motion.inputDy = Motion.inputDy * 4 / 5;
                                    }
                                    // State 1 is entered only when a non-zero step results. Keys
                                    // that cancel out leave the state alone.
                                    if (Motion.idleTicks != 0 || Motion.inputDy != 0) {
                                        paused = false;
                                        applyState(1);
                                    }
                                    // The hint is dismissed on the sixth input frame with keys
                                    // held.
                                    if (BitUtil.hintActive)
                                        if (++pressCount > 5)
                                            BitUtil.hintActive = false;
                                }
                            } else if (BitUtil.stateValues[0] == 0)
                                applyState(0);
                            // currentLevel is used here as an actor index. A negative value means
                            // nothing is in reach.
                            if (BitUtil.inputEnabled && BitUtil.isKeyPressed(TableConstants.PAIRS_E) && BitUtil.stateValues[0] == 0 && Motion.currentLevel >= 0) {
                                final Motion mot2 = BitUtil.actorAt(Motion.currentLevel);
                                if (mot2 != null) {
                                    // Type 5 actors are not faced.
                                    if (mot2.actorType != 5) {
                                        Motion.hero.lookAtX(mot2.posX);
                                        Motion.hero.lookAtY(mot2.posY);
                                    }
                                    switch (mot2.actorType) {
                                        default:
                                            break;
                                        // focusActor must be set before hudValues[12] reads from
                                        // it. spawnPending makes overlapping type 4 actors treat
                                        // the hero as busy.
                                        case 4:
                                            if (mot2.visible) {
                                                Motion.focusActor = mot2;
                                                this.setInteractionTarget(mot2.typeId);
                                                Motion.hero.active = true;
                                                // baseFrame + autoFace selects the standing frame
                                                // for the current vertical facing.
                                                Motion.hero.showAnimation(this.baseFrame + Motion.hero.autoFace);
                                                BitUtil.hudValues[12] = Motion.focusActor.attrs[20];
                                                BitUtil.dialogMode = 1;
                                                if (mot2.itemLevel > 0)
                                                    BitUtil.startInteraction(mot2, 8);
                                                else {
                                                    Motion.spawnPending = true;
                                                    BitUtil.startInteraction(mot2, 7);
                                                    BitUtil.beginConversation();
                                                }
                                            }
                                            break;
                                        case 5:
                                            // Entry needs no open menu, attrs[5] == 2 and flag bit
                                            // 0x1000.
                                            if (BitUtil.menuDepth == 0 && mot2.attrs[5] == 2 && (mot2.flags & 0x1000) != 0) {
                                                // A type 23 parent with a zero in its flagSlot
                                                // attribute shows the fixed message from table row
                                                // 621 instead.
                                                if (mot2.parent == null || mot2.parent.actorType != 23 || mot2.parent.attrs[Motion.flagSlot] != 0) {
                                                    // a child over its limit keeps the building closed
                                                    boolean full = false;
                                                    // When checkCapacity is set, any sibling whose
                                                    // attrs[4] exceeds attrs[3] blocks entry, and no
                                                    // message is shown.
                                                    if (BitUtil.checkCapacity && mot2.parent != null && mot2.parent.children != null) {
                                                        for (int l = 0; l < mot2.parent.children.length; l++)
                                                            if (mot2.parent.children[l] != null && mot2.parent.children[l].attrs[4] > mot2.parent.children[l].attrs[3])
                                                                full = true;
                                                    }
                                                    if (!full) {
                                                        // The mask clears bit 0x1000, the bit this branch
                                                        // requires. A building that also has 0x2000 set can
                                                        // therefore be entered this way only once, until
                                                        // 0x1000 is set again.
                                                        if ((mot2.flags & 0x2000) != 0)
                                                            mot2.flags &= 0xffffefff;
                                                        // With attrs[11] zero, only the pending dialog is
                                                        // prepared. Otherwise the parent is selected or the
                                                        // selection cleared, depending on linkedIndex.
                                                        if (mot2.attrs[11] == 0) {
                                                            if (mot2.linkedIndex >= 0) {
                                                                BitUtil.dialogBuilding = mot2.parent;
                                                                BitUtil.pendingDialog = 1;
                                                            } else
                                                                BitUtil.pendingDialog = 0;
                                                        } else if (mot2.linkedIndex >= 0)
                                                            BitUtil.selectBuilding(mot2.parent);
                                                        else
                                                            BitUtil.clearSelection();
                                                        BitUtil.showMessage(600, mot2.attrs[11], mot2.attrs[12], mot2.attrs[13], -1, -1);
                                                    }
                                                } else {
                                                    BitUtil.pendingDialog = 1;
                                                    BitUtil.dialogBuilding = mot2.parent;
                                                    BitUtil.showMessage(600, BitUtil.tableValue(38, 621, 11), BitUtil.tableValue(38, 621, 12), BitUtil.tableValue(38, 621, 13), -1, -1);
                                                }
                                            }
                                            break;
                                        case 19:
                                            Motion.hero.active = true;
                                            Motion.hero.showAnimation(this.baseFrame + Motion.hero.autoFace);
                                            BitUtil.openItem(mot2.itemLevel, false);
                                            // The interacted actor's index is kept in
                                            // lastItemIndex.
                                            Motion.lastItemIndex = Motion.currentLevel;
                                            break;
                                    }
                                }
                            }
                        }
                        break;

                    case 5:
                        // pendingState is written after applyState(4), so it names the state that
                        // 4 hands over to. The chain runs 5 -> 4 -> 6 -> 4 -> 0. A released key
                        // skips the rest of the animation.
                        if (animDone || Motion.heldKey == Motion.NONE) {
                            Motion.actionPressed = true;
                            applyState(4);
                            Motion.pendingState = 6;
                        }
                        break;

                    case 6:
                        if (animDone || Motion.heldKey == Motion.NONE) {
                            Motion.actionPressed = true;
                            applyState(4);
                            Motion.pendingState = 0;
                        }
                        break;

                    case 2:
                        if (animDone || Motion.nextSlot < 0) {
                            // Replays nextSlot while repeatCount is above 1. A count of 3 gives
                            // two more plays, and a negative nextSlot ends at once.
                            if (Motion.nextSlot >= 0 && Motion.repeatCount > 1) {
                                Motion.repeatCount--;
                                Motion.hero.setAnimation(Motion.nextSlot, true, false);
                            } else {
                                BitUtil.endAction(false);
                                applyState(0);
                            }
                        }
                        break;

                    case 4:
                        // A pending state 13 waits until cutsceneLocked is set. eventTimer is the
                        // table value times 100.
                        if (Motion.pendingState == 13) {
                            if (Motion.cutsceneLocked) {
                                BitUtil.disableLayer(2, false);
                                BitUtil.enableLayer(BitUtil.directionLayer(this.direction), true);
                                applyState(13);
                                BitUtil.eventTimer = BitUtil.tableValue(40, 60, 8) * 100;
                            }
                        } else
                            BitUtil.idleUpdate();
                        break;

                    case 3:
                        if (this.hasMoreFrames()) {
                            // savedTileX/savedTileY hold the position from the previous frame of
                            // this state. If the position has not changed since then, the actor is
                            // treated as stuck: it jumps straight to the waypoint and advances.
                            // Both fields are zeroed after every advance.
                            if (Motion.savedTileX == this.posX && Motion.savedTileY == this.posY) {
                                this.posX = computeApproachX(false);
                                this.posY = computeTargetY(false);
                                Motion.savedTileX = Motion.savedTileY = 0;
                                this.pathStep++;
                            } else {
                                Motion.savedTileX = this.posX;
                                Motion.savedTileY = this.posY;
                                final int targetX = computeApproachX(true);
                                final int targetY = computeTargetY(true);
                                moveTowards(targetX, targetY);
                                // Within 4 units counts as arrived.
                                if (this.isNear(targetX, targetY, 4)) {
                                    this.pathStep++;
                                    Motion.savedTileX = Motion.savedTileY = 0;
                                }
                            }
                        } else {
                            // -1 in pendingX means no end position is forced. Both fields are
                            // reset either way.
                            if (Motion.pendingX != -1) {
                                this.posX = Motion.pendingX;
                                this.posY = Motion.pendingY;
                            }
                            Motion.pendingY = Motion.pendingX = -1;
                            applyState(Motion.pendingState);
                            this.pathStep = 0;
                        }
                        break;

                    case 9:
                        this.active = true;
                        if (this.hasMoreFrames()) {
                            final int destX = computeApproachX(false);
                            final int destY = computeTargetY(false);
                            // Without a target the path is always followed. An unreachable
                            // destination drops the target if it is this actor and keeps pathStep
                            // unchanged.
                            final boolean reachable = !this.hasTarget() || BitUtil.canReach(this, destX >> 4, destY >> 4);
                            if (!reachable) {
                                if (BitUtil.currentTarget == this)
                                    BitUtil.clearTarget();
                                break;
                            }
                            moveTowards(destX, destY);
                            if (this.isNear(destX, destY, 0)) {
                                this.pathStep++;
                                if (this.hasTarget() && !this.hasMoreFrames())
                                    this.onPathEnd();
                            }
                        } else if (BitUtil.currentTarget == this)
                            BitUtil.clearTarget();
                        break;

                    case 10:
                        BitUtil.idleUpdate();
                        // attrs[18] counts down once per frame while a state 3 is pending.
                        if (Motion.pendingState == 3) {
                            this.attrs[18]--;
                            if (this.attrs[18] <= 0) {
                                final int nextFrame = BitUtil.nextAction(this.attrs[17]);
                                if (this.hasMoreFrames() && nextFrame >= 0)
                                    this.spawnFromTable(nextFrame);
                                else {
                                    Motion.currentState = 0;
                                    setAnimation(this.baseFrame + this.autoFace, false, false);
                                    this.pathStep = 0;
                                }
                            }
                        }
                        break;

                    case 13:
                        // Precedence makes this (alternateMode && (animDone || no hero animation))
                        // || overlay finished.
                        if (BitUtil.alternateMode && (animDone || BitUtil.heroAnimation == Motion.NONE) || BitUtil.overlaySprite.isFinished()) {
                            Motion.actionPressed = true;
                            applyState(4);
                            Motion.pendingState = 0;
                        }
                        break;

                    case 11:
                        // An active actor leaves state 11 without waiting for the animation.
                        if (animDone || this.active)
                            applyState(0);
                        break;

                    case 12:
                        break;
                }
                BitUtil.setOccupied(this.posX >> 4, this.posY >> 4, true);
                BitUtil.updateView(true);
                Motion.hudSprite.updateTrack((int) BitUtil.frameDelta);
                // timeLeft decreases by the elapsed frame time and is not clamped here.
                Motion.timeLeft -= BitUtil.frameDelta;
                // Draw position is in pixels. The sprite is placed relative to the camera.
                this.drawX = this.posX >> 4;
                this.drawY = this.posY >> 4;
                this.updateScreenPosition(this.drawX, this.drawY);
                this.sprite.moveTo(this.drawX - BitUtil.cameraX, this.drawY - BitUtil.cameraY);
                break;
            }

            case 4: {
                // Every type 4 actor writes this slot each frame, so the last one updated wins.
                BitUtil.hudValues[7] = this.attrs[20];
                final boolean animDone = this.sprite.isFinished();
                // The hero counts as busy only when it overlaps this actor and the game is in one
                // of these states, or a spawn is pending, or this actor is engaged.
                final boolean heroBusy = Motion.hero.overlaps(this, true)
                        && (BitUtil.stateValues[0] == 1 || BitUtil.stateValues[0] == 5 || BitUtil.stateValues[0] == 4
                                || BitUtil.stateValues[0] == 9 || Motion.spawnPending || this.engaged);
                // While fire is held an engaged actor reacts every frame. The engagement is
                // released unless the actor is in state 3.
                if (this.engaged && this.fireHeld) {
                    reactTo(Motion.hero, false);
                    if (this.attrs[21] != 3)
                        releaseEngagement();
                }
                // attrs[34] == 2 with attrs[30] equal to attrs[32] marks the actor as at its goal.
                final boolean atGoal = this.attrs[34] == 2 && this.attrs[30] == this.attrs[32];
                // New activity starts only when the hero is not busy and the actor is free or at
                // its goal.
                if (!heroBusy && (this.attrs[34] == 0 || atGoal)) {
                    boolean started;
                    // attrs[53] tracks the special phase: 0 none, 1 entered, 2 left. attrs[52]
                    // decides whether to enter or leave.
                    if (this.attrs[52] != 0 && this.attrs[53] == 0) {
                        this.attrs[44] = 0;
                        this.moveTargetX = this.posX;
                        this.moveTargetY = this.posY;
                        enterSpecial();
                        this.attrs[53] = 1;
                        started = true;
                    } else if (this.attrs[52] == 0 && this.attrs[53] == 1) {
                        leaveSpecial();
                        this.attrs[53] = 2;
                        started = true;
                    } else
                        started = false;
                    // attrs[44] == 0 means the first spawn from attrs[43] is still due. After
                    // that, attrs[40] is replayed unless attrs[40] is -1, the state is 3 or 10, or
                    // the state is 6 with attrs[22] == 10.
                    if (!started && this.attrs[43] > 0) {
                        if (this.attrs[44] == 0) {
                            if (canSpawn(this.attrs[43])) {
                                prepareSpawn(this.attrs[43]);
                                spawnFromTable(this.attrs[43]);
                                this.attrs[44] = 1;
                                started = true;
                            }
                        } else if (this.attrs[21] != 3 && this.attrs[21] != 10
                                && (this.attrs[21] != 6 || this.attrs[21] == 6 && this.attrs[22] != 10)
                                && this.attrs[40] != -1) {
                            spawnFromTable(this.attrs[40]);
                            started = true;
                        }
                    }
                    // Once something has started at the goal, the saved state in attrs[36] is
                    // resumed.
                    if (started && atGoal) {
                        this.attrs[21] = this.attrs[36];
                        this.attrs[34] = 0;
                    }
                }
                switch (this.attrs[21]) {
                    case 0:
                        this.active = true;
                        this.attrs[36] = 0;
                        break;

                    case 1:
                        switch (this.attrs[23]) {
                            case 0:
                                if (Motion.actionPressed) {
                                    if (BitUtil.quickTransition)
                                        BitUtil.disableLayer(2, false);
                                    else
                                        BitUtil.resumeDefault();
                                    Motion.cutsceneLocked = true;
                                    this.attrs[21] = 0;
                                    this.attrs[34] = 0;
                                    BitUtil.onCutsceneEnd();
                                }
                                break;
                            case 4:
                                // sideDelay is static, so every type 4 actor in this substate
                                // counts it down each frame.
                                if (Motion.sideDelay > 0) {
                                    Motion.sideDelay--;
                                    break;
                                }
                                this.attrs[21] = 4;
                                this.active = false;
                                if (Motion.sideTarget != Motion.NONE) {
                                    Motion.sideStarted = true;
                                    setAnimation(Motion.sideTarget, this.active, true);
                                }
                                break;
                            case 5:
                                if (Motion.upDelay > 0) {
                                    Motion.upDelay--;
                                    break;
                                }
                                this.attrs[21] = 5;
                                this.active = false;
                                if (Motion.upTarget != Motion.NONE)
                                    setAnimation(Motion.upTarget, this.active, true);
                                break;
                            case 13:
                                if (Motion.actionPressed) {
                                    BitUtil.enableLayer(2, true);
                                    this.attrs[21] = 13;
                                    this.active = true;
                                    BitUtil.disableLayer(BitUtil.directionLayer(this.direction), true);
                                    if (BitUtil.partnerAnimation != Motion.NONE)
                                        setAnimation(BitUtil.partnerAnimation, this.active, false);
                                    BitUtil.eventTimer = BitUtil.tableValue(40, 60, 8) * 100;
                                }
                                break;
                            default:
                                break;
                        }
                        break;

                    case 3: {
                        if ((this.engaged && !this.fireHeld || isBusy(this))
                                && (BitUtil.currentTarget == null || BitUtil.currentTarget.typeId != this.typeId)) {
                            if (isBusy(this))
                                reactTo(Motion.hero, true);
                            break;
                        }
                        this.attrs[36] = 3;
                        this.attrs[34] = 0;
                        boolean finished;
                        if (this.hasMoreFrames()) {
                            this.refreshPath();
                            this.active = true;
                            final int destX = computeApproachX(false);
                            final int destY = computeTargetY(false);
                            // Without a target the move is always attempted.
                            if (this.hasTarget() ? BitUtil.canReach(this, destX >> 4, destY >> 4) : true) {
                                moveTowards(destX, destY);
                                // bumpMode is the arrival tolerance for this state.
                                if (this.isNear(destX, destY, this.bumpMode)) {
                                    this.pathStep++;
                                    // In the special phase the path end switches to state 10 and
                                    // sets attrs[40] to -1, so no follow-up action is chained.
                                    if (this.attrs[53] != 0) {
                                        if (!this.hasMoreFrames()) {
                                            this.attrs[40] = -1;
                                            this.attrs[21] = 10;
                                            this.attrs[23] = 3;
                                            if (this.attrs[50] >= 0)
                                                setAnimation(this.autoFace == 0 ? this.attrs[50] : this.attrs[51], true, false);
                                        }
                                    } else if (this.hasTarget() && !this.hasMoreFrames())
                                        this.onPathEnd();
                                }
                                finished = false;
                            } else if (BitUtil.currentTarget == this) {
                                BitUtil.clearTarget();
                                finished = false;
                            } else if (this.attrs[32] == 155 && this.attrs[30] == 155) {
                                // give up after waiting too long
                                this.attrs[59]++;
                                // With both goal fields at 155, the actor gives up on the 21st
                                // frame it cannot move, and the counter resets.
                                if (this.attrs[59] > 20) {
                                    this.attrs[59] = 0;
                                    finished = true;
                                } else
                                    finished = false;
                            } else {
                                this.showAnimation(this.autoFace == 0 ? this.attrs[50] : this.attrs[51]);
                                finished = false;
                            }
                        } else
                            finished = true;
                        if (finished) {
                            this.attrs[21] = 0;
                            this.attrs[36] = 0;
                            this.resetPath();
                            this.showAnimation(this.autoFace);
                            this.pathStep = 0;
                            this.spawned = true;
                            this.onIdle();
                        }
                        break;
                    }

                    case 4:
                        // Waits for the animation unless no side animation was set.
                        if (!animDone && Motion.sideTarget != Motion.NONE)
                            break;
                        Motion.cutsceneLocked = true;
                        setAnimation(this.baseFrame + 1, true, false);
                        this.attrs[21] = this.attrs[36];
                        break;

                    case 5:
                        // Waits for the animation unless no up animation was set, then returns to
                        // substate 0 of state 1.
                        if (!animDone && Motion.upTarget != Motion.NONE)
                            break;
                        resetActor(this);
                        this.attrs[21] = 1;
                        this.attrs[23] = 0;
                        break;

                    case 6:
                        // Sub-actions 8 and 11 do not record state 6 as the one to resume.
                        if (this.attrs[22] != 8 && this.attrs[22] != 11)
                            this.attrs[36] = 6;
                        if (animDone) {
                            this.attrs[21] = 0;
                            this.onIdle();
                        }
                        break;

                    case 8:
                        if (!heroBusy) {
                            this.active = true;
                            if (this.attrs[34] != 3) {
                                // Sequence entries sit 6 apart in sequenceData. The frame count is
                                // read at offset +2 and the start value at +0. For attrs[30] = 3
                                // these offsets are 20 and 18. attrs[31] wraps to 0 once it
                                // reaches the count.
                                final short frameCount = GameEngine.readShort(BitUtil.sequenceData, this.attrs[30] * 6 + 2);
                                if (this.attrs[31] >= frameCount)
                                    this.attrs[31] = 0;
                                // The step index advances only when the step reports success and
                                // the step has not switched the actor into state 3 or 6.
                                if (BitUtil.playSequenceStep(GameEngine.readShort(BitUtil.sequenceData, this.attrs[30] * 6),
                                        BitUtil.sequenceData, BitUtil.sequenceState, this.attrs[31])) {
                                    if (this.attrs[21] != 3 && this.attrs[21] != 6)
                                        this.attrs[31] = this.attrs[31] + 1;
                                    this.attrs[26] = 6;
                                }
                            }
                        }
                        break;

                    case 10:
                        // attrs[41] counts the frames to wait before the next action.
                        if (!heroBusy && !isBusy(this)) {
                            this.attrs[36] = 10;
                            if (this.attrs[53] == 0) {
                                final int anim = BitUtil.actionAnimation(this.attrs[40]);
                                if (anim >= 0)
                                    setAnimation(anim, true, false);
                            }
                            boolean waitDone;
                            if (this.attrs[41] <= 0)
                                waitDone = true;
                            else {
                                this.attrs[41]--;
                                waitDone = false;
                            }
                            if (waitDone) {
                                boolean idle;
                                // In the special phase the phase flips between entered and left
                                // following attrs[52]. The actor goes idle only once it has left
                                // and attrs[52] is zero.
                                if (this.attrs[53] != 0) {
                                    if (this.attrs[53] == 2 && this.attrs[52] == 0) {
                                        this.attrs[53] = 0;
                                        idle = true;
                                    } else {
                                        if (this.attrs[53] == 1) {
                                            if (this.attrs[52] != 0) {
                                                enterSpecial();
                                                this.attrs[53] = 1;
                                            } else {
                                                leaveSpecial();
                                                this.attrs[53] = 2;
                                            }
                                        } else if (this.attrs[53] == 2 && this.attrs[52] != 0) {
                                            enterSpecial();
                                            this.attrs[53] = 1;
                                        }
                                        idle = false;
                                    }
                                } else
                                    idle = true;
                                // A chained follow-up action has priority over the attrs[43]
                                // spawn.
                                if (idle && this.attrs[40] >= 0 && BitUtil.nextAction(this.attrs[40]) >= 0) {
                                    spawnFromTable(BitUtil.nextAction(this.attrs[40]));
                                    idle = false;
                                }
                                if (idle && this.attrs[43] > 0) {
                                    if (canSpawn(this.attrs[43])) {
                                        prepareSpawn(this.attrs[43]);
                                        spawnFromTable(this.attrs[43]);
                                    }
                                    idle = false;
                                }
                                if (idle) {
                                    this.attrs[21] = 0;
                                    this.attrs[36] = 0;
                                    this.resetPath();
                                    setAnimation(this.autoFace, true, false);
                                    this.pathStep = 0;
                                    this.onIdle();
                                }
                            }
                            break;
                        }
                        if (isBusy(this))
                            reactTo(Motion.hero, true);
                        break;

                    case 11:
                        if (this.attrs[30] == this.attrs[32]) {
                            // wait while another member of the group is still busy
                            boolean othersBusy;
                            // The group members form a ring through attrs[38], which holds actor
                            // indexes. Any member at its goal that is not yet in state 11 keeps
                            // this actor waiting, and it drops back to state 8. The walk stops on
                            // returning to this actor or on a null slot.
                            if (this.attrs[38] >= 0) {
                                Motion member = BitUtil.actors[this.attrs[38]];
                                othersBusy = false;
                                do {
                                    if (member.attrs[30] == member.attrs[32] && member.attrs[21] != 11)
                                        othersBusy = true;
                                    member = BitUtil.actors[member.attrs[38]];
                                } while (member != this && member != null && !othersBusy);
                            } else
                                othersBusy = false;
                            if (!othersBusy) {
                                finishGroup(this);
                                break;
                            }
                        }
                        this.attrs[21] = 8;
                        break;

                    case 12:
                        if (this.attrs[30] == this.attrs[32]) {
                            finishGroup(this);
                            break;
                        }
                        this.attrs[21] = 8;
                        break;

                    case 13: {
                        final boolean partnerDone = BitUtil.partnerSprite.isFinished();
                        if (!BitUtil.alternateMode && (animDone || BitUtil.partnerAnimation == Motion.NONE) || partnerDone) {
                            Motion.cutsceneLocked = true;
                            setAnimation(this.baseFrame + 1, true, false);
                            this.attrs[21] = 0;
                        }
                        break;
                    }

                    case 14: {
                        this.nextPosX = this.posX;
                        this.nextPosY = this.posY;
                        // The row is 104 offset by a random value. Column 5 goes to this actor and
                        // column 6 to the partner.
                        final int row = GameEngine.randomBetween(0, 9) + 104;
                        final short first = BitUtil.tableValue(40, row, 5);
                        final short second = BitUtil.tableValue(40, row, 6);
                        final int otherIndex = BitUtil.actorIndex(this.attrs[60]);
                        final Motion other = BitUtil.actors[otherIndex];
                        this.attrs[60] = -1;
                        // Both actors link to each other's index through attrs[38], clear
                        // attrs[60] and return to state 0.
                        this.attrs[38] = otherIndex;
                        this.attrs[21] = 0;
                        playSequence(first, false);
                        pairWith(other);
                        other.attrs[60] = -1;
                        other.attrs[38] = BitUtil.actorIndex(this.typeId);
                        other.attrs[21] = 0;
                        other.playSequence(second, false);
                        other.pairWith(this);
                        break;
                    }

                    case 15:
                        finishGroup(this);
                        break;

                    case 16: {
                        this.nextPosX = this.posX;
                        this.nextPosY = this.posY;
                        final int row = GameEngine.randomBetween(0, 4) + 89;
                        final short first = BitUtil.tableValue(40, row, 5);
                        final short second = BitUtil.tableValue(40, row, 6);
                        final int otherId = this.attrs[60];
                        if (otherId >= 0) {
                            final int otherIndex = BitUtil.actorIndex(otherId);
                            final Motion other = BitUtil.actors[otherIndex];
                            // A partner in state 3 is left alone, but this actor still plays the
                            // paired sequence.
                            if (other.attrs[21] != 3) {
                                other.pairWith(this);
                                other.attrs[38] = BitUtil.actorIndex(this.typeId);
                                other.attrs[60] = -1;
                                other.attrs[21] = 8;
                                other.playSequencePair(first, second);
                                pairWith(other);
                                this.attrs[60] = -1;
                                this.attrs[38] = otherIndex;
                            }
                        }
                        this.attrs[21] = 8;
                        playSequencePair(first, second);
                        BitUtil.setRelation(this.attrs[18], 16, (byte) 2);
                        break;
                    }

                    case 17:
                    case 18: {
                        this.nextPosX = this.posX;
                        this.nextPosY = this.posY;
                        // Picks row 98 or 99.
                        final short seq = BitUtil.tableValue(40, GameEngine.randomBetween(0, 1) + 98, 5);
                        this.attrs[21] = 8;
                        playSequence(seq, false);
                        break;
                    }

                    case 19: {
                        this.nextPosX = this.posX;
                        this.nextPosY = this.posY;
                        final short seq = BitUtil.tableValue(40, GameEngine.randomBetween(0, 2) + 118, 5);
                        this.attrs[21] = 8;
                        playSequence(seq, false);
                        break;
                    }

                    case 20: {
                        this.nextPosX = this.posX;
                        this.nextPosY = this.posY;
                        // The rows tried must include at least one whose column 5 matches this
                        // actor: 0 when useAltSeq is set, 1 otherwise. The loop has no other exit.
                        int row;
                        // pick a row that matches this actor's sequence set
                        do {
                            row = GameEngine.randomBetween(0, 2) + 124;
                        } while (this.useAltSeq ? BitUtil.tableValue(40, row, 5) != 0 : BitUtil.tableValue(40, row, 5) != 1);
                        final short seq = BitUtil.tableValue(40, row, 6);
                        final int otherId = this.attrs[60];
                        if (otherId >= 0) {
                            final int otherIndex = BitUtil.actorIndex(otherId);
                            final Motion other = BitUtil.actors[otherIndex];
                            if (other.attrs[21] != 3) {
                                other.pairWith(this);
                                other.attrs[38] = BitUtil.actorIndex(this.typeId);
                                other.attrs[60] = -1;
                                other.attrs[21] = 8;
                                other.playSequence(seq, false);
                                pairWith(other);
                                this.attrs[60] = -1;
                                this.attrs[38] = otherIndex;
                            }
                        }
                        this.attrs[21] = 8;
                        playSequence(seq, false);
                        break;
                    }

                    case 23: {
                        this.nextPosX = this.posX;
                        this.nextPosY = this.posY;
                        // The sequence comes from the partner's attrs[6].
                        final int seq = partner().attrs[6];
                        this.attrs[21] = 8;
                        playSequence(seq, false);
                        break;
                    }

                    case 25:
                        this.nextPosX = this.posX;
                        this.nextPosY = this.posY;
                        this.attrs[21] = 8;
                        playSequence(390, false);
                        break;

                    default:
                        break;
                }
                this.drawX = this.posX >> 4;
                this.drawY = this.posY >> 4;
                this.updateScreenPosition(this.drawX, this.drawY);
                this.sprite.moveTo(this.drawX - BitUtil.cameraX, this.drawY - BitUtil.cameraY);
                break;
            }

            case 5:
                // Bit 0x4000 is cleared when the hero leaves the area. A hero inside activates the
                // building unless the game is in state 1, 2 or 5.
                if ((this.flags & 0x1000) != 0) {
                    final int heroX = Motion.hero.posX;
                    final int heroY = Motion.hero.posY;
                    if (!this.containsPoint(BitUtil.toTileX(heroX >> 4, heroY >> 4), BitUtil.toTileY(heroX >> 4, heroY >> 4))) {
                        this.flags &= 0xffffbfff;
                    } else if (BitUtil.stateValues[0] != 2 && BitUtil.stateValues[0] != 5 && BitUtil.stateValues[0] != 1)
                        this.activate();
                }
                break;

            case 19:
                if (this.attrs[6] == 0) {
                    BitUtil.setOccupied(this.posX >> 4, this.posY >> 4, true);
                    switch (this.attrs[2]) {
                        case 0:
                            // attrs[4] is a delay in frames before the chase starts.
                            if (this.attrs[4] > 0)
                                this.attrs[4]--;
                            else if (this.attrs[3] == 1) {
                                final Motion preyMotion = BitUtil.actors[BitUtil.actorIndex(this.attrs[5])];
                                if (BitUtil.computeChase(this, preyMotion, BitUtil.targetPoint))
                                    this.setDestination(BitUtil.targetPoint[0], BitUtil.targetPoint[1]);
                            }
                            break;

                        case 1:
                            if (this.hasMoreFrames()) {
                                this.refreshPath();
                                final int destX = computeApproachX(false);
                                final int destY = computeTargetY(false);
                                if (BitUtil.canReach(this, destX >> 4, destY >> 4)) {
                                    moveTowards(destX, destY);
                                    if (this.isNear(destX, destY, 0))
                                        this.pathStep++;
                                } else
                                    this.showAnimation(0);
                            } else {
                                this.pathStep = 0;
                                this.setBehavior(5);
                            }
                            break;

                        default:
                            break;
                    }
                    // Bit 0 of flags mirrors the low bit of direction.
                    this.flags = this.flags & 0xfffffffe | this.direction & 1;
                }
                break;

            case 23:
                // Members of buildList are updated through this same method.
                if (this.buildList != null)
                    for (int i2 = 0; i2 < this.buildList.length; i2++)
                        if (this.buildList[i2] != null)
                            this.buildList[i2].destroy();
                break;

            case 24:
                this.sprite.updateTrack((int) BitUtil.frameDelta);
                break;

            case 26:
                // attrs[2] is a lifetime in frame-time units. Reaching zero marks the actor for
                // disposal.
                this.attrs[2] -= BitUtil.frameDelta;
                if (this.attrs[2] <= 0)
                    this.actorType = -2;
                else {
                    // The drift moves drawY only, not posY. attrs[0] = 50 with a 40 frame delta
                    // moves it by 2 pixels.
                    this.drawY += this.attrs[0] * BitUtil.frameDelta / 1000L;
                    this.sprite.updateTrack((int) BitUtil.frameDelta);
                    this.bubble.updateTrack((int) BitUtil.frameDelta);
                }
                break;
        }
    }
}
