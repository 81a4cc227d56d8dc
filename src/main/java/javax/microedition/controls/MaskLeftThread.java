package javax.microedition.controls;

import com.solsatra.android.wrapper.ActivityProvider;

final class MaskLeftThread extends Thread
{
	/**
	 * One per press of direction 0; runs feedback and playDpadSound() off-thread.
	 */
	MaskLeftThread(DpadMaskTouch listener)
	{
	}

	@Override
	public final void run()
	{
		ActivityProvider.touchFeedback();
		ClassicControls.playDpadSound();
	}
}
