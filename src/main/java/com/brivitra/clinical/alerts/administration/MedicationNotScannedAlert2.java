/*
 * Blocking alert for a medication given without a scan. It takes a reason or, for an admin still
 * being validated outside the cart, a chosen action. Whether actions are offered shapes the title
 * and decides whether hasAdmin reports an administration. Reason and action lists are rebuilt from
 * the session and settings on each call.
 */
package com.brivitra.clinical.alerts.administration;

import android.content.Context;
import android.text.TextUtils;

import com.brivitra.clinical.alerts.ResourceIds;
import com.brivitra.clinical.model.mar.Action;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.clinical.model.mar.AlertSeverity;
import com.brivitra.clinical.model.mar.AlertType;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.mar.Medication;
import com.brivitra.model.CategoryList;
import com.brivitra.model.CategoryValue;

import java.util.List;

public class MedicationNotScannedAlert2  extends AdminAlert {
    private MARSession session;
    private boolean unvalidated;

    public MedicationNotScannedAlert2(Context context, MARSession session, Admin admin){
        super(context, session.getPatientSettings(), session.getSystemSettings(), admin);
        this.session = session;
        // Only the session's unvalidated out-of-cart admin sets this flag. An admin taken from the
        // cart leaves it false, which turns off actions.
        if(admin.equals(session.getUnvalidatedAdminNotInCart())){
            unvalidated=true;
        }
    }

    @Override
    protected CategoryList getReasonList() {
        CategoryList reasons = getSystemSettings().getMedNotScannedReasons();
        // The pend-timeout list replaces the normal one only when the admin is being unpended and
        // that list has at least one entry. Otherwise the normal not-scanned reasons apply.
        return (getAdmin().isBeingUnpended() && !getSystemSettings().getPendTimeoutMedNotScannedReasons().getList().isEmpty()) ? getSystemSettings().getPendTimeoutMedNotScannedReasons() : reasons;
    }

    @Override
    protected List<CategoryValue> getActionValues() {
        return session.setupActionsList(getAdmin(), getReasonList() != null ? getReasonList().getList() : null, true, false);
    }

    @Override
    protected Action getDefaultAction() {
        return getAdmin().getAction();
    }

    @Override
    protected boolean hasActions() {
        return unvalidated && !getAdmin().isBeingUnpended() && getActionValues() != null && !getActionValues().isEmpty();
    }

    @Override
    public boolean hasAdmin(AlertResult alertResult) {
        // Picking an action that needs no override, without cancelling, means no administration is
        // reported. Every other case defers to the base rule.
        if (hasActions() && !actionRequiresOverride() && alertResult != AlertResult.Cancel) {
            return false;
        }
        return super.hasAdmin(alertResult);
    }

    @Override
    protected String getCommentText() {
        // The comment names the chosen action's title only when an action was picked and no reason
        // was entered. An entered reason leaves the comment empty.
        if (TextUtils.isEmpty(getModel().getReason()) && !TextUtils.isEmpty(getModel().getSelectedMARAction())) {
            return context.getString(ResourceIds.notScannedActionComment, getPatientSettings().getActions().get(getModel().getSelectedMARAction()).getTitle());
        } else {
            return "";
        }
    }

    @Override
    protected AlertSeverity getSeverity() {
        return AlertSeverity.VeryImportant;
    }

    @Override
    public AlertType getAlertType() {
        return AlertType.MedicationNotScanned;
    }

    @Override
    protected String getTitle() {
        Medication med = getAdmin().getMedication();
        String name = med.getName();

        // With reasons but no actions on an inactive order (completed or discontinued), the
        // completed-order reason text is used. With neither actions nor reasons, the plain text
        // names the medication whatever the order's state.
        return hasActions() ?
            ( hasReasons() ?
                ( !med.isCompleted() && !med.isDiscontinued()  ? context.getString(ResourceIds.notScannedActionReasonText, name) : context.getString(ResourceIds.notScannedActionReasonInactiveText)) :
                ( !med.isCompleted() && !med.isDiscontinued() ? context.getString(ResourceIds.notScannedActionText, name) : context.getString(ResourceIds.notScannedActionInactiveText)) ) :
            ( hasReasons() ?
                ( !med.isCompleted() && !med.isDiscontinued()? context.getString(ResourceIds.notScannedReasonText,name) : context.getString(ResourceIds.completedOrderReasonText)) :
                 context.getString(ResourceIds.notScannedText, name) );

    }

    @Override
    protected String getMessage() {
        return getContext().getString(ResourceIds.notScannedMessage);
    }

    @Override
    public boolean isBlocked() {
        return true;
    }


}
