/*
 * Opens the banned page when Back is released on a dialog, building the link exactly as
 * SupportLinkClickListener does. The base URL gets "&lg=" and the saved language, its first
 * "SUPPORT" becomes "BANNED", and "&extra_14=0" is appended before ACTION_VIEW. Example: base
 * "aSUPPORTb" with language "de" gives "aBANNEDb&lg=de&extra_14=0".
 */
package com.solsatra.android.GloftEA91;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import com.buongiorno.wrapper.StartActivity;
import com.solsatra.android.wrapper.ActivityProvider;

final class SupportLinkKeyListener implements DialogInterface.OnKeyListener {
    @Override
    public final boolean onKey(final DialogInterface dialogInterface, final int keyCode, final KeyEvent keyEvent) {
        // Back opens the banned page rather than closing the dialog. Returning true
        // swallows every key, so no key dismisses the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
            // Acting only on ACTION_UP opens the page once per press, not on both the down and up
            // events.
            SelectGameActivity.playSound(SelectGameActivity.confirmSound);
            final String languageParam = "&lg=" + MenuLanguageActivity.getSavedLanguage();
            String supportUrl = ActivityProvider.getBaseUrl() + languageParam;
            // Turn the support link into the "banned" page link.
            final int index = supportUrl.indexOf("SUPPORT");
            final StringBuilder sb = new StringBuilder();
            sb.append(supportUrl.substring(0, index));
            sb.append("BANNED");
            sb.append(supportUrl.substring(index + "SUPPORT".length(), supportUrl.length()));
            String bannedUrl = sb.toString();
            final StringBuilder linkBuilder = new StringBuilder();
            linkBuilder.append(bannedUrl);
            linkBuilder.append("&extra_14=0");
            final String link = linkBuilder.toString();
            final Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(link));
            StartActivity.startActivity(ActivityProvider.getActivity(), intent);
        }
        return true;
    }
}
