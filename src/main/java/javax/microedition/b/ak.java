package javax.microedition.b;

import com.solsatra.android.wrapper.ActivityProvider;

final class ak extends Thread
{
	/**
	 * One per press of direction 4; runs feedback and n.IX() off-thread.
	 */
	ak(af listener)
	{
	}

	@Override
	public final void run()
	{
		ActivityProvider.touchFeedback();
		n.IX();
	}
}
