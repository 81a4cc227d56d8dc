package com.solsatra.android.GloftEA91.MCGmylifeinnewyork;

final class GameActor implements TableConstants {
    static final int ATTR_STATE = 21;
    private static final int ATTR_TASK_TYPE = 23;
    private static final int ATTR_ATTACK_STATE = 26;
    private static final int ATTR_TARGET_STATE = 32;
    static final int ATTR_CMD = 60;
    private static final int ATTR_CMD_DIRTY = 63;
    private static final int ATTR_RESOURCES = 3;
    private static final int ATTR_STORE_ID = 18;
    public static GameActor focusActor;
    public static GameActor hero;
    static int startSlot;
    static int currentState;
    static int pendingState;
    static int lastState;
    static int idleTicks;
    static int heldKey;
    static int inputDy;
    static int nextSlot;
    public static boolean forceTransition;
    static final int NONE = Engine.NONE;
    static boolean actionPressed;
    static boolean cutsceneLocked;
    static boolean pendingExit;
    static int currentLevel;
    static int lastTargetId;
    static int levelMode;
    static int homeRow;
    public static int nearestDistance;
    public static boolean hasNearest;
    public static boolean paused;
    public static boolean aiChase;
    static int flagSlot;
    static int valueIndex;
    static GameActor bossActor;
    static Engine cursorEffect;
    public static int lastEffect;
    SpecialTile frame;
    Engine sprite;
    private TilePathFinder path;
    int alertLevel;
    int spriteHandle;
    int flags;
    int pathStep;
    int posX;
    short typeId;
    int posY;
    int actorType;
    int drawX;
    int[] attrs;
    int autoFace;
    int direction;
    int drawY;
    int interactable;
    int[] bounds;
    int boundsX;
    int boundsY;
    int itemLevel;
    int rewardFlag;
    int ownerType = -1;
    boolean dead = false;
    boolean active = true;
    int baseFrame = -1;
    int patrolX = -1;
    int patrolFallback = -1;
    int altPatrolX = -1;
    int patrolY = -1;
    int altPatrolY = -1;
    public boolean engaged = false;
    public int coins = 0;
    int cmdFlag = 0;
    Engine bubble = null;

    // Updates the reactions of nearby pedestrians and picks the actor to highlight near (x, y).
    private static boolean updateNearbyTargets(int x, int y) {
        // Pedestrian reactions and highlighting are skipped entirely while currentState is 3 or 7,
        // and the method then returns false.
        if (currentState != 3 && currentState != 7) {
            int index = MirrorMetaData.gameVars[39];
            while (true) {
                index--;
                if (index < 0) {
                    break;
                }
                GameActor pedestrian = MirrorMetaData.pedestrians[index];
                if (!pedestrian.dead) {
                    int distance = MirrorMetaData.distanceSq(hero.posX, hero.posY, pedestrian.posX, pedestrian.posY);
                    // Both thresholds are squares: 57600 is 240² and 10000 is 100². Pedestrians
                    // beyond the outer one are left untouched.
                    if (distance <= 57600) {
                        int previousAction = pedestrian.attrs[30];
                        int action = -1;
                        if (distance <= 10000) {
                            if (pedestrian.attrs[56] <= 0) {
                                if (aiChase) {
                                    int[] reaction = MirrorMetaData.assessReaction(pedestrian, distance);
                                    if (reaction[1] >= pedestrian.attrs[37]) {
                                        action = reaction[0];
                                    }
                                } else {
                                    action = -1;
                                }
                                // abs(nextInt() % 200) is 0..199, so the reaction cooldown
                                // restarts at 100..299. While it runs down, the pedestrian keeps
                                // its current attrs[30] action.
                                pedestrian.attrs[56] = MirrorMetaData.abs(MirrorMetaData.random.nextInt() % 200) + 100;
                            } else {
                                pedestrian.attrs[56] -= (int) MirrorMetaData.frameDelta;
                                action = pedestrian.attrs[30];
                            }
                        }
                        // This is reached with -1 when there was no reaction, the reaction was too
                        // weak, or the pedestrian was beyond the inner radius. The pedestrian then
                        // falls back to its default action in attrs[32].
                        if (action < 0) {
                            action = pedestrian.attrs[32];
                        }
                        pedestrian.setActionState(action);
                        if (pedestrian.attrs[30] != 2) {
                            if (pedestrian.attrs[30] != pedestrian.attrs[32] && pedestrian.attrs[38] >= 0
                                    && MirrorMetaData.gameVars[0] == 0 && findGroupSlot(pedestrian) >= 0) {
                                // walk the linked group and make its idle members follow
                                GameActor member = MirrorMetaData.actors[pedestrian.attrs[38]];
                                // attrs[38] links group members in a ring. The walk ends on
                                // returning to the starting pedestrian or reaching a null slot.
                                // Members already in state 11 are not joined again.
                                do {
                                    if (!member.engaged && member.attrs[30] == member.attrs[32] && member.attrs[ATTR_STATE] != 11) {
                                        member.attrs[ATTR_STATE] = 11;
                                        joinGroup(member);
                                    }
                                    member = MirrorMetaData.actors[member.attrs[38]];
                                } while (member != pedestrian && member != null);
                            }
                            // Before switching to state 8, the previous state is saved in
                            // attrs[36]. It is saved as 10 instead when attrs[40] holds a spawn
                            // entry, as written by spawnFromTable. The continue skips the second
                            // state-8 check for this pedestrian.
                            if (!pedestrian.engaged && pedestrian.attrs[ATTR_STATE] != 8 && pedestrian.attrs[34] != 3
                                    && pedestrian.attrs[34] != 4 && pedestrian.attrs[34] != 2
                                    && pedestrian.attrs[ATTR_STATE] != 3) {
                                if (pedestrian.attrs[40] != -1) {
                                    pedestrian.attrs[36] = 10;
                                } else {
                                    pedestrian.attrs[36] = pedestrian.attrs[ATTR_STATE];
                                }
                                pedestrian.attrs[ATTR_STATE] = 8;
                                pedestrian.attrs[31] = 0;
                                pedestrian.attrs[34] = 2;
                                continue;
                            }
                            if (previousAction != pedestrian.attrs[30] && pedestrian.attrs[ATTR_STATE] != 8
                                    && MirrorMetaData.gameVars[0] == 0 && pedestrian != focusActor) {
                                pedestrian.attrs[ATTR_STATE] = 8;
                                pedestrian.attrs[31] = 0;
                                pedestrian.attrs[34] = 2;
                            }
                        }
                    }
                }
            }
            // Positions carry four fractional bits, so >> 4 gives tile-space coordinates. For
            // example, x = 320 becomes 20.
            int tileCol = MirrorMetaData.toTileCol(x >> 4, y >> 4);
            int tileRow = MirrorMetaData.toTileRow(x >> 4, y >> 4);
            boolean found = false;
            int previousLevel = currentLevel;
            int slot = MirrorMetaData.gameVars[3];
            // A type-5 object whose footprint covers the tile takes precedence over pedestrians.
            // When one matches, the search stops and the method returns false without the
            // activation check below.
            while (true) {
                slot--;
                if (slot < 0) {
                    break;
                }
                GameActor object = MirrorMetaData.actors[slot];
                if (object == null || object.actorType != 5) {
                    continue;
                }
                if (object.attrs[5] == 2 && (object.flags & 0x1000) != 0
                        && MirrorMetaData.inFootprint(tileCol, tileRow, object.boundsX, object.boundsY, object.attrs[6] - 1, object.attrs[7] - 1)) {
                    highlightActor(object.typeId);
                    found = true;
                    break;
                }
            }
            if (!found) {
                nearestDistance = Integer.MAX_VALUE;
                hasNearest = false;
                int candidateIndex = MirrorMetaData.gameVars[39];
                while (true) {
                    candidateIndex--;
                    if (candidateIndex < 0) {
                        break;
                    }
                    GameActor candidate = MirrorMetaData.pedestrians[candidateIndex];
                    if (!candidate.dead && candidate.interactable != 0
                            && MirrorMetaData.inArea(x, y, candidate.posX - 640, candidate.posY - 320, candidate.posX + 640, candidate.posY + 320)) {
                        GameActor player = hero;
                        // direction 1 means the hero looks toward smaller x and direction 0 toward
                        // larger x. A candidate exactly level with the hero counts as faced either
                        // way.
                        boolean facing = player.direction == 1 && candidate.posX <= player.posX
                                || player.direction == 0 && candidate.posX >= player.posX;
                        boolean closer;
                        // A faced candidate always replaces earlier candidates that were not
                        // faced, regardless of distance. After that, only faced candidates compete
                        // by squared distance. Candidates that are not faced still compete among
                        // themselves while no faced one has been seen.
                        if (facing || !hasNearest) {
                            if (facing && !hasNearest) {
                                nearestDistance = MirrorMetaData.distanceSq(player.posX, player.posY, candidate.posX, candidate.posY);
                                hasNearest = true;
                                closer = true;
                            } else {
                                int distance = MirrorMetaData.distanceSq(player.posX, player.posY, candidate.posX, candidate.posY);
                                if (distance < nearestDistance) {
                                    nearestDistance = distance;
                                    closer = true;
                                } else {
                                    closer = false;
                                }
                            }
                        } else {
                            closer = false;
                        }
                        if (closer) {
                            found = true;
                            // In states 0 and 1, every closer candidate is highlighted in turn, so
                            // the nearest one is the last highlighted. In other states, the
                            // previous target is only re-highlighted if it is still the closest.
                            if (currentState == 0 || currentState == 1) {
                                highlightActor(candidate.typeId);
                                continue;
                            }
                            if (previousLevel == candidate.typeId) {
                                highlightActor(lastTargetId);
                            }
                        }
                    }
                }
                if (!found) {
                    paused = false;
                    highlightActor(-1);
                }
                // A true result from checkTarget returns before any activation takes place.
                if (MirrorMetaData.checkTarget(previousLevel)) {
                    return true;
                }
                // Activation happens only when the highlighted id differs from the one at entry
                // and is positive. It also needs an actorType 4 target and gameVars[0] not equal
                // to 1 or 2.
                if (previousLevel != currentLevel && currentLevel > 0) {
                    GameActor target = MirrorMetaData.actors[MirrorMetaData.indexOfActor(currentLevel)];
                    if (target.actorType == 4 && MirrorMetaData.gameVars[0] != 2 && MirrorMetaData.gameVars[0] != 1) {
                        MirrorMetaData.activateActor(target, false);
                        return false;
                    }
                }
                return false;
            }
            return false;
        }
        return false;
    }

    private boolean containsPoint(int x, int y) {
        return MirrorMetaData.inFootprint(x, y, this.boundsX, this.boundsY, this.attrs[6] - 1, this.attrs[7] - 1);
    }

    // Screen x of the next path step; the hero's last step stays within 400 of the focus actor.
    private int nextWaypointX(boolean clampToFocus) {
        // Steps are indexed from the end of the path, so step 0 is the final waypoint. Adding 2
        // and shifting left by 4 moves the tile position into the same fixed-point space as posX.
        // For example, 10 becomes 192.
        int step = path.pathLength - pathStep;
        int targetX = (MirrorMetaData.tileScreenX(path.stepCol(step), path.stepRow(step)) + 2) << 4;
        // Only the hero's final step is clamped. It stops no more than 400 short of the focus
        // actor on the hero's side. For example, with the focus at 1000, the hero at 500 and a
        // target of 300, the result is 600.
        if (this == hero && clampToFocus && step == 0 && focusActor != null) {
            if (posX < focusActor.posX) {
                targetX = Math.max(targetX, focusActor.posX - 400);
            } else {
                targetX = Math.min(targetX, focusActor.posX + 400);
            }
        }
        return targetX;
    }

    public final void commandFlee(int x, int y) {
        // The command is armed only if the actor is in state 3 after setOrder. The command code
        // goes in attrs[61] and its target id in ATTR_CMD, where -1 means none.
        setOrder(x, y, 0);
        if (this.attrs[ATTR_STATE] == 3) {
            this.attrs[ATTR_CMD_DIRTY] = 1;
            this.attrs[ATTR_ATTACK_STATE] = 7;
            this.attrs[61] = 19;
            this.attrs[ATTR_CMD] = -1;
        }
    }

    public final void commandAttack(int x, int y) {
        setOrder(x, y, 0);
        if (this.attrs[ATTR_STATE] == 3) {
            this.attrs[ATTR_CMD_DIRTY] = 1;
            this.attrs[ATTR_ATTACK_STATE] = 7;
            this.attrs[61] = 21;
            this.attrs[ATTR_CMD] = -1;
        }
    }

    public final void commandGuard(int x, int y) {
        setOrder(x, y, 0);
        if (this.attrs[ATTR_STATE] == 3) {
            this.attrs[ATTR_CMD_DIRTY] = 1;
            this.attrs[ATTR_ATTACK_STATE] = 7;
            this.attrs[61] = 23;
            this.attrs[ATTR_CMD] = -1;
        }
    }

    public final void commandRetreat(int x, int y) {
        setOrder(x, y, 0);
        if (this.attrs[ATTR_STATE] == 3) {
            this.attrs[ATTR_CMD_DIRTY] = 1;
            this.attrs[ATTR_ATTACK_STATE] = 7;
            this.attrs[61] = 25;
            this.attrs[ATTR_CMD] = -1;
        }
    }

    final void drawHighlight(int x, int y) {
        if (this.ownerType == MirrorMetaData.currentLayer && !this.dead
                && ((this.flags & 14) == 0 || (this.flags & MirrorMetaData.visibleFlags) != 0)) {
            // The bounds are tested against the clip rectangle shifted into the actor's local
            // space, so actors outside the visible area are never drawn.
            int scrPosX = MirrorMetaData.screenOrigin.drawX + MirrorMetaData.projectX(x, y);
            int scrPosY = MirrorMetaData.screenOrigin.drawY + MirrorMetaData.projectY(x, y);
            if (GameEngine.intersects(this.bounds, MirrorMetaData.clipLeft - scrPosX, MirrorMetaData.clipTop - scrPosY,
                    MirrorMetaData.clipRight - scrPosX, MirrorMetaData.clipBottom - scrPosY)) {
                this.frame.setPalette(this.attrs[7]);
                this.frame.drawFrame(GameEngine.graphics, this.attrs[6], 0, scrPosX - MirrorMetaData.cameraX, scrPosY - MirrorMetaData.cameraY, 0);
            }
        }
    }

    final void playAnimation(int animId, int option) {
        this.sprite.play(animId, option);
    }

    public final void commandPatrol(int x, int y) {
        setOrder(x, y, 0);
        if (this.attrs[ATTR_STATE] == 3) {
            this.attrs[ATTR_CMD_DIRTY] = 1;
            this.attrs[ATTR_ATTACK_STATE] = 7;
            this.attrs[61] = 18;
            this.attrs[ATTR_CMD] = -1;
        }
    }

    final void addResource(int type, int amount) {
        // Negative amounts are ignored. The stored value is capped at frameIndex(type, 2); for
        // example, with a cap of 100, adding 30 to 90 gives 100.
        if (amount >= 0) {
            this.attrs[type + ATTR_RESOURCES] += amount;
            if (this.attrs[type + ATTR_RESOURCES] > frameIndex(type, 2)) {
                this.attrs[type + ATTR_RESOURCES] = frameIndex(type, 2);
            }
        }
    }

    public final void findPathTo(int destX, int destY) {
        int srcX = this.posX >> 4;
        int srcY = this.posY >> 4;
        int dstX = destX >> 4;
        int dstY = destY >> 4;
        // The path finder is created on first use and bound to the collision map at that time.
        if (this.path == null) {
            this.path = new TilePathFinder();
            this.path.init(MirrorMetaData.collisionMap, MirrorMetaData.mapCols, MirrorMetaData.mapRows);
        }
        this.pathStep = 0;
        int srcCol = MirrorMetaData.toTileCol(srcX, srcY);
        int srcRow = MirrorMetaData.toTileRow(srcX, srcY);
        int dstCol = MirrorMetaData.toTileCol(dstX, dstY);
        int dstRow = MirrorMetaData.toTileRow(dstX, dstY);
        // the destination tile is freed while searching so the path may end on it
        boolean makeFree = MirrorMetaData.isBlocked(dstX, dstY);
        // The tile is blocked again only if it was blocked before, so a free destination is never
        // left marked as blocked.
        if (makeFree) {
            MirrorMetaData.setBlocked(dstX, dstY, false);
        }
        this.path.findPath(srcCol, srcRow, dstCol, dstRow);
        if (makeFree) {
            MirrorMetaData.setBlocked(dstX, dstY, true);
        }
    }

    final void followTarget(GameActor target) {
        followActor(target, true);
    }

    final void loadStats(boolean asWarrior, boolean ignoreIndex, int type, int index, boolean idleImediately) {
        // 97 is the fallback row. It is used when the lookup yields a negative index, after
        // reportMissing has been called.
        int entry = 97;
        int i = 0;
        if (asWarrior) {
            this.flags |= 4;
            this.spriteHandle = MirrorMetaData.loadSprite(MirrorMetaData.saveData, 0, 0);
            for (; i < 15; i++) {
                this.attrs[i] = MirrorMetaData.saveData[i];
            }
        } else {
            int iW;
            search: {
                if (ignoreIndex) {
                    // With ignoreIndex set, the first of the 97 NPC rows with both flags 9 and 10
                    // is used. If no row has them, type is used instead.
                    for (iW = 0; iW < 97; iW++) {
                        if (MirrorMetaData.hasNpcFlag(iW, 9) && MirrorMetaData.hasNpcFlag(iW, 10)) {
                            break search;
                        }
                    }
                }
                iW = type;
            }
            if (iW < 0) {
                MirrorMetaData.reportMissing(97, index);
            } else {
                entry = iW;
            }
            this.spriteHandle = MirrorMetaData.loadSprite(MirrorMetaData.npcTable, entry * 246 + 1, 0);
            // Rows are 246 values wide and start one value in, so entry 2 starts at offset 493.
            // Only the first 15 stats are copied.
            int offset = entry * 246 + 1;
            while (i < 15) {
                this.attrs[i] = MirrorMetaData.npcTable[offset + i];
                i++;
            }
        }
        if (idleImediately) {
            this.direction = 1;
        }
    }

    final void changeStateSilent(int state) {
        changeState(state, false, false);
    }

    public final void setActionState(int action) {
        // A changed action resets lastEffect and the speech bubble. bubble must therefore be
        // non-null whenever the action changes.
        if (action != this.attrs[30]) {
            lastEffect = -1;
            this.bubble.setAnimation(Engine.NONE, -1);
        }
        this.attrs[30] = action;
    }

    final void setFrame(int frameIndex) {
        this.attrs[valueIndex] = frameIndex;
        // A negative frame stores -1 in flagSlot rather than performing a table lookup.
        if (frameIndex >= 0) {
            this.attrs[flagSlot] = MirrorMetaData.tableValue(39, frameIndex, 16);
        } else {
            this.attrs[flagSlot] = -1;
        }
    }

    final void applyState(int state) {
        int param = 5;
        // The loop repeats only when state 5 is skipped by skipIntro. It then re-enters as state
        // 4, and lastState and currentState become 4.
        stateLoop: while (true) {
            if (state != lastState) {
                lastState = state;
            }
            currentState = state;
            switch (state) {
                case 0:
                case 4:
                    levelMode = 0;
                    // When saveData[2983] is positive, param keeps its initial value of 5.
                    if (MirrorMetaData.saveData[2983] <= 0) {
                        if (MirrorMetaData.randomRange(10) > 80) {
                            param = this.patrolFallback + 1;
                        } else if (this.baseFrame == 0 && MirrorMetaData.checkCondition(true)) {
                            param = MirrorMetaData.specialSlots[MirrorMetaData.specialIndex];
                        } else {
                            param = this.baseFrame + 1;
                        }
                    }
                    idleTicks = 0;
                    inputDy = 0;
                    this.active = true;
                    break stateLoop;
                case 1:
                    if (MirrorMetaData.saveData[2983] > 0) {
                        param = pickTarget(8, 9, 8, 9);
                    } else if (this.patrolX == homeRow && MirrorMetaData.randomRange(10) > 80) {
                        param = pickTarget(this.altPatrolX, this.altPatrolX + 1, this.altPatrolY, this.altPatrolY + 1);
                    } else {
                        param = pickTarget(this.patrolX, this.patrolX + 1, this.patrolY, this.patrolY + 1);
                    }
                    this.active = true;
                    break stateLoop;
                case 2:
                    this.active = false;
                    if (nextSlot >= 0) {
                        hero.changeState(nextSlot, this.active, false);
                        param = -1;
                        break stateLoop;
                    }
                    hero.changeState(this.baseFrame + 1, this.active, false);
                    param = -1;
                    break stateLoop;
                case 5:
                    faceTowards(focusActor.posX);
                    this.autoFace = 1;
                    if (MirrorMetaData.skipIntro) {
                        actionPressed = true;
                        cutsceneLocked = true;
                        focusActor.attrs[ATTR_STATE] = 0;
                        pendingState = 0;
                        state = 4;
                        continue;
                    }
                    actionPressed = false;
                    cutsceneLocked = false;
                    focusActor.attrs[ATTR_STATE] = 1;
                    focusActor.attrs[ATTR_TASK_TYPE] = 4;
                    this.active = false;
                    changeState(startSlot, this.active, true);
                    param = -1;
                    break stateLoop;
                case 6:
                    actionPressed = false;
                    cutsceneLocked = false;
                    focusActor.attrs[ATTR_STATE] = 1;
                    focusActor.attrs[ATTR_TASK_TYPE] = 5;
                    this.active = false;
                    if (heldKey != NONE) {
                        forceTransition = true;
                        changeState(heldKey, this.active, true);
                        param = -1;
                        break stateLoop;
                    }
                    // With no held key, state 6 falls through to param = -1 and no further change
                    // is made.
                    break;
                case 7:
                    this.autoFace = 1;
                    faceTowards(focusActor.posX);
                    setAction(this.baseFrame + 1);
                    MirrorMetaData.setMenu(5);
                    // pendingExit is consumed once. That entry into state 7 sets the menu but does
                    // not enter or focus the actor.
                    if (pendingExit) {
                        pendingExit = false;
                        param = -1;
                        break stateLoop;
                    }
                    MirrorMetaData.enterActor(focusActor);
                    MirrorMetaData.focusOn(focusActor);
                    param = -1;
                    break stateLoop;
                case 8:
                    this.autoFace = 1;
                    faceTowards(focusActor.posX);
                    setAction(this.baseFrame + 1);
                    focusActor.followActor(hero, true);
                    if (focusActor.rewardFlag == 0) {
                        MirrorMetaData.rewardMode = 0;
                    } else {
                        MirrorMetaData.rewardMode = 1;
                    }
                    MirrorMetaData.setItemLevel(focusActor.itemLevel);
                    markReady(focusActor);
                    param = -1;
                    break stateLoop;
                case 13:
                    this.active = !MirrorMetaData.dialogOpen;
                    if (MirrorMetaData.nextScene != NONE) {
                        forceTransition = true;
                        changeState(MirrorMetaData.nextScene, this.active, false);
                    }
                    break;
                default:
                    break;
            }
            // param = -1 means the case already changed state itself or has nothing more to do.
            param = -1;
            break;
        }
        // The idle and input counters are cleared in every state except 1.
        if (state != 1) {
            idleTicks = 0;
            inputDy = 0;
        }
        if (param != -1) {
            changeState(param, this.active, false);
        }
    }

    final int toScreenX(int shopId) {
        return this.actorType == 4 ? getTableValue(this.attrs[ATTR_STORE_ID], shopId) : lookupValue(shopId);
    }

    public final void commandDeliver(int x, int y, GameActor packageTarget) {
        setOrder(x, y, 0);
        if (this.attrs[ATTR_STATE] == 3) {
            this.attrs[ATTR_CMD_DIRTY] = 1;
            this.attrs[ATTR_ATTACK_STATE] = 7;
            this.attrs[61] = 14;
            this.attrs[ATTR_CMD] = packageTarget.typeId;
        }
    }

    final void queueState(int state) {
        // A state is applied immediately only from state 0. Otherwise the latest request is kept
        // in pendingState, where -1 means none is pending.
        if (currentState == 0) {
            applyState(state);
            pendingState = -1;
            return;
        }
        pendingState = state;
    }

    final void setFacing(int dir) {
        // A negative dir gives a negative remainder and leaves the facing unchanged. For example,
        // -1 % 4 is -1.
        switch (dir % 4) {
            case 0:
                this.autoFace = 1;
                this.direction = 0;
                return;
            case 1:
                this.autoFace = 1;
                this.direction = 1;
                return;
            case 2:
                this.autoFace = 0;
                this.direction = 1;
                return;
            case 3:
                this.autoFace = 0;
                this.direction = 0;
                return;
            default:
                return;
        }
    }

    final void tickTimers(int dt) {
        // Nothing ticks while alertLevel is 0.
        if (this.alertLevel != 0) {
            if (cursorEffect != null) {
                cursorEffect.tick((int) MirrorMetaData.frameDelta);
            }
            int[] iArr = this.attrs;
            iArr[14] = iArr[14] - dt;
            if (this.attrs[14] <= 0) {
                if (this.attrs[2] == 1) {
                    MirrorMetaData.saveData[3332] = 1;
                } else {
                    int[] iArr2 = this.attrs;
                    iArr2[2] = iArr2[2] + 1;
                }
                // 86400000 is the number of milliseconds in 24 hours. levelStat must stay at or
                // below 24 to keep the product within int range.
                this.attrs[14] = 86400000 * levelStat(this.attrs[2], 11);
            }
            // While the level-3 timer runs, the rest of the update is suspended. When it expires,
            // alertLevel becomes -1, so the recomputed alert always counts as a change.
            if (this.alertLevel == 3) {
                int[] iArr3 = this.attrs;
                iArr3[12] = iArr3[12] - dt;
                if (this.attrs[12] <= 0) {
                    this.alertLevel = -1;
                } else {
                    return;
                }
            }
            int[] iArr4 = this.attrs;
            iArr4[11] = iArr4[11] + dt;
            // Only whole minutes are consumed and the remainder is kept. For example, 130000 ms
            // gives 2 minutes with 10000 ms left over.
            if (this.attrs[11] >= 60000) {
                int minutes = this.attrs[11] / 60000;
                this.attrs[11] = this.attrs[11] % 60000;
                int step = MirrorMetaData.gameMode != MirrorMetaData.tutorialMode ? levelStat(this.attrs[2], 10) : 1;
                for (int j = 0; j < 4; j++) {
                    int i = j + 7;
                    this.attrs[i] -= minutes;
                    int timer = levelStat(this.attrs[2], j + 5) * step;
                    // The period is floored at 1 so the refill loop always terminates. Each wrap
                    // adds one unit to the matching resource in attrs[3 + j].
                    if (timer <= 0) {
                        timer = 1;
                    }
                    while (this.attrs[i] < 0) {
                        this.attrs[i] += timer;
                        this.attrs[j + 3]++;
                    }
                    if (this.attrs[j + 3] > frameIndex(j, 2)) {
                        this.attrs[j + 3] = frameIndex(j, 2);
                    }
                }
            }
            int i4 = 0;
            int alert;
            while (true) {
                if (i4 >= 4) {
                    selectItem(-1);
                    if (this.attrs[4] >= frameIndex(1, 2)) {
                        this.attrs[12] = levelStat(this.attrs[2], 9) * 60000;
                        this.attrs[4] = 0;
                        alert = 3;
                    } else {
                        alert = 1;
                    }
                    break;
                }
                // Resource 1 never raises alert 2. Once it reaches its cap it raises alert 3
                // instead, starts attrs[12] as a countdown of levelStat minutes, and resets to 0.
                if (i4 != 1 && this.attrs[i4 + 3] >= frameIndex(i4, 0)) {
                    selectItem(i4);
                    alert = 2;
                    break;
                }
                i4++;
            }
            if (this.alertLevel != alert) {
                this.alertLevel = alert;
                if (bossActor != null) {
                    if (this.alertLevel == 3) {
                        bossActor.changeState(12, true, false);
                    } else if (this.alertLevel == 2) {
                        bossActor.changeState(8, true, false);
                    } else {
                        bossActor.changeState(4, true, false);
                    }
                }
            }
            if (MirrorMetaData.gameVars[0] != 0) {
                return;
            }
            // Bit j of attrs[15] marks that resource j has crossed frameIndex(j, 1). A message is
            // shown only on a crossing, at most once per tick, and only when gameVars[0] is 0.
            for (int j2 = 0; j2 < 4; j2++) {
                if (this.attrs[j2 + 3] < frameIndex(j2, 1)) {
                    int[] iArr7 = this.attrs;
                    iArr7[15] = iArr7[15] & (~(1 << j2));
                } else if ((this.attrs[15] & (1 << j2)) == 0) {
                    int[] iArr8 = this.attrs;
                    iArr8[15] = iArr8[15] | (1 << j2);
                    short s = MirrorMetaData.tableValue(40, 212, j2 + 5);
                    if (s >= 0) {
                        MirrorMetaData.showMessage(s);
                        return;
                    }
                }
            }
        }
    }

    final void resetCounter(int type) {
        // The counter is cleared only once it has reached its threshold. Lower values are left as
        // they are.
        if (this.attrs[type + ATTR_RESOURCES] >= frameIndex(type, 0)) {
            this.attrs[type + ATTR_RESOURCES] = 0;
        }
    }

    public final void setAction(int state) {
        changeState(state, this.active, false);
    }

    final void orderFollow(int toId) {
        this.attrs[5] = toId;
        this.attrs[3] = 1;
        // The id in attrs[5] must resolve to an existing actor through indexOfActor.
        GameActor other = MirrorMetaData.actors[MirrorMetaData.indexOfActor(this.attrs[5])];
        moveTo(other.posX, other.posY);
    }

    final void orderGuard(int plot) {
        this.attrs[5] = plot;
        this.attrs[3] = 2;
        GameActor other = MirrorMetaData.actors[MirrorMetaData.indexOfActor(this.attrs[5])];
        moveTo(other.posX, other.posY);
    }

    final void performAction(int actionNr) {
        switch (actionNr) {
            case 0:
                // The actor is removed only when column 7 of the current quest row is not 1.
                if (MirrorMetaData.tableValue(40, MirrorMetaData.currentQuest, 7) != 1) {
                    MirrorMetaData.removeActor(this);
                    MirrorMetaData.addRelation(this.attrs[ATTR_STORE_ID], 3, (byte) 100);
                }
                return;
            case 1:
                if (this.attrs[38] >= 0) {
                    GameActor target = MirrorMetaData.actors[this.attrs[38]];
                    // Linked actors with different attrs[0] values do not pair, and this actor is
                    // removed. The linked target also runs action 1 unless its attrs[32] already
                    // holds 375.
                    if (this.attrs[0] != target.attrs[0]) {
                        MirrorMetaData.removeActor(this);
                        return;
                    }
                    if (getPassenger() != null) {
                        dropPassenger();
                    }
                    this.coins -= GameEngine.scaleValue(300);
                    if (target.attrs[32] == 375) {
                        setAnimIndex(376, true);
                        attachTo(target);
                    } else {
                        setAnimIndex(375, true);
                        target.performAction(1);
                    }
                    this.attrs[65] = 10000;
                    MirrorMetaData.addRelation(this.attrs[ATTR_STORE_ID], 16, (byte) 1);
                    return;
                }
                MirrorMetaData.removeActor(this);
                return;
            case 2:
                MirrorMetaData.removeActor(this);
                MirrorMetaData.unlockActor(this);
                return;
            case 3:
                MirrorMetaData.removeActor(this);
                MirrorMetaData.openStore();
                return;
            default:
                return;
        }
    }

    public final void spawnFromTable(int spawnId) {
        if (spawnId >= 0) {
            int entry = -1;
            // There is no break, so the last matching row wins. Table coordinates are in tile
            // space and are shifted into fixed point.
            for (int i = 0; i < MirrorMetaData.spawnPoints.length; i++) {
                if (MirrorMetaData.spawnPoints[i][1] == spawnId) {
                    entry = i;
                }
            }
            if (entry >= 0) {
                findPathTo(MirrorMetaData.spawnPoints[entry][2] << 4, MirrorMetaData.spawnPoints[entry][3] << 4);
                if (this.actorType == 4) {
                    // actorType 4 saves its state in attrs[22], switches to state 3, and stops
                    // moving at once within the spawn rectangle. Other types switch the global
                    // state to 9 instead.
                    this.attrs[22] = this.attrs[ATTR_STATE];
                    this.attrs[ATTR_STATE] = 3;
                    stopPath();
                    setRanges(MirrorMetaData.spawnLeft(entry), MirrorMetaData.spawnTop(entry), MirrorMetaData.spawnRight(entry), MirrorMetaData.spawnBottom(entry));
                } else {
                    lastState = currentState;
                    currentState = 9;
                }
                int[] iArr = this.attrs;
                // The spawn entry is kept in attrs[17] for type 3 and in attrs[40] for all other
                // types.
                int i3 = this.actorType == 3 ? 17 : 40;
                iArr[i3] = entry;
            }
        }
    }

    public final void setStateAnimated(int state) {
        setAnimIndex(state, true);
    }

    final void setOffsetFrom(int type, int x, int y) {
        // anchors[type] must be populated. The result is that anchor's draw position plus the
        // projected offset.
        GameActor other = MirrorMetaData.anchors[type];
        int otherPosX = other.drawX;
        int otherPosY = other.drawY;
        this.drawX = otherPosX + MirrorMetaData.projectX(x, y);
        this.drawY = otherPosY + MirrorMetaData.projectY(x, y);
    }

    public final void commandCapture(int x, int y, GameActor victim) {
        setOrder(x, y, 0);
        if (this.attrs[ATTR_STATE] == 3) {
            this.attrs[ATTR_CMD_DIRTY] = 1;
            this.attrs[ATTR_ATTACK_STATE] = 7;
            this.attrs[61] = 16;
            if (victim != null) {
                this.attrs[ATTR_CMD] = victim.typeId;
            } else {
                this.attrs[ATTR_CMD] = -1;
            }
        }
    }
}
