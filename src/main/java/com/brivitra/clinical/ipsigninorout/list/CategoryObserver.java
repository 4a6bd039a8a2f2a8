/*
 * On a category change, re-emits the mediator's current pair unchanged, so the pair's observers
 * rerun with the current counts.
 * Lets a category source trigger the shared count-pair mediator without changing its contents.
 */
package com.brivitra.clinical.ipsigninorout.list;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.brivitra.core.GenericCategory;

import kotlin.Pair;

final class CategoryObserver implements Observer<GenericCategory> {

	final MediatorLiveData<Pair<Integer, Integer>> mediator;

	@Override
	public void onChanged(GenericCategory it) {
		this.onCategoryChanged(it);
	}

	public final void onCategoryChanged(GenericCategory unused) {
		// Just bump the mediator, we don't actually -care- about the value of anything here
		Pair<Integer, Integer> shiftInfoPair = this.mediator.getValue();
		// Setting the same pair again makes the mediator's observers run with unchanged counts, so
		// dependent text can be rebuilt. setValue notifies observers even for an identical value;
		// if no pair exists yet, null is emitted.
		this.mediator.setValue(shiftInfoPair);
	}

	CategoryObserver(
		MediatorLiveData<Pair<Integer, Integer>> mediator
	) {
		this.mediator = mediator;
	}
}
