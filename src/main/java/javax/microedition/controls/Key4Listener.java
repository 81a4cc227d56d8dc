/*
 * Sends key code 52 to ClassicControls.gameCanvas: down on touch-down, where a Key4Thread adds
 * feedback and sound, and up on release or cancel. It ignores touches until the canvas exists.
 */
package javax.microedition.controls;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

final class Key4Listener implements android.view.View.OnTouchListener
{

	Key4Listener(ClassicControls controls)
	{
	}

	public final boolean onTouch(View v, MotionEvent e)
	{
		if (ClassicControls.gameCanvas == null)
		{
			return false;
		}
		switch (e.getAction())
		{
			case MotionEvent.ACTION_DOWN:
			ClassicControls.gameCanvas.onKeyEvent(new KeyEvent(
					KeyEvent.ACTION_DOWN, 52));
			new Key4Thread(this).start();
			break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			ClassicControls.gameCanvas.onKeyEvent(new KeyEvent(
					KeyEvent.ACTION_UP, 52));
			break;
		}
		return false;
	}

}
