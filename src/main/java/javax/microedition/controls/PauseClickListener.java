/*
 * Handles pause-play clicks with touch feedback and the start sound. It also sets both
 * SelectGameActivity pause flags and opens the quit dialog at most once per second.
 */
package javax.microedition.controls;

import android.os.SystemClock;
import android.view.View;

import com.solsatra.android.GloftEA91.SelectGameActivity;
import com.solsatra.android.wrapper.ActivityProvider;

final class PauseClickListener
  implements View.OnClickListener
{
  private PauseButtonSetup pauseSetup;
  
  PauseClickListener(PauseButtonSetup setup)
  {
    pauseSetup = setup;
  }
  
  @Override
  public final void onClick(View view)
  {
    ActivityProvider.touchFeedback();SelectGameActivity.playSound(SelectGameActivity.startSound);
    long now = SystemClock.elapsedRealtime();
    SelectGameActivity.pauseButtonPressed = true;
    // Ignore repeated clicks within one second
    if (now - pauseSetup.setupTask.screen.lastTouchTime > 1000L)
    {
      pauseSetup.setupTask.screen.lastTouchTime = now;
      ClassicControls.showQuitDialog();
    }
    // The flags are set even when a click 800 ms after the last accepted one opens no dialog.
    SelectGameActivity.pauseButtonHandled = true;
  }
}
