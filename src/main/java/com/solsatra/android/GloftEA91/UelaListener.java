/*
 * Opens the UELA page in SupportWebView from the game selection screen after the confirm sound.
 * The URL is the one ActivityProvider.getUelaUrl returns for the language MenuLanguageActivity
 * saved, following the same extras pattern as the cookies, privacy and terms listeners.
 */
package com.solsatra.android.GloftEA91;

import android.content.Intent;
import android.view.View;

import com.solsatra.android.wrapper.ActivityProvider;

final class UelaListener implements View.OnClickListener {
    private SelectGameActivity activity;

    UelaListener(final SelectGameActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        // Opens with no canHandleClick check. The URL goes under "UELA", the extra's name under
        // "KeyUELA".
        SelectGameActivity.playSound(SelectGameActivity.confirmSound);
        final String uelaUrl = ActivityProvider.getUelaUrl(MenuLanguageActivity.getSavedLanguage());
        final Intent intent = new Intent(this.activity, SupportWebView.class);
        intent.putExtra("UELA", uelaUrl);
        intent.putExtra("KeyUELA", "UELA");
        this.activity.startActivity(intent);
    }
}
