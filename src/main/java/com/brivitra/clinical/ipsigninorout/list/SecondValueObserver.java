/*
 * Feeds the second count into the shared pair mediator, keeping whatever first count the pair
 * already holds.
 */
package com.brivitra.clinical.ipsigninorout.list;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import kotlin.Pair;

final class SecondValueObserver implements Observer {
	final MediatorLiveData mediator;

	@Override
	public void onChanged(Object values) {
		this.updateSecond((Integer) values);
	}

	/**
	 * With no pair yet, the first count defaults to 0. For example, 6 on an empty mediator gives
	 * (0, 6), and 6 on (2, 9) gives (2, 6).
	 */
	public final void updateSecond(Integer it) {
		MediatorLiveData counts = mediator;
		Pair current = (Pair) counts.getValue();
		Integer first;
		int firstValue;
		if (current != null && (first = (Integer) current.getFirst()) != null) {
			firstValue = first;
		} else {
			firstValue = 0;
		}

		counts.setValue(new Pair(firstValue, it));
	}

	SecondValueObserver(MediatorLiveData mediator) {
		this.mediator = mediator;
	}
}
