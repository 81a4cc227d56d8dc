/*
 * DownloadListener that ends the process when the download succeeds, or on dismiss when the stored
 * update status is 2, 3 or 5.
 */
package com.solsatra.android.GloftEA91;

import com.buongiorno.wrapper.util.Utils;

final class UpdateExitCallback implements DownloadListener {
    UpdateExitCallback(UpdateDialogTask updateDialogTask) {
    }

    @Override // com.solsatra.android.GloftEA91.DownloadListener
    public final void onSuccess() {
        Utils.exit(0);
    }

    @Override // com.solsatra.android.GloftEA91.DownloadListener
    public final void onDismiss() {
        // Cleared before the status check, so the flag is false even when the app keeps running.
        AutoUpdate.dialogShowing = false;
        if (AutoUpdate.getUpdateStatus() == 2 || AutoUpdate.getUpdateStatus() == 3 || AutoUpdate.getUpdateStatus() == 5) {
            Utils.exit(0);
        }
    }
}
