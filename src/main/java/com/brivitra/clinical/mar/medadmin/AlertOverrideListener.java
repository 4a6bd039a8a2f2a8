/*
 * Receives the outcome of an alert dialog and saves it to the server: an Override result is saved
 * as Overridden, any other result as Canceled. The asynchronous reply goes to an
 * OverrideSaveCallback that carries this listener and the original result, so the fragment,
 * medication and admin kept here decide what happens next.
 */
package com.brivitra.clinical.mar.medadmin;

import com.brivitra.clinical.alerts.AlertResultCallback;
import com.brivitra.clinical.model.Status;
import com.brivitra.clinical.model.interactions.RxAlertOverrideSave;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.AlertModel;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.clinical.model.mar.Medication;

import java.util.List;

class AlertOverrideListener implements AlertResultCallback {
	final PreAdminValidationsFragment fragment;
	final Medication medication;
	final Admin admin;

	AlertOverrideListener(PreAdminValidationsFragment fragment, Medication medication, Admin admin) {
		this.fragment = fragment;
		this.medication = medication;
		this.admin = admin;
	}

	@Override
	public void notifyAlertResult(AlertResult result, AlertModel overrideModel, List<AlertModel> alertResults) {
		Status status;

		if (result == AlertResult.Override) {
			status = Status.Overridden;
		} else {
			status = Status.Canceled;
		}

		// overrideModel is read for the reason and comment, so it must not be null even when the
		// result is not an override.
		RxAlertOverrideSave.getSaveOverrideService(this.fragment.orderId, status, overrideModel.getReason(), overrideModel.getComment(), this.fragment.getSession().getMarState(), this.fragment.getSession().getRxAlertsService(), this.fragment.getEpicConnection(), true)
			.beginExecute(this.fragment.getHaikuActivity(), new OverrideSaveCallback(this, result));
	}
}
