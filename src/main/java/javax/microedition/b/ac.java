package javax.microedition.b;

import com.solsatra.android.wrapper.ActivityProvider;

final class ac extends Thread
{
	/**
	 * Started on each press, so feedback and n.IW() run off the touch thread.
	 */
	ac(ab listener)
	{
	}

	@Override
	public final void run()
	{
		ActivityProvider.touchFeedback();
		n.IW();
	}
}
