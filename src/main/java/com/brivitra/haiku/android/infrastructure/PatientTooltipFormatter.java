/*
 * Adds a patient's details to a tooltip, a line each: date of birth, room and bed, service unit and
 * attending provider. Details the patient lacks are left out.
 */
package com.brivitra.haiku.android.infrastructure;

import android.content.Context;

import com.brivitra.haiku.android.text.TooltipBuilder;
import com.brivitra.patientmanagement.patientlist.legacy.model.LegacyPatient;

public final class PatientTooltipFormatter {
    private PatientTooltipFormatter() {
    }

    public static void appendDetails(TooltipBuilder tooltip, Context context, LegacyPatient patient, DateFormatter dateFormatter) {
        if (patient.getDateOfBirth() != null) {
            tooltip.addLine(dateFormatter.formatDate(patient.getDateOfBirth()));
        }
        tooltip.addLine(patient.getRoomBed());
        tooltip.addLine(patient.getServiceUnit());
        tooltip.addLine(patient.getAttendingPhysician());
    }
}
