/*
 * Key listener for the exit confirmation opened by DownloadDialog.onKeyDown; on BACK it closes the
 * confirmation once backDelay has passed since it opened.
 */
package com.solsatra.android.GloftEA91;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DownloadDialogKeyListener implements DialogInterface.OnKeyListener {
    DownloadDialogKeyListener(DownloadDialog downloadDialog) {
    }

    @Override // android.content.DialogInterface.OnKeyListener
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // The first BACK after the delay only clears skipNextBack. The next one toggles paused,
        // clears exitDialogShowing and cancels the dialog. False is returned, so no event is
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && System.currentTimeMillis() - DownloadDialog.lastBackTime >= DownloadDialog.backDelay) {
            if (!DownloadDialog.skipNextBack) {
                DownloadController.paused = !DownloadController.paused;
                DownloadDialog.exitDialogShowing = false;
                dialog.cancel();
            } else {
                DownloadDialog.skipNextBack = false;
            }
        }
        return false;
    }
}
