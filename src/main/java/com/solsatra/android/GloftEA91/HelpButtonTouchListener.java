/*
 * Plays the shared click sound through ActivityProvider when a finger first touches a Help-screen
 * view; no other touch action is handled.
 */
package com.solsatra.android.GloftEA91;

import android.view.MotionEvent;
import android.view.View;

import com.solsatra.android.wrapper.ActivityProvider;

final class HelpButtonTouchListener implements View.OnTouchListener {
    HelpButtonTouchListener(MenuHelpActivity activity) {
        super();
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                ActivityProvider.playClickSound();
                break;
            }
        }

        // Returning false lets the view go on to its own click handling after the sound.
        return false;
    }
}
