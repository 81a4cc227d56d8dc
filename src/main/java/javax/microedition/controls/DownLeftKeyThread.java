package javax.microedition.controls;

import com.solsatra.android.wrapper.ActivityProvider;

/**
 * Runs the input notice and playDpadSound off the UI thread, one thread per press.
 */
final class DownLeftKeyThread
  extends Thread
{
  DownLeftKeyThread(DpadDownLeftTouch listener) {}
  
  @Override
  public final void run()
  {
    ActivityProvider.touchFeedback();ClassicControls.playDpadSound();
  }
}
