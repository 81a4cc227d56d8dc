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
            // Feedback fires once per press. Returning false lets the
            // view still handle the touch.
            case MotionEvent.ACTION_DOWN: {
                ActivityProvider.playClickSound();
                break;
            }
        }
        return false;
    }
}
