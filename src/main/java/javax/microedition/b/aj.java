package javax.microedition.b;

import com.solsatra.android.wrapper.ActivityProvider;

import javax.microedition.controls.ClassicControls;

final class aj extends Thread
{
	/**
	 * One per press of direction 3; runs feedback and selectScreenSeven() off-thread.
	 */
	aj(af listener)
	{
	}

	@Override
	public final void run()
	{
		ActivityProvider.touchFeedback();
		ClassicControls.selectScreenSeven();
	}
}
