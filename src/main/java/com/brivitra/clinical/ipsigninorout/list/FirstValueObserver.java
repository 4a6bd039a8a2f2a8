/*
 * Feeds the first count into the shared pair mediator, keeping whatever second count the pair
 * already holds.
 */
package com.brivitra.clinical.ipsigninorout.list;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import kotlin.Pair;

final class FirstValueObserver implements Observer {
	final MediatorLiveData mediator;

	@Override
	public void onChanged(Object values) {
		this.updateFirst((Integer) values);
	}

	/**
	 * With no pair yet, the second count defaults to 0. For example, 4 on an empty mediator gives
	 * (4, 0), and 4 on (1, 7) gives (4, 7).
	 */
	public final void updateFirst(Integer it) {
		MediatorLiveData counts = mediator;
		Pair current = (Pair) counts.getValue();
		Integer second;
		int secondValue;
		if (current != null && (second = (Integer) current.getSecond()) != null) {
			secondValue = second;
		} else {
			secondValue = 0;
		}

		counts.setValue(new Pair(it, secondValue));
	}

	FirstValueObserver(MediatorLiveData mediator) {
		this.mediator = mediator;
	}
}
