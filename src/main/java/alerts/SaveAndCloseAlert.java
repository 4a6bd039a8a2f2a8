/*
 * Category-list alert used when saving while closing without a patient scan. With no override
 * reasons it shows only Cancel. With reasons it offers GoBack, DiscardAndContinue and Accept;
 * Accept reports Override. The second title changes to match, with wording chosen by withId.
 */
package alerts;

import android.content.Context;

import app.lab.specimen.collection.R;
import com.brivitra.clinical.alerts.dialogs.CategoryListAlert;
import com.brivitra.clinical.model.mar.AlertButtonType;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.model.CategoryValue;

import java.util.List;

public class SaveAndCloseAlert extends CategoryListAlert {

    private final boolean withId;

    public SaveAndCloseAlert(
            Context context,
            List<? extends CategoryValue> overrideReasons,
            boolean withId,
            String optionalInstructions
    ) {
        // The raw List cast lets the wildcard-typed reason list reach the parent constructor.
        super(context, (List) overrideReasons, withId, optionalInstructions);
        this.withId = withId;
    }

    @Override
    protected void addButtons() {
        if (getReasonList().getList().isEmpty()) {
            addButton(AlertButtonType.Cancel, AlertResult.Cancel);
        } else {
            // Button order here sets the order they are added: GoBack, then DiscardAndContinue,
            // then Accept.
            addButton(AlertButtonType.GoBack, AlertResult.GoBack);
            addButton(AlertButtonType.DiscardAndContinue, AlertResult.DiscardAndContinue);
            addButton(AlertButtonType.Accept, AlertResult.Override);
        }
    }

    @Override
    protected String getTitle() {
        if (getReasonList().getList().isEmpty()) {
            return withId ? getContext().getString(R.string.scan_the_patient_now)
                    : getContext().getString(R.string.scan_the_patient_now);
        } else {
            // override reasons are available
            return withId ? getContext().getString(R.string.scan_the_patients_ID_with_ID_to_save_closing)
                    : getContext().getString(R.string.scan_the_patients_ID_or_scan_the_patient_or_override_to_save_closing);
        }
    }
}
