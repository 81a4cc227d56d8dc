package javax.microedition.b;

import com.solsatra.android.wrapper.ActivityProvider;

import javax.microedition.controls.ClassicControls;

final class am extends Thread
{
	/**
	 * One per press of direction 6; runs feedback and selectScreenSeven() off-thread.
	 */
	am(af listener)
	{
	}

	@Override
	public final void run()
	{
		ActivityProvider.touchFeedback();
		ClassicControls.selectScreenSeven();
	}
}
