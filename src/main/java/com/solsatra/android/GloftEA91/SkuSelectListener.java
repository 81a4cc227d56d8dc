/*
 * Marks a tapped row as selected and stores its item, cast to SkuDetail, as Start's selected SKU,
 * which the Buy and Consume buttons then act on.
 */
package com.solsatra.android.GloftEA91;

import android.view.View;
import android.widget.AdapterView;

import com.buongiorno.wrapper.billing.SkuDetail;

class SkuSelectListener implements AdapterView.OnItemClickListener {
	final Start owner;

	@Override
	public void onItemClick(AdapterView<?> adapterview, View view, int position, long id)
	{
		view.setSelected(true);
		owner.setSelectedSku((SkuDetail)adapterview.getItemAtPosition(position));
	}
	
	SkuSelectListener(Start owner)
	{
		this.owner=owner;
	}
}
