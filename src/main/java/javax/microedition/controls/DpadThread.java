package javax.microedition.controls;

import com.solsatra.android.wrapper.ActivityProvider;

/**
 * Runs the button-press hook and playDpadSound off the UI thread.
 */
final class DpadThread extends Thread
{

	DpadThread(DpadListener dpadlistener)
	{
	}

	@Override
	public final void run()
	{
		ActivityProvider.touchFeedback();
		ClassicControls.playDpadSound();
	}

}
