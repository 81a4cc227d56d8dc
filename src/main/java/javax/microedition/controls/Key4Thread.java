package javax.microedition.controls;

import com.solsatra.android.wrapper.ActivityProvider;

/**
 * Runs the button-press hook and playDpadSound off the UI thread.
 */
final class Key4Thread extends Thread
{

	Key4Thread(Key4Listener key4listener)
	{
	}

	@Override
	public final void run()
	{
		ActivityProvider.touchFeedback();
		ClassicControls.playDpadSound();
	}

}
