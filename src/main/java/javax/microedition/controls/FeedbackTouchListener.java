/*
 * A touch listener that plays touch feedback on each finger-down and returns false, so the view
 * still handles the touch itself.
 */
package javax.microedition.controls;

import android.view.MotionEvent;
import android.view.View;

import com.solsatra.android.wrapper.ActivityProvider;

public final class FeedbackTouchListener implements View.OnTouchListener
{
	@Override
	public final boolean onTouch(View view, MotionEvent event)
	{
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			ActivityProvider.touchFeedback();
			break;
		}
		return false;
	}
}
