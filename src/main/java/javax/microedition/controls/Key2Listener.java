/*
 * Sends key code 50 to ClassicControls.gameCanvas: down on touch-down, with a Key2Thread starting
 * feedback and sound, and up on release or cancel. It does nothing until the canvas exists and
 * never consumes the touch.
 */
package javax.microedition.controls;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

final class Key2Listener implements View.OnTouchListener
{

	Key2Listener(ClassicControls controls)
	{
	}

	public final boolean onTouch(View v, MotionEvent e)
	{
		StringBuilder str = new StringBuilder("Rotate Function, ButtonUp, onTouch, event.getAction() :  ");
		str.append(e.getAction());
		if (ClassicControls.gameCanvas == null)
		{
			return false;
		}
		switch (e.getAction())
		{
			case MotionEvent.ACTION_DOWN:
			ClassicControls.gameCanvas.onKeyEvent(new KeyEvent(
					KeyEvent.ACTION_DOWN, 50));
			new Key2Thread(this).start();
			break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			ClassicControls.gameCanvas.onKeyEvent(new KeyEvent(
					KeyEvent.ACTION_UP, 50));
			break;
		}
		return false;
	}

}
