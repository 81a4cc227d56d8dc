package javax.microedition.b;

import com.solsatra.android.wrapper.ActivityProvider;

import javax.microedition.controls.ClassicControls;

final class al extends Thread
{
	/**
	 * One per press of direction 5; runs feedback and selectScreenSeven() off-thread.
	 */
	al(af listener)
	{
	}

	@Override
	public final void run()
	{
		ActivityProvider.touchFeedback();
		ClassicControls.selectScreenSeven();
	}
}
