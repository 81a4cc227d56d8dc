/*
 * Listener for the splash game image whose onClick takes no action.
 */
package com.solsatra.android.GloftEA91;

import android.view.View;

final class SplashGameClickListener
  implements View.OnClickListener
{
  SplashGameClickListener(SplashFragment fragment) {}
  
  @Override
  public final void onClick(View view) {}
}
