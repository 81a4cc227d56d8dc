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
    Intent localIntent = new Intent(this.activity, SelectGameActivity.class);
    // 603979776 is FLAG_ACTIVITY_CLEAR_TOP | FLAG_ACTIVITY_SINGLE_TOP, so an existing instance is
    // reused.
    localIntent.addFlags(603979776);
    this.activity.startActivity(localIntent);
    this.activity.finish();
    GameTracking.suppressTracking();
  }
}
