package com.solsatra.android.GloftEA91.MCGzombiewood;

public class ActorUnit extends SpriteActor
    implements Sprite
{

    public ActorUnit(CellGrid cellgrid)
    {
        super(cellgrid);
    }

    /**
     * Drops the first 5 entries. Entry 1 of the rest is the id and must be 0..149; entry 3 is
     * rescaled by 100. A repeated id overwrites the earlier record, e.g. 12 inputs give a 7-entry
     * record.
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

    private void stopSoundById()
    {
        // -1 marks no sound.
        if(soundId >= 0)
            Graphics.soundManager.stopSoundById(soundId);
        soundId = -1;
    }

    @Override
    public final Sprite getTarget()
    {
        return (Sprite)getChild(3);
    }

    @Override
    protected final void paint()
    {
        super.paint();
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
        // 4 whenever dead or disabled; otherwise the stored stance.
        return !isBlocked() ? 4 : (int) stance;
    }

    @Override
    public boolean isBlocked()
    {
        // True means enabled with health above 0; health floors at -1.
        return enabled && health > 0;
    }

    @Override
    protected final void onFrameEnd()
    {
        Sprite handler2 = (Sprite)getChild(1);
        if(handler2 != null)
            handler2.updateFrame();
    }

    @Override
    protected boolean canAct()
    {
        return false;
    }

    public final void setAnimation(int i, boolean flag, int j, int k)
    {
        // Id 0 clears the animation. Other ids reapply only when the id or variant changes, and
        // flag1 is true only for an id change.
        if(i == 0)
        {
            animId = (byte) i;
            animVariant = (byte) j;
            setAnim(-1, false, 0);
        } else
        {
            int i1 = animId & 0xff;
            if(i1 != i || animVariant != j)
            {
                boolean flag1 = i1 != i;
                // The id must have been registered through registerLevel: [0] base anim, [2] mode,
                // [3] speed.
                short aword[] = levelData[i];
                animId = (byte) i;
                animVariant = (byte) j;
                short l = aword[0];
                short j2 = aword[2];
                short k2 = aword[3];
                applyAnimFlags(l, flag, GameEngine.engine.scaleSpeed(k, k2), j2, j, flag1);
            }
        }
    }

    /**
     * k selects the mode: 1 plain; 2 flips when facingX is not 0; 4 offsets by cycleTable and
     * flips facing 2; 8 flips variants 3..5; 16 flips variants 5..11. Other values do nothing.
     */
    public final void applyAnimFlags(int i, boolean flag, int j, int k, int l, boolean flag1)
    {
        if(k == 1)
            applyAnim(i, flag, j, flag1);
        if(k == 2)
        {
            applyAnim(i, flag, j, flag1);
            setFlagValue(facingX != 0);
        } else
        if(k == 4)
        {
            byte l1 = facingY;
            int i2 = cycleTable[l1];
            boolean flag5 = l1 == 2;
            applyAnim(i + i2, flag, j, flag1);
            setFlagValue(flag5);
            // Applied a second time after the flip flag is set.
            applyAnim(i + i2, flag, j, flag1);
        } else
        if(k == 8)
        {
            int k1 = mirrorTable[l];
            boolean flag6 = l >= 3 && l <= 5;
            applyAnim(i + k1, flag, j, flag1);
            setFlagValue(flag6);
        } else
        if(k == 16)
        {
            int l2 = sequenceTable[l];
            boolean flag7 = l >= 5 && l <= 11;
            applyAnim(i + l2, flag, j, flag1);
            setFlagValue(flag7);
        }
    }

    @Override
    public final void setPriority(int i)
    {
        Sprite handler2 = (Sprite)getChild(0);
        if(handler2 != null)
            handler2.setLevel(i);
    }

    @Override
    protected void onAnimChanged(int i)
    {
        if(isBlocked())
        {
            super.onAnimChanged(i);
            setHealth(health - i);
        }
    }

    public void setLayer(int i)
    {
        layer = (byte) i;
    }

    public final void setHealth(int i)
    {
        // Clamps to -1..maxHealth, e.g. 150 with max 100 becomes 100.
        health = (short) GameEngine.engine.clampValue(i, -1, maxHealth);
    }

    public final void setHeadingAndTiles(int i)
    {
        // Wraps only once, so the input must lie within one wrapLength of the range.
        if(i > GameEngine.wrapLength)
            i -= GameEngine.wrapLength;
        if(i < 0)
            i += GameEngine.wrapLength;
        heading = (short) i;
        // Quantize the heading into 16, 8, 4 and 2 direction sectors
        int l = GameEngine.headingOffset4 + i >> 4;
        // Addition binds before the shift, so this is (offset + heading) >> 4. With a zero offset,
        // heading 100 gives sector 6 of 16, 3 of 8, 1 of 4 and 0 of 2.
        if(l >= 16)
            l -= 16;
        else
        if(l < 0)
            l += 16;
        int k2 = GameEngine.headingOffset32 + i >> 5;
        if(k2 >= 8)
            k2 -= 8;
        else
        if(k2 < 0)
            k2 += 8;
        int k1 = GameEngine.headingOffset64 + i >> 6;
        if(k1 >= 4)
            k1 -= 4;
        else
        if(k1 < 0)
            k1 += 4;
        int l2 = i + GameEngine.headingOffset128 >> 7;
        if(l2 >= 2)
            l2 -= 2;
        else
        if(l2 < 0)
            l2 += 2;
        tileX = (byte) l;
        setLayer(k2);
        facingY = (byte) k1;
        facingX = (byte) l2;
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
        super.stop();
        targetId = -1;
        soundId = -1;
    }

    /**
     * Slots 0, 1 and 2 must be attached before getChild(0..2) is used by setPriority, onLoad,
     * onFrameEnd or updateLogic.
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

    @Override
    protected void onLoad()
    {
        ((Sprite)getChild(1)).showEffect(5);
    }

    @Override
    public boolean isActive()
    {
        // Active only while both this actor and the player are awake.
        return awake && Game.player.awake;
    }

    @Override
    public final void setStance(int i)
    {
        stance = (byte) i;
    }

    public final boolean hasClearPath(Sprite sprite, int i)
    {
        int j = sprite.getCenterX();
        int k = sprite.getCenterY();
        int j1 = posX;
        int k1 = posY;
        int ai[] = GameEngine.engine.getFlagRow(0);
        // Bounding box between this actor and the target, widened by the margins
        int maxX;
        int minX;
        // When the target is more than boundsMargin away, the box stops that margin short of it,
        // e.g. target 100, margin 10, self 50 gives 50..90.
        if(j - boundsMargin > j1)
        {
            maxX = j - boundsMargin;
            minX = j1;
        } else
        if(boundsMargin + j < j1)
        {
            minX = boundsMargin + j;
            maxX = j1;
        } else
        {
            minX = GameEngine.engine.lowerOf(j1, j);
            maxX = GameEngine.engine.upperOf(j1, j);
        }
        int maxY;
        int minY;
        if(k - stepSize > k1)
        {
            maxY = k - stepSize;
            minY = k1;
        } else
        if(stepSize + k < k1)
        {
            minY = k + stepSize;
            maxY = k1;
        } else
        {
            minY = GameEngine.engine.lowerOf(k1, k);
            maxY = GameEngine.engine.upperOf(k1, k);
        }
        GameEngine.engine.fillBounds(ai, minX, minY, maxX, maxY);
        int l3 = ((Sprite)host).queryCells(ai);
        // Clear when no cell is hit or none of the hit bits match mask i.
        return l3 == 0 || (l3 & i) == 0;
    }

    @Override
    public void onDeactivate()
    {
        super.onDeactivate();
        stopSoundById();
        for(int i = 0; i < 6; i++)
            clearTimer(i);

    }

    public final void updateSound()
    {
        if(enabled && soundId >= 0)
        {
            int i1 = getSoundVolume();
            Graphics.soundManager.setSoundState(targetId, soundId, health, maxHealth, i1);
        }
    }

    @Override
    protected void onPostUpdate()
    {
        // Timer slots 0 and 2 deal timers[i][1] damage every timers[i][0] × 1000 countdown units;
        // slots 1 and 4 are not ticked here.
        if((activeTimerMask & 1) != 0 && countdowns[0] <= 0)
        {
            int i = timers[0][0] * 1000;
            onAnimChanged(timers[0][1]);
            countdowns[0] = i;
        }
        if((activeTimerMask & 4) != 0 && countdowns[2] <= 0)
        {
            int j = timers[2][0] * 1000;
            countdowns[2] = j;
            onAnimChanged(timers[2][1]);
        }
        if((activeTimerMask & 8) != 0)
        {
            Sprite linked = Game.player.getLinked();
            // Slot 3 fires only when idle and the player is linked to a living sprite.
            if(!isBusy() && linked != null && !linked.isDying() && countdowns[3] <= 0)
            {
                int k = timers[3][0] * 1000;
                countdowns[3] = k;
                onAnimChanged(timers[3][1]);
            }
        }
        // Slot 5 adjusts health only in subclasses whose canAct returns true.
        if(canAct() && (activeTimerMask & 0x20) != 0 && countdowns[5] <= 0)
        {
            int l1 = timers[5][0] * 1000;
            countdowns[5] = l1;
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
            int i = getScreenX();
            int j = getScreenY();
            if(GameEngine.engine.inRange(i, 0, Screen.width) && GameEngine.engine.inRange(j, 0, Screen.height))
                GameEngine.secondaryHost.drawLabel(spriteKey, i, j - stepCount);
        }
    }

    @Override
    public final void onMove(int i, int j)
    {
        // A negative id removes the label.
        if(i < 0)
            spriteKey = null;
        else
            spriteKey = Graphics.soundManager.findSpriteKey(i);
        setLabelTimer(j);
    }

    public final void setTargetPart(Sprite sprite)
    {
        attachSlot((GridNode)sprite, 3);
    }

    public final void faceTarget(Sprite sprite)
    {
        int k = sprite.getCenterX() - posX;
        int j1 = sprite.getCenterY() - posY;
        setHeadingAndTiles(GameEngine.engine.headingTo(k, j1));
    }

    public final short[] getAnimFrames()
    {
        int i = animId & 0xff;
        return levelData[i];
    }

    @Override
    public final void onPoint(int i, int j)
    {
        // The previous sound is stopped before the new ids replace it. Both are stored as bytes.
        stopSoundById();
        targetId = (byte) i;
        soundId = (byte) j;
    }

    @Override
    public final void setTimer(int i, int j, int k)
    {
        // Storage is created on first use; i must be 0..5. Slot 2 also shows effect 5 on part 1,
        // undone by clearTimer.
        if(timers == null)
            timers = new byte[6][2];
        if(i == 2)
            onLoad();
        activeTimerMask |= 1 << i;
        timers[i][0] = (byte) j;
        timers[i][1] = (byte) k;
        countdowns[i] = timers[i][0] * 1000;
    }

    @Override
    public final void clearTimer(int i)
    {
        // Does nothing until a timer has been set.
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
        setHealth(health + i);
    }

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
    byte timers[][];
    byte layer;
    byte tileX;
    short health = 100;
    short maxHealth = 100;
    private byte targetId = -1;
    private byte soundId = -1;
    private int activeTimerMask = 0;
    byte stance = 0;
    /**
     * -1 until onStateChanged sets state 0.
     */
    protected byte state = -1;
    byte animVariant = -1;
}
