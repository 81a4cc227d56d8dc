package javax.microedition.b;

import com.solsatra.android.wrapper.ActivityProvider;

import javax.microedition.controls.ClassicControls;

final class ae extends Thread
{
	/**
	 * Started on each press, so feedback and selectScreenSix() run off the touch thread.
	 */
	ae(ad listener)
	{
	}

	@Override
	public final void run()
	{
		ActivityProvider.touchFeedback();
		ClassicControls.selectScreenSix();
	}
}
