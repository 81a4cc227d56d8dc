/*
 * Turns touches on an on-screen button into presses and releases of key code 48 on
 * ClassicControls.gameCanvas, starting a Key0Thread for feedback and sound on each press; with no
 * canvas set, nothing is sent.
 */
package javax.microedition.controls;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public final class Key0Listener implements View.OnTouchListener
{
	public Key0Listener(ClassicControls parent)
	{
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event)
	{
		// Handles down, up and cancel (3); cancel releases the key like up. Other actions send nothing.
		if (ClassicControls.gameCanvas != null)
		{
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				new Key0Thread(this).start();
				ClassicControls.gameCanvas.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
						48));
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				ClassicControls.gameCanvas.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
						48));
				break;
			}
		}
		// Returning false leaves the event unconsumed, so later handlers still see it.
		return false;
	}
}
