/*
 * Keeps the seek bar, name label and splash fragment in step with swipes in the game pager, and
 * plays the slide sound when a drag is released.
 */
package com.solsatra.android.GloftEA91;

final class SlidePageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener
{
	private SelectGameActivity activity;
	
	SlidePageChangeListener(SelectGameActivity activity) {
		this.activity = activity;
	}
	
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}
	
	public final void onPageSelected(int position) {
		// Compares the page position with currentIndex modulo gameCount, and when they differ it
		// stores the raw position as the new index before updating the views.
		if (SelectGameActivity.currentIndex % SelectGameActivity.gameCount != position) {
        	SelectGameActivity.currentIndex = position;
        	int bkgId = SelectGameActivity.currentIndex % SelectGameActivity.gameCount + 1;
			SelectGameActivity.gameSeekBar.setThumb(activity.buildThumbDrawable(bkgId));
			SelectGameActivity.gameSeekBar.setProgress(SelectGameActivity.currentIndex % SelectGameActivity.gameCount);
			SelectGameActivity.gameNameLabel.setText(SelectGameActivity.gameNames[SelectGameActivity.currentIndex % SelectGameActivity.gameCount]);
        	((SplashFragment) SelectGameActivity.pagerAdapter.instantiateItem(SelectGameActivity.gamePager, SelectGameActivity.currentIndex)).restoreSplash();
        }
	}
	
	public final void onPageScrollStateChanged(int state) {
		// pendingIndex holds the previous scroll state. A change from 1 (dragging) to 2 (settling)
		// marks a released swipe and plays the sound.
		if (SelectGameActivity.pendingIndex == 1 && state == 2) {
        	SelectGameActivity.playSoundEffect(0);
        }
        SelectGameActivity.pendingIndex = state;
	}
}
