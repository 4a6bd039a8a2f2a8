/*
 * Lists the activities a lab request can carry, each with a fixed integer code that getValue
 * exposes. getAlertSource maps each activity to an AltSource. isNursing and isPhlebotomy split the
 * activities into two groups that do not overlap, and None belongs to neither.
 */
package com.brivitra.clinical.lab.services;

import com.brivitra.clinical.model.AltSource;
import com.brivitra.util.ValueHolder;

public enum WorkflowActivity implements ValueHolder<Integer> {
	None(0),
	OrderInquiry(1),
	Collection(2),
	WorkList(3),
	Summary(4),
	PatientList(5),
	Brain(6);

	private final int _value;

	private WorkflowActivity(int value) {
		_value = value;
	}

	@Override
	public Integer getValue() {
		return _value;
	}

	public final AltSource getAlertSource() {
		AltSource r;
		switch (this) {
		case Brain:
			r = AltSource.Brain;
			break;
		case Collection:
		case OrderInquiry:
		case Summary:
		case PatientList:
			r = AltSource.HandheldOrderInquiry;
			break;
		case WorkList:
			r = AltSource.HandheldSpecimenCollection;
			break;
		// Only None reaches here, so it gets the same order-inquiry source as the phlebotomy
		// activities.
		default:
			r = AltSource.HandheldOrderInquiry;
			break;
		}
		return r;
	}
	public final boolean isNursing() {
		boolean r;
		switch (this) {
		case WorkList:
		case Brain:
			r = true;
			break;
		default:
			r = false;
			break;
		}
		return r;
	}
	public final boolean isPhlebotomy() {
		boolean r;
		switch (this) {
		case Collection:
		case OrderInquiry:
		case Summary:
		case PatientList:
			r = true;
			break;
		default:
			r = false;
			break;
		}
		return r;
	}
}
