/*
 * Holds one LabSettings instance as bound context data, and getBoundContextType always reports the
 * department type; the settings stay null until setSettings is called.
 */
package com.brivitra.clinical.lab.model;

import com.brivitra.communication.SharedObject;
import com.brivitra.communication.BoundContextType;

public class LabCurrentSettings extends SharedObject {
	
	private LabSettings _settings;

	@Override
	public BoundContextType getBoundContextType() {
		return BoundContextType.DEPARTMENT;
	}

	
	public LabSettings getSettings() {
		return _settings;
	}

	public void setSettings(LabSettings settings) {
		_settings = settings;
	}
}
