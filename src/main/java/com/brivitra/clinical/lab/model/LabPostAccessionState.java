/*
 * Groups four values: the canceled orders, printer names as one string, specimen error messages,
 * and the specimens already accessioned. It is a serializable bean with plain accessors and no
 * logic. Each list is stored and returned by reference, and all four fields stay null until set.
 */
package com.brivitra.clinical.lab.model;

import com.brivitra.communication.mapping.ServerTypeName;

import data.binding.core.api.TransportName;

import java.io.Serializable;
import java.util.ArrayList;

@ServerTypeName(name = "Epic.Mobile.Lab.LabPostAccessionState")
@TransportName(transportName = "LabPostAccessionState")
public final class LabPostAccessionState implements Serializable {
	
	private ArrayList<LabOrder> _canceledOrders;
	/**
	 * A single string rather than a list, so nothing here splits or joins multiple names.
	 */
	private String _printerNames;
	private ArrayList<String> _specimenErrors;
	private ArrayList<LabSpecimen> _specimensAlreadyAccessioned;

	public ArrayList<LabOrder> getCanceledOrders() {
		return _canceledOrders;
	}

	public String getPrinterNames() {
		return _printerNames;
	}

	public ArrayList<String> getSpecimenErrors() {
		return _specimenErrors;
	}

	public ArrayList<LabSpecimen> getSpecimensAlreadyAccessioned() {
		return _specimensAlreadyAccessioned;
	}

	public void setCanceledOrders(ArrayList<LabOrder> canceledOrders) {
		_canceledOrders = canceledOrders;
	}

	public void setPrinterNames(String s) {
		_printerNames = s;
	}

	public void setSpecimenErrors(ArrayList<String> specimenErrors) {
		_specimenErrors = specimenErrors;
	}

	public void setSpecimensAlreadyAccessioned(ArrayList<LabSpecimen> specimensAlreadyAccessioned) {
		_specimensAlreadyAccessioned = specimensAlreadyAccessioned;
	}
}
