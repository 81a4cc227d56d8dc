package javax.microedition.controls;

import com.solsatra.android.wrapper.ActivityProvider;

/**
 * Runs feedback and then playButtonSound() on its own thread; the HashButtonTouch argument is not
 * stored.
 */
public final class HashKeyThread extends Thread
{
	public HashKeyThread(HashButtonTouch parent)
	{
	}

	@Override
	public final void run()
	{
		ActivityProvider.touchFeedback();
		ClassicControls.playButtonSound();
	}
}
