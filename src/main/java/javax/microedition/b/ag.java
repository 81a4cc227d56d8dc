package javax.microedition.b;

import com.solsatra.android.wrapper.ActivityProvider;

final class ag extends Thread
{
	/**
	 * One per press of direction 0; runs feedback and n.IX() off-thread.
	 */
	ag(af listener)
	{
	}

	@Override
	public final void run()
	{
		ActivityProvider.touchFeedback();
		n.IX();
	}
}
