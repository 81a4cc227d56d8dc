/*
 * Popup queued for update type 4, only when a download link exists; displaying it shows
 * SelectGameActivity's type-4 update dialog.
 */
package com.solsatra.android.GloftEA91;

import android.content.Context;

final class UpdateType4Callback
  implements Popup
{
  private Context context;
  
  UpdateType4Callback(Context context)
  {
    this.context = context;
  }
  
  @Override
  public final void display()
  {
    SelectGameActivity.showUpdateDialog(4, context);
  }
}
