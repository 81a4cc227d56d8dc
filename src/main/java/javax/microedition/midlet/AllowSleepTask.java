/*
 * Clears, from the window of the MidletActivity given at construction, the keep-screen-on flag
 * that ShowStayAwakeTask adds.
 */
package javax.microedition.midlet;

import android.view.WindowManager;

/**
 * "MIDlet://allowSleep": lets the screen turn off again.
 */
final class AllowSleepTask implements Runnable
{
	private MidletActivity midlet;

	AllowSleepTask(MidletActivity activity)
	{
		midlet = activity;
	}

	@Override
	public final void run()
	{
		midlet.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
