/*
 * What the patient list screen offers the views and dialogs inside it besides opening a patient:
 * opening the patient's flowsheets with an action (the quick-task flowsheet and time), or opening
 * the patient at a given menu entry.
 */
package com.brivitra.patientmanagement.patientlist;

import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.text.OpenPatientUriParser;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;
import com.brivitra.patientmanagement.patientlist.model.PLPatient;

public interface PatientListHost {
    void openFlowsheets(PLPatient patient, OpenPatientUriParser.Options options, OpenPatientSource source);

    void openPatientWithMenu(PLPatient patient, MenuEntry menuEntry, OpenPatientUriParser.Options options, OpenPatientSource source);
}
