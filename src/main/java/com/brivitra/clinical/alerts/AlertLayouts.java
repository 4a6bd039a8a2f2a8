/*
 * The layouts of the alert dialog, its severity bars and its custom contents, by resource id.
 */
package com.brivitra.clinical.alerts;

import com.brivitra.rover.R;

/**
 * Layout resources, resolved at compile time; renaming one breaks the build here.
 */
public final class AlertLayouts {
    private AlertLayouts() {
    }

    public static final int alertDialog = R.layout.alertDialog;
    /**
     * The only field whose resource name differs from its own: critical_dose_alert_content_mar.
     */
    public static final int criticalDoseAlertContent = R.layout.critical_dose_alert_content_mar;
    public static final int customContent = R.layout.customContent;
    public static final int pumpDifferenceLayout = R.layout.pumpDifferenceLayout;
    public static final int pumpParameterDifferenceRow = R.layout.pumpParameterDifferenceRow;
    /**
     * Severity bar layouts, one for each of critical, important, very important and not specified,
     * plus a critical dose variant.
     */
    public static final int severityCritical = R.layout.severityCritical;
    public static final int severityCriticalDose = R.layout.severityCriticalDose;
    public static final int severityImportant = R.layout.severityImportant;
    public static final int severityNotSpecified = R.layout.severityNotSpecified;
    public static final int severityVeryImportant = R.layout.severityVeryImportant;
}
