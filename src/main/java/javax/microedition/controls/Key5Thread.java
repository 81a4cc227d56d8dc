package javax.microedition.controls;

import com.solsatra.android.wrapper.ActivityProvider;

final class Key5Thread extends Thread
{
	/**
	 * Started on each press, so feedback and playButtonSound() run off the touch thread.
	 */
	Key5Thread(Key5Listener listener)
	{
	}

	@Override
	public final void run()
	{
		ActivityProvider.touchFeedback();
		ClassicControls.playButtonSound();
	}
}
