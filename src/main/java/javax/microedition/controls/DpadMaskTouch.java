/*
 * Turns touches on an eight-way pad into key presses for ClassicControls, showing the matching
 * image buttons as pressed. Each down or move event is placed in one of eight regions, four tested
 * as quads and four as pentagons, through the static helpers and point lists of ClassicControls. A
 * region press releases all eight buttons, presses one or two of them, sends that region's key
 * code and starts a thread given this listener. The listener shares point, touchedRegion and
 * pressedRegion with its ClassicControls and keeps only held for itself. Leaving every region,
 * lifting the finger or a cancel releases the buttons and the region's key.
 */
package javax.microedition.controls;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

public final class DpadMaskTouch implements View.OnTouchListener
{
	/**
	 * Owner of the shared fields point, touchedRegion and pressedRegion, which this listener both
	 * writes and reads back on later events.
	 */
	private ClassicControls controls;
	/**
	 * True from a region's press until its release; while true and isKeyChanged gives false, a
	 * move inside the pad presses nothing and starts no thread.
	 */
	private boolean held;
	private ImageButton left;
	private ImageButton downRight;
	private ImageButton up;
	private ImageButton downLeft;
	private ImageButton down;
	private ImageButton right;
	private ImageButton upLeft;
	private ImageButton upRight;

	/**
	 * Keeps the eight buttons that releaseButtons clears before every press; held starts false, so
	 * the first touch in a region always presses.
	 */
	public DpadMaskTouch(ClassicControls parent, ImageButton left,
			ImageButton right, ImageButton up, ImageButton down,
			ImageButton upLeft, ImageButton upRight, ImageButton downLeft,
			ImageButton downRight)
	{
		this.held = false;
		this.controls = parent;
		this.left = left;
		this.right = right;
		this.up = up;
		this.down = down;
		this.upLeft = upLeft;
		this.upRight = upRight;
		this.downLeft = downLeft;
		this.downRight = downRight;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event)
	{
		// Actions other than down, move, up and cancel fall out of the switch with no effect.
		switch (event.getAction())
		{
		// Move is handled as down, so sliding from one region to another switches direction
		// without lifting the finger.
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_DOWN:
			// Raw screen coordinates are stored in point before the region tests read it.
			this.controls.point.pointX = event.getRawX();
			this.controls.point.pointY = event.getRawY();
			// Hit-test the touch against the eight pad regions in turn.
			if (ClassicControls.isInsideQuad(this.controls, this.controls.point,
					ClassicControls.key1Points.get(0),
					ClassicControls.key1Points.get(1),
					ClassicControls.key1Points.get(2),
					ClassicControls.key1Points.get(3)))
			{
				// The region index 0-7 goes to isKeyChanged with held and pressedRegion. A true
				// result clears held, so the direction is pressed again.
				this.controls.touchedRegion = 0;
				if (ClassicControls.isKeyChanged(this.controls, this.held,
						this.controls.touchedRegion,
						this.controls.pressedRegion))
				{
					this.held = false;
				}
				if (!this.held)
				{
					// pressedRegion records the region now pressed, which isKeyChanged receives on
					// the next event beside the newly touched region.
					this.controls.pressedRegion = 0;
					// Releasing all buttons first leaves only this region's buttons shown pressed;
					// e.g. sliding from region 1, which presses left and up, into region 0 leaves
					// only left pressed.
					ClassicControls.releaseButtons(this.controls, left, right, up,
							down, upLeft, upRight, downLeft, downRight);
					this.left.setPressed(true);
					ClassicControls.pressKey(this.controls, 52);
					this.held = true;
					// A new thread is started on each press, not on moves that stay held.
					new MaskLeftThread(this).start();
				}
				break;
			}
			// Five-point regions are tested with isInsidePentagon and four-point regions with
			// isInsideQuad. The first match wins.
			if (ClassicControls.isInsidePentagon(this.controls, this.controls.point,
					ClassicControls.leftPoints.get(0),
					ClassicControls.leftPoints.get(1),
					ClassicControls.leftPoints.get(2),
					ClassicControls.leftPoints.get(3),
					ClassicControls.leftPoints.get(4)))
			{
				this.controls.touchedRegion = 1;
				if (ClassicControls.isKeyChanged(this.controls, this.held,
						this.controls.touchedRegion,
						this.controls.pressedRegion))
				{
					this.held = false;
				}
				if (!this.held)
				{
					this.controls.pressedRegion = 1;
					ClassicControls.releaseButtons(this.controls, left, right, up,
							down, upLeft, upRight, downLeft, downRight);
					// Diagonal regions press two buttons together; here left and up for key 49.
					this.left.setPressed(true);
					this.up.setPressed(true);
					ClassicControls.pressKey(this.controls, 49);
					this.held = true;
					new MaskUpLeftThread(this).start();
				}
				break;
			}
			if (ClassicControls.isInsideQuad(this.controls, this.controls.point,
					ClassicControls.key3Points.get(0),
					ClassicControls.key3Points.get(1),
					ClassicControls.key3Points.get(2),
					ClassicControls.key3Points.get(3)))
			{
				this.controls.touchedRegion = 2;
				if (ClassicControls.isKeyChanged(this.controls, this.held,
						this.controls.touchedRegion,
						this.controls.pressedRegion))
				{
					this.held = false;
				}
				if (!this.held)
				{
					this.controls.pressedRegion = 2;
					ClassicControls.releaseButtons(this.controls, left, right, up,
							down, upLeft, upRight, downLeft, downRight);
					this.up.setPressed(true);
					ClassicControls.pressKey(this.controls, 50);
					this.held = true;
					new MaskUpThread(this).start();
				}
				break;
			}
			if (ClassicControls.isInsidePentagon(this.controls, this.controls.point,
					ClassicControls.upPoints.get(0),
					ClassicControls.upPoints.get(1),
					ClassicControls.upPoints.get(2),
					ClassicControls.upPoints.get(3),
					ClassicControls.upPoints.get(4)))
			{
				this.controls.touchedRegion = 3;
				if (ClassicControls.isKeyChanged(this.controls, this.held,
						this.controls.touchedRegion,
						this.controls.pressedRegion))
				{
					this.held = false;
				}
				if (!this.held)
				{
					this.controls.pressedRegion = 3;
					ClassicControls.releaseButtons(this.controls, left, right, up,
							down, upLeft, upRight, downLeft, downRight);
					// Region 3 presses right and up and sends key 51, the same shape as regions 1,
					// 5 and 7 with other buttons.
					this.right.setPressed(true);
					this.up.setPressed(true);
					ClassicControls.pressKey(this.controls, 51);
					this.held = true;
					new MaskUpRightThread(this).start();
				}
				break;
			}
			if (ClassicControls.isInsideQuad(this.controls, this.controls.point,
					ClassicControls.key7Points.get(0),
					ClassicControls.key7Points.get(1),
					ClassicControls.key7Points.get(2),
					ClassicControls.key7Points.get(3)))
			{
				this.controls.touchedRegion = 4;
				if (ClassicControls.isKeyChanged(this.controls, this.held,
						this.controls.touchedRegion,
						this.controls.pressedRegion))
				{
					this.held = false;
				}
				if (!this.held)
				{
					this.controls.pressedRegion = 4;
					ClassicControls.releaseButtons(this.controls, left, right, up,
							down, upLeft, upRight, downLeft, downRight);
					this.right.setPressed(true);
					ClassicControls.pressKey(this.controls, 54);
					this.held = true;
					new MaskRightThread(this).start();
				}
				break;
			}
			if (ClassicControls.isInsidePentagon(this.controls, this.controls.point,
					ClassicControls.rightPoints.get(0),
					ClassicControls.rightPoints.get(1),
					ClassicControls.rightPoints.get(2),
					ClassicControls.rightPoints.get(3),
					ClassicControls.rightPoints.get(4)))
			{
				this.controls.touchedRegion = 5;
				if (ClassicControls.isKeyChanged(this.controls, this.held,
						this.controls.touchedRegion,
						this.controls.pressedRegion))
				{
					this.held = false;
				}
				if (!this.held)
				{
					this.controls.pressedRegion = 5;
					ClassicControls.releaseButtons(this.controls, left, right, up,
							down, upLeft, upRight, downLeft, downRight);
					this.left.setPressed(true);
					this.down.setPressed(true);
					ClassicControls.pressKey(this.controls, 55);
					this.held = true;
					new MaskDownLeftThread(this).start();
				}
				break;
			}
			if (ClassicControls.isInsideQuad(this.controls, this.controls.point,
					ClassicControls.key9Points.get(0),
					ClassicControls.key9Points.get(1),
					ClassicControls.key9Points.get(2),
					ClassicControls.key9Points.get(3)))
			{
				this.controls.touchedRegion = 6;
				if (ClassicControls.isKeyChanged(this.controls, this.held,
						this.controls.touchedRegion,
						this.controls.pressedRegion))
				{
					this.held = false;
				}
				if (!this.held)
				{
					this.controls.pressedRegion = 6;
					ClassicControls.releaseButtons(this.controls, left, right, up,
							down, upLeft, upRight, downLeft, downRight);
					// Region 6 presses down alone, like regions 0, 2 and 4 with their single
					// buttons.
					this.down.setPressed(true);
					ClassicControls.pressKey(this.controls, 56);
					this.held = true;
					new MaskDownThread(this).start();
				}
				break;
			}
			if (ClassicControls.isInsidePentagon(this.controls, this.controls.point,
					ClassicControls.downPoints.get(0),
					ClassicControls.downPoints.get(1),
					ClassicControls.downPoints.get(2),
					ClassicControls.downPoints.get(3),
					ClassicControls.downPoints.get(4)))
			{
				this.controls.touchedRegion = 7;
				if (ClassicControls.isKeyChanged(this.controls, this.held,
						this.controls.touchedRegion,
						this.controls.pressedRegion))
				{
					this.held = false;
				}
				if (!this.held)
				{
					this.controls.pressedRegion = 7;
					ClassicControls.releaseButtons(this.controls, left, right, up,
							down, upLeft, upRight, downLeft, downRight);
					this.right.setPressed(true);
					this.down.setPressed(true);
					ClassicControls.pressKey(this.controls, 57);
					this.held = true;
					new MaskDownRightThread(this).start();
				}
				break;
			}
			// No region matched. touchedRegion still holds the previous event's region, and that
			// region is released.
			if (this.held)
			{
				// Same release as on lift: the buttons are cleared before the key, and
				// pressedRegion -1 matches no region index 0 to 7.
				ClassicControls.releaseButtons(this.controls, left, right, up,
						down, upLeft, upRight, downLeft, downRight);
				ClassicControls.releaseRegionKey(this.controls, this.controls.touchedRegion);
				this.controls.pressedRegion = -1;
				this.held = false;
			}
			// -1 marks that no region is touched; it is set even when nothing was held, so the
			// next matched event starts from a clean state.
			this.controls.touchedRegion = -1;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Cancel is handled like lift, so a gesture taken away from this view still releases
			// the key it pressed.
			if (this.held)
			{
				ClassicControls.releaseButtons(this.controls, left, right, up,
						down, upLeft, upRight, downLeft, downRight);
				// touchedRegion here is the last region matched, because a matched down or move
				// leaves it set and an unmatched one clears held before this point.
				ClassicControls.releaseRegionKey(this.controls, this.controls.touchedRegion);
				this.controls.pressedRegion = -1;
				this.held = false;
			}
			// Reset after the release call, which needs the old region index.
			this.controls.touchedRegion = -1;
			break;
		}
		// Returning false never consumes the event, so the view's own touch handling also runs.
		return false;
	}
}
