/*
 * Holds the details of one add-on collection as a serializable bean with ten fields and a getter
 * and setter for each. It has no logic. The two annotations on the class tie it to a server type
 * name and a transport name. Every string field starts null and the expired flag starts false
 * until a setter or the mapping fills them.
 */
package com.brivitra.clinical.lab.model;

import com.brivitra.communication.mapping.ServerTypeName;

import data.binding.core.api.TransportName;

import java.io.Serializable;

@ServerTypeName(name = "Epic.Mobile.Lab.LabAddonCollectionInfo")
@TransportName(transportName = "LabAddonCollectionInfo")
public final class LabAddonCollectionInfo implements Serializable {
	
	/**
	 * Kept as text, not a Date, so nothing here parses or checks its format; the string that is
	 * set comes back unchanged.
	 */
	private String _collectionInstantString;
	private boolean _isExpired;
	private String _location;
	private String _specimenContainer;
	private String _specimenSource;
	private String _status;
	private String _storageContainer;
	private String _tests;
	private String _tubeIcon;
	private String _tubeType;

	public String getCollectionInstantString() {
		return _collectionInstantString;
	}

	public boolean getIsExpired() {
		return _isExpired;
	}
	
	public String getLocation() {
		return _location;
	}

	public String getSpecimenContainer() {
		return _specimenContainer;
	}
	
	public String getSpecimenSource() {
		return _specimenSource;
	}

	public String getStatus() {
		return _status;
	}
	
	public String getStorageContainer() {
		return _storageContainer;
	}
	
	public String getTests() {
		return _tests;
	}

	public String getTubeIcon() {
		return _tubeIcon;
	}
	
	public String getTubeType() {
		return _tubeType;
	}
	
	public void setCollectionInstantString(String s) {
		_collectionInstantString = s;
	}
	
	public void setIsExpired(boolean flag) {
		_isExpired = flag;
	}

	public void setLocation(String s) {
		_location = s;
	}
	
	public void setSpecimenContainer(String s) {
		_specimenContainer = s;
	}
	
	public void setSpecimenSource(String s) {
		_specimenSource = s;
	}
	
	public void setStatus(String s) {
		_status = s;
	}
	
	public void setStorageContainer(String s) {
		_storageContainer = s;
	}
	
	public void setTests(String s) {
		_tests = s;
	}
	
	public void setTubeIcon(String s) {
		_tubeIcon = s;
	}
	
	public void setTubeType(String s) {
		_tubeType = s;
	}
}
