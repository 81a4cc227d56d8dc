package com.solsatra.android.GloftEA91;

import android.content.DialogInterface;

/**
 * Yes on the download's cancel/exit confirmation: stops the download, which then ends through the
 * download listener's onDismiss.
 */
final class ExitDialogYesListener implements DialogInterface.OnClickListener
{
	private DownloadDialog owner;
	
	ExitDialogYesListener(DownloadDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		DownloadDialog.exitDialogShowing = false;
		DownloadController.ready = false;
		DownloadController.paused = false;
		dialog.dismiss();
		owner.dismiss();
	}
}
