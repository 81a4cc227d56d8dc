/*
 * Opens customer support in SupportWebView from the options menu once canHandleClick allows it.
 * The URL is ActivityProvider's base URL with the saved language appended, passed under "CC" with
 * "KeyCC" naming that extra.
 */
package com.solsatra.android.GloftEA91;

import android.content.Intent;
import android.view.View;

import com.solsatra.android.wrapper.ActivityProvider;

final class SupportCcClickListener implements View.OnClickListener {
    private MenuOptionActivity menuActivity;

    SupportCcClickListener(final MenuOptionActivity menuActivity) {
        super();
        this.menuActivity = menuActivity;
    }

    @Override
    public final void onClick(final View view) {
        if (MenuOptionActivity.canHandleClick(this.menuActivity)) {
            SelectGameActivity.playSound(SelectGameActivity.confirmSound);
            // With saved language "fr", the suffix is "&lg=fr", added to the end of the base URL.
            final String languageParam = "&lg=" + MenuLanguageActivity.getSavedLanguage();
            final String supportUrl = ActivityProvider.getBaseUrl() + languageParam;
            final Intent intent = new Intent(this.menuActivity, SupportWebView.class);
            intent.putExtra("CC", supportUrl);
            intent.putExtra("KeyCC", "CC");
            this.menuActivity.startActivity(intent);
        }
    }
}
