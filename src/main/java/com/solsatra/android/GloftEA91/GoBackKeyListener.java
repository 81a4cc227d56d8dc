/*
 * Consumes every key event sent to its dialog, so back cannot close it; a back key-down shows a
 * short toast with the goback string instead.
 */
package com.solsatra.android.GloftEA91;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.Toast;

import com.solsatra.android.wrapper.ActivityProvider;

final class GoBackKeyListener implements DialogInterface.OnKeyListener
{
	private SelectGameActivity activity;
	
	GoBackKeyListener(SelectGameActivity activity) {
		this.activity = activity;
	}
	
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			Toast.makeText(ActivityProvider.getContext(), activity.getString(R.string.goback), Toast.LENGTH_SHORT).show();
		}
		return true;
	}
}
