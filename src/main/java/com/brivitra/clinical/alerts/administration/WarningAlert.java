/*
 * Override warning that only swaps in a generic warning header.
 */
package com.brivitra.clinical.alerts.administration;

import android.content.Context;

import com.brivitra.clinical.alerts.ResourceIds;

public class WarningAlert extends OverrideWarningAlert {
    public WarningAlert(Context context, String message, boolean allowOverride, boolean allowCancel) {
        super(context, message, allowOverride, allowCancel);
    }

    @Override
    protected String getMessage() {
        // The other behaviour, including the override and cancel flags, stays with
        // OverrideWarningAlert.
        return getContext().getString(ResourceIds.warningHeader);
    }
}
