package javax.microedition.b;

import com.solsatra.android.wrapper.ActivityProvider;

import javax.microedition.controls.ClassicControls;

final class ak extends Thread
{
	/**
	 * One per press of direction 4; runs feedback and selectScreenSeven() off-thread.
	 */
	ak(af listener)
	{
	}

	@Override
	public final void run()
	{
		ActivityProvider.touchFeedback();
		ClassicControls.selectScreenSeven();
	}
}
