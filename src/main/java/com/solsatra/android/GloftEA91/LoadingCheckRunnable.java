package com.solsatra.android.GloftEA91;

import com.solsatra.android.wrapper.ActivityProvider;

final class LoadingCheckRunnable
  implements Runnable
{
  private LoadingActivity activity;

  LoadingCheckRunnable(LoadingActivity loadingActivity)
  {
    this.activity = loadingActivity;
  }

  public final void run()
  {
    try
    {
      this.activity.updateProgress();
    }
    catch (Exception localException)
    {
    }
    finally
    {
      // Being in finally, the poll is rescheduled even when updateProgress throws. The delay in
      // milliseconds equals progress, so 40 waits 40 ms; polling stops once progress passes 100.
      if (this.activity.progress <= 100)
        this.activity.mHandler.postDelayed(this.activity.progressRunnable, this.activity.progress);
    }
    // The ban dialog appears only while the select-game screen is current. With no ban message,
    // the ban status is checked instead.
    if ((!GameState.banMessage.equals("")) && (ActivityProvider.getActivity() == SelectGameActivity.currentActivity))
    {
      if (((GameState.bannedSaved) && (!GameState.banCheckPending) && (GameState.gameBanned)) || ((GameState.latamFlag) && (!GameState.banCheckDone)))
        UpdateDialogHelper.checkBanStatus(ActivityProvider.getActivity());
    }
    else
    {
      GameState.checkBanStatus();
    }
  }
}
