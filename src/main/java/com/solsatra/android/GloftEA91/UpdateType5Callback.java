/*
 * Popup queued for pending update type 5; displaying it shows SelectGameActivity's type-5 update
 * dialog for the context.
 */
package com.solsatra.android.GloftEA91;

import android.content.Context;

final class UpdateType5Callback
  implements Popup
{
  private Context context;
  
  UpdateType5Callback(Context context)
  {
    this.context = context;
  }
  
  @Override
  public final void display()
  {
    SelectGameActivity.showUpdateDialog(5, context);
  }
}
