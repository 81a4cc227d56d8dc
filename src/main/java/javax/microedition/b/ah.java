package javax.microedition.b;

import com.solsatra.android.wrapper.ActivityProvider;

import javax.microedition.controls.ClassicControls;

final class ah extends Thread
{
	/**
	 * One per press of direction 1; runs feedback and selectScreenSeven() off-thread.
	 */
	ah(af listener)
	{
	}

	@Override
	public final void run()
	{
		ActivityProvider.touchFeedback();
		ClassicControls.selectScreenSeven();
	}
}
