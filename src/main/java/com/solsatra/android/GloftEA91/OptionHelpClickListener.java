package com.solsatra.android.GloftEA91;

import android.content.Intent;
import android.view.View;

final class OptionHelpClickListener implements View.OnClickListener {
    private MenuOptionActivity activity;

    OptionHelpClickListener(MenuOptionActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Does nothing unless canHandleClick returns true. The game settings are hidden before Help
        // starts, then tracking is suppressed.
        if(MenuOptionActivity.canHandleClick(this.activity)) {
            SelectGameActivity.playSound(SelectGameActivity.confirmSound);
            this.activity.gameSettingLayout.setVisibility(View.GONE);
            Intent intent = new Intent(this.activity, MenuHelpActivity.class);
            this.activity.startActivity(intent);
            GameTracking.suppressTracking();
        }
    }
}
