/*
 * Identifies one Care Everywhere document of a patient (an outside organization's summary of an
 * encounter) by the document's ID and DAT, the signed-in user and the patient.
 * CareEverywhereReportCommand loads it as report HTML.
 */
package com.brivitra.haiku.resources.solberen.reports;

import com.brivitra.haiku.resources.infrastructure.patientcontext.PatientIdentifier;
import com.brivitra.switchboard.Identifier;

public final class CareEverywhereReportIdentifier extends Identifier {
    public final String DocumentID;
    public final String DocumentDAT;
    public final String UserID;
    public final PatientIdentifier PatientIdentifier;

    public CareEverywhereReportIdentifier(String documentID, String documentDAT, String userID, String patientID) {
        super(documentID, documentDAT, userID, patientID);
        DocumentID = documentID;
        DocumentDAT = documentDAT;
        UserID = userID;
        PatientIdentifier = new PatientIdentifier(patientID);
    }

    @Override
    public String getURI() {
        return PatientIdentifier.getURI() + "/document/" + DocumentID + "/" + DocumentDAT;
    }

    @Override
    public CareEverywhereReportIdentifier copy() {
        return new CareEverywhereReportIdentifier(DocumentID, DocumentDAT, UserID, PatientIdentifier.PatientID);
    }
}
