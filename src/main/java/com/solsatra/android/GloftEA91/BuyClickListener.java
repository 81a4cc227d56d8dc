/*
 * On a tap with a SKU selected in Start, passes that SKU's product id and type to the billing
 * helper and opens the billing activity for a result with request code 0. With no selection, the
 * tap does nothing.
 */
package com.solsatra.android.GloftEA91;

import android.content.Intent;
import android.view.View;

import com.buongiorno.wrapper.MainApplication;
import com.buongiorno.wrapper.StartActivity;
import com.buongiorno.wrapper.billing.BillingActivity_;
import com.buongiorno.wrapper.billing.BillingHelper;

class BuyClickListener implements View.OnClickListener
{
	final Start owner;

	BuyClickListener(Start next)
	{
		owner=next;
	}

	@Override
	public void onClick(View view)
	{

		if (owner.getSelectedSku() != null)
		{
		Intent intent = new Intent(MainApplication.context, BillingActivity_.class);	            
		
		BillingHelper.setInfo(3, "com.buongiorno.android.billingtest.trivialdrivesample.huawei", 
			owner.getSelectedSku().productId, owner.getSelectedSku().type, "d3v3l0p3r");
		
		StartActivity.startActivityForResult(owner, intent, 0);

		}
	}

}
