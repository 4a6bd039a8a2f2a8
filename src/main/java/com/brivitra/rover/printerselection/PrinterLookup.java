/*
 * The PrinterLookup service's messages (Request, Response), one class holding them.
 */
package com.brivitra.rover.printerselection;

import data.binding.core.api.TransportName;

public final class PrinterLookup {
/*
 * Request message that looks up a single printer by ID. Its constructor is package-private.
 */
@TransportName(transportName = "LabPrinterLookupRequest")
public static class Request
{
    private String _printerID;

	Request(String printerID)
	{
		_printerID = printerID;
	}

	public String getPrinterID()
	{
		return _printerID;
	}

	public void setPrinterID(String printerID)
	{
		_printerID = printerID;
	}
}

/*
 * Response message holding the printer found by a lookup. The field stays null until it is set.
 */
@TransportName(transportName = "LabPrinterLookupResponse")
public static class Response {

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
}
