/*
 * On a tap with a SKU selected, consumes that SKU's purchase on a background thread through
 * Start.consumePurchase, which then reloads the purchase list into the given ListView.
 */
package com.solsatra.android.GloftEA91;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

class ConsumeClickListener implements View.OnClickListener
{
	final Start owner;
	final ListView listView;

	ConsumeClickListener(Start owner, ListView listView)
	{
		this.owner=owner;
		this.listView=listView;
	}

	@Override
	public void onClick(View view)
	{
		if (owner.getSelectedSku()!=null) {

		AsyncTask.execute( new Runnable() {
			
			@Override
			public void run() {

				// The selection is read again when the task runs, not at the moment of the tap.
				owner.consumePurchase("com.buongiorno.android.billingtest.trivialdrivesample.huawei", 
				owner.getSelectedSku().title, owner.getSelectedSku().productId, listView);

			}

		});
		}
	}
}
