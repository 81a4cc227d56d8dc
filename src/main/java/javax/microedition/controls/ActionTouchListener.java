/*
 * Gives touch feedback through ActivityProvider when a finger first goes down, and returns false
 * so the view still handles the touch.
 */
package javax.microedition.controls;

import android.view.MotionEvent;
import android.view.View;

import com.solsatra.android.wrapper.ActivityProvider;

final class ActionTouchListener implements View.OnTouchListener
{
	public final boolean onTouch(View v, MotionEvent e)
	{
		switch (e.getAction())
		{
			case MotionEvent.ACTION_DOWN:
			ActivityProvider.touchFeedback();
		}
		return false;
	}
}
