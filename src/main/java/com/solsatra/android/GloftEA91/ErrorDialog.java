/*
 * When run (DownloadController posts it to the UI thread), shows an alert titled with the app name
 * and displaying the stored exception message as HTML. Pressing Ok and cancelling both end in the
 * listener's onDismiss.
 */
package com.solsatra.android.GloftEA91;

import android.app.AlertDialog;
import android.text.Html;

import com.solsatra.android.wrapper.ActivityProvider;

final class ErrorDialog implements Runnable
{
	final DownloadListener listener;

	ErrorDialog(DownloadController controller, DownloadListener listener)
	{
		this.listener = listener;
	}

	@Override
	public final void run()
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(ActivityProvider.getContext());

		dialog.setTitle(DownloadController.activity.getString(R.string.MIDlet_Name));
		dialog.setMessage(Html.fromHtml(DownloadController.exceptionMessage));

		dialog.setNeutralButton("Ok", new ErrorDialogOkListener(this));
		
		dialog.setOnCancelListener(new ErrorDialogCancelListener(this));
		dialog.create().show();
	}
}
