/*
 * Host contract for medication administration: it joins the MAR and authenticated host contracts
 * and adds receiving save results and reading the barcode scan context.
 */
package com.brivitra.clinical.mar.medadmin;

import com.brivitra.authentication.AuthenticatedHost;
import com.brivitra.clinical.model.barcoding.BarcodeScanContext;
import com.brivitra.clinical.model.mar.IMarHost;

public interface MarAdminHost extends IMarHost, AuthenticatedHost {
	
	void applyEvent(SaveResult event);
	
	BarcodeScanContext getBarcodeScanContext();
}
