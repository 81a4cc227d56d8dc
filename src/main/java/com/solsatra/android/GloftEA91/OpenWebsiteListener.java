/*
 * Opens a fixed store web page on click. Before launching, it plays the confirm sound, tells
 * ActivityProvider an external launch is starting, and re-registers this activity there and as
 * SelectGameActivity.currentActivity.
 */
package com.solsatra.android.GloftEA91;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.solsatra.android.wrapper.ActivityProvider;

final class OpenWebsiteListener implements View.OnClickListener
{
	private SelectGameActivity activity;
	
	OpenWebsiteListener(SelectGameActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(View view) {
		SelectGameActivity.playSound(SelectGameActivity.confirmSound);
		ActivityProvider.onExternalLaunch();
		ActivityProvider.setActivity(activity);
		SelectGameActivity.currentActivity = activity;
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://store.example/ayce/#category/nouveautes/105")));
	}
}
