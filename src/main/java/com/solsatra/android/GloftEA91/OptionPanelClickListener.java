package com.solsatra.android.GloftEA91;

import android.view.View;

final class OptionPanelClickListener implements View.OnClickListener {
    private MenuOptionActivity activity;

    OptionPanelClickListener(MenuOptionActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Does nothing unless canHandleClick returns true. Shows the game settings and removes the
        // option panel from layout.
        if(MenuOptionActivity.canHandleClick(this.activity)) {
            SelectGameActivity.playSound(SelectGameActivity.confirmSound);
            this.activity.gameSettingLayout.setVisibility(View.VISIBLE);
            this.activity.optionLayout.setVisibility(View.GONE);
        }
    }
}
