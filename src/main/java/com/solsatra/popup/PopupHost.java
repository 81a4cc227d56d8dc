/*
 * Process-wide singleton that keeps the activity and root frame for popups and the bridge
 * PopupLauncher creates. attach stores both only when neither is null, and otherwise reports
 * failure through PopupLauncher.onInitFailed; openUrl needs that stored activity.
 */
package com.solsatra.popup;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.FrameLayout;

import com.buongiorno.wrapper.StartActivity;

public final class PopupHost {
	private static PopupHost instance;
	Activity activity;
	FrameLayout frame;
	PopupBridge bridge = null;

	private PopupHost() {
	}

	public static PopupHost getInstance() {
		if (instance == null) {
			instance = new PopupHost();
		}
		return instance;
	}

    public final void attach(Activity host, FrameLayout root)
    {
        if ((host == null) || (root == null))
        {

            PopupLauncher.onInitFailed();
        }
        else
        {
            activity = host;
            frame= root;
        }
    }

    /**
     * Null or empty URLs are ignored, and any exception from building or starting the VIEW intent
     * is swallowed.
     */
    public final void openUrl(String url)
    {
        if ((url == null) || (url.isEmpty())) {
        	return;
        }
        try
        {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));

            StartActivity.startActivity(this.activity, intent);
        }
        catch (Exception localException)
        {
        }
    }
}
