/*
 * Carries a single needs-update flag as bound context data, and getBoundContextType always reports
 * the patient type; the flag is false until setNeedsUpdate is called.
 */
package com.brivitra.clinical.lab.model;

import com.brivitra.communication.SharedObject;
import com.brivitra.communication.BoundContextType;

public class LabCollectionNeedsUpdate extends SharedObject {
	
	private boolean _needsUpdate;

	@Override
	public BoundContextType getBoundContextType() {
		return BoundContextType.PATIENT;
	}
	
	public boolean isNeedsUpdate() {
		return _needsUpdate;
	}

	public void setNeedsUpdate(boolean needsUpdate) {
		_needsUpdate = needsUpdate;
	}
}
