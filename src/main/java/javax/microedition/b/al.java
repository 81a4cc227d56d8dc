package javax.microedition.b;

import com.solsatra.android.wrapper.ActivityProvider;

final class al extends Thread
{
	/**
	 * One per press of direction 5; runs feedback and n.IX() off-thread.
	 */
	al(af listener)
	{
	}

	@Override
	public final void run()
	{
		ActivityProvider.touchFeedback();
		n.IX();
	}
}
