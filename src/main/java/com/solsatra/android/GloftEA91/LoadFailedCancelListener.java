/*
 * When the load-error dialog is cancelled, sets the browser's exit status to LoadPageFailed and
 * closes the browser, the same as pressing OK.
 */
package com.solsatra.android.GloftEA91;

import android.content.DialogInterface;

final class LoadFailedCancelListener
  implements DialogInterface.OnCancelListener
{
  private ErrorDialogRunnable dialogRunnable;

  LoadFailedCancelListener(ErrorDialogRunnable dialogRunnable)
  {
    this.dialogRunnable = dialogRunnable;
  }

  public final void onCancel(DialogInterface dialog)
  {
    InGameBrowserActivity.exitStatus = "LoadPageFailed";
    this.dialogRunnable.clientRef.activity.closeBrowser();
  }
}
