package javax.microedition.midlet;

import android.view.WindowManager;

/**
 * "MIDlet://stayAwake": keeps the screen on while the MIDlet's window is shown.
 */
final class ShowStayAwakeTask implements Runnable
{
	private MidletActivity midlet;

	ShowStayAwakeTask(MidletActivity activity)
	{
		midlet = activity;
	}

	@Override
	public final void run()
	{
		midlet.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
