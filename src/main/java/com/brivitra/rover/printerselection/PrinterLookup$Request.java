/*
 * Request message that looks up a single printer by ID. Its constructor is package-private.
 */
package com.brivitra.rover.printerselection;

import data.binding.core.api.TransportName;

@TransportName(transportName = "LabPrinterLookupRequest")
public class PrinterLookup$Request
{
    private String _printerID;

	PrinterLookup$Request(String printerID)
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
