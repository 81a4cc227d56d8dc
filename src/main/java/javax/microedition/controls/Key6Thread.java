package javax.microedition.controls;

import com.solsatra.android.wrapper.ActivityProvider;

/**
 * Runs the button-press hook and playDpadSound off the UI thread.
 */
final class Key6Thread extends Thread
{

	Key6Thread(Key6Listener key6listener)
	{
	}

	@Override
	public final void run()
	{
		ActivityProvider.touchFeedback();
		ClassicControls.playDpadSound();
	}

}
