/*
 * Manages a fixed pool of 300 reusable display actors, each free while its state is -1, and eight
 * doubly linked lists kept in order by a key built from layer, Y and X. Factory methods take the
 * first free pool entry, pass their arguments through a shared scratch array into initState, which
 * sets the fields for the chosen state code, and then insert the actor into a list. updateAll runs
 * each listed actor's state logic once per frame, freeing it when an animation, timer or curve
 * ends, and renderList draws one list in key order. initPool must run before any factory, since
 * obtainFree reads each pool entry's state.
 */
package com.solsatra.android.GloftEA91.MCGbubble;

final class Actor implements LayoutIndices
{
    /**
     * Scratch buffer shared by all factories: each fills it and hands it to initState, so its
     * contents belong only to the most recent call.
     */
    private static int[] obtain_sharedArgs = new int[8];
    /**
     * Heads of eight lists kept in ascending sortKey order; actors link to their neighbors through
     * next and prev.
     */
    static Actor[] listHeads = new Actor[8];
    /**
     * Fixed pool filled by initPool; an entry is free whenever its state is -1.
     */
    static Actor[] pool = new Actor[300];
    /**
     * Start point of the state-3 curve.
     */
    static int homeX;
    /**
     * Start Y of the state-3 curve, used whichever start X is chosen.
     */
    static int homeY;
    Actor next;
    private Actor prev;
    /**
     * Index of the list holding this actor, or -1 when it is in none; unlink uses it to find the
     * head to update.
     */
    private int listIndex;
    int posX;
    int posY;
    /**
     * Animator frame at which triggerSounds fires soundId once, or -1 when nothing is pending.
     */
    private int triggerFrame;
    private int triggerFrame2;
    private int endSoundId;
    private int nextAnim;
    private int nextAnimMode;
    private int soundId;
    /**
     * Behavior code: -1 free, 100 animating, 101 animating before switching to nextAnim, 1 engine
     * slot, 2 attached marker, 3 curve flight, 4 floating image, 5 drawn path.
     */
    private int state;
    private int animMode;
    /**
     * Bit 0x1 lets resortList move the actor, 0x4 skips drawing in states 100 and 101, and 0x8
     * stops the animator advancing.
     */
    private int flags;
    private int resourceId;
    /**
     * Top part of the sort key; in state 3 it also counts elapsed time from 0 to 1000.
     */
    private int layer;
    /**
     * Control point of the state-3 curve, or drawing values passed through unchanged in state 5.
     */
    private int ctrlX;
    private int ctrlY;
    private int depth;
    /**
     * Elapsed time of a state-4 actor, compared against 1000 and 1500.
     */
    private int timer;
    private int targetX;
    private int targetY;
    private int imageId;
    private int extraParam;
    private int extraParam2;
    /**
     * Per-actor animation player created in initPool; factories attach it to a scene and render
     * copies posX and posY into it.
     */
    SoundManager animator;

    public Actor() {
        super();
        this.listIndex = -1;
    }

    /**
     * Spawns a state-4 floating image at (x, y) in list 1; it blinks, then drifts up and frees
     * itself after 1500 time units.
     */
    public static Actor createBasic(final int imageId, final int x, final int y) {
        final Actor allocate = obtainFree();
        Actor.obtain_sharedArgs[0] = x;
        Actor.obtain_sharedArgs[1] = y;
        Actor.obtain_sharedArgs[2] = imageId;
        allocate.initState(4, Actor.obtain_sharedArgs);
        allocate.listIndex = -1;
        allocate.prev = null;
        allocate.next = null;
        insertIntoList(allocate, 1);
        return allocate;
    }

    public static Actor spawn(final Scene scene, final int depth, final int x, final int y, final int frame, final int layer, final int animMode, final int listIndex) {
        return spawnFull(scene, depth, x, y, frame, layer, animMode, listIndex, 0);
    }

    /**
     * Spawns a state-100 animated actor; animMode decides what happens at the animation's end: 10
     * frees it, 20 keeps firing endSoundId on the last frame, 30 fires it once.
     */
    public static Actor spawnFull(final Scene scene, final int depth, final int x, final int y, final int frame, final int layer, final int animMode, final int listIndex, final int endSoundId) {
        final Actor allocate = obtainFree();
        Actor.obtain_sharedArgs[0] = x;
        Actor.obtain_sharedArgs[1] = y;
        Actor.obtain_sharedArgs[2] = layer;
        allocate.initState(100, Actor.obtain_sharedArgs);
        allocate.depth = depth;
        allocate.animMode = animMode;
        allocate.animator.attach(scene);
        final SoundManager animator = allocate.animator;
        // x and y are read back from the scratch array to seed the animator's position before the
        // first render.
        final int startX = Actor.obtain_sharedArgs[0];
        final int startY = Actor.obtain_sharedArgs[1];
        animator.posX = startX;
        animator.posY = startY;
        // Mode 20 passes -1 as play's second argument and every other mode passes 1;
        // playAnimationFrom, setAnimFrame and the state-101 switch follow the same rule.
        if (animMode == 20) {
            allocate.animator.play(frame, -1);
        }
        else {
            allocate.animator.play(frame, 1);
        }
        // A negative listIndex leaves the actor active but in no list, so updateAll and renderList
        // never reach it.
        allocate.listIndex = -1;
        allocate.next = null;
        allocate.prev = null;
        if (listIndex >= 0) {
            insertIntoList(allocate, listIndex);
        }
        allocate.endSoundId = endSoundId;
        return allocate;
    }

    /**
     * Creates a state-2 marker for list 6 whose X and Y come from the projectile's resourceId and
     * layer fields and whose layer is spawnFrame.
     */
    public static Actor spawnAttached(final Projectile projectile, final int spawnFrame, final Projectile linkedTarget) {
        final Actor allocate = obtainFree();
        Actor.obtain_sharedArgs[0] = projectile.resourceId;
        Actor.obtain_sharedArgs[1] = projectile.layer;
        Actor.obtain_sharedArgs[2] = spawnFrame;
        allocate.initState(2, Actor.obtain_sharedArgs);
        final Actor findSlot = Engine.findSlot(allocate);
        allocate.listIndex = -1;
        allocate.prev = null;
        allocate.next = null;
        // If findSlot returns an actor and the projectile's stored spawnFrame is at most the new
        // one, the new actor is freed at once and the projectile is unchanged; otherwise the
        // projectile takes the new frame and target, any found actor is freed and the new one
        // joins list 6, so the returned actor may already be free.
        if (findSlot != null && projectile.spawnFrame <= spawnFrame) {
            deactivate(allocate);
        }
        else {
            projectile.linkedTarget = linkedTarget;
            projectile.spawnFrame = spawnFrame;
            if (findSlot == null) {
                insertIntoList(allocate, 6);
            }
            else {
                deactivate(findSlot);
                insertIntoList(allocate, 6);
            }
        }
        return allocate;
    }

    /**
     * Loads fields for the given state from array; an unknown state code leaves the actor free
     * with state -1.
     */
    private void initState(final int state, final int[] array) {
        this.state = state;
        switch (this.state) {
            default: {
                this.state = -1;
                return;
            }
            case 100: {
                this.posX = array[0];
                this.posY = array[1];
                this.layer = array[2];
                this.flags = 0;
                this.triggerFrame = -1;
                this.triggerFrame2 = -1;
                return;
            }
            case 1: {
                this.posX = array[0];
                this.posY = array[1];
                this.layer = array[2];
                // A negative slot from Engine.allocSlot leaves the actor free, which createAtFrame
                // checks before listing it.
                this.resourceId = Engine.allocSlot(this.posX, this.posY, array[3], -1, this.state);
                if (this.resourceId < 0) {
                    this.resourceId = -1;
                    this.state = -1;
                }
                return;
            }
            case 2: {
                this.posX = array[0];
                this.posY = array[1];
                this.layer = array[2];
                return;
            }
            case 4: {
                this.posX = array[0];
                this.posY = array[1];
                this.layer = 1100;
                this.imageId = array[2];
                this.targetX = this.posX;
                this.targetY = this.posY;
                Engine.layers[2].show(Engine.imageFor(this.imageId), null);
                // Keeps the drawn X at least edge away from both screen sides; Scene.width 100 and
                // margin 4 give edge 56, so on a 320-wide screen x 30 becomes 56 and x 300 becomes
                // 264.
                final int edge = (Scene.width >> 1) + Engine.margin + 2;
                if (this.targetX < edge) {
                    this.targetX = edge;
                }
                else if (this.targetX > Engine.screenWidth - edge) {
                    this.targetX = Engine.screenWidth - edge;
                }
                this.timer = 0;
                return;
            }
            // Curve toward (array[1], array[2]); array[0] equal to 2 starts at X 0, any other
            // value at homeX.
            case 3: {
                this.targetX = array[1];
                this.targetY = array[2];
                if (array[0] == 2) {
                    this.posX = 0;
                }
                else {
                    this.posX = Actor.homeX;
                }
                this.posY = Actor.homeY;
                // The control point sits a quarter of the way from start toward target in X and a
                // quarter back from target toward start in Y; start (0, 400) and target (200, 100)
                // give (50, 175).
                this.ctrlX = this.posX + (this.targetX - this.posX >> 2);
                this.ctrlY = this.targetY - (this.targetY - this.posY >> 2);
                // layer serves as the curve's elapsed time here, starting at 0.
                this.layer = 0;
                return;
            }
            case 5: {
                this.posX = array[0];
                this.posY = array[1];
                this.layer = array[2];
                this.ctrlX = array[3];
                this.ctrlY = array[4];
                this.depth = array[5];
                this.extraParam2 = array[6];
                this.extraParam = array[7];
                return;
            }
        }
    }

    /**
     * Walks past every actor with a smaller key, so the new actor goes before any with an equal
     * key; with keys 5, 7, 9, inserting 7 lands between 5 and the old 7.
     */
    private static void insertIntoList(final Actor actor, final int index) {
        actor.listIndex = index;
        Actor prev = null;
        Actor current = Actor.listHeads[index];
        while (current != null && actor.sortKey() > current.sortKey()) {
            prev = current;
            current = current.next;
        }
        actor.prev = prev;
        actor.next = current;
        if (prev == null) {
            Actor.listHeads[index] = actor;
        }
        else {
            prev.next = actor;
        }
        if (current != null) {
            current.prev = actor;
        }
    }

    /**
     * The state check makes repeat calls do nothing; an engine slot, if held, is freed and cleared
     * before resourceId returns to -1.
     */
    public static void deactivate(final Actor actor) {
        if (actor != null && actor.state != -1) {
            actor.state = -1;
            actor.unlink();
            if (actor.animator != null) {
                actor.animator.reset();
            }
            if (actor.resourceId >= 0) {
                Engine.freeSlot(actor.resourceId);
                Engine.clearSlotState(actor.resourceId);
                actor.resourceId = -1;
            }
        }
    }

    /**
     * Switches to plain animation without touching the animator or the queued next animation.
     */
    public static void setAnimMode(final Actor actor, final int animMode) {
        actor.state = 100;
        actor.animMode = animMode;
    }

    public static void playAnimation(final Actor actor, final int frame, final int animMode) {
        playAnimationFrom(actor, frame, animMode, true);
    }

    /**
     * Restarts frame at index 0 and, unless nextAnim is -1, queues nextAnim in nextAnimMode for
     * when it reaches its last frame; it also clears both sounds and lets the animator advance
     * again.
     */
    public static void playAnimationLoop(final Actor actor, final int frame, final int animMode, final int nextAnim, final int nextAnimMode) {
        if (actor != null) {
            actor.soundId = 0;
            actor.endSoundId = 0;
            playAnimationFrom(actor, frame, animMode, true);
            setAnimFrame(actor, frame, 0);
            actor.animMode = animMode;
            actor.nextAnim = nextAnim;
            actor.nextAnimMode = nextAnimMode;
            if (actor.nextAnim != -1) {
                actor.state = 101;
            }
            if (actor != null) {
                actor.flags &= ~8;
            }
        }
    }

    public static void setNextAnim(final Actor actor, final int nextAnim, final int nextAnimMode) {
        actor.nextAnim = nextAnim;
        actor.nextAnimMode = nextAnimMode;
        actor.state = 101;
    }

    /**
     * State is left as it is, so an actor in state 101 still switches on its last frame, now to
     * animation -1.
     */
    public static void clearNextAnim(final Actor actor) {
        actor.nextAnim = -1;
        actor.nextAnimMode = -1;
    }

    /**
     * Mode 10 makes the actor free itself once the new animation is done.
     */
    public static void attachScene(final Actor actor, final Scene scene, final int frame) {
        actor.animator.attach(scene);
        playAnimationFrom(actor, frame, 10, true);
    }

    /**
     * When frame is already current and restart is set, play(-1, 1) runs first so the following
     * play call finds a different current index.
     */
    public static void playAnimationFrom(final Actor actor, final int frame, final int animMode, final boolean restart) {
        actor.state = 100;
        actor.animMode = animMode;
        if (frame == actor.animator.currentIndex && restart) {
            actor.animator.play(-1, 1);
        }
        if (animMode == 20) {
            actor.animator.play(frame, -1);
        }
        else {
            actor.animator.play(frame, 1);
        }
    }

    /**
     * visible true clears bit 0x4 so states 100 and 101 are drawn; false sets it so they are
     * skipped.
     */
    public static void setFrozen(final Actor actor, final boolean visible) {
        if (actor != null) {
            if (visible) {
                actor.flags &= 0xFFFFFFFB;
            }
            else {
                actor.flags |= 0x4;
            }
        }
    }

    static void destroyAllInList(final int listIndex) {
        while (Actor.listHeads[listIndex] != null) {
            deactivate(Actor.listHeads[listIndex]);
        }
    }

    static void updateAll() {
        for (int i = 0; i < 8; ++i) {
            Actor next;
            // next is saved first because updateFrame may free the actor, which clears its links.
            for (Actor actor = Actor.listHeads[i]; actor != null; actor = next) {
                next = actor.next;
                actor.updateFrame();
            }
        }
    }

    // Deactivates the actors of every list.
    static void renderAll() {
        for (int i = 0; i < 8; ++i) {
            destroyAllInList(i);
        }
    }

    /**
     * Draws from head to tail, so actors with smaller sort keys are drawn first.
     */
    static void renderList(final int listIndex) {
        for (Actor actor = Actor.listHeads[listIndex]; actor != null; actor = actor.next) {
            actor.render();
        }
    }

    /**
     * Only list 1 actors with bit 0x1 set whose Y breaks order with a neighbor are reinserted;
     * after that the walk continues from the actor's new position.
     */
    static void resortList() {
        for (Actor actor = Actor.listHeads[1]; actor != null; actor = actor.next) {
            if ((actor.flags & 0x1) != 0x0 && ((actor.next != null && actor.posY > actor.next.posY) || (actor.prev != null && actor.posY < actor.prev.posY))) {
                // Saved because unlink resets listIndex to -1.
                final int listIndex = actor.listIndex;
                actor.unlink();
                insertIntoList(actor, listIndex);
            }
        }
    }

    /**
     * Packs layer, clamped Y and clamped X with shifts of 20 and 10; layer 2, Y 3 and X 4 give
     * 2097152 + 3072 + 4 = 2100228.
     */
    private int sortKey() {
        return (this.layer << 20) + (Engine.clampIndex(this.posY) << 10) + Engine.clampIndex(this.posX);
    }

    /**
     * Must run before any factory, since obtainFree reads each entry's state and factories use its
     * animator.
     */
    public static void initPool() {
        for (int i = 0; i < 300; ++i) {
            Actor.pool[i] = new Actor();
            Actor.pool[i].animator = new SoundManager();
            Actor.pool[i].soundId = 0;
            Actor.pool[i].listIndex = -1;
            Actor.pool[i].next = null;
            Actor.pool[i].prev = null;
            Actor.pool[i].state = -1;
            Actor.pool[i].resourceId = -1;
        }
    }

    public static void releasePool() {
        for (int i = 0; i < 300; ++i) {
            deactivate(Actor.pool[i]);
        }
    }

    /**
     * Linear scan returning the first free entry, or null when all 300 are in use.
     */
    private static Actor obtainFree() {
        int i = 0;
        Actor actor = null;
        while (i < 300 && actor == null) {
            if (Actor.pool[i].state == -1) {
                actor = Actor.pool[i];
            }
            ++i;
        }
        return actor;
    }

    /**
     * Removes the head of list 6 and returns it still active, or null when the list is empty.
     */
    static Actor popFirst() {
        final Actor actor = Actor.listHeads[6];
        if (actor != null) {
            actor.unlink();
        }
        return actor;
    }

    static boolean isListEmpty() {
        return Actor.listHeads[6] == null;
    }

    /**
     * Spawns a state-5 actor in list 4 that render hands to Engine.drawProjectile; extraParam is
     * fixed at 32.
     */
    public static Actor createPath(final int x, final int y, final int ctrlX, final int ctrlY, final int depth, final int extraParam2, final int layer) {
        final Actor allocate = obtainFree();
        Actor.obtain_sharedArgs[0] = x;
        Actor.obtain_sharedArgs[1] = y;
        Actor.obtain_sharedArgs[2] = layer;
        Actor.obtain_sharedArgs[3] = ctrlX;
        Actor.obtain_sharedArgs[4] = ctrlY;
        Actor.obtain_sharedArgs[5] = depth;
        Actor.obtain_sharedArgs[6] = extraParam2;
        Actor.obtain_sharedArgs[7] = 32;
        allocate.initState(5, Actor.obtain_sharedArgs);
        allocate.listIndex = -1;
        allocate.prev = null;
        allocate.next = null;
        insertIntoList(allocate, 4);
        return allocate;
    }

    /**
     * Splices the actor out, moving the list head to next when it was first; an actor in no list
     * only has its links cleared.
     */
    private void unlink() {
        if (this.listIndex >= 0) {
            if (this.prev != null) {
                this.prev.next = this.next;
            }
            else {
                Actor.listHeads[this.listIndex] = this.next;
            }
            if (this.next != null) {
                this.next.prev = this.prev;
            }
        }
        this.listIndex = -1;
        this.prev = null;
        this.next = null;
    }

    /**
     * depth is set before initState because state 1 does not set it; when no engine slot is
     * allocated the actor stays free and unlisted but is still returned.
     */
    public static Actor createAtFrame(final int imageId, final int depth, final int x, final int y, final int layer, final int listIndex) {
        final Actor allocate = obtainFree();
        Actor.obtain_sharedArgs[0] = x;
        Actor.obtain_sharedArgs[1] = y;
        Actor.obtain_sharedArgs[2] = layer;
        Actor.obtain_sharedArgs[3] = imageId;
        allocate.depth = depth;
        allocate.initState(1, Actor.obtain_sharedArgs);
        if (allocate.resourceId >= 0) {
            allocate.listIndex = -1;
            allocate.prev = null;
            allocate.next = null;
            insertIntoList(allocate, listIndex);
        }
        return allocate;
    }

    final void updateFrame() {
        // The animator advances by Engine.frameDelta unless bit 0x8 is set.
        if (this.animator != null && (this.flags & 0x8) == 0x0) {
            this.animator.update(Engine.frameDelta);
        }
        switch (this.state) {
            case 100: {
                if (this.animator == null) {
                    return;
                }
                switch (this.animMode) {
                    // Mode 10 fires endSoundId and frees the actor once the animation is done.
                    case 10: {
                        this.triggerSounds();
                        if (this.animator.isDone()) {
                            Engine.fireTrigger(this.endSoundId);
                            deactivate(this);
                            return;
                        }
                        break;
                    }
                    // Mode 20 keeps the actor alive and fires endSoundId on every update spent on
                    // the last frame.
                    case 20: {
                        this.triggerSounds();
                        if (this.animator.getFrameCount() - 1 == this.animator.frame) {
                            Engine.fireTrigger(this.endSoundId);
                            return;
                        }
                        break;
                    }
                    // Mode 30 stays alive and clears endSoundId after firing, so later updates
                    // pass 0.
                    case 30: {
                        this.triggerSounds();
                        if (this.animator.isDone()) {
                            Engine.fireTrigger(this.endSoundId);
                            this.endSoundId = 0;
                            return;
                        }
                        break;
                    }
                }
                break;
            }
            case -1: {
                // A freed actor still found in a list removes itself.
                this.unlink();
                break;
            }
            case 1: {
                // Frees the actor once the engine reports its slot no longer busy.
                if (this.resourceId >= 0 && !Engine.isSlotBusy(this.resourceId)) {
                    deactivate(this);
                }
                break;
            }
            case 101: {
                if (this.animator == null) {
                    return;
                }
                this.triggerSounds();
                // On the last frame the actor drops to state 100 and plays nextAnim under
                // nextAnimMode.
                if (this.animator.getFrameCount() - 1 == this.animator.frame) {
                    this.state = 100;
                    this.animMode = this.nextAnimMode;
                    if (this.animMode == 20) {
                        this.animator.play(this.nextAnim, -1);
                        return;
                    }
                    this.animator.play(this.nextAnim, 1);
                }
                break;
            }
            case 3: {
                // Time accumulates in layer; past 1000 the actor spawns a state-1 actor at the
                // target in list 1 and frees itself.
                this.layer += Engine.frameDelta;
                if (this.layer > 1000) {
                    createAtFrame(Engine.makeSpawnId(2, 5), 0, this.targetX, this.targetY, 0, 1);
                    deactivate(this);
                    return;
                }
                // Progress is elapsed time scaled to 0..256, so 500 gives 128; Engine.stepPosition
                // returns the point through resultX and resultY.
                Engine.stepPosition(this.posX, this.posY, this.ctrlX, this.ctrlY, this.targetX, this.targetY, (this.layer << 8) / 1000);
                this.posX = Engine.resultX;
                this.posY = Engine.resultY;
                break;
            }
            case 4: {
                this.timer += Engine.frameDelta;
                if (this.timer > 1500) {
                    deactivate(this);
                    return;
                }
                // After 1000, targetY sits above posY by (timer - 1000) * 16 / 500: 1250 gives 8,
                // reaching 16 at 1500, when the actor is freed.
                if (this.timer > 1000) {
                    this.targetY = this.posY - (this.timer - 1000 << 4) / 500;
                }
                break;
            }
            default: {
            }
        }
    }

    public final void render() {
        switch (this.state) {
            case 100:
            case 101: {
                // When bit 0x4 is clear, the scene layer for depth is cleared, the position copied
                // into the animator, and the animator applied.
                if ((this.flags & 0x4) == 0x0) {
                    this.animator.target.clearLayer(this.depth);
                    final SoundManager animator = this.animator;
                    final int posX = this.posX;
                    final int posY = this.posY;
                    animator.posX = posX;
                    animator.posY = posY;
                    this.animator.apply();
                }
                break;
            }
            case 1: {
                Engine.playSlot(this.resourceId, this.depth);
                break;
            }
            case 3: {
                // Drawn the same way as state 100, but without the bit 0x4 check.
                this.animator.target.clearLayer(this.depth);
                final SoundManager animator2 = this.animator;
                final int posX2 = this.posX;
                final int posY2 = this.posY;
                animator2.posX = posX2;
                animator2.posY = posY2;
                this.animator.apply();
                break;
            }
            case 4: {
                // Up to 1000 the image blinks on bit 0x100 of timer, so 300 is drawn and 600 is
                // not; afterward it is always drawn.
                if (this.timer <= 1000 && (this.timer & 0x100) == 0x0) {
                    return;
                }
                Engine.layers[2].show(Engine.spriteKind, Engine.imageFor(this.imageId), this.targetX, this.targetY, 3, true);
                break;
            }
            case 5: {
                Engine.drawProjectile(this.posX, this.posY, this.ctrlX, this.ctrlY, this.depth, this.extraParam2, this.extraParam);
                break;
            }
            default: {}
        }
    }

    public static final void setSoundId(final Actor actor, final int soundId, final int triggerFrame) {
        if (actor != null) {
            // The cast keeps only the low 16 bits, so values outside the short range wrap.
            actor.soundId = (short)soundId;
            actor.triggerFrame = triggerFrame;
        }
    }

    private void triggerSounds() {
        // Each trigger fires once: its frame resets to -1 afterward, and soundId is cleared.
        if (this.triggerFrame == this.animator.frame) {
            Engine.fireTrigger(this.soundId);
            this.soundId = 0;
            this.triggerFrame = -1;
        }
        if (this.triggerFrame2 == this.animator.frame) {
            Engine.fireTrigger(0);
            this.triggerFrame2 = -1;
        }
    }

    public static void setPosition(final Actor actor, final int posX, final int posY) {
        actor.posX = posX;
        actor.posY = posY;
    }

    public static Scene getScene(final Actor actor) {
        return actor.animator.target;
    }

    public static void setEndSound(final Actor actor, final int endSoundId) {
        actor.endSoundId = endSoundId;
    }

    /**
     * Same as deactivate.
     */
    public static void recycle(final Actor actor) {
        deactivate(actor);
    }

    /**
     * index is applied through setFrame after play selects the animation.
     */
    public static void setAnimFrame(final Actor actor, final int frame, final int index) {
        if (actor != null) {
            if (actor.animMode == 20) {
                actor.animator.play(frame, -1);
            }
            else {
                actor.animator.play(frame, 1);
            }
            actor.animator.setFrame(index);
        }
    }

    /**
     * Re-arms state 101 only when the queued animation or mode changes, so repeat calls with the
     * same value do not undo a finished switch to state 100.
     */
    public static void setLoopAnim(final Actor actor, final int nextAnim) {
        if (actor.nextAnim != nextAnim || actor.nextAnimMode != 20) {
            actor.nextAnim = nextAnim;
            actor.nextAnimMode = 20;
            actor.state = 101;
        }
    }

    public static void setDepth(final Actor actor, final int depth) {
        if (actor != null) {
            actor.depth = depth;
        }
    }

    public static int getX(final Actor actor) {
        return actor.posX;
    }

    public static int getY(final Actor actor) {
        return actor.posY;
    }

    // Stops the animator from advancing.
    public static void hide(final Actor actor) {
        if (actor != null) {
            actor.flags |= 0x8;
        }
    }

    /**
     * Returns the animator's current animation index, the value playAnimationFrom compares
     * against.
     */
    public static int getAnimFrame(final Actor actor) {
        return actor.animator.currentIndex;
    }
}
