/*
 * Host contract for the mixture dialog: it supplies the scan context and receives the confirmed
 * flag plus scan data.
 */
package com.brivitra.clinical.mar.mixture;

import com.brivitra.clinical.model.barcoding.BarcodeScanContext;
import com.brivitra.clinical.model.mar.IMarHost;
import com.brivitra.clinical.model.mar.OrderScanData;

public interface MixtureFragmentHost extends IMarHost
{
	BarcodeScanContext getScanContext();
	void onMixtureFinished(boolean confirmed, OrderScanData orderScanData);
}
