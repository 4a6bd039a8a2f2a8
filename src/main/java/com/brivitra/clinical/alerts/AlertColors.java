/*
 * The colours of the alerts: one a severity, and those of the critical dose bars and sidebar, by resource id.
 */
package com.brivitra.clinical.alerts;

import com.brivitra.rover.R;

public final class AlertColors {
    private AlertColors() {
    }

    public static final int alertPrimary = R.color.alertPrimary;
    public static final int alertSecondary = R.color.alertSecondary;
    public static final int alertStripe = R.color.alertStripe;
    public static final int critical = R.color.critical;
    public static final int important = R.color.important;
    public static final int notSpecified = R.color.notSpecified;
    public static final int veryImportant = R.color.veryImportant;
}
