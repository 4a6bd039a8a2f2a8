/*
 * Blank-capable adapter for plain strings, in which each row's itemView is a TextView showing the
 * string itself, with no drop-down hint.
 */
package com.brivitra.clinical.adi.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.barcode.scan.LayoutIds;

import java.util.List;

public class StringSpinnerAdapter extends BlankableListAdapter<String> {

	public StringSpinnerAdapter(Context context, List<String> items) {
		super(context, items);
	}

	@Override
	protected int getLayoutResource() {
		return LayoutIds.stringSpinnerItem;
	}

	@Override
	protected void bindItemView(View view, String item) {
		((TextView) view).setText(item);
	}

	@Override
	protected int getHintResource() {
		return 0;
	}
}
