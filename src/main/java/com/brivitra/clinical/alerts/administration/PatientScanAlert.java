/*
 * Builds the patient-scan alert for a MAR session and picks its admin when created. It prefers the
 * session's unvalidated admin not yet in the cart, and otherwise uses the cart admin keyed by the
 * given action string. Only the first case counts as unvalidated, and that flag decides whether
 * actions can be offered.
 */
package com.brivitra.clinical.alerts.administration;

import android.content.Context;

import com.brivitra.clinical.alerts.ResourceIds;
import com.brivitra.clinical.alerts.dialogs.PatientIdAlertBase;
import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.clinical.model.mar.Action;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.model.CategoryList;
import com.brivitra.model.CategoryValue;

import java.util.List;

public class PatientScanAlert extends PatientIdAlertBase {
	private MARSession session;
	private Admin admin;
	private boolean isUnvalidated;
	public PatientScanAlert(Context context, MARSession session, String action) {
		super(context, session.getPatientSettings(), session.getSystemSettings());
		this.session = session;
		admin = session.getUnvalidatedAdminNotInCart();
		if(admin == null){
			isUnvalidated = false;
			admin = session.getCart().getAdmins().get(action);
		}else{
			isUnvalidated = true;
		}

	}


	@Override
	protected CategoryList getReasonList() {
		return getSystemSettings().getPatientNotScannedReasons();
	}

	@Override
	protected DataRequirement getActionRequirement() {
		return DataRequirement.Required;
	}

	@Override
	protected List<CategoryValue> getActionValues() {
		// The reason list may be absent, in which case null is passed in place of its values.
		return session.setupActionsList(admin, getReasonList() != null ? getReasonList().getList() : null, true, false);
	}

	@Override
	protected Action getDefaultAction() {
		return admin.getAction();
	}
	
	@Override
	protected boolean hasActions(){
		// All four conditions must hold, so a cart admin or one being unpended never offers
		// actions, whatever the settings say.
		return isUnvalidated && !admin.isBeingUnpended() && this.getPatientSettings().getShowActionsInPatScanAlert() && super.hasActions();
	}

	@Override
	protected boolean isPatientIdRequired() {
		// The setting alone is not enough; patient ID is required only when hasReasons also
		// reports true.
		return this.getPatientSettings().getRequirePatientID() && this.hasReasons();
	}

	@Override
	protected String getMessage() {
		return this.getContext().getString(ResourceIds.patientScanMessage);
	}

	
	
}
