/*
 * Closes the first-run dialog: it plays the confirm sound, stores "0" under is_first_time in the
 * app's preferences, dismisses the dialog and makes the activity's left and right arrows visible.
 */
package com.solsatra.android.GloftEA91;

import android.app.Dialog;
import android.view.View;

import com.solsatra.android.wrapper.ActivityProvider;

final class DismissFirstTimeListener implements View.OnClickListener
{
	private SelectGameActivity activity;
	private Dialog dialog;
	
	DismissFirstTimeListener(SelectGameActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
	
	public final void onClick(View v) {
		SelectGameActivity.playSound(SelectGameActivity.confirmSound);
		ActivityProvider.savePreference("is_first_time", "0", "com.solsatra.android.GloftEA91");
		dialog.dismiss();
		activity.arrowLeft.setVisibility(View.VISIBLE);
		activity.arrowRight.setVisibility(View.VISIBLE);
	}
}
