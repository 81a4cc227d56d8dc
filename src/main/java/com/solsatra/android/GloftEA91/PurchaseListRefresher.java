package com.solsatra.android.GloftEA91;

import android.widget.ListView;

import java.util.ArrayList;

/**
 * Runnable that passes the captured list view and items to owner.populateList.
 */
class PurchaseListRefresher implements Runnable
{
	final Start owner;
	final ListView listView;
	final ArrayList games;


	PurchaseListRefresher(Start obj1, ListView obj2, ArrayList obj3)
	{
		owner=obj1;
		listView=obj2;
		games=obj3;
	}

	@Override
	public void run()
	{

		owner.populateList(listView, games);
	}
}
