/*
 * Start.retrievePurchases posts this to the UI thread so that the fetched purchases are placed in
 * the ListView there, since views may only change on that thread.
 */
package com.solsatra.android.GloftEA91;

import android.widget.ListView;

import java.util.ArrayList;

class PurchaseListRefresher implements Runnable
{
	final Start owner;
	final ListView listView;
	final ArrayList games;


	PurchaseListRefresher(Start owner, ListView listView, ArrayList games)
	{
		this.owner=owner;
		this.listView=listView;
		this.games=games;
	}

	@Override
	public void run()
	{

		owner.populateList(listView, games);
	}
}
