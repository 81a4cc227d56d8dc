/*
 * A progress dialog that ignores back, showing a long toast in the current language instead. The
 * toast is built once per start, so repeated presses do not stack toasts.
 */
package com.solsatra.android.GloftEA91;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.solsatra.android.wrapper.ActivityProvider;

final class LoadingProgressDialog extends ProgressDialog
{
  private Toast toast = null;

  public LoadingProgressDialog(InGameBrowserActivity inGameBrowserActivity, Context context)
  {
    super(context);
  }

  public final void onBackPressed()
  {
    if (this.toast == null)
    {
      this.toast = Toast.makeText(ActivityProvider.getContext(), ActivityProvider.getActivity().getString(InGameBrowserActivity.backPressMessageIds[InGameBrowserActivity.languageIndex]), Toast.LENGTH_LONG);
      this.toast.setText(ActivityProvider.getActivity().getString(InGameBrowserActivity.backPressMessageIds[InGameBrowserActivity.languageIndex]));
      this.toast.show();
    }
  }

  public final void onStop()
  {
    super.onStop();
    // Clearing the toast lets a back press after the dialog reappears show it again.
    this.toast = null;
  }
}
