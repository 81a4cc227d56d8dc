package com.solsatra.android.GloftEA91.MCGmylifeinnewyork;

final class Motion implements TableConstants {
    Motion parent;
    short typeId;
    int row;
    int[] bounds;
    int cmdFlag = 0;
    int autoFace;
    int[] attrs;
    int flags;
    int direction;
    int pathStep;
    private int moveTargetX;
    private int moveTargetY;
    SoundPlayer sprite;
    Level frame;
    int posX;
    int posY;
    int nextPosX;
    int nextPosY;
    int drawX;
    int drawY;
    private Motion nextInList;
    private Motion prevInList;
    private int listIndex = -1;
    int ownerType = -1;
    boolean dead = false;
    boolean active = true;
    private int pendingMode = -1;
    private int pendingFacing = -1;
    private TilePathFinder path;
    static int currentLevel;
    static int lastTargetId;
    private static int[] offsetsAlt;
    private static int[] offsets;
    static Motion blockingUnit;
    int linkedIndex = -1;
    int baseFrame = -1;
    int actorType;
    public static Motion hero;
    public int cooldown = -2;
    private boolean spawned = false;
    static SoundPlayer musicPlayer;
    static SoundPlayer sfxPlayer;
    static int[] drawTable;
    static int[] altDrawTable;
    static int idleTicks;
    static int inputDy;
    static Motion[] actorLists = new Motion[6];
    static int[] tempRect = new int[4];
    static int turnCount;
    static Motion bossActor;
    static SoundPlayer cursorEffect;

    // Checks the tiles around the position and any unit standing there; remembers the blocking unit.
    static boolean canStepTo(int px, int py, boolean checkActors, boolean checkBlocking) {
        int[] offsetTable = offsets;
        if (Game.altMode && Game.altModeIndex >= 0) offsetTable = offsetsAlt;
        // The offset table holds (dx, dy) pairs, so half its length is the number of tiles
        // checked.
        for (int i = 0; i < offsetTable.length >> 1; ++i) {
            Game.locateTile((px >> 4) + offsetTable[i << 1], (py >> 4) + offsetTable[(i << 1) + 1]);
            int regionX = Game.lookupResult;
            int regionY = Game.lookupRow;
            int tile = Game.lookupColumn;
            if (regionX < 0) {
                blockingUnit = null;
                return false;
            }
            // Any bit of mask 98439 on a covered tile blocks the step. A lookup outside the map
            // (negative region) also blocks it. Both clear blockingUnit, because no unit is to
            // blame.
            if ((Game.tileFlags[regionY][tile] & 98439) != 0) {
                blockingUnit = null;
                return false;
            }
        }
        int tileX = Game.toTileX(px >> 4, py >> 4);
        int tileY = Game.toTileY(px >> 4, py >> 4);
        // A remembered blocker is reused without rescanning while it still applies: a type 4 unit
        // still in view, or, when checkActors is set, a type 5 unit whose attrs[5] is 0. Otherwise
        // the cache is cleared and the obstacles and actors are scanned again.
        if (!(checkBlocking && blockingUnit != null)
                || (blockingUnit.actorType == 4 ? !isInView(px, py, blockingUnit)
                : !(checkActors && blockingUnit.actorType == 5 && blockingUnit.attrs[5] == 0))) {
            blockingUnit = null;
            for (int i = Game.counters[39]; --i >= 0;) {
                Motion props = Game.obstacles[i];
                // Dead obstacles and those with attrs[32] equal to 155 never block. The first
                // obstacle found becomes blockingUnit.
                if (!props.dead && props.attrs[32] != 155 && isInView(px, py, props)) {
                    blockingUnit = props;
                    return false;
                }
            }
            if (checkActors) {
                for (int i = Game.counters[3]; --i >= 0;) {
                    Motion actor = Game.actors[i];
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
    private boolean isMatchingTeam(Motion other, boolean requireFlag) {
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
        // Same as pathLength - pathStep. The path is read from high indices toward index 0, so
        // lastIndex - 1 is the next node.
        int lastIndex = path.pathLength + 1 - 1 - pathStep;
        int nodeCount = path.pathLength + 1;
        if (lastIndex > 0 && nodeCount > 0) {
            int dirX = path.getPathX(lastIndex - 1) - path.getPathX(lastIndex);
            int dirY = path.getPathY(lastIndex - 1) - path.getPathY(lastIndex);
            // The unit's own tile is released for the scan and marked again right after it.
            Game.setOccupied(posX >> 4, posY >> 4, false);
            boolean turned = false;
            boolean blocked = false;
            boolean reachedEnd = false;
            stopIndex = lastIndex;
            // The scan follows the straight run ahead. It stops at a tile with bit 4, at a change
            // of direction, at node 1, or once it is more than 6 nodes past the start. Only the
            // bit 4 stop counts as blocked.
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
        // When the blocking node is within one node of the unit, the wait is cut to at most 5
        // ticks so the detour starts sooner.
        if (stopIndex >= 0 && Game.abs(stopIndex - lastIndex) <= 1 && attrs[timerSlot] > 5)
            attrs[timerSlot] = 5;
        if (attrs[timerSlot] > 0) --attrs[timerSlot];
        if (stopIndex >= 0 && attrs[timerSlot] <= 0) {
            int dirX = path.getPathX(lastIndex - 1) - path.getPathX(lastIndex);
            int dirY = path.getPathY(lastIndex - 1) - path.getPathY(lastIndex);
            int shiftX = 0;
            int shiftY = 0;
            int side = Game.abs(Game.nextRandom()) % 2 == 0 ? -1 : 1;
            // A straight move is shifted across its axis. If both deltas are zero, both axes
            // shift. A diagonal move shifts only x.
            if (dirX == 0 || dirY == 0) {
                if (dirX == 0) shiftX = side;
                if (dirY == 0) shiftY = side;
            } else {
                shiftX = side;
            }
            if (Game.abs(stopIndex - lastIndex) > 0) --lastIndex;
            // The loop runs downward, so index - 1 still holds its unshifted value. Each node is
            // checked against that old neighbour. A node moves only if it stays on the map, stays
            // within one tile of that neighbour on both axes, and lands on a tile with bit 1
            // clear. Otherwise it keeps its place.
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
        // The next retry delay is abs(random) % 11 + 10, that is 10 to 20 ticks.
        if (attrs[timerSlot] <= 0) attrs[timerSlot] = Game.abs(Game.nextRandom()) % 11 + 10;
    }
    static void releaseBuffers() {
        musicPlayer = null;
        drawTable = null;
        sfxPlayer = null;
        altDrawTable = null;
    }
    private void applyMove() {
        Game.drawFrame(bounds, frame, attrs[6], -1, drawX, drawY, 0, attrs[11], attrs[12], attrs[13], attrs[14], attrs[8], attrs[9]);
    }
    private void commitPending() {
        // A value of -1 means nothing is pending. Both pending fields are cleared afterwards.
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
                // Script index entries are 6 bytes wide. Two shorts are read, at offsets 0 and 2
                // of the entry.
                Game.runScript(DataReader.readShort(Game.scriptData, attrs[27] * 6), DataReader.readShort(Game.scriptData, attrs[27] * 6 + 2), Game.scriptData, Game.scriptSection);
                break;
            }
            case 6:
                // Restores the state that startMoving saved in attrs[22].
                attrs[21] = attrs[22];
                ++attrs[31];
                break;
            case 7: {
                if (attrs[61] >= 0) {
                    // The queued command in attrs[61] is taken once. It is cleared before it is
                    // checked.
                    int command = attrs[61];
                    attrs[61] = -1;
                    Motion target = null;
                    int targetRef = attrs[60];
                    if (targetRef >= 0) {
                        target = Game.actors[Game.resolveActorIndex(targetRef)];
                    }
                    // Command 14 becomes 15 only when the unit is not ready and the target is type
                    // 4 with state other than 15. It stays 14 when such a target is already in
                    // state 15. Every other case drops it to 0.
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
                    // A rejected command (0) resets the unit. Any other value becomes the state in
                    // attrs[21].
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
        // The command slot is cleared whatever the case, including unknown values.
        attrs[26] = 0;
    }
    private void startMoving() {
        findPathTo(moveTargetX, moveTargetY);
        // The current state is saved before state 3 replaces it, so command 6 can restore it.
        attrs[22] = attrs[21];
        attrs[21] = 3;
        attrs[40] = -1;
        attrs[41] = 100;
    }
    private void startMovingToSelected() {
        Game.counters[43] = 30;
        int[] spot = new int[2];
        // If no spot is found, the state is left as it was, but counters[43] is still set to 30.
        if (Game.findSpotNear(Motion.this, hero, spot)) {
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
        // The record index must lie below the count and its entry must be non-negative.
        if (index < count && Game.getRecordEntry(index) >= 0) {
            int anim = Game.getSubEntry(Game.getRecordEntry(index), 1);
            setPathIndex(anim, false, false);
        }
    }
    private void updateMovement() {
        Game.drawFrame(bounds, frame, attrs[6], -1, 0, 0, 0);
    }
    private void updateInput() {
        int trigger;
        // Bit 16384 lets this body run once until it is cleared. Case 0 and case 2 clear it again
        // at once.
        if ((flags & 16384) != 0) return;
        flags |= 16384;
        // Bit 8192 suppresses bit 4096.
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
                        // Probes reach 256/128 units, four times the 64/32 step. Shifting right by
                        // 4 gives 16/8 in tile terms.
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
                    // The sideways nudge is kept only when the old position fails canStepTo.
                    // Otherwise the hero stays at nextPos. Every probe also updates blockingUnit.
                    if (canStepTo(oldX, oldY, true, false)) {
                        hero.posX = hero.nextPosX;
                        hero.posY = hero.nextPosY;
                    }
                } else {
                    // Straight input tries a slide to the right before one to the left. Sideways
                    // input tries down before up.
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
                // Occupancy moves from the tile at the start of this call to the tile where the
                // hero ends up.
                Game.setOccupied(oldX >> 4, oldY >> 4, false);
                Game.setOccupied(hero.posX >> 4, hero.posY >> 4, true);
                break;
            }
            default:
                break;
        }
    }
    private static int frameIndex(int group, int slot) {
        // For example, group 2 with slot 1 reads column 12 of row 210.
        return Game.getTableValue(40, 210, group * 3 + 5 + slot);
    }
    private static boolean hasFlag(int[] values) {
        return values[0] == 1;
    }
    static void releaseCaches() {
        // Both players must already be loaded by initCaches.
        musicPlayer.updateTrack((int) Game.frameTime);
        sfxPlayer.updateTrack((int) Game.frameTime);
    }
    private static int frameOffset(int group, int slot) {
        return Game.getTableValue(40, group + 214, slot);
    }
    private boolean computeBounds() {
        int animId = sprite.animId;
        int frameId = sprite.frameId;
        frame.getFrameRect(tempRect, animId, frameId, drawX - Game.cameraX, drawY - Game.cameraY, direction);
        bounds[0] = tempRect[0] + Game.cameraX;
        bounds[1] = tempRect[1] + Game.cameraY;
        bounds[2] = tempRect[2] + Game.cameraX;
        bounds[3] = tempRect[3] + Game.cameraY;
        int left = tempRect[0];
        int top = tempRect[1];
        int right = tempRect[2];
        int bottom = tempRect[3];
        // The rect is in screen space and is visible if it touches the 240 by 320 area, edges
        // included. For example, left -10 with right 5 counts as visible. The stored bounds add
        // the camera back to give world coordinates.
        return right >= 0 && bottom >= 0 && left <= 240 && top <= 320;
    }
    static void initCaches() {
        // Loads run once. releaseBuffers nulls the players so the next call loads them again.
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
        // With autoFace 0, directions 0 and 1 take attr30 and others take attr40. With autoFace 1,
        // only directions other than 0 and 1 take attr50. All other cases keep attr32.
        if (usesAltFacing) {
            if (!isDirty && !isRun) attr32 = attr40;
            else attr32 = attr30;
        } else if (usesMainFacing && !isDirty && !isRun) attr32 = attr50;
        return attr32;
    }
    private static int findTargetIndex(Motion motion) {
        int attr30 = motion.attrs[30];
        int attr32 = motion.attrs[32];
        // Returns -1 when there is no target, or when attrs[30] already equals attrs[32].
        if (attr30 == attr32 || attr30 == -1) return -1;
        int listIndex = DataReader.readShort(Game.scriptData, motion.attrs[30] * 6 + 2);
        int listOffset = DataReader.readShort(Game.scriptData, motion.attrs[30] * 6) * 10;
        int recordOffset = Game.scriptSection * 6 + listOffset;
        int ifId = -1;
        int ifMode = -1;
        int count = 0;
        // Records are 10 bytes wide. Once id 666 is found the loop ends without advancing, and the
        // short at offset 4 of that record is returned. If no such record is found, the result is
        // -1.
        while (count < listIndex && ifId != 666) {
            ifId = DataReader.readShort(Game.scriptData, recordOffset);
            if (ifId == 666) {
                ifMode = DataReader.readShort(Game.scriptData, recordOffset + 4);
                continue;
            }
            recordOffset += 10;
            ++count;
        }
        return ifMode;
    }
    private boolean isNear(int x, int y, int ticks) {
        // The check is a square with edges included. ticks is shifted left by 4, so ticks 2 allows
        // 32 units on each axis.
        return Math.abs(posX - x) <= ticks << 4 && Math.abs(posY - y) <= ticks << 4;
    }
    private boolean isOwnedBy(Motion other) {
        int ownerId = other.attrs[20];
        return cooldown == ownerId;
    }
    /**
     * Units link in a ring through attrs[38]. The walk stops back at the starting actor or at a
     * null slot, and turns state 12 into 8.
     */
    static void resetChain(Motion actor) {
        actor.attrs[21] = 0;
        actor.attrs[34] = 0;
        if (actor.attrs[38] < 0) return;
        Motion link = Game.actors[actor.attrs[38]];
        do {
            if (link.attrs[21] == 12) link.attrs[21] = 8;
            link = Game.actors[link.attrs[38]];
        } while (link != actor && link != null);
    }
    private boolean hasNearbyMarker(int marker) {
        boolean found = false;
        int idx = -1;
        // The last matching marker wins. The tile is left marked occupied.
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
        for (Motion actor = actorLists[2]; actor != null; actor = actor.nextInList)
            actor.drawUnit();
    }
    static void markReady(Motion actor) {
        if (actor.actorType != 4) return;
        if (actor.attrs[38] < 0) return;
        Motion link = Game.actors[actor.attrs[38]];
        // Links whose attrs[30] matches attrs[32] enter state 12 and get their animation
        // refreshed. Links already in state 12 are skipped.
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
    static void showCursorAt(Motion actor) {
        if (cursorEffect == null) return;
        int screenX = actor.drawX - Game.cameraX + Game.getTableValue(40, 211, 2);
        int screenY = actor.drawY - Game.cameraY + Game.getTableValue(40, 211, 3);
        cursorEffect.setPosition(screenX, screenY);
        cursorEffect.render();
    }
    // Inserts the actor into list 3, ordered by row and then by y position.
    private static void insertSorted(Motion actor) {
        actor.listIndex = 3;
        Motion next = actorLists[3];
        Motion prev = null;
        while (next != null) {
            if (next.row >= actor.row && (next.row > actor.row || next.posY >= actor.posY)) {
                break;
            }
            Motion following = next.nextInList;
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
    private void attachTo(Motion target) {
        updateFacingX(target.posX);
        updateFacingY(target.posY);
    }
    static SoundPlayer createPath() {
        SoundPlayer player = new SoundPlayer();
        player.load(Game.baseAnimation);
        return player;
    }
    private Motion findOwner() {
        return !isActive() ? null : Game.findActorById(cooldown);
    }
    private static void advanceStep(Motion motion) {
        int anim;
        anim = motion.baseFrame + 1;
        int target = findTargetIndex(motion);
        if (target >= 0) anim = target;
        motion.setPathIndex(anim, motion.active, false);
    }
    private static void updateTarget(Motion actor) {
        int anim = actor.baseFrame + 1;
        // attrs[50] or attrs[51] is used only when attrs[40] is set and attrs[50] is non-negative.
        // Otherwise the animation is baseFrame + 1.
        if (actor.attrs[40] != -1 && actor.attrs[50] >= 0) {
            if (actor.autoFace == 0) anim = actor.attrs[50];
            else anim = actor.attrs[51];
        }
        // The animation is set only when it changes, so a running animation is not restarted.
        if (actor.sprite.animId != anim) actor.setPathIndex(anim, true, false);
    }
}
