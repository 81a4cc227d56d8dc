/*
 * Gives the play button a pressed look. On touch down it plays the click sound, shifts the label
 * down by the given top padding and swaps in the pressed background; up or cancel restores both.
 */
package com.solsatra.android.GloftEA91;

import android.view.MotionEvent;
import android.view.View;

import com.solsatra.android.wrapper.ActivityProvider;

final class PlayButtonTouchListener implements View.OnTouchListener
{
	private int paddingTop;
	
	PlayButtonTouchListener(SelectGameActivity activity, int paddingTop) {
		this.paddingTop = paddingTop;
	}
	
	public final boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				ActivityProvider.playClickSound();
				SelectGameActivity.playLabel.setPadding(0, paddingTop, 0, 0);
				SelectGameActivity.playButton.setBackgroundResource(R.drawable.button_play_game_down);
			}
				break;
				
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				SelectGameActivity.playLabel.setPadding(0, 0, 0, 0);
				SelectGameActivity.playButton.setBackgroundResource(R.drawable.button_play_game);
				break;
		}
		// Returning false leaves the event unconsumed, so the button's own click handling still
		// runs.
		return false;
	}
}
