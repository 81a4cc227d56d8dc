/*
 * Sends a click on the About screen's back control to MenuAboutActivity.onBackPressed, so it acts
 * like the device back key.
 */
package com.solsatra.android.GloftEA91;

import android.view.View;

final class AboutBackClickListener implements View.OnClickListener {
    private MenuAboutActivity activity;

    AboutBackClickListener(MenuAboutActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onBackPressed();
    }
}
