package javax.microedition.b;

import com.solsatra.android.wrapper.ActivityProvider;

final class ah extends Thread
{
	/**
	 * One per press of direction 1; runs feedback and n.IX() off-thread.
	 */
	ah(af listener)
	{
	}

	@Override
	public final void run()
	{
		ActivityProvider.touchFeedback();
		n.IX();
	}
}
