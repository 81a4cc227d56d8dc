package javax.microedition.b;

import com.solsatra.android.wrapper.ActivityProvider;

final class an extends Thread
{
	/**
	 * One per press of direction 7; runs feedback and n.IX() off-thread.
	 */
	an(af listener)
	{
	}

	@Override
	public final void run()
	{
		ActivityProvider.touchFeedback();
		n.IX();
	}
}
