/*
 * Serializable response contract with no fields, so it carries no data back.
 */
package com.brivitra.rover.printerselection;

import com.brivitra.communication.contract.DataContract;

import java.io.Serializable;

@DataContract(name = "Epic.Mobile.Printing.CachePrinter.Response")
public final class CachePrinter$Response implements Serializable {
	public CachePrinter$Response() {
		
	}
}
