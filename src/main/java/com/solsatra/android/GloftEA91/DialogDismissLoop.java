/*
 * Polls every 100 ms in an endless loop. While the tracking session is open, it updates the
 * engine. It also dismisses the select-game popup and clears both check flags when a ban check is
 * pending without a saved ban, or a check is done without latamFlag.
 */
package com.solsatra.android.GloftEA91;

import com.solsatra.engine.EngineFacade;

final class DialogDismissLoop
  implements Runnable
{
  public final void run()
  {
    System.currentTimeMillis();
    while (true)
    {
      try
      {
        Thread.sleep(100L);
      }
      catch (InterruptedException localInterruptedException)
      {
      }
      if (!GameTracking.sessionClosed)
      {
        if (GameTracking.engine != null)
          EngineFacade.update();
        if (((!GameState.bannedSaved) && (GameState.banCheckPending)) || ((!GameState.latamFlag) && (GameState.banCheckDone)))
        {
          if ((SelectGameActivity.popupDialog != null) && (SelectGameActivity.popupDialog.isShowing()))
            SelectGameActivity.popupDialog.dismiss();
          GameState.banCheckPending = false;
          GameState.banCheckDone = false;
        }
      }
    }
  }
}
