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
            SelectGameActivity.playSound(SelectGameActivity.confirmSound);
            final String s = "&lg=" + MenuLanguageActivity.getSavedLanguage();
            String s2 = ActivityProvider.getBaseUrl() + s;
            // Turn the support link into the "banned" page link.
            final int index = s2.indexOf("SUPPORT");
            final StringBuilder sb = new StringBuilder();
            sb.append(s2.substring(0, index));
            sb.append("BANNED");
            sb.append(s2.substring(index + "SUPPORT".length(), s2.length()));
            String s3 = sb.toString();
            final StringBuilder sb2 = new StringBuilder();
            sb2.append(s3);
            sb2.append("&extra_14=0");
            final String string = sb2.toString();
            final Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(string));
            StartActivity.startActivity(ActivityProvider.getActivity(), intent);
        }
        return true;
    }
}
