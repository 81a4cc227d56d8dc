package javax.microedition.controls;

import com.solsatra.android.wrapper.ActivityProvider;

final class MaskDownRightThread extends Thread
{
	/**
	 * One per press of direction 7; runs feedback and playDpadSound() off-thread.
	 */
	MaskDownRightThread(DpadMaskTouch listener)
	{
	}

	@Override
	public final void run()
	{
		ActivityProvider.touchFeedback();
		ClassicControls.playDpadSound();
	}
}
