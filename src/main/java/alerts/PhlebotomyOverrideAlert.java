/*
 * Variant of OverrideAlert that keeps the parent's buttons, titles and reason handling unchanged.
 * It only reports its alert type as PhlebotomyPatientNotScanned.
 */
package alerts;

import android.content.Context;

import com.brivitra.clinical.model.mar.AlertType;
import com.brivitra.model.CategoryValue;

import java.util.List;

/**
 * Override alert for a phlebotomy patient that was not scanned.
 */
public final class PhlebotomyOverrideAlert extends OverrideAlert {

    public PhlebotomyOverrideAlert(
            Context context,
            List<? extends CategoryValue> overrideReasons,
            boolean withId,
            String optionalInstructions)
    {
        // Passes every argument through unchanged.
        super(context, overrideReasons, withId, optionalInstructions);
    }

    @Override
    public AlertType getAlertType() {
        return AlertType.PhlebotomyPatientNotScanned;
    }
}
