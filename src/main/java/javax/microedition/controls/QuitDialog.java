package javax.microedition.controls;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import javax.microedition.midlet.MidletActivity;

/**
 * The quit dialog of the classic controls. showQuitDialog pauses the game display before showing
 * it. Yes (confirmQuit) ends the game and goes back to the loader; any other dismissal (No, back)
 * resumes the game display.
 */
public final class QuitDialog extends Dialog implements DialogInterface.OnDismissListener
{
	private boolean quitConfirmed = false;

	QuitDialog(Activity activity)
	{
		super(activity);
		setOnDismissListener(this);
	}

	/** Yes: dismisses the dialog and quits the game. */
	public final void confirmQuit()
	{
		quitConfirmed = true;
		dismiss();
	}

	@Override
	public final void onDismiss(DialogInterface dialog)
	{
		if (ClassicControls.instance == null)
		{
			return;
		}
		final MidletActivity midlet = ClassicControls.instance.midlet;
		if (quitConfirmed)
		{
			midlet.relaunchLoader();
		}
		else
		{
			midlet.resumeGameDisplay();
		}
	}
}
