/*
 * Runs on the UI thread after a WebView load error. It hides the page and shows a dialog in the
 * current language whose OK button and cancel both close the browser.
 */
package com.solsatra.android.GloftEA91;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;

final class ErrorDialogRunnable
  implements Runnable
{
  final BrowserWebViewClient clientRef;
  private WebView webView;

  ErrorDialogRunnable(BrowserWebViewClient clientRef, WebView webView)
  {
    this.clientRef = clientRef;
    this.webView = webView;
  }

  public final void run()
  {
    // The page keeps its layout space but is not drawn behind the dialog.
    this.webView.setVisibility(View.INVISIBLE);
    // A failure building or showing the dialog is ignored.
    try
    {
      AlertDialog dialog = new AlertDialog.Builder(this.clientRef.activity).setPositiveButton(this.clientRef.activity.getString(this.clientRef.activity.okLabelIds[InGameBrowserActivity.languageIndex]), new LoadFailedClickListener(this)).setOnCancelListener(new LoadFailedCancelListener(this)).setMessage(this.clientRef.activity.getString(this.clientRef.activity.loadErrorMessageIds[InGameBrowserActivity.languageIndex])).create();
      // Touches outside the dialog do not dismiss it.
      dialog.setCanceledOnTouchOutside(false);
      dialog.show();
      return;
    }
    catch (Exception localException)
    {
    }
  }
}
