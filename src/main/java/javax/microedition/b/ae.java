package javax.microedition.b;

import com.solsatra.android.wrapper.ActivityProvider;

final class ae extends Thread
{
	/**
	 * Started on each press, so feedback and n.IW() run off the touch thread.
	 */
	ae(ad listener)
	{
	}

	@Override
	public final void run()
	{
		ActivityProvider.touchFeedback();
		n.IW();
	}
}
