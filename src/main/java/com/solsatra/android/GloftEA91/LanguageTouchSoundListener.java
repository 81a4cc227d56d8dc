/*
 * Plays the shared click sound through ActivityProvider when a finger first touches a
 * language-screen view, without selecting anything.
 */
package com.solsatra.android.GloftEA91;

import android.view.MotionEvent;
import android.view.View;

import com.solsatra.android.wrapper.ActivityProvider;

final class LanguageTouchSoundListener implements View.OnTouchListener {
    LanguageTouchSoundListener(MenuLanguageActivity activity) {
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
