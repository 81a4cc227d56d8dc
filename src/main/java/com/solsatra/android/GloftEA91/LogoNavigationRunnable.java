/*
 * After the logo, opens the language menu when the language is not supported, otherwise the
 * loading screen. In either case the logo activity finishes and tracking is suppressed.
 */
package com.solsatra.android.GloftEA91;

import android.content.Intent;

final class LogoNavigationRunnable
  implements Runnable
{
  private LogoActivity activity;

  LogoNavigationRunnable(LogoActivity activity)
  {
    this.activity = activity;
  }

  public final void run()
  {
    if (!LogoActivity.languageSupported)
    {
      Intent languageIntent = new Intent(this.activity, MenuLanguageActivity.class);
      // The same flags are used for every screen change here.
      languageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      this.activity.startActivity(languageIntent);
      // Finishing keeps the logo off the back stack, so back does not return to it.
      this.activity.finish();
      GameTracking.suppressTracking();
      return;
    }
    Intent loadingIntent = new Intent(this.activity, LoadingActivity.class);
    loadingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    this.activity.startActivity(loadingIntent);
    this.activity.finish();
    GameTracking.suppressTracking();
  }
}
