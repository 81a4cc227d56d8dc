package javax.microedition.controls;

import com.solsatra.android.wrapper.ActivityProvider;

final class Key0Thread extends Thread
{
	/**
	 * Started on each press, so feedback and playButtonSound() run off the touch thread.
	 */
	Key0Thread(Key0Listener listener)
	{
	}

	@Override
	public final void run()
	{
		ActivityProvider.touchFeedback();
		ClassicControls.playButtonSound();
	}
}
