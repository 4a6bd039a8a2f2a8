/*
 * Response message for the printer list, holding the printers offered and a flag for whether the
 * current printer is invalid.
 */
package com.brivitra.rover.printerselection;

import data.binding.core.api.TransportName;

import java.util.ArrayList;

@TransportName(transportName = "LabGetPrinterListResponse")
public class GetPrinterList$Response {

	/**
	 * Null unless set, and PrinterSelectionFragment treats null as an empty list. The getter
	 * returns this same list object.
	 */
	private ArrayList<LabRecord> _availablePrinters;
	/**
	 * False unless the setter runs.
	 */
	private boolean _currentPrinterInvalid;
	
	/**
	 * @return the availablePrinters
	 */
	public ArrayList<LabRecord> getAvailablePrinters() {
		return _availablePrinters;
	}
	
	/**
	 * @return the currentPrinterInvalid
	 */
	public boolean getCurrentPrinterInvalid() {
		return _currentPrinterInvalid;
	}
	
	/**
	 * @param availablePrinters the availablePrinters to set
	 */
	public void setAvailablePrinters(ArrayList<LabRecord> availablePrinters) {
		this._availablePrinters = availablePrinters;
	}

	
	/**
	 * @param currentPrinterInvalid the currentPrinterInvalid to set
	 */
	public void setCurrentPrinterInvalid(boolean currentPrinterInvalid) {
		this._currentPrinterInvalid = currentPrinterInvalid;
	}
}
