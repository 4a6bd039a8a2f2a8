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

    public ThreeButtonAlert(Context context, String str, String str2) {
        this(context, str, str2, context.getString(ResourceIds.defaultPositiveChoice), context.getString(ResourceIds.defaultNegativeChoice), context.getString(ResourceIds.goBack));
    }

    @Override // com.brivitra.clinical.alerts.dialogs.TextAlert, com.brivitra.clinical.alerts.dialogs.BaseAlert
    protected void populateFieldSection(LinearLayout linearLayout) {
    }

    private ThreeButtonAlert(Context context, String str, String str2, String str3, String str4, String str5) {
        // The arguments are swapped: str2 becomes the title and str the message, so the public
        // constructor's first string is shown as the message.
        super(context, str2, str);
        this.positiveText = str3;
        this.negativeText = str4;
        this.neutralText = str5;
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
