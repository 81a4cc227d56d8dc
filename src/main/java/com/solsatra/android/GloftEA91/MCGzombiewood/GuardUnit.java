/*
 * Drives an actor of kind 55 through a state machine in onPostUpdate, configured from spawnParams
 * in onStateChanged, which sets state 0. In state 0, once countdowns[6] has run out and
 * shouldAbort is false, spawnParams[15] picks one of three behaviours: move toward the player
 * (state 5), follow a chain of sprites from spawnParams[10] to spawnParams[11] (state 1, with 2, 6
 * or 7 while an action runs), or hold the sprite named by spawnParams[16] (state 8). prepare ends
 * state 5 by either walking back through the point list in scratch (state 9) or calling
 * returnToHome. Slot 5 holds the current chain target, slot 6 the focus target and slot 4 an extra
 * handler. countdowns[6] is the action cooldown, countdowns[7] the hit timer and countdowns[8] the
 * label timer.
 */
package com.solsatra.android.GloftEA91.MCGzombiewood;

final public class GuardUnit extends ActorUnit
{
    public static int attackRange;
    public static int aggroRange;
    public static int sightRange;

    /**
     * Animation ids indexed by a target's attack kind or action kind, so those kinds must be 0..7.
     */
    private static int[] animFrames = { 122, 120, 121, 123, 124, 125, 126, 127 };
    /**
     * Filled by queryBounds in prepare; scratch[0] is the index of the next x,y pair, which
     * stopSound reads.
     */
    private short[] scratch;
    /**
     * Counts the steps taken in state 9; it resets only on reaching 5, not when the walk ends
     * early.
     */
    private int idleCounter;

    static
    {
        int[] colors = { 1175278, 16744703, 16755251 };
    }

    public GuardUnit(CellGrid cellgrid)
    {
        super(cellgrid);
        idleCounter = 0;
    }

    /**
     * Slot 5, filled by startChase.
     */
    private Sprite getTarget2()
    {
        return (Sprite) getChild(5);
    }

    /**
     * Enters state 9 and moves renderer 0 to the pair at scratch[scratch[0]], converted to world
     * coordinates by the map sprite. The duration is entry 4 of animation 122's row shifted left
     * by 10, so an entry of 3 gives 3072.
     */
    public void stopSound()
    {
        state = 9;
        Sprite actorsprite = getMapSprite();
        int x = actorsprite.toWorldX(scratch[scratch[0]]);
        int y = actorsprite.toWorldY(scratch[scratch[0] + 1]);
        setHeadingAndTiles(GameEngine.engine.headingTo(x - posX, y - posY));
        setAnimationId(122, true, facingY);
        int duration = getAnimFrames()[4] << 10;
        renderers[0].moveTo(x, y, duration, true);
    }

    private void engageOrRetreat()
    {
        Sprite target = getTarget2();
        if(target != null)
        {
            short routeEnd = spawnParams[11];
            // At the chain's end the guard registers with the player and goes idle; state 3 is set
            // after returnToHome because that call sets state 0.
            if(((GridNode)target).getDataId() == routeEnd)
            {
                Game.player.addTarget(this);
                returnToHome();
                state = 3;
            } else
            {
                // Otherwise it moves on to the next sprite in the chain; with no slot-5 target
                // nothing changes.
                approachTarget(target.getNextTarget());
            }
        }
    }

    private void returnToHome()
    {
        state = 0;
        faceTarget(Game.player);
        setAnimationId(121, true, facingY);
        resetTarget();
    }

    private void releaseTarget()
    {
        Sprite linked = Game.player.getLinked();
        if(linked != null)
            linked.unlink(this);
        // Stance goes back to 0, so getDirection reports 0 while still alive.
        stance = 0;
    }

    private void updateMode()
    {
        // The cell under the guard changes its team: while team 3, cells 10, 12 and 0 give teams
        // 1, 2 and 0, and from any other team cell 8 gives team 3. shouldAbort compares teams, so
        // this decides whether pursuit goes on.
        int i = getMapSprite().getCellValue(posX, posY);
        if(team == 3)
        {
            switch(i)
            {
            default:
                break;

            case 10:
                team = 1;
                setAnimIndex(5);
                break;

            case 12:
                team = 2;
                setAnimIndex(5);
                break;

            case 0:
                team = 0;
                setAnimIndex(5);
                break;
            }
        } else
        if(i == 8)
        {
            team = 3;
            setAnimIndex(5);
        }
    }

    private boolean shouldAbort()
    {
        Player2 player2 = Game.player;
        // Pursuit stops when the player is dead, farther than aggroRange, on another team, or when
        // the host reports the guard's position as contained.
        if(player2.isDead)
            return true;
        if(SpriteActor.distance(this, Game.player) > aggroRange)
            return true;
        if(player2.team != team)
            return true;
        Sprite cellgrid = (Sprite)host;
        return cellgrid.containsPoint(posX, posY);
    }

    /**
     * Sets slot 6 first, then slot 5; onSlotClaimed passes null for both.
     */
    private void startChase(Sprite target)
    {
        setupAttack(target);
        attachSlot((GridNode)target, 5);
    }

    private void setupAttack(Sprite target)
    {
        attachSlot((GridNode)target, 6);
    }

    private void approachTarget(Sprite target)
    {
        // A null target leaves slots and state unchanged.
        if(target != null)
        {
            startChase(target);
            int attackKind = target.getAttackKind();
            int windup = target.getWindup();
            faceTarget(target);
            int x = target.getCenterX();
            int y = target.getCenterY();
            // The attack kind picks the animation from animFrames, and renderer 0 reaches the
            // target's center in the target's windup time.
            setAnimationId(animFrames[attackKind], true, facingY);
            renderers[0].moveTo(x, y, windup, true);
            state = 1;
        }
    }

    @Override
    public final void resetState()
    {
        // Removes the guard from the same two host lists that onFinish inserts it into.
        host.remove((GridNode)this, 0);
        host.remove((GridNode)this, 18);
    }

    @Override
    public final void deactivate()
    {
        super.deactivate();
        setFlagValue(false);
    }

    @Override
    public final void updateLogic()
    {
        // Needs slots 0 to 2 from initParts; slot 0 is placed spriteOffsetX right of the guard and
        // spriteOffsetY lower in y, slots 1 and 2 on it.
        paint();
        int x = posX;
        int z = posZ;
        int y = posY;
        int partY = y - spriteOffsetY;
        Sprite part1 = (Sprite)getChild(1);
        Sprite part2 = (Sprite)getChild(2);
        Sprite part0 = (Sprite)getChild(0);
        part2.setPosition(x, z, y);
        part0.setPosition(spriteOffsetX + x, posZ, partY);
        part1.setPosition(x, z, y);
        updateSound();
    }

    @Override
    public final Renderer[] getParts()
    {
        // Each call returns a new one-element array wrapping this guard.
        partsRequested = true;
        return (new Renderer[] {
            new Renderer(this)
        });
    }

    @Override
    public final Sprite getParts2()
    {
        return null;
    }

    @Override
    public final Sprite getNextLink()
    {
        // While countdowns[7] is positive, as after the 200 set by onLink, the guard offers no
        // link.
        return countdowns[7] > 0 ? null : this;
    }

    @Override
    public final void prepare()
    {
        super.prepare();
        // Only state 5, the move toward the player, is checked here, and only while alive.
        if(isBlocked() && 5 == state)
        {
            int cell = getMapSprite().getCellValue(posX, posY);
            switch(cell)
            {
            case 0:
            case 23:
            case 24:
            case 25:
                return;

            case 1:
            case 11:
            case 13:
                // Decrements cell, so cells 1, 11 and 13 continue only for teams 0, 10 and 12.
                if(team == --cell)
                    break;
                return;

            default:
                break;
            }
            setAnimationId(cellX, snap, cellY);
            Sprite target = (Sprite)getChild(6);
            if(target != null)
            {
                int fromX = cellX;
                int fromY = cellY;
                int targetX = target.getCenterX();
                int targetY = target.getCenterY();
                // The focus target counts as reached only when the cellX, cellY point lies within
                // halfWidth and halfHeight of its center as inRange decides; then a positive count
                // in scratch[0] starts the state 9 walk, anything else sends the guard home.
                if(GameEngine.engine.inRange(fromX, targetX - halfWidth, halfWidth + targetX))
                {
                    if(GameEngine.engine.inRange(fromY, targetY - halfHeight, halfHeight + targetY))
                    {
                        getMapSprite().queryBounds(fromX, fromY, targetX, targetY, targetX - halfWidth, targetY - halfHeight, halfWidth << 1, halfHeight << 1, scratch);
                        if(scratch[0] > 0)
                            stopSound();
                        else
                            returnToHome();
                    } else
                    {
                        returnToHome();
                    }
                } else
                {
                    returnToHome();
                }
            }
        }
    }

    @Override
    public final int getKind()
    {
        return 1;
    }

    @Override
    protected final void onAnimChanged(int i)
    {
        super.onAnimChanged(i);
        if(!isBlocked())
        {
            // A hit that ends its life forces health to -1 and drops the player's link.
            setHealth(-1);
            releaseTarget();
        }
    }

    @Override
    public final void setLabelTimer(int i)
    {
        // Shares countdowns[8] with getSlotIndex, so paint drops the label once it goes negative.
        countdowns[8] = i;
    }

    @Override
    public final int getPriority()
    {
        return 0;
    }

    @Override
    public final void onRelease()
    {
        // Nothing is cleared until the guard has loaded; slots 0 and 2 are cleared before
        // syncState and slot 1 after it.
        if(isLoaded)
        {
            Sprite part1 = (Sprite)getChild(1);
            Sprite part2 = (Sprite)getChild(2);
            ((Sprite)getChild(0)).clearSlot();
            part2.clearSlot();
            syncState();
            part1.clearSlot();
        }
    }

    @Override
    public final void onSlotClaimed()
    {
        super.onSlotClaimed();
        switch(kind)
        {
        default:
            break;

        case 55:
            returnToHome();
            // The 3000 cooldown makes state 0 wait before choosing a behaviour, and slots 5 and 6
            // are emptied.
            countdowns[6] = 3000;
            startChase((Sprite)null);
            break;
        }
    }

    @Override
    public final void onPrepare()
    {
        // initParts must fill slots 0 to 2 before super.onPrepare; nine timers cover countdowns
        // 0..8 used here, and scratch holds 101 entries for queryBounds.
        setStateSlots(7);
        initParts();
        super.onPrepare();
        Sprite handler2 = (Sprite)getMapSprite().acquireHandler(3);
        handler2.setup();
        attachSlot((GridNode)handler2, 4);
        setTimerCount(9);
        scratch = new short[101];
    }

    @Override
    public final void onDeactivate()
    {
        super.onDeactivate();
        // Pushes slot 0 to level 99.
        setPriority(99);
    }

    @Override
    protected final void onPostUpdate()
    {
        super.onPostUpdate();
        switch(kind)
        {
        default:
            break;

        case 55:
            int countdown = countdowns[7];
            // Negative countdowns[7] shows the flag; otherwise bit 7 decides, so from 200 (bit 7
            // set) it stays hidden until the count falls below 128.
            setFlagActive(countdown < 0 ? true : (countdown & 0x80) == 0);
            switch(state)
            {
            default:
                break;

            case 0:
                if(countdowns[6] <= 0 && !shouldAbort())
                {
                    switch(spawnParams[15])
                    {
                    default:
                        break;

                    case 1:
                    {
                        Player2 player2 = Game.player;
                        // The player must be at least sightRange away; the guard then heads to the
                        // player's current position with the same duration rule as stopSound.
                        if(!player2.isDead && SpriteActor.distance(this, player2) >= sightRange)
                        {
                            setupAttack(player2);
                            faceTarget(player2);
                            setAnimationId(122, true, facingY);
                            int duration = getAnimFrames()[4] << 10;
                            renderers[0].moveTo(player2.posX, player2.posY, duration, true);
                            state = 5;
                        }
                        break;
                    }

                    case 2:
                    {
                        short routeId = spawnParams[10];
                        short routeEnd = spawnParams[11];
                        if(routeId > 0 && routeEnd > 0)
                        {
                            Sprite target = getTarget2();
                            // The chain starts from the sprite whose id is spawnParams[10] unless
                            // slot 5 already holds a target; state 1 is kept only if a target was
                            // found.
                            approachTarget(target == null ? (Sprite)host.findByX(routeId, 7) : target);
                            if(getTarget2() != null)
                                state = 1;
                        }
                        break;
                    }

                    case 3:
                    {
                        // spawnParams[16] names the held sprite, which state 8 releases when
                        // shouldAbort turns true.
                        state = 8;
                        short heldId = spawnParams[16];
                        Sprite held = (Sprite)host.findByX(heldId, 7);
                        faceTarget(held);
                        setAnimationId(127, true, facingY);
                        held.startAttack();
                        break;
                    }
                    }
                }
                break;

            case 1:
                if(shouldAbort())
                {
                    returnToHome();
                } else
                {
                    Sprite target = getTarget2();
                    int dx = target.getCenterX() - posX;
                    int dy = target.getCenterY() - posY;
                    // In range, a positive cooldown starts an action: kind 5 goes to state 6 and
                    // passes the cooldown to the held sprite as its windup, kind 6 to state 7 and
                    // any other kind to state 2; a cooldown of 0 moves on to the next chain sprite
                    // at once.
                    if(GameEngine.engine.distanceBetween(dx, dy) < attackRange)
                    {
                        int cooldown = getTarget2().getCooldown();
                        if(cooldown > 0)
                        {
                            int actionKind = getTarget2().getActionKind();
                            countdowns[6] = cooldown;
                            if(actionKind == 5)
                            {
                                state = 6;
                                int heldId = getTarget2().getTargetId();
                                Sprite held = (Sprite)host.findByX(heldId, 7);
                                faceTarget(held);
                                held.setWindup(cooldown);
                            } else
                            if(actionKind == 6)
                                state = 7;
                            else
                                state = 2;
                            setAnimationId(animFrames[actionKind], true, facingY);
                        } else
                        {
                            engageOrRetreat();
                        }
                    } else
                    if(running)
                        approachTarget(target);
                }
                // Runs on every state 1 tick, so a team change can make the next shouldAbort true.
                updateMode();
                break;

            case 2:
                // Waits for the action cooldown, then moves along the chain.
                if(countdowns[6] <= 0)
                    engageOrRetreat();
                break;

            case 4:
                // Returns home once the hit timer has gone negative.
                if(countdowns[7] < 0)
                    returnToHome();
                break;

            case 5:
            {
                updateMode();
                Player2 player3 = Game.player;
                if(!shouldAbort())
                {
                    int distance = SpriteActor.distance(this, player3);
                    // Stays in state 5 only while no abort applies, running is false and the
                    // player is at least half of sightRange away; with sightRange 200, a distance
                    // of 90 ends it. Otherwise it performs the returnToHome steps inline.
                    if(!running && distance >= sightRange >> 1)
                        break;
                }
                faceTarget(Game.player);
                setAnimationId(121, true, facingY);
                resetTarget();
                state = 0;
                break;
            }

            case 6:
            {
                int heldId = getTarget2().getTargetId();
                Sprite held = (Sprite)host.findByX(heldId, 7);
                // Waits until the held sprite reports ready, then finishes the hold and moves on.
                if(held != null && held.isReady())
                {
                    held.finishHold();
                    engageOrRetreat();
                }
                break;
            }

            case 7:
                // After the cooldown, the held sprite is claimed and attached at the guard's
                // position before the chain advances.
                if(countdowns[6] < 0)
                {
                    int heldId = getTarget2().getTargetId();
                    Sprite held = (Sprite)host.findByX(heldId, 7);
                    if(held != null)
                    {
                        held.onSlotClaimed();
                        held.attachAt(posX, posZ, posY);
                    }
                    engageOrRetreat();
                }
                break;

            case 8:
                if(shouldAbort())
                {
                    returnToHome();
                    short word4 = spawnParams[16];
                    ((Sprite)host.findByX(word4, 7)).releaseHold();
                }
                break;

            case 9:
                getChild(6);
                // While running, each pass steps scratch[0] back by one pair and walks to it; the
                // guard goes home once the index is negative or five steps have been taken.
                if(running)
                    if(idleCounter < 5)
                    {
                        idleCounter++;
                        scratch[0] -= 2;
                        if(scratch[0] < 0)
                            returnToHome();
                        else
                            stopSound();
                    } else
                    {
                        idleCounter = 0;
                        returnToHome();
                    }
                break;
            }
            break;
        }
    }

    @Override
    public final int getSlotIndex()
    {
        // The label timer from setLabelTimer; 0x7fffffff from onStateChanged keeps it from going
        // negative.
        return countdowns[8];
    }

    @Override
    protected final void onPrepareFrame()
    {
        int i = posX;
        int j = posY;
        placeBounds(bounds, i, j);
    }

    @Override
    public final void onFinish()
    {
        host.insert(this, 0);
        host.insert(this, 18);
    }

    @Override
    public final void onStateChanged()
    {
        setupSlots(1);
        switch(kind)
        {
        default:
            break;

        case 55:
            // spawnParams fields: 14 team, 7 animation index, 9 health, 13 stance, 6 flag, 5 start
            // animation, 8 enabled, 12 label id, 17 start frame. maxHealth is set before setHealth
            // so the clamp uses the new maximum.
            setAnimSet(1, 3);
            team = (byte) spawnParams[14];
            setAnimIndex(spawnParams[7] + 0);
            short word2 = spawnParams[9];
            maxHealth = word2;
            setHealth(word2);
            stance = (byte) spawnParams[13];
            if(spawnParams[6] == 0)
                setFlagActive(false);
            else
                setFlagActive(true);
            setAnim(spawnParams[5], true, GameEngine.defaultAnimSpeed);
            if(spawnParams[8] == 0)
                enabled = false;
            else
                enabled = true;
            // A label already present is kept; a new one found here gets a timer of 0x7fffffff so
            // it stays drawn.
            if(spriteKey == null)
            {
                short word6 = spawnParams[12];
                spriteKey = Graphics.soundManager.findSpriteKey(word6);
                if(spriteKey != null)
                    countdowns[8] = 0x7fffffff;
            }
            setStartFrame(spawnParams[17]);
            state = 0;
            break;
        }
    }

    @Override
    public final int[] getBounds()
    {
        return bounds;
    }

    @Override
    public final void onLink(Sprite attacker)
    {
        if(isBlocked())
        {
            // Damage only lands while alive; a surviving hit starts the 200-tick hit timer that
            // getNextLink and the flag in onPostUpdate read.
            int i = attacker.getDamage();
            setHealth(health - i);
            GameEngine.primaryHost.playEffect(41);
            if(!isBlocked())
                releaseTarget();
            else
                countdowns[7] = 200;
        }
    }

    @Override
    public final int[] getRectB()
    {
        return null;
    }

    @Override
    public final boolean canLink(Sprite other)
    {
        boolean flag;
        // Only sprites in categories 0, 5 and 9 may link.
        switch(other.getCategory())
        {
        case 0:
        case 5:
        case 9:
            flag = true;
            break;

        default:
            flag = false;
            break;
        }
        return flag;
    }
}
