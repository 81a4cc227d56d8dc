package javax.microedition.midlet;

import android.widget.Toast;

/**
 * "Show_Toast_text": shows the text in a short toast. The toast is kept in currentToast, so
 * "Cancel_Toast" can hide it.
 */
final class ShowToastTask implements Runnable
{
	private MidletActivity midlet;
	private String text;

	ShowToastTask(MidletActivity activity, String message)
	{
		midlet = activity;
		text = message;
	}

	@Override
	public final void run()
	{
		if (MidletActivity.currentToast != null)
		{
			MidletActivity.currentToast.cancel();
		}
		MidletActivity.currentToast = Toast.makeText(midlet, text, Toast.LENGTH_SHORT);
		MidletActivity.currentToast.show();
	}
}
