/*
 * Popup queued for the banned-game case; displaying it shows SelectGameActivity's ban popup in the
 * stored context.
 */
package com.solsatra.android.GloftEA91;

import android.content.Context;

final class BannedGameCallback
  implements Popup
{
  private Context context;
  
  BannedGameCallback(Context context)
  {
    this.context = context;
  }
  
  @Override
  public final void display()
  {
    SelectGameActivity.showBanPopup(context);
  }
}
