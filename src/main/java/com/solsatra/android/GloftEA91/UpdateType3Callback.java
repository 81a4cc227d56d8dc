/*
 * Popup queued for pending update type 3; displaying it shows SelectGameActivity's type-3 update
 * dialog for the context.
 */
package com.solsatra.android.GloftEA91;

import android.content.Context;

final class UpdateType3Callback
  implements Popup
{
  private Context context;
  
  UpdateType3Callback(Context context)
  {
    this.context = context;
  }
  
  @Override
  public final void display()
  {
    SelectGameActivity.showUpdateDialog(3, context);
  }
}
