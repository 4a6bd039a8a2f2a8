/*
 * Accept/cancel alert with two buttons: Keep, mapped to AlertResult.Negative, and Disassociate,
 * mapped to AlertResult.Positive. Its title and message are the superclass values wrapped in the
 * pumpAssociation format strings.
 */
package com.brivitra.clinical.alerts.alerttypes.mar.devices;

import android.content.Context;

import com.brivitra.clinical.alerts.ResourceIds;
import com.brivitra.clinical.alerts.dialogs.AcceptCancelAlert;
import com.brivitra.clinical.model.mar.AlertButtonType;
import com.brivitra.clinical.model.mar.AlertResult;

public class PumpAssociationAlert extends AcceptCancelAlert {

	public PumpAssociationAlert(Context context, String message, String pumpId) {
		super(context, pumpId, message);
	}

	@Override
	protected void addButtons() {
		AlertResult backKeyResult = AlertResult.BackKey;
		// Keep is added before Disassociate. Code that checks results should go through
		// getKeepResult and getDisassociateResult rather than fixed values.
		addButton(AlertButtonType.Keep, getKeepResult());
		addButton(AlertButtonType.Disassociate, getDisassociateResult());
	}

	public AlertResult getDisassociateResult() {
		return AlertResult.Positive;
	}

	public AlertResult getKeepResult() {
		return AlertResult.Negative;
	}

	@Override
	protected String getTitle() {
		return getContext().getString(ResourceIds.pumpAssociationTitle, (super.getTitle()));
	}

	@Override
	protected String getMessage() {
		return getContext().getString(ResourceIds.pumpAssociationMessage, (super.getMessage()));
	}
}
