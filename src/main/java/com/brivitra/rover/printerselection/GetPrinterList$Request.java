/*
 * Request message for the printer list, carrying the current printer's ID. The constructor is
 * package-private, so only code in this package creates it.
 */
package com.brivitra.rover.printerselection;

import data.binding.core.api.TransportName;

@TransportName(transportName = "LabGetPrinterListRequest")
public class GetPrinterList$Request
{
	private String _currentPrinter;
	
	GetPrinterList$Request(String currentPrinter)
	{
		_currentPrinter = currentPrinter;
	}
	
	public String getCurrentPrinter()
	{
		return _currentPrinter;
	}
	
	public void setCurrentPrinter(String currentPrinter)
	{
		_currentPrinter = currentPrinter;
	}
}
