/*
 * Sends a scanned barcode to a server matching service and reports the outcome to a
 * BarcodeMatchingCaller. Every public scan method ends in performMatch, which first requires open
 * alerts to be dismissed and the session to be writable, then starts MatchPatientBarcode or
 * MatchMedicationBarcode under commandHost. The asynchronous callback turns a service error into
 * an abort, a missing result type into a Fail, and anything else into a Success, filing a
 * wrong-patient alert on a patient mismatch. The last medication match result is kept in
 * scanResult, where subclasses can read it and which is passed along with each report.
 */
package com.brivitra.clinical.components.barcoding;

import android.widget.Toast;

import com.brivitra.clinical.components.ComponentStrings;
import com.brivitra.clinical.model.AltSource;
import com.brivitra.clinical.model.IRoverContext;
import com.brivitra.clinical.model.ScanResult;
import com.brivitra.clinical.model.ScanResultType;
import com.brivitra.clinical.model.barcoding.BarcodeMatchingCaller;
import com.brivitra.clinical.model.barcoding.BarcodeMatchingType;
import com.brivitra.clinical.model.barcoding.BarcodeScanContext;
import com.brivitra.clinical.model.barcoding.BarcodeScanningDelegateReturnCode;
import com.brivitra.clinical.model.mar.AlertModel;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.services.MatchMedicationBarcode;
import com.brivitra.clinical.model.services.MatchPatientBarcode;
import com.brivitra.clinical.model.services.SaveAlt;
import com.brivitra.clinical.model.services.SaveAltECF;
import com.brivitra.communication.Connection;
import com.brivitra.communication.Command;
import com.brivitra.communication.CallContext;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.communication.model.HaikuCapability;

import java.util.ArrayList;

public class BarcodeMatcher {
    /**
     * Supplies the calling activity, its settings and the connection, and receives every match
     * outcome.
     */
    private BarcodeMatchingCaller caller;
    private BarcodeScanContext context;
    /**
     * Call context under which every matching service command and the ECF alert command are
     * started.
     */
    protected final CallContext commandHost;
    /**
     * Null when built with the four-argument constructor, and a null value rules out ECF alert
     * filing.
     */
    private AltSource altSource;
    private MARSession session;
    /**
     * Set from a medication match response and cleared to null before a patient match is reported.
     */
    private ScanResult scanResult;

    public BarcodeMatcher(BarcodeMatchingCaller barcodeMatchingCaller, BarcodeScanContext barcodeScanContext, MARSession mARSession, CallContext commandHost) {
        this(barcodeMatchingCaller, barcodeScanContext, null, mARSession, commandHost);
    }

    public BarcodeMatcher(BarcodeMatchingCaller barcodeMatchingCaller, BarcodeScanContext barcodeScanContext, AltSource altSource, MARSession mARSession, CallContext commandHost) {
        this.caller = barcodeMatchingCaller;
        this.context = barcodeScanContext;
        this.altSource = altSource;
        this.session = mARSession;
        this.commandHost = commandHost;
    }

    protected Connection getConnection() {
        return this.caller.getCallingConnection();
    }

    protected MARSession getSession() {
        return this.session;
    }

    protected ScanResult getScanResult() {
        return this.scanResult;
    }

    /**
     * ECF filing needs all three: the Brain scan context, a non-null altSource and the
     * ROVER_FILE_ALT_ECF capability.
     */
    private boolean canFileAltEcf() {
        boolean canFile = false;
        if (this.context == BarcodeScanContext.Brain && this.altSource != null && this.caller.getCallerActivity().getEpicSettings().hasCapability(HaikuCapability.ROVER_FILE_ALT_ECF)) {
            canFile = true;
        }
        return canFile;
    }

    private boolean canAlertWrongPatient() {
        return this.caller.getCallerActivity().getEpicSettings().hasCapability(HaikuCapability.ROVER_WRONG_PATIENT_SCANNED_ALT);
    }

    private void alertWrongPatient(String barcode) {
        AlertModel createWrongPatientScannedAlert = AlertModel.createWrongPatientScannedAlert(this.caller.getCallerActivity().getApplicationContext(), barcode);
        // ECF filing takes precedence. The plain alert is saved only when ECF filing is not
        // possible and the wrong-patient capability is on; otherwise nothing is filed.
        if (canFileAltEcf()) {
            SaveAltECF.Companion.fileAlert(getConnection(), this.commandHost, getSession().getPatient(), getSession().getEncounter(), createWrongPatientScannedAlert, this.altSource);
        } else if (canAlertWrongPatient()) {
            SaveAlt.saveAlt(getConnection(), createWrongPatientScannedAlert, getSession().getMarState(), null, null);
        }
    }

    /**
     * Contexts other than the four listed are never treated as read-only.
     */
    public boolean isReadOnly() {
        boolean readOnly = false;
        switch (this.context) {
            case MAR:
            case Flowsheet:
                // With both settings loaded, the MAR read-only flag decides. If either is null
                // nothing is returned here, and control falls through to the encounter and server
                // check below.
                if (!(getSession().getSystemSettings() == null || getSession().getPatientSettings() == null)) {
                    return getSession().isMARReadOnly();
                }
            case Brain:
            case PatientWorkList:
                // Read-only when either the encounter or the connection's server info reports
                // read-only.
                if (Encounter.isEncounterReadOnly(getSession().getEncounter()) || this.caller.getCallingConnection().getServerInfo().isReadOnly()) {
                    readOnly = true;
                }
                return readOnly;
            default:
                return false;
        }
    }

    public void scanBarcode(String barcode, BarcodeMatchingType barcodeMatchingType) {
        scanBarcodeWithList(barcode, barcodeMatchingType, null);
    }

    public void scanBarcodeWithList(String barcode, BarcodeMatchingType barcodeMatchingType, ArrayList<String> orderIds) {
        scanBarcodeWithLists(barcode, barcodeMatchingType, orderIds, null);
    }

    /**
     * The first list goes to medication matching and the second to patient matching. The other
     * entry points pass null for the lists they lack, and only scanPatientBarcode can pass false
     * for the patient-scan flag.
     */
    public void scanBarcodeWithLists(String barcode, BarcodeMatchingType barcodeMatchingType, ArrayList<String> orderIds, ArrayList<String> adminIds) {
        performMatch(barcode, barcodeMatchingType, orderIds, adminIds, true);
    }

    public void scanPatientBarcode(String barcode, boolean recordPatientScan) {
        performMatch(barcode, BarcodeMatchingType.Patient, null, null, recordPatientScan);
    }

    private void performMatch(String barcode, BarcodeMatchingType barcodeMatchingType, ArrayList<String> orderIds, ArrayList<String> adminIds, boolean recordPatientScan) {
        // Matching continues when the calling activity is not an IRoverContext or when its
        // dismissAlerts() returns true. Otherwise a long toast asks for the alerts to be dismissed
        // and nothing is sent.
        if (this.caller == null || !(this.caller.getCallerActivity() instanceof IRoverContext) || ((IRoverContext) this.caller.getCallerActivity()).dismissAlerts()) {
            // The read-only check comes before any service call, so a read-only session gets an
            // abort with the read-only title and message instead of a match.
            if (isReadOnly()) {
                this.caller.barcodeMatchAbortedWithTitle(this.caller.getCallerActivity().getString(ComponentStrings.read_only_title), this.caller.getCallerActivity().getString(ComponentStrings.read_only_message));
                return;
            }
            // Only Patient and ALL start a request; any other matching type returns without
            // reporting anything to the caller.
            switch (barcodeMatchingType) {
                case Patient:
                    // The lambda captures the scanned string and the patient-scan flag because the
                    // callback needs both after the asynchronous call finishes.
                    MatchPatientBarcode.getService(barcode, adminIds, this.context, getSession(), getConnection()).beginExecuteWithDelegate(this.commandHost, (callContext, command) -> onPatientMatchResult(barcode, recordPatientScan, callContext, command));
                    return;
                case ALL:
                    matchMedication(barcode, orderIds);
                    return;
                default:
                    return;
            }
        } else {
            Toast.makeText(this.caller.getCallerActivity(), ComponentStrings.alerts_not_dismissed, Toast.LENGTH_LONG).show();
        }
    }

    protected void matchMedication(String barcode, ArrayList<String> orderIds) {
        MatchMedicationBarcode.getService(barcode, orderIds, this.context, getSession(), getConnection()).beginExecuteWithDelegate(this.commandHost, (callContext, command) -> onMedicationMatchResult(callContext, command));
    }

    private void onMedicationMatchResult(CallContext callContext, Command command) {
        // A service error aborts with the error's title and message and never reaches the response
        // handlers.
        if (command.hasError()) {
            this.caller.barcodeMatchAbortedWithTitle(command.getError().getTitle(), command.getError().getMessage());
        } else {
            handleMedicationResponse((MatchMedicationBarcode.Response) command.getResponse());
        }
    }

    private void onPatientMatchResult(String barcode, boolean recordPatientScan, CallContext callContext, Command command) {
        if (command.hasError()) {
            this.caller.barcodeMatchAbortedWithTitle(command.getError().getTitle(), command.getError().getMessage());
        } else {
            handlePatientResponse((MatchPatientBarcode.Response) command.getResponse(), barcode, recordPatientScan);
        }
    }

    private void handleMedicationResponse(MatchMedicationBarcode.Response response) {
        setScanResult(response.getResult());
        // A response without a result type is reported as a Fail, while the stored scanResult is
        // still passed to the caller.
        if (getScanResult().getResultType() == null) {
            reportFailure(getScanResult().getResultType());
            return;
        }
        // A patient mismatch files a wrong-patient alert unless the scan is part of a multi-step
        // collection. It is still reported as Success, carrying the PatientMismatch type.
        if (getScanResult().getResultType() == ScanResultType.PatientMismatch && this.context != BarcodeScanContext.MultiStepCollection) {
            alertWrongPatient(getScanResult().getBarcode());
        }
        reportSuccess(getScanResult().getResultType(), true);
    }

    private void handlePatientResponse(MatchPatientBarcode.Response response, String barcode, boolean recordPatientScan) {
        // Patient matches produce no ScanResult, so any earlier medication result is cleared and
        // the caller receives null.
        setScanResult(null);
        // With no caller the response is dropped without any report.
        if (this.caller != null) {
            if (response.getResultType() == null) {
                reportFailure(response.getResultType());
                return;
            }
            // Beyond the medication-path conditions, the alert is skipped when the patient
            // settings require the patient scan last. getPatientSettings() is dereferenced here
            // without a null check.
            if (response.getResultType() == ScanResultType.PatientMismatch && this.context != BarcodeScanContext.MultiStepCollection && !this.session.getPatientSettings().getRequirePatientScanLast()) {
                alertWrongPatient(barcode);
            }
            reportSuccess(response.getResultType(), recordPatientScan);
        }
    }

    protected void setScanResult(ScanResult scanResult) {
        this.scanResult = scanResult;
    }

    protected void reportSuccess(ScanResultType scanResultType, boolean recordPatientScan) {
        // Only patient-scan result types with the flag set update the session's patient scan
        // manager. For example, scanPatientBarcode(code, false) still reports Success but leaves
        // the manager untouched, while medication matches always pass true.
        if (scanResultType.isPatientScanType() && recordPatientScan) {
            getSession().getPatientScanManager().onPatientScan(scanResultType.impliesValidPatientIDScan(), scanResultType.impliesValidEncounterScan());
        }
        this.caller.barcodeMatched(BarcodeScanningDelegateReturnCode.Success, scanResultType, getScanResult());
    }

    protected void reportFailure(ScanResultType scanResultType) {
        // A null type becomes ScanResultType.None, so a Fail report never carries a null type.
        if (scanResultType == null) {
            scanResultType = ScanResultType.None;
        }
        this.caller.barcodeMatched(BarcodeScanningDelegateReturnCode.Fail, scanResultType, getScanResult());
    }
}
