/*
 * Popup queued for pending update type 2; displaying it shows SelectGameActivity's type-2 update
 * dialog for the context.
 */
package com.solsatra.android.GloftEA91;

import android.content.Context;

final class UpdateType2Callback
  implements Popup
{
  private Context context;
  
  UpdateType2Callback(Context context)
  {
    this.context = context;
  }
  
  @Override
  public final void display()
  {
    SelectGameActivity.showUpdateDialog(2, context);
  }
}
