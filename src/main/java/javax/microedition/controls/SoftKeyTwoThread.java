package javax.microedition.controls;

import com.solsatra.android.wrapper.ActivityProvider;

/**
 * Runs the button-press hook and playShoulderSound off the UI thread.
 */
final class SoftKeyTwoThread extends Thread
{

	SoftKeyTwoThread(SoftKeyTwoListener softkeytwolistener)
	{
	}

	@Override
	public final void run()
	{
		ActivityProvider.touchFeedback();
		ClassicControls.playShoulderSound();
	}

}
