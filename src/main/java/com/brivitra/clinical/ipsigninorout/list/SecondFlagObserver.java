/*
 * Writes one boolean source into the second slot of a shared flag-pair mediator, keeping whatever
 * the first slot already holds.
 */
package com.brivitra.clinical.ipsigninorout.list;

import androidx.annotation.Nullable;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import kotlin.Pair;

final class SecondFlagObserver implements Observer<Boolean> {

	final MediatorLiveData<Pair<Boolean, Boolean>> mediator;

	SecondFlagObserver(
			MediatorLiveData<Pair<Boolean, Boolean>> mediator
	) {
		this.mediator = mediator;
	}

	@Override
	public void onChanged(Boolean seconda) {
		Pair<Boolean, Boolean> flagPair = this.mediator.getValue();
		// The first flag defaults to true until its source emits, so an early false here yields
		// (true, false), not a finished pair.
		boolean first = true;
		if (flagPair != null) {
			@Nullable Boolean maybeFirst = flagPair.getFirst();
			if (maybeFirst != null) {
				first = maybeFirst;
			}
		}
		Pair<Boolean, Boolean> newFlagPair = new Pair<>(
			first,
			seconda
		);
		this.mediator.setValue(newFlagPair);
	}
}
