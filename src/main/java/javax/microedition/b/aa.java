package javax.microedition.b;

import com.solsatra.android.wrapper.ActivityProvider;

import javax.microedition.controls.ClassicControls;
import javax.microedition.controls.HashButtonTouch;

/**
 * Runs feedback and then selectScreenSix() on its own thread; the HashButtonTouch argument is not
 * stored.
 */
public final class aa extends Thread
{
	public aa(HashButtonTouch parent)
	{
	}

	@Override
	public final void run()
	{
		ActivityProvider.touchFeedback();
		ClassicControls.selectScreenSix();
	}
}
