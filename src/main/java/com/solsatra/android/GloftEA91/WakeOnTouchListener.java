/*
 * On every touch-down the click sound plays; returning false lets the view's own touch handling
 * continue.
 */
package com.solsatra.android.GloftEA91;

import android.view.MotionEvent;
import android.view.View;

import com.solsatra.android.wrapper.ActivityProvider;

final class WakeOnTouchListener implements View.OnTouchListener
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
