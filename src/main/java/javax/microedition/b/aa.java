package javax.microedition.b;

import com.solsatra.android.wrapper.ActivityProvider;

/**
 * Runs feedback and then n.IW() on its own thread; the z argument is not stored.
 */
final class aa extends Thread
{
	aa(z parent)
	{
	}

	@Override
	public final void run()
	{
		ActivityProvider.touchFeedback();
		n.IW();
	}
}
