package com.solsatra.android.GloftEA91.MCGmylifeinnewyork;

import java.lang.reflect.Array;

import javax.microedition.controls.bm;

/**
 * Instances are linked both ways into one of the six lists headed in actorLists, and the static
 * fields hold state shared by all of them. Positions are fixed point with 4 fractional bits.
 */
final class Motion implements TableConstants {
    public static Motion partner;
    static Level currentPart;
    static SoundPlayer hudAnim;
    public static Motion player;
    static SoundPlayer cursorAnim;
    static SoundPlayer shadowAnim;
    static GridCell[] cells;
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
    static final int BASE_VALUE = SoundPlayer.baseValue;
    static final short[] DEFAULT_ACTION_DATA = {18, 0, 0, 0, 0};
    static Motion[] actorLists = new Motion[6];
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
    static Motion selected;
    public static boolean autoWalk;
    static int awaitState;
    static int danceState;
    static int drunkState;
    static int moveState;
    static GridCell[][] cellGrid;
    static int[][] cellValues;
    static Motion focused;
    static SoundPlayer focusAnim;
    public static int pendingSelection;
    public static int selectionCount;
    static boolean showGrid;
    static boolean gridDirty;
    static boolean gridLocked;
    static int[] viewBounds;
    static int[] clipBounds;
    Level frame;
    private Motion nextInList;
    private Motion prevInList;
    Motion[][] grid;
    private SoundPlayer auxSprite;
    Motion leader;
    Motion[] followers;
    Motion[] neighbours;
    private Motion[] buildList;
    SoundPlayer sprite;
    private SpecialTile path;
    int originX;
    int originY;
    int originLayer;
    int flags;
    int pathIndex;
    int initMode;
    int posX;
    boolean onScreen;
    short subType;
    int posY;
    int typeId;
    int counter;
    int timer;
    int delay;
    int[] attrs;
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
    private int listIndex = -1;
    int prevIndex = -1;
    int targetSlot = -1;
    int stepCount = 0;
    Motion carrier = null;
    boolean dead = false;
    boolean active = true;
    private int pendingMode = -1;
    private int pendingFacing = -1;
    int groupIndex = -1;
    boolean interactable = false;
    int linkedIndex = -1;
    int baseFrame = -1;
    int patrolX = -1;
    int patrolFallback = -1;
    int altPatrolX = -1;
    int patrolY = -1;
    int altPatrolY = -1;
    public int cooldown = -2;
    private boolean linked = false;
    public boolean visible = true;
    public boolean engaged = false;
    private boolean fireHeld = false;
    private boolean pendingSlide = false;
    private int cellX = 0;
    private int cellY = 0;
    private boolean forcedMove = false;
    private boolean mergeReady = false;
    private boolean merged = false;
    public int coins = 0;
    public boolean useAltSeq = false;
    public int flagValue = -1;
    private boolean spawned = false;
    private int bumpMode = 0;
    public boolean pendingFlag = false;
    int cmdFlag = 0;
    int velocityY = -64;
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
        // These are positions in npcStateNames: 15 is NPC_STATE_AWAIT_NPC_MOVEMENT_END, 16 is
        // NPC_STATE_DANCE_NPC, 17 is NPC_STATE_DRUNK_NPC and 3 is NPC_STATE_MOVE.
        awaitState = 15;
        danceState = 16;
        drunkState = 17;
        moveState = 3;
        int[] cellDims = {5, 5};
        // Builds a 5 by 5 grid. Every cell starts null, and every entry of cellValues starts at 0.
        cellGrid = (GridCell[][]) Array.newInstance(GridCell.class, cellDims);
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

    public Motion() {}

    /**
     * values needs at least 8 entries. Each is cut to a short, and data[0] chooses the type, with
     * mode 0.
     */
    public Motion(int[] values) {
        short[] data = new short[8];
        for (int i = 0; i < 8; i++) {
            data[i] = (short) values[i];
        }
        initType(data[0], data, 0);
    }

    /**
     * Fires only when bit 8 of flags is set. It also sets bits 2 and 4 (0xe), and since 8 stays
     * set, later calls fire again.
     */
    private void raiseEventIfFlagged(int first, int second, int third) {
        if ((flags & 8) != 0) {
            flags |= 0xe;
            BitUtil.raiseEvent(first, second, third);
        }
    }

    /**
     * Resets the record at 3332..3343 and sets 3309. The midpoint of low and high is stored as a
     * byte, so a midpoint of 200 is kept as -56.
     */
    static void resetDayRecord(int low, int high) {
        BitUtil.saveData[3309] = 1;
        BitUtil.saveData[3337] = (byte) Util.randomRange(0, 2);
        BitUtil.saveData[3338] = (byte) ((low + high) / 2);
        BitUtil.saveData[3339] = 0;
        // a whole number of days in milliseconds
        int delay = 86400000 * randomBetween(0, 11);
        // 86400000 times 11 is 950,400,000, which is inside int range; a factor of 25 or more
        // would overflow.
        Util.writeInt(BitUtil.saveData, 3333, delay);
        BitUtil.saveData[3332] = 0;
        for (int i = 0; i < 4; i++) {
            BitUtil.saveData[i + 3340] = 0;
        }
    }

    private void checkTrigger(int x, int y) {
        BitUtil.findTrigger(x, y);
        // A negative triggerTarget means no trigger was found at this position.
        if (BitUtil.triggerTarget >= 0) {
            applyTrigger(BitUtil.triggerTarget, BitUtil.triggerParam, BitUtil.triggerValue);
        }
    }

    // Positions are fixed point with 4 fractional bits.
    private void stepTowards(int targetX, int targetY) {
        // The old cell is freed before moving and the new cell marked at the end, so both calls
        // must stay paired around the position change.
        BitUtil.markOccupied(posX >> 4, posY >> 4, false);
        // Subtraction binds tighter than the shift, so this is the whole-unit gap (targetX - posX)
        // >> 4. The arithmetic shift rounds down, so a gap of -8 (half a unit left) gives -1, not
        // 0.
        int dx = targetX - posX >> 4;
        int dy = targetY - posY >> 4;
        int maxStep = 7;
        // Type 4 reads its step limit from attrs[58], so attrs must be filled before the first
        // step.
        if (typeId == 4) {
            maxStep = attrs[58];
        } else if (typeId == 19) {
            maxStep = 9;
        }
        // Each call moves at most maxStep whole units per axis. From posX 160 (10.0) toward 320
        // (20.0) the gap of 10 is cut to 7, giving posX 272 (17.0).
        if (Math.abs(dx) > maxStep) {
            dx = dx / Math.abs(dx) * maxStep;
        }
        if (Math.abs(dy) > maxStep) {
            dy = maxStep * (dy / Math.abs(dy));
        }
        // A zero gap leaves facing unchanged. facingX 0 means moving toward larger x, and facingY
        // 1 means moving toward larger y.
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
        // Addition binds before the shift, so the new position is rebuilt from whole units and any
        // fractional bits of posX are dropped.
        int newX = dx + (posX >> 4) << 4;
        int newY = dy + (posY >> 4) << 4;
        posX = newX;
        posY = newY;
        int anim = -1;
        if (typeId == 3) {
            anim = pickAnimation(patrolX, patrolX + 1, patrolY, patrolY + 1);
        } else if (typeId == 4) {
            anim = pickAnimation(attrs[46], attrs[47], attrs[48], attrs[49]);
        } else if (typeId == 19) {
            if (facingY == 0) {
                anim = 3;
            } else {
                anim = 2;
            }
        }
        if (anim >= 0) {
            changeAnimation(anim, active, false);
        }
        BitUtil.markOccupied(posX >> 4, posY >> 4, true);
    }

    private void setDirectionalAction(int upAction, int downAction) {
        // facingY 0 picks upAction, and any other value picks downAction.
        if (facingY == 0) {
            startAction(upAction, false);
        } else {
            startAction(downAction, false);
        }
    }

    private int getPathTargetY(boolean clampToPartner) {
        // Path points are taken from the end backwards: pathIndex 0 is the last point, and
        // pathIndex pointCount - 1 reaches point 0.
        int point = path.pointCount + 1 - 1 - pathIndex;
        // The +4 is applied before the shift, so a height of 10 gives (10 + 4) << 4 = 224.
        int targetY = BitUtil.heightAt(path.pointX(point), path.pointY(point)) + 4 << 4;
        // Only the player heading for point 0 is held within 80 (5 whole units) of the partner, on
        // whichever side it comes from.
        if (this == player && clampToPartner && point == 0 && partner != null) {
            if (posY < partner.posY) {
                targetY = Math.max(targetY, partner.posY - 80);
            } else {
                targetY = Math.min(targetY, partner.posY + 80);
            }
        }
        return targetY;
    }

    /**
     * A negative listIndex leaves the motion in no list. With append the motion goes through
     * insertIntoList; otherwise it is pushed onto the head of that list, with links set both ways.
     */
    public static Motion create(int type, int listIndex, short[] data, int mode, boolean append) {
        Motion motion = new Motion();
        motion.initType(type, data, mode);
        if (listIndex >= 0) {
            if (append) {
                insertIntoList(motion, listIndex);
            } else {
                motion.listIndex = listIndex;
                Motion head = actorLists[listIndex];
                motion.prevInList = null;
                motion.nextInList = head;
                actorLists[listIndex] = motion;
                if (head != null) {
                    // The old head must point back to the new one, or walking the list backwards
                    // would skip the new motion.
                    head.prevInList = motion;
                }
            }
        }
        return motion;
    }

    public static void drawAnimAt(SoundPlayer anim, int x, int y) {
        // The position is set and the animation advanced before rendering, so the drawn frame
        // reflects this tick.
        anim.setPosition(x, y);
        anim.update((int) BitUtil.frameTime);
        anim.render();
    }

    static void drawCharacter(SoundPlayer anim, int[] look) {
        // A look[0] of zero selects the first part set in drawLayeredFrame.
        boolean firstSet = look[0] == 0;
        Level source = anim.source;
        int animId = anim.currentAnim;
        int frameId = anim.currentFrame;
        drawLayeredFrame(Util.graphics, look, firstSet, source, animId, frameId, anim.posX, anim.posY, 0);
    }

    private void setFrame(Level frame) {
        // Keeps both sprites drawing from the same source as frame.
        this.frame = frame;
        if (sprite != null) {
            sprite.setSource(this.frame);
        }
        if (auxSprite != null) {
            auxSprite.setSource(this.frame);
        }
    }

    // Fills palette slot from the base palette, then the given colors and the optional extra colors.
    public static void buildPalette(Level sprite, int slot, int[] colors, int[] extraColors) {
        // Layout is up to 4 colors copied from palette 0, then up to 9 from colors, then
        // extraColors, each cut to fit. A 16-entry palette takes 4 + 9 + 3 of the extras.
        int baseCount = 4;
        // Without palettes nothing is written.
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
            // colors must hold at least colorCount entries. A 10-entry palette takes 4 base colors
            // and 6 from colors.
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
            // Extra entries that do not fit are ignored, so pos never passes length.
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

    public static void spawnEvent(Motion source, int eventId, int animOffset, int param, int strength, boolean positive,
                                  int linkId, boolean eventFlag) {
        // A null source, or an event id with no table entry, creates nothing.
        if (source != null) {
            int baseY = source.sprite.posY;
            if (BitUtil.findEntry(eventId, 0) >= 0) {
                Motion event = new Motion();
                event.typeId = 26;
                // The event is typed 26 and placed in list 2 before its attributes are set.
                insertIntoList(event, 2);
                // The event is anchored 80 above the source sprite's y.
                baseY -= 80;
                event.attrs = new int[8];
                short value = BitUtil.tableValue(40, 60, 9);
                event.attrs[0] = Util.transform(value);
                event.attrs[1] = BitUtil.tableValue(40, 60, 10) * 100;
                event.attrs[2] = event.attrs[1];
                // attrs[1] holds the table duration times 100. attrs[2], eventDuration and
                // eventRemaining all start from it, and because the last two are static, a later
                // event overwrites them.
                eventRemaining = eventDuration = event.attrs[1];
                if (positive) {
                    // Strength 3 or less uses the smaller animation set and above 3 the larger
                    // one. A strength of exactly 3 still qualifies for the link below.
                    if (strength <= 3) {
                        event.attrs[5] = 0;
                        event.attrs[6] = 1;
                        event.attrs[7] = 2;
                    } else {
                        event.attrs[5] = 3;
                        event.attrs[6] = 4;
                        event.attrs[7] = 5;
                    }
                    // eventLinkedId is cleared on every spawn, so a link from an earlier event
                    // never survives a new event without one.
                    eventLinkedId = -1;
                    if (linkId >= 0 && strength >= 3) {
                        eventLinkedId = BitUtil.resolveId(linkId);
                        eventLoopAnim = 7;
                        eventEndAnim = 8;
                        Motion.eventFlag = eventFlag;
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
                        eventLinkedId = BitUtil.resolveId(linkId);
                        eventLoopAnim = 16;
                        eventEndAnim = 17;
                        Motion.eventFlag = eventFlag;
                    }
                }
                short mainAnim = BitUtil.tableValue(53, event.attrs[5], 7);
                event.sprite = newSprite();
                event.sprite.setAnimation(mainAnim, -1);
                event.sprite.drawLayer = BitUtil.currentLayer;
                event.frame = event.sprite.source;
                // The overlay uses the second set entry's animation shifted by animOffset.
                int overlayAnim = BitUtil.tableValue(53, event.attrs[6], 7) + animOffset;
                event.overlaySprite = newSprite();
                event.overlaySprite.setAnimation(overlayAnim, -1);
                event.overlaySprite.drawLayer = BitUtil.currentLayer;
                event.attrs[4] = param;
                event.counter = 0;
                event.anchorY = Util.transform(baseY);
            }
        }
    }

    private void faceTowards(Motion other, boolean updateAnim) {
        // Skipped for type 4 when property 8 is 1. Otherwise facingX follows the other motion, and
        // facingY is forced to 1.
        if (typeId != 4 || BitUtil.getProperty(this, 8) != 1) {
            faceTowardsX(other.posX);
            facingY = 1;
            if (updateAnim && (typeId == 3 || typeId == 4)) {
                setAnimIndex(attrs[50] + facingY);
            }
        }
    }

    // Draws a frame module by module, taking each module's part sprite and palette from the look values.
    static void drawLayeredFrame(bm graphics, int[] look, boolean firstSet, Level sprite, int anim, int frame, int x, int y,
                                 int transform) {
        // Module ids fall into descending ranges. The first threshold an id reaches picks the part
        // sprite, and that threshold is subtracted to get the frame inside the part. For example,
        // id 205 in the first set becomes frame 3 of sprite 338.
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
            // The two sets use different range bounds and sprite bases, so a frame must be drawn
            // with the set that matches the look it was built for.
            if (firstSet) {
                if (partId >= 202) {
                    part = BitUtil.sprites[338];
                    // This part sprite may not be loaded. It is drawn only when present and
                    // look[15] is non-zero.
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
                    // A look slot of zero or less means the part is absent, and the module is
                    // skipped.
                    if (partIndex <= 0) {
                        draw = 0;
                    } else {
                        int color = look[14];
                        int tint = look[1];
                        partIndex += 387;
                        part = BitUtil.sprites[partIndex];
                        partId -= 199;
                        // Palette indexes use two strides: color + tint * 31 here, and color +
                        // (tint << 4), that is tint * 16, for the look[3] parts. With color 2 and
                        // tint 1 these give 33 and 18.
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
                        part = BitUtil.sprites[partIndex];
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
                        part = BitUtil.sprites[partIndex];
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
                        part = BitUtil.sprites[partIndex];
                        partId -= 186;
                        part.setPalette(color + (tint << 4));
                        currentPart = part;
                        currentPartFrame = partId;
                        draw = 1;
                    }
                } else if (partId >= 101) {
                    part = BitUtil.sprites[337];
                    partId -= 101;
                    currentPart = part;
                    currentPartFrame = partId;
                    draw = 1;
                } else if (partId >= 82) {
                    part = BitUtil.sprites[335];
                    partId -= 82;
                    part.setPalette(look[1] * 31);
                    currentPart = part;
                    currentPartFrame = partId;
                    draw = 1;
                } else if (partId >= 74) {
                    int partIndex = look[8];
                    int color = look[9];
                    int tint = look[1];
                    part = BitUtil.sprites[partIndex + 370];
                    partId -= 74;
                    part.setPalette(color + tint * 31);
                    currentPart = part;
                    currentPartFrame = partId;
                    draw = 1;
                } else if (partId >= 59) {
                    int partIndex = look[6];
                    int color = look[7];
                    int tint = look[1];
                    part = BitUtil.sprites[partIndex + 365];
                    partId -= 59;
                    part.setPalette(color + tint * 31);
                    currentPart = part;
                    currentPartFrame = partId;
                    draw = 1;
                } else if (partId >= 12) {
                    int variant = BitUtil.variantIndex(look[4], 1);
                    int color = look[5];
                    int tint = look[1];
                    part = BitUtil.sprites[variant + 359];
                    partId -= 12;
                    part.setPalette(color + tint * 31);
                    currentPart = part;
                    currentPartFrame = partId;
                    draw = 1;
                } else if (partId >= 8) {
                    int variant = BitUtil.variantIndex(look[4], 0);
                    int color = look[5];
                    int tint = look[1];
                    part = BitUtil.sprites[variant + 351];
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
                        part = BitUtil.sprites[partIndex];
                        partId -= 5;
                        part.setPalette(color + (tint << 4));
                        currentPart = part;
                        currentPartFrame = partId;
                        draw = 1;
                    }
                } else {
                    if (partId >= 0) {
                        int tint = look[1];
                        part = BitUtil.sprites[339];
                        part.setPalette(tint << 4);
                    } else {
                        partId = -1;
                    }
                    currentPart = part;
                    currentPartFrame = partId;
                    draw = 1;
                }
            } else if (partId >= 189) {
                part = BitUtil.sprites[338];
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
                    part = BitUtil.sprites[partIndex];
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
                    part = BitUtil.sprites[partIndex];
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
                    part = BitUtil.sprites[partIndex];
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
                    part = BitUtil.sprites[partIndex];
                    partId -= 181;
                    part.setPalette(color + (tint << 4));
                    currentPart = part;
                    currentPartFrame = partId;
                    draw = 1;
                }
            } else if (partId >= 96) {
                part = BitUtil.sprites[337];
                partId -= 96;
                currentPart = part;
                currentPartFrame = partId;
                draw = 1;
            } else if (partId >= 75) {
                part = BitUtil.sprites[336];
                partId -= 75;
                part.setPalette(look[1] * 31);
                currentPart = part;
                currentPartFrame = partId;
                draw = 1;
            } else if (partId >= 69) {
                int partIndex = look[8];
                int color = look[9];
                int tint = look[1];
                part = BitUtil.sprites[partIndex + 423];
                partId -= 69;
                part.setPalette(color + tint * 31);
                currentPart = part;
                currentPartFrame = partId;
                draw = 1;
            } else if (partId >= 50) {
                int partIndex = look[6];
                int color = look[7];
                int tint = look[1];
                part = BitUtil.sprites[partIndex + 415];
                partId -= 50;
                part.setPalette(color + tint * 31);
                currentPart = part;
                currentPartFrame = partId;
                draw = 1;
            } else if (partId >= 11) {
                int variant = BitUtil.variantIndex(look[4], 3);
                int color = look[5];
                int tint = look[1];
                part = BitUtil.sprites[variant + 411];
                partId -= 11;
                part.setPalette(color + tint * 31);
                currentPart = part;
                currentPartFrame = partId;
                draw = 1;
            } else if (partId >= 8) {
                int variant = BitUtil.variantIndex(look[4], 2);
                int color = look[5];
                int tint = look[1];
                part = BitUtil.sprites[variant + 403];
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
                    part = BitUtil.sprites[partIndex];
                    partId -= 5;
                    part.setPalette(color + (tint << 4));
                    currentPart = part;
                    currentPartFrame = partId;
                    draw = 1;
                }
            } else {
                if (partId >= 0) {
                    int tint = look[1];
                    part = BitUtil.sprites[391];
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
                // Module flag 4 swaps width and height for the extents used below.
                if ((moduleFlags & 4) != 0) {
                    extentY = width;
                } else {
                    extentY = extentX;
                    extentX = width;
                }
                // Frame flag 1 mirrors across x, so the module's far edge becomes its offset. For
                // example, offsetX 3 with extent 10 becomes -13.
                if ((frameFlags & 1) != 0) {
                    offsetX = -offsetX - extentX;
                }
                if ((frameFlags & 2) != 0) {
                    offsetY = -offsetY - extentY;
                }
                int drawX;
                // Frame flag 4 turns the module: the new x comes from the already mirrored y edge,
                // and the new y comes from the x offset.
                if ((frameFlags & 4) != 0) {
                    drawX = -offsetY - extentY;
                    offsetY = offsetX;
                } else {
                    drawX = offsetX;
                }
                // Modules whose frame lies beyond the part's frame count are not drawn.
                if (currentPartFrame < currentPart.frameTotal) {
                    int moduleTransform = sprite.moduleTransform(frameId, module, frameFlags);
                    currentPart.drawFrame(graphics, currentPartFrame, baseX + drawX, baseY + offsetY, moduleTransform);
                }
            }
        }
    }
}
