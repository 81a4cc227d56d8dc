/*
 * Forwards a cancel of the error dialog, such as the back key, to the ErrorDialog listener's
 * onDismiss.
 */
package com.solsatra.android.GloftEA91;

import android.content.DialogInterface;

final class ErrorDialogCancelListener  implements android.content.DialogInterface.OnCancelListener
{
	private ErrorDialog parent;

	ErrorDialogCancelListener(ErrorDialog parent)
	{
		this.parent = parent;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		parent.listener.onDismiss();
	}
}
