/*
 * Opens the privacy policy in SupportWebView from the game selection screen, after the confirm
 * sound, using the URL ActivityProvider returns for the language MenuLanguageActivity saved. Its
 * intent matches the one PrivacyPolicyClickListener sends from the options menu, so SupportWebView
 * gets the same extras from either screen.
 */
package com.solsatra.android.GloftEA91;

import android.content.Intent;
import android.view.View;

import com.solsatra.android.wrapper.ActivityProvider;

final class PrivacyPolicyListener implements View.OnClickListener {
    private SelectGameActivity activity;

    PrivacyPolicyListener(final SelectGameActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        // Opens with no canHandleClick check, unlike PrivacyPolicyClickListener. The URL goes under
        // "PP", the extra's name under "KeyPP".
        SelectGameActivity.playSound(SelectGameActivity.confirmSound);
        final String privacyPolicyUrl = ActivityProvider.getPrivacyPolicyUrl(MenuLanguageActivity.getSavedLanguage());
        final Intent intent = new Intent(this.activity, SupportWebView.class);
        intent.putExtra("PP", privacyPolicyUrl);
        intent.putExtra("KeyPP", "PP");
        this.activity.startActivity(intent);
    }
}
