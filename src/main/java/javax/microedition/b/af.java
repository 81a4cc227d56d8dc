package javax.microedition.b;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

/**
 * Eight-way pad. The first matching region presses its buttons and sends its code. Leaving every
 * region, lifting the finger or cancelling releases it.
 */
final class af implements View.OnTouchListener
{
	private n bjA;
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

	af(n parent, ImageButton left,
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
			// Raw screen coordinates are stored in bjm before the region tests read it.
			this.bjA.bjm.bjP = x;
			this.bjA.bjm.bjQ = y;
			// Hit-test the touch against the eight pad regions in turn.
			if (n.access$1900(this.bjA, this.bjA.bjm,
					(bj) n.bjs.get(0),
					(bj) n.bjs.get(1),
					(bj) n.bjs.get(2),
					(bj) n.bjs.get(3)))
			{
				// The region index 0-7 goes to access$2100 with bjD and bjj. A true result clears
				// bjD, so the direction is pressed again.
				this.bjA.bji = 0;
				if (n.access$2100(this.bjA, this.bjD,
						this.bjA.bji,
						this.bjA.bjj))
				{
					this.bjD = false;
				}
				// Skipped while the same press is still held, so moving within one region sends
				// nothing new.
				if (!this.bjD)
				{
					this.bjA.bjj = 0;
					// All eight buttons are cleared first, so only this region's buttons stay
					// pressed.
					n.access$1800(this.bjA, bjE, bjF, bjG,
							bjH, bjI, bjJ, bjK, bjL);
					this.bjE.setPressed(true);
					// Codes by region index: 0→52, 1→49, 2→50, 3→51, 4→54, 5→55, 6→56, 7→57.
					n.access$2500(this.bjA, 52);
					this.bjD = true;
					// Feedback starts once per press, not once per move event.
					new ag(this).start();
				}
				break;
			}
			// Five-point regions are tested with access$2000 and four-point regions with
			// access$1900. The first match wins.
			if (n.access$2000(this.bjA, this.bjA.bjm,
					(bj) n.bjo.get(0),
					(bj) n.bjo.get(1),
					(bj) n.bjo.get(2),
					(bj) n.bjo.get(3),
					(bj) n.bjo.get(4)))
			{
				this.bjA.bji = 1;
				if (n.access$2100(this.bjA, this.bjD,
						this.bjA.bji,
						this.bjA.bjj))
				{
					this.bjD = false;
				}
				if (!this.bjD)
				{
					this.bjA.bjj = 1;
					n.access$1800(this.bjA, bjE, bjF, bjG,
							bjH, bjI, bjJ, bjK, bjL);
					// A diagonal lights two edge buttons. The four diagonal buttons are only ever
					// cleared here.
					this.bjE.setPressed(true);
					this.bjG.setPressed(true);
					n.access$2500(this.bjA, 49);
					this.bjD = true;
					new ah(this).start();
				}
				break;
			}
			if (n.access$1900(this.bjA, this.bjA.bjm,
					(bj) n.bjt.get(0),
					(bj) n.bjt.get(1),
					(bj) n.bjt.get(2),
					(bj) n.bjt.get(3)))
			{
				this.bjA.bji = 2;
				if (n.access$2100(this.bjA, this.bjD,
						this.bjA.bji,
						this.bjA.bjj))
				{
					this.bjD = false;
				}
				if (!this.bjD)
				{
					this.bjA.bjj = 2;
					n.access$1800(this.bjA, bjE, bjF, bjG,
							bjH, bjI, bjJ, bjK, bjL);
					this.bjG.setPressed(true);
					n.access$2500(this.bjA, 50);
					this.bjD = true;
					new ai(this).start();
				}
				break;
			}
			if (n.access$2000(this.bjA, this.bjA.bjm,
					(bj) n.bjp.get(0),
					(bj) n.bjp.get(1),
					(bj) n.bjp.get(2),
					(bj) n.bjp.get(3),
					(bj) n.bjp.get(4)))
			{
				this.bjA.bji = 3;
				if (n.access$2100(this.bjA, this.bjD,
						this.bjA.bji,
						this.bjA.bjj))
				{
					this.bjD = false;
				}
				if (!this.bjD)
				{
					this.bjA.bjj = 3;
					n.access$1800(this.bjA, bjE, bjF, bjG,
							bjH, bjI, bjJ, bjK, bjL);
					this.bjF.setPressed(true);
					this.bjG.setPressed(true);
					n.access$2500(this.bjA, 51);
					this.bjD = true;
					new aj(this).start();
				}
				break;
			}
			if (n.access$1900(this.bjA, this.bjA.bjm,
					(bj) n.bju.get(0),
					(bj) n.bju.get(1),
					(bj) n.bju.get(2),
					(bj) n.bju.get(3)))
			{
				this.bjA.bji = 4;
				if (n.access$2100(this.bjA, this.bjD,
						this.bjA.bji,
						this.bjA.bjj))
				{
					this.bjD = false;
				}
				if (!this.bjD)
				{
					this.bjA.bjj = 4;
					n.access$1800(this.bjA, bjE, bjF, bjG,
							bjH, bjI, bjJ, bjK, bjL);
					this.bjF.setPressed(true);
					n.access$2500(this.bjA, 54);
					this.bjD = true;
					new ak(this).start();
				}
				break;
			}
			if (n.access$2000(this.bjA, this.bjA.bjm,
					(bj) n.bjq.get(0),
					(bj) n.bjq.get(1),
					(bj) n.bjq.get(2),
					(bj) n.bjq.get(3),
					(bj) n.bjq.get(4)))
			{
				this.bjA.bji = 5;
				if (n.access$2100(this.bjA, this.bjD,
						this.bjA.bji,
						this.bjA.bjj))
				{
					this.bjD = false;
				}
				if (!this.bjD)
				{
					this.bjA.bjj = 5;
					n.access$1800(this.bjA, bjE, bjF, bjG,
							bjH, bjI, bjJ, bjK, bjL);
					this.bjE.setPressed(true);
					this.bjH.setPressed(true);
					n.access$2500(this.bjA, 55);
					this.bjD = true;
					new al(this).start();
				}
				break;
			}
			if (n.access$1900(this.bjA, this.bjA.bjm,
					(bj) n.bjv.get(0),
					(bj) n.bjv.get(1),
					(bj) n.bjv.get(2),
					(bj) n.bjv.get(3)))
			{
				this.bjA.bji = 6;
				if (n.access$2100(this.bjA, this.bjD,
						this.bjA.bji,
						this.bjA.bjj))
				{
					this.bjD = false;
				}
				if (!this.bjD)
				{
					this.bjA.bjj = 6;
					n.access$1800(this.bjA, bjE, bjF, bjG,
							bjH, bjI, bjJ, bjK, bjL);
					this.bjH.setPressed(true);
					n.access$2500(this.bjA, 56);
					this.bjD = true;
					new am(this).start();
				}
				break;
			}
			if (n.access$2000(this.bjA, this.bjA.bjm,
					(bj) n.bjr.get(0),
					(bj) n.bjr.get(1),
					(bj) n.bjr.get(2),
					(bj) n.bjr.get(3),
					(bj) n.bjr.get(4)))
			{
				this.bjA.bji = 7;
				if (n.access$2100(this.bjA, this.bjD,
						this.bjA.bji,
						this.bjA.bjj))
				{
					this.bjD = false;
				}
				if (!this.bjD)
				{
					this.bjA.bjj = 7;
					n.access$1800(this.bjA, bjE, bjF, bjG,
							bjH, bjI, bjJ, bjK, bjL);
					this.bjF.setPressed(true);
					this.bjH.setPressed(true);
					n.access$2500(this.bjA, 57);
					this.bjD = true;
					new an(this).start();
				}
				break;
			}
			// No region matched. bji still holds the previous event's region, and that region is
			// released.
			if (this.bjD)
			{
				n.access$1800(this.bjA, bjE, bjF, bjG,
						bjH, bjI, bjJ, bjK, bjL);
				n.access$2700(this.bjA, this.bjA.bji);
				this.bjA.bjj = -1;
				this.bjD = false;
			}
			// -1 marks that no region is under the finger.
			this.bjA.bji = -1;
			break;
		case 1:
		case 3:
			// Up (1) and cancel (3) release the held direction the same way as leaving every
			// region.
			if (this.bjD)
			{
				n.access$1800(this.bjA, bjE, bjF, bjG,
						bjH, bjI, bjJ, bjK, bjL);
				n.access$2700(this.bjA, this.bjA.bji);
				this.bjA.bjj = -1;
				this.bjD = false;
			}
			this.bjA.bji = -1;
			break;
		}
		return false;
	}
}
