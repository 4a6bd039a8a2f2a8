/*
 * The open patient's tooltip, which the chart screens show in the patient header: the patient's
 * tooltip title, then (unless only the title is asked for) the tooltip details and the date of
 * birth as the user's settings write dates.
 */
package com.brivitra.haiku.android.infrastructure;

import android.content.Context;

import com.brivitra.haiku.android.text.TooltipBuilder;

public final class PatientTooltip {
    private PatientTooltip() {
    }

    public static TooltipBuilder build(Context context, Patient patient, boolean titleOnly, DateFormatter dateFormatter) {
        final TooltipBuilder tooltip = new TooltipBuilder(context);
        if (patient == null) {
            return tooltip;
        }
        tooltip.setTitle(patient.getTooltipTitle());
        if (!titleOnly) {
            tooltip.setDetails(patient.getTooltipDetails());
            tooltip.addLine(patient.getDobString(dateFormatter));
        }
        return tooltip;
    }

    public static TooltipBuilder create(Context context, Patient patient, boolean titleOnly, DateFormatter dateFormatter) {
        return build(context, patient, titleOnly, dateFormatter);
    }
}
