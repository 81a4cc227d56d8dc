/*
 * Handles the load-error dialog's OK button: sets the exit status to LoadPageFailed and closes the
 * browser through the client's activity.
 */
package com.solsatra.android.GloftEA91;

import android.content.DialogInterface;

final class LoadFailedClickListener
  implements DialogInterface.OnClickListener
{
  private ErrorDialogRunnable dialogRunnable;

  LoadFailedClickListener(ErrorDialogRunnable dialogRunnable)
  {
    this.dialogRunnable = dialogRunnable;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    InGameBrowserActivity.exitStatus = "LoadPageFailed";
    this.dialogRunnable.clientRef.activity.closeBrowser();
  }
}
