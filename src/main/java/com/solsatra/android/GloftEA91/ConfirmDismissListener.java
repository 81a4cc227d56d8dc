/*
 * Handles the dialog button by dismissing the owner's controller dialog, clearing that reference,
 * then notifying the owner's listener.
 */
package com.solsatra.android.GloftEA91;

import android.content.DialogInterface;

final class ConfirmDismissListener implements DialogInterface.OnClickListener
{
	private MessageDialogRunnable owner;
	
	ConfirmDismissListener(MessageDialogRunnable owner) {
		this.owner = owner;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		owner.controller.dialog.dismiss();
		owner.controller.dialog = null;
		owner.listener.onDismiss();
	}
}
