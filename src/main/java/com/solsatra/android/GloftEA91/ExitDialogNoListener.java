package com.solsatra.android.GloftEA91;

import android.content.DialogInterface;

/**
 * No on the download's cancel/exit confirmation: closes it and lets the download go on.
 */
final class ExitDialogNoListener implements DialogInterface.OnClickListener
{
	ExitDialogNoListener(DownloadDialog owner) {
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		DownloadDialog.exitDialogShowing = false;
		DownloadController.paused = false;
		dialog.dismiss();
	}
}
