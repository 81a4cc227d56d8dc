package javax.microedition.controls;

import com.solsatra.android.wrapper.ActivityProvider;

final class MaskDownLeftThread extends Thread
{
	/**
	 * One per press of direction 5; runs feedback and playDpadSound() off-thread.
	 */
	MaskDownLeftThread(DpadMaskTouch listener)
	{
	}

	@Override
	public final void run()
	{
		ActivityProvider.touchFeedback();
		ClassicControls.playDpadSound();
	}
}
