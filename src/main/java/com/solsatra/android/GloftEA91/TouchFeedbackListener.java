package com.solsatra.android.GloftEA91;

import android.view.MotionEvent;
import android.view.View;

import com.solsatra.android.wrapper.ActivityProvider;

final class TouchFeedbackListener implements View.OnTouchListener {
    TouchFeedbackListener() {
        super();
    }

    @Override
    public final boolean onTouch(final View view, final MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            // Action 0 is ACTION_DOWN, so feedback fires once per press. Returning false lets the
            // view still handle the touch.
            case 0: {
                ActivityProvider.playClickSound();
                break;
            }
        }
        return false;
    }
}
