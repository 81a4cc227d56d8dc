package javax.microedition.controls;

import com.solsatra.android.wrapper.ActivityProvider;

final class MaskUpThread extends Thread
{
	/**
	 * One per press of direction 2; runs feedback and playDpadSound() off-thread.
	 */
	MaskUpThread(DpadMaskTouch listener)
	{
	}

	@Override
	public final void run()
	{
		ActivityProvider.touchFeedback();
		ClassicControls.playDpadSound();
	}
}
