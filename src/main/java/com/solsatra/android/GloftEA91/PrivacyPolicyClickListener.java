/*
 * Opens the privacy policy in SupportWebView from the options menu, with the URL ActivityProvider
 * returns for the language MenuLanguageActivity saved. The URL goes under "PP" and "KeyPP" holds
 * that extra's name. This matches PrivacyPolicyListener on the game selection screen, so both
 * screens send SupportWebView the same extras.
 */
package com.solsatra.android.GloftEA91;

import android.content.Intent;
import android.view.View;

import com.solsatra.android.wrapper.ActivityProvider;

final class PrivacyPolicyClickListener implements View.OnClickListener {
    private MenuOptionActivity menuActivity;

    PrivacyPolicyClickListener(final MenuOptionActivity menuActivity) {
        super();
        this.menuActivity = menuActivity;
    }

    @Override
    public final void onClick(final View view) {
        // Does nothing unless MenuOptionActivity.canHandleClick allows it, like the other option
        // links.
        if (MenuOptionActivity.canHandleClick(this.menuActivity)) {
            SelectGameActivity.playSound(SelectGameActivity.confirmSound);
            final String privacyPolicyUrl = ActivityProvider.getPrivacyPolicyUrl(MenuLanguageActivity.getSavedLanguage());
            final Intent intent = new Intent(this.menuActivity, SupportWebView.class);
            intent.putExtra("PP", privacyPolicyUrl);
            intent.putExtra("KeyPP", "PP");
            this.menuActivity.startActivity(intent);
        }
    }
}
