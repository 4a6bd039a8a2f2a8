/*
 * Describes one lab container by ID, name and scanned flag, as a serializable bean with no logic
 * that its annotations tie to server and transport names.
 */
package com.brivitra.clinical.lab.model;

import com.brivitra.communication.mapping.ServerTypeName;

import data.binding.core.api.TransportName;

import java.io.Serializable;

@ServerTypeName(name = "Epic.Mobile.Lab.LabContainer")
@TransportName(transportName = "LabContainer")
public final class LabContainer implements Serializable {

	private String _containerID;
	private String _name;
	/**
	 * False until setWasScanned is called, since nothing else writes it.
	 */
	private boolean _wasScanned;
	
	public LabContainer() {

	}

	public String getContainerID() {
		return _containerID;
	}

	public String getName() {
		return _name;
	}

	public boolean getWasScanned() {
		return _wasScanned;
	}

	public void setContainerID(String s) {
		_containerID = s;
	}

	public void setName(String s) {
		_name = s;
	}

	public void setWasScanned(boolean flag) {
		_wasScanned = flag;
	}
}
