/*
 * Builds and shows a non-cancelable alert titled with the app name and carrying
 * DownloadController's HTML network-error message, with back-key, OK and cancel listeners that
 * each receive this runnable to reach the controller.
 */
package com.solsatra.android.GloftEA91;

import android.app.AlertDialog;
import android.text.Html;

import com.solsatra.android.wrapper.ActivityProvider;

final class MessageDialogRunnable implements Runnable {
    final DownloadController controller;
    final DownloadListener listener;

    MessageDialogRunnable(DownloadController controller, DownloadListener listener) {
        super();
        this.controller = controller;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // Dialogs need a UI-thread context, so this runs on the UI thread against
        // ActivityProvider's current activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityProvider.getActivity());
        builder.setTitle(DownloadController.activity.getString(R.string.MIDlet_Name));
        builder.setMessage(Html.fromHtml(DownloadController.networkErrorMessage));
        builder.setCancelable(false);
        builder.setOnKeyListener(new DialogBackKeyListener(this));
        builder.setNeutralButton("Ok", new ConfirmDismissListener(this));
        builder.setOnCancelListener(new DialogCancelListener(this));
        // Kept on the controller, where the listeners dismiss it.
        controller.dialog = builder.create();
        controller.dialog.show();
    }
}
