/*
 * Popup queued by checkBanStatus for the latamFlag case; displaying it shows SelectGameActivity's
 * ban popup.
 */
package com.solsatra.android.GloftEA91;

import android.content.Context;

final class PermissionBanCallback
  implements Popup
{
  private Context context;
  
  PermissionBanCallback(Context context)
  {
    this.context = context;
  }
  
  @Override
  public final void display()
  {
    SelectGameActivity.showBanPopup(context);
  }
}
