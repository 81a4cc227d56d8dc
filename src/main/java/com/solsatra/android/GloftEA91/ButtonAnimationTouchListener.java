/*
 * Switches the game icon's frame animation on touch. A press stops the running icon animation and
 * shows a fixed frame. A release or cancel rebuilds the animation from the activity and restarts
 * it from its first frame. All state lives in static fields of SelectGameActivity, and returning
 * false leaves the touch unconsumed so the view's own handling still runs.
 */
package com.solsatra.android.GloftEA91;

import android.view.MotionEvent;
import android.view.View;

final class ButtonAnimationTouchListener implements View.OnTouchListener
{
	private SelectGameActivity activity;
	
	ButtonAnimationTouchListener(SelectGameActivity activity) {
		this.activity = activity;
	}
	
	public final boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			{
				if (SelectGameActivity.needDrawAnim && SelectGameActivity.gameIconAnimation.isRunning()) {
	    			SelectGameActivity.gameIconAnimation.stop();
	    		}
	    		SelectGameActivity.buttonAnimation.addFrame(activity.getResources().getDrawable(R.drawable.button_g_down), 100);
	    		SelectGameActivity.gameIconAnimation.selectDrawable(53);
	    		SelectGameActivity.buttonAnimation.setOneShot(true);
	    		SelectGameActivity.buttonAnimation = null;
	    		
	    		break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			{
				// A fresh drawable is built and attached, then stopped and reset to frame 0, so
				// the icon restarts from the beginning rather than from the frame shown during the
				// press.
				SelectGameActivity.gameIconAnimation = activity.buildButtonAnimation();
	    		SelectGameActivity.gameIconButton.setImageDrawable(SelectGameActivity.gameIconAnimation);
	    		SelectGameActivity.gameIconAnimation.stop();
	    		SelectGameActivity.gameIconAnimation.selectDrawable(0);
	    		if (SelectGameActivity.needDrawAnim) {
	    			if (!SelectGameActivity.gameIconAnimation.isRunning()) {
	        			SelectGameActivity.gameIconAnimation.start();
	        		}
	    		}
	    		
	    		break;
			}
		}
		return false;
	}
}
