/*
 * Turns touches on its view into key 53 down and up events on ClassicControls.gameCanvas, and
 * starts a Key5Thread for feedback and sound on each press.
 */
package javax.microedition.controls;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public final class Key5Listener implements View.OnTouchListener
{
	public Key5Listener(ClassicControls parent)
	{
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event)
	{
		// With no canvas set, touches are ignored, though the method still returns false.
		if (ClassicControls.gameCanvas != null)
		{
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				ClassicControls.gameCanvas.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
						53));
				new Key5Thread(this).start();
				break;
			case MotionEvent.ACTION_UP:
			// A cancel is treated as a release, so the key is not left held down when the gesture
			// is interrupted.
			case MotionEvent.ACTION_CANCEL:
				ClassicControls.gameCanvas.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
						53));
				break;
			}
		}
		return false;
	}
}
