/*
 * Touch handler that, once ClassicControls.gameCanvas exists, sends key code 52 down on touch-down
 * and up on release or cancel. While the touch is held, it shows both the up and left button
 * images as pressed. A DpadThread plays the feedback and sound off the UI thread.
 */
package javax.microedition.controls;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.solsatra.android.GloftEA91.R;

final class DpadListener implements android.view.View.OnTouchListener
{
	private ClassicControls	screen;

	DpadListener(ClassicControls controls)
	{
		screen = controls;
	}

	public final boolean onTouch(View v, MotionEvent e)
	{
		// Without a canvas nothing happens, and the button images keep their current state.
		if (ClassicControls.gameCanvas == null)
			return false;
		else
		{
			ImageButton up = (ImageButton) screen.midlet
					.findViewById(R.id.buttonUp);
			ImageButton left = (ImageButton) screen.midlet
					.findViewById(R.id.buttonLeft);

			switch (e.getAction())
			{
				case MotionEvent.ACTION_DOWN:
				ClassicControls.gameCanvas.onKeyEvent(new KeyEvent(
						KeyEvent.ACTION_DOWN, 52));
				new DpadThread(this).start();
				up.setPressed(true);
				left.setPressed(true);
				break;

				// Up and cancel clear the pressed images and send key-up.
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				up.setPressed(false);
				left.setPressed(false);
				ClassicControls.gameCanvas.onKeyEvent(new KeyEvent(
						KeyEvent.ACTION_UP, 52));
				break;
			}
		}
		// Returning false leaves the touch unconsumed, so the view's own handling still runs.
		return false;
	}

}
