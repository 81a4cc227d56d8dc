/*
 * Steps the game selection back one page, wrapping from the first game to the last. With gameCount
 * 20, currentIndex 0 becomes 19: the pager moves to page 19, the thumb is built from 20 and
 * progress becomes 19. The label then shows gameNames[19], and that page's SplashFragment restores
 * its splash.
 */
package com.solsatra.android.GloftEA91;

import android.view.View;

final class PreviousPageClickListener implements View.OnClickListener {
    private SelectGameActivity activity;

    PreviousPageClickListener(final SelectGameActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        SelectGameActivity.playSoundEffect(0);
        SelectGameActivity.currentIndex--;
        if (SelectGameActivity.currentIndex < 0) {
            SelectGameActivity.currentIndex = SelectGameActivity.gameCount - 1;
        }
        SelectGameActivity.gamePager.setCurrentItem(SelectGameActivity.currentIndex);
        SelectGameActivity.gameSeekBar.setThumb(this.activity.buildThumbDrawable(SelectGameActivity.currentIndex % SelectGameActivity.gameCount + 1));
        // currentIndex is set first, so SeekBarChangeListener finds the new progress already
        // matching and does nothing.
        SelectGameActivity.gameSeekBar.setProgress(SelectGameActivity.currentIndex % SelectGameActivity.gameCount);
        SelectGameActivity.gameNameLabel.setText(SelectGameActivity.gameNames[SelectGameActivity.currentIndex % SelectGameActivity.gameCount]);
        ((SplashFragment)SelectGameActivity.pagerAdapter.instantiateItem(SelectGameActivity.gamePager, SelectGameActivity.currentIndex)).restoreSplash();
    }
}
