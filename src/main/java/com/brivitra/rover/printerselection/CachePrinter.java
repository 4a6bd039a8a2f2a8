/*
 * The CachePrinter service's messages (Request, Response), one class holding them.
 */
package com.brivitra.rover.printerselection;

import com.brivitra.communication.contract.DataContract;
import java.io.Serializable;

public final class CachePrinter {
/*
 * Serializable request contract carrying the ID of the selected printer. The only constructor
 * takes that ID, so the class has no no-argument form.
 */
@DataContract(name = "Epic.Mobile.Printing.CachePrinter.Request")
public static final class Request implements Serializable {
  

		private String SelectedPrinterID;

		public Request(String SelectedPrinterID) {
			this.SelectedPrinterID = SelectedPrinterID;
		}

		public final String getSelectedPrinterID() {
			return SelectedPrinterID;
		}

		public final void setSelectedPrinterID(String selectedPrinterID) {
			this.SelectedPrinterID = selectedPrinterID;
		}
}

/*
 * Serializable response contract with no fields, so it carries no data back.
 */
@DataContract(name = "Epic.Mobile.Printing.CachePrinter.Response")
public static final class Response implements Serializable {
	public Response() {
		
	}
}
}
