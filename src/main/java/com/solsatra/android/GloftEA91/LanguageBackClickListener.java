/*
 * Sends a click on the language screen's back control to MenuLanguageActivity.onBackPressed, so it
 * acts like the device back key.
 */
package com.solsatra.android.GloftEA91;

import android.view.View;

final class LanguageBackClickListener implements View.OnClickListener {
    private MenuLanguageActivity activity;

    LanguageBackClickListener(MenuLanguageActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onBackPressed();
    }
}
