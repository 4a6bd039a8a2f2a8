/*
 * Forwards each edit to a DataEntry as its string form; the value must be non-null because
 * toString() is called on it.
 */
package com.brivitra.clinical.mar.medadmin;

import com.brivitra.clinical.components.callbacks.ValueCallback;
import com.brivitra.clinical.mar.dataentry.DataEntry;

final class ViewModelChangeListener<T> implements ValueCallback<Object> {
	final DataEntry viewModel;

	@Override
	public final void accept(Object value) {
		this.viewModel.applyValue(value.toString());
	}

	ViewModelChangeListener(DataEntry viewModel) {
		this.viewModel = viewModel;
	}
}
