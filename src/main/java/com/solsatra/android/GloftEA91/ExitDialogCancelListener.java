package com.solsatra.android.GloftEA91;

import android.content.DialogInterface;

/**
 * The download's cancel/exit confirmation was cancelled (Back): it no longer counts as showing.
 * The key listener has already toggled the pause.
 */
final class ExitDialogCancelListener implements DialogInterface.OnCancelListener
{
	ExitDialogCancelListener(DownloadDialog owner) {
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		DownloadDialog.exitDialogShowing = false;
	}
}
