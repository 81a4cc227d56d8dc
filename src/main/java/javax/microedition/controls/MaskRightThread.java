package javax.microedition.controls;

import com.solsatra.android.wrapper.ActivityProvider;

final class MaskRightThread extends Thread
{
	/**
	 * One per press of direction 4; runs feedback and playDpadSound() off-thread.
	 */
	MaskRightThread(DpadMaskTouch listener)
	{
	}

	@Override
	public final void run()
	{
		ActivityProvider.touchFeedback();
		ClassicControls.playDpadSound();
	}
}
