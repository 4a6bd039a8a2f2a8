/*
 * Pump response states with integer codes Success 0, Waiting 1 and Mismatch 2, returned boxed by
 * getValue.
 */
package com.brivitra.clinical.alerts.alerttypes.mar.devices;

import com.brivitra.util.ValueHolder;

public enum PumpResponseType implements ValueHolder<Integer> {
	Success(0),
	Waiting(1),
	Mismatch(2);

	private PumpResponseType(int i) {
		_value = i;
	}

	final int _value;

	@Override
	public Integer getValue() {
		return _value;
	}
}
