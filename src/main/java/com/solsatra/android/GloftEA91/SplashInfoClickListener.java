/*
 * Click handler for a splash fragment's info image: plays the confirm sound, clears the image
 * drawable to transparent so the animated background shows, and starts the fragment's bookmark
 * animation.
 */
package com.solsatra.android.GloftEA91;

import android.view.View;

final class SplashInfoClickListener
  implements View.OnClickListener
{
  private SplashFragment owner;
  
  SplashInfoClickListener(SplashFragment owner)
  {
    this.owner = owner;
  }
  
  @Override
  public final void onClick(View view)
  {
    SelectGameActivity.playSound(SelectGameActivity.confirmSound);
    owner.infoImage.setImageResource(android.R.color.transparent);
    owner.animation.start();
  }
}
