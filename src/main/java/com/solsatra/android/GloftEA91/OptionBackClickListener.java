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
        // Back is ignored unless MenuOptionActivity.access$1000 returns true.
        if(MenuOptionActivity.access$1000(this.activity)) {
            this.activity.onBackPressed();
        }
    }
}
