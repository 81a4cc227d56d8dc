package com.solsatra.android.GloftEA91;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DialogBackKeyListener implements DialogInterface.OnKeyListener {
    private MessageDialogRunnable dialog;

    DialogBackKeyListener(final MessageDialogRunnable dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public final boolean onKey(final DialogInterface dialogInterface, final int keyCode, final KeyEvent keyEvent) {
        // Back cancels the dialog, then notifies the holder's callback.
        // Returning false leaves the key unconsumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialogInterface.cancel();
            this.dialog.listener.onDismiss();
        }
        return false;
    }
}
