/*
 * Handles keys on the update dialog. Every key is consumed, and a back key-down either sends the
 * user to the home screen or closes the dialog, depending on the AutoUpdate status.
 */
package com.solsatra.android.GloftEA91;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import com.buongiorno.wrapper.StartActivity;
import com.solsatra.android.wrapper.ActivityProvider;
import com.solsatra.engine.EngineFacade;

final class HomeKeyListener implements DialogInterface.OnKeyListener
{
	private Dialog dialog;
		
	HomeKeyListener(Dialog dialog) {
		this.dialog = dialog;
	}
	
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Statuses other than 1 and 4 leave the dialog open and launch the home screen. For 1
			// and 4, a showing dialog is closed after dispatching the same engine event as
			// DismissAndExitListener.
			if (AutoUpdate.getUpdateStatus() != 1 && AutoUpdate.getUpdateStatus() != 4) {
				Intent startGame = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
				StartActivity.startActivity(ActivityProvider.getContext(), startGame);
			} else if (this.dialog.isShowing()) {
				if (EngineFacade.getInstance() != null) {
		        	int type = GameState.forceUpdate ? 274648 : 274647;
			        EngineFacade.getInstance();
					EngineFacade.dispatchStrings(51909, new String[] {"INT:" + Integer.toString(type), "INT:" + Integer.toString(238556)});
				}
    			this.dialog.dismiss();
    			SelectGameActivity.enableButtons();
    			PopupManager.getInstance().onPopupDismissed();
    		}
		}
		return true;
	}
}
