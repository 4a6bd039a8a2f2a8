/*
 * A text alert with positive, negative and go-back choices whose labels are passed as explicit
 * button text. Because putButton puts the last-added action in the primary slot, the go-back
 * choice becomes primary, the negative choice secondary and the positive choice tertiary.
 */
package com.brivitra.clinical.alerts.dialogs;

import android.content.Context;
import android.widget.LinearLayout;

import com.brivitra.clinical.alerts.ResourceIds;
import com.brivitra.clinical.model.mar.AlertButtonType;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.clinical.model.mar.AlertSeverity;

public class ThreeButtonAlert extends TextAlert {
    private String negativeText;
    private String neutralText;
    private String positiveText;

    public ThreeButtonAlert(Context context, String message, String title) {
        this(context, message, title, context.getString(ResourceIds.defaultPositiveChoice), context.getString(ResourceIds.defaultNegativeChoice), context.getString(ResourceIds.goBack));
    }

    @Override // com.brivitra.clinical.alerts.dialogs.TextAlert, com.brivitra.clinical.alerts.dialogs.BaseAlert
    protected void populateFieldSection(LinearLayout linearLayout) {
    }

    private ThreeButtonAlert(Context context, String message, String title, String positiveText, String negativeText, String neutralText) {
        // The arguments are swapped: title goes first to TextAlert and message second, so the public
        // constructor's first string is shown as the message.
        super(context, title, message);
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.neutralText = neutralText;
    }

    @Override // com.brivitra.clinical.alerts.dialogs.TextAlert, com.brivitra.clinical.alerts.dialogs.BaseAlert
    protected void addButtons() {
        // Positive and Negative are not in dismissWithResult's switch and record None; only the
        // neutral choice, with its Cancel result, records CancelAlert.
        putButton(new ButtonAction(this.positiveText, AlertResult.Positive, AlertButtonType.Positive));
        putButton(new ButtonAction(this.negativeText, AlertResult.Negative, AlertButtonType.Negative));
        putButton(new ButtonAction(this.neutralText, AlertResult.Cancel, AlertButtonType.Neutral));
    }

    @Override
    public AlertSeverity getSeverity() {
        return AlertSeverity.NotSpecified;
    }
}
