package javax.microedition.controls;

import com.solsatra.android.wrapper.ActivityProvider;

/**
 * Runs the button-press hook and playDpadSound off the UI thread.
 */
final class Key2Thread extends Thread
{

	Key2Thread(Key2Listener key2listener)
	{
	}

	@Override
	public final void run()
	{
		ActivityProvider.touchFeedback();
		ClassicControls.playDpadSound();
	}

}
