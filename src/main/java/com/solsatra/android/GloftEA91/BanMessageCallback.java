/*
 * Popup that, when displayed, asks SelectGameActivity to show its ban popup for the stored
 * context.
 */
package com.solsatra.android.GloftEA91;

import android.content.Context;

final class BanMessageCallback
  implements Popup
{
  private Context context;
  
  BanMessageCallback(Context context)
  {
    this.context = context;
  }
  
  @Override
  public final void display()
  {
    SelectGameActivity.showBanPopup(context);
  }
}
