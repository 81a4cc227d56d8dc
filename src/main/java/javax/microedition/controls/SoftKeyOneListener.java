/*
 * Sends key code -6 to ClassicControls.gameCanvas: on touch-down it starts a SoftKeyOneThread for
 * feedback and shoulder sound, then sends key-down. Release or cancel sends key-up.
 */
package javax.microedition.controls;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

final class SoftKeyOneListener implements View.OnTouchListener
{

	SoftKeyOneListener(ClassicControls controls)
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
			new SoftKeyOneThread(this).start();
			ClassicControls.gameCanvas.onKeyEvent(new KeyEvent(
					KeyEvent.ACTION_DOWN, -6));
			break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			ClassicControls.gameCanvas.onKeyEvent(new KeyEvent(
					KeyEvent.ACTION_UP, -6));
			break;
		}
		return false;
	}

}
