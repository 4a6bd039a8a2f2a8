/*
 * Lets a category source trigger the shared count-pair mediator without changing its contents.
 */
package com.brivitra.clinical.ipsigninorout.list;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.brivitra.core.GenericCategory;

import kotlin.Pair;

final class CategoryObserver implements Observer<GenericCategory> {

	final MediatorLiveData<Pair<Integer, Integer>> mediator;

	CategoryObserver(
		MediatorLiveData<Pair<Integer, Integer>> mediator
	) {
		this.mediator = mediator;
	}

	@Override
	public void onChanged(GenericCategory unused) {
		// Just bump the mediator, we don't actually -care- about the value of anything here
		Pair<Integer, Integer> shiftInfoPair = this.mediator.getValue();
		// Setting the same pair again makes the mediator's observers run with unchanged counts, so
		// dependent text can be rebuilt.
		this.mediator.setValue(shiftInfoPair);
	}
}
