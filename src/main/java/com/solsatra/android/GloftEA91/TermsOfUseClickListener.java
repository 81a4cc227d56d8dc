/*
 * Opens the terms of use in SupportWebView from the options menu. After the confirm sound, the URL
 * ActivityProvider returns for the saved language goes under "TOU", with "KeyTOU" holding that
 * extra's name. TermsOfUseListener sends the same extras from the game selection screen without
 * the canHandleClick check.
 */
package com.solsatra.android.GloftEA91;

import android.content.Intent;
import android.view.View;

import com.solsatra.android.wrapper.ActivityProvider;

final class TermsOfUseClickListener implements View.OnClickListener {
    private MenuOptionActivity menuActivity;

    TermsOfUseClickListener(final MenuOptionActivity menuActivity) {
        super();
        this.menuActivity = menuActivity;
    }

    @Override
    public final void onClick(final View view) {
        // Does nothing unless MenuOptionActivity.canHandleClick allows it.
        if (MenuOptionActivity.canHandleClick(this.menuActivity)) {
            SelectGameActivity.playSound(SelectGameActivity.confirmSound);
            final String termsOfUseUrl = ActivityProvider.getTermsOfUseUrl(MenuLanguageActivity.getSavedLanguage());
            final Intent intent = new Intent(this.menuActivity, SupportWebView.class);
            intent.putExtra("TOU", termsOfUseUrl);
            intent.putExtra("KeyTOU", "TOU");
            this.menuActivity.startActivity(intent);
        }
    }
}
