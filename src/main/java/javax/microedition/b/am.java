package javax.microedition.b;

import com.solsatra.android.wrapper.ActivityProvider;

final class am extends Thread
{
	/**
	 * One per press of direction 6; runs feedback and n.IX() off-thread.
	 */
	am(af listener)
	{
	}

	@Override
	public final void run()
	{
		ActivityProvider.touchFeedback();
		n.IX();
	}
}
