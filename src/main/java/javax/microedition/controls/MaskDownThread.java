package javax.microedition.controls;

import com.solsatra.android.wrapper.ActivityProvider;

final class MaskDownThread extends Thread
{
	/**
	 * One per press of direction 6; runs feedback and playDpadSound() off-thread.
	 */
	MaskDownThread(DpadMaskTouch listener)
	{
	}

	@Override
	public final void run()
	{
		ActivityProvider.touchFeedback();
		ClassicControls.playDpadSound();
	}
}
