/*
 * Scrolls a ScrollView down 5 pixels and reposts itself on the same Handler after 30 ms, so once
 * posted it keeps running until removeCallbacks takes it off the queue.
 */
package com.solsatra.android.GloftEA91;

import android.os.Handler;
import android.widget.ScrollView;

final class AutoScrollRunnable implements Runnable {
    private Handler handler;
    private ScrollView scrollView;

    AutoScrollRunnable(MenuAboutActivity activity, ScrollView scrollView, Handler handler) {
        super();
        this.scrollView = scrollView;
        this.handler = handler;
    }

    @Override
    public final void run() {
        this.scrollView.smoothScrollBy(0, 5);
        this.handler.postDelayed(this, 30L);
    }
}
