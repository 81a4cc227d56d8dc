/*
 * Opens the terms of use in SupportWebView from the game selection screen, after the confirm
 * sound, using the URL ActivityProvider returns for the language MenuLanguageActivity saved. Its
 * extras match those TermsOfUseClickListener sends from the options menu, so SupportWebView gets
 * the same data from either screen.
 */
package com.solsatra.android.GloftEA91;

import android.content.Intent;
import android.view.View;

import com.solsatra.android.wrapper.ActivityProvider;

final class TermsOfUseListener implements View.OnClickListener {
    private SelectGameActivity activity;

    TermsOfUseListener(final SelectGameActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        // Opens with no canHandleClick check, unlike TermsOfUseClickListener. The URL goes under
        // "TOU", the extra's name under "KeyTOU".
        SelectGameActivity.playSound(SelectGameActivity.confirmSound);
        final String termsOfUseUrl = ActivityProvider.getTermsOfUseUrl(MenuLanguageActivity.getSavedLanguage());
        final Intent intent = new Intent(this.activity, SupportWebView.class);
        intent.putExtra("TOU", termsOfUseUrl);
        intent.putExtra("KeyTOU", "TOU");
        this.activity.startActivity(intent);
    }
}
