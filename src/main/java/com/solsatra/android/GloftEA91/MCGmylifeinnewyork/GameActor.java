/*
 * Every kind of game object is a GameActor, and actorType decides how initType fills its attrs
 * slots: the player-controlled hero (type 3), non-player characters (type 4), trigger zones (type
 * 5), buildings (type 23), floating event labels (type 26) and several tile and decoration kinds.
 * Live actors sit in six doubly linked lists (actorLists), and tickAll runs destroy, the per-frame
 * update, over each of them. In that update the hero reads input, moves in 1/16-pixel positions
 * through canStepTo and picks its interaction target in updateNearbyTargets, while type-4 actors
 * run the state machine held in attrs[21]. The hero's own state lives in statics (currentState,
 * pendingState, currentLevel, focusActor) that applyState, queueState and setCurrentLevel change.
 * For drawing, prepareDraw sorts visible actors into list 3 by depth, and drawUnit, drawSelf and
 * drawActor render them; the first update or draw of an actor runs its one-time setup in
 * refreshPath.
 */
package com.solsatra.android.GloftEA91.MCGmylifeinnewyork;

import java.lang.reflect.Array;

import javax.microedition.controls.Graphics;

final class GameActor implements TableConstants {
    /**
     * Indices into attrs. For type-4 actors, which have 66 slots: 21 is the state the type-4
     * update switches on, 22 the state saved when a walk starts, 23 the sub-state used in state 1,
     * 26 the selector runCommand reads, 32 the default action, 60 a target id, 61 a queued command
     * and 63 the flag isFlagged reads. ATTR_RESOURCES is the base of the four counters that
     * addResource and tickTimers use, and ATTR_STORE_ID is the state record id.
     */
    static final int ATTR_STATE = 21;
    private static final int ATTR_TASK_TYPE = 23;
    private static final int ATTR_ATTACK_STATE = 26;
    private static final int ATTR_TARGET_STATE = 32;
    static final int ATTR_CMD = 60;
    private static final int ATTR_CMD_DIRTY = 63;
    private static final int ATTR_RESOURCES = 3;
    private static final int ATTR_STORE_ID = 18;
    /**
     * The type-4 actor the hero is dealing with. The interaction key in the hero update sets it,
     * and applyState states 5 to 8 turn the hero towards it and drive its state.
     */
    public static GameActor focusActor;
    /**
     * initType sets this for each new type-3 actor, so the most recently created one is the hero
     * that every static routine here reads.
     */
    public static GameActor hero;
    static int startSlot;
    /**
     * currentState is the hero state that applyState last entered and that the hero branch of
     * destroy switches on. pendingState is the state to enter once a walk or an action ends (-1
     * for none), and lastState is set by applyState.
     */
    static int currentState;
    static int pendingState;
    static int lastState;
    /**
     * idleTicks and inputDy hold the hero's horizontal and vertical step for this frame, in
     * position units (1/16 pixel). The input code sets them, and every applyState call except one
     * for state 1 zeroes both.
     */
    static int idleTicks;
    static int heldKey;
    static int inputDy;
    static int nextSlot;
    public static boolean forceTransition;
    /**
     * Animation id meaning no animation. heldKey, sideTarget, upTarget and the scene animations
     * are compared with it before a track is started.
     */
    static final int NONE = SoundPlayer.noSound;
    static boolean actionPressed;
    static boolean cutsceneLocked;
    static boolean pendingExit;
    /**
     * Typed id of the actor or zone the hero would interact with, or -1 for none. Only
     * setCurrentLevel changes it, and lastTargetId keeps the value from before the latest call.
     */
    static int currentLevel;
    static int lastTargetId;
    static int levelMode;
    static int homeRow;
    /**
     * Scratch state for the candidate search in updateNearbyTargets: the best distance found so
     * far, and whether a candidate the hero faces has been seen.
     */
    public static int nearestDistance;
    public static boolean hasNearest;
    /**
     * While this is true, setCurrentLevel ignores every call. setLevel lifts it for one assignment
     * and then sets it again, so the chosen target stays fixed.
     */
    public static boolean paused;
    public static boolean aiChase;
    /**
     * flagSlot and valueIndex are attrs indices shared by every actor. setFrame(int) writes them;
     * drawSelf, isParentReady and the zone interaction read flagSlot.
     */
    static int flagSlot;
    static int valueIndex;
    static GameActor bossActor;
    static SoundPlayer cursorEffect;
    public static int lastEffect;
    Level frame;
    /**
     * Track player for this actor's animation. setAnimation and setVisible select tracks on it,
     * and destroy advances it by the frame time.
     */
    SoundPlayer sprite;
    /**
     * Created by the first findPathTo. Points are consumed from the end, pathStep counts how many
     * have been passed, and a pathLength of -1 means there is no path.
     */
    private TilePathFinder path;
    int alertLevel;
    int spriteHandle;
    int flags;
    int pathStep;
    /**
     * posX and posY are in 1/16 pixel. drawX and drawY hold the same place in whole pixels and are
     * recomputed from them after each update.
     */
    int posX;
    short typeId;
    int posY;
    int actorType;
    int drawX;
    /**
     * Per-type data slots. Their count and meaning depend on actorType and are set up in initType.
     */
    int[] attrs;
    /**
     * autoFace (0 or 1) and direction (0 or 1) together give one of four facings (see getFacing).
     * direction 1 means the actor faces smaller x, which is how updateFacingX sets it.
     */
    int autoFace;
    int direction;
    int drawY;
    int interactable;
    /**
     * Rectangle as left, top, right, bottom. Draw routines test it against the view before
     * drawing.
     */
    int[] bounds;
    /**
     * Tile column and row of the actor. setTile and setPalette write them, and setTile first
     * copies the old pair into prevBoundsX and prevBoundsY.
     */
    int boundsX;
    int boundsY;
    int itemLevel;
    int rewardFlag;
    /**
     * Zone or layer the actor belongs to, or -1 for none. Draw routines skip the actor unless this
     * matches the current layer or zone.
     */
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
    /**
     * Horizontal pixel offset of the selection marker that drawSelf draws. For type 5 it comes
     * from attrs[15], sign-extended from 16 bits.
     */
    int cmdFlag = 0;
    SoundPlayer bubble = null;

    // Updates the reactions of nearby pedestrians and picks the actor to highlight near (x, y).
    private static boolean updateNearbyTargets(int x, int y) {
        // In hero states 3 and 7 all of this is skipped and no target change is reported.
        if (currentState != 3 && currentState != 7) {
            // gameVars[39] is the number of pedestrians; they are visited from the last one down
            // to index 0.
            int index = Game.gameVars[39];
            while (true) {
                index--;
                if (index < 0) {
                    break;
                }
                GameActor pedestrian = Game.pedestrians[index];
                if (!pedestrian.dead) {
                    int distance = Game.distanceSq(hero.posX, hero.posY, pedestrian.posX, pedestrian.posY);
                    // Only pedestrians whose distanceSq from the hero is at most 57600 take part.
                    // At 10000 or less they may also choose a new reaction.
                    if (distance <= 57600) {
                        int previousAction = pedestrian.attrs[30];
                        int action = -1;
                        if (distance <= 10000) {
                            // attrs[56] is a per-pedestrian countdown. At zero or below, a new
                            // reaction is assessed and the countdown is reset to between 100 and
                            // 299. Otherwise it drops by the frame time and the current action
                            // attrs[30] is kept, so a reaction changes at most once per countdown.
                            if (pedestrian.attrs[56] <= 0) {
                                if (aiChase) {
                                    // A reaction is taken only when its strength reaction[1]
                                    // reaches the pedestrian's threshold attrs[37], which initType
                                    // sets to 10. With aiChase off, no reaction is chosen.
                                    int[] reaction = Game.assessReaction(pedestrian, distance);
                                    if (reaction[1] >= pedestrian.attrs[37]) {
                                        action = reaction[0];
                                    }
                                } else {
                                    action = -1;
                                }
                                pedestrian.attrs[56] = Game.abs(Game.random.nextInt() % 200) + 100;
                            } else {
                                pedestrian.attrs[56] -= (int) Game.frameDelta;
                                action = pedestrian.attrs[30];
                            }
                        }
                        // With no reaction chosen, the pedestrian falls back to its default action
                        // attrs[32].
                        if (action < 0) {
                            action = pedestrian.attrs[32];
                        }
                        pedestrian.setActionState(action);
                        if (pedestrian.attrs[30] != 2) {
                            // The pedestrian may have left its default action, belong to a group,
                            // be in game mode 0 and have a mode that findTargetIndex finds for its
                            // action. Then every idle, non-engaged member of the group not yet in
                            // state 11 is moved to state 11 and has its animation advanced. The
                            // group is a ring of actors linked through attrs[38] as indices into
                            // Game.actors.
                            if (pedestrian.attrs[30] != pedestrian.attrs[32] && pedestrian.attrs[38] >= 0
                                    && Game.gameVars[0] == 0 && findTargetIndex(pedestrian) >= 0) {
                                // walk the linked group and make its idle members follow
                                GameActor member = Game.actors[pedestrian.attrs[38]];
                                do {
                                    if (!member.engaged && member.attrs[30] == member.attrs[32] && member.attrs[ATTR_STATE] != 11) {
                                        member.attrs[ATTR_STATE] = 11;
                                        advanceStep(member);
                                    }
                                    member = Game.actors[member.attrs[38]];
                                } while (member != pedestrian && member != null);
                            }
                            // A free pedestrian can be switched into sequence state 8 from step 0.
                            // It must not already be in state 8, must not be walking (state 3),
                            // and its attrs[34] must be none of 2, 3 and 4. attrs[36] remembers
                            // the state to return to, which is 10 when an action attrs[40] is
                            // stored.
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
                                // continue skips the second check below for this pedestrian.
                                continue;
                            }
                            // Otherwise, a change of action this frame restarts the sequence at
                            // step 0, except for the actor the hero is already focused on.
                            if (previousAction != pedestrian.attrs[30] && pedestrian.attrs[ATTR_STATE] != 8
                                    && Game.gameVars[0] == 0 && pedestrian != focusActor) {
                                pedestrian.attrs[ATTR_STATE] = 8;
                                pedestrian.attrs[31] = 0;
                                pedestrian.attrs[34] = 2;
                            }
                        }
                    }
                }
            }
            // x and y are positions in 1/16 pixel; they are turned into pixels and then into the
            // tile under the probe point.
            int tileCol = Game.toTileCol(x >> 4, y >> 4);
            int tileRow = Game.toTileRow(x >> 4, y >> 4);
            boolean found = false;
            int previousLevel = currentLevel;
            // A type-5 zone of kind 2 (attrs[5]) that is enabled (flag 0x1000) and whose footprint
            // covers the tile wins outright, and the pedestrian search below is skipped.
            int slot = Game.gameVars[3];
            while (true) {
                slot--;
                if (slot < 0) {
                    break;
                }
                GameActor object = Game.actors[slot];
                if (object == null || object.actorType != 5) {
                    continue;
                }
                if (object.attrs[5] == 2 && (object.flags & 0x1000) != 0
                        && Game.inFootprint(tileCol, tileRow, object.boundsX, object.boundsY, object.attrs[6] - 1, object.attrs[7] - 1)) {
                    setCurrentLevel(object.typeId);
                    found = true;
                    break;
                }
            }
            if (!found) {
                // Otherwise the target is the nearest interactable pedestrian within 640 in x and
                // 320 in y of the probe point, preferring those the hero faces. Example: a
                // pedestrian behind the hero at distance 100 is taken first, but hasNearest stays
                // false, so a facing one met later at 500 replaces it. Once a facing one is found,
                // pedestrians behind are ignored.
                nearestDistance = Integer.MAX_VALUE;
                hasNearest = false;
                int candidateIndex = Game.gameVars[39];
                while (true) {
                    candidateIndex--;
                    if (candidateIndex < 0) {
                        break;
                    }
                    GameActor candidate = Game.pedestrians[candidateIndex];
                    if (!candidate.dead && candidate.interactable != 0
                            && Game.inArea(x, y, candidate.posX - 640, candidate.posY - 320, candidate.posX + 640, candidate.posY + 320)) {
                        GameActor player = hero;
                        // A candidate counts as faced when it lies on the side the hero looks to:
                        // at smaller or equal x for direction 1, at greater or equal x for
                        // direction 0.
                        boolean facing = player.direction == 1 && candidate.posX <= player.posX
                                || player.direction == 0 && candidate.posX >= player.posX;
                        boolean closer;
                        if (facing || !hasNearest) {
                            if (facing && !hasNearest) {
                                nearestDistance = Game.distanceSq(player.posX, player.posY, candidate.posX, candidate.posY);
                                hasNearest = true;
                                closer = true;
                            } else {
                                int distance = Game.distanceSq(player.posX, player.posY, candidate.posX, candidate.posY);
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
                            // While the hero stands or walks (states 0 and 1), the closer
                            // candidate becomes the target at once. In other states, a candidate
                            // equal to the target from before this call restores lastTargetId
                            // instead.
                            if (currentState == 0 || currentState == 1) {
                                setCurrentLevel(candidate.typeId);
                                continue;
                            }
                            if (previousLevel == candidate.typeId) {
                                setCurrentLevel(lastTargetId);
                            }
                        }
                    }
                }
                // When no zone or pedestrian is found, the pause lock is lifted and the target is
                // cleared.
                if (!found) {
                    paused = false;
                    setCurrentLevel(-1);
                }
                // A true result from Game.checkTarget is passed up; destroy then leaves the hero
                // where it is for this frame.
                if (Game.checkTarget(previousLevel)) {
                    return true;
                }
                // A newly chosen type-4 target is activated by the game, unless gameVars[0] is 1
                // or 2.
                if (previousLevel != currentLevel && currentLevel > 0) {
                    GameActor target = Game.actors[Game.indexOfActor(currentLevel)];
                    if (target.actorType == 4 && Game.gameVars[0] != 2 && Game.gameVars[0] != 1) {
                        Game.activateActor(target, false);
                        return false;
                    }
                }
                return false;
            }
            return false;
        }
        return false;
    }

    /**
     * Tests a tile against this actor's footprint, which starts at boundsX, boundsY and has size
     * attrs[6] by attrs[7]; the sizes are passed reduced by one.
     */
    private boolean containsPoint(int x, int y) {
        return Game.inFootprint(x, y, this.boundsX, this.boundsY, this.attrs[6] - 1, this.attrs[7] - 1);
    }

    // Screen x of the next path step; the hero's last step stays within 400 of the focus actor.
    private int computeApproachX(boolean clampToFocus) {
        // The point read is pathLength - pathStep, the same one computeTargetY reads. So pathStep
        // 0 reads the last point stored, and the final step reads point 0.
        int step = path.pathLength - pathStep;
        // The tile's screen x plus 2 pixels, shifted into position units.
        int targetX = (Game.tileToScreenX(path.getPathX(step), path.getPathY(step)) + 2) << 4;
        // This applies only on the hero's final point, and only when asked. The result is kept
        // within 400 units (25 pixels) of the focus actor, on the hero's side. Example: with the
        // hero left of a focus actor at 2000 and the point at 1500, the result is max(1500, 1600)
        // = 1600.
        if (this == hero && clampToFocus && step == 0 && focusActor != null) {
            if (posX < focusActor.posX) {
                targetX = Math.max(targetX, focusActor.posX - 400);
            } else {
                targetX = Math.min(targetX, focusActor.posX + 400);
            }
        }
        return targetX;
    }

    /**
     * Walks to (x, y) and queues command 19. attrs[26] = 7 makes runCommand turn attrs[61] into
     * the next state: 19 is kept unless isReady holds, and state 19 then plays a random sequence
     * from table 40 starting at row 118. attrs[63] = 1 makes isFlagged true, so the penalty checks
     * in updateCoins also cancel the actor's interaction.
     */
    public final void commandFlee(int x, int y) {
        setOrder(x, y, 0);
        if (this.attrs[ATTR_STATE] == 3) {
            this.attrs[ATTR_CMD_DIRTY] = 1;
            this.attrs[ATTR_ATTACK_STATE] = 7;
            this.attrs[61] = 19;
            this.attrs[ATTR_CMD] = -1;
        }
    }

    /**
     * Queues command 21 the same way. runCommand answers 21 by setting dead and resetting the
     * state, so the actor is no longer updated or drawn.
     */
    public final void commandAttack(int x, int y) {
        setOrder(x, y, 0);
        if (this.attrs[ATTR_STATE] == 3) {
            this.attrs[ATTR_CMD_DIRTY] = 1;
            this.attrs[ATTR_ATTACK_STATE] = 7;
            this.attrs[61] = 21;
            this.attrs[ATTR_CMD] = -1;
        }
    }

    /**
     * Queues command 23, which runCommand keeps unless isReady holds. State 23 plays the sequence
     * held in the partner's attrs[6].
     */
    public final void commandGuard(int x, int y) {
        setOrder(x, y, 0);
        if (this.attrs[ATTR_STATE] == 3) {
            this.attrs[ATTR_CMD_DIRTY] = 1;
            this.attrs[ATTR_ATTACK_STATE] = 7;
            this.attrs[61] = 23;
            this.attrs[ATTR_CMD] = -1;
        }
    }

    /**
     * Queues command 25, which runCommand keeps unless isReady holds. State 25 plays sequence 390
     * and then moves into sequence state 8.
     */
    public final void commandRetreat(int x, int y) {
        setOrder(x, y, 0);
        if (this.attrs[ATTR_STATE] == 3) {
            this.attrs[ATTR_CMD_DIRTY] = 1;
            this.attrs[ATTR_ATTACK_STATE] = 7;
            this.attrs[61] = 25;
            this.attrs[ATTR_CMD] = -1;
        }
    }

    /**
     * Draws frame attrs[6] in palette attrs[7] at the projection of (x, y) from the screen origin.
     * bounds are relative to that point here, so the clip rectangle is shifted by it before the
     * overlap test. An actor with any of bits 0xe set is drawn only when it shares a bit with
     * Game.visibleFlags.
     */
    final void drawHighlight(int x, int y) {
        if (this.ownerType == Game.currentLayer && !this.dead
                && ((this.flags & 14) == 0 || (this.flags & Game.visibleFlags) != 0)) {
            int scrPosX = Game.screenOrigin.drawX + Game.projectX(x, y);
            int scrPosY = Game.screenOrigin.drawY + Game.projectY(x, y);
            if (GameEngine.rectIntersects(this.bounds, Game.clipLeft - scrPosX, Game.clipTop - scrPosY,
                    Game.clipRight - scrPosX, Game.clipBottom - scrPosY)) {
                this.frame.setPalette(this.attrs[7]);
                this.frame.drawFrame(GameEngine.graphics, this.attrs[6], 0, scrPosX - Game.cameraX, scrPosY - Game.cameraY, 0);
            }
        }
    }

    final void playAnimation(int animId, int option) {
        this.sprite.setTrack(animId, option);
    }

    /**
     * Queues command 18, which runCommand keeps unless isReady holds. State 18 plays a sequence
     * from table 40 starting at row 98.
     */
    public final void commandPatrol(int x, int y) {
        setOrder(x, y, 0);
        if (this.attrs[ATTR_STATE] == 3) {
            this.attrs[ATTR_CMD_DIRTY] = 1;
            this.attrs[ATTR_ATTACK_STATE] = 7;
            this.attrs[61] = 18;
            this.attrs[ATTR_CMD] = -1;
        }
    }

    /**
     * Adds to counter attrs[3 + type] and caps it at frameIndex(type, 2), which is column type * 3
     * + 7 of row 210 in table 40. Negative amounts are ignored, not subtracted. Example: counter
     * 8, amount 5 and cap 10 give 10.
     */
    final void addResource(int type, int amount) {
        if (amount >= 0) {
            this.attrs[type + ATTR_RESOURCES] += amount;
            if (this.attrs[type + ATTR_RESOURCES] > frameIndex(type, 2)) {
                this.attrs[type + ATTR_RESOURCES] = frameIndex(type, 2);
            }
        }
    }

    public final void findPathTo(int destX, int destY) {
        // Positions are shifted down to pixels and converted to tiles for the search.
        int srcX = this.posX >> 4;
        int srcY = this.posY >> 4;
        int dstX = destX >> 4;
        int dstY = destY >> 4;
        // The finder is created once per actor over the shared collision map and then reused.
        if (this.path == null) {
            this.path = new TilePathFinder();
            this.path.init(Game.collisionMap, Game.mapCols, Game.mapRows);
        }
        // pathStep restarts at 0, so the walk begins at the new path's first point, which is the
        // last one stored.
        this.pathStep = 0;
        int srcCol = Game.toTileCol(srcX, srcY);
        int srcRow = Game.toTileRow(srcX, srcY);
        int dstCol = Game.toTileCol(dstX, dstY);
        int dstRow = Game.toTileRow(dstX, dstY);
        // the destination tile is freed while searching so the path may end on it
        boolean makeFree = Game.isBlocked(dstX, dstY);
        if (makeFree) {
            Game.setBlocked(dstX, dstY, false);
        }
        this.path.findPath(srcCol, srcRow, dstCol, dstRow);
        if (makeFree) {
            Game.setBlocked(dstX, dstY, true);
        }
    }

    final void pairWith(GameActor target) {
        followActor(target, true);
    }

    /**
     * Copies the first 15 attribute values and loads the matching sprite. The source is either the
     * save data (asWarrior, which also sets flag 4) or a 246-byte record of the NPC table starting
     * one byte in.
     */
    final void loadStats(boolean asWarrior, boolean ignoreIndex, int type, int index, boolean idleImediately) {
        int entry = 97;
        int i = 0;
        if (asWarrior) {
            this.flags |= 4;
            this.spriteHandle = Game.loadSprite(Game.saveData, 0, 0);
            for (; i < 15; i++) {
                this.attrs[i] = Game.saveData[i];
            }
        } else {
            int iW;
            search: {
                // With ignoreIndex, the first of the 97 entries that has both NPC flags 9 and 10
                // is used; breaking out of the labelled block skips the fallback to type. If none
                // matches, type is used.
                if (ignoreIndex) {
                    for (iW = 0; iW < 97; iW++) {
                        if (Game.hasNpcFlag(iW, 9) && Game.hasNpcFlag(iW, 10)) {
                            break search;
                        }
                    }
                }
                iW = type;
            }
            // A negative choice is reported, and record 97 is read instead.
            if (iW < 0) {
                Game.reportMissing(97, index);
            } else {
                entry = iW;
            }
            this.spriteHandle = Game.loadSprite(Game.npcTable, entry * 246 + 1, 0);
            int offset = entry * 246 + 1;
            while (i < 15) {
                this.attrs[i] = Game.npcTable[offset + i];
                i++;
            }
        }
        // idleImediately only sets direction 1.
        if (idleImediately) {
            this.direction = 1;
        }
    }

    final void changeStateSilent(int state) {
        setAnimation(state, false, false);
    }

    /**
     * A change of action clears lastEffect and stops the speech bubble track.
     */
    public final void setActionState(int action) {
        if (action != this.attrs[30]) {
            lastEffect = -1;
            this.bubble.setTrack(SoundPlayer.noSound, -1);
        }
        this.attrs[30] = action;
    }

    /**
     * Stores the frame index in attrs[valueIndex], and in attrs[flagSlot] the table 39 column 16
     * value for it, or -1 when the index is negative. drawSelf draws the selection marker only
     * while attrs[flagSlot] is 0.
     */
    final void setFrame(int frameIndex) {
        this.attrs[valueIndex] = frameIndex;
        if (frameIndex >= 0) {
            this.attrs[flagSlot] = Game.tableValue(39, frameIndex, 16);
        } else {
            this.attrs[flagSlot] = -1;
        }
    }

    /**
     * Enters hero state `state`, picks the animation for it and updates the shared hero statics.
     * Each branch either breaks out of the labelled loop with param set, or reaches the end of the
     * loop with param -1. Only state 5 with skipIntro loops again, re-running the switch as state
     * 4. The animation in param is started last, unless param is -1.
     */
    final void applyState(int state) {
        int param = 5;
        stateLoop: while (true) {
            if (state != lastState) {
                lastState = state;
            }
            currentState = state;
            switch (state) {
                case 0:
                case 4:
                    levelMode = 0;
                    // With saveData[2983] above 0, param keeps its initial value 5 and that
                    // animation plays. Otherwise an idle animation is chosen: patrolFallback + 1
                    // on a random pick, a special slot when baseFrame is 0 and Game.checkCondition
                    // agrees, or else baseFrame + 1.
                    if (Game.saveData[2983] <= 0) {
                        if (Game.randomRange(10) > 80) {
                            param = this.patrolFallback + 1;
                        } else if (this.baseFrame == 0 && Game.checkCondition(true)) {
                            param = Game.specialSlots[Game.specialIndex];
                        } else {
                            param = this.baseFrame + 1;
                        }
                    }
                    // Standing still clears the movement deltas and levelMode; the input code
                    // counts levelMode up to 4 while slowed.
                    idleTicks = 0;
                    inputDy = 0;
                    this.active = true;
                    break stateLoop;
                case 1:
                    // Walking picks one of four animations by facing, through pickTarget. It uses
                    // the fixed set 8/9 when saveData[2983] is above 0, sometimes the alternate
                    // patrol set when patrolX equals homeRow, and otherwise the patrol set.
                    if (Game.saveData[2983] > 0) {
                        param = pickTarget(8, 9, 8, 9);
                    } else if (this.patrolX == homeRow && Game.randomRange(10) > 80) {
                        param = pickTarget(this.altPatrolX, this.altPatrolX + 1, this.altPatrolY, this.altPatrolY + 1);
                    } else {
                        param = pickTarget(this.patrolX, this.patrolX + 1, this.patrolY, this.patrolY + 1);
                    }
                    this.active = true;
                    break stateLoop;
                case 2:
                    this.active = false;
                    // Both branches play on the hero and leave param at -1, so nothing is started
                    // again at the end.
                    if (nextSlot >= 0) {
                        hero.setAnimation(nextSlot, this.active, false);
                        param = -1;
                        break stateLoop;
                    }
                    hero.setAnimation(this.baseFrame + 1, this.active, false);
                    param = -1;
                    break stateLoop;
                case 5:
                    // Turns to face the focus actor. With skipIntro, the intro is marked done, the
                    // focus actor returns to state 0 and the loop re-enters as state 4. Otherwise
                    // the focus actor waits in state 1 with sub-state 4, where it starts
                    // sideTarget once sideDelay runs out.
                    updateFacingX(focusActor.posX);
                    this.autoFace = 1;
                    if (Game.skipIntro) {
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
                    setAnimation(startSlot, this.active, true);
                    param = -1;
                    break stateLoop;
                case 6:
                    // Works like state 5, but with sub-state 5, which starts upTarget once upDelay
                    // runs out. A held animation is played with forceTransition; without one, the
                    // switch's break leaves param at -1.
                    actionPressed = false;
                    cutsceneLocked = false;
                    focusActor.attrs[ATTR_STATE] = 1;
                    focusActor.attrs[ATTR_TASK_TYPE] = 5;
                    this.active = false;
                    if (heldKey != NONE) {
                        forceTransition = true;
                        setAnimation(heldKey, this.active, true);
                        param = -1;
                        break stateLoop;
                    }
                    break;
                case 7:
                    // Opens menu 5 facing the focus actor. pendingExit uses up one call without
                    // entering the actor.
                    this.autoFace = 1;
                    updateFacingX(focusActor.posX);
                    setAction(this.baseFrame + 1);
                    Game.setMenu(5);
                    if (pendingExit) {
                        pendingExit = false;
                        param = -1;
                        break stateLoop;
                    }
                    Game.enterActor(focusActor);
                    Game.focusOn(focusActor);
                    param = -1;
                    break stateLoop;
                case 8:
                    // Turns the focus actor towards the hero and sets reward mode 0 or 1 from its
                    // rewardFlag and the item level from its itemLevel. markReady puts its idle
                    // group members into wait state 12.
                    this.autoFace = 1;
                    updateFacingX(focusActor.posX);
                    setAction(this.baseFrame + 1);
                    focusActor.followActor(hero, true);
                    if (focusActor.rewardFlag == 0) {
                        Game.rewardMode = 0;
                    } else {
                        Game.rewardMode = 1;
                    }
                    Game.setItemLevel(focusActor.itemLevel);
                    markReady(focusActor);
                    param = -1;
                    break stateLoop;
                case 13:
                    // The hero is active only while no dialog is open; the next scene's animation,
                    // if there is one, is forced.
                    this.active = !Game.dialogOpen;
                    if (Game.nextScene != NONE) {
                        forceTransition = true;
                        setAnimation(Game.nextScene, this.active, false);
                    }
                    break;
                default:
                    break;
            }
            param = -1;
            break;
        }
        // Every state except walking (1) zeroes the movement deltas, so the hero stops.
        if (state != 1) {
            idleTicks = 0;
            inputDy = 0;
        }
        if (param != -1) {
            setAnimation(param, this.active, false);
        }
    }

    /**
     * Returns the value for shopId. For type 4 it comes from the state record named by attrs[18],
     * with getTableValue mapping the id to a column; otherwise it comes from the record data at
     * offset 39.
     */
    final int toScreenX(int shopId) {
        return this.actorType == 4 ? getTableValue(this.attrs[ATTR_STORE_ID], shopId) : lookupValue(shopId);
    }

    /**
     * Queues command 14 with the package target's id. runCommand picks state 15 (finishGroup) when
     * this actor is not ready and the target is a type-4 actor not already in state 15. It keeps
     * 14 when the target is already in 15, and resets otherwise. State 14 pairs both actors on a
     * random pair of sequences.
     */
    public final void commandDeliver(int x, int y, GameActor packageTarget) {
        setOrder(x, y, 0);
        if (this.attrs[ATTR_STATE] == 3) {
            this.attrs[ATTR_CMD_DIRTY] = 1;
            this.attrs[ATTR_ATTACK_STATE] = 7;
            this.attrs[61] = 14;
            this.attrs[ATTR_CMD] = packageTarget.typeId;
        }
    }

    /**
     * Applies the state at once, and clears pendingState, only while the hero is idle (state 0).
     * Otherwise the state is kept in pendingState, which the walking state applies when the path
     * ends.
     */
    final void queueState(int state) {
        if (currentState == 0) {
            applyState(state);
            pendingState = -1;
            return;
        }
        pendingState = state;
    }

    /**
     * Inverse of getFacing: 0 is (autoFace 1, direction 0), 1 is (1, 1), 2 is (0, 1) and 3 is (0,
     * 0), so setFacing(getFacing()) changes nothing. Example: 6 % 4 = 2 gives autoFace 0 and
     * direction 1. A negative dir leaves a negative remainder and changes neither field.
     */
    final void setFacing(int dir) {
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

    /**
     * Advances the timers of an actor whose alert level was started by triggerAlert; dt is in
     * milliseconds. Handled in order: a day countdown, a cooldown during alert 3, minute-based
     * counters, a new alert level and messages.
     */
    final void tickTimers(int dt) {
        if (this.alertLevel != 0) {
            if (cursorEffect != null) {
                cursorEffect.updateTrack((int) Game.frameDelta);
            }
            int[] iArr = this.attrs;
            // attrs[14] counts down to the next step of attrs[2]. At value 1 no further step is
            // taken and saveData[3332] is set instead. The countdown restarts at a whole number of
            // days: 86400000 ms times a stat level.
            iArr[14] = iArr[14] - dt;
            if (this.attrs[14] <= 0) {
                if (this.attrs[2] == 1) {
                    Game.saveData[3332] = 1;
                } else {
                    int[] iArr2 = this.attrs;
                    iArr2[2] = iArr2[2] + 1;
                }
                this.attrs[14] = 86400000 * Game.getStatLevel(this.attrs[2], 11);
            }
            // During alert 3, attrs[12] counts down and nothing else updates. When it expires the
            // level becomes -1 and the rest of the method runs, which chooses a new level.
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
            // attrs[11] accumulates milliseconds; each whole minute is taken out and subtracted
            // from the four counters attrs[7..10]. Each time a counter drops below zero, it is
            // refilled by its period (a stat level times step, at least 1) and the matching
            // attrs[3..6] goes up by one, capped. Example: counter 0, 5 minutes, period 2 gives
            // -5, -3, -1, 1, so three increments.
            iArr4[11] = iArr4[11] + dt;
            if (this.attrs[11] >= 60000) {
                int minutes = this.attrs[11] / 60000;
                this.attrs[11] = this.attrs[11] % 60000;
                // Outside the tutorial mode, the period is scaled by stat 10 of attrs[2].
                int step = Game.gameMode != Game.tutorialMode ? Game.getStatLevel(this.attrs[2], 10) : 1;
                for (int j = 0; j < 4; j++) {
                    int i = j + 7;
                    this.attrs[i] -= minutes;
                    int timer = Game.getStatLevel(this.attrs[2], j + 5) * step;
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
            // Picks the level: 2 for the first counter other than attrs[4] at or over its
            // threshold, with the cursor effect showing that counter. Otherwise 3 when attrs[4]
            // has reached its cap, which also starts the attrs[12] cooldown in minutes and empties
            // attrs[4]. Otherwise 1.
            int resource = 0;
            int alert;
            while (true) {
                if (resource >= 4) {
                    selectItem(-1);
                    if (this.attrs[4] >= frameIndex(1, 2)) {
                        this.attrs[12] = Game.getStatLevel(this.attrs[2], 9) * 60000;
                        this.attrs[4] = 0;
                        alert = 3;
                    } else {
                        alert = 1;
                    }
                    break;
                }
                if (resource != 1 && this.attrs[resource + 3] >= frameIndex(resource, 0)) {
                    selectItem(resource);
                    alert = 2;
                    break;
                }
                resource++;
            }
            // Only a change of level re-animates the boss actor: animation 12 for level 3, 8 for
            // level 2, 4 otherwise.
            if (this.alertLevel != alert) {
                this.alertLevel = alert;
                if (bossActor != null) {
                    if (this.alertLevel == 3) {
                        bossActor.setAnimation(12, true, false);
                    } else if (this.alertLevel == 2) {
                        bossActor.setAnimation(8, true, false);
                    } else {
                        bossActor.setAnimation(4, true, false);
                    }
                }
            }
            // Messages are shown only in game mode 0. Bit j of attrs[15] marks that counter j has
            // crossed frameIndex(j, 1), so its message shows once per crossing and is re-armed
            // when the counter falls back below. At most one message is shown per call.
            if (Game.gameVars[0] != 0) {
                return;
            }
            for (int j2 = 0; j2 < 4; j2++) {
                if (this.attrs[j2 + 3] < frameIndex(j2, 1)) {
                    int[] iArr7 = this.attrs;
                    iArr7[15] = iArr7[15] & (~(1 << j2));
                } else if ((this.attrs[15] & (1 << j2)) == 0) {
                    int[] iArr8 = this.attrs;
                    iArr8[15] = iArr8[15] | (1 << j2);
                    short messageId = Game.tableValue(40, 212, j2 + 5);
                    if (messageId >= 0) {
                        Game.showMessage(messageId);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Empties counter attrs[3 + type] only once it has reached its threshold frameIndex(type, 0).
     */
    final void resetCounter(int type) {
        if (this.attrs[type + ATTR_RESOURCES] >= frameIndex(type, 0)) {
            this.attrs[type + ATTR_RESOURCES] = 0;
        }
    }

    public final void setAction(int state) {
        setAnimation(state, this.active, false);
    }

    /**
     * Stores the actor to follow in attrs[5] with mode 1 in attrs[3], then walks to where that
     * actor stands now. The type-19 update chases it again through Game.computeChase once the wait
     * in attrs[4] runs out. A blocked hero may swap places with such a follower.
     */
    final void orderFollow(int toId) {
        this.attrs[5] = toId;
        this.attrs[3] = 1;
        GameActor other = Game.actors[Game.indexOfActor(this.attrs[5])];
        moveTo(other.posX, other.posY);
    }

    /**
     * Same as orderFollow, but with mode 2, which the type-19 update does not chase.
     */
    final void orderGuard(int plot) {
        this.attrs[5] = plot;
        this.attrs[3] = 2;
        GameActor other = Game.actors[Game.indexOfActor(this.attrs[5])];
        moveTo(other.posX, other.posY);
    }

    /**
     * Runs action actionNr on this actor. 0 removes it and adds relation 100 of kind 3, unless
     * table 40's column 7 for the current quest is 1. 2 removes and unlocks it; 3 removes it and
     * opens the store.
     */
    final void performAction(int actionNr) {
        switch (actionNr) {
            case 0:
                if (Game.tableValue(40, Game.currentQuest, 7) != 1) {
                    Game.removeActor(this);
                    Game.addRelation(this.attrs[ATTR_STORE_ID], 3, (byte) 100);
                }
                return;
            case 1:
                // Action 1 needs a partner in attrs[38]; with no partner or a different attrs[0],
                // the actor is removed. Otherwise it drops its carrier, loses 300 coins and plays
                // 376 or 375; with 375 it also runs the action on the partner. attrs[65] = 10000
                // starts the countdown that updateCoins runs down before playing 377 and 378 on
                // the pair.
                if (this.attrs[38] >= 0) {
                    GameActor target = Game.actors[this.attrs[38]];
                    if (this.attrs[0] != target.attrs[0]) {
                        Game.removeActor(this);
                        return;
                    }
                    if (getPassenger() != null) {
                        dropPassenger();
                    }
                    this.coins -= GameEngine.toFixed(300);
                    if (target.attrs[32] == 375) {
                        setAnimIndex(376, true);
                        attachTo(target);
                    } else {
                        setAnimIndex(375, true);
                        target.performAction(1);
                    }
                    this.attrs[65] = 10000;
                    Game.addRelation(this.attrs[ATTR_STORE_ID], 16, (byte) 1);
                    return;
                }
                Game.removeActor(this);
                return;
            case 2:
                Game.removeActor(this);
                Game.unlockActor(this);
                return;
            case 3:
                Game.removeActor(this);
                Game.openStore();
                return;
            default:
                return;
        }
    }

    /**
     * Sends the actor towards the spawn point whose id is spawnId. The loop keeps the last
     * matching entry; a negative id or an id not in the table changes nothing.
     */
    public final void spawnFromTable(int spawnId) {
        if (spawnId >= 0) {
            int entry = -1;
            for (int i = 0; i < Game.spawnPoints.length; i++) {
                if (Game.spawnPoints[i][1] == spawnId) {
                    entry = i;
                }
            }
            if (entry >= 0) {
                findPathTo(Game.spawnPoints[entry][2] << 4, Game.spawnPoints[entry][3] << 4);
                // A type-4 actor saves its state in attrs[22], enters walking state 3 and takes
                // its walk and idle animation ranges from the spawn entry. The hero enters
                // scripted waypoint state 9 instead.
                if (this.actorType == 4) {
                    this.attrs[22] = this.attrs[ATTR_STATE];
                    this.attrs[ATTR_STATE] = 3;
                    resetPath();
                    setRanges(Game.spawnLeft(entry), Game.spawnTop(entry), Game.spawnRight(entry), Game.spawnBottom(entry));
                } else {
                    lastState = currentState;
                    currentState = 9;
                }
                // The entry index is kept in attrs[17] for the hero and in attrs[40] for others;
                // hasTarget tests that slot.
                int[] iArr = this.attrs;
                int entryAttr = this.actorType == 3 ? 17 : 40;
                iArr[entryAttr] = entry;
            }
        }
    }

    public final void showAnimation(int state) {
        setAnimIndex(state, true);
    }

    /**
     * Places the actor, in pixels, at the drawing position of anchor `type` plus the projection of
     * (x, y).
     */
    final void setOffsetFrom(int type, int x, int y) {
        GameActor other = Game.anchors[type];
        int otherPosX = other.drawX;
        int otherPosY = other.drawY;
        this.drawX = otherPosX + Game.projectX(x, y);
        this.drawY = otherPosY + Game.projectY(x, y);
    }

    /**
     * Queues command 16, which runCommand keeps unless isReady holds. The victim's id goes to
     * attrs[60], or -1 without a victim.
     */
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

    /**
     * HUD animation that the hero's refreshPath sets up from table 53 row 30 and that each hero
     * update advances.
     */
    static SoundPlayer hudSprite;


    /**
     * handlers is the draw order markDirty gets from Game.buildDrawOrder over handlerGrid, with
     * gridCosts passed along.
     */
    static EventHandler[] handlers;
    static int nextState;
    static int pendingSlot;
    static final short[] defaultState = {18, 0, 0, 0, 0};

    /**
     * Heads of six doubly linked actor lists linked through nextInList and prevInList. List 3 is
     * the depth-sorted draw list of insertSorted, and list 2 holds the floating events of
     * spawnEvent.
     */
    static GameActor[] actorLists = new GameActor[6];

    static int focusedId;

    static int extraSlot;
    static EventHandler[][] handlerGrid;
    static int[][] gridCosts;

    static boolean attackFlag;

    /**
     * Links within actorLists[listIndex]; listIndex is -1 while the actor is in no list.
     */
    private GameActor nextInList;
    private GameActor prevInList;
    /**
     * For a building: grid maps footprint cells to the actors placed on them, and cellFlags lists
     * their ids in draw order (see markDirty). children and buildList hold the objects created
     * from the building's table entries, and attachedUnits holds up to three carried units.
     */
    GameActor[][] grid;
    GameActor parent;
    GameActor[] children;
    GameActor[] buildList;
    private GameActor[] attachedUnits;
    /**
     * Set by refreshPath on its first run, so the one-time setup happens only once.
     */
    boolean initialized;
    int[] cellFlags;
    private int speedLimit;
    /**
     * Vertical pixel offset added to drawY when drawing; type-23 actors start at 0.
     */
    int pendingCount;
    private int listIndex = -1;
    int soundHandle = -1;
    public boolean visible = true;
    /**
     * onHit sets these two: fireHeld when the hitter is allied, pendingSlide when this actor is
     * owned by the hitter. tickDelta does its work only while fireHeld is set.
     */
    private boolean fireHeld = false;
    private boolean pendingSlide = false;
    private int cellX = 0;
    private int cellY = 0;
    private boolean forcedMove = false;
    private boolean mergeReady = false;
    /**
     * Id of the owner this actor is heading for, or -1. While it is set and spawned is true,
     * updateCoins re-targets through retargetOwner.
     */
    public int pendingTarget = -1;
    private boolean spawned = false;
    /**
     * While frozen is set, updateCoins skips the penalty scans. startIdle sets it, and a fresh
     * type-4 start clears it.
     */
    public boolean frozen = false;
    /**
     * Vertical pixel offset of the selection marker in drawSelf; for type 5 it comes from
     * attrs[16].
     */
    int velocityY = -64;
    SoundPlayer primaryPath = null;

    /**
     * One-time setup per actor, run lazily by destroy, prepareDraw and updateEach; the initialized
     * flag makes later calls do nothing.
     */
    public final void refreshPath() {
        if (!initialized) {
            initialized = true;
            switch (actorType) {

                case 3: {

                    // The hero takes its sprite sheet, starts track speedLimit and clears the
                    // static target and state memory. It turns drawX, drawY into positions, and
                    // reset() queues idle state 0.
                    setFrame(Game.sprites[spriteHandle]);
                    setVisible(speedLimit, true, false);
                    nextState = -1;
                    lastState = -1;
                    currentLevel = -1;
                    lastTargetId = -1;
                    posX = drawX << 4;
                    posY = drawY << 4;
                    reset();
                    if (hudSprite != null) {

                        short tx = Game.tableValue(53, 30, 2);
                        short ty = Game.tableValue(53, 30, 3);
                        short layer = Game.tableValue(53, 30, 5);
                        hudSprite.setLevel(frame);
                        hudSprite.setOrigin(tx, ty);
                        hudSprite.selectTrack(layer, -1, true);
                    }
                    break;
                }

                case 4: {

                    setFrame(Game.sprites[spriteHandle]);
                    setVisible(speedLimit, true, false);
                    // Positions come from the pixel coordinates, and the camera is centred on the
                    // actor. On a fresh start, an actor without coins gets half of Game.maxCoins
                    // in fixed point and has stat 16 cleared.
                    posX = drawX << 4;
                    posY = drawY << 4;
                    Game.focusCamera(posX >> 4, posY >> 4, true);
                    visible = true;
                    if (Game.freshStart) {

                        pendingTarget = -1;
                        if (coins == 0) {
                            coins = GameEngine.toFixed(Game.maxCoins / 2);
                        }

                        Game.setStat(attrs[18], 16, (byte) 0);
                        frozen = false;
                    }
                    // A fresh start or a restored game resets the NPC state and the idle
                    // animation.
                    if (Game.freshStart || Game.stateRestored) {
                        resetState();
                    }
                    break;
                }

                case 21: {

                    int sheet = attrs[5];
                    setFrame(Game.sprites[sheet]);
                    // With flag 8 the game picks the animation variant. Type 21 then computes its
                    // bounds from attrs[6] at the origin.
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
                    // Type 29 caches the first frame of animation attrs[2] and its frame count,
                    // moves the draw point by the frame offset and computes bounds. A repeated
                    // layout (attrs[0] == 1) uses the clipped bounds with the grid steps.
                    int animId = attrs[2];
                    attrs[3] = frame.frameOfAnim(animId, 0);
                    attrs[4] = frame.animFrameCount(animId);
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
                    // Type 30 starts its alert timers (see triggerAlert).
                    triggerAlert();
                    break;
                }

                case 23: {

                    int sheet = attrs[6];
                    setFrame(Game.sprites[sheet]);
                    // Type 23 picks a palette when flag 8 is set; otherwise elapsedFrames advances
                    // the palette cyclically. Example: palette 3, 5 elapsed frames and 4 palettes
                    // give (3 + 5) % 4 = 0.
                    if ((flags & 8) != 0) {
                        attrs[11] = Game.pickAnimation(sheet, attrs[11], attrs[14]);
                    } else if (Game.elapsedFrames > 0) {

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
     * Updates this actor's coin balance for the frame and runs its timed pair and penalty checks.
     * Without an owner (attrs[64]) the balance drains, unless an owner is pending; with one, it
     * grows by the owner's rate. The result is clamped to 0..toFixed(maxCoins), and the balance is
     * returned through GameEngine.tileCenter.
     */
    public final int updateCoins() {
        // deltaTick is the frame time scaled against 1000 by GameEngine.ratioScale, both in fixed
        // point.
        int deltaTick = GameEngine.ratioScale(GameEngine.toFixed((int) Game.frameTime), GameEngine.toFixed(1000));
        GameActor owner = getOwnerUnit();
        if (owner == null) {

            if (pendingTarget < 0) {

                coins -= deltaTick * Game.coinDrain;
            }
        } else {

            int prevCoins = coins;
            int type = owner.attrs[5];

            // Owners of kind 1 and 3 scale their rate attrs[5] by a percentage from table 40
            // column 6. Example: rate 20 at 150 percent gives 30 per deltaTick.
            switch (owner.attrs[0]) {
                case 1: {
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
        // Only one of these branches runs per frame, in this order: a rare random animation while
        // ready, the pair countdown, the 377 and 378 partner states, re-targeting, then the
        // penalty scans.
        if (isReady()) {

            // Animation 373 plays only when the random pick is exactly 1.
            int check = GameEngine.randomRange(0, 500);
            if (check == 1) {

                setAnimIndex(373, false);
            }
        } else if (attrs[65] > 0) {

            // attrs[65], set to 10000 by performAction, counts down by the frame time. At zero,
            // the partner found through actorsById[attrs[38]] is cleared and the two actors play
            // 377 and 378.
            attrs[65] -= Game.frameTime;
            if (attrs[65] <= 0) {

                int targetId = attrs[38];
                GameActor target = Game.actorsById[targetId];
                target.attrs[65] = 0;
                setAnimIndex(377, true);
                target.setAnimIndex(378, true);
            }
        } else if (attrs[32] == 377) {

            // With attrs[32] at 377 or 378, the interaction ends once stat 16 of this actor's
            // record drops to 0: it is cancelled for 377 and completed for 378.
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

            // Checks the 3 by 3 cells around the actor's tile in Game.cellGrid. A type-23 object
            // with attrs[13] of 36 there costs 300 coins and plays 374, unless a command is queued
            // or attrs[32] is 374. A flagged actor (attrs[63]) has its interaction cancelled
            // first.
            for (int x = boundsX - 1; x <= boundsX + 1; x++) {
                for (int y = boundsY - 1; y <= boundsY + 1; y++) {
                    if (x >= 0 && y >= 0 && x < Game.cellGrid.length && y < Game.cellGrid[0].length && Game.cellGrid[x][y] != null) {

                        short[] cell = Game.cellGrid[x][y].targetSlots;

                        for (int tile = 0; tile < cell.length; tile++) {
                            if (cell[tile] >= 0) {
                                GameActor obstacle = Game.objects[cell[tile]];
                                if (obstacle != null && obstacle.actorType == 23 && obstacle.attrs[13] == 36 && attrs[61] == -1 && attrs[32] != 374) {
                                    if (attrs[63] == 1) {

                                        Game.cancelInteraction(this);
                                    }

                                    setAnimIndex(374, false);
                                    coins -= GameEngine.toFixed(300);
                                }
                            }
                        }
                    }
                }
            }
            // Being within 1600 of an NPC whose attrs[65] countdown lies between 0 and 9000 has
            // the same effect with animation 379. That range means more than 1000 ms of its 10000
            // ms have passed. The break charges at most once per frame.
            for (int a = 0; a < Game.counts[39]; a++) {

                GameActor act = Game.npcs[a];
                if (act.attrs[65] > 0 && act.attrs[65] < 9000) {
                    if (Game.distanceSq(posX, posY, act.posX, act.posY) <= 1600) {
                        if (attrs[61] == -1 && attrs[32] != 379) {
                            if (attrs[63] == 1) {

                                Game.cancelInteraction(this);
                            }

                            setAnimIndex(379, false);
                            coins -= GameEngine.toFixed(300);
                            break;
                        }
                    }
                }
            }
        }

        // Clamps the balance in fixed point.
        if (coins < 0) {
            coins = 0;
        } else if (coins > GameEngine.toFixed(Game.maxCoins)) {
            coins = GameEngine.toFixed(Game.maxCoins);
        }

        return GameEngine.tileCenter(coins);
    }

    // Facing index 0..3 derived from the auto-face mode and direction.
    final int getFacing() {
        int value;
        // autoFace 1 gives 0 for direction 0 and 1 for direction 1; autoFace 0 gives 3 and 2.
        // setFacing maps the index back.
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
        // A pathLength of -1, as resetPath sets it, means no path.
        return path.pathLength + 1 > 0;
    }

    public final boolean isFlagged() {
        // attrs[63] is set to 1 when a command is queued through commandFlee and its siblings or
        // setTargetCell.
        return attrs[63] == 1;
    }

    /**
     * Works only while fireHeld (set by onHit) is true. It adds deltaTick to the record's time,
     * starts the item animation of tryAutoTarget, and posts event 646 when the current item slot
     * has property 2. forcedMove becomes its previous value OR'ed with that check.
     */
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
            if (count < maxCount && Game.slotItem(count) >= 0) {
                if (Game.itemProperty(Game.slotItem(count), 2) > 0) {

                    Game.postEvent(646, attrs[20], 8888, -1, -1, -1);
                    hasEnemy = true;
                }
            }
            moving = atkEx | hasEnemy;

            forcedMove = moving;
            // When this actor is owned by the hitter, both partners' mergeReady follow property 5
            // of the current item.
            if (pendingSlide) {
                byte invCount = Game.getBaseStat(attrs[18], 40);
                byte aktCount = Game.getStat(attrs[18], 4);

                if (aktCount < invCount && Game.slotItem(aktCount) >= 0) {

                    int id = Game.slotItem(aktCount);
                    GameActor atk = getPartner();
                    moving = Game.itemProperty(id, 5) != 0;
                    mergeReady = moving;
                    atk.mergeReady = moving;
                }
            }
        }
    }

    /**
     * allied is true for a different party lacking trait 5 when the armies match and this party
     * has trait 4 or 1. It is also true when this actor is owned by the hitter and team 0 is its
     * army. Self-hits and allied or owning hitters engage the actor, and checkFirstFrame saves its
     * facing for commitPending.
     */
    final void onHit(GameActor hitter) {
        int myId = attrs[18];
        int myArmy = Game.getBaseStat(attrs[18], 1);

        int defPartyId = hitter.attrs[18];
        int defArmy = Game.getBaseStat(hitter.attrs[18], 1);

        boolean allied;
        if (myId != defPartyId && !Game.hasTrait(defPartyId, 5)) {
            allied = (defArmy == myArmy && (Game.hasTrait(myId, 4) || Game.hasTrait(myId, 1)))
                    || (isOwnedBy(hitter) && Game.teams[0] == myArmy);
        } else {
            allied = false;
        }

        fireHeld = allied;
        pendingSlide = isOwnedBy(hitter);
        // Hit by itself: the actor gives up the hero's focus if it held it, faces the hero without
        // changing animation, advances to its sequence animation and remembers its position in
        // cellX and cellY.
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
            // Allied or owned: the actor faces the hero with the idle animation; allied ones also
            // note their position and start the item animation.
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

    /**
     * attrs[52] is the special-phase request that placeAt sets. Once it is cleared, the type-4
     * update leaves the phase through leaveSpecial.
     */
    final void clearTimer() {
        attrs[52] = 0;
    }

    /**
     * attrs[34] = 3 stops sequence stepping in state 8 and keeps updateNearbyTargets from moving
     * the actor into a sequence. Only engaged actors are affected.
     */
    final void markStunned() {
        if (engaged) {

            attrs[34] = 3;
        }
    }

    /**
     * Heads for Game.targetPoint next to the pending owner. Farther than 20 pixels away, the actor
     * walks there with a 20-pixel tolerance and queues command 22, which sets spawned again in
     * runCommand. It also uses step 3 in moveTowards and turns to the owner. spawned is cleared so
     * this does not repeat every frame.
     */
    final void retargetOwner() {
        GameActor owner = Game.findActor(pendingTarget);
        int posX = Game.targetPoint[0];
        int posY = Game.targetPoint[1];
        if (!isNear(posX, posY, 20)) {
            spawned = false;

            setOrder(posX, posY, 20);
            attrs[26] = 7;
            attrs[61] = 22;
            attrs[58] = 3;

            attachTo(owner);
        }
    }

    /**
     * Freezes the actor at facing 0 (autoFace 1, direction 0) with animation 381.
     */
    final void startIdle() {
        frozen = true;
        setAnimIndex(381, false);
        direction = 0;
        autoFace = 1;
    }

    /**
     * Starts the action stored in the target slot (attrs[40], or attrs[17] for the hero): plays
     * its animation and stores its duration in the next slot. A type-4 actor enters wait state 10
     * with sub-state 3, where attrs[41] counts that duration down.
     */
    public final void initTargets() {
        int idTarget = 40;
        int distTarget = 41;
        if (actorType == 3) {
            idTarget = 17;
            distTarget = 18;
        }
        // initLinks runs first so the animation ranges in attrs[46..51] are current.
        initLinks();
        int main = Game.animForAction(attrs[idTarget]);
        if (main >= 0) {

            setVisible(main, true, false);
        }
        attrs[distTarget] = Game.durationForAction(attrs[idTarget]);
        if (actorType == 4) {

            attrs[21] = 10;
            attrs[23] = 3;
        } else {

            currentState = 10;
            nextState = 3;
        }
    }

    /**
     * Draws an actor whose frame depends on its facing, as for type 23, and queues it in the draw
     * list. An animated actor draws through its sprite and may chain into the follow-up track in
     * soundHandle once the current one finishes. A static one draws frame attrs[7] plus its facing
     * in palette attrs[11]. pendingCount shifts both vertically.
     */
    final void drawSelf() {
        if (ownerType == Game.currentLayer && !dead && ((flags & 0xe) == 0 || (flags & Game.visibleFlags) != 0)) {
            if (GameEngine.rectIntersects(bounds, Game.viewX1, Game.viewY1, Game.viewX2, Game.viewY2)) {
                if (sprite != null) {

                    sprite.setOrigin(-Game.cameraX + drawX, -Game.cameraY + drawY + pendingCount);
                    sprite.updateTrack((int) Game.frameTime);
                    sprite.render();
                    if (soundHandle >= 0 && sprite.isFinished()) {
                        setVisible(soundHandle, true, false);
                        soundHandle = -1;
                    }

                    Game.addToDrawList(this);
                } else {
                    final int offsetFrame = attrs[7] + getFacing();

                    frame.setPalette(attrs[11]);

                    frame.drawAnimFrame(GameEngine.graphics, offsetFrame, 0, -Game.cameraX + drawX, -Game.cameraY + drawY + pendingCount, 0);

                    Game.addToDrawList(this);
                }

                // The selection marker is drawn while attrs[flagSlot] is 0, offset by cmdFlag and
                // velocityY.
                if (attrs[flagSlot] == 0) {
                    Game.selectionMarker.setOrigin(-Game.cameraX + drawX + cmdFlag, -Game.cameraY + drawY + pendingCount + velocityY);
                    Game.selectionMarker.render();
                }
            }
        }
    }

    /**
     * Rebuilds the draw order of the actors placed on this actor's grid. Each handler cell is
     * reset, and cell slot 13 gets the id of the occupying actor (rows and columns swapped for odd
     * facings). Game.buildDrawOrder then returns chains of cells.
     */
    final void markDirty() {
        for (short x = 0; x < handlerGrid.length; x++) {
            for (short y = 0; y < handlerGrid[0].length; y++) {
                if (handlerGrid[x][y] == null) {
                    handlerGrid[x][y] = new EventHandler();
                }
                handlerGrid[x][y].setTarget(x, y);
            }
        }
        for (int x = 0; x < grid.length; x++) {
            for (int y = 0; y < grid[0].length; y++) {
                if (grid[x][y] != null) {
                    int tx = x;
                    int ty = y;
                    if (getFacing() % 2 != 0) {
                        tx = y;
                        ty = x;
                    }
                    handlerGrid[tx][ty].targetSlots[13] = grid[x][y].typeId;
                }
            }
        }
        // The chains are walked and each id is written to cellFlags at the next index. An id
        // already present is first replaced by -1, so its last occurrence is the one that stays.
        // Example: ids 5, 7, 5 give -1, 7, 5.
        handlers = Game.buildDrawOrder(-1, handlerGrid, gridCosts);
        int index = 0;

        for (int x = 0; x < handlers.length; x++) {
            EventHandler handler = handlers[x];
            if (handlers[x] != null) {
                do {
                    if (handler.targetSlots[13] >= 0) {
                        for (int y = 0; y < cellFlags.length; y++) {
                            if (cellFlags[y] == handler.targetSlots[13]) {
                                cellFlags[y] = -1;
                                break;
                            }
                        }

                        cellFlags[index] = handler.targetSlots[13];
                        index++;
                    }
                    handler = handler.parentHandler;

                } while (handler != null);
            }
        }
    }

    /**
     * Queues command 20, which runCommand keeps unless isReady holds. State 20 then plays a
     * sequence, shared with the attrs[60] partner when there is one.
     */
    public final void setTargetCell(int x, int y) {
        setOrder(x, y, 0);
        if (attrs[21] == 3) {
            attrs[63] = 1;
            attrs[26] = 7;
            attrs[61] = 20;
            attrs[60] = -1;
        }
    }

    /**
     * Draws a carrier's attached units together with its frame.
     */
    final void drawAttachments() {
        if (ownerType == Game.currentLayer && !dead && ((flags & 0xe) == 0 || (flags & Game.visibleFlags) != 0)) {
            // Off screen, attached units whose bounds reach the view are still prepared and
            // queued.
            if (!GameEngine.rectIntersects(this.bounds, Game.viewX1, Game.viewY1, Game.viewX2, Game.viewY2)) {
                for (int i = 0; i < 3; i++) {
                    if (attachedUnits[i] != null && attachedUnits[i].needsDraw()) {

                        attachedUnits[i].prepareDraw();
                        Game.addToDrawList(attachedUnits[i]);
                    }
                }
            } else {

                // On screen, the current frame is walked module by module. A module of type 5
                // queues the units, and each module after it is drawn again clipped to each unit's
                // rectangle.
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

                        // Module flag 4 swaps width and height. Frame flags 1 and 2 mirror the
                        // module offset in x and y, and 4 rotates it, as in drawActor.
                        if ((attrib & 4) != 0) {

                            int t = frameW;
                            frameW = frameH;
                            frameH = t;
                        }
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
                                GameEngine.setClip(GameEngine.graphics, tb[0] - Game.cameraX, tb[1] - Game.cameraY, tb[2] - tb[0], tb[3] - tb[1]);
                                frame.drawModule(GameEngine.graphics, frameId, -Game.cameraX + drawX + animX + moduleX, -Game.cameraY + drawY + pendingCount + animY + moduleY, comboId);
                            }
                        }
                    }
                }
                // The clip is restored only when a type-5 module set it; without such a module the
                // units are just queued.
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

    /**
     * Starts the alert cycle of tickTimers at level 1. When a boss actor exists, this actor's
     * frame becomes sprite 338, palette attrs[0] is rebuilt from palette set attrs[1] and cached,
     * and the boss starts animation 4 with that palette.
     */
    final void triggerAlert() {
        alertLevel = 1;
        if (bossActor != null) {

            setFrame(Game.sprites[338]);
            int bossType = attrs[0];
            int mapId = attrs[1];

            frame.setPalette(bossType);
            remapSprite(frame, bossType, Game.palettes[mapId], null);
            frame.cachePalette(bossType, 0, -1);

            bossActor.setVisible(4, true, false);
            bossActor.attrs[11] = bossType;
        }
    }

    final void initChild() {
        // Sets attrs[13], loads sprite 338 and creates the cursor effect that selectItem and
        // showCursorAt use.
        attrs[13] = 1;
        Game.loadSprite(338);
        cursorEffect = createPath();
    }

    /**
     * Undoes collideWith. The owner's occupant count attrs[4] drops by one, owners of kind 0 also
     * clear stat 16 of this actor's record, and attrs[64] no longer names an owner.
     */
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

    /**
     * Applies palette attrs[0] and restarts the boss sprite's current track as a loop.
     */
    final void syncHandle() {
        frame.setPalette(attrs[0]);
        int value = bossActor.sprite.trackIndex;
        bossActor.setVisible(value, true, true);
    }

    /**
     * While attackFlag is set, draws an effect 80 pixels above the sprite: the primary track while
     * it runs, otherwise the shared secondary effect. The unfinished check comes before the
     * update, so pendingSlot's event fires only in the frame in which the primary track finishes.
     */
    public final void drawOverlay() {
        if (attackFlag) {
            int x = sprite.originX;
            int y = sprite.originY;
            if (Game.primaryEffectId >= 0 && primaryPath.trackIndex >= 0 && !primaryPath.isFinished()) {
                drawAnimAt(primaryPath, x, y - 80);
                if (primaryPath.isFinished() && pendingSlot >= 0) {
                    Game.triggerEvent(pendingSlot);
                }
            } else if (Game.secondaryEffectId >= 0) {

                drawAnimAt(Game.secondaryEffect, x, y - 80);
            }
        }
    }

    /**
     * Detaches every child and removes it from the objects by its id.
     */
    final void releaseAllChildren() {
        for (int i = 0; i < children.length; i++) {
            GameActor child = children[i];
            child.detach();
            Game.removeObject(child.typeId);
        }
    }

    /**
     * True when there is no parent, or when the parent's attrs[flagSlot] is not 0.
     */
    final boolean isParentReady() {
        return parent == null || parent.attrs[flagSlot] != 0;
    }

    /**
     * True only when attrs[extraSlot] is -1, the actor has a game slot, and column 12 of its type
     * row in table 38 is 1.
     */
    final boolean canAttack() {
        boolean atkEx = true;
        if (attrs[extraSlot] != -1 || Game.slotOf(this) < 0) {
            atkEx = false;
        } else {

            int mapIndex = attrs[13];
            atkEx = Game.tableValue(38, Game.typeRows[mapIndex], 12) == 1;
        }
        return atkEx;
    }

    /**
     * Takes each build-list object out of Game.objects. Setting actorType to 0 first leaves
     * nothing for destroy's switch to do if the object is still referenced elsewhere. The list
     * slots are cleared in every case.
     */
    final void releaseOccupancy() {
        for (int i = 0; i < buildList.length; i++) {
            if (buildList[i] != null) {
                int index = Game.indexOfObject(buildList[i].typeId);
                if (index >= 0) {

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
     * Places a building's build-list objects from table 38. The area size comes from the first
     * kind-102 entry before a kind-106 entry or index 627. Each kind-109 entry after it is rotated
     * to the facing, gets its size, tile, draw point and position, and is stored in a new object
     * slot. buildList entries are used in order.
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
        // Without an area entry, nothing is placed.
        if (numberX < 0 || numberY < 0) {
            return;
        }

        int indx = 0;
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
                // Facing 2 mirrors both axes within the area. Example: cell (1, 0) of size 2 by 1
                // in a 4 by 3 area gives (0 - 2 + 4, -1 - 1 + 3) = (2, 1).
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

            // The sizes go to attrs[6] and attrs[7], the footprint that containsPoint tests.
            buildList[indx].attrs[6] = sizeX;
            buildList[indx].attrs[7] = sizeY;

            buildList[indx].setPalette(0, screenX + drawX, screenY + drawY);
            buildList[indx].setOffsetFrom(0, buildList[indx].boundsX, buildList[indx].boundsY);
            buildList[indx].posX = buildList[indx].drawX << 4;
            buildList[indx].posY = buildList[indx].drawY << 4;
            int slot = Game.allocObjectSlot(true);
            Game.objects[slot] = buildList[indx];
            indx++;
            iter++;
        }
    }

    /**
     * Recomputes bounds for frame attrs[7] plus the facing at the draw point, shifted by
     * pendingCount.
     */
    final void refreshNeighbors() {
        if (frame != null) {
            final int offsetFrame = attrs[7] + getFacing();
            Game.computeBounds(bounds, frame, offsetFrame, -1, drawX, drawY + pendingCount, 0);
        }
    }

    // Removes this actor from its doubly linked list.
    final void unlinkFromList() {
        // A node with no predecessor is the list head, so the head moves on; listIndex must still
        // name the list at this point.
        if (prevInList != null) {

            prevInList.nextInList = nextInList;
        } else {

            actorLists[listIndex] = nextInList;
        }
        if (nextInList != null) {
            nextInList.prevInList = prevInList;
        }

        // Clearing the links lets the actor be inserted again.
        listIndex = -1;
        nextInList = null;
        prevInList = null;
    }

    final void refreshCell() {
        // Recomputes the draw point from the zone anchor and the tile.
        setOffsetFrom(ownerType, boundsX, boundsY);
    }

   static SoundPlayer commonPlayer;
   static int soundTotal;
   /**
    * timeLeft and soundTotal drive the fade of drawSelection (alpha = timeLeft * 255 /
    * soundTotal); the hero update lowers timeLeft by the frame time.
    */
   static int timeLeft;
   static boolean altSound;
   static int slotIndex;
   static int hiddenFlagMask;
   public static boolean wakeUp;
   static int soundId = -1;
   static int[] tmpPath = new int[4];
   static int turnCount;
   static int homeX;
   static int homeAltX;
   static int homeY;
   static int homeAltY;
   static int offsetAttrIndex;
   static int auxIndex;
   static boolean autoRun;
   /**
    * prevBounds and savedPath receive an actor's bounds before and after setAnimation recomputes
    * them for type 23.
    */
   static int[] prevBounds;
   static int[] savedPath;
   private SoundPlayer auxSprite;
   int prevBoundsY;
   /**
    * For actors other than type 4, nextPosX and nextPosY hold the position from the start of this
    * frame's update, so a move can be reverted; type-4 pair states also set them.
    */
   int nextPosX;
   int nextPosY;
   int subIndex;
   /**
    * Depth row taken from Game.depthMap, the first sort key of insertSorted.
    */
   int row;
   int prevBoundsX;
   boolean hasAttached;
   private boolean suspended;
   int heightOffset;
   /**
    * The unit this actor is attached to; attach sets it and updateTravelers clears it.
    */
   GameActor carrier = null;
   int prevType = -1;
   boolean holdFire = false;
   /**
    * Id of the partner or owner, or -2 for none. isActive is true from 0 up, and isOwnedBy
    * compares it with an owner's attrs[20].
    */
   public int cooldown = -2;
   public boolean useAltSeq = false;
   /**
    * A sideCode of 0 or more, together with Game.secondaryMode, selects the fixed animation set in
    * initLinks.
    */
   public int sideCode = -1;
   /**
    * Arrival tolerance in pixels for the walk in state 3, set by setOrder.
    */
   private int bumpMode = 0;

   /**
    * Prepares the hero and type-4 actors for drawing. It runs the one-time setup, converts the
    * position to pixels, applies any trigger under the actor and moves the sprite to screen space.
    * Only when its bounds reach the screen is the actor inserted into the depth-sorted list 3,
    * keyed by its depth row.
    */
   final void prepareDraw() {
      if (!this.initialized) {
         this.refreshPath();
      }

      if (!this.dead) {
         // positions are kept in 1/16 pixel units
         switch(this.actorType) {
         case 3:
            this.drawX = this.posX >> 4;
            this.drawY = this.posY >> 4;
            this.refreshView(this.drawX, this.drawY);
            this.sprite.setOrigin(this.drawX - Game.cameraX, this.drawY - Game.cameraY);
            if (this.computeBounds()) {
               this.row = Game.depthMap[this.boundsX][this.boundsY];
               insertSorted(this);
            }
            break;
         case 4:
            this.drawX = this.posX >> 4;
            this.drawY = this.posY >> 4;
            this.refreshView(this.drawX, this.drawY);
            this.sprite.setOrigin(this.drawX - Game.cameraX, this.drawY - Game.cameraY);
            if (this.computeBounds()) {
               this.row = Game.depthMap[this.boundsX][this.boundsY];
               insertSorted(this);
            }
            break;
         default:
            break;
         }
      }

   }

   /**
    * Fades a text label over the hero while soundId is set and timeLeft runs: alpha is timeLeft *
    * 255 / soundTotal, so 500 of 1000 gives 127. The frame's and the element's palettes are
    * blended towards their colours. String 2234 or 2233, chosen by altSound, formats the name
    * string soundId.
    */
   final void drawSelection() {
      if (soundId >= 0 && timeLeft > 0) {
         int alpha = timeLeft * 255 / soundTotal;
         this.frame.blendPalette(0, Game.baseColor, alpha);
         int x = hero.sprite.originX;
         int y = hero.sprite.originY;
         Game.setElementParam(53, hiddenFlagMask, 8, Game.baseColor);
         Game.setElementPosition(53, hiddenFlagMask, x, y);
         Game.resetElement(53, slotIndex);
         short paletteId = Game.getTableValue(53, slotIndex, 7);
         short paletteIndex = Game.getTableValue(53, slotIndex, 8);
         int color = Game.paletteColors[paletteId];
         Game.palettes[paletteId].blendPalette(paletteIndex, color, alpha);
         Game.setElementParam(53, slotIndex, 8, color);
         String text;
         if (altSound) {
            text = GameEngine.formatSingle(Game.getString(2234), Game.getString(soundId));
         } else {
            text = GameEngine.formatSingle(Game.getString(2233), Game.getString(soundId));
         }

         Game.drawElementText(text, 53, slotIndex, x, y);
      }

   }

   /**
    * Draws the hero, type-4 actors, type-24 actors and floating events (type 26). For the first
    * two, some track ranges are drawn between two extra layers, overlays are handled, and bounds
    * are widened to cover the speech bubble.
    */
   public final void drawUnit() {
      switch(this.actorType) {
      case 3:
      case 4:
         if (!this.dead) {
            int x = this.sprite.originX;
            int y = this.sprite.originY;
            boolean shifted = false;
            int anim;
            // some animation ranges of this actor type are drawn with an extra offset pass
            if (this.actorType == 4 && Game.selectedSlot == -1 && Game.isCategoryUnlocked(Game.typeCategory(this.attrs[18]))) {
               anim = this.sprite.trackIndex;
               if (0 <= anim && anim <= 5 || 12 <= anim && anim <= 17 || 20 <= anim && anim <= 39 || 42 <= anim && anim <= 93
                     || 100 <= anim && anim <= 149 || 156 <= anim && anim <= 217 || 224 <= anim && anim <= 281
                     || 284 <= anim && anim <= 339 || 344 <= anim && anim <= 355 || 360 <= anim && anim <= 361
                     || 364 <= anim && anim <= 379) {
                  shifted = true;
               }
            }

            // drawAtOffset also overwrites bounds with the layer's rectangle, so after both calls
            // bounds hold the second layer's rectangle.
            if (shifted) {
               this.drawAtOffset(false, x, y);
            }

            anim = this.sprite.trackIndex;
            int frameIndex = this.sprite.trackPos;
            boolean isPlayer = this.attrs[0] == 0;
            drawActor(GameEngine.graphics, this.attrs, isPlayer, this.frame, anim, frameIndex, x, y, this.direction);
            if (shifted) {
               this.drawAtOffset(true, x, y);
            }

            if (!Game.hideOverlays) {
               Graphics graphics = GameEngine.graphics;
               SoundPlayer overlay = null;
               int overlayX = 0;
               int overlayY = 0;
               if (this.actorType == 4) {
                  if (this.engaged) {
                     // An engaged actor sets attackFlag when it is the focus and holdFire or
                     // wakeUp is set; drawOverlay then draws the effect.
                     if ((this.holdFire || wakeUp) && focusActor.typeId == this.typeId) {
                        attackFlag = true;
                     }
                  } else if ((this.attrs[21] == 6 && this.attrs[22] == 8 || this.attrs[21] == 8 || Game.isBusy(this)) && Game.gameState[0] != 5 && this.bubble.trackIndex >= 0) {
                     this.attrs[57]--;
                     if (this.attrs[57] <= 0) {
                        this.attrs[57] = Game.abs(Game.random.nextInt() % 100) + 100;
                        this.bubble.selectTrack(this.bubble.trackIndex, 1, true);
                     }

                     if (this.prevType == -1) {
                        overlay = this.bubble;
                        overlayX = x;
                        overlayY = y - 80;
                        drawAnimAt(this.bubble, overlayX, overlayY);
                     }
                  } else {
                     // Otherwise the primary effect track follows Game.pickEffect.
                     int effect = Game.pickEffect(lastEffect, 1);
                     this.primaryPath.selectTrack(effect, 1, true);
                  }

                  // Tracks 90 and 91 add an effect that cycles through 9 frames while cooldown is
                  // -1 or more.
                  if ((this.sprite.trackIndex == 90 || this.sprite.trackIndex == 91) && this.cooldown >= -1) {
                     Game.effectSprite.drawEffect(graphics, 329 + Game.frameCounter % 9, x, y - 64, 0, 0, 0);
                  }
               } else {
                  overlayY = 0;
                  overlayX = 0;
                  overlay = null;
               }

               // In scene 14 the hero sets turnCount. It becomes 200 with autoRun for a type-4
               // target, or grows by one per call for a type-19 target. While idle with no target,
               // it becomes one of 100 to 103 depending on save values.
               if (this.actorType == 3 && Game.sceneId == 14) {
                  if (Game.saveData[41] < 30) {
                     Game.effectSprite.drawEffect(graphics, 323 + Game.frameCounter % 5, x, y - 80, 0, 0, 0);
                  }

                  if (currentLevel >= 0) {
                     int actorIndex = Game.findActorIndex(currentLevel);
                     if (actorIndex >= 0) {
                        GameActor target = Game.actors[actorIndex];
                        if (target != null) {
                           switch(target.actorType) {
                           case 4:
                              turnCount = 200;
                              autoRun = true;
                              break;
                           case 19:
                              ++turnCount;
                           }
                        }
                     }
                  } else if (currentState == 0 && Game.gameState[0] == 0) {
                     if (Game.saveData[40] >= 70) {
                        turnCount = 100;
                     } else if (Game.saveData[42] >= 70) {
                        turnCount = 101;
                     } else if (Game.saveData[39] >= 70) {
                        turnCount = 102;
                     } else if (Game.saveData[41] < 30) {
                        turnCount = 103;
                     }
                  }
               }

               // The bubble's frame rectangle, in world coordinates, is merged into bounds so that
               // culling and sorting include it.
               if (overlay != null && overlay.trackIndex != SoundPlayer.noSound) {
                  int overlayAnim = overlay.trackIndex;
                  int overlayFrame = overlay.trackPos;
                  overlay.level.getFrameRect(tmpPath, overlayAnim, overlayFrame, overlayX + Game.cameraX, overlayY + Game.cameraY, 0);
                  Game.unionRect(this.bounds, tmpPath);
               }
            }
         }
         break;
      case 24: {
         int anim = this.sprite.trackIndex;
         int frameIndex = this.sprite.trackPos;
         boolean isPlayer = this.attrs[0] == 0;
         drawActor(GameEngine.graphics, this.attrs, isPlayer, this.frame, anim, frameIndex, this.drawX, this.drawY, this.direction);
         break;
      }
      case 26: {
         // For a floating event, alpha is remaining time over total time, so attrs[2] = 750 of
         // attrs[1] = 1500 gives 127. The track, number and bubble are placed from table 53 rows
         // attrs[5], attrs[7] and attrs[6], shifted by drawY passed through tileCenter.
         int alpha = this.attrs[2] * 255 / this.attrs[1];
         int offsetY = GameEngine.tileCenter(this.drawY);
         this.frame.blendPalette(0, Game.baseColor, alpha);
         short baseX = Game.getTableValue(53, this.attrs[5], 2);
         short baseY = Game.getTableValue(53, this.attrs[5], 3);
         this.sprite.setOrigin(baseX, baseY + offsetY);
         this.sprite.render();
         Game.resetElement(53, this.attrs[7]);
         short paletteId = Game.getTableValue(53, this.attrs[7], 7);
         short paletteIndex = Game.getTableValue(53, this.attrs[7], 8);
         int color = Game.paletteColors[paletteId];
         Game.palettes[paletteId].blendPalette(paletteIndex, color, alpha);
         Game.setElementParam(53, this.attrs[7], 8, color);
         Game.drawElementValue(this.attrs[4], 53, this.attrs[7], 0, offsetY);
         short bubbleX = Game.getTableValue(53, this.attrs[6], 2);
         short bubbleY = Game.getTableValue(53, this.attrs[6], 3);
         this.bubble.setOrigin(bubbleX, offsetY + bubbleY);
         this.bubble.render();
         break;
      }
      default:
      }
   }

   /**
    * Draws frame attrs[6] repeated over attrs[8] rows of attrs[9] columns. Each column moves by
    * (attrs[13], attrs[14]) and each row by (attrs[11], attrs[12]). Example: 2 rows of 3 with
    * column step (16, 8) and row step (-16, 8) draws six frames in a diamond.
    */
   final void drawTiles() {
      if (this.ownerType == Game.currentZone && !this.dead && ((this.flags & 0xe) == 0 || (this.flags & Game.visibleFlags) != 0)
            && GameEngine.rectIntersects(this.bounds, Game.viewLeft, Game.viewTop, Game.viewRight, Game.viewBottom)) {
         int tile = this.attrs[6];
         this.frame.selectPalette(this.attrs[7]);
         int rowStepX = this.attrs[11];
         int rowStepY = this.attrs[12];
         int colStepX = this.attrs[13];
         int colStepY = this.attrs[14];
         int rows = this.attrs[8];
         int cols = this.attrs[9];
         int rowX = this.drawX - Game.cameraX;
         int rowY = this.drawY - Game.cameraY;

         // draw the tile as a rows x cols grid, stepping along both axes
         for(int rowIndex = 0; rowIndex < rows; ++rowIndex) {
            int tileX = rowX;
            int tileY = rowY;

            for(int colIndex = 0; colIndex < cols; ++colIndex) {
               this.frame.drawFrame(GameEngine.graphics, tile, 0, tileX, tileY, 0);
               tileX += colStepX;
               tileY += colStepY;
            }

            rowX += rowStepX;
            rowY += rowStepY;
         }
      }

   }

   final void reset() {
      // queueState(0) goes straight to idle only when the hero is already idle; otherwise state 0
      // is left pending. The movement deltas and the game timer are reset either way.
      this.queueState(0);
      idleTicks = 0;
      inputDy = 0;
      GameEngine.resetTimer();
   }

   /**
    * Copies the shared home animation ids into this actor's patrol fields; baseFrame 0 is the idle
    * base.
    */
   final void initSprites() {
      this.baseFrame = 0;
      this.patrolX = homeRow;
      this.patrolFallback = homeX;
      this.altPatrolX = homeAltX;
      this.patrolY = homeY;
      this.altPatrolY = homeAltY;
   }

   /**
    * Fills the animation ranges attrs[46..51] of a non-hero actor. 46/47 and 48/49 are the walk
    * pairs moveTowards picks from; 50/51 is the idle pair for resetState and updateTarget. Ready
    * actors use the alternate set, secondary mode with a side code uses a fixed set, and all
    * others use the patrol set.
    */
   final void initLinks() {
      if (this.actorType != 3) {
         if (this.isReady()) {
            this.attrs[46] = this.altPatrolX;
            this.attrs[47] = this.altPatrolX + 1;
            this.attrs[48] = this.altPatrolY;
            this.attrs[49] = this.altPatrolY + 1;
            this.attrs[50] = this.patrolFallback;
            this.attrs[51] = this.patrolFallback + 1;
         } else if (Game.secondaryMode && this.sideCode >= 0) {
            this.attrs[46] = 150;
            this.attrs[47] = 151;
            this.attrs[48] = 342;
            this.attrs[49] = 343;
            this.attrs[50] = 150;
            this.attrs[51] = 151;
         } else {
            this.attrs[46] = this.patrolX;
            this.attrs[47] = this.patrolX + 1;
            this.attrs[48] = this.patrolY;
            this.attrs[49] = this.patrolY + 1;
            this.attrs[50] = this.baseFrame;
            this.attrs[51] = this.baseFrame + 1;
         }
      }

   }

   /**
    * Registers this actor as an occupant of other: attrs[64] keeps other's index and other's count
    * attrs[4] grows. For an owner of kind 4, only the first occupant (count 1 after the increment)
    * uses the alternate sequences. releaseTarget undoes the count.
    */
   public final void collideWith(GameActor other) {
      this.nextPosX = -1;
      this.nextPosY = -1;
      this.attrs[64] = Game.indexOf(other);
      ++other.attrs[4];
      if (other.attrs[0] == 4) {
         this.useAltSeq = other.attrs[4] == 1;
      }

   }

   /**
    * With autoRun and a focus actor, draws the primary track 80 pixels above the sprite while
    * holding fire, or in state 6 or an event with forceTransition; otherwise it draws the HUD
    * sprite there.
    */
   public final void updateRally() {
      if (autoRun && focusActor != null) {
         int x = this.sprite.originX;
         int y = this.sprite.originY;
         if (this.holdFire || (currentState == 6 || Game.inEvent) && forceTransition) {
            if (Game.primaryTarget >= 0 && this.primaryPath.trackIndex >= 0 && !this.primaryPath.isFinished()) {
               drawAnimAt(this.primaryPath, x, y - 80);
            } else if (Game.secondaryTarget >= 0) {
               drawAnimAt(Game.hudSprite, x, y - 80);
            }
         }
      }

   }

   final void resetAnimation() {
      this.attrs[3] = 0;
      this.setState(0);
   }

   /**
    * Clears the state, saved state and sub-state, refreshes the animation ranges and plays idle.
    * The idle id already includes autoFace, and setAnimation pairs it again without change: with
    * attrs[50] = 10 and autoFace 1, 11 gives (11 / 2 << 1) + 1 = 11.
    */
   public final void resetState() {
      this.attrs[36] = 0;
      this.attrs[21] = 0;
      this.attrs[22] = 0;
      this.attrs[23] = 0;
      this.initLinks();
      int idleAnim = this.attrs[50];
      this.setAction(idleAnim + this.autoFace);
   }

   /**
    * Creates a type-23 object from table 38 row 101 on this actor's tile and zone, marks the tile
    * occupied and refreshes the zone. The actor then plays animation 2 and returns to idle.
    */
   public final void spawnChild() {
      int slot = Game.allocSlot(true);
      Game.objects[slot] = create(23, -1, Game.toShortArray(Game.tables[38][101]), slot);
      Game.objects[slot].boundsX = this.boundsX;
      Game.objects[slot].boundsY = this.boundsY;
      Game.objects[slot].drawX = Game.tileToScreenX(this.boundsX, this.boundsY) + Game.zones[this.ownerType].drawX;
      Game.objects[slot].drawY = Game.tileToScreenY(this.boundsX, this.boundsY) + Game.zones[this.ownerType].drawY;
      Game.objects[slot].ownerType = this.ownerType;
      Game.occupyTile(slot, this.boundsX, this.boundsY);
      Game.refreshZone(this.ownerType);
      this.setAnimIndex(2, false);
      this.resetState();
   }

   /**
    * Rates the current score. level is the highest of five thresholds (type values 238 to 242)
    * that the score reaches, one more when the bonus matches value 237, and at most 4. Coins
    * become baseReward / 4 * level, and animation 368 + level plays. Example: level 2 with a
    * matching bonus and baseReward 10 gives 2 * 3 = 6 coins and animation 371.
    */
   public final void chooseFrame() {
      int bonus = Game.getCurrentBonus();
      int score = Game.getCurrentScore();
      int level = 0;

      // highest threshold the score reaches
      for(int step = 4; step >= 0; --step) {
         if (score >= Game.getTypeValue(this.attrs[18], step + 238)) {
            level = step;
            break;
         }
      }

      if (bonus != 0 && bonus == Game.getTypeValue(this.attrs[18], 237)) {
         ++level;
      }

      if (level >= 5) {
         level = 4;
      }

      this.coins = GameEngine.toFixed(Game.baseReward / 4 * level);
      level += 368;
      this.setAnimIndex(level, false);
   }

   final void clearIndex() {
      this.attrs[6] = 0;
   }

   final void setAnimIndex(int animId, boolean reverse) {
      this.setAnimation(animId, reverse, false);
   }

   /**
    * Removes unit from this carrier's three slots, clears the unit's carrier, and recomputes
    * hasAttached from the slots left.
    */
   final void updateTravelers(GameActor unit) {
      unit.carrier = null;
      this.hasAttached = false;

      for(int slot = 0; slot < 3; ++slot) {
         if (this.attachedUnits[slot] == unit) {
            this.attachedUnits[slot] = null;
         } else if (this.attachedUnits[slot] != null) {
            this.hasAttached = true;
         }
      }

   }

   /**
    * Removes every type-4 object whose owner index attrs[64] names this actor.
    */
   final void releaseChildren() {
      for(int index = 0; index < Game.objects.length; ++index) {
         if (Game.objects[index] != null && Game.objects[index].actorType == 4 && Game.objects[index].attrs[64] == Game.indexOf(this)) {
            Game.removeActor(Game.objects[index]);
         }
      }

   }

   /**
    * Releases spawned children and build-list objects before dropping the arrays, because those
    * releases walk them.
    */
   final void detach() {
      if (this.children != null) {
         this.releaseSpawns();
      }

      if (this.buildList != null) {
         this.releaseOccupancy();
      }

      if (this.grid != null) {
         this.grid = null;
      }

      if (this.cellFlags != null) {
         this.cellFlags = null;
      }

      if (this.attachedUnits != null) {
         this.attachedUnits = null;
      }

   }

   final void setVisible(int animId, boolean reverse, boolean loop) {
      // Selects track animId with direction -1 when reverse is set, looping when loop is set.
      this.sprite.selectTrack(animId, reverse ? -1 : 1, loop);
   }

   /**
    * Lays out a building's child objects. After the area size from its first kind-102 entry, each
    * kind-113 entry whose column 10 matches the active mode is rotated to the facing and placed.
    * Its width goes to attrs[1] and its depth to attrs[2].
    */
   final void buildGrid() {
      int facing = this.getFacing();
      int section = this.attrs[13];
      int entry = Game.sectionStart[section] + 1;
      short areaW = -1;
      short areaH = -1;

      for(; entry < 627 && Game.getEntryKind(entry) != 106; ++entry) {
         if (Game.getEntryKind(entry) == 102) {
            areaW = Game.getTableValue(38, entry, 5);
            areaH = Game.getTableValue(38, entry, 6);
            break;
         }
      }

      int child = 0;

      for(; entry < 627 && Game.getEntryKind(entry) != 106; ++entry) {
         if (Game.getEntryKind(entry) == 113 && (Game.primaryMode && Game.getTableValue(38, entry, 10) == 1 || Game.secondaryMode && Game.getTableValue(38, entry, 10) == 0)) {
            int rawY = Game.toTileY(Game.getTableValue(38, entry, 2), Game.getTableValue(38, entry, 3));
            int rawX = Game.toTileX(Game.getTableValue(38, entry, 2), Game.getTableValue(38, entry, 3));
            short sizeX = Game.getTableValue(38, entry, 6);
            short sizeY = Game.getTableValue(38, entry, 7);
            int tileX = 0;
            int tileY = 0;
            short depth;
            // rotate the placement by the building's facing
            switch(facing) {
            case 0:
               tileY = rawY;
               tileX = rawX;
               depth = sizeY;
               break;
            case 1:
               tileY = rawX;
               tileX = rawY;
               depth = sizeX;
               sizeX = sizeY;
               break;
            // Facing 2 mirrors the entry within the area. Example: rawX 1 with sizeX 2 in width 5
            // gives tileX = -1 - 2 + 5 = 2.
            case 2:
               tileY = -rawY - sizeY + areaH;
               tileX = -rawX - sizeX + areaW;
               depth = sizeY;
               break;
            case 3:
               tileY = -rawX - sizeX + areaW;
               tileX = rawY;
               depth = sizeX;
               sizeX = sizeY;
               break;
            default:
               depth = sizeY;
               break;
            }

            int offsetX = Game.tileToScreenX(tileX, tileY);
            int offsetY = Game.tileToScreenY(tileX, tileY);
            this.children[child].attrs[1] = sizeX;
            this.children[child].attrs[2] = depth;
            this.children[child].setPalette(0, offsetX + this.drawX, offsetY + this.drawY);
            this.children[child].setOffsetFrom(0, this.children[child].boundsX, this.children[child].boundsY);
            ++child;
         }
      }

   }

   /**
    * Starts animation animId in the way the actor type needs; every other animation call in this
    * class ends up here.
    */
   void setAnimation(int animId, boolean reverse, boolean loop) {
      if (this.actorType != 3 && this.actorType != 4) {
         if (this.actorType == 23) {
            // Type-23 animations come in groups of four, one per facing: the group base is animId
            // rounded down to a multiple of 4, and the facing is added. Example: 10 with facing 2
            // gives 8 + 2 = 10, and with facing 1 gives 9.
            int base = animId / 4 << 2;
            this.attrs[7] = base;
            int frameId = base + this.getFacing();
            // A sprite is kept only for frames with more than one image; otherwise it is dropped
            // and drawSelf draws the frame directly.
            if (this.frame.getFrameCount(frameId) > 1) {
               if (this.sprite == null) {
                  this.sprite = new SoundPlayer();
                  this.sprite.setLevel(this.frame);
                  this.sprite.drawLayer = this.attrs[11];
               }

               this.sprite.selectTrack(frameId, reverse ? -1 : 1, loop);
            } else {
               this.sprite = null;
            }

            prevBounds[0] = this.bounds[0];
            prevBounds[1] = this.bounds[1];
            prevBounds[2] = this.bounds[2];
            prevBounds[3] = this.bounds[3];
            Game.computeFrameRect(this.bounds, this.frame, frameId, -1, this.drawX, this.drawY + this.heightOffset, 0);
            savedPath[0] = this.bounds[0];
            savedPath[1] = this.bounds[1];
            savedPath[2] = this.bounds[2];
            savedPath[3] = this.bounds[3];
         } else if (this.actorType == 21) {
            // Type 21 computes the old and new frame rectangles of each covered cell into
            // prevBounds, then switches attrs[6] and recomputes bounds.
            for(int col = 0; col < this.attrs[8]; ++col) {
               for(int rowIndex = 0; rowIndex < this.attrs[9]; ++rowIndex) {
                  int cellX = Game.mapOrigin.drawX + Game.tileToScreenX(this.boundsX + col, this.boundsY + rowIndex);
                  int cellY = Game.mapOrigin.drawY + Game.tileToScreenY(this.boundsX + col, this.boundsY + rowIndex);
                  Game.computeFrameRect(prevBounds, this.frame, this.attrs[6], -1, cellX, cellY, 0);
                  Game.computeFrameRect(prevBounds, this.frame, animId, -1, cellX, cellY, 0);
               }
            }

            this.attrs[6] = animId;
            this.updateMovement();
         } else if (this.actorType == 22) {
            this.attrs[6] = animId;
            this.applyMove();
         } else if (this.sprite != null) {
            this.sprite.selectTrack(animId, !reverse ? 1 : -1, loop);
         }
      } else {
         // Hero and type-4 animations come in pairs: the pair base is animId rounded down to even,
         // and autoFace is added. Example: 7 with autoFace 0 gives 6.
         int facedAnim = (animId / 2 << 1) + this.autoFace;
         this.sprite.selectTrack(facedAnim, !reverse ? 1 : -1, loop);
      }

   }

   final void setTile(int ownerType, int tileX, int tileY) {
      // The previous tile is recorded only on a real change, so repeating a call keeps the earlier
      // tile in prevBoundsX and prevBoundsY.
      if (this.boundsX != tileX || this.boundsY != tileY) {
         this.prevBoundsX = this.boundsX;
         this.prevBoundsY = this.boundsY;
      }

      this.ownerType = ownerType;
      this.boundsX = tileX;
      this.boundsY = tileY;
   }

   /**
    * Marks the cells of this actor's grid that building covers. Each kind-102 area entry of the
    * building's section is swept, swapped for odd facings of the building and then of this actor,
    * and made relative to this actor's tile. Each marked cell also sets the building's parent and
    * rebuilds the draw order. Finally the building is lifted by this actor's
    * attrs[offsetAttrIndex].
    */
   final void occupyTiles(GameActor building) {
      int section = building.attrs[13];

      for(int entry = Game.sectionStart[section] + 1; entry < 627 && Game.getEntryKind(entry) != 106; ++entry) {
         if (Game.getEntryKind(entry) == 102) {
            int rawY = Game.toTileY(Game.getTableValue(38, entry, 2), Game.getTableValue(38, entry, 3));
            int rawX = Game.toTileX(Game.getTableValue(38, entry, 2), Game.getTableValue(38, entry, 3));
            short areaW = Game.getTableValue(38, entry, 5);
            short areaH = Game.getTableValue(38, entry, 6);

            for(int across = 0; across < areaW; ++across) {
               for(int down = 0; down < areaH; ++down) {
                  int offsetY;
                  int offsetX;
                  if (building.getFacing() % 2 == 0) {
                     offsetY = down;
                     offsetX = across;
                  } else {
                     offsetY = across;
                     offsetX = down;
                  }

                  int cellX = offsetX + rawX + building.boundsX - this.boundsX;
                  int cellY = offsetY + rawY + building.boundsY - this.boundsY;
                  int gridX;
                  if (this.getFacing() % 2 == 0) {
                     gridX = cellX;
                  } else {
                     gridX = cellY;
                     cellY = cellX;
                  }

                  // Cells left of or above the grid origin are skipped.
                  if (gridX >= 0 && cellY >= 0) {
                     this.grid[gridX][cellY] = building;
                     building.parent = this;
                     this.markDirty();
                  }
               }
            }
         }
      }

      building.heightOffset = -this.attrs[offsetAttrIndex];
      building.refreshNeighbors();
   }

   /**
    * Puts unit into the first slot that is empty or already holds it. When all three slots hold
    * other units, nothing changes and unit gets no carrier.
    */
   final void attach(GameActor unit) {
      for(int slot = 0; slot < 3; ++slot) {
         if (this.attachedUnits[slot] == null || this.attachedUnits[slot] == unit) {
            this.attachedUnits[slot] = unit;
            unit.carrier = this;
            this.hasAttached = true;
            break;
         }
      }

   }

   /**
    * Draws this actor's look at (x, y) without transform, using its auxiliary track on animId,
    * played with direction -1 while active.
    */
   final void showCursor(int animId, int x, int y) {
      boolean reverse = this.active;
      this.auxSprite.selectTrack(animId, reverse ? -1 : 1, false);
      int anim = this.auxSprite.trackIndex;
      int frameIndex = this.auxSprite.trackPos;
      boolean isPlayer = this.attrs[0] == 0;
      drawActor(GameEngine.graphics, this.attrs, isPlayer, this.frame, anim, frameIndex, x, y, 0);
   }

   /**
    * Moves the actor's cell mark: the old pixel cell is cleared before the position changes, and
    * the new one is marked after.
    */
   final void setPosition(int posX, int posY) {
      Game.markCell(this.posX >> 4, this.posY >> 4, false);
      this.posX = posX;
      this.posY = posY;
      Game.markCell(this.posX >> 4, this.posY >> 4, true);
   }

   /**
    * Sets the zone and the tile under pixel point (pixelX, pixelY), measured from the zone's draw
    * point.
    */
   final void setPalette(int zoneIndex, int pixelX, int pixelY) {
      GameActor zone = Game.zones[zoneIndex];
      int originX = zone.drawX;
      int originY = zone.drawY;
      this.ownerType = zoneIndex;
      this.boundsX = Game.toTileX(pixelX - originX, pixelY - originY);
      this.boundsY = Game.toTileY(pixelX - originX, pixelY - originY);
   }

   public final GameActor getOwnerUnit() {
      return this.attrs[64] >= 0 ? Game.getObject(this.attrs[64]) : null;
   }

   /**
    * Writes attrs[0..6] as bytes to save offsets 3337 to 3343 and the day countdown attrs[14] as
    * an int at 3333. These are the offsets resetDayRecord writes and type-30 setup reads back from
    * the record data.
    */
   final void saveStats() {
      for(int index = 0; index <= 6; ++index) {
         Game.saveData[index + 3337] = (byte)this.attrs[index];
      }

      GameEngine.writeInt(Game.saveData, 3333, this.attrs[14]);
   }

   final void sendCommand(int targetX, int targetY) {
      this.setOrder(targetX, targetY, 0);
   }

   final void applyCommand(int command, int direction, int autoFace) {
      switch(this.actorType) {
      case 5:
         switch(command) {
         case 510:
            this.flags &= -16385;
            this.onStopCommand();
            return;
         case 511:
            this.flags |= 4096;
            this.flags &= -16385;
            return;
         case 512:
            this.flags &= -4097;
            return;
         }
      default:
         switch(command) {
         case 520:
            this.dead = false;
            break;
         case 521:
            this.dead = true;
            break;
         case 522:
            this.suspended = true;
            break;
         case 523:
            this.suspended = false;
            break;
         case 524:
            this.actorType = 0;
            break;
         case 631:
            this.direction = direction;
            this.autoFace = autoFace;
         }

      }
   }

   final void addSpeed(boolean enabled) {
      if (enabled) {
         this.coins += GameEngine.toFixed(300);
      }

   }

   void setOrder(int targetX, int targetY, int bumpMode) {
      this.findPathTo(targetX, targetY);
      if (this.attrs[21] != 6) {
         this.attrs[22] = this.attrs[21];
      }

      this.attrs[21] = 3;
      this.bumpMode = bumpMode;
   }

   public final void playSequence(int action, boolean active) {
      this.active = active;
      this.setAction(action);
   }

    public static GameActor partner;
    static Level currentPart;
    static SoundPlayer hudAnim;
    public static GameActor player;
    static SoundPlayer cursorAnim;
    static SoundPlayer shadowAnim;
    static EventHandler[] cells;
    static int[] scratch;
    static int[] scratchRect;
    static int frameCounter;
    static int spawnTimer;
    static int currentPartFrame;
    static int menuIndex;
    static int menuCount;
    static int menuScroll;
    static int menuTarget;
    static int menuState;
    static int eventDuration;
    static int eventRemaining;
    static boolean eventFlag;
    static int eventEndAnim;
    static int eventLoopAnim;
    static int focusX;
    static int focusY;
    static int focusWidth;
    static int focusHeight;
    static int focusTimer;
    static int bonusCount;
    static int bonusTimer;
    static int bonusType;
    static int bonusValue;
    static int bonusTarget;
    static int waveIndex;
    static int waveTimer;
    static int waveCount;
    public static boolean showHints;
    public static boolean hintsShown;
    static boolean enabled = true;
    static final int BASE_VALUE = SoundPlayer.noSound;
    static final short[] DEFAULT_ACTION_DATA = {18, 0, 0, 0, 0};
    static int eventLinkedId = -1;
    static int[] lastValues = new int[4];
    static int maxDistance = 10000;
    static int stepIndex;
    static int stepSize;
    static boolean inputLocked;
    static boolean inputPending;
    static boolean inputHeld;
    static int selectedId;
    static int hoverId;
    static int pressedId;
    static int scrollX;
    static int scrollY;
    static int scrollMinX;
    static int scrollMinY;
    static int gridColumns;
    static int cellSize;
    static int cellHeight;
    static int layerSpriteStart;
    static int layerSpriteEnd;
    static int lockedX;
    static int lockedY;
    private static int[] flipSigns;
    private static int[] reverseSigns;
    public static int minDistance;
    public static boolean dragging;
    public static boolean dragEnded;
    private static int[] dragOffset;
    private static int[] shakeOffsets;
    static GameActor selected;
    public static boolean autoWalk;
    static int awaitState;
    static int danceState;
    static int drunkState;
    static int moveState;
    static EventHandler[][] cellGrid;
    static int[][] cellValues;
    static GameActor focused;
    static SoundPlayer focusAnim;
    public static int pendingSelection;
    public static int selectionCount;
    static boolean showGrid;
    static boolean gridDirty;
    static boolean gridLocked;
    static int[] viewBounds;
    static int[] clipBounds;
    GameActor leader;
    GameActor[] followers;
    GameActor[] neighbours;
    int originX;
    int originY;
    int originLayer;
    int pathIndex;
    int initMode;
    boolean onScreen;
    short subType;
    int counter;
    int timer;
    int delay;
    int facingY;
    int facingX;
    int anchorY;
    boolean moving;
    int moveSpeed;
    int[] routeX;
    int[] routeY;
    int actionId;
    int targetParam;
    int targetValue;
    int destX;
    int destY;
    int destLayer;
    int waitTime;
    int idleTime;
    int idleLimit;
    boolean selectable;
    private boolean highlighted;
    private int lastTileX;
    private int lastTileY;
    private int lastTileLayer;
    int scriptId;
    int prevIndex = -1;
    int targetSlot = -1;
    int stepCount = 0;
    private int pendingMode = -1;
    private int pendingFacing = -1;
    int groupIndex = -1;
    int linkedIndex = -1;
    private boolean linked = false;
    private boolean merged = false;
    public int flagValue = -1;
    public boolean pendingFlag = false;
    SoundPlayer extraSprite = null;
    SoundPlayer overlaySprite = null;

    static {
        String[] chrStateNames = {"CHR_STATE_IDLE", "CHR_STATE_WALK", "CHR_STATE_INTERACT", "CHR_STATE_MOVE", "CHR_STATE_WAIT",
                "CHR_STATE_ACTION", "CHR_STATE_REACTION", "CHR_STATE_OPENMENU", "CHR_STATE_RUNCINEMATIC",
                "CHR_STATE_MOVE_WAYPOINT", "CHR_STATE_WAIT_WAYPOINT", "CHR_STATE_WAIT_ANIMATION", "CHR_STATE_WAIT_IDLE",
                "CHR_STATE_CHAT"};
        stepIndex = 0;
        stepSize = 1;
        inputLocked = false;
        inputPending = false;
        inputHeld = false;
        selectedId = -1;
        hoverId = -1;
        pressedId = -1;
        scrollX = 0;
        scrollY = 0;
        scrollMinX = 0;
        scrollMinY = 0;
        gridColumns = 6;
        cellSize = 16;
        cellHeight = 18;
        layerSpriteStart = 340;
        layerSpriteEnd = 342;
        lockedX = -1;
        lockedY = -1;
        flipSigns = new int[]{1, -1};
        reverseSigns = new int[]{-1, 1};
        minDistance = Integer.MAX_VALUE;
        dragging = false;
        dragEnded = false;
        dragOffset = new int[]{0, 0};
        shakeOffsets = new int[]{0, -5, 0, 5, -10, 0, 10, 0};
        selected = null;
        String[] npcStateNames = {"NPC_STATE_IDLE", "NPC_STATE_WAIT", "NPC_STATE_INTERACT", "NPC_STATE_MOVE", "NPC_STATE_ACTION",
                "NPC_STATE_REACTION", "NPC_STATE_ANIM", "NPC_STATE_OCCUPY", "NPC_STATE_PASSIVE",
                "NPC_STATE_WAITINTERACT", "NPC_STATE_WAYPOINT_WAIT", "NPC_STATE_LINKED_NPC_WAIT_FOR_PASSIVE",
                "NPC_STATE_LINKED_NPC_WAIT_FOR_INTERACTION", "NPC_STATE_TALK", "NPC_STATE_TALK_NPC",
                "NPC_STATE_AWAIT_NPC_MOVEMENT_END", "NPC_STATE_DANCE_NPC", "NPC_STATE_DRUNK_NPC", "NPC_STATE_DRINK_NPC",
                "NPC_STATE_EAT_NPC", "NPC_STATE_SING_NPC"};
        autoWalk = true;
        awaitState = 15;
        danceState = 16;
        drunkState = 17;
        moveState = 3;
        int[] cellDims = {5, 5};
        cellGrid = (EventHandler[][]) Array.newInstance(EventHandler.class, cellDims);
        int[] valueDims = {5, 5};
        cellValues = (int[][]) Array.newInstance(int.class, valueDims);
        focused = null;
        focusAnim = null;
        pendingSelection = -1;
        selectionCount = 0;
        showGrid = false;
        gridDirty = false;
        gridLocked = false;
        viewBounds = new int[4];
        clipBounds = new int[4];
    }

    public GameActor() {}

    public GameActor(int[] values) {
        short[] data = new short[8];
        for (int i = 0; i < 8; i++) {
            data[i] = (short) values[i];
        }
        initType(data[0], data, 0);
    }

    private void notifyState(int first, int second, int third) {
        if ((flags & 8) != 0) {
            flags |= 0xe;
            Game.raiseEvent(first, second, third);
        }
    }

    static void resetDayRecord(int low, int high) {
        Game.saveData[3309] = 1;
        Game.saveData[3337] = (byte) GameEngine.randomRange(0, 2);
        Game.saveData[3338] = (byte) ((low + high) / 2);
        Game.saveData[3339] = 0;
        // a whole number of days in milliseconds
        int delay = 86400000 * GameEngine.randomRange(0, 11);
        GameEngine.writeInt(Game.saveData, 3333, delay);
        Game.saveData[3332] = 0;
        for (int i = 0; i < 4; i++) {
            Game.saveData[i + 3340] = 0;
        }
    }

    private void refreshView(int x, int y) {
        Game.findTrigger(x, y);
        if (Game.triggerTarget >= 0) {
            applyCommand(Game.triggerTarget, Game.triggerParam, Game.triggerValue);
        }
    }

    // Positions are fixed point with 4 fractional bits.
    private void moveTowards(int targetX, int targetY) {
        Game.markOccupied(posX >> 4, posY >> 4, false);
        int dx = targetX - posX >> 4;
        int dy = targetY - posY >> 4;
        int maxStep = 7;
        if (actorType == 4) {
            maxStep = attrs[58];
        } else if (actorType == 19) {
            maxStep = 9;
        }
        if (Math.abs(dx) > maxStep) {
            dx = dx / Math.abs(dx) * maxStep;
        }
        if (Math.abs(dy) > maxStep) {
            dy = maxStep * (dy / Math.abs(dy));
        }
        if (dx > 0) {
            facingX = 0;
        } else if (dx < 0) {
            facingX = 1;
        }
        if (dy > 0) {
            facingY = 1;
        } else if (dy < 0) {
            facingY = 0;
        }
        int newX = dx + (posX >> 4) << 4;
        int newY = dy + (posY >> 4) << 4;
        posX = newX;
        posY = newY;
        int anim = -1;
        if (actorType == 3) {
            anim = pickTarget(patrolX, patrolX + 1, patrolY, patrolY + 1);
        } else if (actorType == 4) {
            anim = pickTarget(attrs[46], attrs[47], attrs[48], attrs[49]);
        } else if (actorType == 19) {
            if (facingY == 0) {
                anim = 3;
            } else {
                anim = 2;
            }
        }
        if (anim >= 0) {
            setAnimation(anim, active, false);
        }
        Game.markOccupied(posX >> 4, posY >> 4, true);
    }

    private void playSequencePair(int upAction, int downAction) {
        if (facingY == 0) {
            playSequence(upAction, false);
        } else {
            playSequence(downAction, false);
        }
    }

    private int computeTargetY(boolean clampToPartner) {
        // Path points are taken from the end backwards: pathStep 0 is the last point, and
        // pathStep pointCount - 1 reaches point 0.
        int point = path.pathLength + 1 - 1 - pathStep;
        int targetY = Game.tileToScreenY(path.getPathX(point), path.getPathY(point)) + 4 << 4;
        if (this == player && clampToPartner && point == 0 && partner != null) {
            if (posY < partner.posY) {
                targetY = Math.max(targetY, partner.posY - 80);
            } else {
                targetY = Math.min(targetY, partner.posY + 80);
            }
        }
        return targetY;
    }

    public static GameActor create(int type, int listIndex, short[] data, int mode, boolean append) {
        GameActor motion = new GameActor();
        motion.initType(type, data, mode);
        if (listIndex >= 0) {
            if (append) {
                insertIntoList(motion, listIndex);
            } else {
                motion.listIndex = listIndex;
                GameActor head = actorLists[listIndex];
                motion.prevInList = null;
                motion.nextInList = head;
                actorLists[listIndex] = motion;
                if (head != null) {
                    head.prevInList = motion;
                }
            }
        }
        return motion;
    }

    public static void drawAnimAt(SoundPlayer anim, int x, int y) {
        anim.setOrigin(x, y);
        anim.updateTrack((int) Game.frameTime);
        anim.render();
    }

    static void drawCharacter(SoundPlayer anim, int[] look) {
        boolean firstSet = look[0] == 0;
        Level source = anim.level;
        int animId = anim.trackIndex;
        int frameId = anim.trackPos;
        drawActor(GameEngine.graphics, look, firstSet, source, animId, frameId, anim.originX, anim.originY, 0);
    }

    private void setFrame(Level frame) {
        this.frame = frame;
        if (sprite != null) {
            sprite.setLevel(this.frame);
        }
        if (auxSprite != null) {
            auxSprite.setLevel(this.frame);
        }
    }

    // Fills palette slot from the base palette, then the given colors and the optional extra colors.
    public static void buildPalette(Level sprite, int slot, int[] colors, int[] extraColors) {
        int baseCount = 4;
        if (sprite.palettes != null) {
            int[] target = sprite.palettes[slot];
            int length = target.length;
            if (4 >= length) {
                baseCount = length;
            }
            int[] base = sprite.palettes[0];
            int pos;
            for (pos = 0; pos < baseCount; pos++) {
                target[pos] = base[pos];
            }
            int colorCount = 9;
            if (pos + 9 >= length) {
                colorCount = length - pos;
            }
            int i = 0;
            while (i < colorCount) {
                target[pos] = colors[i];
                i++;
                pos++;
            }
            if (extraColors != null) {
                int extraCount = extraColors.length;
                if (extraCount + pos >= length) {
                    extraCount = length - pos;
                }
                int j = 0;
                while (j < extraCount) {
                    target[pos] = extraColors[j];
                    j++;
                    pos++;
                }
            }
        }
    }

    public static void spawnEvent(GameActor source, int eventId, int animOffset, int param, int strength, boolean positive,
                                  int linkId, boolean eventFlag) {
        if (source != null) {
            int baseY = source.sprite.originY;
            if (Game.findEntry(eventId, 0) >= 0) {
                GameActor event = new GameActor();
                event.actorType = 26;
                insertIntoList(event, 2);
                baseY -= 80;
                event.attrs = new int[8];
                short value = Game.tableValue(40, 60, 9);
                event.attrs[0] = GameEngine.toFixed(value);
                event.attrs[1] = Game.tableValue(40, 60, 10) * 100;
                event.attrs[2] = event.attrs[1];
                eventRemaining = eventDuration = event.attrs[1];
                if (positive) {
                    if (strength <= 3) {
                        event.attrs[5] = 0;
                        event.attrs[6] = 1;
                        event.attrs[7] = 2;
                    } else {
                        event.attrs[5] = 3;
                        event.attrs[6] = 4;
                        event.attrs[7] = 5;
                    }
                    eventLinkedId = -1;
                    if (linkId >= 0 && strength >= 3) {
                        eventLinkedId = Game.resolveId(linkId);
                        eventLoopAnim = 7;
                        eventEndAnim = 8;
                        GameActor.eventFlag = eventFlag;
                    }
                } else {
                    if (strength <= 3) {
                        event.attrs[5] = 9;
                        event.attrs[6] = 10;
                        event.attrs[7] = 11;
                    } else {
                        event.attrs[5] = 12;
                        event.attrs[6] = 13;
                        event.attrs[7] = 14;
                    }
                    eventLinkedId = -1;
                    if (linkId >= 0 && strength >= 3) {
                        eventLinkedId = Game.resolveId(linkId);
                        eventLoopAnim = 16;
                        eventEndAnim = 17;
                        GameActor.eventFlag = eventFlag;
                    }
                }
                short mainAnim = Game.tableValue(53, event.attrs[5], 7);
                event.sprite = createPath();
                event.sprite.setTrack(mainAnim, -1);
                event.sprite.drawLayer = Game.currentLayer;
                event.frame = event.sprite.level;
                int overlayAnim = Game.tableValue(53, event.attrs[6], 7) + animOffset;
                event.overlaySprite = createPath();
                event.overlaySprite.setTrack(overlayAnim, -1);
                event.overlaySprite.drawLayer = Game.currentLayer;
                event.bubble = event.overlaySprite;
                event.attrs[4] = param;
                event.counter = 0;
                event.anchorY = GameEngine.toFixed(baseY);
            }
        }
    }

    private void followActor(GameActor other, boolean updateAnim) {
        if (actorType != 4 || Game.getProperty(this, 8) != 1) {
            updateFacingX(other.posX);
            facingY = 1;
            if (updateAnim && (actorType == 3 || actorType == 4)) {
                showAnimation(attrs[50] + facingY);
            }
        }
    }

    // Draws a frame module by module, taking each module's part sprite and palette from the look values.
    static void drawActor(Graphics graphics, int[] look, boolean firstSet, Level sprite, int anim, int frame, int x, int y,
                                 int transform) {
        int frameId = sprite.frameIndex(anim, frame);
        int moduleCount = sprite.frameModuleCount(frameId);
        int baseX = x + sprite.frameOffsetX(anim, frame);
        int baseY = y + sprite.frameOffsetY(anim, frame);
        int frameFlags = sprite.frameFlags(anim, frame, transform);
        for (int module = 0; module < moduleCount; module++) {
            Level.resetDrawState();
            int partId = sprite.moduleId(frameId, module);
            Level part = null;
            int draw;
            if (firstSet) {
                if (partId >= 202) {
                    part = Game.sprites[338];
                    if (part != null && look[15] != 0) {
                        partId -= 202;
                        currentPart = part;
                        currentPartFrame = partId;
                        draw = 1;
                    } else {
                        draw = 0;
                    }
                } else if (partId >= 199) {
                    int partIndex = look[13];
                    if (partIndex <= 0) {
                        draw = 0;
                    } else {
                        int color = look[14];
                        int tint = look[1];
                        partIndex += 387;
                        part = Game.sprites[partIndex];
                        partId -= 199;
                        part.setPalette(color + tint * 31);
                        currentPart = part;
                        currentPartFrame = partId;
                        draw = 1;
                    }
                } else if (partId >= 198) {
                    int partIndex = look[11];
                    if (partIndex <= 0) {
                        draw = 0;
                    } else {
                        partIndex += 381;
                        part = Game.sprites[partIndex];
                        partId -= 198;
                        currentPart = part;
                        currentPartFrame = partId;
                        draw = 1;
                    }
                } else if (partId >= 195) {
                    int partIndex = look[12];
                    if (partIndex <= 0) {
                        draw = 0;
                    } else {
                        partIndex += 383;
                        part = Game.sprites[partIndex];
                        partId -= 195;
                        currentPart = part;
                        currentPartFrame = partId;
                        draw = 1;
                    }
                } else if (partId >= 186) {
                    int partIndex = look[10];
                    if (partIndex <= 0) {
                        draw = 0;
                    } else {
                        int color = look[3];
                        int tint = look[1];
                        partIndex += 374;
                        part = Game.sprites[partIndex];
                        partId -= 186;
                        part.setPalette(color + (tint << 4));
                        currentPart = part;
                        currentPartFrame = partId;
                        draw = 1;
                    }
                } else if (partId >= 101) {
                    part = Game.sprites[337];
                    partId -= 101;
                    currentPart = part;
                    currentPartFrame = partId;
                    draw = 1;
                } else if (partId >= 82) {
                    part = Game.sprites[335];
                    partId -= 82;
                    part.setPalette(look[1] * 31);
                    currentPart = part;
                    currentPartFrame = partId;
                    draw = 1;
                } else if (partId >= 74) {
                    int partIndex = look[8];
                    int color = look[9];
                    int tint = look[1];
                    part = Game.sprites[partIndex + 370];
                    partId -= 74;
                    part.setPalette(color + tint * 31);
                    currentPart = part;
                    currentPartFrame = partId;
                    draw = 1;
                } else if (partId >= 59) {
                    int partIndex = look[6];
                    int color = look[7];
                    int tint = look[1];
                    part = Game.sprites[partIndex + 365];
                    partId -= 59;
                    part.setPalette(color + tint * 31);
                    currentPart = part;
                    currentPartFrame = partId;
                    draw = 1;
                } else if (partId >= 12) {
                    int variant = Game.variantIndex(look[4], 1);
                    int color = look[5];
                    int tint = look[1];
                    part = Game.sprites[variant + 359];
                    partId -= 12;
                    part.setPalette(color + tint * 31);
                    currentPart = part;
                    currentPartFrame = partId;
                    draw = 1;
                } else if (partId >= 8) {
                    int variant = Game.variantIndex(look[4], 0);
                    int color = look[5];
                    int tint = look[1];
                    part = Game.sprites[variant + 351];
                    partId -= 8;
                    part.setPalette(color + tint * 31);
                    currentPart = part;
                    currentPartFrame = partId;
                    draw = 1;
                } else if (partId >= 5) {
                    int partIndex = look[2];
                    if (partIndex <= 0) {
                        draw = 0;
                    } else {
                        int color = look[3];
                        int tint = look[1];
                        partIndex += 340;
                        part = Game.sprites[partIndex];
                        partId -= 5;
                        part.setPalette(color + (tint << 4));
                        currentPart = part;
                        currentPartFrame = partId;
                        draw = 1;
                    }
                } else {
                    if (partId >= 0) {
                        int tint = look[1];
                        part = Game.sprites[339];
                        part.setPalette(tint << 4);
                    } else {
                        partId = -1;
                    }
                    currentPart = part;
                    currentPartFrame = partId;
                    draw = 1;
                }
            } else if (partId >= 189) {
                part = Game.sprites[338];
                if (part == null || look[15] == 0) {
                    draw = 0;
                } else {
                    partId -= 189;
                    currentPart = part;
                    currentPartFrame = partId;
                    draw = 1;
                }
            } else if (partId >= 186) {
                int partIndex = look[13];
                if (partIndex <= 0) {
                    draw = 0;
                } else {
                    int color = look[14];
                    int tint = look[1];
                    partIndex += 435;
                    part = Game.sprites[partIndex];
                    partId -= 186;
                    part.setPalette(color + tint * 31);
                    currentPart = part;
                    currentPartFrame = partId;
                    draw = 1;
                }
            } else if (partId >= 185) {
                int partIndex = look[11];
                if (partIndex <= 0) {
                    draw = 0;
                } else {
                    partIndex += 429;
                    part = Game.sprites[partIndex];
                    partId -= 185;
                    currentPart = part;
                    currentPartFrame = partId;
                    draw = 1;
                }
            } else if (partId >= 182) {
                int partIndex = look[12];
                if (partIndex <= 0) {
                    draw = 0;
                } else {
                    partIndex += 431;
                    part = Game.sprites[partIndex];
                    partId -= 182;
                    currentPart = part;
                    currentPartFrame = partId;
                    draw = 1;
                }
            } else if (partId >= 181) {
                int partIndex = look[10];
                if (partIndex <= 0) {
                    draw = 0;
                } else {
                    int color = look[3];
                    int tint = look[1];
                    partIndex += 428;
                    part = Game.sprites[partIndex];
                    partId -= 181;
                    part.setPalette(color + (tint << 4));
                    currentPart = part;
                    currentPartFrame = partId;
                    draw = 1;
                }
            } else if (partId >= 96) {
                part = Game.sprites[337];
                partId -= 96;
                currentPart = part;
                currentPartFrame = partId;
                draw = 1;
            } else if (partId >= 75) {
                part = Game.sprites[336];
                partId -= 75;
                part.setPalette(look[1] * 31);
                currentPart = part;
                currentPartFrame = partId;
                draw = 1;
            } else if (partId >= 69) {
                int partIndex = look[8];
                int color = look[9];
                int tint = look[1];
                part = Game.sprites[partIndex + 423];
                partId -= 69;
                part.setPalette(color + tint * 31);
                currentPart = part;
                currentPartFrame = partId;
                draw = 1;
            } else if (partId >= 50) {
                int partIndex = look[6];
                int color = look[7];
                int tint = look[1];
                part = Game.sprites[partIndex + 415];
                partId -= 50;
                part.setPalette(color + tint * 31);
                currentPart = part;
                currentPartFrame = partId;
                draw = 1;
            } else if (partId >= 11) {
                int variant = Game.variantIndex(look[4], 3);
                int color = look[5];
                int tint = look[1];
                part = Game.sprites[variant + 411];
                partId -= 11;
                part.setPalette(color + tint * 31);
                currentPart = part;
                currentPartFrame = partId;
                draw = 1;
            } else if (partId >= 8) {
                int variant = Game.variantIndex(look[4], 2);
                int color = look[5];
                int tint = look[1];
                part = Game.sprites[variant + 403];
                partId -= 8;
                part.setPalette(color + tint * 31);
                currentPart = part;
                currentPartFrame = partId;
                draw = 1;
            } else if (partId >= 5) {
                int partIndex = look[2];
                if (partIndex <= 0) {
                    draw = 0;
                } else {
                    int color = look[3];
                    int tint = look[1];
                    partIndex += 392;
                    part = Game.sprites[partIndex];
                    partId -= 5;
                    part.setPalette(color + (tint << 4));
                    currentPart = part;
                    currentPartFrame = partId;
                    draw = 1;
                }
            } else {
                if (partId >= 0) {
                    int tint = look[1];
                    part = Game.sprites[391];
                    part.setPalette(tint << 4);
                } else {
                    partId = -1;
                }
                currentPart = part;
                currentPartFrame = partId;
                draw = 1;
            }
            if (draw != 0) {
                int moduleFlags = sprite.moduleFlags(frameId, module);
                int width = sprite.moduleWidth(frameId, module);
                int extentX = sprite.moduleHeight(frameId, module);
                int offsetX = sprite.moduleX(frameId, module);
                int offsetY = sprite.moduleY(frameId, module);
                int extentY;
                if ((moduleFlags & 4) != 0) {
                    extentY = width;
                } else {
                    extentY = extentX;
                    extentX = width;
                }
                if ((frameFlags & 1) != 0) {
                    offsetX = -offsetX - extentX;
                }
                if ((frameFlags & 2) != 0) {
                    offsetY = -offsetY - extentY;
                }
                int drawX;
                if ((frameFlags & 4) != 0) {
                    drawX = -offsetY - extentY;
                    offsetY = offsetX;
                } else {
                    drawX = offsetX;
                }
                if (currentPartFrame < currentPart.frameTotal) {
                    int moduleTransform = sprite.moduleTransform(frameId, module, frameFlags);
                    currentPart.drawFrame(graphics, currentPartFrame, baseX + drawX, baseY + offsetY, moduleTransform);
                }
            }
        }
    }

    /*
     * Actors of every type share this class; actorType picks which fields and attrs slots initType
     * fills. Live actors sit in one of six doubly linked lists in actorLists.
     */
	
	
	
	int spawnParam;
	
	
	SoundPlayer secondaryPath = null;
	
	static int idCounter = 10000;
	static int activeGroup;
	private static int[] offsets;
	boolean dead2;
	
	static int extraStateCount;
	
	static int[] drawTable;
	static SoundPlayer drawBuffer;	
	
	static int[] altDrawTable;
	static SoundPlayer altDrawBuffer;
		
	

	boolean flagLinked;
	int hitType;
	int maxCount;
	int drawLayer = -1;

	private void drawAtOffset(boolean alt,int xx, int yy)
	{			
		SoundPlayer workSprite = drawBuffer;
		int[] table = drawTable;
		if(alt)
		{
			workSprite = altDrawBuffer;
			table = altDrawTable;
		}
		
		workSprite.setOrigin(xx, yy);
		workSprite.render();
		Game.setRect(Game.tempRect, table);			
		Game.offsetRect(Game.tempRect, Game.cameraX + xx, Game.cameraY + yy);
		Game.copyRect(bounds,Game.tempRect);		
	}
	
	private static boolean isInView(int xx, int yy, GameActor ob)
	{
		return (Game.pointInRect(xx, yy, ob.posX - 128, ob.posY - 128, ob.posX + 128, ob.posY + 128));
	}
	
	// Returns the item ids ordered by descending value.
	static int[] sortTable(int dataIndex)
	{
		int count = Game.itemCount;
		int[] TABLE = new int[count];
		int[] amount = new int[count];
		for (int i = 0; i < count; i++)
		{
			TABLE[i] = Game.itemIds[i];
			if(dataIndex >= 0)
				amount[i] = getTableValue(dataIndex, TABLE[i]);
			else
				amount[i] = lookupValue(TABLE[i]);
		}		
		for (int i = 0; i < count - 1; i++)
		{
			for (int j = i + 1; j < count; j++)
			{
				if (amount[i] < amount[j])
				{
					int t = TABLE[i];
					TABLE[i] = TABLE[j];
					TABLE[j] = t;
					t = amount[i];
					amount[i] = amount[j];
					amount[j] = t;
				}
			}
		}
		return TABLE;
	}
	
	static void updateList(int listIdx)
	{
		while (actorLists[listIdx] != null)
			actorLists[listIdx].unlinkFromList();
	}

	private void moveTo(int gridX, int gridY)
	{
		setAction(autoFace == 0 ? 3 : 2);
		flags = (flags & -2) | (direction & 1);
		findPathTo(gridX, gridY);
		attrs[2] = 1;
	}
	
	static final void tickList(int listIdx)
	{
		GameActor node = actorLists[listIdx];
		while (node != null)
		{
			GameActor backup = node.nextInList;
			node.destroy();
			node = backup;
		}
	}
	
	private static int lookupValue(int index)
	{
		return Game.recordData[index + 39];
	}
	
	public static GameActor create(int actorType, int dataIndex, short[] stateData, int param3)
	{
		return create(actorType, dataIndex, stateData, param3, false);
	}
	
	private void setRanges(int min, int max, int minZ, int maxZ)
	{
		if (min >= 0)
			attrs[46] = min;
		if (max >= 0)
			attrs[47] = max;
		else if (attrs[46] >= 0)
			attrs[47] = attrs[46] + 1;
		if (minZ >= 0)
			attrs[50] = minZ;
		if (maxZ >= 0)
			attrs[51] = maxZ;
		else if (attrs[50] >= 0)
			attrs[51] = attrs[50] + 1;
		if (min >= 0)
			attrs[48] = min;
		if (max >= 0)
			attrs[49] = max;
		else if (attrs[48] >= 0)
			attrs[49] = attrs[48] + 1;
	}
	
	static void loadState(GameActor target)
	{
		int index = 246 * target.attrs[18] + 1;
		for (int i = 0; i < 15; i++)
			target.attrs[i] = Game.stateTable[index + i];
		if (target.attrs[1] == -1)
			target.attrs[1] = Game.recordData[1];
	}
	
	public static void placeSprite(GameActor motion, int dx, int dy)
	{
		SoundPlayer ve = motion.sprite;
		if (ve != null)
		{
			ve.setOrigin(dx, dy);
			ve.updateTrack((int)Game.frameTime);
			ve.render();
		}
	}
	
	static void setLevel(int level)
	{
		paused = false;
		setCurrentLevel(level);
		paused = true;
	}
	
	private void updateFacingX(int nextX)
	{
		if (nextX < posX)
			direction = 1;
		else if (nextX > posX)
			direction = 0;
	}
	
	private void updateFacingY(int nextY)
	{
		if (nextY > posY - 720)
			autoFace = 1;
		else if (nextY < posY - 720)
			autoFace = 0;
	}
	
	private void prepareSpawn(int actorId)
	{
		int targetNode = -1;
		for (int i = 0; i < Game.nodes.length; i++)
		{
			if (Game.nodes[i][1] == actorId)
				targetNode = i;
		}
		if (targetNode >= 0)
		{
			int px = Game.nodes[targetNode][2] << 4;
			int py = Game.nodes[targetNode][3] << 4;
			if (Game.checkFlag(attrs[18], 3))
			{
				Game.resetActor(attrs[18]);
				loadState(this);
				Game.refreshScreen(null, true, false);
				int v = Game.getStat(attrs[18], 26) << 2;
				v /= 100;
				attrs[58] = v + 3;
			}
			setPosition(px, py);
		}
	}
	
	private static void selectItem(int index)
	{
		if (cursorEffect != null)
		{
			short active = -1;
			if (index >= 0)
				active = Game.readShort(40, 211, index + 5);
			cursorEffect.selectTrack(active, -1, false);
		}
	}
		
	private void setState(int newState)
	{
		setAction(0);
		flags = (flags & -2) | (direction & 1);
		attrs[4] = newState;
		attrs[2] = 0;
	}
	
	private void initType(int actorType, short[] stateData, int param3)
	{
		spawnParam = param3;
		this.actorType = actorType;
		flags = 0;
		carrier = null;
		typeId = 0;

		if (stateData != null)
		{
			typeId = stateData[1];
			if (idCounter < typeId)
				idCounter = typeId;
		}
		switch (this.actorType)
		{
			case 3:
			{
				sprite = new SoundPlayer();
				auxSprite = new SoundPlayer();
				initSprites();
				hudSprite = new SoundPlayer();
				attrs = new int[19];
				bounds = new int[4];
				hero = this;
				flags |= 4;
				drawX = stateData[2];
				drawY = stateData[3];
				hitType = stateData[5];
				speedLimit = stateData[6];
				dead = stateData[7] == 0;
				spriteHandle = Game.readValue(Game.recordData, 0, 0);
				for (int i = 0; i < 19; i++)
					attrs[i] = Game.recordData[i];
				primaryPath = createPath();
				break;
			}
			case 4:
			{
				sprite = new SoundPlayer();
				auxSprite = new SoundPlayer();
				initSprites();
				drawX = stateData[2];
				drawY = stateData[3];
				hitType = stateData[5];
				speedLimit = stateData[7];
				attrs = new int[66];
				bounds = new int[4];
				direction = stateData[17] & 1;
				dead = stateData[8] == 0;
				maxCount = stateData[9];
				itemLevel = stateData[10];
				short itemType = stateData[20];
				Game.slotTypes[stateData[6]] = itemType;
				Game.actorsByType[itemType] = this;
				Game.registerActor(this, itemType);
				attrs[43] = stateData[14];
				attrs[44] = 0;
				attrs[18] = itemType;
				loadState(this);
				attrs[17] = -1;
				attrs[42] = stateData[7];
				autoFace = attrs[42] % 2;
				attrs[20] = stateData[6];
				int offset = Game.absValue(Game.nextRandom()) % 11 + 10;
				attrs[45] = offset;
				attrs[40] = -1;
				initLinks();
				secondaryPath = createPath();
				primaryPath = createPath();
				setState(2);
				setAnimIndex(2, true);
				if (stateData[16] == -1)
					setAnimIndex(2, false);
				else
					setAnimIndex(stateData[16], false);
				attrs[37] = 10;
				attrs[38] = stateData[19];
				attrs[53] = 0;
				attrs[28] = param3;
				Game.activeActors[Game.counters[39]++] = this;
				attrs[56] = Game.absValue(Game.random.nextInt() % 300);
				attrs[57] = 0;
				attrs[58] = 3;
				attrs[59] = 0;
				attrs[61] = -1;
				attrs[60] = -1;
				attrs[63] = 0;
				attrs[65] = 0;
				attrs[64] = -1;
				break;
			}
			case 5:
			{
				attrs = new int[stateData.length];
				flagLinked = true;
				for (int i = 0; i < stateData.length; i++)
					attrs[i] = stateData[i];
				drawX = stateData[2];
				drawY = stateData[3];
				posX = drawX << 4;
				posY = drawY << 4;
				flags |= attrs[8] << 12;
				// sign-extend the 16-bit values
				cmdFlag = ((attrs[15] & 0x8000) != 0 ? attrs[15] | 0xFFFF0000 : attrs[15]);
				velocityY = ((attrs[16] & 0x8000) != 0 ? attrs[16] | 0xFFFF0000 : attrs[16]);
			}
			case 25:
			{
				attrs = new int[stateData.length];
				flagLinked = true;
				for (int i = 0; i < stateData.length; i++)
					attrs[i] = stateData[i];
				break;
			}
			case 28:
			{
				drawX = stateData[2];
				drawY = stateData[3];
				attrs = new int[10];
				attrs[0] = stateData[5];
				attrs[1] = stateData[6];
				attrs[2] = stateData[7];
				attrs[3] = stateData[8];
				attrs[5] = stateData[9];
				attrs[6] = stateData[11];
				attrs[7] = stateData[12];
				attrs[8] = stateData[13];
				attrs[9] = stateData[17];
				parent = null;
			}
			case 18:
			{
				sprite = new SoundPlayer();
				setFrame(Game.defaultTile);
				break;
			}
			case 20:
			{
				attrs = new int[stateData.length];
				for (int i = 0; i < stateData.length; i++)
					attrs[i] = stateData[i];
				drawX = attrs[2];
				drawY = attrs[3];
				break;
			}
			case 21:
			{
				bounds = new int[4];
				attrs = new int[stateData.length];
				flags = stateData[17] & 0xFFFF;
				for (int i = 0; i < stateData.length; i++)
					attrs[i] = stateData[i];
				if (attrs[10] < 0)
				{
					if (attrs[16] == 1)
						hitType = 2;
					else if (attrs[16] == 2)
						hitType = 3;
					else if (attrs[16] == 0)
						hitType = 0;
				}
				else
					hitType = attrs[10];
				if ((flags & 0xE) == 0)
					Game.placeOnMap(this, Game.overlayMap, attrs[5], attrs[7]);
				notifyState(attrs[5] + 233, attrs[7], attrs[18]);
				attrs[5] += 233;
				Game.preloadTile(attrs[5]);
				break;
			}
			case 22:
			{
				bounds = new int[4];
				attrs = new int[stateData.length];
				flags = stateData[17] & 0xFFFF;
				for (int i = 0; i < stateData.length; i++)
					attrs[i] = stateData[i];
				hitType = attrs[10];
				if (hitType < 0)
					hitType = 0;
				if ((flags & 0xE) == 0)
					Game.placeOnMap(this, Game.overlayMap, attrs[5], attrs[7]);
				notifyState(attrs[5] + 233, attrs[7], attrs[18]);
				attrs[5] += 233;
				Game.preloadTile(attrs[5]);
				break;
			}
			case 23:
			{
				drawX = stateData[2];
				drawY = stateData[3];
				flags = stateData[8] & 0xFFFF;
				bounds = new int[4];
				attrs = new int[stateData.length + extraStateCount];
				flagLinked = true;
				pendingCount = 0;
				parent = null;
				
				attachedUnits = new GameActor[3];
				
				for(int unit = 0; unit < 3; unit++)
					attachedUnits[unit] = null;
				
				dead2 = false;

				for (int i = 0; i < stateData.length; i++)
					attrs[i] = stateData[i];
				int enemyId = attrs[13];
								
				int refresh = attrs[7] % 4;
				setFacing(refresh);
				attrs[7] -= refresh;
				hitType = attrs[5];
				if (hitType < 0)
					hitType = Game.readShort(38, Game.entryOffsets[enemyId], 9);
				
				int threadAmount = 0;
				int waveAmount = 0;
								
				int lootItemId = Game.readShort(38, Game.entryOffsets[enemyId], 11);
				attrs[extraSlot] = lootItemId;
				
				// count the entries that follow this one up to the closing entry
				for (int j = Game.entryOffsets[enemyId] + 1; j < 627 && Game.entryType(j) != 106; j++){
					if (Game.entryType(j) == 113 && (Game.includeTypeOne && Game.readShort(38, j, 10) == 1 || Game.includeTypeZero && Game.readShort(38, j, 10) == 0))
						threadAmount++;
					if (Game.entryType(j) == 109)
						waveAmount++;
				}
				if (Game.includeTypeZero || Game.includeTypeOne)
					children = new GameActor[threadAmount];				
				buildList = new GameActor[waveAmount];				
				grid = null;
				cellFlags = null;				
				int[] gridDim;
				int progress = 0;
				int x1 = 9999;
				int y1 = 9999;
				int w1 = -9999;
				int h1 = -9999;
				int changes1 = 0;
				int xx1;
				int yy1;
				int w2;
				int h2;				
				for (int j = Game.entryOffsets[enemyId] + 1; j < 627 && Game.entryType(j) != 106; j++)
				{					
					if ((Game.includeTypeZero || Game.includeTypeOne) && Game.entryType(j) == 113 && (Game.includeTypeOne && Game.readShort(38, j, 10) == 1 || Game.includeTypeZero
								&& Game.readShort(38, j, 10) == 0))
					{						
						children[progress] = Game.createChild(j, this);
						progress++;
					}
					if (Game.entryType(j) == 109) {
						buildList[changes1] = Game.createWave(j);
						buildList[changes1].parent = this;
						changes1++;
					}
					else if (Game.entryType(j) == 102) {
						// grow the bounding box of the covered area
						xx1 = Game.toGridY(Game.readShort(38, j, 2), Game.readShort(38, j, 3));
						yy1 = Game.toGridX(Game.readShort(38, j, 2), Game.readShort(38, j, 3));
						w2 = Game.readShort(38, j, 5);
						h2 = Game.readShort(38, j, 6);						
						if (yy1 < x1)
							x1 = yy1;
						
						if (xx1 < y1)
							y1 = xx1;
						
						if (yy1 + w2 > w1)
							w1 = yy1 + w2;
						
						if (xx1 + h2 > h1)
							h1 = xx1 + h2;						
					}
				}
				
				if (w1 - x1 > 0)
				{
					gridDim = new int[2];
					gridDim[0] = w1 - x1;
					gridDim[1] = h1 - y1;
					grid = (GameActor[][]) Array.newInstance(GameActor.class, gridDim);
					cellFlags = new int[(w1 - x1) * (h1 - y1)];
					for (int j = 0; j < cellFlags.length; j++)
						cellFlags[j] = -1;
				}
				if (Game.includeTypeZero || Game.includeTypeOne) {					
					buildGrid();
				}
				
				initCells();
				if (enemyId == 129)
					bossActor = this;
				if ((flags & 0xE) == 0)
					Game.placeOnMap(this, Game.baseMap, attrs[6], attrs[11]);
				notifyState(attrs[6], attrs[11], attrs[14]);
				Game.preloadTile(attrs[6]);
				setFrame(Game.tileFrameFor(attrs[6], attrs[7], attrs[13]));
				break;
			}
			case 24:
			{
				drawX = stateData[2];
				drawY = stateData[3];
				flags = 0;
				attrs = new int[16];
				sprite = new SoundPlayer();
				break;
			}
			case 27:
			{
				drawX = stateData[2];
				drawY = stateData[3];
				break;
			}
			case 29:
			{
				attrs = new int[13];
				drawX = stateData[2];
				drawY = stateData[3];
				bounds = new int[4];
				if (stateData[0] == 104)
				{
					attrs[0] = 1;
					attrs[1] = stateData[5];
					attrs[2] = stateData[6];
					attrs[5] = stateData[7];
					attrs[7] = stateData[8];
					attrs[8] = stateData[9];
					attrs[9] = stateData[11];
					attrs[10] = stateData[12];
					attrs[11] = stateData[13];
					attrs[12] = stateData[14];
					flags = stateData[17] & 0xFFFF;
					attrs[6] = stateData[18];
					if ((flags & 0xE) == 0)
						Game.placeOnMap(this, Game.overlayMap, attrs[1], attrs[5]);
					notifyState(attrs[1] + 233, attrs[5], attrs[6]);
					attrs[1] += 233;
					Game.preloadTile(attrs[1]);
				}
				else if (stateData[0] == 105)
				{
					attrs[0] = 0;
					attrs[1] = stateData[6];
					attrs[2] = stateData[7];
					attrs[5] = stateData[11];
					flags = stateData[8] & 0xFFFF;
					attrs[6] = stateData[14];
					if ((flags & 0xE) == 0)
						Game.placeOnMap(this, Game.baseMap, attrs[1], attrs[5]);
					notifyState(attrs[1], attrs[5], attrs[6]);
					Game.preloadTile(attrs[1]);
				}
				break;
			}
			case 30:
			{
				attrs = new int[16];
				bounds = new int[4];
				for (int i = 0; i <= 6; i++)
					attrs[i] = Game.recordData[i + 3337] & 0xFF;
				attrs[14] = GameEngine.readIntAt(Game.recordData, 3333);
				bossActor = null;
				cursorEffect = null;
				break;
			}
			default:
			{
				this.actorType = -2;
				break;
			}
		}
	}
	
	private static void insertIntoList(GameActor m, int list)
	{
		// The actor is appended at the tail, so insertIntoList takes time linear in the list length.
		// Its old links are cleared first.
		m.listIndex = list;
		m.prevInList = null;
		m.nextInList = null;
		GameActor node = actorLists[list];
		if (node == null)
			actorLists[list] = m;
		else
		{
			while (node.nextInList != null)
				node = node.nextInList;
			node.nextInList = m;
			m.prevInList = node;
		}
	}
	
	private static boolean matchesGroup(GameActor m)
	{
		return m.typeId == activeGroup;
	}
	
	static final void tickAll()
	{
		for (int list = 0; list < 6; list++)
			tickList(list);
	}
	
	static int nextId()
	{
		return ++idCounter;
	}
	
	static void updateAllLists()
	{
		for (int list = 0; list < 6; list++)
			updateList(list);
	}
	
	static void updateEach()
	{
		for (int list = 0; list < 6; list++)
		{
			GameActor tmp = actorLists[list];
			while (tmp != null)
			{
				tmp.refreshPath();
				tmp = tmp.nextInList;
			}
		}
	}
	
	static void setCurrentLevel(int level)
	{
		if (paused)
			return;

		if (Game.includeTypeOne && level != currentLevel)
		{
			int targetX = Game.findLevelIndex(currentLevel);
			
			if (targetX >= 0)
			{
				GameActor targetCart = Game.levelActors[targetX].parent;
				
				if (targetCart != null && targetCart.children != null)
				{
					for (int i = 0; i < targetCart.children.length; i++)
					{
						if (targetCart.children[i] != null)
							targetCart.children[i].attrs[4]--;						
					}
				}
			}
			
			targetX = Game.findLevelIndex(level);
			
			if (targetX >= 0)
			{
				GameActor targetCart = Game.levelActors[targetX].parent;
				
				if (targetCart != null && targetCart.children != null)
				{
					for (int i = 0; i < targetCart.children.length; i++)
					{
						if (targetCart.children[i] != null)
							targetCart.children[i].attrs[4]++;						
					}
				}
			}
		}
		
		lastTargetId = currentLevel;
		currentLevel = level;
	}
	
	public static GameActor createAt(int actorType, short[] stateData, int spawnParam)
	{
		return create(actorType, -1, stateData, spawnParam);
	}
	
	private boolean isReady()
	{
		return Game.getStatLevel(attrs[18], 3) > 50;
	}
	
	private boolean isActive()
	{
		return cooldown >= 0;
	}
			
	private boolean hasMoreFrames()
	{
		return pathStep < path.pathLength + 1;
	}
	
	static void drawList(int listId)
	{
		GameActor object = actorLists[listId];
		while (object != null)
		{
			if (object.drawLayer == Game.currentLayer && !object.dead && ((object.flags & 0xE) == 0 || (object.flags & Game.visibleFlags) != 0)
					&& GameEngine.rectIntersects(object.bounds, Game.viewLeft, Game.viewTop, Game.viewRight, Game.viewBottom))
			{
				int px = object.drawX - Game.cameraX;
				int py = object.drawY - Game.cameraY;
				if (hasFlag(object.attrs))
				{
					// draw the frame repeated over a grid of rows and columns
					int frame = object.attrs[3];
					int transform = object.attrs[4];
					object.frame.setPalette(object.attrs[5]);
					int dx = object.attrs[9];
					int dy = object.attrs[10];
					int leftToRight = object.attrs[11];
					int topToBottom = object.attrs[12];
					int lr = object.attrs[7];
					while (--lr >= 0)
					{
						int y = py;
						int x = px;
						for (int rl = object.attrs[8]; --rl >= 0;)
						{
							object.frame.drawFrame(GameEngine.graphics, frame, x, y, transform);
							x += leftToRight;
							y += topToBottom;
						}
						px += dx;
						py += dy;
					}
				}
				else
				{
					object.frame.setPalette(object.attrs[5]);
					object.frame.drawFrame(GameEngine.graphics, object.attrs[3], px, py, object.attrs[4]);
				}
				Game.markDrawn(object);
			}
			object = object.nextInList;
		}
	}
	
	static void updateCursor()
	{
		Level screenEffects = Game.tiles[338];
		if (screenEffects != null)
		{
			Game.tiles[215] = screenEffects;
			int i = Game.tileFrames[215];
			if (i < 0 || i >= screenEffects.frameCount)
				i = screenEffects.findFrame(0, 0, 255);
			Game.tileFrames[215] = i;
		}
	}
	
	// Stores the current facing on first use; true if either value was unset.
	private boolean checkFirstFrame()
	{
		boolean hasChanged = false;
		if (pendingMode == -1)
		{
			pendingMode = direction;
			hasChanged = true;
		}
		if (pendingFacing == -1)
		{
			pendingFacing = autoFace;
			hasChanged = true;
		}
		return hasChanged;
	}
	private boolean hasTarget()
	{
		int index = actorType == 3 ? 17 : 40;
		return attrs[index] != -1;
	}
	private static int getTableValue(int dataIndex, int offsetIndex)
	{
		int i = dataIndex * 246;
		switch (offsetIndex)
		{
			case 0:
				i += 233;
				break;
			case 1:
				i += 234;
				break;
			case 2:
				i += 25;
				break;
			case 3:
				i += 235;
				break;
			case 4:
				i += 26;
				break;
			case 5:
				i += 27;
				break;
			case 6:
				i += 29;
				break;
			case 7:
				i += 30;
				break;
			case 8:
				i += 31;
				break;
			case 9:
				i += 32;
				break;
			case 10:
				i += 33;
				break;
			case 11:
				i += 34;
				break;
			case 12:
				i += 35;
				break;
			case 13:
				i += 37;
				break;
			case 14:
				i += 38;
				break;
			case 15:
				i += 39;
				break;
		}
		return Game.stateTable[i];
	}
	
	public static void loadRegisters(int[] values)
	{
		for (int i = 0; i < 15; i++)
			Game.recordData[i] = (byte) values[i];
	}
	

    private int moveTargetX;
    private int moveTargetY;
    private static int[] offsetsAlt;
    static GameActor blockingUnit;
    static SoundPlayer musicPlayer;
    static SoundPlayer sfxPlayer;
    static int[] tempRect = new int[4];

    // Checks the tiles around the position and any unit standing there; remembers the blocking unit.
    static boolean canStepTo(int px, int py, boolean checkActors, boolean checkBlocking) {
        int[] offsetTable = offsets;
        if (Game.altMode && Game.altModeIndex >= 0) offsetTable = offsetsAlt;
        for (int i = 0; i < offsetTable.length >> 1; ++i) {
            Game.locateTile((px >> 4) + offsetTable[i << 1], (py >> 4) + offsetTable[(i << 1) + 1]);
            int regionX = Game.lookupResult;
            int regionY = Game.lookupRow;
            int tile = Game.lookupColumn;
            if (regionX < 0) {
                blockingUnit = null;
                return false;
            }
            if ((Game.tileFlags[regionY][tile] & 98439) != 0) {
                blockingUnit = null;
                return false;
            }
        }
        int tileX = Game.toTileX(px >> 4, py >> 4);
        int tileY = Game.toTileY(px >> 4, py >> 4);
        if (!(checkBlocking && blockingUnit != null)
                || (blockingUnit.actorType == 4 ? !isInView(px, py, blockingUnit)
                : !(checkActors && blockingUnit.actorType == 5 && blockingUnit.attrs[5] == 0))) {
            blockingUnit = null;
            for (int i = Game.counters[39]; --i >= 0;) {
                GameActor props = Game.obstacles[i];
                if (!props.dead && props.attrs[32] != 155 && isInView(px, py, props)) {
                    blockingUnit = props;
                    return false;
                }
            }
            if (checkActors) {
                for (int i = Game.counters[3]; --i >= 0;) {
                    GameActor actor = Game.actors[i];
                    if (actor != null && actor.actorType == 5
                            && actor.attrs[5] == 0 && actor.containsPoint(tileX, tileY)) {
                        blockingUnit = actor;
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }
    private boolean isMatchingTeam(GameActor other, boolean requireFlag) {
        if (other == null) return false;
        if (requireFlag)
            return isMatchingTeam(other, false)
                    || (currentLevel == -1 && other.typeId == lastTargetId);
        else
            return other.typeId == currentLevel;
    }
    // Shifts the path sideways, on a random side, when a blocked tile lies straight ahead.
    private void updatePath() {
        int stopIndex = -1;
        int timerSlot = actorType == 4 ? 45 : 7;
        int lastIndex = path.pathLength + 1 - 1 - pathStep;
        int nodeCount = path.pathLength + 1;
        if (lastIndex > 0 && nodeCount > 0) {
            int dirX = path.getPathX(lastIndex - 1) - path.getPathX(lastIndex);
            int dirY = path.getPathY(lastIndex - 1) - path.getPathY(lastIndex);
            Game.setOccupied(posX >> 4, posY >> 4, false);
            boolean turned = false;
            boolean blocked = false;
            boolean reachedEnd = false;
            stopIndex = lastIndex;
            while (!turned && !blocked && !reachedEnd) {
                int stepX = path.getPathX(stopIndex - 1) - path.getPathX(stopIndex);
                int stepY = path.getPathY(stopIndex - 1) - path.getPathY(stopIndex);
                if ((Game.getTileFlags(path.getPathX(stopIndex), path.getPathY(stopIndex)) & 4) != 0) {
                    blocked = true;
                } else if (stepX != dirX || stepY != dirY) {
                    turned = true;
                } else if (stopIndex - 1 == 0 || lastIndex - stopIndex > 6) {
                    reachedEnd = true;
                } else {
                    --stopIndex;
                }
            }
            Game.setOccupied(posX >> 4, posY >> 4, true);
            if (!blocked) stopIndex = -1;
        }
        if (stopIndex >= 0 && Game.abs(stopIndex - lastIndex) <= 1 && attrs[timerSlot] > 5)
            attrs[timerSlot] = 5;
        if (attrs[timerSlot] > 0) --attrs[timerSlot];
        if (stopIndex >= 0 && attrs[timerSlot] <= 0) {
            int dirX = path.getPathX(lastIndex - 1) - path.getPathX(lastIndex);
            int dirY = path.getPathY(lastIndex - 1) - path.getPathY(lastIndex);
            int shiftX = 0;
            int shiftY = 0;
            int side = Game.abs(Game.nextRandom()) % 2 == 0 ? -1 : 1;
            if (dirX == 0 || dirY == 0) {
                if (dirX == 0) shiftX = side;
                if (dirY == 0) shiftY = side;
            } else {
                shiftX = side;
            }
            if (Game.abs(stopIndex - lastIndex) > 0) --lastIndex;
            for (int index = lastIndex; index >= stopIndex - 1; --index) {
                int newX = path.getPathX(index) + shiftX;
                int newY = path.getPathY(index) + shiftY;
                int prevX = index > 0 ? path.getPathX(index - 1) : newX;
                int prevY = index > 0 ? path.getPathY(index - 1) : newY;
                if (newX >= 0 && newX < Game.mapWidth && newY >= 0 && newY < Game.mapHeight
                        && Game.abs(prevX - newX) <= 1 && Game.abs(prevY - newY) <= 1
                        && (Game.getTileFlags(newX, newY) & 1) == 0) {
                    path.setPathX(index, newX);
                    path.setPathY(index, newY);
                }
            }
        }
        if (attrs[timerSlot] <= 0) attrs[timerSlot] = Game.abs(Game.nextRandom()) % 11 + 10;
    }
    static void releaseBuffers() {
        musicPlayer = null;
        drawTable = null;
        sfxPlayer = null;
        altDrawTable = null;
    }
    private void applyMove() {
        Game.computeBoundsClipped(bounds, frame, attrs[6], -1, drawX, drawY, 0, attrs[11], attrs[12], attrs[13], attrs[14], attrs[8], attrs[9]);
    }
    private void commitPending() {
        if (pendingMode != -1)
            direction = pendingMode;
        if (pendingFacing != -1)
            autoFace = pendingFacing;
        pendingFacing = -1;
        pendingMode = -1;
    }
    private void runCommand() {
        switch (attrs[26]) {
            case 1:
                Game.focusMode = 0;
                Game.focusActor = null;
                Game.changeScene(attrs[27]);
                break;
            case 2:
                Game.closeDialog();
                Game.triggerEvent(attrs[27], false);
                break;
            case 3:
                Game.closeDialog();
                Game.triggerEvent(attrs[27], true);
                break;
            case 5: {
                Game.runScript(GameEngine.readShortAt(Game.scriptData, attrs[27] * 6), GameEngine.readShortAt(Game.scriptData, attrs[27] * 6 + 2), Game.scriptData, Game.scriptSection);
                break;
            }
            case 6:
                // Restores the state that enterSpecial saved in attrs[22].
                attrs[21] = attrs[22];
                ++attrs[31];
                break;
            case 7: {
                if (attrs[61] >= 0) {
                    int command = attrs[61];
                    attrs[61] = -1;
                    GameActor target = null;
                    int targetRef = attrs[60];
                    if (targetRef >= 0) {
                        target = Game.actors[Game.resolveActorIndex(targetRef)];
                    }
                    if (command == 14) {
                        if (!isReady()) {
                            if (target == null || target.actorType != 4) {
                                command = 0;
                            } else if (target.attrs[21] != 15) {
                                command = 15;
                            }
                        } else {
                            command = 0;
                        }
                    } else if (command == 16) {
                        if (isReady()) {
                            command = 0;
                        }
                    } else if (command == 17) {
                    } else if (command == 18) {
                        if (isReady()) {
                            command = 0;
                        }
                    } else if (command == 19) {
                        if (isReady()) {
                            command = 0;
                        }
                    } else if (command == 20) {
                        if (isReady()) {
                            command = 0;
                        }
                    } else if (command == 23) {
                        if (isReady()) {
                            command = 0;
                        }
                    } else if (command == 25) {
                        if (isReady()) {
                            command = 0;
                        }
                    } else if (command == 21) {
                        dead = true;
                        command = 0;
                    } else if (command == 22) {
                        spawned = true;
                    } else {
                        command = 0;
                    }
                    if (command == 0) {
                        resetState();
                    } else {
                        attrs[21] = command;
                    }
                }
                break;
            }
            default:
                break;
        }
        attrs[26] = 0;
    }
    private void enterSpecial() {
        findPathTo(moveTargetX, moveTargetY);
        attrs[22] = attrs[21];
        attrs[21] = 3;
        attrs[40] = -1;
        attrs[41] = 100;
    }
    private void leaveSpecial() {
        Game.counters[43] = 30;
        int[] spot = new int[2];
        if (Game.findSpotNear(GameActor.this, hero, spot)) {
            findPathTo(spot[0], spot[1]);
            attrs[22] = attrs[21];
            attrs[21] = 3;
            attrs[40] = -1;
            attrs[41] = 100;
        }
    }
    private void tryAutoTarget() {
        byte count = Game.getRecordCount(attrs[18], 40);
        byte index = Game.getRecordIndex(attrs[18], 4);
        if (index < count && Game.getRecordEntry(index) >= 0) {
            int anim = Game.getSubEntry(Game.getRecordEntry(index), 1);
            setAnimation(anim, false, false);
        }
    }
    private void updateMovement() {
        Game.computeFrameRect(bounds, frame, attrs[6], -1, 0, 0, 0);
    }
    private void activate() {
        int trigger;
        if ((flags & 16384) != 0) return;
        flags |= 16384;
        if ((flags & 8192) != 0) flags &= -4097;
        switch (attrs[5]) {
            case 1:
            case 2:
                trigger = 1;
                if (attrs[5] == 2) {
                    flags &= -16385;
                    flags |= 4096;
                    ++turnCount;
                    trigger = 0;
                }
                if (trigger == 1) {
                    if (attrs[11] == 0) {
                        if (linkedIndex >= 0) {
                            Game.focusActor = parent;
                            Game.focusMode = 1;
                        } else {
                            Game.focusMode = 0;
                        }
                    } else if (linkedIndex >= 0)
                        Game.focusOn(parent);
                    else {
                        Game.closeDialog();
                    }
                    Game.queueEvent(600, attrs[11], attrs[12], attrs[13], -1, -1);
                }
                break;
            case 0: {
                flags &= -16385;
                int oldX = hero.posX;
                int oldY = hero.posY;
                hero.posX = hero.nextPosX;
                hero.posY = hero.nextPosY;
                if (idleTicks != 0 && inputDy != 0) {
                    if (idleTicks > 0 && inputDy > 0) {
                        if (canStepTo(hero.posX - 256, hero.posY + 128, true, false)) {
                            hero.posX -= 64;
                            hero.posY += 32;
                        }
                    } else if (idleTicks < 0 && inputDy > 0) {
                        if (canStepTo(hero.posX + 256, hero.posY + 128, true, false)) {
                            hero.posX += 64;
                            hero.posY += 32;
                        }
                    } else if (idleTicks > 0 && inputDy < 0) {
                        if (canStepTo(hero.posX - 256, hero.posY - 128, true, false)) {
                            hero.posX -= 64;
                            hero.posY -= 32;
                        }
                    } else if (idleTicks < 0 && inputDy < 0) {
                        if (canStepTo(hero.posX + 256, hero.posY - 128, true, false)) {
                            hero.posX += 64;
                            hero.posY -= 32;
                        }
                    }
                    if (canStepTo(oldX, oldY, true, false)) {
                        hero.posX = hero.nextPosX;
                        hero.posY = hero.nextPosY;
                    }
                } else {
                    if (inputDy != 0) {
                        if (canStepTo(hero.posX + 256, oldY, true, false)) {
                            hero.posX += 64;
                            if (inputDy > 0)
                                hero.posY += 32;
                            else
                                hero.posY -= 32;

                        } else if (canStepTo(hero.posX - 256, oldY, true, false)) {
                            hero.posX -= 64;
                            if (inputDy > 0)
                                hero.posY += 32;
                            else
                                hero.posY -= 32;
                        }
                    } else if (idleTicks != 0) {
                        if (canStepTo(hero.posX, hero.posY + 128, true, false)) {
                            hero.posY += 32;
                            if (idleTicks > 0)
                                hero.posX += 64;
                            else
                                hero.posX -= 64;
                        } else if (canStepTo(hero.posX, hero.posY - 128, true, false)) {
                            hero.posY -= 32;
                            if (idleTicks > 0)
                                hero.posX += 64;
                            else
                                hero.posX -= 64;
                        }
                    }
                    if (canStepTo(oldX, oldY, true, false)) {
                        hero.posX = hero.nextPosX;
                        hero.posY = hero.nextPosY;
                    }
                }
                Game.setOccupied(oldX >> 4, oldY >> 4, false);
                Game.setOccupied(hero.posX >> 4, hero.posY >> 4, true);
                break;
            }
            default:
                break;
        }
    }
    private static int frameIndex(int group, int slot) {
        return Game.getTableValue(40, 210, group * 3 + 5 + slot);
    }
    private static boolean hasFlag(int[] values) {
        return values[0] == 1;
    }
    static void releaseCaches() {
        musicPlayer.updateTrack((int) Game.frameTime);
        sfxPlayer.updateTrack((int) Game.frameTime);
    }
    private static int frameOffset(int group, int slot) {
        return Game.getTableValue(40, group + 214, slot);
    }
    private boolean computeBounds() {
        int animId = sprite.trackIndex;
        int frameId = sprite.trackPos;
        frame.getFrameRect(tempRect, animId, frameId, drawX - Game.cameraX, drawY - Game.cameraY, direction);
        bounds[0] = tempRect[0] + Game.cameraX;
        bounds[1] = tempRect[1] + Game.cameraY;
        bounds[2] = tempRect[2] + Game.cameraX;
        bounds[3] = tempRect[3] + Game.cameraY;
        int left = tempRect[0];
        int top = tempRect[1];
        int right = tempRect[2];
        int bottom = tempRect[3];
        return right >= 0 && bottom >= 0 && left <= 240 && top <= 320;
    }
    static void initCaches() {
        if (musicPlayer == null) {
            musicPlayer = Game.loadAnimation(121);
            drawTable = new int[4];
            Game.fillAnimBounds(drawTable, musicPlayer);
            sfxPlayer = Game.loadAnimation(122);
            altDrawTable = new int[4];
            Game.fillAnimBounds(altDrawTable, sfxPlayer);
        }
    }
    private int pickTarget(int attr30, int attr32, int attr40, int attr50) {
        boolean isDirty = direction == 1;
        boolean isRun = direction == 0;
        boolean usesAltFacing = autoFace == 0;
        boolean usesMainFacing = autoFace == 1;
        if (usesAltFacing) {
            if (!isDirty && !isRun) attr32 = attr40;
            else attr32 = attr30;
        } else if (usesMainFacing && !isDirty && !isRun) attr32 = attr50;
        return attr32;
    }
    private static int findTargetIndex(GameActor motion) {
        int attr30 = motion.attrs[30];
        int attr32 = motion.attrs[32];
        if (attr30 == attr32 || attr30 == -1) return -1;
        int listIndex = GameEngine.readShortAt(Game.scriptData, motion.attrs[30] * 6 + 2);
        int listOffset = GameEngine.readShortAt(Game.scriptData, motion.attrs[30] * 6) * 10;
        int recordOffset = Game.scriptSection * 6 + listOffset;
        int ifId = -1;
        int ifMode = -1;
        int count = 0;
        while (count < listIndex && ifId != 666) {
            ifId = GameEngine.readShortAt(Game.scriptData, recordOffset);
            if (ifId == 666) {
                ifMode = GameEngine.readShortAt(Game.scriptData, recordOffset + 4);
                continue;
            }
            recordOffset += 10;
            ++count;
        }
        return ifMode;
    }
    private boolean isNear(int x, int y, int ticks) {
        return Math.abs(posX - x) <= ticks << 4 && Math.abs(posY - y) <= ticks << 4;
    }
    private boolean isOwnedBy(GameActor other) {
        int ownerId = other.attrs[20];
        return cooldown == ownerId;
    }
    static void finishGroup(GameActor actor) {
        actor.attrs[21] = 0;
        actor.attrs[34] = 0;
        if (actor.attrs[38] < 0) return;
        GameActor link = Game.actors[actor.attrs[38]];
        do {
            if (link.attrs[21] == 12) link.attrs[21] = 8;
            if (link.attrs[38] >= 0)
                link = Game.actors[link.attrs[38]];
            else
                link = null;
        } while (link != actor && link != null);
    }
    private boolean canSpawn(int marker) {
        boolean found = false;
        int idx = -1;
        for (int i = 0; i < Game.markers.length; ++i)
            if (Game.markers[i][1] == marker) idx = i;
        if (idx >= 0) {
            Game.setOccupied(posX >> 4, posY >> 4, false);
            Game.setOccupied(posX >> 4, posY >> 4, true);
            found = true;
        }
        return found;
    }
    static void refreshAll() {
        for (GameActor actor = actorLists[2]; actor != null; actor = actor.nextInList)
            actor.drawUnit();
    }
    static void markReady(GameActor actor) {
        if (actor.actorType != 4) return;
        if (actor.attrs[38] < 0) return;
        GameActor link = Game.actors[actor.attrs[38]];
        do {
            if (link.attrs[30] == link.attrs[32]
                    && link.attrs[21] != 12) {
                link.attrs[21] = 12;
                updateTarget(link);
            }
            if (link.attrs[38] >= 0)
                link = Game.actors[link.attrs[38]];
            else
                link = null;
        } while (link != actor && link != null);
    }
    static void showCursorAt(GameActor actor) {
        if (cursorEffect == null) return;
        int screenX = actor.drawX - Game.cameraX + Game.getTableValue(40, 211, 2);
        int screenY = actor.drawY - Game.cameraY + Game.getTableValue(40, 211, 3);
        cursorEffect.setOrigin(screenX, screenY);
        cursorEffect.render();
    }
    // Inserts the actor into list 3, ordered by row and then by y position.
    private static void insertSorted(GameActor actor) {
        actor.listIndex = 3;
        GameActor next = actorLists[3];
        GameActor prev = null;
        while (next != null) {
            if (next.row >= actor.row && (next.row > actor.row || next.posY >= actor.posY)) {
                break;
            }
            GameActor following = next.nextInList;
            prev = next;
            next = following;
        }

        actor.prevInList = prev;
        actor.nextInList = next;
        if (prev == null) {
            actorLists[3] = actor;
        } else {
            prev.nextInList = actor;
        }

        if (next != null) next.prevInList = actor;

    }
    private void attachTo(GameActor target) {
        updateFacingX(target.posX);
        updateFacingY(target.posY);
    }
    static SoundPlayer createPath() {
        SoundPlayer player = new SoundPlayer();
        player.setLevel(Game.baseAnimation);
        return player;
    }
    private GameActor getPartner() {
        return !isActive() ? null : Game.findActorById(cooldown);
    }
    private static void advanceStep(GameActor motion) {
        int anim;
        anim = motion.baseFrame + 1;
        int target = findTargetIndex(motion);
        if (target >= 0) anim = target;
        motion.setAnimation(anim, motion.active, false);
    }
    private static void updateTarget(GameActor actor) {
        int anim = actor.baseFrame + 1;
        if (actor.attrs[40] != -1 && actor.attrs[50] >= 0) {
            if (actor.autoFace == 0) anim = actor.attrs[50];
            else anim = actor.attrs[51];
        }
        if (actor.sprite.trackIndex != anim) actor.setAnimation(anim, true, false);
    }

    static int repeatCount;
    static int sideTarget;
    static int upTarget;
    static int sideDelay;
    static int upDelay;
    public static boolean sideStarted;
    static boolean alwaysActive = true;
    static int lastItemIndex;
    private static int[] dirDeltaX = {1, -1};
    private static int[] dirDeltaY = {-1, 1};

    static int pressCount;
    static int savedTileX;
    static int savedTileY;
    static int pendingX;
    static int pendingY;
    static boolean spawnPending;

    // per-frame update of this actor
    final void destroy() {
        if (!this.initialized)
            refreshPath();

        if (this.actorType != 4) {
            this.nextPosX = this.posX;
            this.nextPosY = this.posY;
        }
        if (this.dead || !GameActor.alwaysActive && this.suspended)
            return;

        if (this.sprite != null)
            this.sprite.updateTrack((int) Game.frameDelta);

        if (this.auxSprite != null)
            this.auxSprite.updateTrack((int) Game.frameDelta);

        switch (this.actorType) {
            default:
                break;

            case -2:
                unlinkFromList();
                break;

            case 3: {
                Game.setOccupied(this.posX >> 4, this.posY >> 4, false);
                final boolean animDone = this.sprite.isFinished();

                int dx = GameActor.idleTicks;
                int dy = GameActor.inputDy;

                if (canStepTo(this.posX + dx, this.posY + dy, false, false)) {
                    if (!updateNearbyTargets(this.posX + dx, this.posY + dy)) {
                        this.posX += dx;
                        this.posY += dy;
                    }
                } else {
                    // try to slide along the obstacle
                    boolean moved = false;
                    if (dx != 0 && dy != 0) {
                        if (canStepTo(GameActor.hero.posX + dx, GameActor.hero.posY, true, true)) {
                            GameActor.hero.posX += dx;
                            moved = true;
                        } else if (canStepTo(GameActor.hero.posX, GameActor.hero.posY + dy, true, true)) {
                            GameActor.hero.posY += dy;
                            moved = true;
                        }
                    } else if (dy != 0) {
                        for (int i = 0; i <= Math.abs(dy / 2); i += 2) {
                            final int targetdy = (dy > 0) ? dy / 2 - i : dy / 2 + i;
                            if (canStepTo(GameActor.hero.posX + dy, GameActor.hero.posY + targetdy, false, true)) {
                                GameActor.hero.posX += dy;
                                GameActor.hero.posY += targetdy;
                                moved = true;
                                break;
                            } else if (i < Math.abs(dy / 2))
                                if (canStepTo(GameActor.hero.posX - dy, GameActor.hero.posY + targetdy, false, true)) {
                                    GameActor.hero.posX -= dy;
                                    GameActor.hero.posY += targetdy;
                                    moved = true;
                                    break;
                                }
                        }
                    } else if (dx != 0)
                        for (int i = 0; i <= Math.abs(dx); i += 4) {
                            final int targetdx = (dx > 0) ? dx - i : dx + i;
                            if (canStepTo(GameActor.hero.posX + targetdx, GameActor.hero.posY + dx / 2, false, true)) {
                                GameActor.hero.posX += targetdx;
                                GameActor.hero.posY += dx / 2;
                                moved = true;
                                break;
                            } else if (canStepTo(GameActor.hero.posX + targetdx, GameActor.hero.posY - dx / 2, false, true)) {
                                GameActor.hero.posX += targetdx;
                                GameActor.hero.posY -= dx / 2;
                                moved = true;
                                break;
                            }
                        }
                    if (!moved) {
                        // swap places with an actor standing on the blocked tile
                        final int pixelX = (this.posX + dx) >> 4;
                        final int pixelY = (this.posY + dy) >> 4;
                        final int tileX = Game.toTileX(pixelX, pixelY);
                        final int tileY = Game.toTileY(pixelX, pixelY);
                        GameActor blocker = null;
                        if (Game.isValidTile(tileX, tileY) && (Game.tileFlags(tileX, tileY) & 4) != 0) {
                            int index = 0;
                            while (blocker == null && index < Game.stateValues[3]) {
                                final GameActor other = Game.actors[index];
                                if (other != null && (other.actorType == 4 || other.actorType == 19)) {
                                    final int otherX = other.posX >> 4;
                                    final int otherY = other.posY >> 4;
                                    if (Game.toTileX(otherX, otherY) == tileX && Game.toTileY(otherX, otherY) == tileY)
                                        blocker = other;
                                }
                                if (blocker == null)
                                    index++;
                            }
                        }
                        if (blocker != null) {
                            final boolean canSwap;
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
                    if (!canStepTo(GameActor.hero.posX, GameActor.hero.posY, true, true)) {
                        GameActor.hero.posX = GameActor.hero.nextPosX;
                        GameActor.hero.posY = GameActor.hero.nextPosY;
                    }
                    updateNearbyTargets(this.posX, this.posY);
                }
                switch (GameActor.currentState) {
                    default:
                        if (!Game.isMenuOpen() && !Game.isPaused() && !Game.inputLocked) {
                            if (Game.isKeyDown(TableConstants.PAIRS_ALL)) {
                                if (Game.popupCount == 0 && Game.stateValues[0] == 0) {
                                    int speed = 7;
                                    if (Game.slowMode && Game.slowTimer >= 0)
                                        speed = 3;
                                    GameActor.idleTicks = 0;
                                    GameActor.inputDy = 0;
                                    int dirH = -1;
                                    int dirV = -1;
                                    if (Game.isKeyDown(TableConstants.pairsAlias4)) {
                                        this.autoFace = 1;
                                        this.direction = 0;
                                        dirH = 0;
                                    } else if (Game.isKeyDown(TableConstants.pairsAlias3)) {
                                        this.direction = 1;
                                        dirH = 1;
                                        this.autoFace = 1;
                                    }
                                    if (Game.isKeyDown(TableConstants.pairsAlias2)) {
                                        this.autoFace = 1;
                                        dirV = 1;
                                    } else if (Game.isKeyDown(TableConstants.pairsAlias1)) {
                                        this.autoFace = 0;
                                        dirV = 0;
                                    }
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
                                    if (Game.stats[40] >= 70)
                                        if (GameActor.levelMode < 4) {
                                            speed = 3;
                                            GameActor.levelMode++;
                                        }
                                    if (dirH >= 0)
                                        GameActor.idleTicks = (speed << 4) * GameActor.dirDeltaX[this.direction];
                                    if (dirV >= 0)
                                        GameActor.inputDy = (speed << 4) * GameActor.dirDeltaY[this.autoFace];
                                    if (GameActor.idleTicks != 0 && GameActor.inputDy != 0) {
                                        GameActor.idleTicks = GameActor.idleTicks * 2 / 3;
                                        GameActor.inputDy = GameActor.inputDy / 3;
                                    } else {
                                        GameActor.idleTicks = GameActor.idleTicks * 4 / 5;
                                        GameActor.inputDy = GameActor.inputDy * 4 / 5;
                                    }
                                    if (GameActor.idleTicks != 0 || GameActor.inputDy != 0) {
                                        paused = false;
                                        applyState(1);
                                    }
                                    if (Game.hintActive)
                                        if (++pressCount > 5)
                                            Game.hintActive = false;
                                }
                            } else if (Game.stateValues[0] == 0)
                                applyState(0);
                            if (Game.inputEnabled && Game.isKeyPressed(TableConstants.PAIRS_E) && Game.stateValues[0] == 0 && GameActor.currentLevel >= 0) {
                                final GameActor mot2 = Game.actorAt(GameActor.currentLevel);
                                if (mot2 != null) {
                                    if (mot2.actorType != 5) {
                                        GameActor.hero.updateFacingX(mot2.posX);
                                        GameActor.hero.updateFacingY(mot2.posY);
                                    }
                                    switch (mot2.actorType) {
                                        default:
                                            break;
                                        case 4:
                                            if (mot2.visible) {
                                                GameActor.focusActor = mot2;
                                                this.setInteractionTarget(mot2.typeId);
                                                GameActor.hero.active = true;
                                                GameActor.hero.showAnimation(this.baseFrame + GameActor.hero.autoFace);
                                                Game.hudValues[12] = GameActor.focusActor.attrs[20];
                                                Game.dialogMode = 1;
                                                if (mot2.itemLevel > 0)
                                                    Game.startInteraction(mot2, 8);
                                                else {
                                                    GameActor.spawnPending = true;
                                                    Game.startInteraction(mot2, 7);
                                                    Game.beginConversation();
                                                }
                                            }
                                            break;
                                        case 5:
                                            if (Game.menuDepth == 0 && mot2.attrs[5] == 2 && (mot2.flags & 0x1000) != 0) {
                                                if (mot2.parent == null || mot2.parent.actorType != 23 || mot2.parent.attrs[GameActor.flagSlot] != 0) {
                                                    // a child over its limit keeps the building closed
                                                    boolean full = false;
                                                    if (Game.checkCapacity && mot2.parent != null && mot2.parent.children != null) {
                                                        for (int l = 0; l < mot2.parent.children.length; l++)
                                                            if (mot2.parent.children[l] != null && mot2.parent.children[l].attrs[4] > mot2.parent.children[l].attrs[3])
                                                                full = true;
                                                    }
                                                    if (!full) {
                                                        if ((mot2.flags & 0x2000) != 0)
                                                            mot2.flags &= 0xffffefff;
                                                        if (mot2.attrs[11] == 0) {
                                                            if (mot2.linkedIndex >= 0) {
                                                                Game.dialogBuilding = mot2.parent;
                                                                Game.pendingDialog = 1;
                                                            } else
                                                                Game.pendingDialog = 0;
                                                        } else if (mot2.linkedIndex >= 0)
                                                            Game.selectBuilding(mot2.parent);
                                                        else
                                                            Game.clearSelection();
                                                        Game.showMessage(600, mot2.attrs[11], mot2.attrs[12], mot2.attrs[13], -1, -1);
                                                    }
                                                } else {
                                                    Game.pendingDialog = 1;
                                                    Game.dialogBuilding = mot2.parent;
                                                    Game.showMessage(600, Game.tableValue(38, 621, 11), Game.tableValue(38, 621, 12), Game.tableValue(38, 621, 13), -1, -1);
                                                }
                                            }
                                            break;
                                        case 19:
                                            GameActor.hero.active = true;
                                            GameActor.hero.showAnimation(this.baseFrame + GameActor.hero.autoFace);
                                            Game.openItem(mot2.itemLevel, false);
                                            GameActor.lastItemIndex = GameActor.currentLevel;
                                            break;
                                    }
                                }
                            }
                        }
                        break;

                    case 5:
                        if (animDone || GameActor.heldKey == GameActor.NONE) {
                            GameActor.actionPressed = true;
                            applyState(4);
                            GameActor.pendingState = 6;
                        }
                        break;

                    case 6:
                        if (animDone || GameActor.heldKey == GameActor.NONE) {
                            GameActor.actionPressed = true;
                            applyState(4);
                            GameActor.pendingState = 0;
                        }
                        break;

                    case 2:
                        if (animDone || GameActor.nextSlot < 0) {
                            if (GameActor.nextSlot >= 0 && GameActor.repeatCount > 1) {
                                GameActor.repeatCount--;
                                GameActor.hero.setAnimation(GameActor.nextSlot, true, false);
                            } else {
                                Game.endAction(false);
                                applyState(0);
                            }
                        }
                        break;

                    case 4:
                        if (GameActor.pendingState == 13) {
                            if (GameActor.cutsceneLocked) {
                                Game.disableLayer(2, false);
                                Game.enableLayer(Game.directionLayer(this.direction), true);
                                applyState(13);
                                Game.eventTimer = Game.tableValue(40, 60, 8) * 100;
                            }
                        } else
                            Game.idleUpdate();
                        break;

                    case 3:
                        if (this.hasMoreFrames()) {
                            if (GameActor.savedTileX == this.posX && GameActor.savedTileY == this.posY) {
                                this.posX = computeApproachX(false);
                                this.posY = computeTargetY(false);
                                GameActor.savedTileX = GameActor.savedTileY = 0;
                                this.pathStep++;
                            } else {
                                GameActor.savedTileX = this.posX;
                                GameActor.savedTileY = this.posY;
                                final int targetX = computeApproachX(true);
                                final int targetY = computeTargetY(true);
                                moveTowards(targetX, targetY);
                                if (this.isNear(targetX, targetY, 4)) {
                                    this.pathStep++;
                                    GameActor.savedTileX = GameActor.savedTileY = 0;
                                }
                            }
                        } else {
                            if (GameActor.pendingX != -1) {
                                this.posX = GameActor.pendingX;
                                this.posY = GameActor.pendingY;
                            }
                            GameActor.pendingY = GameActor.pendingX = -1;
                            applyState(GameActor.pendingState);
                            this.pathStep = 0;
                        }
                        break;

                    case 9:
                        this.active = true;
                        if (this.hasMoreFrames()) {
                            final int destX = computeApproachX(false);
                            final int destY = computeTargetY(false);
                            final boolean reachable = !this.hasTarget() || Game.canReach(this, destX >> 4, destY >> 4);
                            if (!reachable) {
                                if (Game.currentTarget == this)
                                    Game.clearTarget();
                                break;
                            }
                            moveTowards(destX, destY);
                            if (this.isNear(destX, destY, 0)) {
                                this.pathStep++;
                                if (this.hasTarget() && !this.hasMoreFrames())
                                    this.onPathEnd();
                            }
                        } else if (Game.currentTarget == this)
                            Game.clearTarget();
                        break;

                    case 10:
                        Game.idleUpdate();
                        if (GameActor.pendingState == 3) {
                            this.attrs[18]--;
                            if (this.attrs[18] <= 0) {
                                final int nextFrame = Game.nextAction(this.attrs[17]);
                                if (this.hasMoreFrames() && nextFrame >= 0)
                                    this.spawnFromTable(nextFrame);
                                else {
                                    GameActor.currentState = 0;
                                    setAnimation(this.baseFrame + this.autoFace, false, false);
                                    this.pathStep = 0;
                                }
                            }
                        }
                        break;

                    case 13:
                        if (Game.alternateMode && (animDone || Game.heroAnimation == GameActor.NONE) || Game.overlaySprite.isFinished()) {
                            GameActor.actionPressed = true;
                            applyState(4);
                            GameActor.pendingState = 0;
                        }
                        break;

                    case 11:
                        if (animDone || this.active)
                            applyState(0);
                        break;

                    case 12:
                        break;
                }
                Game.setOccupied(this.posX >> 4, this.posY >> 4, true);
                Game.updateView(true);
                GameActor.hudSprite.updateTrack((int) Game.frameDelta);
                GameActor.timeLeft -= Game.frameDelta;
                this.drawX = this.posX >> 4;
                this.drawY = this.posY >> 4;
                this.refreshView(this.drawX, this.drawY);
                this.sprite.setOrigin(this.drawX - Game.cameraX, this.drawY - Game.cameraY);
                break;
            }

            case 4: {
                Game.hudValues[7] = this.attrs[20];
                final boolean animDone = this.sprite.isFinished();
                final boolean heroBusy = GameActor.hero.isMatchingTeam(this, true)
                        && (Game.stateValues[0] == 1 || Game.stateValues[0] == 5 || Game.stateValues[0] == 4
                                || Game.stateValues[0] == 9 || GameActor.spawnPending || this.engaged);
                if (this.engaged && this.fireHeld) {
                    followActor(GameActor.hero, false);
                    if (this.attrs[21] != 3)
                        releaseEngagement();
                }
                final boolean atGoal = this.attrs[34] == 2 && this.attrs[30] == this.attrs[32];
                if (!heroBusy && (this.attrs[34] == 0 || atGoal)) {
                    boolean started;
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
                                if (GameActor.actionPressed) {
                                    if (Game.quickTransition)
                                        Game.disableLayer(2, false);
                                    else
                                        Game.resumeDefault();
                                    GameActor.cutsceneLocked = true;
                                    this.attrs[21] = 0;
                                    this.attrs[34] = 0;
                                    Game.onCutsceneEnd();
                                }
                                break;
                            case 4:
                                if (GameActor.sideDelay > 0) {
                                    GameActor.sideDelay--;
                                    break;
                                }
                                this.attrs[21] = 4;
                                this.active = false;
                                if (GameActor.sideTarget != GameActor.NONE) {
                                    GameActor.sideStarted = true;
                                    setAnimation(GameActor.sideTarget, this.active, true);
                                }
                                break;
                            case 5:
                                if (GameActor.upDelay > 0) {
                                    GameActor.upDelay--;
                                    break;
                                }
                                this.attrs[21] = 5;
                                this.active = false;
                                if (GameActor.upTarget != GameActor.NONE)
                                    setAnimation(GameActor.upTarget, this.active, true);
                                break;
                            case 13:
                                if (GameActor.actionPressed) {
                                    Game.enableLayer(2, true);
                                    this.attrs[21] = 13;
                                    this.active = true;
                                    Game.disableLayer(Game.directionLayer(this.direction), true);
                                    if (Game.partnerAnimation != GameActor.NONE)
                                        setAnimation(Game.partnerAnimation, this.active, false);
                                    Game.eventTimer = Game.tableValue(40, 60, 8) * 100;
                                }
                                break;
                            default:
                                break;
                        }
                        break;

                    case 3: {
                        if ((this.engaged && !this.fireHeld || Game.isBusy(this))
                                && (Game.currentTarget == null || Game.currentTarget.typeId != this.typeId)) {
                            if (Game.isBusy(this))
                                followActor(GameActor.hero, true);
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
                            if (this.hasTarget() ? Game.canReach(this, destX >> 4, destY >> 4) : true) {
                                moveTowards(destX, destY);
                                if (this.isNear(destX, destY, this.bumpMode)) {
                                    this.pathStep++;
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
                            } else if (Game.currentTarget == this) {
                                Game.clearTarget();
                                finished = false;
                            } else if (this.attrs[32] == 155 && this.attrs[30] == 155) {
                                // give up after waiting too long
                                this.attrs[59]++;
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
                        if (!animDone && GameActor.sideTarget != GameActor.NONE)
                            break;
                        GameActor.cutsceneLocked = true;
                        setAnimation(this.baseFrame + 1, true, false);
                        this.attrs[21] = this.attrs[36];
                        break;

                    case 5:
                        if (!animDone && GameActor.upTarget != GameActor.NONE)
                            break;
                        loadState(this);
                        this.attrs[21] = 1;
                        this.attrs[23] = 0;
                        break;

                    case 6:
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
                                final short frameCount = GameEngine.readShortAt(Game.sequenceData, this.attrs[30] * 6 + 2);
                                if (this.attrs[31] >= frameCount)
                                    this.attrs[31] = 0;
                                if (Game.playSequenceStep(GameEngine.readShortAt(Game.sequenceData, this.attrs[30] * 6),
                                        Game.sequenceData, Game.sequenceState, this.attrs[31])) {
                                    if (this.attrs[21] != 3 && this.attrs[21] != 6)
                                        this.attrs[31] = this.attrs[31] + 1;
                                    this.attrs[26] = 6;
                                }
                            }
                        }
                        break;

                    case 10:
                        if (!heroBusy && !Game.isBusy(this)) {
                            this.attrs[36] = 10;
                            if (this.attrs[53] == 0) {
                                final int anim = Game.actionAnimation(this.attrs[40]);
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
                                if (idle && this.attrs[40] >= 0 && Game.nextAction(this.attrs[40]) >= 0) {
                                    spawnFromTable(Game.nextAction(this.attrs[40]));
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
                        if (Game.isBusy(this))
                            followActor(GameActor.hero, true);
                        break;

                    case 11:
                        if (this.attrs[30] == this.attrs[32]) {
                            // wait while another member of the group is still busy
                            boolean othersBusy;
                            if (this.attrs[38] >= 0) {
                                GameActor member = Game.actors[this.attrs[38]];
                                othersBusy = false;
                                do {
                                    if (member.attrs[30] == member.attrs[32] && member.attrs[21] != 11)
                                        othersBusy = true;
                                    member = Game.actors[member.attrs[38]];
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
                        final boolean partnerDone = Game.partnerSprite.isFinished();
                        if (!Game.alternateMode && (animDone || Game.partnerAnimation == GameActor.NONE) || partnerDone) {
                            GameActor.cutsceneLocked = true;
                            setAnimation(this.baseFrame + 1, true, false);
                            this.attrs[21] = 0;
                        }
                        break;
                    }

                    case 14: {
                        this.nextPosX = this.posX;
                        this.nextPosY = this.posY;
                        final int row = GameEngine.randomRange(0, 9) + 104;
                        final short first = Game.tableValue(40, row, 5);
                        final short second = Game.tableValue(40, row, 6);
                        final int otherIndex = Game.actorIndex(this.attrs[60]);
                        final GameActor other = Game.actors[otherIndex];
                        this.attrs[60] = -1;
                        this.attrs[38] = otherIndex;
                        this.attrs[21] = 0;
                        playSequence(first, false);
                        pairWith(other);
                        other.attrs[60] = -1;
                        other.attrs[38] = Game.actorIndex(this.typeId);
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
                        final int row = GameEngine.randomRange(0, 4) + 89;
                        final short first = Game.tableValue(40, row, 5);
                        final short second = Game.tableValue(40, row, 6);
                        final int otherId = this.attrs[60];
                        if (otherId >= 0) {
                            final int otherIndex = Game.actorIndex(otherId);
                            final GameActor other = Game.actors[otherIndex];
                            if (other.attrs[21] != 3) {
                                other.pairWith(this);
                                other.attrs[38] = Game.actorIndex(this.typeId);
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
                        Game.setRelation(this.attrs[18], 16, (byte) 2);
                        break;
                    }

                    case 17:
                    case 18: {
                        this.nextPosX = this.posX;
                        this.nextPosY = this.posY;
                        final short seq = Game.tableValue(40, GameEngine.randomRange(0, 1) + 98, 5);
                        this.attrs[21] = 8;
                        playSequence(seq, false);
                        break;
                    }

                    case 19: {
                        this.nextPosX = this.posX;
                        this.nextPosY = this.posY;
                        final short seq = Game.tableValue(40, GameEngine.randomRange(0, 2) + 118, 5);
                        this.attrs[21] = 8;
                        playSequence(seq, false);
                        break;
                    }

                    case 20: {
                        this.nextPosX = this.posX;
                        this.nextPosY = this.posY;
                        int row;
                        // pick a row that matches this actor's sequence set
                        do {
                            row = GameEngine.randomRange(0, 2) + 124;
                        } while (this.useAltSeq ? Game.tableValue(40, row, 5) != 0 : Game.tableValue(40, row, 5) != 1);
                        final short seq = Game.tableValue(40, row, 6);
                        final int otherId = this.attrs[60];
                        if (otherId >= 0) {
                            final int otherIndex = Game.actorIndex(otherId);
                            final GameActor other = Game.actors[otherIndex];
                            if (other.attrs[21] != 3) {
                                other.pairWith(this);
                                other.attrs[38] = Game.actorIndex(this.typeId);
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
                        final int seq = getPartner().attrs[6];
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
                this.refreshView(this.drawX, this.drawY);
                this.sprite.setOrigin(this.drawX - Game.cameraX, this.drawY - Game.cameraY);
                break;
            }

            case 5:
                if ((this.flags & 0x1000) != 0) {
                    final int heroX = GameActor.hero.posX;
                    final int heroY = GameActor.hero.posY;
                    if (!this.containsPoint(Game.toTileX(heroX >> 4, heroY >> 4), Game.toTileY(heroX >> 4, heroY >> 4))) {
                        this.flags &= 0xffffbfff;
                    } else if (Game.stateValues[0] != 2 && Game.stateValues[0] != 5 && Game.stateValues[0] != 1)
                        this.activate();
                }
                break;

            case 19:
                if (this.attrs[6] == 0) {
                    Game.setOccupied(this.posX >> 4, this.posY >> 4, true);
                    switch (this.attrs[2]) {
                        case 0:
                            if (this.attrs[4] > 0)
                                this.attrs[4]--;
                            else if (this.attrs[3] == 1) {
                                final GameActor preyMotion = Game.actors[Game.actorIndex(this.attrs[5])];
                                if (Game.computeChase(this, preyMotion, Game.targetPoint))
                                    this.sendCommand(Game.targetPoint[0], Game.targetPoint[1]);
                            }
                            break;

                        case 1:
                            if (this.hasMoreFrames()) {
                                this.refreshPath();
                                final int destX = computeApproachX(false);
                                final int destY = computeTargetY(false);
                                if (Game.canReach(this, destX >> 4, destY >> 4)) {
                                    moveTowards(destX, destY);
                                    if (this.isNear(destX, destY, 0))
                                        this.pathStep++;
                                } else
                                    this.showAnimation(0);
                            } else {
                                this.pathStep = 0;
                                this.setState(5);
                            }
                            break;

                        default:
                            break;
                    }
                    this.flags = this.flags & 0xfffffffe | this.direction & 1;
                }
                break;

            case 23:
                if (this.buildList != null)
                    for (int i2 = 0; i2 < this.buildList.length; i2++)
                        if (this.buildList[i2] != null)
                            this.buildList[i2].destroy();
                break;

            case 24:
                this.sprite.updateTrack((int) Game.frameDelta);
                break;

            case 26:
                this.attrs[2] -= Game.frameDelta;
                if (this.attrs[2] <= 0)
                    this.actorType = -2;
                else {
                    this.drawY += this.attrs[0] * Game.frameDelta / 1000L;
                    this.sprite.updateTrack((int) Game.frameDelta);
                    this.bubble.updateTrack((int) Game.frameDelta);
                }
                break;
        }
    }

    static GameActor   sharedInstance;
    int             state;
    int[]           params;
    int             anchorX;
    private boolean synced = false;
    public boolean  moveQueued = false;
    private boolean hasMove = false;
    private boolean hasTarget = false;
    private boolean forceMove = false;
    private boolean orderPending = false;
    private boolean orderIssued = false;

    final void applyMove(GameActor target) {
        if (target == this) {
            this.commitPending();
            if (this.isActive() && !this.orderIssued && this.orderPending) {
                this.orderIssued = true;
                this.orderPending = false;
                GameActor partner = this.getPartner();
                int dx = this.posX - partner.posX;
                int dy = this.posY - partner.posY;
                this.setOrder(this.posX + dx / 2, this.posY + dy / 2, 0);
            }
        } else if (this.hasMove || this.hasTarget) {
            this.commitPending();
            if (this.hasMove) {
                byte limit = Game.readLimit(this.attrs[18], 40);
                byte count = Game.readByte(this.attrs[18], 4);
                if (count < limit && Game.lookupIndex(count) >= 0) {
                    int index = Game.getEntryValue(Game.lookupIndex(count), 3);
                    this.setDirection(index, true);
                }
                limit = Game.readLimit(this.attrs[18], 40);
                count = Game.readByte(this.attrs[18], 4);
                if (count < limit && Game.lookupIndex(count) >= 0) {
                    int index = Game.lookupIndex(count);
                    byte current = Game.readByte(this.attrs[18], 0);
                    int maxValue = Game.getEntryValue(index, 4);
                    // Clamp the stored value to the entry's maximum
                    if (current > maxValue) {
                        Game.writeByte(this.attrs[18], 0, (byte) maxValue);
                    }
                }
            }
            if (this.hasMove && (this.forceMove || !this.orderIssued && this.orderPending)) {
                int x = this.posX;
                int y = this.posY;
                if (this.hasTarget && !this.orderIssued && this.orderPending) {
                    this.orderIssued = true;
                    this.orderPending = false;
                    GameActor partner = this.getPartner();
                    int dx = this.posX - partner.posX;
                    int dy = this.posY - partner.posY;
                    x += dx;
                    y += dy;
                }
                this.setOrder(x, y, 0);
            }
        }

        this.hasMove = false;
        this.moveQueued = false;
        this.hasTarget = false;
    }

    final void setActive(boolean active) {
        this.state = !active ? 1 : 0;
        if (active) {
            sharedInstance.setAnimation(0, true, false);
            selectItem(-1);
        } else {
            sharedInstance.setAnimation(4, true, false);
        }
    }

    final void placeAt(int rangeStart, int rangeEnd) {
        this.attrs[52] = 1;
        this.initLinks();
        this.setRanges(rangeStart, -1, rangeEnd, -1);
    }

    public final void setDirection(int newDirection, boolean sync) {
        GameActor current = this;
        for (;;) {
            current.params[32] = newDirection;
            if (!sync || !current.isActive())
                break;
            GameActor partner = current.getPartner();
            if (current.synced)
                break;
            // Propagate the direction to the partner once, marking both as synced
            current.synced = true;
            partner.synced = true;
            partner.anchorX = current.anchorX;
            partner.anchorY = current.anchorY;
            newDirection = 156;
            sync = false;
            current = partner;
        }
    }

    // Members the code above calls that are defined nowhere in the tree, written from their callers.

    // The unit this actor rides with (see attach); updateTravelers takes it off.
    final GameActor getPassenger() {
        return carrier;
    }

    final void dropPassenger() {
        carrier.updateTravelers(this);
    }

    // A pathLength of -1 means no path (see hasPath).
    final void resetPath() {
        path.pathLength = -1;
    }

    // An attached unit is queued for drawing while its bounds reach into the view.
    final boolean needsDraw() {
        return GameEngine.rectIntersects(bounds, Game.viewX1, Game.viewY1, Game.viewX2, Game.viewY2);
    }

    // Reaching the end of a path with a target action waits there for the action (state 10), as
    // the special phase does without one.
    final void onPathEnd() {
        if (this == hero)
            currentState = 10;
        else
            attrs[21] = 10;
    }

    final void releaseEngagement() {
        engaged = false;
    }

    // The hero's interaction partner; onHit clears it again.
    final void setInteractionTarget(short id) {
        focusedId = id;
    }

    // Palette slot of sprite rebuilt from the colours of source (see buildPalette).
    static void remapSprite(Level sprite, int slot, Level source, int[] extraColors) {
        buildPalette(sprite, slot, source.palettes[0], extraColors);
    }

    // Stand-in: what the game does when an actor turns idle or a building's command 510 stops it is
    // not in the tree; nothing further happens.
    final void onIdle() {
    }

    final void onStopCommand() {
    }
}
