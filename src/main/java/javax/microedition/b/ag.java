package javax.microedition.b;

import com.solsatra.android.wrapper.ActivityProvider;

import javax.microedition.controls.ClassicControls;

final class ag extends Thread
{
	/**
	 * One per press of direction 0; runs feedback and selectScreenSeven() off-thread.
	 */
	ag(af listener)
	{
	}

	@Override
	public final void run()
	{
		ActivityProvider.touchFeedback();
		ClassicControls.selectScreenSeven();
	}
}
