/*
 * Runnable that copies the loading view's measured width and height onto the Start activity, then
 * posts a GameStartTask to the UI thread to configure the game with those sizes.
 */
package com.solsatra.android.GloftEA91;

final class DisplaySizeTask
  implements Runnable
{
  final Start activity;
  
  DisplaySizeTask(Start activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void run()
  {
    activity.screenWidth = activity.loadingView.getWidth();
    activity.screenHeight = activity.loadingView.getHeight();
    new StringBuilder("display_w:").append(activity.screenWidth).append(" display_h:").append(activity.screenHeight);
    Start.currentActivity.runOnUiThread(new GameStartTask(this));
  }
}
