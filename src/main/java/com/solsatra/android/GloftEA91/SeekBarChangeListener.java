/*
 * Keeps the game pager, thumb and name label in step with the seek bar. When progress differs from
 * the current game, it becomes SelectGameActivity.currentIndex and drives the thumb (built from
 * progress + 1), the pager page, the name and the splash reset. Programmatic setProgress calls
 * also arrive here, so a caller that sets currentIndex first, as PreviousPageClickListener does,
 * triggers nothing.
 */
package com.solsatra.android.GloftEA91;

import android.widget.SeekBar;

final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    private SelectGameActivity activity;
    private int lastProgress;

    SeekBarChangeListener(final SelectGameActivity activity) {
        super();
        this.activity = activity;
        this.lastProgress = 0;
    }

    @Override
    public final void onProgressChanged(final SeekBar seekBar, int progress, final boolean fromUser) {
        if (SelectGameActivity.currentIndex % SelectGameActivity.gameCount != progress) {
            // With gameCount 20, a progress of 25 is clamped to 19.
            if (progress >= SelectGameActivity.gameCount) {
                progress = SelectGameActivity.gameCount - 1;
            }
            this.lastProgress = progress;
            SelectGameActivity.currentIndex = this.lastProgress;
            SelectGameActivity.gameSeekBar.setThumb(this.activity.buildThumbDrawable(progress + 1));
            SelectGameActivity.gamePager.setCurrentItem(SelectGameActivity.currentIndex);
            SelectGameActivity.gameNameLabel.setText(SelectGameActivity.gameNames[SelectGameActivity.currentIndex % SelectGameActivity.gameCount]);
            ((SplashFragment)SelectGameActivity.pagerAdapter.instantiateItem(SelectGameActivity.gamePager, SelectGameActivity.currentIndex)).restoreSplash();
        }
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
        this.lastProgress = 0;
    }

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
    }
}
