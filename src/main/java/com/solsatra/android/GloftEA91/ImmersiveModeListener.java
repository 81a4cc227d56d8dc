/*
 * Keeps the watched view in sticky immersive mode. Whenever a visibility change shows the status
 * bar is no longer hidden, it reapplies the flags that hide both system bars and lay content out
 * behind them.
 */
package com.solsatra.android.GloftEA91;

import android.view.View;

final class ImmersiveModeListener implements View.OnSystemUiVisibilityChangeListener
{
	private View view;
	
	ImmersiveModeListener(View view) {
		this.view = view;
	}
	
	public final void onSystemUiVisibilityChange(int visibility) {
		// Restore the immersive full-screen flags once the system bars come back.
		if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
	        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
	                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
	                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	    }
	}
}
