/*
 * Cancel listener that tears down a message dialog through its MessageDialogRunnable: it dismisses
 * the controller's dialog, clears that reference, then notifies the holder's listener.
 */
package com.solsatra.android.GloftEA91;

import android.content.DialogInterface;

final class DialogCancelListener
  implements DialogInterface.OnCancelListener
{
  private MessageDialogRunnable dialogHolder;
  
  DialogCancelListener(MessageDialogRunnable dialogHolder)
  {
    this.dialogHolder = dialogHolder;
  }
  
  @Override
  public final void onCancel(DialogInterface dialog)
  {
    dialogHolder.controller.dialog.dismiss();
    dialogHolder.controller.dialog = null;
    dialogHolder.listener.onDismiss();
  }
}
