/*
 * Groups four lists: orders with errors, orders to cancel, orders to collect later, and specimens
 * to print. It is a serializable bean with plain accessors and no logic. Each list is stored and
 * returned by reference, so changes a caller makes to a returned list show here. Every field stays
 * null until its setter is called.
 */
package com.brivitra.clinical.lab.model;

import com.brivitra.communication.mapping.ServerTypeName;

import data.binding.core.api.TransportName;

import java.io.Serializable;
import java.util.ArrayList;

@ServerTypeName(name = "Epic.Mobile.Lab.LabPreAccessionState")
@TransportName(transportName = "LabPreAccessionState")
public final class LabPreAccessionState implements Serializable {
	
	private ArrayList<LabOrder> _orderErrors;
	private ArrayList<LabOrder> _ordersToCancel;
	private ArrayList<LabOrder> _ordersToCollectLater;
	/**
	 * Holds LabSpecimen objects, while the other three lists hold LabOrder objects.
	 */
	private ArrayList<LabSpecimen> _specimensToPrint;
	
	public ArrayList<LabOrder> getOrderErrors() {
		return _orderErrors;
	}
	
	public ArrayList<LabOrder> getOrdersToCancel() {
		return _ordersToCancel;
	}
	
	public ArrayList<LabOrder> getOrdersToCollectLater() {
		return _ordersToCollectLater;
	}
	
	public ArrayList<LabSpecimen> getSpecimensToPrint() {
		return _specimensToPrint;
	}

	public void setOrderErrors(ArrayList<LabOrder> orderErrors) {
		_orderErrors = orderErrors;
	}

	public void setOrdersToCancel(ArrayList<LabOrder> ordersToCancel) {
		_ordersToCancel = ordersToCancel;
	}

	public void setOrdersToCollectLater(ArrayList<LabOrder> ordersToCollectLater) {
		_ordersToCollectLater = ordersToCollectLater;
	}

	public void setSpecimensToPrint(ArrayList<LabSpecimen> s) {
		_specimensToPrint = s;
	}
}
