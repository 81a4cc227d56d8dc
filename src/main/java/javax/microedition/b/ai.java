package javax.microedition.b;

import com.solsatra.android.wrapper.ActivityProvider;

final class ai extends Thread
{
	/**
	 * One per press of direction 2; runs feedback and n.IX() off-thread.
	 */
	ai(af listener)
	{
	}

	@Override
	public final void run()
	{
		ActivityProvider.touchFeedback();
		n.IX();
	}
}
