package javax.microedition.controls;

import android.view.MotionEvent;

/**
 * Receives the touch events of a canvas's view.
 */
interface TouchEventHandler
{
	boolean onTouchEvent(MotionEvent motionEvent);
}
