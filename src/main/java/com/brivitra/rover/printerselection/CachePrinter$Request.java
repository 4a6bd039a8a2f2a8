/*
 * Serializable request contract carrying the ID of the selected printer. The only constructor
 * takes that ID, so the class has no no-argument form.
 */
package com.brivitra.rover.printerselection;

import com.brivitra.communication.contract.DataContract;

import java.io.Serializable;

@DataContract(name = "Epic.Mobile.Printing.CachePrinter.Request")
public final class CachePrinter$Request implements Serializable {
  

		private String SelectedPrinterID;

		public CachePrinter$Request(String SelectedPrinterID) {
			this.SelectedPrinterID = SelectedPrinterID;
		}

		public final String getSelectedPrinterID() {
			return SelectedPrinterID;
		}

		public final void setSelectedPrinterID(String selectedPrinterID) {
			this.SelectedPrinterID = selectedPrinterID;
		}
}
