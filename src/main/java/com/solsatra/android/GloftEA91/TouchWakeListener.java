/*
 * Plays the click sound on each touch-down and returns false, so the view still handles the touch
 * itself.
 */
package com.solsatra.android.GloftEA91;

import android.view.MotionEvent;
import android.view.View;

import com.solsatra.android.wrapper.ActivityProvider;

final class TouchWakeListener implements View.OnTouchListener
{
	public final boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				ActivityProvider.playClickSound();
				break;
		}
		return false;
	}
}
