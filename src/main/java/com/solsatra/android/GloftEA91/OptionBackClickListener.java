/*
 * Handles the option screen's back control; unlike the other option buttons, it plays no confirm
 * sound before leaving.
 */
package com.solsatra.android.GloftEA91;

import android.view.View;

final class OptionBackClickListener implements View.OnClickListener {
    private MenuOptionActivity activity;

    OptionBackClickListener(MenuOptionActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Back is ignored unless MenuOptionActivity.canHandleClick returns true.
        if(MenuOptionActivity.canHandleClick(this.activity)) {
            this.activity.onBackPressed();
        }
    }
}
