/*
 * Medication-not-scanned alert for a subsequent infusion. InfusionAdminScan checks each scan
 * against the current admin's order ID and the cart admin keys captured at construction. The alert
 * shows no actions, comment or override text.
 */
package com.brivitra.clinical.alerts.alerttypes.mar.devices;

import android.content.Context;

import com.brivitra.clinical.alerts.ResourceIds;
import com.brivitra.clinical.alerts.administration.MedicationNotScannedAlert2;
import com.brivitra.clinical.model.ScanResult;
import com.brivitra.clinical.model.ScanResultType;
import com.brivitra.clinical.model.barcoding.BarcodeScanningDelegateReturnCode;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.AlertType;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.mar.devices.InfusionAdminScan;
import com.brivitra.haiku.android.infrastructure.ScanValidationResult;

import java.util.Set;

public class SubsequentInfusionAlert extends MedicationNotScannedAlert2 {

	private Set<String> admins;

	public SubsequentInfusionAlert(Context context, MARSession session, Admin admin) {
		super(context, session, admin);

		// Taken once here from the session cart; validateScan uses this stored set rather than
		// reading the cart again.
		admins = session.getCart().getAdmins().keySet();
	}

	@Override
	public ScanValidationResult validateScan(BarcodeScanningDelegateReturnCode returnCode, ScanResultType scanResultType, ScanResult scanResult) {
		// A new InfusionAdminScan is built on every call. scanResultType is not passed on; only
		// the return code and the scan result are.
		InfusionAdminScan scanner = new InfusionAdminScan(getContext());
		return scanner.processBarcodeScanResult(getAdmin().getOrderID(), admins, returnCode, scanResult).getAlertMessage();
	}

	@Override
	public AlertType getAlertType() {
		return AlertType.SubsequentInfusionScan;
	}

	@Override
	protected String getTitle() {
		String medName = getAdmin().getMedication().getName();

		// Both title strings take the medication name as their one argument; only the resource
		// differs.
		if (hasReasons()) {
			return getContext().getString(ResourceIds.subsequentInfusionTitleWithReasons, medName);
		} else {
			return getContext().getString(ResourceIds.subsequentInfusionTitle, medName);
		}

	}

	@Override
	protected String getMessage() {
		return getContext().getString(ResourceIds.subsequentInfusionMessage);
	}

	@Override
	protected boolean hasActions() {
		return false;
	}

	@Override
	protected String getCommentText() {
		return "";
	}

	@Override
	protected String getOverrideText() {
		return "";
	}
}
