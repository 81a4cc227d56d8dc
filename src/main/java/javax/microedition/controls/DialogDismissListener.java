/*
 * Click handler that dismisses ClassicControls.quitDialog and plays the confirm sound, but only
 * while the dialog is showing.
 */
package javax.microedition.controls;

import android.view.View;

import com.solsatra.android.GloftEA91.SelectGameActivity;

final class DialogDismissListener implements
		android.view.View.OnClickListener
{

	
	public final void onClick(View v)
	{
		if (ClassicControls.quitDialog.isShowing())
		{
			ClassicControls.quitDialog.dismiss();
			SelectGameActivity.playSound(SelectGameActivity.confirmSound);
		}
	}

}
