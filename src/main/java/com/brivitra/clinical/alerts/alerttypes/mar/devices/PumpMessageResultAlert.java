/*
 * Shows a pump message result as a text alert whose buttons and captions come from
 * PumpMessageResultInformation. The next-step text and error message go to TextAlert, addButtons
 * adds cancel, resend and accept only where the information enables them, and getButtonText maps
 * each button type back to its caption. Results and button types correspond one to one through
 * toButtonType, so Negative is cancel, Neutral is resend and Positive is accept.
 */
package com.brivitra.clinical.alerts.alerttypes.mar.devices;

import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.brivitra.clinical.alerts.dialogs.TextAlert;
import com.brivitra.clinical.model.mar.AlertButtonType;
import com.brivitra.clinical.model.mar.AlertResult;

public class PumpMessageResultAlert extends TextAlert {
    private PumpMessageResultInformation pumpResult;

    public PumpMessageResultAlert(Context context, PumpMessageResultInformation pumpMessageResultInformation) {
        super(context, pumpMessageResultInformation.getErrorNextStep(), pumpMessageResultInformation.getErrorMessage());
        this.pumpResult = pumpMessageResultInformation;
        getNegativeResult();
    }

    private AlertButtonType toButtonType(AlertResult alertResult) {
        switch (alertResult) {
            case Positive:
                return AlertButtonType.Positive;
            case Negative:
                return AlertButtonType.Negative;
            case Neutral:
                return AlertButtonType.Neutral;
            default:
                return AlertButtonType.None;
        }
    }

    /**
     * Removes every '&' and passes null or empty input through unchanged, e.g. "&Resend" becomes
     * "Resend".
     */
    private String stripAmpersands(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        return str.replaceAll("&", "");
    }

    @Override
    protected void populateFieldSection(LinearLayout linearLayout) {
    }

    @Override
    protected void addButtons() {
        // Buttons are added in cancel, resend, accept order, and any combination, including none,
        // can appear.
        if (this.pumpResult.getShowCancelButton()) {
            addButton(toButtonType(getNegativeResult()), getNegativeResult());
        }
        if (this.pumpResult.getShowResendButton()) {
            addButton(toButtonType(getNeutralResult()), getNeutralResult());
        }
        if (this.pumpResult.getShowAcceptButton()) {
            addButton(toButtonType(getPositiveResult()), getPositiveResult());
        }
    }

    public AlertResult getPositiveResult() {
        return AlertResult.Positive;
    }

    public AlertResult getNegativeResult() {
        return AlertResult.Negative;
    }

    public AlertResult getNeutralResult() {
        return AlertResult.Neutral;
    }

    @Override
    protected String getButtonText(AlertButtonType alertButtonType) {
        if (alertButtonType == toButtonType(getNegativeResult())) {
            return stripAmpersands(this.pumpResult.getCancelButtonCaption());
        }
        if (alertButtonType == toButtonType(getNeutralResult())) {
            return stripAmpersands(this.pumpResult.getResendButtonCaption());
        }
        if (alertButtonType == toButtonType(getPositiveResult())) {
            return stripAmpersands(this.pumpResult.getAcceptButtonCaption());
        }
        // A type that none of the three results maps to, such as AlertButtonType.None, falls back
        // to TextAlert's caption.
        return super.getButtonText(alertButtonType);
    }
}
