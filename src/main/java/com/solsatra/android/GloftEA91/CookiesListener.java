/*
 * Opens the cookies page in SupportWebView from the game selection screen, using the URL
 * ActivityProvider returns for the language MenuLanguageActivity saved. It uses the same pattern
 * of a URL extra plus a key-name extra as the privacy, terms and UELA listeners, so SupportWebView
 * gets one shape of intent for every legal page.
 */
package com.solsatra.android.GloftEA91;

import android.content.Intent;
import android.view.View;

import com.solsatra.android.wrapper.ActivityProvider;

final class CookiesListener implements View.OnClickListener {
    private SelectGameActivity activity;

    CookiesListener(final SelectGameActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        // Opens with no canHandleClick check. The URL goes under "Cookies", the extra's name under
        // "KeyCookies".
        SelectGameActivity.playSound(SelectGameActivity.confirmSound);
        final String cookiesUrl = ActivityProvider.getCookiesUrl(MenuLanguageActivity.getSavedLanguage());
        final Intent intent = new Intent(this.activity, SupportWebView.class);
        intent.putExtra("Cookies", cookiesUrl);
        intent.putExtra("KeyCookies", "Cookies");
        this.activity.startActivity(intent);
    }
}
