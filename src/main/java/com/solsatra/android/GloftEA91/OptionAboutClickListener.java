package com.solsatra.android.GloftEA91;

import android.content.Intent;
import android.view.View;

final class OptionAboutClickListener implements View.OnClickListener {
    private MenuOptionActivity activity;

    OptionAboutClickListener(MenuOptionActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Does nothing unless canHandleClick returns true. Tracking is suppressed right after the
        // About screen is started.
        if(MenuOptionActivity.canHandleClick(this.activity)) {
            SelectGameActivity.playSound(SelectGameActivity.confirmSound);
            Intent intent = new Intent(this.activity, MenuAboutActivity.class);
            this.activity.startActivity(intent);
            GameTracking.suppressTracking();
        }
    }
}
