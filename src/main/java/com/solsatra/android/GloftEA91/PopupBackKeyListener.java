package com.solsatra.android.GloftEA91;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

final class PopupBackKeyListener implements DialogInterface.OnKeyListener {
    private SelectGameActivity activity;

    PopupBackKeyListener(final SelectGameActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean onKey(final DialogInterface dialogInterface, final int keyCode, final KeyEvent keyEvent) {
        // Back dismisses the dialog and shows the arrows. Returning true consumes
        // every key, so other keys do nothing here.
        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
            SelectGameActivity.popupDialog.dismiss();
            SelectGameActivity.playSound(SelectGameActivity.backSound);
            this.activity.arrowLeft.setVisibility(View.VISIBLE);
            this.activity.arrowRight.setVisibility(View.VISIBLE);
        }
        return true;
    }
}
