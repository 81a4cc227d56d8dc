package javax.microedition.b;

import com.solsatra.android.wrapper.ActivityProvider;

import javax.microedition.controls.ClassicControls;

final class ai extends Thread
{
	/**
	 * One per press of direction 2; runs feedback and selectScreenSeven() off-thread.
	 */
	ai(af listener)
	{
	}

	@Override
	public final void run()
	{
		ActivityProvider.touchFeedback();
		ClassicControls.selectScreenSeven();
	}
}
