/*
 * Pauses and restarts the About screen's auto-scroll around touches: the self-reposting runnable
 * is removed from the Handler queue while the finger moves and posted again at once on press,
 * release or cancel.
 */
package com.solsatra.android.GloftEA91;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

final class AutoScrollTouchListener implements View.OnTouchListener {
    private Handler handler;
    private Runnable scroller;

    AutoScrollTouchListener(MenuAboutActivity activity, Handler handler, Runnable scroller) {
        super();
        this.handler = handler;
        this.scroller = scroller;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Removing before posting leaves a single copy queued; two copies would each
                // repost themselves and scroll 10 pixels per 30 ms instead of 5.
                this.handler.removeCallbacks(this.scroller);
                this.handler.post(this.scroller);
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                this.handler.removeCallbacks(this.scroller);
                this.handler.post(this.scroller);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Scrolling pauses while the finger moves and resumes on release.
                this.handler.removeCallbacks(this.scroller);
                break;
            }
        }

        return false;
    }
}
