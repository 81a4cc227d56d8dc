/*
 * Keeps per-actor state for a sprite actor: a heading split into direction sectors, health kept
 * between -1 and maxHealth through clampValue, a label, a sound and up to six timers, plus a
 * static table of animation rows shared by every instance. registerLevel fills that table.
 * setAnimation looks up a row by id and passes its base animation, mode and scaled speed to
 * applyAnimFlags, which picks an offset and a flip from facingX, facingY or the variant, so
 * setHeadingAndTiles should run first when the flip must match a new heading. Timers armed by
 * setTimer fire in onPostUpdate and change health through onAnimChanged or onAdjust. initParts
 * fills child slots 0 to 2, which setPriority, onLoad and onFrameEnd forward to.
 */
package com.solsatra.android.GloftEA91.MCGzombiewood;

public class ActorUnit extends SpriteActor
    implements Sprite
{

    public ActorUnit(CellGrid cellgrid)
    {
        super(cellgrid);
    }

    /**
     * Drops the first five entries of the record and stores the rest under the key at its original
     * index 6, with the entry at original index 8 passed through scaleValue with 100. For example,
     * a 12-entry record becomes a 7-entry row keyed by record[6]. The table is created with 150
     * rows on first use, so keys must be 0..149, and a repeated key replaces the earlier row.
     */
    public static void registerLevel(short aword[])
    {
        short aword1[] = new short[aword.length - 5];
        for(int i = 0; i < aword1.length; i++)
            aword1[i] = aword[i + 5];

        short word0 = aword1[1];
        if(levelData == null)
            levelData = new short[150][];
        aword1[3] = (short) GameEngine.engine.scaleValue(aword1[3], 100);
        levelData[word0] = aword1;
    }

    /**
     * Stops the held sound only if there is one, then marks none held with -1 so updateSound and
     * later calls skip it.
     */
    private void stopSoundById()
    {
        if(soundId >= 0)
            Graphics.soundManager.stopSoundById(soundId);
        soundId = -1;
    }

    @Override
    public final Sprite getTarget()
    {
        // Slot 3 is the one setTargetPart fills.
        return (Sprite)getChild(3);
    }

    @Override
    protected final void paint()
    {
        super.paint();
        // The label stays until getSlotIndex goes negative; until then the host's drawer is called
        // at this actor's position with flag row 0.
        if(spriteKey != null)
        {
            if(getSlotIndex() < 0)
            {
                spriteKey = null;
            } else
            {
                int j = posX;
                int k = posY;
                int ai[] = GameEngine.engine.getFlagRow(0);
                ((Sprite)host).getDrawer().drawAt(j, 0, k, ai);
            }
        }
    }

    @Override
    public final int getDirection()
    {
        // Returns 4 whenever the actor is disabled or has no health left, otherwise the stance set
        // by setStance.
        return !isBlocked() ? 4 : (int) stance;
    }

    @Override
    public boolean isBlocked()
    {
        // Callers treat this as the alive test: setHealth can take health down to -1, and at 0 or
        // below this turns false.
        return enabled && health > 0;
    }

    @Override
    protected final void onFrameEnd()
    {
        // clearTimer calls this when timer 2 is cleared, the counterpart of onLoad, which setTimer
        // calls for timer 2.
        Sprite handler2 = (Sprite)getChild(1);
        if(handler2 != null)
            handler2.updateFrame();
    }

    @Override
    protected boolean canAct()
    {
        // Returning false means timer 5 in onPostUpdate never fires unless a subclass overrides
        // this.
        return false;
    }

    public final void setAnimation(int id, boolean loop, int variant, int speed)
    {
        // Id 0 clears the animation. Other ids reapply only when the id or variant changes, and
        // changed is true only for an id change.
        if(id == 0)
        {
            animId = (byte) id;
            animVariant = (byte) variant;
            setAnim(-1, false, 0);
        } else
        {
            int currentId = animId & 0xff;
            if(currentId != id || animVariant != variant)
            {
                boolean changed = currentId != id;
                // Row layout: entry 0 is the base animation, 2 the mode for applyAnimFlags and 3
                // the speed percent already scaled when the row was registered.
                short frames[] = levelData[id];
                animId = (byte) id;
                animVariant = (byte) variant;
                short baseAnim = frames[0];
                short mode = frames[2];
                short speedPercent = frames[3];
                applyAnimFlags(baseAnim, loop, GameEngine.engine.scaleSpeed(speed, speedPercent), mode, variant, changed);
            }
        }
    }

    /**
     * mode selects the behaviour: 1 plain; 2 flips when facingX is not 0; 4 offsets by cycleTable and
     * flips facing 2; 8 flips variants 3..5; 16 flips variants 5..11. Other values do nothing.
     */
    public final void applyAnimFlags(int anim, boolean loop, int speed, int mode, int variant, boolean restart)
    {
        if(mode == 1)
            applyAnim(anim, loop, speed, restart);
        if(mode == 2)
        {
            applyAnim(anim, loop, speed, restart);
            setFlagValue(facingX != 0);
        } else
        if(mode == 4)
        {
            byte facing = facingY;
            // facingY is the 4-sector value from setHeadingAndTiles, so it indexes cycleTable in
            // 0..3, and facing 2 is the one drawn flipped.
            int cycleOffset = cycleTable[facing];
            boolean flip = facing == 2;
            applyAnim(anim + cycleOffset, loop, speed, restart);
            setFlagValue(flip);
            // The animation is applied a second time after the flip flag is set.
            applyAnim(anim + cycleOffset, loop, speed, restart);
        } else
        if(mode == 8)
        {
            // Unlike modes 2 and 4, modes 8 and 16 take offset and flip from the caller's variant,
            // not from the heading.
            int mirrorOffset = mirrorTable[variant];
            boolean flip = variant >= 3 && variant <= 5;
            applyAnim(anim + mirrorOffset, loop, speed, restart);
            setFlagValue(flip);
        } else
        if(mode == 16)
        {
            int sequenceOffset = sequenceTable[variant];
            boolean flip = variant >= 5 && variant <= 11;
            applyAnim(anim + sequenceOffset, loop, speed, restart);
            setFlagValue(flip);
        }
    }

    @Override
    public final void setPriority(int level)
    {
        // Forwards to slot 0 only when initParts has filled it; otherwise nothing happens.
        Sprite handler2 = (Sprite)getChild(0);
        if(handler2 != null)
            handler2.setLevel(level);
    }

    @Override
    protected void onAnimChanged(int amount)
    {
        // Damage only lands while alive; for example health 30 and amount 50 calls setHealth(-20),
        // which clampValue brings to the lower bound -1.
        if(isBlocked())
        {
            super.onAnimChanged(amount);
            setHealth(health - amount);
        }
    }

    public void setLayer(int value)
    {
        layer = (byte) value;
    }

    public final void setHealth(int value)
    {
        // The bounds -1 and maxHealth are passed to clampValue before the result is narrowed to
        // short.
        health = (short) GameEngine.engine.clampValue(value, -1, maxHealth);
    }

    public final void setHeadingAndTiles(int angle)
    {
        // Only one wrap step is taken, so inputs within one wrapLength outside the range come back
        // in, and an angle equal to wrapLength is kept as is.
        if(angle > GameEngine.wrapLength)
            angle -= GameEngine.wrapLength;
        if(angle < 0)
            angle += GameEngine.wrapLength;
        heading = (short) angle;
        // Quantize the heading into 16, 8, 4 and 2 direction sectors
        int sector16 = GameEngine.headingOffset4 + angle >> 4;
        // Addition binds tighter than the shift, so this is (offset + angle) >> 4; a sum of 258
        // gives 16, which wraps to 0, and a negative sum floors and wraps up by 16.
        if(sector16 >= 16)
            sector16 -= 16;
        else
        if(sector16 < 0)
            sector16 += 16;
        // Same scheme with 32 units per sector, giving 0..7.
        int sector8 = GameEngine.headingOffset32 + angle >> 5;
        if(sector8 >= 8)
            sector8 -= 8;
        else
        if(sector8 < 0)
            sector8 += 8;
        // 64 units per sector, giving 0..3.
        int sector4 = GameEngine.headingOffset64 + angle >> 6;
        if(sector4 >= 4)
            sector4 -= 4;
        else
        if(sector4 < 0)
            sector4 += 4;
        // 128 units per sector, giving 0 or 1.
        int sector2 = angle + GameEngine.headingOffset128 >> 7;
        if(sector2 >= 2)
            sector2 -= 2;
        else
        if(sector2 < 0)
            sector2 += 2;
        // facingY feeds mode 4 of applyAnimFlags and is the variant callers pass to
        // setAnimationId; facingX feeds mode 2.
        tileX = (byte) sector16;
        setLayer(sector8);
        facingY = (byte) sector4;
        facingX = (byte) sector2;
    }

    public final void setAnimationId(int i, boolean flag, int j)
    {
        setAnimation(i, flag, j, GameEngine.defaultAnimSpeed);
    }

    @Override
    public void reset()
    {
        super.reset();
    }

    @Override
    public void stop()
    {
        // Only forgets the ids; unlike onDeactivate it does not call stopSoundById.
        super.stop();
        targetId = -1;
        soundId = -1;
    }

    /**
     * Each slot gets a fresh handler from the host, readied by a different init call: slot 0 by
     * initSlot, slot 1 by initAnim and slot 2 by initFrames.
     */
    protected final void initParts()
    {
        bounds = new int[4];
        rectB = new int[4];
        animSet = new int[4];
        pathTiles = new int[4];
        Sprite cellgrid = (Sprite)host;
        Sprite handler2 = (Sprite)cellgrid.acquireHandler(3);
        handler2.initSlot();
        attachSlot((GridNode)handler2, 0);
        Sprite handler2_1 = (Sprite)cellgrid.acquireHandler(3);
        handler2_1.initAnim();
        attachSlot((GridNode)handler2_1, 1);
        Sprite handler2_2 = (Sprite)cellgrid.acquireHandler(3);
        handler2_2.initFrames();
        attachSlot((GridNode)handler2_2, 2);
    }

    /**
     * setTimer calls this when timer 2 is armed; slot 1 must already be filled by initParts.
     */
    @Override
    protected void onLoad()
    {
        ((Sprite)getChild(1)).showEffect(5);
    }

    @Override
    public boolean isActive()
    {
        // An actor counts as active only while both it and the player are awake.
        return awake && Game.player.awake;
    }

    @Override
    public final void setStance(int value)
    {
        stance = (byte) value;
    }

    /**
     * Returns true when the box between this actor and the sprite hits no cell whose bits overlap
     * mask.
     */
    public final boolean hasClearPath(Sprite sprite, int mask)
    {
        int targetX = sprite.getCenterX();
        int targetY = sprite.getCenterY();
        int selfX = posX;
        int selfY = posY;
        // The row from getFlagRow(0) is filled in place by fillBounds and handed to queryCells as
        // the box.
        int bounds[] = GameEngine.engine.getFlagRow(0);
        // Bounding box between this actor and the target, widened by the margins
        int maxX;
        int minX;
        // When the target lies more than boundsMargin to one side, the box stops short of it by
        // the margin; with self x 100, target 300 and margin 20 it spans 100..280, and closer
        // targets span simply min..max.
        if(targetX - boundsMargin > selfX)
        {
            maxX = targetX - boundsMargin;
            minX = selfX;
        } else
        if(boundsMargin + targetX < selfX)
        {
            minX = boundsMargin + targetX;
            maxX = selfX;
        } else
        {
            minX = GameEngine.engine.lowerOf(selfX, targetX);
            maxX = GameEngine.engine.upperOf(selfX, targetX);
        }
        int maxY;
        int minY;
        if(targetY - stepSize > selfY)
        {
            maxY = targetY - stepSize;
            minY = selfY;
        } else
        if(stepSize + targetY < selfY)
        {
            minY = targetY + stepSize;
            maxY = selfY;
        } else
        {
            minY = GameEngine.engine.lowerOf(selfY, targetY);
            maxY = GameEngine.engine.upperOf(selfY, targetY);
        }
        GameEngine.engine.fillBounds(bounds, minX, minY, maxX, maxY);
        int hits = ((Sprite)host).queryCells(bounds);
        // Clear when no cell is hit or none of the hit bits match mask.
        return hits == 0 || (hits & mask) == 0;
    }

    @Override
    public void onDeactivate()
    {
        super.onDeactivate();
        stopSoundById();
        // Clearing every timer also runs onFrameEnd through clearTimer(2).
        for(int i = 0; i < 6; i++)
            clearTimer(i);

    }

    public final void updateSound()
    {
        // Nothing is sent while the actor is disabled or no sound id is held.
        if(enabled && soundId >= 0)
        {
            int volume = getSoundVolume();
            Graphics.soundManager.setSoundState(targetId, soundId, health, maxHealth, volume);
        }
    }

    @Override
    protected void onPostUpdate()
    {
        // Bit i of the mask arms timer i; its period is timers[i][0] times 1000 countdown units.
        // For example timers[0] = {2, 5} takes 5 health each 2000 units. Timers 1 and 4 are never
        // fired here.
        if((activeTimerMask & 1) != 0 && countdowns[0] <= 0)
        {
            int period = timers[0][0] * 1000;
            onAnimChanged(timers[0][1]);
            countdowns[0] = period;
        }
        if((activeTimerMask & 4) != 0 && countdowns[2] <= 0)
        {
            int period = timers[2][0] * 1000;
            countdowns[2] = period;
            onAnimChanged(timers[2][1]);
        }
        if((activeTimerMask & 8) != 0)
        {
            Sprite linked = Game.player.getLinked();
            // Timer 3 also waits while the actor is busy or the player's linked sprite is missing
            // or dying.
            if(!isBusy() && linked != null && !linked.isDying() && countdowns[3] <= 0)
            {
                int period = timers[3][0] * 1000;
                countdowns[3] = period;
                onAnimChanged(timers[3][1]);
            }
        }
        if(canAct() && (activeTimerMask & 0x20) != 0 && countdowns[5] <= 0)
        {
            int period = timers[5][0] * 1000;
            countdowns[5] = period;
            onAdjust(timers[5][1]);
        }
        super.onPostUpdate();
    }

    @Override
    public final void syncState()
    {
        super.syncState();
        if(spriteKey != null)
        {
            int screenX = getScreenX();
            int screenY = getScreenY();
            // The label is drawn only while the screen point lies on the screen, raised by
            // stepCount.
            if(GameEngine.engine.inRange(screenX, 0, Screen.width) && GameEngine.engine.inRange(screenY, 0, Screen.height))
                GameEngine.secondaryHost.drawLabel(spriteKey, screenX, screenY - stepCount);
        }
    }

    @Override
    public final void onMove(int labelId, int duration)
    {
        // A negative id clears the label; otherwise the lookup result is stored, which may be
        // null. The duration goes to setLabelTimer, whose value getSlotIndex reads back in
        // GuardUnit.
        if(labelId < 0)
            spriteKey = null;
        else
            spriteKey = Graphics.soundManager.findSpriteKey(labelId);
        setLabelTimer(duration);
    }

    public final void setTargetPart(Sprite sprite)
    {
        attachSlot((GridNode)sprite, 3);
    }

    public final void faceTarget(Sprite sprite)
    {
        int dx = sprite.getCenterX() - posX;
        int dy = sprite.getCenterY() - posY;
        setHeadingAndTiles(GameEngine.engine.headingTo(dx, dy));
    }

    public final short[] getAnimFrames()
    {
        // animId is stored as a byte, so & 0xff restores ids above 127; id 140 is stored as -116
        // and read back as 140.
        int id = animId & 0xff;
        return levelData[id];
    }

    @Override
    public final void onPoint(int i, int j)
    {
        // The previous sound is stopped before the new ids replace it.
        stopSoundById();
        targetId = (byte) i;
        soundId = (byte) j;
    }

    @Override
    public final void setTimer(int i, int j, int k)
    {
        // The table is created on first use; i must be 0..5.
        if(timers == null)
            timers = new byte[6][2];
        if(i == 2)
            onLoad();
        activeTimerMask |= 1 << i;
        timers[i][0] = (byte) j;
        timers[i][1] = (byte) k;
        // Arming starts a full period at once, so setTimer(0, 3, 10) first deals 10 damage after
        // 3000 units.
        countdowns[i] = timers[i][0] * 1000;
    }

    @Override
    public final void clearTimer(int i)
    {
        // Does nothing until setTimer has created the table; the countdown is left as it was.
        if(timers != null)
        {
            if(i == 2)
                onFrameEnd();
            activeTimerMask &= ~(1 << i);
            timers[i][0] = 0;
            timers[i][1] = 0;
        }
    }

    @Override
    protected void onAdjust(int i)
    {
        // Adds i through setHealth, so the result is clamped the same way as damage.
        setHealth(health + i);
    }

    /**
     * Animation rows by id, filled by registerLevel; setAnimation and getAnimFrames index it with
     * animId.
     */
    public static short levelData[][];
    public static int speedLimit = 0;
    public static int spriteOffsetX = 0;
    public static int spriteOffsetY = 0;
    public static int chaseRange = 0;
    public static int tileWidth = 0;
    public static int gridStep = 0;
    public static int reachRadius = 0;
    public static int halfHeight = 0;
    public static int halfWidth = 0;
    short heading;
    byte animId;
    protected int animSet[];
    public int frameIndices[];
    protected int pathTiles[];
    byte facingX;
    byte facingY;
    public String spriteKey;
    /**
     * Per timer: [0] is the period in units of 1000 countdown ticks, [1] the amount applied when
     * it fires.
     */
    byte timers[][];
    byte layer;
    byte tileX;
    short health = 100;
    short maxHealth = 100;
    /**
     * -1 means no sound is held; onPoint sets both ids and stopSoundById resets soundId.
     */
    private byte targetId = -1;
    private byte soundId = -1;
    /**
     * Bit i set means timer i is armed; onPostUpdate checks bits 0, 2, 3 and 5.
     */
    private int activeTimerMask = 0;
    byte stance = 0;
    protected byte state = -1;
    byte animVariant = -1;
}
