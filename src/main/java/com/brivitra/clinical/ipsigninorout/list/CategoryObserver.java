/*
 * On a category change, re-emits the mediator's current pair unchanged, so the pair's observers
 * rerun with the current counts.
 */
package com.brivitra.clinical.ipsigninorout.list;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.brivitra.core.GenericCategory;

final class CategoryObserver implements Observer {
	final MediatorLiveData mediator;

	@Override
	public void onChanged(Object it) {
		this.onCategoryChanged((GenericCategory) it);
	}

	public final void onCategoryChanged(GenericCategory category) {
		MediatorLiveData counts = mediator;
		// setValue notifies observers even for an identical value; if no pair exists yet, null is
		// emitted.
		counts.setValue(counts.getValue());
	}

	CategoryObserver(MediatorLiveData mediator) {
		this.mediator = mediator;
	}
}
