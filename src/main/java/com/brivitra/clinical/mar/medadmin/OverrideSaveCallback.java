/*
 * Handles the server reply to an alert override save and either moves the pre-administration
 * validations on or ends them.
 */
package com.brivitra.clinical.mar.medadmin;

import com.brivitra.clinical.model.interactions.RxAlertOverrideSave;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.communication.CallContext;
import com.brivitra.communication.Command;
import com.brivitra.communication.ServiceCallback;

class OverrideSaveCallback extends ServiceCallback<RxAlertOverrideSave.Request, RxAlertOverrideSave.Response, CallContext> {
	final AlertOverrideListener listener;
	final AlertResult result;

	OverrideSaveCallback(AlertOverrideListener listener, AlertResult result) {
		this.listener = listener;
		this.result = result;
	}

	@Override
	public void didFinish(CallContext context, Command<RxAlertOverrideSave.Request, RxAlertOverrideSave.Response> overrideSaveCommands) {
		// Only an error-free save of an Override result proceeds: the returned rx alerts service
		// replaces the session's, then checks continue for the same medication and admin. A
		// Canceled result fails validation even when its save succeeded.
		if (!overrideSaveCommands.hasError() && this.result == AlertResult.Override) {
			this.listener.fragment.getSession().setRxAlertsService(overrideSaveCommands.getResponse().getRxService());
			this.listener.fragment.continueToNextCheck(this.listener.medication, this.listener.admin);
		} else {
			this.listener.fragment.finishWithOutcome(PreAdminValidationsFragment.ValidationOutcome.Fail);
		}
	}
}
