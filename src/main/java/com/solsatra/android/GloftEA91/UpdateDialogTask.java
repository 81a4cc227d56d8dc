/*
 * Runs on its own thread from AutoUpdate.startUpdateCheck. It picks the update URL, then either
 * shows a message dialog on the UI thread or starts DownloadTask on a new thread, in both cases
 * with an UpdateExitCallback.
 */
package com.solsatra.android.GloftEA91;

import com.solsatra.android.wrapper.ActivityProvider;
import com.solsatra.android.wrapper.AppFlags;

import javax.microedition.midlet.MidletActivity;

final class UpdateDialogTask implements Runnable {
    private String url;

    UpdateDialogTask(String url) {
        this.url = url;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            // Requests sensor landscape once and sets surfaceReady so the request is not repeated;
            // errors are ignored.
            if (!MidletActivity.surfaceReady && AppFlags.allowSensorOrientation) {
                MidletActivity.instance.handleCommand("SCREEN_ORIENTATION_SENSOR_LANDSCAPE");
                MidletActivity.surfaceReady = true;
            }
        } catch (Exception e) {
        }
        String updateURL = this.url;
        DownloadController downloadDialog = new DownloadController(SelectGameActivity.currentActivity, true);
        // A blank URL falls back to the link saved for the current version.
        if (AutoUpdate.isBlank(updateURL)) {
            updateURL = AutoUpdate.getDownloadLink();
        }
        // Text before the first "http" is dropped, so the message starts at the link.
        int hrefIndex = updateURL.indexOf("http");
        String msgView = updateURL.substring(hrefIndex);
        UpdateExitCallback exitCallback = new UpdateExitCallback(this);
        // When downloading is not allowed, only the message dialog is shown and no download
        // starts.
        if (!ActivityProvider.canStartDownload()) {
            DownloadController.activity.runOnUiThread(new MessageDialogRunnable(downloadDialog, exitCallback));
            return;
        }
        downloadDialog.message = msgView.replaceAll("\n", "");
        Thread thread = new Thread(new DownloadTask(downloadDialog, exitCallback));
        // The download thread runs at priority 7, above the default of 5.
        thread.setPriority(7);
        thread.start();
    }
}
