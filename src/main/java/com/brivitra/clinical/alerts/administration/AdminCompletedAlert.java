/*
 * Critical alert for giving a dose on an order that is completed or has no administrations left.
 * An explicitly passed action takes the place of the admin's own action, both for dose
 * decrementing and for the title wording. The patient setting for completion reasons decides
 * reasons and actions: without reasons the alert asks Yes/No, with them it takes a reason through
 * Cancel and Accept. Title and message both throw IllegalStateException when the order is neither
 * completed nor out of remaining admins.
 */
package com.brivitra.clinical.alerts.administration;

import android.content.Context;

import com.brivitra.clinical.alerts.ResourceIds;
import com.brivitra.clinical.model.mar.Action;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.AlertButtonType;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.clinical.model.mar.AlertSeverity;
import com.brivitra.clinical.model.mar.AlertType;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.mar.Medication;
import com.brivitra.model.CategoryList;
import com.brivitra.model.CategoryValue;

import java.util.List;

public class AdminCompletedAlert extends AdminAlert {
    private MARSession session;
    private Medication medication;
    private Action action;
    /**
     * Set from the passed action, else from the admin's action. With neither it stays false, which
     * makes the title empty and the message throw.
     */
    private boolean decrementDose;
    private Admin admin;

    public AdminCompletedAlert(Context context, MARSession session, Admin admin, Action action) {
        super(context, session.getPatientSettings(), session.getSystemSettings(), admin);
        this.action = action;
        this.admin = admin;
        this.medication = admin.getMedication();
        this.session = session;
        if(action != null)
        {
            decrementDose = action.getDecrementDose();
        }
        else if (this.admin.getAction() != null)
        {
            decrementDose = this.admin.getAction().getDecrementDose();
        }
    }

    @Override
    protected void addButtons() {
        // No and Yes return their own results; with reasons, Accept returns Override.
        if (hasReasons() == false) {
            addButton(AlertButtonType.No, AlertResult.No);
            addButton(AlertButtonType.Yes, AlertResult.Yes);
        } else {
            addButton(AlertButtonType.Cancel, AlertResult.Cancel);
            addButton(AlertButtonType.Accept, AlertResult.Override);
        }
    }

    @Override
    protected CategoryList getReasonList() {
        return getSystemSettings().getAdminWhenCompletedReasons();
    }

    @Override
    protected boolean hasReasons() {
        return getPatientSettings().getCompReasonsExist() && super.hasReasons();
    }

    @Override
    protected List<CategoryValue> getActionValues() {
        // The session builds the list from the admin and this alert's type, with no reason
        // entries.
        return session.setupActionsList(admin, null, true, true, getAlertType());
    }

    @Override
    protected Action getDefaultAction() {
        return admin != null ? admin.getAction() : null;
    }

    @Override
    protected boolean hasActions() {
        // Actions are offered only when completion reasons are enabled, no action was already
        // supplied, and the admin is not an addendum.
        return (getPatientSettings().getCompReasonsExist() == true && action == null) && !admin.isAddendum();
    }

    @Override
    protected AlertSeverity getSeverity() {
        return AlertSeverity.Critical;
    }

    @Override
    public AlertType getAlertType() {
        return AlertType.AdminOnCompleted;
    }

    @Override
    protected String getTitle() {
        // No remaining admins is checked first, so an order that is both completed and out of
        // admins takes this branch.
        if (medication.getHasNoRemainingAdmins()) {
            if (decrementDose) {
                if (getPatientSettings().getCompReasonsExist() == true) {
                    // Precedence: a supplied action puts its title in the text, then an addendum
                    // gets its own text, then the generic reason text is used.
                    return (action != null) ? context.getString(ResourceIds.noRemainingActionReasonText,
                                            action.getTitle())
                                            : ((admin.isAddendum() == true) ? context.getString(ResourceIds.noRemainingAddendumText)
                                            : context.getString(ResourceIds.noRemainingReasonText));
                } else {
                    return (action != null) ? context.getString(ResourceIds.noRemainingActionText,
                                            action.getTitle())
                                            : context.getString(ResourceIds.noRemainingText);
                }
            }
        } else if (medication.isCompleted()) {
            if (decrementDose) {
                if (getPatientSettings().getCompReasonsExist() == true) {
                    // Besides the same precedence, a completed order also checks hasReasons. With
                    // completion reasons enabled but super.hasReasons false, the no-reason text is
                    // used.
                    return (action != null) ? context.getString(ResourceIds.completedActionReasonText,
                                            action.getTitle())
                                            : ((admin.isAddendum() == true) ? context.getString(ResourceIds.completedOrderReasonText)
                                            : ((hasReasons() == true) ? context.getString(ResourceIds.completedReasonText)
                                            : context.getString(ResourceIds.completedNoReasonText)));
                } else {
                    return (action != null) ? context.getString(ResourceIds.completedActionText,
                                            action.getTitle())
                                            : context.getString(ResourceIds.completedText);
                }
            }
        } else {
            throw new IllegalStateException("Alert is being used from wrong place. Only used for completed order or order with no administrations remaining");
        }

        // Reached only when decrementDose is false, which gives an empty title.
        return "";
    }

    @Override
    protected String getMessage() {
        if (medication.getHasNoRemainingAdmins()) {
            if (decrementDose) {
                // An order that is out of admins and also completed still gets the completed
                // message.
                if (medication.isCompleted()) {
                    return getContext().getString(ResourceIds.completedMessage);
                } else {
                    return getContext().getString(ResourceIds.noRemainingMessage);
                }
            }
        } else if (medication.isCompleted() && decrementDose) {
            return getContext().getString(ResourceIds.completedMessage);
        }
        // Also reached whenever decrementDose is false, so a message is produced only for
        // dose-decrementing actions.
        throw new IllegalStateException("Alert is being used from wrong place. Only used for completed order or order with no administrations remaining");
    }
}
