package javax.microedition.controls;

import com.solsatra.android.wrapper.ActivityProvider;

final class MaskUpRightThread extends Thread
{
	/**
	 * One per press of direction 3; runs feedback and playDpadSound() off-thread.
	 */
	MaskUpRightThread(DpadMaskTouch listener)
	{
	}

	@Override
	public final void run()
	{
		ActivityProvider.touchFeedback();
		ClassicControls.playDpadSound();
	}
}
