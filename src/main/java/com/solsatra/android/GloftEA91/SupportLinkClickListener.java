/*
 * Opens the banned variant of the support page through an ACTION_VIEW intent. It builds the
 * support URL as SupportCcClickListener does, swaps its first "SUPPORT" for "BANNED", appends
 * "&extra_14=0" and starts the intent via StartActivity with ActivityProvider's activity.
 * SupportLinkKeyListener does the same on Back.
 */
package com.solsatra.android.GloftEA91;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.buongiorno.wrapper.StartActivity;
import com.solsatra.android.wrapper.ActivityProvider;

final class SupportLinkClickListener implements View.OnClickListener {
    @Override
    public final void onClick(final View view) {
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
}
