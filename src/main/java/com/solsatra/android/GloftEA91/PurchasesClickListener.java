/*
 * On a tap, fetches the purchases off the UI thread through Start.retrievePurchases, which then
 * posts a PurchaseListRefresher to fill the ListView. The package name passed in is fixed.
 */
package com.solsatra.android.GloftEA91;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

class PurchasesClickListener implements View.OnClickListener
{
	final Start owner;
	final ListView listView;

	PurchasesClickListener(Start owner, ListView listView)
	{
		this.owner=owner;
		this.listView=listView;
	}

	@Override
	public void onClick(View view)
	{

		AsyncTask.execute( new Runnable() {
			
			@Override
			public void run() {

				owner.retrievePurchases("com.buongiorno.android.billingtest.trivialdrivesample.huawei", listView);

			}

		});
	}
}
