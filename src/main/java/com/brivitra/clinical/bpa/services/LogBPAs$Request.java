/*
 * What Epic.Mobile.BPA.LogBPAs is sent: the patient and encounter, whether the user accepted the
 * advisories' actions or ignored them, whether that choice counts as an allowed action, and the
 * advisories with the follow-up actions and acknowledgement reasons chosen on them.
 */
package com.brivitra.clinical.bpa.services;

import java.io.Serializable;

public final class LogBPAs$Request implements Serializable {

    private String _patientID;
    private String _encounterDAT;
    private boolean _accept;
    private boolean _isActionAllowed;
    private BestPracticeAdvisory[] _advisories;

    public LogBPAs$Request(String patientID, String encounterDAT, boolean accept, boolean isActionAllowed,
                           BestPracticeAdvisory[] advisories) {
        _patientID = patientID;
        _encounterDAT = encounterDAT;
        _accept = accept;
        _isActionAllowed = isActionAllowed;
        _advisories = advisories;
    }
}
