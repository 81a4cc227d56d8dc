/*
 * Plays the confirm sound and opens system settings for result with request code 0. It opens the
 * Wi-Fi page for update statuses 4 and 5, the Wi-Fi-only statuses in the update flow, and the
 * general settings page otherwise.
 */
package com.solsatra.android.GloftEA91;

import android.content.Intent;
import android.view.View;

import com.buongiorno.wrapper.StartActivity;
import com.solsatra.android.wrapper.ActivityProvider;

final class OpenSettingsListener implements View.OnClickListener
{
	public final void onClick(View v) {
		SelectGameActivity.playSound(SelectGameActivity.confirmSound);
		if (AutoUpdate.getUpdateStatus() == 5 || AutoUpdate.getUpdateStatus() == 4) {
			StartActivity.startActivityForResult(ActivityProvider.getActivity(), 
					new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS), 0);
		} else {
			StartActivity.startActivityForResult(ActivityProvider.getActivity(), 
					new Intent(android.provider.Settings.ACTION_SETTINGS), 0);
		}
	}
}
