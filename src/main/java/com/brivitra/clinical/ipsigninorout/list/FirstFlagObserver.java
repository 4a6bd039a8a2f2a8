/*
 * Writes one boolean source into the first slot of a shared flag-pair mediator, keeping whatever
 * the second slot already holds.
 */
package com.brivitra.clinical.ipsigninorout.list;

import androidx.annotation.Nullable;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import kotlin.Pair;

final class FirstFlagObserver implements Observer<Boolean> {

	final MediatorLiveData<Pair<Boolean, Boolean>> mediator;

	FirstFlagObserver(
		MediatorLiveData<Pair<Boolean, Boolean>> mediator
	) {
		this.mediator = mediator;
	}

	@Override
	public void onChanged(Boolean first) {
		Pair<Boolean, Boolean> flagPair = this.mediator.getValue();
		// The other flag defaults to true, so a source that has not emitted yet counts as still
		// loading. Only two reported false values give (false, false).
		boolean seconda = true;
		if (flagPair != null) {
			@Nullable Boolean maybeSecond = flagPair.getSecond();
			if (maybeSecond != null) {
				seconda = maybeSecond;
			}
		}
		Pair<Boolean, Boolean> newFlagPair = new Pair<>(
			first,
			seconda
		);
		this.mediator.setValue(newFlagPair);
	}
}
