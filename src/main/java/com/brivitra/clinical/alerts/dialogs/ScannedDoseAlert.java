/*
 * Asks the user to choose between the most recently scanned dose and the ordered dose for an
 * administration, shown as an Important-severity alert with its buttons stacked vertically. The
 * constructor picks the message resource from the admin's pending action type. The two
 * custom-choice button labels are computed only when BaseAlert.createDialog builds the buttons.
 * Both label methods follow the same pattern: they format the dose into a choice string, or use a
 * no-dose string when the dose amount is null or empty.
 */
package com.brivitra.clinical.alerts.dialogs;

import android.content.Context;
import android.widget.LinearLayout;

import com.brivitra.clinical.alerts.ResourceIds;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.AlertButtonType;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.clinical.model.mar.AlertSeverity;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.mar.PendingActionName;
import com.brivitra.clinical.model.measurables.AbstractMeasurable;
import com.brivitra.communication.ServerInfo;

public final class ScannedDoseAlert extends BaseAlert {
    private final Admin orderedAdmin;
    private final ServerInfo serverInfo;
    private final MARSession session;

    @Override
    protected AlertSeverity getSeverity() {
        return AlertSeverity.Important;
    }

    @Override
    protected void populateFieldSection(LinearLayout linearLayout) {
    }

    @Override
    protected boolean shouldStackVertically() {
        return true;
    }

    public ScannedDoseAlert(Context context, Admin admin, MARSession mARSession, ServerInfo serverInfo) {
        super(context);
        this.orderedAdmin = admin;
        this.session = mARSession;
        this.serverInfo = serverInfo;
        // titleResId is read by BaseAlert.getMessage, so this choice sets the body text. A
        // Dispensed pending action selects the dispensed variant, which matches the label chosen
        // in getSecondaryChoiceText.
        int defaultTitle = ResourceIds.scannedDoseTitle;
        int dispensedTitle = ResourceIds.scannedDoseDispensedTitle;
        this.titleResId = this.orderedAdmin.getPendingActionNameType(this.serverInfo) == PendingActionName.Dispensed ? dispensedTitle : defaultTitle;
    }

    @Override
    protected void addButtons() {
        // putButton shifts earlier actions down a slot, so the final layout is Cancel in the
        // tertiary slot, the secondary choice in the secondary slot and the primary choice in the
        // primary slot. Neither custom result is handled by dismissWithResult, so both record
        // AlertAction.None.
        addButton(AlertButtonType.Cancel, AlertResult.Cancel);
        addButton(AlertButtonType.CustomChoiceSecondary, AlertResult.CustomChoiceSecondary);
        addButton(AlertButtonType.CustomChoicePrimary, AlertResult.CustomChoicePrimary);
    }

    @Override
    public String getPrimaryChoiceText() {
        String doseString;
        AbstractMeasurable mostRecentScannedDose = this.orderedAdmin.mostRecentScannedDose(this.session);
        CharSequence amount = mostRecentScannedDose.getAmount();
        boolean noAmount = false;
        if (amount == null || amount.length() == 0) {
            noAmount = true;
        }
        if (!noAmount) {
            // String.valueOf uses the measurable's own toString for the displayed dose.
            doseString = String.valueOf(mostRecentScannedDose);
        } else {
            doseString = this.context.getString(ResourceIds.noDose);
        }
        return this.context.getString(ResourceIds.scannedDoseChoice, new Object[]{doseString});
    }

    @Override
    public String getSecondaryChoiceText() {
        String doseString;
        AbstractMeasurable orderedDose = this.orderedAdmin.getDose();
        CharSequence amount = orderedDose.getAmount();
        boolean noAmount = false;
        if (amount == null || amount.length() == 0) {
            noAmount = true;
        }
        if (!noAmount) {
            doseString = String.valueOf(orderedDose);
        } else {
            doseString = this.context.getString(ResourceIds.noDose);
        }
        String orderedText = this.context.getString(ResourceIds.orderedDoseChoice, new Object[]{doseString});
        String withPAN = this.context.getString(ResourceIds.dispensedDoseChoice, new Object[]{doseString});
        return this.orderedAdmin.getPendingActionNameType(this.serverInfo) == PendingActionName.Dispensed ? withPAN : orderedText;
    }

    @Override
    protected String getTitle() {
        return this.context.getString(ResourceIds.scannedDosePrompt);
    }
}
