/*
 * A screen that looks a patient up from a scan or from typed codes (PatientLookup) and opens the
 * patient it finds. Subclasses give the title, their lookup kind and where scans and typed codes
 * go; performNavigation runs a navigation request through the activity's own navigation.
 */
package com.brivitra.patientmanagement.patientlookup;

import android.os.Bundle;
import android.widget.Toast;

import com.brivitra.communication.InvocableObject;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;
import com.brivitra.haiku.android.text.OpenPatientUriParser;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;
import com.brivitra.patientmanagement.ScanResult2;
import com.brivitra.patientmanagement.patientlist.PatientLookup;
import com.brivitra.patientmanagement.patientlist.model.PatientEncounter;

public abstract class BasePatientLookupActivity extends HaikuActivity implements PatientLookup.LookupListener, InvocableObject {

    public abstract String getScreenTitle();

    public abstract void onScanResult(ScanResult2 scanResult);

    protected abstract void onCodesEntered(String majorCode, String minorCode);

    protected abstract PatientLookupTypes.LookupType getLookupType();

    @Override
    protected void onContentReady(Bundle savedInstanceState) {
        super.onContentReady(savedInstanceState);
        setTitle(getScreenTitle());
    }

    /**
     * A scan result carries no barcode yet (ScanResult2 has no members), so there is nothing to look up.
     */
    protected void handleScanResult(ScanResult2 scanResult) {
    }

    /**
     * Looks up the patient the typed codes name: the major code followed by the minor one, as one barcode.
     */
    protected void lookUpCodes(String majorCode, String minorCode) {
        String barcode = (majorCode == null ? "" : majorCode) + (minorCode == null ? "" : minorCode);
        PatientLookup.lookupPatient(this, getLookupType().name(), barcode);
    }

    protected void performNavigation(NavigationEvent event) {
        navigateInternal(event);
    }

    @Override
    public void onPatientFound(PatientEncounter encounter) {
        if (encounter == null) {
            Toast.makeText(this, getString(com.brivitra.rover.R.string.patient_lookup_not_found), Toast.LENGTH_LONG).show();
            return;
        }
        OpenPatientUriParser.openWithoutMenuEntry(this, encounter.getPatient().getID(), encounter.getDAT(), OpenPatientSource.Barcoding);
    }

    @Override
    public void onLookupFailed() {
        Toast.makeText(this, getString(com.brivitra.rover.R.string.patient_lookup_failed), Toast.LENGTH_LONG).show();
    }
}
