package com.solsatra.android.GloftEA91;

import android.content.Intent;
import android.view.View;

import com.solsatra.android.wrapper.ActivityProvider;

final class OptionSupportClickListener implements View.OnClickListener {
    private MenuOptionActivity activity;

    OptionSupportClickListener(MenuOptionActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Does nothing unless canHandleClick returns true. Cookies built from the saved language
        // go in the "Cookies" extra; "KeyCookies" holds that extra's name.
        if(MenuOptionActivity.canHandleClick(this.activity)) {
            SelectGameActivity.playSound(SelectGameActivity.confirmSound);
            String cookies = ActivityProvider.getCookiesUrl(MenuLanguageActivity.getSavedLanguage());
            Intent intent = new Intent(this.activity, SupportWebView.class);
            intent.putExtra("Cookies", cookies);
            intent.putExtra("KeyCookies", "Cookies");
            this.activity.startActivity(intent);
        }
    }
}
