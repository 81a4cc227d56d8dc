/*
 * Moves from the loading screen to the game selection screen. It finishes the loading activity so
 * it leaves the back stack, then calls GameTracking.suppressTracking.
 */
package com.solsatra.android.GloftEA91;

import android.content.Intent;

final class OpenSelectGameRunnable
  implements Runnable
{
  private LoadingActivity activity;

  OpenSelectGameRunnable(LoadingActivity loadingActivity)
  {
    this.activity = loadingActivity;
  }

  public final void run()
  {
    Intent intent = new Intent(this.activity, SelectGameActivity.class);
    // An existing instance is reused.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    this.activity.startActivity(intent);
    this.activity.finish();
    GameTracking.suppressTracking();
  }
}
