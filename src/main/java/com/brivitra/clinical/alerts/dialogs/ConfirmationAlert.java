/*
 * Shows a text-only confirmation with no field section and Important severity. With extended false
 * it offers Cancel and Continue. With extended true it adds a Back to Document button and stacks
 * the buttons vertically.
 */
package com.brivitra.clinical.alerts.dialogs;

import android.content.Context;
import android.widget.LinearLayout;

import com.brivitra.clinical.alerts.ResourceIds;
import com.brivitra.clinical.model.mar.AlertButtonType;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.clinical.model.mar.AlertSeverity;

/*
    Confirmation Alert.
    Can add back buttons when extended.
 */
public final class ConfirmationAlert extends TextAlert {

    private final boolean extended;

    public ConfirmationAlert(Context context, String title, String message, boolean extended) {
        // Passes the message before the title to TextAlert, the reverse of this constructor's
        // parameter order.
        super(context, message, title);
        this.extended = extended;
    }

    @Override
    protected void addButtons() {
        // Cancel is added first in both layouts, labelled from a resource and typed Neutral.
        putButton(new ButtonAction(getContext().getString(ResourceIds.cancelLabel), AlertResult.Cancel, AlertButtonType.Neutral));
        if (extended) {
            putButton(new ButtonAction(getContext().getString(ResourceIds.extendedContinueLabel), AlertResult.Continue, AlertButtonType.Negative));
            putButton(new ButtonAction(getContext().getString(ResourceIds.backDocumentLabel), AlertResult.BackDocument, AlertButtonType.Positive));
        } else {
            putButton(new ButtonAction(getContext().getString(ResourceIds.continueLabel), AlertResult.Continue, AlertButtonType.Negative));
        }
    }

    @Override
    public AlertSeverity getSeverity() {
        return AlertSeverity.Important;
    }

    @Override
    protected boolean shouldStackVertically() {
        // Vertical stacking is tied to extended, the layout with three buttons.
        return extended;
    }

    @Override
    protected void populateFieldSection(LinearLayout linearLayout) {
    }
}
