/*
 * Game unit that handles numeric commands from entities, paints a marker and red bar over its
 * target, and chooses its next logic state. The static fields are shared by all instances: coins,
 * a fire charge, timers and flags. handleCommand turns the sender's params into coins, timed
 * states through addStateTime, ammo or logic changes. checkAutoFire, onTrigger and advanceScene
 * together decide which logic id follows a trigger, based on input sequences and the terrain
 * ahead.
 */
package com.solsatra.android.GloftEA91.MCGwildwestguns;

import javax.microedition.controls.Graphics;

public final class GameScreen extends Unit
{
    static boolean triggerFlag = false;
    static int bonusCounter = 0;
    static int coins = 0;
    static Unit2 selectedUnit = null;
    static boolean lockFlag = false;
    static int cooldown = 0;
    /**
     * The height of the bar drawn by paintOverlay; resetFireCharge sets it back to 25.
     */
    static int fireCharge = 25;
    static int specialTimer = 0;
    static short shortTimer;
    static short[][] shortGrid;
    static Unit2 pendingUnit;
    public static boolean pauseFlag;

    static void spendCoins()
    {
        GameEngine.updateScore();
        // Subtracts 10 after GameEngine.updateScore has run.
        coins -= 10;
        return;
    }

    static void clearPauseFlag()
    {
        pauseFlag = false;
        return;
    }

    static boolean isPaused()
    {
        return pauseFlag;
    }

    final void paintOverlay(Graphics g)
    {
        if ((logicId == 1015) || (logicId == 1016))
        {
        	if (targetEntity != null)
        	{
        		// Positions are fixed-point with 8 fractional bits
        		GameEngine.spriteTable[1][0x4].drawCell(g, 0x105, (targetEntity.posX >> 8) + 25, (targetEntity.posY >> 8) - 50, 0);
        		g.setColor(0xff0000);
        		// fireCharge * 50 / 50 equals fireCharge, so a charge of 25 draws a 5-wide bar, 25
        		// pixels tall, ending one pixel above the target's y.
        		g.fillRect((targetEntity.posX >> 8) + 26, (targetEntity.posY >> 8) - 1 - fireCharge * 50 / 50, 5, fireCharge * 50 / 50);
        	}
        }
    }

    public final void handleCommand(GameEntity sender, int command)
    {
        int bonusState;
        int stateId;
        short amount;
        switch (command)
        {
            case 21:
                GameEngine.startEvent(28);
                break;
            case 1010:
                stateId = -1;
                // params[4] selects the reward and params[5] holds its amount. An amount rolled
                // here is written back, so later commands from the same sender reuse it.
                switch (((Unit2)sender).params[4])
                {
                    case 0:
                        amount = ((Unit2)sender).params[5];
                        if (amount <= 0)
                        {
                            amount = (short)GLLib.random(40, 100);
                            ((Unit2)sender).params[5] = amount;
                        }
                        stateId = -1;
                        coins = amount + coins;
                        return;
                    // Kinds 1 and 2 both map to state 2; unknown kinds return with no effect.
                    case 1:
                        stateId = 2;
                        break;
                    case 2:
                        stateId = 2;
                        break;
                    case 3:
                        stateId = 3;
                        break;
                    case 4:
                        stateId = 4;
                        break;
                    case 5:
                        stateId = 5;
                        break;
                    case 6:
                        stateId = 6;
                        break;
                    case 7:
                        stateId = 7;
                        break;
                    case 8:
                        stateId = 8;
                        break;
                    default:
                        stateId = -1;
                        return;
                }
                amount = ((Unit2)sender).params[5];
                // States 7 and 8 always get 1. Other states roll GLLib.random(2, 5) on difficulty 0
                // and GLLib.random(5, 10) otherwise.
                if (amount <= 0)
                    if (7 != stateId && 8 != stateId)
                    {
                        if (GameEngine.difficulty == 0)
                        {
                            amount = (short)GLLib.random(2, 5);
                            ((Unit2)sender).params[5] = amount;
                        } else
                        {
                            amount = (short)GLLib.random(5, 10);
                            ((Unit2)sender).params[5] = amount;
                        }
                    } else
                    {
                        amount = 1;
                        ((Unit2)sender).params[5] = 1;
                    }
                // For example, kind 3 on difficulty 0 with no stored amount adds a roll of
                // GLLib.random(2, 5) to state 3.
                addStateTime(stateId, amount);
                break;
            case 1012:
                bonusState = -1;
                // Maps kind n to state n + 2 for 0, 1, 2, 4, 5 and 6. Kind 3 falls to default and
                // returns; kind 7 only sets specialTimer.
                switch (((Unit2)sender).params[4])
                {
                    case 0:
                        bonusState = 2;
                        break;
                    case 1:
                        bonusState = 3;
                        break;
                    case 2:
                        bonusState = 4;
                        break;
                    case 4:
                        bonusState = 6;
                        break;
                    case 5:
                        bonusState = 7;
                        break;
                    case 6:
                        bonusState = 8;
                        break;
                    case 7:
                        bonusState = -1;
                        specialTimer = 100;
                        break;
                    default:
                        bonusState = -1;
                        return;
                }
                if (bonusState != -1)
                {
                    if (7 == bonusState || 8 == bonusState)
                        addStateTime(bonusState, 1);
                    else
                        addStateTime(bonusState, 10);
                }
                break;
            case 2000:
                // Adds 2 and caps at maxAmmo; for example, 9 with a cap of 10 becomes 10.
                ammo += 2;
                if (ammo > maxAmmo)
                {
                    ammo = maxAmmo;
                }
                break;
            case 2001:
                setLogic(1009);
                break;
            case 2002:
                setLogic(0);
                clearActions();
                break;
            default:
                break;
        }
    }

    final boolean canFire()
    {
    	// In logic 1009 the blocked check is skipped; ammo and the 0x20000000 flag still apply.
    	return ammo > 0 && !hasFlag(0x20000000) && (logicId == 1009 || !isBlocked());
    }

    /**
     * Only a unit with no leaderUnit reads input. A found sequence sets actionDelay and becomes
     * state. Any change of sequence, including to none, resets GameEngine.sequenceStep. Input is
     * reset on every read.
     */
    final boolean checkAutoFire()
    {
        boolean bRet = false;

        if (leaderUnit == null)
        {
            int sequenceId = GameEngine.getInputSequence(0xFF);
            
            bRet = (sequenceId != -1);
            if (bRet)
            {
            	actionDelay = 1536;
            }
            resetInput();
            if (sequenceId != state)
            {
            	GameEngine.sequenceStep = 0;
            }
            if (sequenceId != -1)
            {
                state = sequenceId;
            }
        }
        return bRet;
    }
    
    /**
     * The escape check goes first; a matched sequence advances the scene, otherwise logic 0 is
     * set.
     */
    final void onTrigger()
    {
    	if(checkEscape())
    		return;
    	
    	if(checkAutoFire())
    	{
    		advanceScene();
    		return;
    	}
    	setLogic(0);
    }
    /**
     * Requires a non-null targetEntity. Menus are closed, setting logic 1005, before the target
     * starts action 3.
     */
    final void resetFireCharge()
    {
    	fireCharge = 25;
    	closeUnitMenus();
    	targetEntity.startAction(3);
    }
    final boolean canPlaceUnit()
    {
    	// Requires a target within actionRange that is not of kind 28, while this unit is not
    	// acting.
    	return targetEntity != null && isWithinRangeOf((GameEntity)targetEntity,(int)actionRange) && !isActing() && targetEntity.kind != 28;
    }
    /**
     * Sets logic 1005 and closes the shared Unit2.openMenu by giving it logic -2. A kind-102
     * stateTarget with a partner gets event 1002 and its partner event 28. stateTarget must be
     * non-null.
     */
    final void closeUnitMenus()
    {
		setLogic(1005);
		if(Unit2.openMenu != null)
		{
			Unit2.openMenu.setLogic(-2);
			Unit2.openMenu = null;
		}
			
		if(stateTarget.partner != null)
		{
			if(stateTarget.kind == 102)
			{
				stateTarget.sendEvent(1002);
				stateTarget.partner.sendEvent(28);
			}
		}
    }
    public final void advanceScene()
    {
        int nextLogic = 1;

        if (hasTarget && terrainType == 17)
            nextLogic = 1034;
        if (terrainType == 17)
        {
            // Fixed-point position to tile coordinates, 20 pixels per tile
            int mSX = (getOffsetX(5120) >> 8) / 20; 
            int mSY = (getOffsetY(5120) >> 8) / 20;
			// Off the map, the logic is left unchanged; notice 30 is shown only when
			// checkBlockedEscape returns true. On the map, the next logic falls back to 1.
			if(GameEngine.getTileType(mSX,mSY) != 17)
			{
				if (isOutOfMap(mSX,mSY))
	            {
					if(checkBlockedEscape())
						GameEngine.showNotice(30);
	                return;
	            }
	            else
	            {
	            	nextLogic = 1;
	            }
			}
        }
        // Setting the logic only when it differs avoids re-entering the current one.
        if (nextLogic != logicId)
        	setLogic(nextLogic);
    }
}
