package javax.microedition.controls;

import com.solsatra.android.wrapper.ActivityProvider;

/**
 * Runs the input notice and playButtonSound off the UI thread, one thread per press.
 */
final class StarKeyThread
  extends Thread
{
  StarKeyThread(StarButtonTouch listener) {}
  
  @Override
  public final void run()
  {
    ActivityProvider.touchFeedback();ClassicControls.playButtonSound();
  }
}
