/*
 * Forwards the Ok button to the listener's onDismiss, so confirming and cancelling end the same
 * way.
 */
package com.solsatra.android.GloftEA91;

import android.content.DialogInterface;

final class ErrorDialogOkListener implements android.content.DialogInterface.OnClickListener
{
	private ErrorDialog parent;

	ErrorDialogOkListener(ErrorDialog parent)
	{
		this.parent = parent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id)
	{
		parent.listener.onDismiss();
	}
}
