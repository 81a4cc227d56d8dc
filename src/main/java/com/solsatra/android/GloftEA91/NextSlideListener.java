/*
 * Advances the game pager one page on click, then updates the seek bar thumb and progress, the
 * name label and that page's splash fragment to match.
 */
package com.solsatra.android.GloftEA91;

import android.view.View;

final class NextSlideListener implements View.OnClickListener
{
	private SelectGameActivity activity;
	
	NextSlideListener(SelectGameActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(View v) {
		SelectGameActivity.playSoundEffect(0);
        // currentIndex grows without wrapping, and each use takes it modulo gameCount. With 4
        // games, index 9 gives seek progress 1, gameNames[1] and thumb drawable 2.
        SelectGameActivity.currentIndex++;
        SelectGameActivity.gamePager.setCurrentItem(SelectGameActivity.currentIndex);
        int bkgId = SelectGameActivity.currentIndex % SelectGameActivity.gameCount + 1;
        SelectGameActivity.gameSeekBar.setThumb(activity.buildThumbDrawable(bkgId));
        SelectGameActivity.gameSeekBar.setProgress(SelectGameActivity.currentIndex % SelectGameActivity.gameCount);
        SelectGameActivity.gameNameLabel.setText(SelectGameActivity.gameNames[SelectGameActivity.currentIndex % SelectGameActivity.gameCount]);
        ((SplashFragment) SelectGameActivity.pagerAdapter.instantiateItem(SelectGameActivity.gamePager, SelectGameActivity.currentIndex)).restoreSplash();
	}
}
