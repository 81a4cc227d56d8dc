package javax.microedition.controls;

import com.solsatra.android.wrapper.ActivityProvider;

/**
 * Runs the button-press hook and playDpadSound off the UI thread.
 */
final class Key8Thread extends Thread
{

	Key8Thread(Key8Listener key8listener)
	{
	}

	@Override
	public final void run()
	{
		ActivityProvider.touchFeedback();
		ClassicControls.playDpadSound();
	}

}
