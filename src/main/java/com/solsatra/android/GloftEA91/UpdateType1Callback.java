/*
 * Popup queued for update type 1, only when a download link exists; displaying it shows
 * SelectGameActivity's type-1 update dialog.
 */
package com.solsatra.android.GloftEA91;

import android.content.Context;

final class UpdateType1Callback
  implements Popup
{
  private Context context;
  
  UpdateType1Callback(Context context)
  {
    this.context = context;
  }
  
  @Override
  public final void display()
  {
    SelectGameActivity.showUpdateDialog(1, context);
  }
}
