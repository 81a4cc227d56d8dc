/*
 * Keeps MenuHelpActivity's page indicator in step with its ViewPager and plays a swipe sound when
 * a drag settles, writing the activity's currentPage and pageImage fields and the static
 * lastHelpPage directly.
 */
package com.solsatra.android.GloftEA91;

import android.widget.ImageView;

final class HelpPageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener {
    private MenuHelpActivity activity;

    HelpPageChangeListener(MenuHelpActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    // Moves the page indicator from the previous page to the selected one
    @Override
    public final void onPageSelected(int page) {
        // Indicator images repeat every 3 pages, so page 7 uses seekBarIds[1]; the old image is
        // dimmed before currentPage moves to the new page.
        this.activity.pageImage = (ImageView) this.activity.findViewById(MenuHelpActivity.seekBarIds[this.activity.currentPage % 3]);
        this.activity.pageImage.setImageResource(R.drawable.round_seek_bar_secondary);
        this.activity.currentPage = page;
        this.activity.pageImage = (ImageView) this.activity.findViewById(MenuHelpActivity.seekBarIds[this.activity.currentPage % 3]);
        this.activity.pageImage.setImageResource(R.drawable.round_seek_bar_control);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        // Scroll states are 0 idle, 1 dragging and 2 settling, so the sound plays only when a
        // released drag starts settling.
        if((MenuHelpActivity.lastHelpPage == 1) && (state == 2)) {
            SelectGameActivity.playSound(SelectGameActivity.swipeSound);
        }

        MenuHelpActivity.lastHelpPage = state;
    }
}
