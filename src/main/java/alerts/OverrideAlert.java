/*
 * Category-list alert that asks the user to scan the patient or choose an override reason. Its
 * buttons and second title depend on whether the reason list is empty. An empty list offers only
 * Cancel. Otherwise it offers Cancel plus Accept, which reports Override, and the title wording
 * depends on withId.
 */
package alerts;

import android.content.Context;

import app.lab.specimen.collection.R;
import com.brivitra.clinical.alerts.dialogs.CategoryListAlert;
import com.brivitra.clinical.model.mar.AlertButtonType;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.model.CategoryValue;

import java.util.List;

public class OverrideAlert extends CategoryListAlert {

    private final boolean withId;

    public OverrideAlert(
            Context context,
            List<? extends CategoryValue> overrideReasons,
            boolean withId,
            String optionalInstructions) {
            // The raw List cast lets the wildcard-typed reason list reach the parent constructor;
            // withId is passed to the parent as well.
            super(context, (List) overrideReasons, withId, optionalInstructions);
        // Kept locally because getTitle reads it.
        this.withId = withId;
    }

    @Override
    protected void addButtons() {
        // Accept is offered only when there is at least one reason to pick.
        if (getReasonList().getList().isEmpty()) {
            addButton(AlertButtonType.Cancel, AlertResult.Cancel);
        } else {
            addButton(AlertButtonType.Cancel, AlertResult.Cancel);
            addButton(AlertButtonType.Accept, AlertResult.Override);
        }
    }

    @Override
    protected String  getTitle() {
        if (getReasonList().getList().isEmpty()) {
            return withId ? getContext().getString(R.string.scan_the_patient_now)
                    : getContext().getString(R.string.scan_the_patient_now);
        } else {
            // override reasons are available
            return withId ? getContext().getString(R.string.scan_the_patients_ID_or_select_override_with_ID)
                    : getContext().getString(R.string.scan_the_patient_or_select_override);
        }
    }
}
