/*
 * Response message holding the printer found by a lookup. The field stays null until it is set.
 */
package com.brivitra.rover.printerselection;

import data.binding.core.api.TransportName;

@TransportName(transportName = "LabPrinterLookupResponse")
public class PrinterLookup$Response {

	private LabRecord _printer;
	/**
	 * @return the printer
	 */
	public LabRecord getPrinter() {
		return _printer;
	}
	
	public void setPrinter(LabRecord printer)
	{
		_printer = printer;
	}
}
