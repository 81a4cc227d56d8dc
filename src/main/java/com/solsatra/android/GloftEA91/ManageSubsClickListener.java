/*
 * On a tap, opens subscription management through Start.manageSubs on the UI thread.
 */
package com.solsatra.android.GloftEA91;

import android.view.View;

class ManageSubsClickListener implements View.OnClickListener
{
	final Start owner;

	ManageSubsClickListener(Start owner)
	{
		this.owner=owner;
	}

	@Override
	public void onClick(View view)
	{

	owner.manageSubs();
	}
}
