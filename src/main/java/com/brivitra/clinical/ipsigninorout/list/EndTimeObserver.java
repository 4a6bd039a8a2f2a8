/*
 * Mirrors StartTimeObserver for the second slot, keeping the shared mediator's pair up to date
 * from a second integer source.
 */
package com.brivitra.clinical.ipsigninorout.list;

import androidx.annotation.Nullable;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import kotlin.Pair;

/**
 * Replaces the second value of the mediator's pair, keeping its current first value.
 */
final class EndTimeObserver implements Observer<Integer> {

	final MediatorLiveData<Pair<Integer, Integer>> mediator;

	EndTimeObserver(
		MediatorLiveData<Pair<Integer, Integer>> mediator
	) {
		this.mediator = mediator;
	}

	@Override
	public void onChanged(Integer endMinutes) {
		Pair<Integer, Integer> shiftInfoPair = this.mediator.getValue();
		// Until the first source has emitted, its slot defaults to 0, so a first emission of 5
		// yields (0, 5).
		int startMinutes = 0;
		if (shiftInfoPair != null) {
			@Nullable Integer extractedMinutes = shiftInfoPair.getFirst();
			if (extractedMinutes != null) {
				startMinutes = extractedMinutes;
			}
		}
		Pair<Integer, Integer> newShiftInfoPair = new Pair<>(
			startMinutes,
			endMinutes
		);
		this.mediator.setValue(newShiftInfoPair);
	}
}
