/*
 * Binds one entry of the language menu to the string "sp"; the other per-language touch listeners
 * share this shape and differ only in the string they pass.
 */
package com.solsatra.android.GloftEA91;

import android.view.MotionEvent;
import android.view.View;

import com.solsatra.android.wrapper.ActivityProvider;

final class SpanishLanguageTouchListener implements View.OnTouchListener {
    private MenuLanguageActivity activity;

    SpanishLanguageTouchListener(MenuLanguageActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // ACTION_DOWN plays the click sound; ACTION_UP passes "sp" to
        // MenuLanguageActivity.selectLanguage. Returns false, leaving the event unconsumed.
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                ActivityProvider.playClickSound();
                break;
            }
            // Reached only if the view's own onTouchEvent accepted the press, since this listener
            // returns false; a gesture cancelled by a parent ends in ACTION_CANCEL and selects
            // nothing.
            case MotionEvent.ACTION_UP: {
                MenuLanguageActivity.selectLanguage(this.activity, "sp");
                break;
            }
        }

        return false;
    }
}
