/*
 * Closes the shared popup dialog on a tap, but only while it is showing, then plays the confirm
 * sound and makes both page arrows visible again; a tap after it has closed does nothing.
 */
package com.solsatra.android.GloftEA91;

import android.view.View;

final class PopupDismissClickListener implements View.OnClickListener {
    private SelectGameActivity activity;

    PopupDismissClickListener(final SelectGameActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        if (SelectGameActivity.popupDialog.isShowing()) {
            SelectGameActivity.popupDialog.dismiss();
            SelectGameActivity.playSound(SelectGameActivity.confirmSound);
            this.activity.arrowLeft.setVisibility(View.VISIBLE);
            this.activity.arrowRight.setVisibility(View.VISIBLE);
        }
    }
}
