/*
 * Runs the billing helper's auth actions for the owning Start screen on AsyncTask's background
 * executor whenever the view is tapped.
 */
package com.solsatra.android.GloftEA91;

import android.os.AsyncTask;
import android.view.View;

import com.buongiorno.wrapper.billing.BillingHelper;

class AuthClickListener implements View.OnClickListener
{
	final Start owner;

	AuthClickListener(Start next)
	{
		owner=next;
	}

	@Override
	public void onClick(View view)
	{

		AsyncTask.execute( new Runnable() {
			
			@Override
			public void run() {
				try {
					// Any exception is caught and dropped, so a failure shows nothing to the user.
					BillingHelper.doAuthActions(owner.getActivity());
				} catch (Exception e) {
				}
			}

		});
	}
}
