package javax.microedition.controls;

import com.solsatra.android.wrapper.ActivityProvider;

final class MaskUpLeftThread extends Thread
{
	/**
	 * One per press of direction 1; runs feedback and playDpadSound() off-thread.
	 */
	MaskUpLeftThread(DpadMaskTouch listener)
	{
	}

	@Override
	public final void run()
	{
		ActivityProvider.touchFeedback();
		ClassicControls.playDpadSound();
	}
}
