package javax.microedition.b;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import javax.microedition.controls.ClassicControls;

/**
 * Eight-way pad. The first matching region presses its buttons and sends its code. Leaving every
 * region, lifting the finger or cancelling releases it.
 */
public final class af implements View.OnTouchListener
{
	private ClassicControls bjA;
	/**
	 * True while a direction is held. It stops repeated moves from resending the same press.
	 */
	private boolean bjD;
	private ImageButton bjE;
	private ImageButton bjL;
	private ImageButton bjG;
	private ImageButton bjK;
	private ImageButton bjH;
	private ImageButton bjF;
	private ImageButton bjI;
	private ImageButton bjJ;

	public af(ClassicControls parent, ImageButton left,
			ImageButton right, ImageButton up, ImageButton down,
			ImageButton upLeft, ImageButton upRight, ImageButton downLeft,
			ImageButton downRight)
	{
		this.bjD = false;
		this.bjA = parent;
		this.bjE = left;
		this.bjF = right;
		this.bjG = up;
		this.bjH = down;
		this.bjI = upLeft;
		this.bjJ = upRight;
		this.bjK = downLeft;
		this.bjL = downRight;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event)
	{
		switch (event.getAction())
		{
		// Move (2) shares the down path, so dragging into another region switches direction.
		case 2:
		case 0:
			float x = event.getRawX();
			float y = event.getRawY();
			// Raw screen coordinates are stored in point before the region tests read it.
			this.bjA.point.pointX = x;
			this.bjA.point.pointY = y;
			// Hit-test the touch against the eight pad regions in turn.
			if (ClassicControls.isInsideQuad(this.bjA, this.bjA.point,
					ClassicControls.key1Points.get(0),
					ClassicControls.key1Points.get(1),
					ClassicControls.key1Points.get(2),
					ClassicControls.key1Points.get(3)))
			{
				// The region index 0-7 goes to isKeyChanged with bjD and activePointer2. A true
				// result clears bjD, so the direction is pressed again.
				this.bjA.activePointer = 0;
				if (ClassicControls.isKeyChanged(this.bjA, this.bjD,
						this.bjA.activePointer,
						this.bjA.activePointer2))
				{
					this.bjD = false;
				}
				// Skipped while the same press is still held, so moving within one region sends
				// nothing new.
				if (!this.bjD)
				{
					this.bjA.activePointer2 = 0;
					// All eight buttons are cleared first, so only this region's buttons stay
					// pressed.
					ClassicControls.releaseButtons(this.bjA, bjE, bjF, bjG,
							bjH, bjI, bjJ, bjK, bjL);
					this.bjE.setPressed(true);
					// Codes by region index: 0→52, 1→49, 2→50, 3→51, 4→54, 5→55, 6→56, 7→57.
					ClassicControls.pressKey(this.bjA, 52);
					this.bjD = true;
					// Feedback starts once per press, not once per move event.
					new ag(this).start();
				}
				break;
			}
			// Five-point regions are tested with isInsidePentagon and four-point regions with
			// isInsideQuad. The first match wins.
			if (ClassicControls.isInsidePentagon(this.bjA, this.bjA.point,
					ClassicControls.leftPoints.get(0),
					ClassicControls.leftPoints.get(1),
					ClassicControls.leftPoints.get(2),
					ClassicControls.leftPoints.get(3),
					ClassicControls.leftPoints.get(4)))
			{
				this.bjA.activePointer = 1;
				if (ClassicControls.isKeyChanged(this.bjA, this.bjD,
						this.bjA.activePointer,
						this.bjA.activePointer2))
				{
					this.bjD = false;
				}
				if (!this.bjD)
				{
					this.bjA.activePointer2 = 1;
					ClassicControls.releaseButtons(this.bjA, bjE, bjF, bjG,
							bjH, bjI, bjJ, bjK, bjL);
					// A diagonal lights two edge buttons. The four diagonal buttons are only ever
					// cleared here.
					this.bjE.setPressed(true);
					this.bjG.setPressed(true);
					ClassicControls.pressKey(this.bjA, 49);
					this.bjD = true;
					new ah(this).start();
				}
				break;
			}
			if (ClassicControls.isInsideQuad(this.bjA, this.bjA.point,
					ClassicControls.key3Points.get(0),
					ClassicControls.key3Points.get(1),
					ClassicControls.key3Points.get(2),
					ClassicControls.key3Points.get(3)))
			{
				this.bjA.activePointer = 2;
				if (ClassicControls.isKeyChanged(this.bjA, this.bjD,
						this.bjA.activePointer,
						this.bjA.activePointer2))
				{
					this.bjD = false;
				}
				if (!this.bjD)
				{
					this.bjA.activePointer2 = 2;
					ClassicControls.releaseButtons(this.bjA, bjE, bjF, bjG,
							bjH, bjI, bjJ, bjK, bjL);
					this.bjG.setPressed(true);
					ClassicControls.pressKey(this.bjA, 50);
					this.bjD = true;
					new ai(this).start();
				}
				break;
			}
			if (ClassicControls.isInsidePentagon(this.bjA, this.bjA.point,
					ClassicControls.upPoints.get(0),
					ClassicControls.upPoints.get(1),
					ClassicControls.upPoints.get(2),
					ClassicControls.upPoints.get(3),
					ClassicControls.upPoints.get(4)))
			{
				this.bjA.activePointer = 3;
				if (ClassicControls.isKeyChanged(this.bjA, this.bjD,
						this.bjA.activePointer,
						this.bjA.activePointer2))
				{
					this.bjD = false;
				}
				if (!this.bjD)
				{
					this.bjA.activePointer2 = 3;
					ClassicControls.releaseButtons(this.bjA, bjE, bjF, bjG,
							bjH, bjI, bjJ, bjK, bjL);
					this.bjF.setPressed(true);
					this.bjG.setPressed(true);
					ClassicControls.pressKey(this.bjA, 51);
					this.bjD = true;
					new aj(this).start();
				}
				break;
			}
			if (ClassicControls.isInsideQuad(this.bjA, this.bjA.point,
					ClassicControls.key7Points.get(0),
					ClassicControls.key7Points.get(1),
					ClassicControls.key7Points.get(2),
					ClassicControls.key7Points.get(3)))
			{
				this.bjA.activePointer = 4;
				if (ClassicControls.isKeyChanged(this.bjA, this.bjD,
						this.bjA.activePointer,
						this.bjA.activePointer2))
				{
					this.bjD = false;
				}
				if (!this.bjD)
				{
					this.bjA.activePointer2 = 4;
					ClassicControls.releaseButtons(this.bjA, bjE, bjF, bjG,
							bjH, bjI, bjJ, bjK, bjL);
					this.bjF.setPressed(true);
					ClassicControls.pressKey(this.bjA, 54);
					this.bjD = true;
					new ak(this).start();
				}
				break;
			}
			if (ClassicControls.isInsidePentagon(this.bjA, this.bjA.point,
					ClassicControls.rightPoints.get(0),
					ClassicControls.rightPoints.get(1),
					ClassicControls.rightPoints.get(2),
					ClassicControls.rightPoints.get(3),
					ClassicControls.rightPoints.get(4)))
			{
				this.bjA.activePointer = 5;
				if (ClassicControls.isKeyChanged(this.bjA, this.bjD,
						this.bjA.activePointer,
						this.bjA.activePointer2))
				{
					this.bjD = false;
				}
				if (!this.bjD)
				{
					this.bjA.activePointer2 = 5;
					ClassicControls.releaseButtons(this.bjA, bjE, bjF, bjG,
							bjH, bjI, bjJ, bjK, bjL);
					this.bjE.setPressed(true);
					this.bjH.setPressed(true);
					ClassicControls.pressKey(this.bjA, 55);
					this.bjD = true;
					new al(this).start();
				}
				break;
			}
			if (ClassicControls.isInsideQuad(this.bjA, this.bjA.point,
					ClassicControls.key9Points.get(0),
					ClassicControls.key9Points.get(1),
					ClassicControls.key9Points.get(2),
					ClassicControls.key9Points.get(3)))
			{
				this.bjA.activePointer = 6;
				if (ClassicControls.isKeyChanged(this.bjA, this.bjD,
						this.bjA.activePointer,
						this.bjA.activePointer2))
				{
					this.bjD = false;
				}
				if (!this.bjD)
				{
					this.bjA.activePointer2 = 6;
					ClassicControls.releaseButtons(this.bjA, bjE, bjF, bjG,
							bjH, bjI, bjJ, bjK, bjL);
					this.bjH.setPressed(true);
					ClassicControls.pressKey(this.bjA, 56);
					this.bjD = true;
					new am(this).start();
				}
				break;
			}
			if (ClassicControls.isInsidePentagon(this.bjA, this.bjA.point,
					ClassicControls.downPoints.get(0),
					ClassicControls.downPoints.get(1),
					ClassicControls.downPoints.get(2),
					ClassicControls.downPoints.get(3),
					ClassicControls.downPoints.get(4)))
			{
				this.bjA.activePointer = 7;
				if (ClassicControls.isKeyChanged(this.bjA, this.bjD,
						this.bjA.activePointer,
						this.bjA.activePointer2))
				{
					this.bjD = false;
				}
				if (!this.bjD)
				{
					this.bjA.activePointer2 = 7;
					ClassicControls.releaseButtons(this.bjA, bjE, bjF, bjG,
							bjH, bjI, bjJ, bjK, bjL);
					this.bjF.setPressed(true);
					this.bjH.setPressed(true);
					ClassicControls.pressKey(this.bjA, 57);
					this.bjD = true;
					new an(this).start();
				}
				break;
			}
			// No region matched. activePointer still holds the previous event's region, and that
			// region is released.
			if (this.bjD)
			{
				ClassicControls.releaseButtons(this.bjA, bjE, bjF, bjG,
						bjH, bjI, bjJ, bjK, bjL);
				ClassicControls.releaseRegionKey(this.bjA, this.bjA.activePointer);
				this.bjA.activePointer2 = -1;
				this.bjD = false;
			}
			// -1 marks that no region is under the finger.
			this.bjA.activePointer = -1;
			break;
		case 1:
		case 3:
			// Up (1) and cancel (3) release the held direction the same way as leaving every
			// region.
			if (this.bjD)
			{
				ClassicControls.releaseButtons(this.bjA, bjE, bjF, bjG,
						bjH, bjI, bjJ, bjK, bjL);
				ClassicControls.releaseRegionKey(this.bjA, this.bjA.activePointer);
				this.bjA.activePointer2 = -1;
				this.bjD = false;
			}
			this.bjA.activePointer = -1;
			break;
		}
		return false;
	}
}
