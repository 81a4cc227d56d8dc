/*
 * Models every placed world object (props, the player, NPCs, trigger zones, spawn and marker
 * rectangles, and helper effects) and keeps a shared cache of sprite sheets indexed by sprite id.
 * The constructor reads one int record, branches on its type and marks the sheets and palette bits
 * it needs in the static arrays; those arrays must exist (initArrays) before any actor is built,
 * and loadSprite later turns marked ids into sheets. Each frame update() runs per-type behaviour.
 * The player turns held keys into dragX/dragY, asks canMoveTo for permission (which also picks the
 * selected target and starts NPC reactions), then runs a state machine keyed by inputMode. NPCs
 * run a state machine in state[15], and zones fire triggers while the hero stands inside them.
 * draw(), drawSelf() and drawAnim() render through currentSheet(), turning elapsed time into frame
 * steps in units of 70.
 */
package com.solsatra.android.GloftEA91.MCGmiaminights2;

import javax.microedition.controls.Graphics;

final class GameActor {
    /**
     * The player actor: the most recently built type-3 record assigns itself here, and canMoveTo,
     * applyTrigger and the zone updates read and move its position directly.
     */
    public static GameActor hero;
    /**
     * NPC the hero is talking to; assigned when a type-4 target is confirmed in the hero's update,
     * and read by setMode cases 5 to 8 and by the NPC talk states.
     */
    public static GameActor focusActor;
    public static GameActor lastActor;
    static int pendingCode = 0;
    /**
     * Set to the selected id when the hero confirms a prop (types 1, 2, 19).
     */
    static int stageMode = 0;
    /**
     * When 1, the hero is drawn at screen origin (0, 0) instead of at its camera-relative
     * position; mode 2 resets it to 0 when the action ends.
     */
    static int phaseFlag = 0;
    static int heldMask = 0;
    static int pressedMask = 0;
    static int lastStep = 0;
    static int spawnCount = 0;
    /**
     * Animation the hero plays when setMode(5) starts a talk.
     */
    static int startAction = 0;
    /**
     * Frames an NPC in talk sub-state 4 counts down before switching to state 4 and playing
     * ackCode.
     */
    static int waitFrames = 0;
    /**
     * Animation for NPC state 4; 255 means none is set, so the state does not wait for an
     * animation to finish.
     */
    static int ackCode = 0;
    /**
     * Hero animation for setMode(6); 255 means none, and then modes 5 and 6 do not wait for the
     * animation.
     */
    static int altCode = 0;
    /**
     * Frames an NPC in talk sub-state 5 counts down before playing fallCode.
     */
    static int waitTicks = 0;
    /**
     * Animation for NPC state 5; 255 means none, and the state then finishes without waiting.
     */
    static int fallCode = 0;
    /**
     * Item handed to GameEngine.onGiftShown once the focused NPC's attachment animation ends;
     * negative skips the call.
     */
    static int heldItem = 0;
    /**
     * Selects the branch of the hero's update switch and is written by setMode; gotoCell sets 9
     * and beginPath sets 10, while modes 3 and 7 turn off target selection in canMoveTo and modes
     * 0 and 1 allow the selection to change.
     */
    static int inputMode = 0;
    /**
     * Mode the hero enters after a path walk (mode 3) ends, or 3 to keep chaining waypoints from
     * mode 10; -1 after the hero is constructed.
     */
    static int nextMode = 0;
    static int prevMode = 0;
    /**
     * Hero step for the current frame in scaled position units, computed from held keys in update;
     * every setMode other than 1 zeroes both components.
     */
    static int dragX = 0;
    static int dragY = 0;
    /**
     * Animation replayed by hero mode 2; a negative value plays animation 1 once and does not wait
     * for it to finish.
     */
    static int fallbackState = 0;
    static int tickOffset = 0;
    public static boolean holdMode = false;
    public static boolean swapFlag = false;
    /**
     * Sheet cache indexed by sprite id (1113 slots). Ids from 429 up are layered outfit sprites;
     * lower ids map to single sprite resources.
     */
    static Sheet[] sprites = null;
    /**
     * Marks sprite ids some actor needs; loadSprite only builds sheets for marked ids, and
     * refreshSprites frees sheets whose mark is gone.
     */
    static boolean[] loaded = null;
    /**
     * Set by loadSprite once a marked id has its sheet built.
     */
    static boolean[] ready = null;
    /**
     * flagsLo, flagsMid and flagsHi together form a 96-bit mask of palette indices each sprite
     * needs: bits 0 to 31, 32 to 63 and 64 to 95 (see registerTiles).
     */
    static int[] flagsLo = null;
    static int[] flagsMid = null;
    static int[] flagsHi = null;
    /**
     * Palette bits that are built at runtime with buildPalette rather than loaded as stored; a
     * positive value makes loadSprite use the paletted loader.
     */
    static int[] multiFlags = null;
    /**
     * Passed to pickReactionAnim when an NPC bubble is chosen; reset to -1 whenever an NPC's
     * action target changes.
     */
    public static int lastAnim = -1;
    public static int slotIndex = 0;
    static int spawnTotal = 0;
    /**
     * Rectangles appended by type-6 records, in scaled units (left, top, right, bottom), with
     * spawnTotal as the fill count; 64 slots.
     */
    static int[] spawnType = new int[64];
    static int[] spawnLeft = new int[64];
    static int[] spawnTop = new int[64];
    static int[] spawnRight = new int[64];
    static int[] spawnBottom = new int[64];
    static int markerCount = 0;
    /**
     * Rectangles appended by type-9 records, with their centres and a value from data[7];
     * markerCount is the fill count, 64 slots.
     */
    static int[] markerType = new int[64];
    static int[] markerLeft = new int[64];
    static int[] markerTop = new int[64];
    static int[] markerRight = new int[64];
    static int[] markerBottom = new int[64];
    static int[] markerCenterX = new int[64];
    static int[] markerCenterY = new int[64];
    static int[] markerValue = new int[64];
    /**
     * Set when the hero confirms an NPC whose reward is not positive; while true every NPC
     * selected by the hero counts as engaged.
     */
    static boolean bossAwake = false;
    static boolean[] spawnedFlags = null;
    /**
     * Counter bumped by confirm-type zones and by a selected prop, and set to 100 to 103 or 200 by
     * drawSelf depending on hero stats and target.
     */
    static int emoteTimer = 0;
    /**
     * Remaining plays of fallbackState in hero mode 2; each extra play decrements it until it
     * reaches 1.
     */
    static int retryCount = 1;
    /**
     * talkStarted lets NPC talk sub-state 0 close the conversation; talkDone is set when an NPC's
     * talk or ack step ends.
     */
    static boolean talkStarted = false;
    static boolean talkDone = false;
    /**
     * When set, setMode(7) clears it instead of opening the talk screen.
     */
    static boolean flagPending = false;
    /**
     * Actor id picked by canMoveTo or -1; prevSelectedId keeps the value before the last
     * selectTarget call.
     */
    static int selectedId = -1;
    static int prevSelectedId = -1;
    /**
     * Actor id compared by isCurrentTarget; an NPC matching it pauses walking and faces the hero.
     */
    static int targetId = -1;
    /**
     * Counts movement frames while a hint is shown; after more than 5 the hint is hidden.
     */
    static int pushCount = 0;
    /**
     * Hero position at the previous path-walk frame (mode 3); if the hero has not moved since, it
     * is snapped onto the path node.
     */
    static int stuckX = 0;
    static int stuckY = 0;
    /**
     * Frames of the current walk spent at the reduced speed 4; reset by idle modes 0 and 4.
     */
    static int dashCount = 0;
    /**
     * idleStart is added to dirVertical for an NPC's idle animation after a walk; the others are
     * hero idle and walk animations, all changeable with setIdleAnims.
     */
    static int idleStart = 0;
    static int idleAnim = 1;
    static int walkAnimLeft = 6;
    static int walkAnimRight = 7;
    /**
     * Position the hero is placed at when a path walk finishes; -1 means keep the reached
     * position.
     */
    static int resumeX = -1;
    static int resumeY = -1;
    /**
     * Sign tables indexed by dirLeft and dirVertical: dirLeft 1 moves left, dirVertical 0 moves
     * up.
     */
    private static int[] dirX = new int[]{1, -1};
    private static int[] dirY = new int[]{-1, 1};
    /**
     * Best squared distance and whether a facing candidate was found, kept between iterations of
     * canMoveTo's selection scan.
     */
    private static int bestDist = Integer.MAX_VALUE;
    private static boolean hasBest = false;
    /**
     * While true selectTarget ignores new selections; set when an NPC interaction starts, cleared
     * when the hero moves or nothing is in reach.
     */
    public static boolean inCutscene = false;
    /**
     * When false, NPCs in range do not choose a new reaction and fall back to their default
     * action.
     */
    public static boolean canAim = true;
    public static boolean skipBlock = false;
    /**
     * Palette version last applied by rebuildPaths; -1 forces the first call to run.
     */
    public static int pathVersion = -1;
    public static boolean debugDraw = false;
    /**
     * When set by event 22, update() skips this actor until event 23 clears it.
     */
    private boolean suspended;
    /**
     * Created lazily by pathTo; nodes are consumed from the end of the path backwards.
     */
    PathFinder path;
    int frameFlip;
    int dirVertical;
    int sizeClass;
    /**
     * Position at the start of this actor's update; moves that end in a spot canMoveTo rejects put
     * the hero back here.
     */
    private int lastSafeX;
    private int lastSafeY;
    /**
     * Position an NPC had before walking to the hero; startMoveToGoal walks it back here.
     */
    private int goalX;
    private int goalY;
    /**
     * Elapsed time not yet turned into frame ticks; drawAnim converts it in units of 70.
     */
    private int frameAccum;
    /**
     * Separate animation, frame and delay counters used only by drawOverlayAnim, which counts
     * calls instead of elapsed time.
     */
    private int animBase;
    private int animTick;
    private int animDelay;
    /**
     * Number of path nodes already reached; the current node is pathLength - pathIndex and the
     * path has pathLength + 1 nodes.
     */
    private int pathIndex;
    boolean scaled;
    Sheet ownSheet;
    int spriteIndex;
    /**
     * Facing saved by claimDirection and restored by applyPendingDir; -1 means no claim.
     */
    private int savedDir;
    private int pendingDir;
    boolean loop;
    boolean inert;
    boolean noCollide;
    boolean showHud;
    /**
     * Offset of indicator and HUD markers from the actor's screen position; (0, -64) unless a zone
     * record supplies signed 16-bit values.
     */
    int drawOffsetX;
    int drawOffsetY;
    int altSprite;
    /**
     * Helper actors of type 7 (effect sheet) drawn above NPCs and the hero as reaction bubbles.
     */
    GameActor attachment;
    GameActor effect;
    /**
     * Id of a partner actor looked up with GameEngine.findActor; values below 0 mean unlinked (-2
     * from the constructors).
     */
    public int linkedId;
    /**
     * Set on both partners the first time setTargetAnim propagates, so the partner is only changed
     * once.
     */
    private boolean linkedFlag;
    /**
     * NPC drag and press flags; handleDragEnd clears all three, while updateDrag and the update
     * loop read them.
     */
    boolean actionPending;
    boolean pressed;
    boolean dragging;
    /**
     * Positions used by handleDragEnd as the walk target and for the offset between linked
     * partners.
     */
    int savedX;
    int savedY;
    /**
     * Set by updateDrag when the held item queues an event; makes handleDragEnd walk the NPC to
     * savedX/savedY.
     */
    boolean talkPending;
    private boolean moveFlag;
    private boolean moveDone;
    /**
     * Record kind from data[0]; selects the constructor branch, the update and draw behaviour and
     * the sheet in currentSheet. Event 24 sets it to 0.
     */
    int type;
    /**
     * World position scaled by 16: whole units are posX >> 4, and drawing uses (posX + cameraX) >>
     * 4.
     */
    int posX;
    int posY;
    /**
     * Trigger box for type 8 (left, top, right, bottom, scaled); canMoveTo also writes the hero's
     * array as scratch space.
     */
    private int[] bounds;
    short actorId;
    /**
     * Set to -1 by the record constructor.
     */
    int waitIndex;
    int startX;
    int startY;
    byte sheetKind;
    /**
     * Bit set: bit 0 mirrors the frame from dirLeft, 0x200 shifts a style frame by one, 0x400
     * marks a built palette, 0x1000 enables a zone, 0x2000 makes a prop style-swappable or a zone
     * one-shot, 0x4000 is noCollide on load or a zone's already-fired latch, 0x8000 makes the
     * actor static.
     */
    int flags;
    /**
     * Ticks spent on the current frame; animStep is the frame index within animId, and for type 1
     * the fixed frame drawn.
     */
    int frameCounter;
    int animId;
    int animStep;
    /**
     * Half-size of the interaction box in whole units; for NPCs any nonzero value uses a fixed box
     * instead.
     */
    int radius;
    /**
     * For props the dialog id passed to startDialog; for NPCs a positive value grants it as a
     * reward on confirm, otherwise the boss interaction starts.
     */
    int reward;
    /**
     * Per-type data: palette and trigger settings for props, a copy of save bytes for the hero, a
     * 50-slot behaviour record for NPCs, zone parameters for types 5 and 8.
     */
    int[] state;
    /**
     * For props, a copy of data[13]; drawIndicator hides the marker when selectedId equals it.
     */
    int timer;
    boolean animated;
    /**
     * 1 when facing left, 0 when facing right; also used as the horizontal mirror bit for drawing.
     */
    int dirLeft;

    /**
     * Builds a bare actor with default drawing settings and no record; type stays 0 and bounds and
     * state stay null.
     */
    public GameActor() {
        this.scaled = false;
        this.ownSheet = null;
        this.spriteIndex = -1;
        this.savedDir = -1;
        this.pendingDir = -1;
        this.loop = true;
        this.inert = false;
        this.noCollide = false;
        this.showHud = false;
        this.drawOffsetX = 0;
        this.drawOffsetY = -64;
        this.altSprite = -1;
        this.attachment = null;
        this.effect = null;
        this.linkedId = -2;
        this.linkedFlag = false;
        this.actionPending = false;
        this.pressed = false;
        this.dragging = false;
        this.savedX = 0;
        this.savedY = 0;
        this.talkPending = false;
        this.moveFlag = false;
        this.moveDone = false;
    }

    /**
     * Builds an actor from a level record: data[0] type, data[1] id, data[2..3] position in whole
     * units, with the rest laid out per type. Some branches write back into data (the style branch
     * of type 1 and all of type 19), so the caller's array changes.
     */
    public GameActor(final int[] data, final int index) {
        this.scaled = false;
        this.ownSheet = null;
        this.spriteIndex = -1;
        this.savedDir = -1;
        this.pendingDir = -1;
        this.loop = true;
        this.inert = false;
        this.noCollide = false;
        this.showHud = false;
        this.drawOffsetX = 0;
        this.drawOffsetY = -64;
        this.altSprite = -1;
        this.attachment = null;
        this.effect = null;
        this.linkedId = -2;
        this.linkedFlag = false;
        this.actionPending = false;
        this.pressed = false;
        this.dragging = false;
        this.savedX = 0;
        this.savedY = 0;
        this.talkPending = false;
        this.moveFlag = false;
        this.moveDone = false;
        this.type = data[0];
        // Example: data[2] = 10 gives posX 160; every later >> 4 recovers the whole-unit value.
        this.posX = data[2] << 4;
        this.posY = data[3] << 4;
        this.spriteIndex = -1;
        // Every record gets a bounds array so type 8 zones and the hero's scratch use in canMoveTo
        // can write into it.
        this.bounds = new int[4];
        this.actorId = (short) data[1];
        this.waitIndex = -1;
        this.startX = this.posX;
        this.startY = this.posY;
        // One bit per palette index the actor needs; ORed into flagsLo at the end so the loader
        // knows which palettes to prepare.
        int frameMask;
        switch (this.type) {
            case 0:
                frameMask = 1;
                break;
            case 1: {
                this.sheetKind = (byte) data[5];
                this.spriteIndex = data[6];
                this.flags = data[8] & 0xffff;
                // Style-swappable prop: search the 8 styles for one whose base sprite, or any
                // variant's sprite (variant entry 2), equals this sprite.
                if ((this.flags & 0x2000) != 0) {
                    int style = 0;
                    boolean found = false;
                    while (style < 8 && !found) {
                        if (GameEngine.styleSprites[style] == this.spriteIndex) {
                            found = true;
                        } else {
                            for (int v = 0; v < GameEngine.styleVariants[style].length; ++v) {
                                if (GameEngine.styleVariants[style][v].length > 2
                                        && GameEngine.styleSprites[GameEngine.styleVariants[style][v][2]] == this.spriteIndex) {
                                    // A variant match also marks the style's base sprite as
                                    // needed.
                                    GameActor.loaded[GameEngine.styleSprites[style]] = true;
                                    found = true;
                                }
                            }
                        }
                        // The index advances only on a miss, so style stays on the match when the
                        // loop ends.
                        if (!found) {
                            ++style;
                        }
                    }
                    if (found) {
                        // The save holds the chosen variant of each style at 3100 + 2 * style,
                        // e.g. style 3 reads saveData[3106]; a variant row is {frame, palette,
                        // optional sprite index}.
                        final byte variant = GameEngine.saveData[(style << 1) + 3100];
                        if (GameEngine.styleVariants[style][variant].length > 2) {
                            this.spriteIndex = GameEngine.styleSprites[GameEngine.styleVariants[style][variant][2]];
                            GameActor.loaded[GameEngine.styleSprites[style]] = true;
                        } else {
                            this.spriteIndex = GameEngine.styleSprites[style];
                        }
                        // The chosen frame and palette are written back into the record so the
                        // generic code below (animStep, palette bit) uses them.
                        data[7] = GameEngine.styleVariants[style][variant][0];
                        if ((this.flags & 0x200) != 0) {
                            // Flag 0x200 selects the next frame, e.g. a variant frame 4 becomes 5.
                            ++data[7];
                        }
                        data[11] = GameEngine.styleVariants[style][variant][1];
                        // Every variant sprite of the style is marked needed so a later swap by
                        // event 26 finds its sheet loaded.
                        for (int v = 0; v < GameEngine.styleVariants[style].length; ++v) {
                            if (GameEngine.styleVariants[style][v].length > 2) {
                                GameActor.loaded[GameEngine.styleSprites[GameEngine.styleVariants[style][v][2]]] = true;
                            }
                        }
                    }
                }
                this.frameCounter = -1;
                this.animId = -1;
                // Sprite index 116 always shows frame 1 whatever data[7] holds.
                this.animStep = this.spriteIndex == 116 ? 1 : data[7];
                this.radius = data[9];
                this.reward = data[10];
                this.resetOffsets();
                // Example: palette index data[11] = 3 gives mask 8.
                frameMask = 1 << data[11];
                if ((this.flags & 0x400) != 0) {
                    // Flag 0x400 adds this palette to multiFlags so loadSprite uses the paletted
                    // loader and rebuildPaths rebuilds it.
                    GameActor.multiFlags[this.spriteIndex] |= frameMask;
                }
                this.state = new int[2];
                // state[0] keeps data[12] modulo 1000 and state[1] the palette index that draw()
                // selects as activePalette.
                this.state[0] = data[12] % 1000;
                this.state[1] = data[11];
                if ((this.flags & 0x8000) != 0) {
                    this.makeStatic();
                }
                if ((this.flags & 0x4000) != 0) {
                    this.noCollide = true;
                }
                this.timer = data[13];
                // A nonzero data[13] sets scaled and replaces startX/startY with -1 and that
                // value.
                if (data[13] != 0) {
                    this.scaled = true;
                    this.startX = -1;
                    this.startY = data[13];
                }
                break;
            }
            case 2: {
                // Animated prop: same layout as type 1 but the record's data[7] is an animation id
                // instead of a fixed frame.
                this.animated = true;
                this.sheetKind = (byte) data[5];
                this.spriteIndex = data[6];
                this.radius = data[9];
                this.reward = data[10];
                this.flags = data[8] & 0xffff;
                this.resetOffsets();
                frameMask = 1 << data[11];
                if ((this.flags & 0x400) != 0) {
                    GameActor.multiFlags[this.spriteIndex] |= frameMask;
                }
                this.setAnim(data[7]);
                this.state = new int[2];
                this.state[0] = data[12] % 1000;
                this.state[1] = data[11];
                if ((this.flags & 0x8000) != 0) {
                    this.makeStatic();
                }
                if ((this.flags & 0x4000) != 0) {
                    this.noCollide = true;
                }
                this.timer = data[13];
                if (data[13] != 0) {
                    this.scaled = true;
                    this.startX = -1;
                    this.startY = data[13];
                }
                break;
            }
            case 3: {
                // The hero's look is gathered from scattered save bytes into the ten-byte layout
                // registerTiles reads: byte 0 picks one of two sprite sets, byte 1 the base
                // palette group, the rest layer and colour indices.
                final byte[] look = new byte[10];
                this.bounds = new int[4];
                this.sheetKind = (byte) data[5];
                this.animated = true;
                this.setAnim(data[6]);
                if (data[7] == 0) {
                    this.inert = true;
                }
                // The latest type-3 record becomes the hero that the static helpers act on.
                GameActor.hero = this;
                // Record {7,0,0,0,0} takes the default branch, so the helper keeps spriteIndex -1
                // and registers nothing; it draws from the effect sheet.
                this.attachment = new GameActor(new int[]{7, 0, 0, 0, 0}, 0);
                look[0] = GameEngine.saveData[0];
                look[1] = GameEngine.saveData[1];
                look[3] = GameEngine.saveData[3];
                look[2] = GameEngine.saveData[90];
                look[4] = GameEngine.saveData[92];
                look[5] = GameEngine.saveData[93];
                look[6] = GameEngine.saveData[94];
                look[7] = GameEngine.saveData[95];
                look[9] = GameEngine.saveData[96];
                look[8] = GameEngine.saveData[3028];
                this.registerTiles(look, 0);
                // Also registers with the raw save bytes, whose first ten entries hold their own
                // indices; both calls set spriteIndex to saveData[0] + 429.
                this.registerTiles(GameEngine.saveData, 0);
                // The first 13 save bytes are kept as the palette source used while the hero is
                // drawn.
                this.state = new int[13];
                for (int j = 0; j < 13; ++j) {
                    this.state[j] = GameEngine.saveData[j];
                }
                GameActor.nextMode = -1;
                GameActor.prevMode = -1;
                GameActor.selectedId = -1;
                GameActor.prevSelectedId = -1;
                this.initPlayer();
                // Player and NPCs are exempt from prop collision; blocking between them is handled
                // in canMoveTo.
                this.noCollide = true;
                frameMask = 1;
                break;
            }
            // NPC: bit 0 of data[17] is the initial facing, bit 0x80 unlocks the NPC, data[20] is
            // its profile id.
            case 4: {
                this.sheetKind = (byte) data[5];
                this.animated = true;
                this.setAnim(data[7]);
                this.dirLeft = data[17] & 1;
                if (data[8] == 0) {
                    this.inert = true;
                }
                this.radius = data[9];
                this.reward = data[10];
                final int[] helperData = {7, 0, 0, 0, 0};
                this.effect = new GameActor(helperData, 0);
                this.attachment = new GameActor(helperData, 0);
                final int npc = data[20];
                if ((data[17] & 0x80) != 0) {
                    GameEngine.unlockNpc(npc);
                }
                GameEngine.npcProfiles[data[6]] = npc;
                GameEngine.bindNpcProfile(this, npc);
                // NPC slots: 12 profile id, 14 data[6], 15 behaviour state, 16 previous state, 24
                // current action, 26 default action, 30 state to resume, 34 current waypoint cell,
                // 35 wait counter, 37 home cell, 38 home reached, 39 wander timer, 40-43 walk/act
                // animations, 44 held flag, 45 approach phase, 46 reaction cooldown, 47 bubble
                // delay, 48 step size, 49 blocked counter.
                this.state = new int[50];
                this.state[37] = data[14];
                this.state[38] = 0;
                this.state[12] = npc;
                // loadState overwrites state[0..9] from the profile and needs state[12] set first;
                // slots written after it are not touched.
                loadState(this);
                this.state[11] = -1;
                this.state[36] = data[7];
                this.state[14] = data[6];
                // Wander timer starts between 10 and 20 frames.
                this.state[39] = GameEngine.absValue(GameEngine.nextRandom()) % 11 + 10;
                this.state[34] = -1;
                this.resetActionDirs();
                // The default action is first set to 2 with propagation to a linked partner, then
                // replaced by data[16] (or 2 when it is -1) without propagation.
                this.setActionTarget(2);
                this.setTargetAnim(2, true);
                if (data[16] == -1) {
                    this.setTargetAnim(2, false);
                } else {
                    this.setTargetAnim(data[16], false);
                }
                this.state[31] = 10;
                this.state[32] = data[19];
                this.state[45] = 0;
                // Appends this record index to the NPC list, with gameVars[39] as the running
                // count.
                if (GameEngine.npcActorIndices != null) {
                    this.state[22] = index;
                    GameEngine.npcActorIndices[GameEngine.gameVars[39]] = index;
                    ++GameEngine.gameVars[39];
                }
                this.noCollide = true;
                // Reaction cooldown starts between 0 and 299 so NPCs do not all react on the same
                // frame.
                this.state[46] = GameEngine.absValue(GameEngine.random.nextInt() % 300);
                this.state[47] = 0;
                // Step size 4 units per frame for stepToward; moveToCell can raise it.
                this.state[48] = 4;
                this.state[49] = 0;
                frameMask = 1;
                break;
            }
            case 5:
            case 8: {
                // data[4] counts the parameters copied from data[5] on; the branches below read up
                // to state[11] or state[12], so the record must carry that many.
                final int count = data[4];
                if (count > 0) {
                    this.state = new int[count];
                    for (int i = 0; i < count; ++i) {
                        this.state[i] = data[i + 5];
                    }
                }
                this.sheetKind = 6;
                if (this.type == 8) {
                    // Box zone: state[3] shifted to bit 12 sets 0x1000 (enabled) when it is 1;
                    // state[1] and state[2] are width and height in whole units, giving the scaled
                    // box in bounds.
                    this.flags |= this.state[3] << 12;
                    this.bounds[0] = this.posX;
                    this.bounds[1] = this.posY;
                    this.bounds[2] = this.posX + (this.state[1] << 4);
                    this.bounds[3] = this.posY + (this.state[2] << 4);
                    this.state[9] = this.state[9] % 1000;
                    // Sign-extends a 16-bit value, e.g. 0xFFF0 becomes -16.
                    this.drawOffsetX = (this.state[10] & 0x8000) != 0 ? this.state[10] | 0xffff0000 : this.state[10];
                    this.drawOffsetY = (this.state[11] & 0x8000) != 0 ? this.state[11] | 0xffff0000 : this.state[11];
                } else {
                    // Polygon zone: the same settings sit one slot later (state[4], state[10],
                    // state[11], state[12]).
                    this.flags |= this.state[4] << 12;
                    this.state[10] = this.state[10] % 1000;
                    this.drawOffsetX = (this.state[11] & 0x8000) != 0 ? this.state[11] | 0xffff0000 : this.state[11];
                    this.drawOffsetY = (this.state[12] & 0x8000) != 0 ? this.state[12] | 0xffff0000 : this.state[12];
                }
                // Zones use sprite slot 0, so the registration below marks sheet 0 needed and
                // records the zone in actorIndices.
                this.spriteIndex = 0;
                frameMask = 1;
                break;
            }
            case 6: {
                // Spawn rectangle from position plus data[5] by data[6] whole units; no sprite, so
                // nothing is registered.
                GameActor.spawnType[GameActor.spawnTotal] = this.actorId;
                GameActor.spawnLeft[GameActor.spawnTotal] = this.posX;
                GameActor.spawnTop[GameActor.spawnTotal] = this.posY;
                GameActor.spawnRight[GameActor.spawnTotal] = this.posX + (data[5] << 4);
                GameActor.spawnBottom[GameActor.spawnTotal] = this.posY + (data[6] << 4);
                ++GameActor.spawnTotal;
                frameMask = 1;
                break;
            }
            case 9: {
                GameActor.markerType[GameActor.markerCount] = this.actorId;
                GameActor.markerLeft[GameActor.markerCount] = this.posX;
                GameActor.markerTop[GameActor.markerCount] = this.posY;
                GameActor.markerRight[GameActor.markerCount] = this.posX + (data[5] << 4);
                GameActor.markerBottom[GameActor.markerCount] = this.posY + (data[6] << 4);
                GameActor.markerValue[GameActor.markerCount] = data[7];
                // Centre is left plus half the width, e.g. posX 160 with data[5] = 4 gives right
                // 224 and centre 192.
                final int centerX = this.posX + (data[5] << 4) / 2;
                final int centerY = this.posY + (data[6] << 4) / 2;
                GameActor.markerCenterX[GameActor.markerCount] = centerX;
                GameActor.markerCenterY[GameActor.markerCount] = centerY;
                ++GameActor.markerCount;
            }
            // falls through
            default:
                frameMask = 1;
                break;
            // Styled animated prop: its sprite comes from the style of data[13] (style 0 when none
            // is found), and its fields sit one slot earlier than in type 2.
            case 19: {
                this.animated = true;
                this.sheetKind = (byte) data[5];
                final int style = GameEngine.styleIndex(data[13]);
                this.spriteIndex = GameEngine.styleSprite(style < 0 ? 0 : style);
                this.radius = data[8];
                this.reward = data[9];
                this.flags = data[7] & 0xffff;
                this.dirLeft = data[7] & 1;
                this.resetOffsets();
                frameMask = 1 << data[10];
                // Assigns rather than ORs, so only this palette bit of the sheet survives in
                // flagsLo before the registration below adds it again.
                GameActor.flagsLo[this.spriteIndex] = frameMask;
                this.setAnim(data[6]);
                this.state = new int[8];
                this.state[0] = data[11] % 1000;
                this.state[1] = data[10];
                if ((this.flags & 0x8000) != 0) {
                    this.makeStatic();
                }
                this.noCollide = true;
                this.timer = data[12];
                if (data[12] != 0) {
                    this.scaled = true;
                    this.startX = -1;
                    this.startY = data[12];
                }
                // Clears the record's position and sheet fields after use.
                data[2] = 0;
                data[4] = 0;
                data[3] = 0;
                data[5] = -1;
                data[6] = 0;
                break;
            }
        }
        // Every actor with a sprite marks its sheet needed, adds its palette bit and is recorded
        // in actorIndices, with gameVars[2] as the count.
        if (this.spriteIndex >= 0) {
            GameActor.loaded[this.spriteIndex] = true;
            GameActor.flagsLo[this.spriteIndex] |= frameMask;
            if (GameEngine.actorIndices != null) {
                GameEngine.actorIndices[GameEngine.gameVars[2]] = index;
                ++GameEngine.gameVars[2];
            }
        }
    }

    /**
     * Moves toward the target by at most maxStep whole units per axis, keeping the position on
     * whole-unit multiples, and updates facing, walk animation and grid occupancy. Example: posX
     * 160 and targetX 480 give dx 20, clamped to 8, so posX becomes (10 + 8) << 4 = 288.
     */
    private void stepToward(final int targetX, final int targetY) {
        // Occupancy is cleared at the old cell and set at the new one so the grid tracks the
        // actor.
        GameEngine.setOccupied(this.posX >> 4, this.posY >> 4, false);
        // Subtraction binds before the shift, so dx is the distance in whole units.
        int dx = targetX - this.posX >> 4;
        int dy = targetY - this.posY >> 4;
        int maxStep = 8;
        if (this.type == 4) {
            maxStep = this.state[48];
        } else if (this.type == 19) {
            maxStep = 9;
        }
        if (Math.abs(dx) > maxStep) {
            // Keeps the sign and clamps the size, e.g. dx -20 with maxStep 8 becomes -8; a zero
            // delta leaves facing unchanged below.
            dx = dx / Math.abs(dx) * maxStep;
        }
        if (Math.abs(dy) > maxStep) {
            dy = maxStep * (dy / Math.abs(dy));
        }
        if (dx > 0) {
            this.dirLeft = 0;
        } else if (dx < 0) {
            this.dirLeft = 1;
        }
        if (dy > 0) {
            this.dirVertical = 1;
        } else if (dy < 0) {
            this.dirVertical = 0;
        }
        final int newX = dx + (this.posX >> 4) << 4;
        final int newY = dy + (this.posY >> 4) << 4;
        this.posX = newX;
        this.posY = newY;
        if (this.type == 3) {
            this.setAnim(this.dirVertical + 6);
        } else if (this.type == 4) {
            this.setAnim(this.dirVertical == 0 ? this.state[40] : this.state[41]);
        } else if (this.type == 19) {
            this.setAnim(this.dirVertical == 0 ? 3 : 2);
        }
        GameEngine.setOccupied(this.posX >> 4, this.posY >> 4, true);
    }

    /**
     * Starts a walk for a type-19 actor: walk animation from dirVertical, facing copied into flag
     * bit 0, then state[2] = 1 so its update runs the walking phase.
     */
    private void startWalkTo(final int goalX, final int goalY) {
        this.setAnim(this.dirVertical == 0 ? 3 : 2);
        this.flags = this.flags & ~1 | this.dirLeft & 1;
        this.pathTo(goalX, goalY);
        this.state[2] = 1;
    }

    /**
     * World x of the current path node: the tile is converted to a map position, offset by 2 and
     * scaled. For the hero's last node with clampToFocus, x stays within 400 scaled units of the
     * focus actor on the hero's side.
     */
    private int pathX(final boolean clampToFocus) {
        final int node = this.path.pathLength - this.pathIndex;
        int x = GameEngine.tileToX(this.path.getX(node), this.path.getY(node)) + 2 << 4;
        if (this == GameActor.hero && clampToFocus && node == 0 && GameActor.focusActor != null) {
            if (this.posX < GameActor.focusActor.posX) {
                x = Math.max(x, GameActor.focusActor.posX - 400);
            } else {
                x = Math.min(x, GameActor.focusActor.posX + 400);
            }
        }
        return x;
    }

    /**
     * Same as pathX for y, with offset 4 and a clamp of 80 scaled units around the focus actor.
     */
    private int pathY(final boolean clampToFocus) {
        final int node = this.path.pathLength - this.pathIndex;
        int y = GameEngine.tileToY(this.path.getX(node), this.path.getY(node)) + 4 << 4;
        if (this == GameActor.hero && clampToFocus && node == 0 && GameActor.focusActor != null) {
            if (this.posY < GameActor.focusActor.posY) {
                y = Math.max(y, GameActor.focusActor.posY - 80);
            } else {
                y = Math.min(y, GameActor.focusActor.posY + 80);
            }
        }
        return y;
    }

    /**
     * Draws the cycling marker (frames 129 to 133) over a prop with showHud set while it is not
     * the selected one and the HUD is visible. The quest chosen by saveData[1801] indexes 12-byte
     * entries whose bytes 4 and 5 form a big-endian id; the marker appears only when that id
     * differs from activeQuestId, e.g. entry 2 reads bytes 28 and 29.
     */
    private void drawIndicator(final Graphics graphics, final int x, final int y) {
        if (GameActor.selectedId != this.timer && GameEngine.isHudVisible()) {
            final int entry = (GameEngine.saveData[1801] & 0xff) * 12;
            final int high = (GameEngine.questTable[entry + 4] & 0xff) << 8;
            if ((GameEngine.questTable[entry + 4 + 1] & 0xff | high) != GameEngine.activeQuestId && this.showHud) {
                GameEngine.effectSprite.drawFrame(graphics, GameEngine.frameCount % 5 + 129, x + this.drawOffsetX, y + this.drawOffsetY, 0);
            }
        }
    }

    /**
     * Takes the polygon as x,y pairs and requires the cross product of every edge with the point
     * to be non-negative, so the point must lie on the same side of all edges; that holds for a
     * convex polygon with consistent winding, and points on an edge count as inside.
     */
    private static boolean pointInPolygon(final int x, final int y, final int[] polygon) {
        for (int i = 0; i < polygon.length; i += 2) {
            final int px = polygon[i];
            final int py = polygon[i + 1];
            if ((polygon[(i + 2) % polygon.length] - px) * (y - py) - (x - px) * (polygon[(i + 3) % polygon.length] - py) < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Type-19 idle phase: resting animation, facing mirrored into flags, and state[4] frames to
     * wait before the next approach check.
     */
    private void startIdleFor(final int wait) {
        this.setAnim(0);
        this.flags = this.flags & ~1 | this.dirLeft & 1;
        this.state[4] = wait;
        this.state[2] = 0;
    }

    /**
     * Builds the sheet for a marked id that has none yet and returns whether it did. Ids 429 and
     * up use the layered loader with all three palette masks: local ids below 5 map to 1124 +
     * local, 5 to 129 to 1130 + local - 5, from 130 to 1255 + local - 130 (id 440 gives 1136).
     * Lower ids load resource id + 691.
     */
    static boolean loadSprite(final int id) {
        boolean loadedNow = true;
        if (GameActor.loaded[id] && GameActor.sprites[id] == null) {
            if (id >= 429) {
                final int local = id - 429;
                if (local >= 130) {
                    GameActor.sprites[id] = GameEngine.loadLayeredSprite(local - 130 + 1255, GameActor.flagsLo[id], GameActor.flagsMid[id], GameActor.flagsHi[id], id);
                } else if (local >= 5) {
                    GameActor.sprites[id] = GameEngine.loadLayeredSprite(local - 5 + 1130, GameActor.flagsLo[id], GameActor.flagsMid[id], GameActor.flagsHi[id], id);
                } else {
                    GameActor.sprites[id] = GameEngine.loadLayeredSprite(local + 1124, GameActor.flagsLo[id], GameActor.flagsMid[id], GameActor.flagsHi[id], id);
                }
                if (id == 433) {
                    // Sprite 433 always gets palette 1 loaded.
                    GameActor.sprites[id].loadPalette(1);
                }
            } else {
                Sheet.cacheEnabled = false;
                // Sheets with built palettes use the paletted loader and keep the mask of palettes
                // to build.
                if (GameActor.multiFlags[id] > 0) {
                    GameActor.sprites[id] = GameEngine.loadPalettedSprite(id + 691);
                    GameActor.sprites[id].paletteMask = GameActor.multiFlags[id];
                } else {
                    GameActor.sprites[id] = GameEngine.loadSprite(id + 691, false);
                }
            }
            GameActor.ready[id] = true;
        } else {
            loadedNow = false;
        }
        return loadedNow;
    }

    /**
     * Faces the given x; an equal x leaves the facing unchanged.
     */
    private void faceToward(final int x) {
        if (x < this.posX) {
            this.dirLeft = 1;
        } else if (x > this.posX) {
            this.dirLeft = 0;
        }
    }

    /**
     * Remembers the previous selection before replacing it; ignored during a cutscene so the
     * interaction target stays fixed.
     */
    static void selectTarget(final int id) {
        if (!GameActor.inCutscene) {
            GameActor.prevSelectedId = GameActor.selectedId;
            GameActor.selectedId = id;
        }
    }

    /**
     * Loads a layered sheet unconditionally (same id mapping as loadSprite) and flags it in
     * spawnedFlags; ids below 429 are ignored.
     */
    static void loadSpawnedSprite(final int id) {
        if (id >= 429) {
            final int local = id - 429;
            if (local >= 130) {
                GameActor.sprites[id] = GameEngine.loadLayeredSprite(local - 130 + 1255, GameActor.flagsLo[id], GameActor.flagsMid[id], GameActor.flagsHi[id], id);
            } else if (local >= 5) {
                GameActor.sprites[id] = GameEngine.loadLayeredSprite(local - 5 + 1130, GameActor.flagsLo[id], GameActor.flagsMid[id], GameActor.flagsHi[id], id);
            } else {
                GameActor.sprites[id] = GameEngine.loadLayeredSprite(local + 1124, GameActor.flagsLo[id], GameActor.flagsMid[id], GameActor.flagsHi[id], id);
            }
            GameActor.spawnedFlags[id] = true;
        }
    }

    /**
     * releaseSheets frees every cached sheet and clears ready; clearFlags drops the bookkeeping
     * arrays, so initArrays must run again before any actor is constructed. The sprites array
     * itself is kept.
     */
    static void unloadSprites(final boolean releaseSheets, final boolean clearFlags) {
        if (releaseSheets && GameActor.sprites != null) {
            for (int i = 0; i < 1113; ++i) {
                if (GameActor.sprites[i] != null) {
                    GameActor.sprites[i].release();
                }
                GameActor.sprites[i] = null;
                if (GameActor.ready != null) {
                    GameActor.ready[i] = false;
                }
            }
        }
        if (clearFlags) {
            GameActor.loaded = null;
            GameActor.ready = null;
            GameActor.flagsLo = null;
            GameActor.flagsMid = null;
            GameActor.flagsHi = null;
        }
    }

    /**
     * With includePrevious, also matches when nothing is selected and the actor was the previous
     * selection, so an NPC stays engaged for a moment after the hero looks away.
     */
    private boolean matchesSelection(final GameActor gameActor, final boolean includePrevious) {
        boolean matches = false;
        if (gameActor != null) {
            if (includePrevious) {
                if (this.matchesSelection(gameActor, false) || GameActor.selectedId == -1 && gameActor.actorId == GameActor.prevSelectedId) {
                    matches = true;
                }
            } else if (gameActor.actorId == GameActor.selectedId) {
                matches = true;
            }
        }
        return matches;
    }

    /**
     * Teleports an NPC to a waypoint cell. If its profile has flag 3, the profile is refreshed
     * first and the step size becomes 4 + stat25 * 4 / 100, e.g. stat 50 gives 4 + 2 = 6.
     */
    private void moveToCell(final int cell) {
        final int x = GameEngine.waypointX[cell] << 4;
        final int y = GameEngine.waypointY[cell] << 4;
        if (GameEngine.npcHasFlag(this.state[12], 3)) {
            GameEngine.refreshNpc(this.state[12]);
            loadState(this);
            final int bonus = (GameEngine.npcStat(this.state[12], 25) << 2) / 100;
            this.state[48] = bonus + 4;
        }
        this.moveTo(x, y);
    }

    /**
     * Profiles take 231 entries each; entries 1 to 10 fill state[0..9], e.g. profile 2 starts at
     * 463. A -1 in slot 1 is replaced by the save's value at index 1.
     */
    private static void loadState(final GameActor gameActor) {
        final int base = gameActor.state[12] * 231 + 1;
        for (int i = 0; i < 10; ++i) {
            gameActor.state[i] = GameEngine.npcData[base + i];
        }
        if (gameActor.state[1] == -1) {
            gameActor.state[1] = GameEngine.saveData[1];
        }
    }

    /**
     * Fresh bookkeeping arrays for 1113 sprite ids; an existing sheet array is reused so cached
     * sheets survive a level change.
     */
    static void initArrays() {
        GameActor.loaded = new boolean[1113];
        GameActor.ready = new boolean[1113];
        GameActor.flagsLo = new int[1113];
        GameActor.flagsMid = new int[1113];
        GameActor.flagsHi = new int[1113];
        if (GameActor.sprites == null) {
            GameActor.sprites = new Sheet[1113];
        }
        GameActor.multiFlags = new int[1113];
    }

    /**
     * Drops every sheet's palettes and frees sheets no actor has marked needed.
     */
    static void refreshSprites() {
        for (int i = 0; i < 1113; ++i) {
            if (GameActor.sprites[i] != null) {
                for (int j = 0; j < GameActor.sprites[i].paletteCount; ++j) {
                    GameActor.sprites[i].releasePalette(j);
                }
                if (!GameActor.loaded[i]) {
                    GameActor.sprites[i].release();
                    GameActor.sprites[i] = null;
                }
            }
        }
    }

    static void releaseAll() {
        unloadSprites(true, true);
    }

    /**
     * Box test in whole units on both axes; range 0 means the exact position, 4 allows 64 scaled
     * units of slack.
     */
    private boolean inRange(final int x, final int y, final int range) {
        return Math.abs(this.posX - x) <= range << 4 && Math.abs(this.posY - y) <= range << 4;
    }

    /**
     * For sprites below 429 with built palettes, frees the sheet and its palette arrays when none
     * of its needed palettes is a stored (non-built) one.
     */
    static void clearUnused() {
        for (int i = 0; i < 429; ++i) {
            if (GameActor.sprites[i] != null && GameActor.multiFlags[i] > 0) {
                boolean unused = true;
                for (int j = 0; j < GameActor.sprites[i].paletteCount; ++j) {
                    if ((GameActor.flagsLo[i] >> j & 1) != 0 && (GameActor.multiFlags[i] >> j & 1) == 0) {
                        unused = false;
                        break;
                    }
                }
                if (unused) {
                    GameActor.sprites[i].release();
                    GameActor.sprites[i].palettes = null;
                    GameActor.sprites[i].paletteCache = null;
                }
            }
        }
    }

    /**
     * Default marker offset: centred horizontally and 64 units above the actor's origin.
     */
    private void resetOffsets() {
        this.drawOffsetX = 0;
        this.drawOffsetY = -64;
    }

    /**
     * Runs a zone's effect once per entry. The 0x4000 latch is set here and cleared by update when
     * the hero leaves; with 0x2000 the zone also disables itself (0x1000). state[0] 0 pushes the
     * hero out, 1 fires at once, 2 only counts, and the key press in update does the firing.
     */
    private void applyTrigger() {
        boolean fire = false;
        if ((this.flags & 0x4000) == 0) {
            this.flags |= 0x4000;
            if ((this.flags & 0x2000) != 0) {
                this.flags &= ~0x1000;
            }
            switch (this.state[0]) {
                case 0: {
                    // Solid zones clear the latch again so the push-back runs every frame the hero
                    // overlaps.
                    this.flags &= ~0x4000;
                    final int heroX = GameActor.hero.posX;
                    final int heroY = GameActor.hero.posY;
                    // Start from the position before this frame's move, then try to slide along
                    // the obstacle.
                    GameActor.hero.posX = GameActor.hero.lastSafeX;
                    GameActor.hero.posY = GameActor.hero.lastSafeY;
                    if (this.type == 8) {
                        // Box zone: a diagonal step keeps whichever axis is free; a pure vertical
                        // step moves 64 toward the nearer side edge; a pure horizontal step moves
                        // 32 toward the nearer top or bottom edge.
                        if (GameActor.dragX != 0 && GameActor.dragY != 0) {
                            if (canMoveTo(GameActor.hero.posX + GameActor.dragX, GameActor.hero.posY, true)) {
                                GameActor.hero.posX += GameActor.dragX;
                            } else if (canMoveTo(GameActor.hero.posX, GameActor.hero.posY + GameActor.dragY, true)) {
                                GameActor.hero.posY += GameActor.dragY;
                            }
                        } else if (GameActor.dragY != 0) {
                            if (Math.abs(this.bounds[0] - GameActor.hero.posX) < Math.abs(this.bounds[2] - GameActor.hero.posX)) {
                                GameActor.hero.posX -= 64;
                            } else {
                                GameActor.hero.posX += 64;
                            }
                        } else if (GameActor.dragX != 0) {
                            if (Math.abs(this.bounds[1] - GameActor.hero.posY) < Math.abs(this.bounds[3] - GameActor.hero.posY)) {
                                GameActor.hero.posY -= 32;
                            } else {
                                GameActor.hero.posY += 32;
                            }
                        }
                        // If the pushed spot is still blocked the hero stays at the last safe
                        // position.
                        if (!canMoveTo(GameActor.hero.posX, GameActor.hero.posY, true)) {
                            GameActor.hero.posX = GameActor.hero.lastSafeX;
                            GameActor.hero.posY = GameActor.hero.lastSafeY;
                        }
                    } else if (GameActor.dragX != 0 && GameActor.dragY != 0) {
                        if (GameActor.dragX > 0 && GameActor.dragY > 0) {
                            // Polygon zone: each diagonal case probes 256 by 128 scaled units away
                            // but only moves 64 by 32, so the slide needs clearance beyond the
                            // step itself.
                            if (canMoveTo(GameActor.hero.posX - 256, GameActor.hero.posY + 128, true)) {
                                GameActor.hero.posX -= 64;
                                GameActor.hero.posY += 32;
                            }
                        } else if (GameActor.dragX < 0 && GameActor.dragY > 0) {
                            if (canMoveTo(GameActor.hero.posX + 256, GameActor.hero.posY + 128, true)) {
                                GameActor.hero.posX += 64;
                                GameActor.hero.posY += 32;
                            }
                        } else if (GameActor.dragX > 0 && GameActor.dragY < 0) {
                            if (canMoveTo(GameActor.hero.posX - 256, GameActor.hero.posY - 128, true)) {
                                GameActor.hero.posX -= 64;
                                GameActor.hero.posY -= 32;
                            }
                        } else if (GameActor.dragX < 0 && GameActor.dragY < 0 && canMoveTo(GameActor.hero.posX + 256, GameActor.hero.posY - 128, true)) {
                            GameActor.hero.posX += 64;
                            GameActor.hero.posY -= 32;
                        }
                        if (canMoveTo(heroX, heroY, true)) {
                            GameActor.hero.posX = GameActor.hero.lastSafeX;
                            GameActor.hero.posY = GameActor.hero.lastSafeY;
                        }
                    } else {
                        if (GameActor.dragY != 0) {
                            if (canMoveTo(GameActor.hero.posX + 256, heroY, true)) {
                                GameActor.hero.posX += 64;
                                if (GameActor.dragY > 0) {
                                    GameActor.hero.posY += 32;
                                } else {
                                    GameActor.hero.posY -= 32;
                                }
                            } else if (canMoveTo(GameActor.hero.posX - 256, heroY, true)) {
                                GameActor.hero.posX -= 64;
                                if (GameActor.dragY > 0) {
                                    GameActor.hero.posY += 32;
                                } else {
                                    GameActor.hero.posY -= 32;
                                }
                            }
                        } else if (GameActor.dragX != 0) {
                            if (canMoveTo(GameActor.hero.posX, GameActor.hero.posY + 128, true)) {
                                GameActor.hero.posY += 32;
                                if (GameActor.dragX > 0) {
                                    GameActor.hero.posX += 64;
                                } else {
                                    GameActor.hero.posX -= 64;
                                }
                            } else if (canMoveTo(GameActor.hero.posX, GameActor.hero.posY - 128, true)) {
                                GameActor.hero.posY -= 32;
                                if (GameActor.dragX > 0) {
                                    GameActor.hero.posX += 64;
                                } else {
                                    GameActor.hero.posX -= 64;
                                }
                            }
                        }
                        if (canMoveTo(heroX, heroY, true)) {
                            GameActor.hero.posX = GameActor.hero.lastSafeX;
                            GameActor.hero.posY = GameActor.hero.lastSafeY;
                        }
                    }
                    // Occupancy moves from the pre-push cell to wherever the hero ended up.
                    GameEngine.setOccupied(heroX >> 4, heroY >> 4, false);
                    GameEngine.setOccupied(GameActor.hero.posX >> 4, GameActor.hero.posY >> 4, true);
                    break;
                }
                case 1:
                case 2:
                    if (this.state[0] == 2) {
                        this.flags &= ~0x4000;
                        ++GameActor.emoteTimer;
                    } else {
                        fire = true;
                    }
                    if (fire) {
                        // Box zones keep their script id in state[4] and polygon zones in
                        // state[5]; a non-positive id queues the four values after it as an event
                        // instead of running a trigger.
                        if (this.type == 8) {
                            if (this.state[4] <= 0) {
                                GameEngine.queueEvent(this.state[5], this.state[6], this.state[7], this.state[8], -1);
                                break;
                            }
                            GameEngine.runTrigger(this.state[4], this.state[5], this.state[6], this.state[7]);
                            break;
                        }
                        if (this.state[5] <= 0) {
                            GameEngine.queueEvent(this.state[6], this.state[7], this.state[8], this.state[9], -1);
                            break;
                        }
                        GameEngine.runTrigger(this.state[5], this.state[6], this.state[7], this.state[8]);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Restores a facing saved by claimDirection and clears both claims, so the next claim starts
     * fresh.
     */
    private void applyPendingDir() {
        if (this.savedDir != -1) {
            this.dirLeft = this.savedDir;
        }
        if (this.pendingDir != -1) {
            this.dirVertical = this.pendingDir;
        }
        this.pendingDir = -1;
        this.savedDir = -1;
    }

    // Occasionally shifts a straight stretch of the path sideways so walkers don't all follow the same line.
    private void chooseWanderStep() {
        // NPCs keep this timer in slot 39, other walkers in slot 7.
        int timerSlot;
        if (this.type == 4) {
            timerSlot = 39;
        } else {
            timerSlot = 7;
        }
        final int node = this.path.pathLength - this.pathIndex;
        final int length = this.path.pathLength + 1;
        int segmentStart;
        // Scans backwards from the current node while the path keeps the same direction, for at
        // most 6 more nodes, stopping at a turn, at the path's end or at a cell with flag bit 2.
        // Only a stop at such a cell keeps segmentStart; otherwise no shift happens.
        if (node > 0 && length > 0) {
            final int stepX = this.path.getX(node - 1) - this.path.getX(node);
            final int stepY = this.path.getY(node - 1) - this.path.getY(node);
            // The actor's own occupancy mark is lifted during the scan and restored after it.
            GameEngine.setOccupied(this.posX >> 4, this.posY >> 4, false);
            boolean turned = false;
            boolean blocked = false;
            boolean atEnd = false;
            segmentStart = node;
            while (!turned && !blocked && !atEnd) {
                final int dx = this.path.getX(segmentStart - 1) - this.path.getX(segmentStart);
                final int dy = this.path.getY(segmentStart - 1) - this.path.getY(segmentStart);
                if ((GameEngine.cellFlags(this.path.getX(segmentStart), this.path.getY(segmentStart)) & 2) != 0) {
                    blocked = true;
                    continue;
                }
                if (dx == stepX && dy == stepY) {
                    if (segmentStart - 1 != 0 && node - segmentStart <= 6) {
                        --segmentStart;
                        continue;
                    }
                    atEnd = true;
                    continue;
                }
                turned = true;
            }
            GameEngine.setOccupied(this.posX >> 4, this.posY >> 4, true);
            if (!blocked) {
                segmentStart = -1;
            }
        } else {
            segmentStart = -1;
        }
        // An obstacle on this or the next node cuts the timer to at most 5 frames so the shift
        // comes sooner.
        if (segmentStart >= 0 && GameEngine.absValue(segmentStart - node) <= 1 && this.state[timerSlot] > 5) {
            this.state[timerSlot] = 5;
        }
        if (this.state[timerSlot] > 0) {
            --this.state[timerSlot];
        }
        if (segmentStart >= 0 && this.state[timerSlot] <= 0) {
            final int stepX = this.path.getX(node - 1) - this.path.getX(node);
            final int stepY = this.path.getY(node - 1) - this.path.getY(node);
            int offsetX;
            if (GameEngine.absValue(GameEngine.nextRandom()) % 2 == 0) {
                offsetX = -1;
            } else {
                offsetX = 1;
            }
            int offsetY;
            // Picks a random perpendicular offset: a vertical step shifts x, a horizontal step
            // shifts y, a diagonal step shifts x.
            if (stepX == 0 || stepY == 0) {
                int sideX;
                if (stepX == 0) {
                    sideX = offsetX;
                } else {
                    sideX = 0;
                }
                if (stepY == 0) {
                    offsetY = offsetX;
                    offsetX = sideX;
                } else {
                    offsetX = sideX;
                    offsetY = 0;
                }
            } else {
                offsetY = 0;
            }
            // Moves nodes from the current one (or the one before it when the obstacle is not on
            // the current node) down to one past the obstacle. A node moves only if it stays
            // inside the map, remains adjacent to its predecessor and lands on a cell with flag
            // bit 1 clear.
            for (int i = GameEngine.absValue(segmentStart - node) <= 0 ? node : node - 1; i >= segmentStart - 1; --i) {
                final int newX = this.path.getX(i) + offsetX;
                final int newY = this.path.getY(i) + offsetY;
                final int prevX = i > 0 ? this.path.getX(i - 1) : newX;
                final int prevY = i > 0 ? this.path.getY(i - 1) : newY;
                if (newX >= 0 && newX < GameEngine.mapWidth && newY >= 0 && newY < GameEngine.mapHeight
                        && GameEngine.absValue(prevX - newX) <= 1 && GameEngine.absValue(prevY - newY) <= 1
                        && (GameEngine.cellFlags(newX, newY) & 1) == 0) {
                    this.path.setX(i, newX);
                    this.path.setY(i, newY);
                }
            }
        }
        // Re-arms the timer at 10 to 20 frames after it expires.
        if (this.state[timerSlot] <= 0) {
            this.state[timerSlot] = GameEngine.absValue(GameEngine.nextRandom()) % 11 + 10;
        }
    }

    /**
     * Clears the needed mark of ids whose sheet is missing and drops the palettes of present
     * sheets so they are prepared again.
     */
    public static void refreshLoaded() {
        if (GameActor.loaded != null) {
            for (int i = 0; i < 1113; ++i) {
                if (GameActor.loaded[i]) {
                    if (GameActor.sprites[i] == null) {
                        GameActor.loaded[i] = false;
                    } else {
                        for (int j = 0; j < GameActor.sprites[i].paletteCount; ++j) {
                            GameActor.sprites[i].releasePalette(j);
                        }
                    }
                }
            }
        }
    }

    /**
     * Walks an NPC to a free spot next to the hero found by findApproachPoint; the old state goes
     * to slot 16, state 3 is walking, the waypoint cell is cleared and the wait is set to 100.
     * Nothing happens when no spot is found.
     */
    private void moveToHero() {
        GameEngine.gameVars[43] = 30;
        final int[] target = new int[2];
        if (GameEngine.findApproachPoint(this, GameActor.hero, target)) {
            this.pathTo(target[0], target[1]);
            this.state[16] = this.state[15];
            this.state[15] = 3;
            this.state[34] = -1;
            this.state[35] = 100;
        }
    }

    // Steps back through frames that elapsed while the animation was not drawn.
    private void skipFrames() {
        // Each 70 units of frameAccum plus frameDelta takes one tick off frameCounter, e.g. 30 +
        // 120 = 150 gives two; frameAccum itself is not changed.
        for (int elapsed = this.frameAccum + (int) GameEngine.frameDelta; elapsed >= 70; elapsed -= 70) {
            --this.frameCounter;
        }
    }

    /**
     * Runs the action queued in state[20] with argument state[21] and clears it. Script tables use
     * 6-byte entries whose first two bytes are a big-endian start and the next two a count; 6
     * restores the saved state and advances the script step counter.
     */
    private void runQueuedAction() {
        switch (this.state[20]) {
            case 1:
                GameEngine.grantReward(this.state[21]);
                this.state[20] = 0;
                break;
            case 2:
                GameEngine.startDialog(this.state[21], false);
                this.state[20] = 0;
                break;
            case 3:
                GameEngine.startDialog(this.state[21], true);
                this.state[20] = 0;
                break;
            case 4:
                GameEngine.runScript((GameEngine.eventScripts[this.state[21] * 6] & 0xff) << 8 | GameEngine.eventScripts[this.state[21] * 6 + 1] & 0xff,
                        (GameEngine.eventScripts[this.state[21] * 6 + 2] & 0xff) << 8 | GameEngine.eventScripts[this.state[21] * 6 + 2 + 1] & 0xff,
                        GameEngine.eventScripts, GameEngine.eventScriptBase);
                this.state[20] = 0;
                break;
            case 5:
                GameEngine.runScript((GameEngine.npcScripts[this.state[21] * 6] & 0xff) << 8 | GameEngine.npcScripts[this.state[21] * 6 + 1] & 0xff,
                        (GameEngine.npcScripts[this.state[21] * 6 + 2] & 0xff) << 8 | GameEngine.npcScripts[this.state[21] * 6 + 2 + 1] & 0xff,
                        GameEngine.npcScripts, GameEngine.npcScriptBase);
                this.state[20] = 0;
                break;
            case 6:
                this.state[15] = this.state[16];
                this.state[25] = this.state[25] + 1;
                this.state[20] = 0;
                break;
            default:
                break;
        }
    }

    /**
     * Default walk animations 6 and 7 and act animations 0 and 1 for NPCs; the hero's state array
     * has no such slots.
     */
    private void resetActionDirs() {
        if (this.type != 3) {
            this.state[40] = 6;
            this.state[41] = 7;
            this.state[42] = 0;
            this.state[43] = 1;
        }
    }

    /**
     * Rebuilds runtime palettes for a new version (or when forced): records the version, releases
     * palettes and syncs them, then, for sheets below 429 with built palettes, allocates cache
     * arrays and rebuilds each needed built palette when the sheet's version differs. Actors among
     * the first 512 using a rebuilt palette are then refreshed.
     */
    public static void rebuildPaths(final int version, final boolean force) {
        if (force || GameActor.pathVersion != version) {
            GameActor.pathVersion = version;
            refreshLoaded();
            GameEngine.syncPalettes();
            final boolean[] rebuilt = new boolean[429];
            boolean any = false;
            for (int i = 0; i < 429; ++i) {
                rebuilt[i] = false;
                if (GameActor.sprites[i] != null && GameActor.multiFlags[i] > 0) {
                    for (int j = 0; j < GameActor.sprites[i].paletteCount; ++j) {
                        if ((GameActor.flagsLo[i] >> j & 1) != 0 && (GameActor.multiFlags[i] >> j & 1) != 0) {
                            // Cache arrays are allocated only for palettes that are both needed
                            // and built, each sized to its source palette.
                            if (GameActor.sprites[i].paletteCache == null) {
                                GameActor.sprites[i].paletteCache = new int[GameActor.sprites[i].paletteCount][];
                            }
                            if (GameActor.sprites[i].paletteCache[j] == null) {
                                GameActor.sprites[i].paletteCache[j] = new int[GameActor.sprites[i].palettes[j].length];
                            }
                        }
                    }
                    if (GameActor.sprites[i].paletteVersion != GameActor.pathVersion) {
                        for (int j = 0; j < GameActor.sprites[i].paletteCount; ++j) {
                            if ((GameActor.flagsLo[i] >> j & 1) != 0 && (GameActor.multiFlags[i] >> j & 1) != 0) {
                                GameActor.sprites[i].currentPalette = j;
                                GameActor.sprites[i].buildPalette(j, GameActor.pathVersion, true);
                            }
                        }
                    }
                    rebuilt[i] = true;
                    any = true;
                }
            }
            if (any) {
                for (int n = 0; n < 512; ++n) {
                    if (GameEngine.actors[n] != null && GameEngine.actors[n].spriteIndex >= 0 && GameEngine.actors[n].spriteIndex < 429) {
                        final int spriteIndex = GameEngine.actors[n].spriteIndex;
                        if (rebuilt[spriteIndex] && (GameActor.multiFlags[spriteIndex] >> GameEngine.actors[n].state[1] & 1) == 1) {
                            GameEngine.refreshActor(GameEngine.actors[n]);
                        }
                    }
                }
            }
        }
    }

    // Checks whether the hero may stand at (x, y); unless ignoreTriggers is set it also updates the selected target and NPC reactions.
    static boolean canMoveTo(final int x, final int y, final boolean ignoreTriggers) {
        // Kept so changes of selection during this call can be detected below.
        final int previousSelection = GameActor.selectedId;
        boolean result;
        if (GameEngine.isBlocked(x, y)) {
            result = false;
        } else {
            // Target selection is skipped in modes 3 and 7; blocker checks still run.
            if (!ignoreTriggers && GameActor.inputMode != 3 && GameActor.inputMode != 7) {
                GameActor.bestDist = Integer.MAX_VALUE;
                GameActor.hasBest = false;
                boolean found = false;
                for (int i = 0; i < GameEngine.gameVars[3]; ++i) {
                    final GameActor actor = GameEngine.actors[i];
                    if (actor != null && (actor.type == 1 || actor.type == 2 || actor.type == 19 || actor.type == 4 && !actor.inert)) {
                        final int[] box = GameEngine.hitRect;
                        // Any NPC with a nonzero radius uses a fixed box of ±640 by ±320 scaled
                        // units (40 by 20 whole units); others use ±radius whole units.
                        if (actor.radius != 0 && actor.type == 4) {
                            box[0] = actor.posX - 640;
                            box[1] = actor.posY - 320;
                            box[2] = actor.posX + 640;
                            box[3] = actor.posY + 320;
                        } else {
                            box[0] = actor.posX - (actor.radius << 4);
                            box[1] = actor.posY - (actor.radius << 4);
                            box[2] = actor.posX + (actor.radius << 4);
                            box[3] = actor.posY + (actor.radius << 4);
                        }
                        // The box is tested against the hero's current position, not the candidate
                        // point.
                        if (inBox(GameActor.hero.posX, GameActor.hero.posY, box) && GameActor.inputMode != 3) {
                            final GameActor player = GameActor.hero;
                            // An actor counts as faced when it lies on the side the hero looks
                            // toward (equal x counts for both sides).
                            final boolean facing = player.dirLeft == 1 && actor.posX <= player.posX || player.dirLeft == 0 && actor.posX >= player.posX;
                            boolean closer;
                            // The first faced candidate wins outright; later faced ones must be
                            // nearer. A non-faced candidate is only considered while no faced one
                            // exists and must still beat the best distance, so a later faced
                            // candidate replaces it whatever its distance.
                            if (facing || !GameActor.hasBest) {
                                if (facing && !GameActor.hasBest) {
                                    GameActor.bestDist = GameEngine.distanceSq(player.posX, player.posY, actor.posX, actor.posY);
                                    GameActor.hasBest = true;
                                    closer = true;
                                } else {
                                    final int dist = GameEngine.distanceSq(player.posX, player.posY, actor.posX, actor.posY);
                                    if (dist < GameActor.bestDist) {
                                        GameActor.bestDist = dist;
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
                                // In modes other than 0 and 1 a new candidate cannot take the
                                // selection; if it was the one selected before this call, the
                                // previous selection is restored.
                                if (GameActor.inputMode != 0 && GameActor.inputMode != 1) {
                                    if (previousSelection == actor.actorId) {
                                        selectTarget(GameActor.prevSelectedId);
                                    }
                                } else {
                                    selectTarget(actor.actorId);
                                }
                            }
                        }
                        if (actor.type == 4) {
                            // NPCs within interactRange react: a squared distance of at most 10000
                            // lets them pick a new reaction once their cooldown in state[46] runs
                            // out.
                            final int dist = GameEngine.distanceSq(GameActor.hero.posX, GameActor.hero.posY, actor.posX, actor.posY);
                            final int range = GameEngine.interactRange;
                            if (dist <= range * range) {
                                final int previousTarget = actor.state[24];
                                int reaction = -1;
                                if (dist <= 10000) {
                                    if (actor.state[46] <= 0) {
                                        if (GameActor.canAim) {
                                            // chooseReaction returns {reaction, score}; the
                                            // reaction is used only when the score reaches
                                            // state[31] (10 from the constructor). The cooldown
                                            // then restarts at 100 to 299.
                                            final int[] choice = GameEngine.chooseReaction(actor, dist);
                                            if (choice[1] >= actor.state[31]) {
                                                reaction = choice[0];
                                            }
                                        } else {
                                            reaction = -1;
                                        }
                                        actor.state[46] = GameEngine.absValue(GameEngine.random.nextInt() % 200) + 100;
                                    } else {
                                        // While cooling down, the cooldown drops by the frame time
                                        // and the current action is kept.
                                        actor.state[46] -= (int) GameEngine.frameDelta;
                                        reaction = actor.state[24];
                                    }
                                }
                                if (reaction < 0) {
                                    // No reaction falls back to the default action in state[26].
                                    reaction = actor.state[26];
                                }
                                actor.setActionTarget(reaction);
                                if (actor.state[24] != 2) {
                                    // When the NPC leaves its default action and heads a follower
                                    // ring (state[32] indexes the next actor), idle followers at
                                    // their default action are switched to state 11. The ring walk
                                    // ends when it returns to this NPC or hits an empty slot.
                                    if (actor.state[24] != actor.state[26] && actor.state[32] >= 0 && GameEngine.gameVars[0] == 0
                                            && findNextWaypoint(actor) >= 0) {
                                        GameActor follower = GameEngine.actors[actor.state[32]];
                                        do {
                                            if (!follower.actionPending && follower.state[24] == follower.state[26] && follower.state[15] != 11) {
                                                follower.state[15] = 11;
                                                applyAnim(follower);
                                            }
                                            follower = GameEngine.actors[follower.state[32]];
                                        } while (follower != actor && follower != null);
                                    }
                                    // An NPC not busy walking, scripting or blocked switches to
                                    // the script state 8; the state to resume goes to slot 30 (10
                                    // when standing at a waypoint cell).
                                    if (!actor.actionPending && actor.state[15] != 8 && actor.state[28] != 3 && actor.state[28] != 4 && actor.state[28] != 2
                                            && actor.state[15] != 3) {
                                        if (actor.state[34] != -1) {
                                            actor.state[30] = 10;
                                        } else {
                                            actor.state[30] = actor.state[15];
                                        }
                                        actor.state[15] = 8;
                                        actor.state[25] = 0;
                                        actor.state[28] = 2;
                                    } else if (previousTarget != actor.state[24] && actor.state[15] != 8 && GameEngine.gameVars[0] == 0 && actor != GameActor.focusActor) {
                                        actor.state[15] = 8;
                                        actor.state[25] = 0;
                                        actor.state[28] = 2;
                                    }
                                }
                            }
                        }
                    }
                }
                // Second pass: enabled zones that wait for a key press (state[0] 2) are selected
                // when the candidate point is inside them.
                for (int i = 0; i < GameEngine.gameVars[3]; ++i) {
                    final GameActor zone = GameEngine.actors[i];
                    if (zone != null && (zone.type == 5 || zone.type == 8) && zone.state[0] == 2 && (zone.flags & 0x1000) != 0) {
                        if (zone.type == 5) {
                            final int[] area = GameEngine.polygon;
                            // Zone shape is a parallelogram with edges (a * 256, -a * 128) and (b
                            // * 256, b * 128). With state[1] 64, a = state[3] and b = state[2];
                            // otherwise a = state[1] % 8 + 1 and b = state[1] / 8 + 1. Example:
                            // state[1] 10 gives a 3, b 2 and corners (x, y), (x+768, y-384),
                            // (x+1280, y-128), (x+512, y+256).
                            if (zone.state[1] == 64) {
                                area[0] = zone.posX;
                                area[1] = zone.posY;
                                area[2] = zone.posX + (zone.state[3] << 4 << 4);
                                area[3] = zone.posY - (zone.state[3] << 3 << 4);
                                area[4] = zone.posX + (zone.state[3] << 4 << 4) + (zone.state[2] << 4 << 4);
                                area[5] = zone.posY - (zone.state[3] << 3 << 4) + (zone.state[2] << 3 << 4);
                                area[6] = zone.posX + (zone.state[2] << 4 << 4);
                                area[7] = zone.posY + (zone.state[2] << 3 << 4);
                            } else {
                                area[0] = zone.posX;
                                area[1] = zone.posY;
                                area[2] = zone.posX + (zone.state[1] % 8 + 1 << 4 << 4);
                                area[3] = zone.posY - (zone.state[1] % 8 + 1 << 3 << 4);
                                area[4] = zone.posX + (zone.state[1] % 8 + 1 << 4 << 4) + (zone.state[1] / 8 + 1 << 4 << 4);
                                area[5] = zone.posY - (zone.state[1] % 8 + 1 << 3 << 4) + (zone.state[1] / 8 + 1 << 3 << 4);
                                area[6] = zone.posX + (zone.state[1] / 8 + 1 << 4 << 4);
                                area[7] = zone.posY + (zone.state[1] / 8 + 1 << 3 << 4);
                            }
                            if (pointInPolygon(x, y, area)) {
                                selectTarget(zone.actorId);
                                found = true;
                            }
                        } else if (zone.type == 8 && inBox(x, y, zone.bounds)) {
                            selectTarget(zone.actorId);
                            found = true;
                        }
                    }
                }
                // Nothing in reach ends any cutscene and clears the selection.
                if (!found) {
                    GameActor.inCutscene = false;
                    selectTarget(-1);
                }
                // With a selection in the free-roam state the move is allowed at once, skipping
                // blocker and world-edge checks. An NPC target shows prompt 1 and loads its dialog
                // id on a new selection; a prop or polygon zone shows prompt 0 when input is
                // unlocked.
                if (GameEngine.inputLock < 2 && GameActor.selectedId >= 0 && GameEngine.gameVars[0] == 0) {
                    GameActor target = null;
                    final int index = GameEngine.indexOfActor(GameActor.selectedId);
                    if (index >= 0) {
                        target = GameEngine.actors[index];
                    }
                    if (target != null) {
                        if (target.type == 4) {
                            GameActor.dragX = 0;
                            GameActor.dragY = 0;
                            if (previousSelection != GameActor.selectedId && GameActor.selectedId > 0 && GameEngine.gameVars[0] != 2) {
                                GameEngine.gameVars[37] = GameEngine.npcDialogId(target.state[12]);
                                GameEngine.dialogPage = 0;
                            }
                            GameEngine.showPrompt(1);
                        } else if ((target.type == 2 || target.type == 19 || target.type == 1 || target.type == 5) && GameEngine.inputLock == 0) {
                            GameActor.dragX = 0;
                            GameActor.dragY = 0;
                            GameEngine.showPrompt(0);
                        }
                    }
                    return true;
                }
                // Without the early return, a newly selected NPC still loads its dialog id unless
                // the game state is 1 or 2.
                if (previousSelection != GameActor.selectedId && GameActor.selectedId > 0) {
                    final GameActor target = GameEngine.actors[GameEngine.indexOfActor(GameActor.selectedId)];
                    if (target.type == 4 && GameEngine.gameVars[0] != 2 && GameEngine.gameVars[0] != 1) {
                        GameEngine.gameVars[37] = GameEngine.npcDialogId(target.state[12]);
                    }
                }
            }
            for (int i = 0; i < GameEngine.gameVars[3]; ++i) {
                final GameActor blocker = GameEngine.actors[i];
                if (blocker != null) {
                    if (blocker.type == 4 && !blocker.inert) {
                        // Non-inert NPCs block a square of ±128 scaled units (8 whole units)
                        // around them; the hero's bounds array is the scratch box.
                        GameActor.hero.bounds[0] = blocker.posX - 128;
                        GameActor.hero.bounds[1] = blocker.posY - 128;
                        GameActor.hero.bounds[2] = blocker.posX + 128;
                        GameActor.hero.bounds[3] = blocker.posY + 128;
                        if (inBox(x, y, GameActor.hero.bounds)) {
                            return false;
                        }
                    } else if (blocker.type == 8 && blocker.state[0] == 0 && ignoreTriggers) {
                        if (inBox(GameActor.hero.posX, GameActor.hero.posY, blocker.bounds)) {
                            return false;
                        }
                    } else if (blocker.type == 5 && blocker.state[0] == 0 && ignoreTriggers) {
                        final int[] area = GameEngine.polygon;
                        if (blocker.state[1] == 64) {
                            area[0] = blocker.posX;
                            area[1] = blocker.posY;
                            area[2] = blocker.posX + (blocker.state[3] << 4 << 4);
                            area[3] = blocker.posY - (blocker.state[3] << 3 << 4);
                            area[4] = blocker.posX + (blocker.state[3] << 4 << 4) + (blocker.state[2] << 4 << 4);
                            area[5] = blocker.posY - (blocker.state[3] << 3 << 4) + (blocker.state[2] << 3 << 4);
                            area[6] = blocker.posX + (blocker.state[2] << 4 << 4);
                            area[7] = blocker.posY + (blocker.state[2] << 3 << 4);
                        } else {
                            area[0] = blocker.posX;
                            area[1] = blocker.posY;
                            area[2] = blocker.posX + (blocker.state[1] % 8 + 1 << 4 << 4);
                            area[3] = blocker.posY - (blocker.state[1] % 8 + 1 << 3 << 4);
                            area[4] = blocker.posX + (blocker.state[1] % 8 + 1 << 4 << 4) + (blocker.state[1] / 8 + 1 << 4 << 4);
                            area[5] = blocker.posY - (blocker.state[1] % 8 + 1 << 3 << 4) + (blocker.state[1] / 8 + 1 << 3 << 4);
                            area[6] = blocker.posX + (blocker.state[1] / 8 + 1 << 4 << 4);
                            area[7] = blocker.posY + (blocker.state[1] / 8 + 1 << 3 << 4);
                        }
                        if (pointInPolygon(x, y, area)) {
                            return false;
                        }
                    }
                }
            }
            // Finally the point must lie inside the world, with the right and bottom edges
            // exclusive.
            result = x >= GameEngine.worldMinX() && y >= GameEngine.worldMinY() && x < GameEngine.worldCols() << 4 && y < GameEngine.worldRows() << 4;
        }
        return result;
    }

    private boolean hasTargetCell() {
        // The hero keeps its waypoint cell in slot 11, NPCs in slot 34; -1 means none.
        final int slot = this.type == 3 ? 11 : 34;
        return this.state[slot] != -1;
    }

    private boolean isLinked() {
        return this.linkedId >= 0;
    }

    private boolean hasMorePath() {
        return this.pathIndex < this.path.pathLength + 1;
    }

    /**
     * Walks an NPC back to the goal saved before it went to the hero, with the same state
     * bookkeeping as moveToHero.
     */
    private void startMoveToGoal() {
        this.pathTo(this.goalX, this.goalY);
        this.state[16] = this.state[15];
        this.state[15] = 3;
        this.state[34] = -1;
        this.state[35] = 100;
    }

    /**
     * Inclusive on all four edges.
     */
    private static boolean inBox(final int x, final int y, final int[] box) {
        return x >= box[0] && x <= box[2] && y >= box[1] && y <= box[3];
    }

    private static boolean isCurrentTarget(final GameActor gameActor) {
        return gameActor.actorId == GameActor.targetId;
    }

    /**
     * Negative arguments keep the current value, except that a missing down animation defaults to
     * the up animation plus one, e.g. (10, -1, ...) gives 10 and 11.
     */
    private void setAnimRanges(final int walkUp, final int walkDown, final int actUp, final int actDown) {
        if (walkUp >= 0) {
            this.state[40] = walkUp;
        }
        if (walkDown >= 0) {
            this.state[41] = walkDown;
        } else if (this.state[40] >= 0) {
            this.state[41] = this.state[40] + 1;
        }
        if (actUp >= 0) {
            this.state[42] = actUp;
        }
        if (actDown >= 0) {
            this.state[43] = actDown;
        } else if (this.state[42] >= 0) {
            this.state[43] = this.state[42] + 1;
        }
    }

    /**
     * Scans the current action's script (10-byte commands from start * 10 + base * 6) for command
     * 166 and returns its big-endian argument at bytes 4 and 5. Returns -1 when the action is the
     * default or -1, or when no such command appears within the script's count.
     */
    private static int findNextWaypoint(final GameActor gameActor) {
        int result;
        if (gameActor.state[24] != gameActor.state[26] && gameActor.state[24] != -1) {
            final int count = (GameEngine.npcScripts[gameActor.state[24] * 6 + 2] & 0xff) << 8 | GameEngine.npcScripts[gameActor.state[24] * 6 + 2 + 1] & 0xff;
            int offset = ((GameEngine.npcScripts[gameActor.state[24] * 6] & 0xff) << 8 | GameEngine.npcScripts[gameActor.state[24] * 6 + 1] & 0xff) * 10
                    + GameEngine.npcScriptBase * 6;
            int i = 0;
            int code = -1;
            result = -1;
            while (i < count && code != 166) {
                final int high = (GameEngine.npcScripts[offset] & 0xff) << 8;
                code = GameEngine.npcScripts[offset + 1] & 0xff | high;
                if (code == 166) {
                    result = (GameEngine.npcScripts[offset + 4] & 0xff) << 8 | GameEngine.npcScripts[offset + 4 + 1] & 0xff;
                    continue;
                }
                offset += 10;
                ++i;
            }
        } else {
            result = -1;
        }
        return result;
    }

    /**
     * Uses the scanned value as the animation, falling back to 1.
     */
    static void startAnimForState(final GameActor gameActor) {
        final int anim = findNextWaypoint(gameActor);
        gameActor.setAnim(anim < 0 ? 1 : anim);
    }

    /**
     * Act animation for the current facing when the NPC stands at a waypoint cell and has one set;
     * otherwise animation 1. setAnim is skipped when unchanged so the frame does not restart.
     */
    private static void applyAnim(final GameActor gameActor) {
        int anim = 1;
        if (gameActor.state[34] != -1 && gameActor.state[42] >= 0) {
            if (gameActor.dirVertical == 0) {
                anim = gameActor.state[42];
            } else {
                anim = gameActor.state[43];
            }
        }
        if (gameActor.animId != anim) {
            gameActor.setAnim(anim);
        }
    }

    /**
     * Returns the leader to idle and moves followers waiting in state 12 back to the script state
     * 8. The ring walk stops at the leader or an empty slot.
     */
    static void resetFollowers(final GameActor gameActor) {
        gameActor.state[15] = 0;
        gameActor.state[28] = 0;
        if (gameActor.state[32] >= 0) {
            GameActor follower = GameEngine.actors[gameActor.state[32]];
            do {
                if (follower.state[15] == 12) {
                    follower.state[15] = 8;
                }
                follower = GameEngine.actors[follower.state[32]];
            } while (follower != gameActor && follower != null);
        }
    }

    /**
     * Puts every follower that is at its default action into waiting state 12 with its idle
     * animation.
     */
    static void markFollowersWaiting(final GameActor gameActor) {
        if (gameActor.state[32] >= 0) {
            GameActor follower = GameEngine.actors[gameActor.state[32]];
            do {
                if (follower.state[24] == follower.state[26] && follower.state[15] != 12) {
                    follower.state[15] = 12;
                    applyAnim(follower);
                }
                follower = GameEngine.actors[follower.state[32]];
            } while (follower != gameActor && follower != null);
        }
    }

    private GameActor linkedEntity() {
        return this.isLinked() ? GameEngine.findActor(this.linkedId) : null;
    }

    static void releaseSprites(final boolean releaseSheets) {
        unloadSprites(releaseSheets, true);
    }

    /**
     * Sets the default action; with propagate and a link, the partner gets action 156 and this
     * actor's facing. Because the partners' linkedFlag is set on the first propagation, later
     * calls only change this actor. The loop runs at most twice.
     */
    private void setTargetAnim(int anim, boolean propagate) {
        GameActor actor = this;
        while (true) {
            actor.state[26] = anim;
            if (!propagate || !actor.isLinked()) {
                return;
            }
            final GameActor linked = actor.linkedEntity();
            if (actor.linkedFlag) {
                break;
            }
            actor.linkedFlag = true;
            linked.linkedFlag = true;
            linked.dirVertical = actor.dirVertical;
            linked.dirLeft = actor.dirLeft;
            anim = 156;
            propagate = false;
            actor = linked;
        }
    }

    /**
     * Decides whether an NPC may teleport from currentCell to cell: allowed only when the NPC is
     * outside the view (canOccupy false) or its current cell is open, and the target is outside
     * the view or open and its tile lacks flag bit 2.
     */
    private boolean canUseCell(final int currentCell, final int cell) {
        boolean usable = false;
        final int cellX = GameEngine.waypointX[cell] << 4;
        final int cellY = GameEngine.waypointY[cell] << 4;
        final int col = GameEngine.toTileX(GameEngine.waypointX[cell], GameEngine.waypointY[cell]);
        final int row = GameEngine.toTileY(GameEngine.waypointX[cell], GameEngine.waypointY[cell]);
        // Occupancy is lifted while testing and restored afterwards.
        GameEngine.setOccupied(this.posX >> 4, this.posY >> 4, false);
        if (!this.canOccupy() || currentCell > 0 && GameEngine.waypointOpen[currentCell] > 0) {
            final int oldX = this.posX;
            final int oldY = this.posY;
            // canOccupy reads the position, so it is swapped in temporarily and restored.
            this.posX = cellX;
            this.posY = cellY;
            final boolean fits = this.canOccupy();
            this.posX = oldX;
            this.posY = oldY;
            if ((!fits || GameEngine.waypointOpen[cell] > 0) && (GameEngine.cellFlags(col, row) & 2) == 0) {
                usable = true;
            }
        }
        GameEngine.setOccupied(this.posX >> 4, this.posY >> 4, true);
        return usable;
    }

    /**
     * Draws one frame of an overlay animation with the actor's palette, advancing its own counters
     * once per call. Frame data has 5 bytes: [0] module low bits, [1] duration, [2] and [3]
     * offsets, [4] flip in the low nibble and two high module bits. Example: bytes 0x10 and 0x42
     * give module 272 and flip 2.
     */
    final void drawOverlayAnim(final Graphics graphics, final int anim, final int unused, final int x, final int y) {
        GameEngine.useActorPalette = true;
        GameEngine.paletteSource = this.state;
        this.animBase = anim;
        final int frame = (GameActor.sprites[this.spriteIndex].animOffsets[this.animBase] + this.animTick) * 5;
        final int module = GameActor.sprites[this.spriteIndex].frameData[frame] & 0xff | (GameActor.sprites[this.spriteIndex].frameData[frame + 4] & 0xc0) << 2;
        final int offsetX = -GameActor.sprites[this.spriteIndex].frameData[frame + 2];
        final int offsetY = -GameActor.sprites[this.spriteIndex].frameData[frame + 3];
        GameActor.sprites[this.spriteIndex].drawFrameAlt(graphics, module, x - offsetX, y - offsetY, GameActor.sprites[this.spriteIndex].frameData[frame + 4] & 0xf);
        if (++this.animDelay >= (GameActor.sprites[this.spriteIndex].frameData[frame + 1] & 0xff)) {
            if (++this.animTick >= GameActor.sprites[this.spriteIndex].frameCount(this.animBase)) {
                // Looping restarts at frame 0; otherwise the last frame is held.
                if (this.loop) {
                    this.animDelay = 0;
                    this.animTick = 0;
                } else {
                    --this.animTick;
                }
            } else {
                this.animDelay = 0;
            }
        }
        GameEngine.useActorPalette = false;
    }

    /**
     * Renders by type, skipping inert actors and sheets not marked needed (zones draw nothing but
     * pass the check). queued defers to the sorted queue; mode 1 draws through drawSorted and mode
     * 2 forces a direct draw.
     */
    final void draw(final Graphics graphics, final boolean queued, final int mode) {
        if (!this.inert && (GameActor.loaded[this.spriteIndex] || this.type == 5)) {
            switch (this.type) {
                case 1: {
                    final int x = this.posX + GameEngine.cameraX >> 4;
                    final int y = this.posY + GameEngine.cameraY >> 4;
                    // Props pick their palette from state[1] before drawing.
                    GameActor.sprites[this.spriteIndex].activePalette = this.state[1];
                    if (mode == 2 || !queued) {
                        if (mode != 1) {
                            GameActor.sprites[this.spriteIndex].drawFrame(graphics, this.animStep, x, y, this.flags);
                        } else {
                            final int cellX = this.posX >> 4;
                            final int cellY = this.posY >> 4;
                            GameEngine.drawSorted(graphics, GameActor.sprites[this.spriteIndex], -1, this.animStep, this.flags, cellX, cellY);
                        }
                    } else {
                        final int cellX = this.posX >> 4;
                        final int cellY = this.posY >> 4;
                        GameEngine.queueSprite(GameActor.sprites[this.spriteIndex], -1, this.animStep, this.flags, cellX, cellY, 0, 0);
                    }
                    if (GameActor.selectedId == this.actorId) {
                        // The selection marker (frames 160 to 164) shows in free roam with modes 0
                        // or 1, or in state 1 when gameVars[6] is -2; otherwise the quest
                        // indicator may show.
                        if (GameEngine.gameVars[0] == 0 && (GameActor.inputMode == 0 || GameActor.inputMode == 1) || GameEngine.gameVars[0] == 1 && GameEngine.gameVars[6] == -2) {
                            GameEngine.effectSprite.drawFrame(graphics, GameEngine.frameCount % 5 + 160, x + this.drawOffsetX, y + this.drawOffsetY, 0);
                        }
                        break;
                    }
                    this.drawIndicator(graphics, x, y);
                    break;
                }
                case 2: {
                    // In game states 10, 22, 7 and 26 frame counters are wound back first.
                    if (GameEngine.gameVars[0] == 10 || GameEngine.gameVars[0] == 22 || GameEngine.gameVars[0] == 7 || GameEngine.gameVars[0] == 26) {
                        this.skipFrames();
                    }
                    final int x = this.posX + GameEngine.cameraX >> 4;
                    final int y = this.posY + GameEngine.cameraY >> 4;
                    GameActor.sprites[this.spriteIndex].activePalette = this.state[1];
                    this.drawAnim(graphics, x, y, this.flags);
                    if (this.animated) {
                        if (GameActor.selectedId == this.actorId) {
                            if (GameEngine.gameVars[0] == 0 && (GameActor.inputMode == 0 || GameActor.inputMode == 1) || GameEngine.gameVars[0] == 1 && GameEngine.gameVars[6] == -2) {
                                GameEngine.effectSprite.drawFrame(graphics, GameEngine.frameCount % 5 + 160, this.drawOffsetX + x, y + this.drawOffsetY, 0);
                            }
                            break;
                        }
                        this.drawIndicator(graphics, x, y);
                    }
                    break;
                }
                case 3:
                case 4: {
                    if (!queued) {
                        if (GameEngine.gameVars[0] == 10 || GameEngine.gameVars[0] == 22 || GameEngine.gameVars[0] == 7 || GameEngine.gameVars[0] == 26) {
                            this.skipFrames();
                        }
                        int x = this.posX + GameEngine.cameraX >> 4;
                        int y = this.posY + GameEngine.cameraY >> 4;
                        // Hero and NPCs draw with their state array as the palette source, turned
                        // off again after drawing.
                        GameEngine.useActorPalette = true;
                        GameEngine.paletteSource = this.state;
                        if (this.type == 3 && GameActor.phaseFlag == 1) {
                            x = 0;
                            y = 0;
                        }
                        this.drawAnim(graphics, x + (GameEngine.heroOffsetX() >> 4), y, this.dirLeft);
                        GameEngine.useActorPalette = false;
                        break;
                    }
                    final int cellX = this.posX >> 4;
                    final int cellY = this.posY >> 4;
                    GameEngine.useActorPalette = true;
                    GameEngine.paletteSource = this.state;
                    GameEngine.queueSprite(this.currentSheet(), this.animId, this.animStep, this.dirLeft, cellX, cellY, 0, 0);
                    GameEngine.useActorPalette = false;
                    break;
                }
                case 7:
                case 18:
                    this.drawAnim(graphics, this.posX + GameEngine.cameraX >> 4, this.posY + GameEngine.cameraY >> 4, this.flags);
                    break;
                case 19: {
                    if (GameEngine.gameVars[0] == 10 || GameEngine.gameVars[0] == 22 || GameEngine.gameVars[0] == 7 || GameEngine.gameVars[0] == 26) {
                        this.skipFrames();
                    }
                    final int x = this.posX + GameEngine.cameraX >> 4;
                    final int y = this.posY + GameEngine.cameraY >> 4;
                    GameActor.sprites[this.spriteIndex].activePalette = this.state[1];
                    this.drawAnim(graphics, x, y, this.flags);
                    if (this.animated) {
                        if (GameActor.selectedId == this.actorId) {
                            if (GameEngine.gameVars[0] == 0 && (GameActor.inputMode == 0 || GameActor.inputMode == 1) || GameEngine.gameVars[0] == 1 && GameEngine.gameVars[6] == -2) {
                                GameEngine.effectSprite.drawFrame(graphics, GameEngine.frameCount % 5 + 160, this.drawOffsetX + x, y + this.drawOffsetY, 0);
                            }
                        } else {
                            this.drawIndicator(graphics, x, y);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Enters a hero mode and picks its animation; anim -1 means the case set its own animation or
     * none. Every mode other than walking (1) zeroes dragX and dragY.
     */
    final void setMode(final int mode) {
        int anim = 5;
        if (mode != GameActor.prevMode) {
            GameActor.prevMode = mode;
        }
        GameActor.inputMode = mode;
        switch (mode) {
            case 0:
            case 4:
                GameActor.dashCount = 0;
                // Idle animation: 5 when saveData[3000] is positive, else 15 when stat 10 exceeds
                // 80, else an idle variant if one is available, else idleAnim.
                if (GameEngine.saveData[3000] <= 0) {
                    if (GameEngine.stat(10) > 80) {
                        anim = 15;
                    } else if (GameEngine.hasIdleAnim(true)) {
                        anim = GameEngine.idleAnims[GameEngine.idleAnimIndex];
                    } else {
                        anim = GameActor.idleAnim;
                    }
                }
                GameActor.dragX = 0;
                GameActor.dragY = 0;
                this.loop = true;
                break;
            case 1:
                if (GameEngine.saveData[3000] > 0) {
                    // Walk animation by vertical facing: 8 and 9 when saveData[3000] is positive,
                    // 16 and 17 when stat 10 exceeds 80, else walkAnimLeft and walkAnimRight.
                    anim = this.dirVertical == 0 ? 8 : 9;
                } else if (GameEngine.stat(10) > 80) {
                    anim = this.dirVertical == 0 ? 16 : 17;
                } else {
                    anim = this.dirVertical == 0 ? GameActor.walkAnimLeft : GameActor.walkAnimRight;
                }
                this.loop = true;
                break;
            case 2:
                this.loop = false;
                // Mode 2 plays fallbackState once without looping; update replays it retryCount -
                // 1 more times.
                if (GameActor.fallbackState >= 0) {
                    GameActor.hero.setAnim(GameActor.fallbackState);
                    anim = -1;
                    break;
                }
                GameActor.hero.setAnim(1);
                anim = -1;
                break;
            case 5:
                // Talk start: the hero faces the focus NPC and plays startAction, and the NPC
                // enters talk sub-state 4.
                GameActor.talkStarted = false;
                GameActor.talkDone = false;
                this.faceToward(GameActor.focusActor.posX);
                this.dirVertical = 1;
                GameActor.focusActor.state[15] = 1;
                GameActor.focusActor.state[17] = 4;
                this.loop = false;
                this.setAnim(GameActor.startAction);
                anim = -1;
                break;
            case 6:
                GameActor.talkStarted = false;
                GameActor.talkDone = false;
                GameActor.focusActor.state[15] = 1;
                GameActor.focusActor.state[17] = 5;
                this.loop = false;
                // Mode 6 sends the NPC to sub-state 5 and plays altCode unless it is 255.
                if (GameActor.altCode != 255) {
                    GameActor.swapFlag = true;
                    this.setAnim(GameActor.altCode);
                }
                anim = -1;
                break;
            case 7:
                this.dirVertical = 1;
                this.faceToward(GameActor.focusActor.posX);
                this.setAnim(1);
                // Mode 7 opens the talk screen for the focus NPC unless flagPending asks to skip
                // it once.
                GameEngine.setState(5);
                if (GameActor.flagPending) {
                    GameActor.flagPending = false;
                    anim = -1;
                    break;
                }
                GameEngine.beginTalk(GameActor.focusActor);
                GameEngine.openTalk();
                anim = -1;
                break;
            case 8:
                this.dirVertical = 1;
                this.faceToward(GameActor.focusActor.posX);
                this.setAnim(1);
                // Mode 8 turns the NPC toward the hero, grants its reward and puts its followers
                // into the waiting state.
                GameActor.focusActor.faceActor(GameActor.hero, true);
                GameEngine.grantReward(GameActor.focusActor.reward);
                markFollowersWaiting(GameActor.focusActor);
                anim = -1;
                break;
            default:
                anim = -1;
                break;
        }
        if (mode != 1) {
            GameActor.dragX = 0;
            GameActor.dragY = 0;
        }
        if (anim != -1) {
            this.setAnim(anim);
        }
    }

    /**
     * Restarts the frame only when the animation changes, so calling it every frame keeps playing.
     */
    public final void setAnim(final int animId) {
        if (this.animId != animId) {
            this.animId = animId;
            this.resetFrame();
        }
    }

    /**
     * Only the hero changes these shared animation ids; -1 keeps a value.
     */
    final void setIdleAnims(final int start, final int idle, final int walkLeft, final int walkRight) {
        if (this.type == 3) {
            if (start != -1) {
                GameActor.idleStart = start;
            }
            if (idle != -1) {
                GameActor.idleAnim = idle;
            }
            if (walkLeft != -1) {
                GameActor.walkAnimLeft = walkLeft;
            }
            if (walkRight != -1) {
                GameActor.walkAnimRight = walkRight;
            }
        }
    }

    /**
     * Ends a drag on an NPC. For the dragged actor itself, a pending linked move walks it to
     * savedX plus half the offset from its partner, e.g. savedX 100 and partner 60 give 120. For
     * others, a held item sets the default action and caps counter 0 at the item's limit. All
     * three drag flags are cleared at the end.
     */
    final void handleDragEnd(final GameActor gameActor) {
        if (gameActor == this) {
            this.applyPendingDir();
            if (this.isLinked() && !this.moveDone && this.moveFlag) {
                this.moveDone = true;
                this.moveFlag = false;
                final GameActor linked = this.linkedEntity();
                final int dx = this.savedX - linked.savedX;
                final int dy = this.savedY - linked.savedY;
                this.moveAndIdle(dx / 2 + this.savedX, dy / 2 + this.savedY);
            }
        } else if (this.pressed || this.dragging) {
            this.applyPendingDir();
            if (this.pressed) {
                final byte limit = GameEngine.npcStat(this.state[12], 39);
                final byte slot = GameEngine.npcCounter(this.state[12], 4);
                // The held item is read from the slot in counter 4, valid only below the profile's
                // limit (stat 39).
                if (slot < limit && GameEngine.itemSlot(slot) >= 0) {
                    this.setTargetAnim(GameEngine.itemValue(GameEngine.itemSlot(slot), 3), true);
                }
                final byte limit2 = GameEngine.npcStat(this.state[12], 39);
                final byte slot2 = GameEngine.npcCounter(this.state[12], 4);
                if (slot2 < limit2 && GameEngine.itemSlot(slot2) >= 0) {
                    final int item = GameEngine.itemSlot(slot2);
                    final byte count = GameEngine.npcCounter(this.state[12], 0);
                    final int max = GameEngine.itemValue(item, 4);
                    if (count > max) {
                        GameEngine.setNpcCounter(this.state[12], 0, (byte) max);
                    }
                }
            }
            // A pressed NPC with a queued talk or pending move walks to its saved position,
            // shifted by the partner offset when it was dragged.
            if (this.pressed && (this.talkPending || !this.moveDone && this.moveFlag)) {
                int x = this.savedX;
                int y = this.savedY;
                if (this.dragging && !this.moveDone && this.moveFlag) {
                    this.moveDone = true;
                    this.moveFlag = false;
                    final GameActor linked = this.linkedEntity();
                    x += this.savedX - linked.savedX;
                    y += this.savedY - linked.savedY;
                }
                this.moveAndIdle(x, y);
            }
        }
        this.pressed = false;
        this.actionPending = false;
        this.dragging = false;
    }

    /**
     * While pressed, adds amount to the NPC's score and applies the held item's animation. An item
     * whose value 2 is positive queues event 146 and makes talkPending sticky; while dragging,
     * item value 5 of 0 stops both partners from moving.
     */
    final void updateDrag(final int amount) {
        boolean canMove = true;
        final int npc = this.state[12];
        if (this.pressed) {
            GameEngine.setNpcScore(npc, GameEngine.npcScore(npc) + amount);
            this.advanceTarget();
            final boolean wasTalkPending = this.talkPending;
            final byte limit = GameEngine.npcStat(this.state[12], 39);
            final byte slot = GameEngine.npcCounter(this.state[12], 4);
            boolean talk;
            if (slot < limit && GameEngine.itemSlot(slot) >= 0 && GameEngine.itemValue(GameEngine.itemSlot(slot), 2) > 0) {
                GameEngine.queueEvent(146, this.state[14], 8888, -1, -1);
                talk = true;
            } else {
                talk = false;
            }
            this.talkPending = talk | wasTalkPending;
            if (this.dragging) {
                final byte limit2 = GameEngine.npcStat(this.state[12], 39);
                final byte slot2 = GameEngine.npcCounter(this.state[12], 4);
                if (slot2 < limit2 && GameEngine.itemSlot(slot2) >= 0) {
                    final int item = GameEngine.itemSlot(slot2);
                    final GameActor linked = this.linkedEntity();
                    if (GameEngine.itemValue(item, 5) == 0) {
                        canMove = false;
                    }
                    this.moveFlag = canMove;
                    linked.moveFlag = canMove;
                }
            }
        }
    }

    /**
     * Walks to a waypoint cell. NPCs enter state 3 with the cell's walk and act animations; the
     * hero enters mode 9, keeping its old mode in prevMode. The cell is stored and its wait reset;
     * negative cells are ignored.
     */
    public final void gotoCell(final int cell) {
        if (cell >= 0) {
            this.pathTo(GameEngine.waypointX[cell] << 4, GameEngine.waypointY[cell] << 4);
            if (this.type == 4) {
                this.state[16] = this.state[15];
                this.state[15] = 3;
                this.resetActionDirs();
                this.setAnimRanges(GameEngine.waypointWalkUp(cell), GameEngine.waypointWalkDown(cell), GameEngine.waypointActUp(cell), GameEngine.waypointActDown(cell));
            } else {
                GameActor.prevMode = GameActor.inputMode;
                GameActor.inputMode = 9;
            }
            int cellSlot = 34;
            int waitSlot = 35;
            if (this.type == 3) {
                cellSlot = 11;
                waitSlot = 12;
            }
            this.state[cellSlot] = cell;
            this.state[waitSlot] = 0;
        }
    }

    /**
     * Type-19 follow: state[3] 1 makes its idle phase keep approaching actor id state[5]; state[3]
     * 2 walks there once. The id must exist, since indexOfActor's result indexes the actor array
     * directly.
     */
    final void followActor(final int id) {
        this.state[5] = id;
        this.state[3] = 1;
        final GameActor gameActor = GameEngine.actors[GameEngine.indexOfActor(this.state[5])];
        this.startWalkTo(gameActor.posX, gameActor.posY);
    }

    final void chaseActor(final int id) {
        this.state[5] = id;
        this.state[3] = 2;
        final GameActor gameActor = GameEngine.actors[GameEngine.indexOfActor(this.state[5])];
        this.startWalkTo(gameActor.posX, gameActor.posY);
    }

    /**
     * NPCs whose query (2, 7) returns 1 keep their facing; everyone else turns toward the actor
     * and faces down (dirVertical 1), optionally playing animation 1.
     */
    void faceActor(final GameActor gameActor, final boolean updateAnim) {
        if (this.type != 4 || GameEngine.queryActor(this, 2, 7) != 1) {
            this.faceToward(gameActor.posX);
            this.dirVertical = 1;
            if (updateAnim) {
                this.setAnim(this.dirVertical);
            }
        }
    }

    final void update() {
        if (!this.inert && !this.suspended) {
            // Recorded before any movement this frame so slides and pushes can revert to it.
            this.lastSafeX = this.posX;
            this.lastSafeY = this.posY;
            if (this.showHud && GameEngine.isHudVisible()) {
                if (this.type == 4) {
                    // HUD anchor in screen units: NPCs use a fixed 64 above their origin, others
                    // their draw offset.
                    GameEngine.gameVars[44] = this.posX + GameEngine.cameraX >> 4;
                    GameEngine.gameVars[45] = (this.posY + GameEngine.cameraY >> 4) - 64;
                } else {
                    GameEngine.gameVars[44] = (this.posX + GameEngine.cameraX >> 4) + this.drawOffsetX;
                    GameEngine.gameVars[45] = (this.posY + GameEngine.cameraY >> 4) + this.drawOffsetY;
                }
                GameEngine.redrawFlags[4] = true;
            }
            switch (this.type) {
                case 3: {
                    // The hero lifts its occupancy for the whole update and sets it again after
                    // movement.
                    GameEngine.setOccupied(this.posX >> 4, this.posY >> 4, false);
                    final boolean animDone = this.isAnimDone();
                    final int stepX = GameActor.dragX;
                    final int stepY = GameActor.dragY;
                    // Runs every frame even with no drag, because this call also updates the
                    // selection and NPC reactions.
                    if (canMoveTo(this.posX + stepX, this.posY + stepY, false)) {
                        this.posX += stepX;
                        this.posY += stepY;
                    } else {
                        boolean slid;
                        // Blocked: a diagonal step tries each axis alone; a vertical or horizontal
                        // step tries the two diagonal sidesteps of 64 by 32. Example: moving up
                        // (stepY < 0) tries (+64, -32), then (-64, -32).
                        if (stepX != 0 && stepY != 0) {
                            if (canMoveTo(GameActor.hero.posX + stepX, GameActor.hero.posY, true)) {
                                GameActor.hero.posX += stepX;
                                slid = true;
                            } else if (canMoveTo(GameActor.hero.posX, GameActor.hero.posY + stepY, true)) {
                                GameActor.hero.posY += stepY;
                                slid = true;
                            } else {
                                slid = false;
                            }
                        } else if (stepY != 0) {
                            if (stepY < 0) {
                                if (canMoveTo(GameActor.hero.posX + 64, GameActor.hero.posY - 32, false)) {
                                    GameActor.hero.posX += 64;
                                    GameActor.hero.posY -= 32;
                                    slid = true;
                                } else if (canMoveTo(GameActor.hero.posX - 64, GameActor.hero.posY - 32, false)) {
                                    GameActor.hero.posX -= 64;
                                    GameActor.hero.posY -= 32;
                                    slid = true;
                                } else {
                                    slid = false;
                                }
                            } else if (canMoveTo(GameActor.hero.posX + 64, GameActor.hero.posY + 32, false)) {
                                GameActor.hero.posX += 64;
                                GameActor.hero.posY += 32;
                                slid = true;
                            } else if (canMoveTo(GameActor.hero.posX - 64, GameActor.hero.posY + 32, false)) {
                                GameActor.hero.posX -= 64;
                                GameActor.hero.posY += 32;
                                slid = true;
                            } else {
                                slid = false;
                            }
                        } else if (stepX != 0) {
                            if (stepX < 0) {
                                if (canMoveTo(GameActor.hero.posX - 64, GameActor.hero.posY + 32, false)) {
                                    GameActor.hero.posX -= 64;
                                    GameActor.hero.posY += 32;
                                    slid = true;
                                } else if (canMoveTo(GameActor.hero.posX - 64, GameActor.hero.posY - 32, false)) {
                                    GameActor.hero.posX -= 64;
                                    GameActor.hero.posY -= 32;
                                    slid = true;
                                } else {
                                    slid = false;
                                }
                            } else if (canMoveTo(GameActor.hero.posX + 64, GameActor.hero.posY + 32, false)) {
                                GameActor.hero.posX += 64;
                                GameActor.hero.posY += 32;
                                slid = true;
                            } else if (canMoveTo(GameActor.hero.posX + 64, GameActor.hero.posY - 32, false)) {
                                GameActor.hero.posX += 64;
                                GameActor.hero.posY -= 32;
                                slid = true;
                            } else {
                                slid = false;
                            }
                        } else {
                            slid = false;
                        }
                        if (!slid) {
                            // Walking into an NPC that is waiting for the hero swaps the two places.
                            final int nextX = this.posX + stepX;
                            final int nextY = this.posY + stepY;
                            final int cellX = nextX >> 4;
                            final int cellY = nextY >> 4;
                            final int col = GameEngine.toTileX(cellX, cellY);
                            final int row = GameEngine.toTileY(cellX, cellY);
                            GameActor blocker = null;
                            // Only a tile with flag bit 2 is searched for an NPC or type-19 actor
                            // standing on it.
                            if (GameEngine.isValidCell(col, row) && (GameEngine.cellFlags(col, row) & 2) != 0) {
                                int k = 0;
                                while (blocker == null && k < GameEngine.gameVars[3]) {
                                    final GameActor other = GameEngine.actors[k];
                                    if (other != null && (other.type == 4 || other.type == 19)) {
                                        final int otherX = other.posX >> 4;
                                        final int otherY = other.posY >> 4;
                                        if (GameEngine.toTileX(otherX, otherY) == col && GameEngine.toTileY(otherX, otherY) == row) {
                                            blocker = other;
                                        }
                                    }
                                    if (blocker == null) {
                                        ++k;
                                    }
                                }
                            }
                            if (blocker != null) {
                                boolean canSwap;
                                if (blocker.type == 4) {
                                    // An NPC swaps when its default action is 155; a type-19 actor
                                    // swaps when it is following this hero.
                                    canSwap = blocker.state[26] == 155;
                                } else {
                                    canSwap = blocker.type == 19 && blocker.state[3] == 1 && blocker.state[5] == this.actorId;
                                }
                                if (canSwap) {
                                    final int oldX = this.posX;
                                    final int oldY = this.posY;
                                    this.moveTo(blocker.posX, blocker.posY);
                                    blocker.moveTo(oldX, oldY);
                                }
                            }
                        }
                        // The final spot is rechecked without selection side effects and reverted
                        // if blocked.
                        if (!canMoveTo(GameActor.hero.posX, GameActor.hero.posY, true)) {
                            GameActor.hero.posX = GameActor.hero.lastSafeX;
                            GameActor.hero.posY = GameActor.hero.lastSafeY;
                        }
                    }
                    switch (GameActor.inputMode) {
                        case 2:
                            // Mode 2 waits for the non-looping animation; setAnim(1) before
                            // replaying forces a restart, since setAnim ignores an unchanged id.
                            if (!animDone && GameActor.fallbackState >= 0) {
                                break;
                            }
                            if (GameActor.fallbackState >= 0 && GameActor.retryCount > 1) {
                                --GameActor.retryCount;
                                GameActor.hero.setAnim(1);
                                GameActor.hero.setAnim(GameActor.fallbackState);
                                break;
                            }
                            GameEngine.endAction(false);
                            GameActor.phaseFlag = 0;
                            this.setMode(0);
                            break;
                        case 3:
                            if (this.hasMorePath()) {
                                // No progress since last frame snaps the hero onto the node so a
                                // blocked path walk still finishes.
                                if (GameActor.stuckX == this.posX && GameActor.stuckY == this.posY) {
                                    this.posX = this.pathX(false);
                                    this.posY = this.pathY(false);
                                    GameActor.stuckX = 0;
                                    GameActor.stuckY = 0;
                                    ++this.pathIndex;
                                    break;
                                }
                                GameActor.stuckX = this.posX;
                                GameActor.stuckY = this.posY;
                                final int targetX = this.pathX(true);
                                final int targetY = this.pathY(true);
                                this.stepToward(targetX, targetY);
                                // A node counts as reached within 4 whole units.
                                if (this.inRange(targetX, targetY, 4)) {
                                    ++this.pathIndex;
                                    GameActor.stuckX = 0;
                                    GameActor.stuckY = 0;
                                }
                                break;
                            }
                            // At the path's end the hero may be placed at a resume point, then
                            // enters nextMode.
                            if (GameActor.resumeX != -1) {
                                this.posX = GameActor.resumeX;
                                this.posY = GameActor.resumeY;
                            }
                            GameActor.resumeY = -1;
                            GameActor.resumeX = -1;
                            this.setMode(GameActor.nextMode);
                            this.pathIndex = 0;
                            break;
                        case 4:
                            GameEngine.tickAction();
                            break;
                        case 5:
                            // Modes 5 and 6 wait for the talk animation unless altCode is 255,
                            // then hand over to mode 4 with the follow-up mode.
                            if (!animDone && GameActor.altCode != 255) {
                                break;
                            }
                            GameActor.talkStarted = true;
                            this.setMode(4);
                            GameActor.nextMode = 6;
                            break;
                        case 6:
                            if (!animDone && GameActor.altCode != 255) {
                                break;
                            }
                            GameActor.talkStarted = true;
                            this.setMode(4);
                            GameActor.nextMode = 0;
                            break;
                        case 9:
                            this.loop = true;
                            if (this.hasMorePath()) {
                                final int targetX = this.pathX(false);
                                final int targetY = this.pathY(false);
                                // Steps only when no waypoint cell is set or the engine allows the
                                // next tile; a blocked or finished walk stops camera tracking of
                                // the hero.
                                if (!this.hasTargetCell() || GameEngine.canStepTo(this, targetX >> 4, targetY >> 4)) {
                                    this.stepToward(targetX, targetY);
                                    if (this.inRange(targetX, targetY, 0)) {
                                        ++this.pathIndex;
                                        // Reaching the last node of a waypoint walk starts the
                                        // wait at that cell (mode 10).
                                        if (this.hasTargetCell() && !this.hasMorePath()) {
                                            this.beginPath();
                                        }
                                    }
                                    break;
                                }
                                if (GameEngine.trackedActor == this) {
                                    GameEngine.stopTracking();
                                }
                                break;
                            }
                            if (GameEngine.trackedActor == this) {
                                GameEngine.stopTracking();
                            }
                            break;
                        case 10:
                            GameEngine.tickAction();
                            // When chaining waypoints, the wait in state[12] counts down, then the
                            // next waypoint starts or the hero returns to idle.
                            if (GameActor.nextMode == 3 && --this.state[12] <= 0) {
                                final int next = GameEngine.nextWaypoint(this.state[11]);
                                if (next >= 0) {
                                    this.gotoCell(next);
                                    break;
                                }
                                GameActor.inputMode = 0;
                                this.setAnim(this.dirVertical);
                                this.pathIndex = 0;
                            }
                            break;
                        case 11:
                            // Mode 11 waits for a non-looping animation, then returns to idle.
                            if (!animDone && !this.loop) {
                                break;
                            }
                            this.setMode(0);
                            break;
                        case 12:
                            break;
                        default:
                            if (!GameEngine.isPaused() && !GameEngine.isMenuOpen()) {
                                // No direction key held in free roam returns the hero to idle.
                                if ((GameEngine.keysHeld & 0x3c3de) <= 0) {
                                    if (GameEngine.gameVars[0] == 0) {
                                        this.setMode(0);
                                    }
                                } else if (GameEngine.gameVars[0] == 0) {
                                    int horizontal = -1;
                                    int vertical = -1;
                                    int speed = 8;
                                    GameActor.dragX = 0;
                                    GameActor.dragY = 0;
                                    // Each bit group sets facing: 0x10040 right, 0x8010 left,
                                    // 0x20100 down, 0x4004 up; the single bits 2, 8, 0x80 and
                                    // 0x200 set both axes at once.
                                    if ((GameEngine.keysHeld & 0x10040) > 0) {
                                        this.dirVertical = 1;
                                        this.dirLeft = 0;
                                        horizontal = 0;
                                    } else if ((GameEngine.keysHeld & 0x8010) > 0) {
                                        this.dirLeft = 1;
                                        this.dirVertical = 1;
                                        horizontal = 1;
                                    }
                                    if ((GameEngine.keysHeld & 0x20100) > 0) {
                                        this.dirVertical = 1;
                                        vertical = 1;
                                    } else if ((GameEngine.keysHeld & 0x4004) > 0) {
                                        this.dirVertical = 0;
                                        vertical = 0;
                                    }
                                    if ((GameEngine.keysHeld & 2) > 0) {
                                        this.dirVertical = 0;
                                        this.dirLeft = 1;
                                        vertical = 0;
                                        horizontal = 1;
                                    } else if ((GameEngine.keysHeld & 8) > 0) {
                                        this.dirVertical = 0;
                                        this.dirLeft = 0;
                                        vertical = 0;
                                        horizontal = 0;
                                    } else if ((GameEngine.keysHeld & 0x80) > 0) {
                                        this.dirVertical = 1;
                                        this.dirLeft = 1;
                                        vertical = 1;
                                        horizontal = 1;
                                    } else if ((GameEngine.keysHeld & 0x200) > 0) {
                                        this.dirVertical = 1;
                                        this.dirLeft = 0;
                                        vertical = 1;
                                        horizontal = 0;
                                    }
                                    // While saveData[35] is at least 70, the first 4 frames of a
                                    // walk use speed 4 instead of 8.
                                    if (GameEngine.saveData[35] >= 70 && GameActor.dashCount < 4) {
                                        ++GameActor.dashCount;
                                        speed = 4;
                                    }
                                    // Step in scaled units, then scaled: straight moves keep 4/5
                                    // (8 * 16 * 4 / 5 = 102), diagonal moves keep 2/3 horizontally
                                    // and 1/3 vertically (85 and 42) to follow the isometric grid.
                                    if (horizontal >= 0) {
                                        GameActor.dragX = (speed << 4) * GameActor.dirX[this.dirLeft];
                                    }
                                    if (vertical >= 0) {
                                        GameActor.dragY = (speed << 4) * GameActor.dirY[this.dirVertical];
                                    }
                                    if (GameActor.dragX != 0 && GameActor.dragY != 0) {
                                        GameActor.dragX = GameActor.dragX * 2 / 3;
                                        GameActor.dragY /= 3;
                                    } else {
                                        GameActor.dragX = GameActor.dragX * 4 / 5;
                                        GameActor.dragY = GameActor.dragY * 4 / 5;
                                    }
                                    if (GameActor.dragX != 0 || GameActor.dragY != 0) {
                                        GameActor.inCutscene = false;
                                        GameEngine.heroMoved = 1;
                                        this.setMode(1);
                                    }
                                    if (GameEngine.showHint && ++GameActor.pushCount > 5) {
                                        GameEngine.showHint = false;
                                    }
                                }
                                // Confirm keys act on the selected target; the hero faces it, and
                                // a target more than 720 scaled units above the hero makes it face
                                // up.
                                if ((GameEngine.keysPressed & 0x40020) > 0 && GameEngine.gameVars[0] == 0 && GameActor.selectedId >= 0) {
                                    GameActor target = null;
                                    final int index = GameEngine.indexOfActor(GameActor.selectedId);
                                    if (index >= 0) {
                                        target = GameEngine.actors[index];
                                    }
                                    if (target != null) {
                                        if (target.type != 5) {
                                            GameActor.hero.faceToward(target.posX);
                                            final GameActor player = GameActor.hero;
                                            final int targetY = target.posY;
                                            if (targetY > player.posY - 720) {
                                                player.dirVertical = 1;
                                            } else if (targetY < player.posY - 720) {
                                                player.dirVertical = 0;
                                            }
                                        }
                                        switch (target.type) {
                                            case 1:
                                            case 2:
                                            case 19:
                                                GameActor.hero.loop = true;
                                                GameActor.hero.setAnim(GameActor.hero.dirVertical);
                                                // Props start their dialog, whose id is the record's
                                                // reward.
                                                GameEngine.startDialog(target.reward, false);
                                                GameActor.stageMode = GameActor.selectedId;
                                                break;
                                            case 4:
                                                GameActor.inCutscene = true;
                                                GameActor.hero.loop = true;
                                                GameActor.hero.setAnim(GameActor.hero.dirVertical);
                                                GameActor.focusActor = target;
                                                GameEngine.talkActive = 1;
                                                // NPCs start a cutscene interaction: 8 grants the
                                                // reward, 7 is used when the reward is not positive
                                                // and also sets bossAwake.
                                                if (target.reward > 0) {
                                                    GameEngine.startInteraction(target, 8);
                                                    break;
                                                }
                                                GameActor.bossAwake = true;
                                                GameEngine.startInteraction(target, 7);
                                                break;
                                            case 5:
                                            case 8:
                                                // Zones fire only when no dialog is open, the zone
                                                // is enabled and waiting for a key press; the id
                                                // layout matches applyTrigger.
                                                if (GameEngine.dialogOpen == 0 && target.state[0] == 2 && (target.flags & 0x1000) != 0) {
                                                    if (target.type == 8) {
                                                        if (target.state[4] <= 0) {
                                                            GameEngine.queueEvent(target.state[5], target.state[6], target.state[7], target.state[8], -1);
                                                            break;
                                                        }
                                                        GameEngine.runTrigger(target.state[4], target.state[5], target.state[6], target.state[7]);
                                                        break;
                                                    }
                                                    if (target.state[5] <= 0) {
                                                        GameEngine.queueEvent(target.state[6], target.state[7], target.state[8], target.state[9], -1);
                                                        break;
                                                    }
                                                    GameEngine.runTrigger(target.state[5], target.state[6], target.state[7], target.state[8]);
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                            }
                            // Idle time accumulates only in mode 0; every other mode resets it.
                            if (GameActor.inputMode == 0) {
                                GameEngine.updateIdle();
                                break;
                            }
                            GameEngine.idleTicks = 0;
                            break;
                    }
                    GameEngine.setOccupied(this.posX >> 4, this.posY >> 4, true);
                    break;
                }
                case 4: {
                    // The engine reads this NPC's record id while its script commands run.
                    GameEngine.npcContext[7] = this.state[14];
                    final boolean animDone = this.isAnimDone();
                    // Engaged while the hero has selected it (or just had) and the game is in
                    // state 1, 4, 5 or 9, the boss flag is set, or a drag action is pending;
                    // engaged NPCs stop wandering and scripting.
                    final boolean engaged = GameActor.hero.matchesSelection(this, true)
                            && (GameEngine.gameVars[0] == 1 || GameEngine.gameVars[0] == 5 || GameEngine.gameVars[0] == 4 || GameEngine.gameVars[0] == 9
                            || GameActor.bossAwake || this.actionPending);
                    if (this.actionPending && this.pressed) {
                        this.faceActor(GameActor.hero, false);
                        if (this.state[15] != 3) {
                            this.advanceTarget();
                        }
                    }
                    final boolean waitingAtTarget = this.state[28] == 2 && this.state[24] == this.state[26];
                    if (!engaged && (this.state[28] == 0 || waitingAtTarget)) {
                        boolean moved;
                        // Approach phases in slot 45: 0 none, 1 going to the hero, 2 returning.
                        // The held flag in slot 44 starts phase 1 (saving the goal), and its
                        // release starts phase 2.
                        if (this.state[44] != 0 && this.state[45] == 0) {
                            this.state[38] = 0;
                            this.goalX = this.posX;
                            this.goalY = this.posY;
                            this.moveToHero();
                            this.state[45] = 1;
                            moved = true;
                        } else if (this.state[44] == 0 && this.state[45] == 1) {
                            this.startMoveToGoal();
                            this.state[45] = 2;
                            moved = true;
                        } else {
                            moved = false;
                        }
                        // With a home cell in slot 37, the first visit teleports there when
                        // canUseCell allows it; later, a free NPC returns to its current waypoint
                        // cell.
                        if (!moved && this.state[37] > 0) {
                            if (this.state[38] == 0) {
                                if (this.canUseCell(this.state[34], this.state[37])) {
                                    this.moveToCell(this.state[37]);
                                    this.gotoCell(this.state[37]);
                                    this.state[38] = 1;
                                    moved = true;
                                }
                            } else if (this.state[15] != 3 && this.state[15] != 10 && (this.state[15] != 6 || this.state[15] == 6 && this.state[16] != 10)
                                    && this.state[34] != -1) {
                                this.gotoCell(this.state[34]);
                                moved = true;
                            }
                        }
                        // A move that started while waiting in script mode resumes the saved
                        // state.
                        if (moved && waitingAtTarget) {
                            this.state[15] = this.state[30];
                            this.state[28] = 0;
                        }
                    }
                    switch (this.state[15]) {
                        case 0:
                            this.loop = true;
                            this.state[30] = 0;
                            break;
                        case 1:
                            switch (this.state[17]) {
                                case 0:
                                    // Talk sub-state 0 waits for talkStarted; a pending message is
                                    // shown with the NPC's name, and a negative stored byte is
                                    // read as unsigned, e.g. -3 becomes 253.
                                    if (GameActor.talkStarted) {
                                        if (GameEngine.pendingMessage != "") {
                                            GameEngine.showMessage(GameEngine.pendingMessage);
                                            final int raw = GameEngine.npcData[GameActor.focusActor.state[12] * 231];
                                            final int nameIndex = raw < 0 ? raw + 256 : raw;
                                            GameEngine.messageArgs[0] = GameEngine.textAt(GameEngine.npcNames, nameIndex);
                                            GameEngine.gameVars[6] = GameActor.focusActor.state[22];
                                            GameEngine.queueEvent(180, 36, -1, -1, -1);
                                            GameEngine.closeDialog();
                                            GameEngine.resetInput();
                                            GameEngine.setState(1);
                                            GameEngine.pendingMessage = "";
                                        }
                                        GameActor.talkDone = true;
                                        this.state[15] = 0;
                                        this.state[28] = 0;
                                        GameEngine.resumeGame();
                                    }
                                    break;
                                case 4:
                                    // Sub-state 4 counts waitFrames down, then switches to state 4
                                    // and plays ackCode without looping.
                                    if (GameActor.waitFrames > 0) {
                                        --GameActor.waitFrames;
                                        break;
                                    }
                                    this.state[15] = 4;
                                    this.loop = false;
                                    if (GameActor.ackCode != 255) {
                                        GameActor.holdMode = true;
                                        this.setAnim(GameActor.ackCode);
                                    }
                                    break;
                                case 5:
                                    if (GameActor.waitTicks > 0) {
                                        --GameActor.waitTicks;
                                        break;
                                    }
                                    this.state[15] = 5;
                                    this.loop = false;
                                    if (GameActor.fallCode != 255) {
                                        this.setAnim(GameActor.fallCode);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 3: {
                            // A walking NPC pauses while a drag is pending without a press, or
                            // while it is the current target, unless the camera is tracking it.
                            if ((this.actionPending && !this.pressed || isCurrentTarget(this))
                                    && (GameEngine.trackedActor == null || GameEngine.trackedActor.actorId != this.actorId)) {
                                if (isCurrentTarget(this)) {
                                    this.faceActor(GameActor.hero, true);
                                }
                                break;
                            }
                            this.state[30] = 3;
                            this.state[28] = 0;
                            boolean pathDone = true;
                            if (this.hasMorePath()) {
                                // Each walking frame may shift the path sideways around obstacles
                                // first.
                                this.chooseWanderStep();
                                this.loop = true;
                                final int targetX = this.pathX(false);
                                final int targetY = this.pathY(false);
                                if (!this.hasTargetCell() || GameEngine.canStepTo(this, targetX >> 4, targetY >> 4)) {
                                    this.stepToward(targetX, targetY);
                                    if (this.inRange(targetX, targetY, 0)) {
                                        ++this.pathIndex;
                                        // In an approach phase, the end of the path switches to
                                        // waiting state 10 with the act animation; otherwise
                                        // arriving at a waypoint cell starts its wait.
                                        if (this.state[45] != 0) {
                                            if (!this.hasMorePath()) {
                                                this.state[34] = -1;
                                                this.state[15] = 10;
                                                this.state[17] = 3;
                                                if (this.state[42] >= 0) {
                                                    this.setAnim(this.dirVertical == 0 ? this.state[42] : this.state[43]);
                                                }
                                            }
                                        } else if (this.hasTargetCell() && !this.hasMorePath()) {
                                            this.beginPath();
                                        }
                                    }
                                    pathDone = false;
                                } else if (GameEngine.trackedActor == this) {
                                    GameEngine.stopTracking();
                                    pathDone = false;
                                } else if (this.state[26] != 155 || this.state[24] != 155) {
                                    this.setAnim(this.dirVertical == 0 ? this.state[42] : this.state[43]);
                                    pathDone = false;
                                } else {
                                    ++this.state[49];
                                    if (this.state[49] > 20) {
                                        this.state[49] = 0;
                                    } else {
                                        pathDone = false;
                                    }
                                }
                            }
                            // The walk ends: idle animation by vertical facing, path reset and any
                            // queued action run.
                            if (pathDone) {
                                this.state[15] = 0;
                                this.state[30] = 0;
                                this.resetActionDirs();
                                this.setAnim(GameActor.idleStart + this.dirVertical);
                                this.pathIndex = 0;
                                this.runQueuedAction();
                            }
                            break;
                        }
                        case 4:
                            if (!animDone && GameActor.ackCode != 255) {
                                break;
                            }
                            GameActor.talkDone = true;
                            this.setAnim(1);
                            // After the ack animation the NPC returns to the state saved in slot
                            // 30.
                            this.state[15] = this.state[30];
                            break;
                        case 5:
                            if (!animDone && GameActor.fallCode != 255) {
                                break;
                            }
                            // After the fall animation the NPC picks its animation from its script
                            // and goes back to talk sub-state 0.
                            startAnimForState(this);
                            this.state[15] = 1;
                            this.state[17] = 0;
                            break;
                        case 6:
                            // A one-shot animation records 6 as the resume state unless it was
                            // started from the script or follower states.
                            if (this.state[16] != 8 && this.state[16] != 11) {
                                this.state[30] = 6;
                            }
                            if (animDone) {
                                this.state[15] = 0;
                                this.animStep = 0;
                                this.frameCounter = 0;
                                this.runQueuedAction();
                            }
                            break;
                        case 8:
                            if (!engaged) {
                                this.loop = true;
                                if (this.state[28] != 3) {
                                    final int count = (GameEngine.npcScripts[this.state[24] * 6 + 2] & 0xff) << 8 | GameEngine.npcScripts[this.state[24] * 6 + 2 + 1] & 0xff;
                                    // The script step counter wraps at the script's command count,
                                    // e.g. step 7 in a 7-command script goes back to 0.
                                    if (this.state[25] >= count) {
                                        this.state[25] = 0;
                                    }
                                    // When the step returns true, the counter advances unless the
                                    // step began a walk or one-shot, and action 6 is queued so the
                                    // state is restored and advanced when that walk or animation
                                    // ends.
                                    if (GameEngine.runScriptStep((GameEngine.npcScripts[this.state[24] * 6] & 0xff) << 8 | GameEngine.npcScripts[this.state[24] * 6 + 1] & 0xff,
                                            GameEngine.npcScripts, GameEngine.npcScriptBase, this.state[25])) {
                                        if (this.state[15] != 3 && this.state[15] != 6) {
                                            this.state[25] = this.state[25] + 1;
                                        }
                                        this.state[20] = 6;
                                    }
                                }
                            }
                            break;
                        case 10:
                            if (!engaged && !isCurrentTarget(this)) {
                                this.state[30] = 10;
                                if (this.state[45] == 0) {
                                    final int anim = GameEngine.waypointAnim(this.state[34]);
                                    if (anim >= 0) {
                                        this.setAnim(anim);
                                    }
                                }
                                boolean waited;
                                // Waits state[35] frames at the cell before deciding what comes
                                // next.
                                if (this.state[35] <= 0) {
                                    waited = true;
                                } else {
                                    --this.state[35];
                                    waited = false;
                                }
                                if (waited) {
                                    boolean finished;
                                    if (this.state[45] != 0) {
                                        // Approach phases alternate while the held flag changes;
                                        // returning with the flag cleared ends the phase.
                                        if (this.state[45] == 2 && this.state[44] == 0) {
                                            this.state[45] = 0;
                                            finished = true;
                                        } else {
                                            if (this.state[45] == 1) {
                                                if (this.state[44] != 0) {
                                                    this.moveToHero();
                                                    this.state[45] = 1;
                                                } else {
                                                    this.startMoveToGoal();
                                                    this.state[45] = 2;
                                                }
                                            } else if (this.state[45] == 2 && this.state[44] != 0) {
                                                this.moveToHero();
                                                this.state[45] = 1;
                                            }
                                            finished = false;
                                        }
                                    } else {
                                        finished = true;
                                    }
                                    // The next waypoint of the cell takes priority, then the home
                                    // cell; only when neither applies does the NPC go idle.
                                    if (finished && this.state[34] >= 0 && GameEngine.nextWaypoint(this.state[34]) >= 0) {
                                        this.gotoCell(GameEngine.nextWaypoint(this.state[34]));
                                        finished = false;
                                    }
                                    if (finished && this.state[37] > 0) {
                                        if (this.canUseCell(this.state[34], this.state[37])) {
                                            this.moveToCell(this.state[37]);
                                            this.gotoCell(this.state[37]);
                                        }
                                        finished = false;
                                    }
                                    if (finished) {
                                        this.state[15] = 0;
                                        this.state[30] = 0;
                                        this.resetActionDirs();
                                        this.setAnim(GameActor.idleStart + this.dirVertical);
                                        this.pathIndex = 0;
                                        this.runQueuedAction();
                                    }
                                }
                                break;
                            }
                            if (isCurrentTarget(this)) {
                                this.faceActor(GameActor.hero, true);
                            }
                            break;
                        case 11: {
                            boolean followerBusy = false;
                            // A follower waits in state 11 only while no other follower is at its
                            // default action and active; otherwise it rejoins the script state.
                            if (this.state[24] == this.state[26]) {
                                if (this.state[32] >= 0) {
                                    GameActor follower = GameEngine.actors[this.state[32]];
                                    do {
                                        if (follower.state[24] == follower.state[26] && follower.state[15] != 11) {
                                            followerBusy = true;
                                        }
                                        follower = GameEngine.actors[follower.state[32]];
                                    } while (follower != this && follower != null && !followerBusy);
                                }
                                if (!followerBusy) {
                                    applyAnim(this);
                                    break;
                                }
                            }
                            this.state[15] = 8;
                            break;
                        }
                        case 12:
                            if (this.state[24] == this.state[26]) {
                                applyAnim(this);
                                break;
                            }
                            this.state[15] = 8;
                            break;
                        default:
                            break;
                    }
                    break;
                }
                case 5:
                case 8:
                    // Enabled zones clear their latch when the hero is outside, so the next entry
                    // fires again.
                    if ((this.flags & 0x1000) != 0) {
                        final int heroX = GameActor.hero.posX;
                        final int heroY = GameActor.hero.posY;
                        final int[] area = GameEngine.polygon;
                        if (this.type == 8) {
                            if (heroX < this.bounds[0] || heroX > this.bounds[2] || heroY < this.bounds[1] || heroY > this.bounds[3]) {
                                this.flags &= ~0x4000;
                                break;
                            }
                        } else {
                            if (this.state[1] == 64) {
                                area[0] = this.posX;
                                area[1] = this.posY;
                                area[2] = this.posX + (this.state[3] << 4 << 4);
                                area[3] = this.posY - (this.state[3] << 3 << 4);
                                area[4] = this.posX + (this.state[3] << 4 << 4) + (this.state[2] << 4 << 4);
                                area[5] = this.posY - (this.state[3] << 3 << 4) + (this.state[2] << 3 << 4);
                                area[6] = this.posX + (this.state[2] << 4 << 4);
                                area[7] = this.posY + (this.state[2] << 3 << 4);
                            } else {
                                area[0] = this.posX;
                                area[1] = this.posY;
                                area[2] = this.posX + (this.state[1] % 8 + 1 << 4 << 4);
                                area[3] = this.posY - (this.state[1] % 8 + 1 << 3 << 4);
                                area[4] = this.posX + (this.state[1] % 8 + 1 << 4 << 4) + (this.state[1] / 8 + 1 << 4 << 4);
                                area[5] = this.posY - (this.state[1] % 8 + 1 << 3 << 4) + (this.state[1] / 8 + 1 << 3 << 4);
                                area[6] = this.posX + (this.state[1] / 8 + 1 << 4 << 4);
                                area[7] = this.posY + (this.state[1] / 8 + 1 << 3 << 4);
                            }
                            if (!pointInPolygon(heroX, heroY, area)) {
                                this.flags &= ~0x4000;
                                break;
                            }
                        }
                        // Triggers do not fire while the game is in state 2.
                        if (GameEngine.gameVars[0] != 2) {
                            this.applyTrigger();
                        }
                    }
                    break;
                case 19:
                    // state[6] of 0 means the actor is active; clearPending sets it to 0.
                    if (this.state[6] == 0) {
                        GameEngine.setOccupied(this.posX >> 4, this.posY >> 4, true);
                        switch (this.state[2]) {
                            case 0:
                                if (this.state[4] > 0) {
                                    --this.state[4];
                                    break;
                                }
                                // Idle phase: after the wait, a following actor looks for a free
                                // spot next to its leader and walks there.
                                if (this.state[3] == 1 && GameEngine.findApproachPoint(this, GameEngine.actors[GameEngine.indexOfActor(this.state[5])], GameEngine.approachPoint)) {
                                    this.startWalkTo(GameEngine.approachPoint[0], GameEngine.approachPoint[1]);
                                }
                                break;
                            case 1:
                                if (this.hasMorePath()) {
                                    this.chooseWanderStep();
                                    final int targetX = this.pathX(false);
                                    final int targetY = this.pathY(false);
                                    // The walking phase advances while the engine allows the next
                                    // tile; a blocked step only shows the resting animation.
                                    if (GameEngine.canStepTo(this, targetX >> 4, targetY >> 4)) {
                                        this.stepToward(targetX, targetY);
                                        if (this.inRange(targetX, targetY, 0)) {
                                            ++this.pathIndex;
                                        }
                                        break;
                                    }
                                    this.setAnim(0);
                                    break;
                                }
                                this.pathIndex = 0;
                                this.startIdleFor(5);
                                break;
                            default:
                                break;
                        }
                        // Flag bit 0 mirrors the frame to match the current facing.
                        this.flags = this.flags & ~1 | this.dirLeft & 1;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public final void applyTargetAnim(final int anim) {
        this.setTargetAnim(anim, true);
    }

    /**
     * A changed action resets the chosen reaction bubble so drawSelf picks a new one.
     */
    public final void setActionTarget(final int target) {
        if (target != this.state[24]) {
            GameActor.lastAnim = -1;
            this.effect.animId = -1;
        }
        this.state[24] = target;
    }

    /**
     * Sets the held flag that starts the approach phase, with the given walk and act animations
     * (down variants default to the up value plus one).
     */
    final void beginHeldAction(final int walkAnim, final int actAnim) {
        this.state[44] = 1;
        this.resetActionDirs();
        this.setAnimRanges(walkAnim, -1, actAnim, -1);
    }

    // Marks every sprite layer of the hero's outfit as needed, together with its palette bits.
    final void registerTiles(final byte[] look, final int offset) {
        // Byte 0 picks the sprite set: 0 uses body sprite 431 and base offset 0, any other value
        // sprite 432 and base offset 125.
        final int genderBase = look[offset] * 125;
        this.spriteIndex = look[offset] + 429;
        int bodySprite;
        if (genderBase == 0) {
            bodySprite = 431;
        } else {
            bodySprite = 432;
        }
        GameActor.loaded[bodySprite] = true;
        // A layer's palette bit is its colour index plus 16 times byte 1, split across three
        // masks, e.g. byte 1 of 2 with colour 5 gives bit 37, which is bit 5 of flagsMid.
        int bit = look[offset + 1] << 4;
        if (bit < 32) {
            GameActor.flagsLo[bodySprite] |= 1 << bit;
        } else if (bit < 64) {
            GameActor.flagsMid[bodySprite] |= 1 << bit - 32;
        } else {
            GameActor.flagsHi[bodySprite] |= 1 << bit - 64;
        }
        // Sprite 433 is always needed with palette 0.
        GameActor.loaded[433] = true;
        GameActor.flagsLo[433] |= 1;
        int layer = genderBase + 435 + look[offset + 2];
        GameActor.loaded[layer] = true;
        bit = look[offset + 3] + (look[offset + 1] << 4);
        if (bit < 32) {
            GameActor.flagsLo[layer] |= 1 << bit;
        } else if (bit < 64) {
            GameActor.flagsMid[layer] |= 1 << bit - 32;
        } else {
            GameActor.flagsHi[layer] |= 1 << bit - 64;
        }
        layer = genderBase + 543 + look[offset + 8];
        GameActor.loaded[layer] = true;
        bit = look[offset + 9] + (look[offset + 1] << 4);
        if (bit < 32) {
            GameActor.flagsLo[layer] |= 1 << bit;
        } else if (bit < 64) {
            GameActor.flagsMid[layer] |= 1 << bit - 32;
        } else {
            GameActor.flagsHi[layer] |= 1 << bit - 64;
        }
        layer = genderBase + 434;
        GameActor.loaded[layer] = true;
        bit = look[offset + 1] << 4;
        if (bit < 32) {
            GameActor.flagsLo[layer] |= 1 << bit;
        } else if (bit < 64) {
            GameActor.flagsMid[layer] |= 1 << bit - 32;
        } else {
            GameActor.flagsHi[layer] |= 1 << bit - 64;
        }
        int first;
        int second;
        if (genderBase == 0) {
            // Two style layers take their offsets from styleOffset using byte 4 and a per-set
            // offset, so both sets share one index.
            first = GameEngine.styleOffset(look[offset + 4], 0);
            second = GameEngine.styleOffset(look[offset + 4], GameEngine.maleAltOffset);
        } else {
            first = GameEngine.styleOffset(look[offset + 4], GameEngine.femaleOffset);
            second = GameEngine.styleOffset(look[offset + 4], GameEngine.femaleAltOffset);
        }
        layer = genderBase + 465 + first;
        GameActor.loaded[layer] = true;
        bit = look[offset + 5] + (look[offset + 1] << 4);
        if (bit < 32) {
            GameActor.flagsLo[layer] |= 1 << bit;
        } else if (bit < 64) {
            GameActor.flagsMid[layer] |= 1 << bit - 32;
        } else {
            GameActor.flagsHi[layer] |= 1 << bit - 64;
        }
        layer = genderBase + 496 + second;
        GameActor.loaded[layer] = true;
        bit = look[offset + 5] + (look[offset + 1] << 4);
        if (bit < 32) {
            GameActor.flagsLo[layer] |= 1 << bit;
        } else if (bit < 64) {
            GameActor.flagsMid[layer] |= 1 << bit - 32;
        } else {
            GameActor.flagsHi[layer] |= 1 << bit - 64;
        }
        layer = genderBase + 513 + look[offset + 6];
        GameActor.loaded[layer] = true;
        bit = look[offset + 7] + (look[offset + 1] << 4);
        if (bit < 32) {
            GameActor.flagsLo[layer] |= 1 << bit;
        } else if (bit < 64) {
            GameActor.flagsMid[layer] |= 1 << bit - 32;
        } else {
            GameActor.flagsHi[layer] |= 1 << bit - 64;
        }
    }

    /**
     * True only for a non-looping animation on its last frame whose counter has reached that
     * frame's duration. A hero or NPC outside the view in view mode 4 jumps to the last frame
     * first, so off-screen waits end at once.
     */
    public final boolean isAnimDone() {
        final Sheet sheet = this.currentSheet();
        final int frame = (sheet.animOffsets[this.animId] + this.animStep) * 5;
        if ((this.type == 4 || this.type == 3) && GameEngine.viewMode == 4 && !this.canOccupy()) {
            this.animStep = sheet.frameCount(this.animId) - 1;
            this.frameCounter = sheet.frameData[frame + 1] & 0xff;
        }
        if (!this.loop && this.animStep + 1 == sheet.frameCount(this.animId) && this.frameCounter >= (sheet.frameData[frame + 1] & 0xff)) {
            return true;
        }
        return false;
    }

    /**
     * Starts the wait at the reached waypoint: the cell's animation and wait time, then NPC state
     * 10 with sub-state 3, or hero mode 10 with nextMode 3 so the hero chains to the next
     * waypoint.
     */
    public final void beginPath() {
        int cellSlot = 34;
        int waitSlot = 35;
        if (this.type == 3) {
            cellSlot = 11;
            waitSlot = 12;
        }
        this.resetActionDirs();
        final int anim = GameEngine.waypointAnim(this.state[cellSlot]);
        if (anim >= 0) {
            this.setAnim(anim);
        }
        this.state[waitSlot] = GameEngine.waypointWait(this.state[cellSlot]);
        if (this.type == 4) {
            this.state[15] = 10;
            this.state[17] = 3;
        } else {
            GameActor.inputMode = 10;
            GameActor.nextMode = 3;
        }
    }

    /**
     * Ends following and rests immediately (zero wait).
     */
    final void stopMoving() {
        this.state[3] = 0;
        this.startIdleFor(0);
    }

    final void clearPending() {
        this.state[6] = 0;
    }

    /**
     * True when the current frame's box, moved to the actor's whole-unit position, overlaps the
     * view rectangle; e.g. box {-10, -40, 20, 40} at (100, 50) becomes {90, 10, 110, 50}. hitRect
     * is overwritten.
     */
    final boolean canOccupy() {
        final int[] box = GameEngine.frameBox(this.currentSheet(), this.animId, this.animStep, this.flags);
        box[0] += this.posX >> 4;
        box[1] += this.posY >> 4;
        box[2] += box[0];
        box[3] += box[1];
        GameEngine.copyRect(GameEngine.hitRect, GameEngine.viewRect);
        return GameEngine.rectsOverlap(box, GameEngine.hitRect);
    }

    public final void resetFrame() {
        this.animStep = 0;
        this.frameCounter = 0;
    }

    /**
     * Starts the hero idle with no drag and arms the engine timer with fixed values.
     */
    final void initPlayer() {
        this.setMode(0);
        GameActor.dragX = 0;
        GameActor.dragY = 0;
        GameEngine.setTimer(1000, 246750);
    }

    final void clearHeldFlag() {
        this.state[44] = 0;
    }

    /**
     * Blocking state 3 keeps the script state from running steps and from being re-entered by
     * canMoveTo.
     */
    final void markBlocked() {
        if (this.actionPending) {
            this.state[28] = 3;
        }
    }

    public final void setAnimLoop(final int anim, final boolean loop) {
        this.setAnim(anim);
        this.loop = loop;
    }

    final void faceTarget(final GameActor gameActor) {
        this.faceActor(gameActor, true);
    }

    /**
     * Draws reaction bubbles and emotes above the actor, 64 units up. For NPCs: during a drag only
     * the focused NPC shows its gift or bubble; while scripting, the attachment animation plays
     * first, then the effect bubble repeats after a random 100 to 199 frame pause. Otherwise a new
     * reaction is chosen.
     */
    public final void drawSelf(final Graphics graphics) {
        final int x = this.posX + GameEngine.cameraX >> 4;
        final int y = this.posY + GameEngine.cameraY >> 4;
        if (this.type == 4) {
            if (this.actionPending) {
                if (GameActor.holdMode && GameActor.focusActor.actorId == this.actorId) {
                    if (GameEngine.npcReactionAnim >= 0 && this.attachment.animId >= 0 && !this.attachment.isAnimDone()) {
                        this.attachment.drawAnim(graphics, x, y - 64, 1 - this.dirLeft);
                        if (this.attachment.isAnimDone() && GameActor.heldItem >= 0) {
                            GameEngine.onGiftShown(GameActor.heldItem);
                        }
                    } else if (GameEngine.npcBubbleAnim >= 0) {
                        GameEngine.npcBubble.drawAnim(graphics, x, y - 64, GameActor.hero.dirLeft);
                    }
                }
            } else if ((this.state[15] == 6 && this.state[16] == 8 || this.state[15] == 8 || GameEngine.isNpcBusy(this))
                    && GameEngine.gameVars[0] != 5 && this.effect.animId >= 0) {
                if (this.attachment.animId >= 0 && !this.attachment.isAnimDone() && this.effect.animId != 2) {
                    this.attachment.drawAnim(graphics, x, y - 64, 1 - this.dirLeft);
                } else {
                    if (this.effect.isAnimDone()) {
                        if (this.state[47] > 0) {
                            --this.state[47];
                        } else {
                            this.state[47] = GameEngine.absValue(GameEngine.random.nextInt() % 100) + 100;
                            this.effect.resetFrame();
                        }
                    }
                    this.effect.drawAnim(graphics, x, y - 64, 1 - this.dirLeft);
                }
            } else {
                this.attachment.setAnimLoop(GameEngine.pickReactionAnim(GameActor.lastAnim, GameEngine.reactionSet), false);
                this.attachment.resetFrame();
                this.state[47] = GameEngine.absValue(GameEngine.random.nextInt() % 100) + 100;
                this.effect.loop = false;
            }
            // Animations 56 and 57 with a link id of -1 or more show the effect frames 329 to 337.
            if ((this.animId == 56 || this.animId == 57) && this.linkedId >= -1) {
                GameEngine.effectSprite.drawFrame(graphics, GameEngine.frameCount % 9 + 329, x, y - 64, 0);
            }
        }
        // In view mode 4 the hero shows a marker when saveData[36] is below 30 and sets emoteTimer
        // from the selected target, or from its stats while idle.
        if (this.type == 3 && GameEngine.viewMode == 4) {
            if (GameEngine.saveData[36] < 30) {
                GameEngine.effectSprite.drawFrame(graphics, GameEngine.frameCount % 5 + 323, x, y - 80, 0);
            }
            if (GameActor.selectedId >= 0) {
                final int index = GameEngine.indexOfActor(GameActor.selectedId);
                if (index >= 0) {
                    final GameActor target = GameEngine.actors[index];
                    if (target != null) {
                        switch (target.type) {
                            case 1:
                            case 2:
                            case 19:
                                ++GameActor.emoteTimer;
                                break;
                            case 4:
                                GameActor.emoteTimer = 200;
                                if (GameActor.inputMode == 6 && GameActor.swapFlag) {
                                    if (GameEngine.heroReactionAnim >= 0 && this.attachment.animId >= 0 && !this.attachment.isAnimDone()) {
                                        this.attachment.drawAnim(graphics, x, y - 64, GameActor.focusActor.dirLeft);
                                        break;
                                    }
                                    if (GameEngine.heroBubbleAnim >= 0) {
                                        GameEngine.heroBubble.drawAnim(graphics, x, y - 64, GameActor.focusActor.dirLeft);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            } else if (GameActor.inputMode == 0 && GameEngine.gameVars[0] == 0) {
                if (GameEngine.saveData[35] >= 70) {
                    GameActor.emoteTimer = 100;
                } else if (GameEngine.saveData[37] >= 70) {
                    GameActor.emoteTimer = 101;
                } else if (GameEngine.saveData[34] >= 70) {
                    GameActor.emoteTimer = 102;
                } else if (GameEngine.saveData[36] < 30) {
                    GameActor.emoteTimer = 103;
                }
            }
        }
    }

    /**
     * Claims facing and vertical direction for a later applyPendingDir. Returns false only when
     * both were already claimed.
     */
    boolean claimDirection() {
        boolean claimed = true;
        boolean facingClaimed = false;
        if (this.savedDir == -1) {
            this.savedDir = this.dirLeft;
            facingClaimed = true;
        }
        if (this.pendingDir == -1) {
            this.pendingDir = this.dirVertical;
        } else {
            claimed = facingClaimed;
        }
        return claimed;
    }

    /**
     * Plays the held item's animation (item value 1) when a valid item slot is held.
     */
    void advanceTarget() {
        final byte limit = GameEngine.npcStat(this.state[12], 39);
        final byte slot = GameEngine.npcCounter(this.state[12], 4);
        if (slot < limit && GameEngine.itemSlot(slot) >= 0) {
            this.setAnim(GameEngine.itemValue(GameEngine.itemSlot(slot), 1));
        }
    }

    /**
     * Draws the current frame and advances it by elapsed time: every 70 units of frameAccum add a
     * tick, and the frame changes once the ticks reach its duration. Example: accumulator 0 with
     * delta 150 gives two ticks and leaves 10. Returns the frame index after advancing.
     */
    public final int drawAnim(final Graphics graphics, final int x, final int y, final int flip) {
        final Sheet sheet = this.currentSheet();
        final int frame = (sheet.animOffsets[this.animId] + this.animStep) * 5;
        final int low = sheet.frameData[frame] & 0xff;
        final int module = (sheet.frameData[frame + 4] & 0xc0) << 2 | low;
        // Flip bit 1 mirrors the x offset and bit 2 the y offset; the frame's own flip bits are
        // combined with the requested ones by XOR.
        final int offsetX = (flip & 1) != 0 ? sheet.frameData[frame + 2] + 0 : 0 - sheet.frameData[frame + 2];
        final int offsetY = (flip & 2) != 0 ? sheet.frameData[frame + 3] + 0 : 0 - sheet.frameData[frame + 3];
        this.frameFlip = sheet.frameData[frame + 4] & 0xf ^ flip;
        sheet.drawFrame(graphics, module, x - offsetX, y - offsetY, flip ^ sheet.frameData[frame + 4] & 0xf);
        this.frameAccum = (int) (this.frameAccum + GameEngine.frameDelta);
        while (this.frameAccum >= 70) {
            if (++this.frameCounter >= (sheet.frameData[frame + 1] & 0xff)) {
                if (++this.animStep >= sheet.frameCount(this.animId)) {
                    if (this.loop) {
                        this.frameCounter = 0;
                        this.animStep = 0;
                    } else {
                        --this.animStep;
                    }
                } else {
                    this.frameCounter = 0;
                }
            }
            this.frameAccum -= 70;
        }
        return this.animStep;
    }

    /**
     * Static actors are inert, so update and draw skip them; the engine is told.
     */
    final void makeStatic() {
        this.inert = true;
        GameEngine.onActorHidden();
    }

    /**
     * Compares the link id with the other actor's state[14], the record value stored by the NPC
     * constructor.
     */
    boolean isLinkedTo(final GameActor gameActor) {
        final int id = gameActor.state[14];
        return this.linkedId == id;
    }

    final void setFacing(final int dirLeft, final int dirVertical) {
        this.dirLeft = dirLeft;
        this.dirVertical = dirVertical;
    }

    /**
     * Applies a scripted event. Zones handle 10 (fire now), 11 (enable and re-arm) and 12
     * (disable) first. Events that end with break (20, 21, a successful 26 and 262) refresh the
     * actor afterwards; the others return at once.
     */
    final void handleEvent(final int event, final int arg1, final int arg2) {
        switch (this.type) {
            case 5:
            case 8:
                switch (event) {
                    case 10:
                        this.flags &= ~0x4000;
                        this.applyTrigger();
                        return;
                    case 11:
                        this.flags |= 0x1000;
                        this.flags &= ~0x4000;
                        return;
                    case 12:
                        this.flags &= ~0x1000;
                        return;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        switch (event) {
            case 20:
                this.inert = false;
                break;
            case 21:
                this.inert = true;
                break;
            case 22:
                this.suspended = true;
                return;
            case 23:
                this.suspended = false;
                return;
            case 24:
                this.type = 0;
                return;
            case 25:
                this.sheetKind = (byte) arg1;
                return;
            case 26:
                // Event 26 reapplies a style prop's saved variant: new frame and palette, the old
                // sheet's palettes dropped, then the palette masks rebuilt from every actor now
                // using the new sheet.
                if (this.type == 1 && (this.flags & 0x2000) != 0) {
                    int style = 0;
                    boolean found = false;
                    while (style < 8 && !found) {
                        if (GameEngine.styleSprites[style] == this.spriteIndex) {
                            found = true;
                        } else {
                            for (int v = 0; v < GameEngine.styleVariants[style].length; ++v) {
                                if (GameEngine.styleVariants[style][v].length > 2
                                        && GameEngine.styleSprites[GameEngine.styleVariants[style][v][2]] == this.spriteIndex) {
                                    found = true;
                                }
                            }
                        }
                        if (!found) {
                            ++style;
                        }
                    }
                    if (found) {
                        final byte variant = GameEngine.saveData[(style << 1) + 3100];
                        this.animStep = GameEngine.styleVariants[style][variant][0];
                        if ((this.flags & 0x200) != 0) {
                            ++this.animStep;
                        }
                        this.state[1] = GameEngine.styleVariants[style][variant][1];
                        final Sheet oldSheet = GameActor.sprites[this.spriteIndex];
                        for (int k = 0; k < oldSheet.paletteCount; ++k) {
                            oldSheet.releasePalette(k);
                        }
                        if (GameEngine.styleVariants[style][variant].length > 2) {
                            this.spriteIndex = GameEngine.styleSprites[GameEngine.styleVariants[style][variant][2]];
                        } else {
                            this.spriteIndex = GameEngine.styleSprites[style];
                        }
                        final Sheet newSheet = GameActor.sprites[this.spriteIndex];
                        int paletted = 0;
                        int used = 0;
                        for (int n = 0; n < GameEngine.gameVars[3]; ++n) {
                            final GameActor actor = GameEngine.actors[n];
                            if (actor != null && actor.spriteIndex == this.spriteIndex) {
                                // used collects the palettes of all actors on the sheet; paletted
                                // those with flag 0x400. Needed built palettes are built, the rest
                                // loaded.
                                used |= 1 << actor.state[1];
                                if ((actor.flags & 0x400) != 0) {
                                    paletted |= 1 << actor.state[1];
                                }
                            }
                        }
                        GameActor.flagsLo[this.spriteIndex] = used;
                        GameActor.multiFlags[this.spriteIndex] = paletted;
                        for (int p = 0; p < newSheet.paletteCount; ++p) {
                            if ((used >> p & 1) != 0) {
                                if ((paletted >> p & 1) != 0) {
                                    newSheet.buildPalette(p, 0, true);
                                } else {
                                    newSheet.loadPalette(p);
                                }
                            }
                        }
                        newSheet.paletteVersion = GameActor.pathVersion;
                        break;
                    }
                    return;
                }
                return;
            case 27:
                GameEngine.removeActor(this);
                return;
            case 131:
                this.dirLeft = arg1;
                this.dirVertical = arg2;
                return;
            case 262:
                switch (this.type) {
                    case 1:
                        // Event 262 sets the frame of a static prop or the animation of an
                        // animated one; a non-negative second argument also changes the palette.
                        this.animStep = arg1;
                        break;
                    case 2:
                    case 19:
                        this.setAnim(arg1);
                        break;
                    default:
                        break;
                }
                if (arg2 >= 0) {
                    this.state[1] = arg2;
                }
                break;
            default:
                return;
        }
        GameEngine.refreshActor(this);
    }

    /**
     * Type -1 draws from its own sheet, 7 from the effect sheet, 18 from the overlay sheet, and
     * everything else from the cache by spriteIndex.
     */
    public final Sheet currentSheet() {
        Sheet sheet;
        switch (this.type) {
            case -1:
                sheet = this.ownSheet;
                break;
            case 7:
                sheet = GameEngine.effectSprite;
                break;
            case 18:
                sheet = GameEngine.overlaySprite;
                break;
            default:
                sheet = GameActor.sprites[this.spriteIndex];
                break;
        }
        return sheet;
    }

    /**
     * Moves instantly, keeping the occupancy grid in step.
     */
    final void moveTo(final int x, final int y) {
        GameEngine.setOccupied(this.posX >> 4, this.posY >> 4, false);
        this.posX = x;
        this.posY = y;
        GameEngine.setOccupied(this.posX >> 4, this.posY >> 4, true);
    }

    /**
     * Starts a walk, saving the current state to resume unless it is a one-shot animation (6),
     * whose own saved state is kept.
     */
    final void moveAndIdle(final int x, final int y) {
        this.pathTo(x, y);
        if (this.state[15] != 6) {
            this.state[16] = this.state[15];
        }
        this.state[15] = 3;
    }

    /**
     * Plans a path from the current tile to the tile of (x, y) and restarts path consumption at
     * index 0. The pathfinder is built once with the map size and cells.
     */
    public final void pathTo(final int x, final int y) {
        final int fromX = this.posX >> 4;
        final int fromY = this.posY >> 4;
        final int toX = x >> 4;
        final int toY = y >> 4;
        if (this.path == null) {
            this.path = new PathFinder();
            this.path.init(GameEngine.mapWidth, GameEngine.mapHeight, GameEngine.mapCells, 10, 3, 0);
        }
        this.pathIndex = 0;
        final int startCol = GameEngine.toTileX(fromX, fromY);
        final int startRow = GameEngine.toTileY(fromX, fromY);
        final int endCol = GameEngine.toTileX(toX, toY);
        final int endRow = GameEngine.toTileY(toX, toY);
        // An occupied destination is freed during the search and marked again afterwards, so a
        // path can end on another actor's tile.
        final boolean occupied = GameEngine.isOccupied(toX, toY);
        if (occupied) {
            GameEngine.setOccupied(toX, toY, false);
        }
        // The search gets a direction hint from the current facing: 2 for left, 3 for right.
        final int direction = this.dirLeft == 1 ? 2 : 3;
        this.path.findPath(startCol, startRow, direction, endCol, endRow);
        if (occupied) {
            GameEngine.setOccupied(toX, toY, true);
        }
    }
}
