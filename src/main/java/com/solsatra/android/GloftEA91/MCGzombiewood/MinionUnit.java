/*
 * Plays one of three one-shot animations chosen by setMode, storing the mode in facingDirection,
 * and calls stop once isFinished reports true for those modes; it joins host list 2 in onFinish
 * and leaves it in resetState.
 */
package com.solsatra.android.GloftEA91.MCGzombiewood;

final public class MinionUnit extends SpriteActor
    implements Sprite
{

    public MinionUnit(CellGrid cellgrid)
    {
        super(cellgrid);
    }

    @Override
    public final void resetState()
    {
        host.remove((GridNode)this, 2);
    }

    @Override
    protected final void onPostUpdate()
    {
        super.onPostUpdate();
        switch(facingDirection)
        {
        default:
            break;

        case 0:
        case 1:
        case 2:
            if(isFinished())
                stop();
            break;
        }
    }

    @Override
    public final void setMode(int i)
    {
        // onSlotClaimed runs before the mode is stored; a mode outside 0..2 is still stored but
        // chooses no animation and is never stopped by onPostUpdate.
        onSlotClaimed();
        facingDirection = (byte) i;
        switch(i)
        {
        case 0:
            setAnimSet(1, 1);
            setAnim(17, false, GameEngine.defaultAnimSpeed);
            break;

        case 1:
            setAnimSet(2, 20);
            setAnim(0, false, GameEngine.defaultAnimSpeed);
            break;

        case 2:
            setAnimSet(2, 21);
            setAnim(0, false, GameEngine.defaultAnimSpeed);
            break;

        default:
            break;
        }
    }

    @Override
    public final void onFinish()
    {
        host.insert(this, 2);
    }
}
