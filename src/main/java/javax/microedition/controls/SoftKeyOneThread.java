package javax.microedition.controls;

import com.solsatra.android.wrapper.ActivityProvider;

/**
 * Runs the button-press hook and playShoulderSound off the UI thread.
 */
final class SoftKeyOneThread extends Thread
{

	SoftKeyOneThread(SoftKeyOneListener softkeyonelistener)
	{
	}

	@Override
	public final void run()
	{
		ActivityProvider.touchFeedback();
		ClassicControls.playShoulderSound();
	}

}
