/*
 * Feeds one integer source into a shared pair mediator, so the pair always holds the latest value
 * from each of two sources.
 */
package com.brivitra.clinical.ipsigninorout.list;

import androidx.annotation.Nullable;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import kotlin.Pair;

/**
 * Replaces the first value of the mediator's pair, keeping its current second value.
 */
final class StartTimeObserver implements Observer<Integer> {

	final MediatorLiveData<Pair<Integer, Integer>> mediator;

	StartTimeObserver(
		MediatorLiveData<Pair<Integer, Integer>> mediator
	) {
		this.mediator = mediator;
	}

	@Override
	public void onChanged(Integer startMinutes) {
		Pair<Integer, Integer> shiftInfoPair = this.mediator.getValue();
		// Until the other source has emitted, its kept value defaults to 0, so a first emission of
		// 3 yields (3, 0).
		int endMinutes = 0;
		if (shiftInfoPair != null) {
			@Nullable Integer extractedMinutes = shiftInfoPair.getSecond();
			if (extractedMinutes != null) {
				endMinutes = extractedMinutes;
			}
		}
		Pair<Integer, Integer> newShiftInfoPair = new Pair<>(
			startMinutes,
			endMinutes
		);
		this.mediator.setValue(newShiftInfoPair);
	}
}
