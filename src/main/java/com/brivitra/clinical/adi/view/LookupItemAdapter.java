/*
 * Blank-capable adapter for BloodTypeItem values. Each itemView must contain android.R.id.text1 to
 * show the display name. Drop-down rows still use itemText, which returns toString, and there is
 * no hint.
 */
package com.brivitra.clinical.adi.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.barcode.scan.LayoutIds;
import app.donation.model.BloodTypeItem;

import java.util.List;

public class LookupItemAdapter extends BlankableListAdapter<BloodTypeItem> {

	public LookupItemAdapter(Context context, List<BloodTypeItem> items) {
		super(context, items);
	}

	@Override
	protected int getLayoutResource() {
		return LayoutIds.lookupSpinnerItem;
	}

	@Override
	protected void bindItemView(View view, BloodTypeItem item) {
		((TextView) view.findViewById(android.R.id.text1)).setText(item.getDisplayName());
	}
	
	@Override
	protected int getHintResource() {
		return 0;
	}
}
