package javax.microedition.b;

import com.solsatra.android.wrapper.ActivityProvider;

final class aj extends Thread
{
	/**
	 * One per press of direction 3; runs feedback and n.IX() off-thread.
	 */
	aj(af listener)
	{
	}

	@Override
	public final void run()
	{
		ActivityProvider.touchFeedback();
		n.IX();
	}
}
