/*
 * Closes a popup on click. If the engine is running, it first dispatches an event whose first
 * value depends on GameState.forceUpdate. It then dismisses the dialog, re-enables the selection
 * buttons, plays the confirm sound and tells PopupManager the popup is gone.
 */
package com.solsatra.android.GloftEA91;

import android.app.Dialog;
import android.view.View;

import com.solsatra.engine.EngineFacade;

final class DismissAndExitListener implements View.OnClickListener
{
	private Dialog dialog;
	
	DismissAndExitListener(Dialog dialog) {
		this.dialog = dialog;
	}
	
	public final void onClick(View v) {
		// Every step is gated on the dialog still showing, so clicks after dismissal do nothing.
		if (dialog.isShowing()) {
			if (EngineFacade.getInstance() != null) {
	        	int type = GameState.forceUpdate ? 274648 : 274647;
		        EngineFacade.getInstance();
				EngineFacade.dispatchStrings(51909, new String[] {"INT:" + Integer.toString(type), "INT:" + Integer.toString(238556)});
			}
			dialog.dismiss();
			SelectGameActivity.enableButtons();
			SelectGameActivity.playSound(SelectGameActivity.confirmSound);
			PopupManager.getInstance().onPopupDismissed();
		}
	}
}
