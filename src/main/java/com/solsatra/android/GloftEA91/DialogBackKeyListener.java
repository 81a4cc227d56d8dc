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
    public final boolean onKey(final DialogInterface dialogInterface, final int n, final KeyEvent keyEvent) {
        // Key code 4 is KEYCODE_BACK: cancel the dialog, then notify the holder's callback.
        // Returning false leaves the key unconsumed.
        if (n == 4) {
            dialogInterface.cancel();
            this.dialog.listener.onDismiss();
        }
        return false;
    }
}
