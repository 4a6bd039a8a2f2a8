/*
 * Base for alert result handlers that save an alert to the server and, when a patient id was
 * scanned, first check that patient with a BarcodeMatcher. onPatientIdFound matches the id; a
 * valid patient continues to onOtherResult, and every other outcome goes to onAltIdUpdated with a
 * title and message. onOtherResult sends a SaveAlt request and passes the returned alt id to
 * applyAlertResult. The session and scan context are fixed at construction and used by both steps.
 */
package com.brivitra.clinical.alerts;

import android.app.Activity;

import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.components.barcoding.BarcodeMatcher;
import com.brivitra.clinical.model.ScanResult;
import com.brivitra.clinical.model.ScanResultType;
import com.brivitra.clinical.model.barcoding.BarcodeMatchingCaller;
import com.brivitra.clinical.model.barcoding.BarcodeScanContext;
import com.brivitra.clinical.model.barcoding.BarcodeScanningDelegateReturnCode;
import com.brivitra.clinical.model.mar.AlertModel;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.services.SaveAlt;
import com.brivitra.communication.CallContext;
import com.brivitra.communication.Command;
import com.brivitra.communication.Connection;
import com.brivitra.communication.ResponseDelegate;
import com.brivitra.haiku.android.HaikuActivity;

import app.messages.LegacyServerCommand;

/**
 * This is a base class for alert result handlers that save the alert and match scanned patients.
 */
public abstract class PatientScanAlertHandler extends AlertResultHandler
{

    /**
     * Context every patient match runs in, chosen by the subclass at construction.
     */
    private final BarcodeScanContext scanContext;
    /**
     * Supplies the patient scan manager to the base class and the MAR state for each save.
     */
    private final MARSession session;

    /**
     * Constructor.
     *
     * @param patientActivity The patient scan activity invoking this handler.
     * @param session         The current instance of MARSession.
     * @param scanContext     The {@link BarcodeScanContext} type to use for the current scan.
     */
    public PatientScanAlertHandler(RoverPatientActivity patientActivity, MARSession session, BarcodeScanContext scanContext)
    {
        // The session is read before it is stored, so a null session throws here.
        super(patientActivity, session.getPatientScanManager());
        this.session = session;
        this.scanContext = scanContext;
    }

    /**
     * Saves the alert and applies the result, or reports the save error.
     *
     * @param alertResult {@link AlertResult} of the barcode scan or manual entry.
     * @param alertModel  {@link AlertModel} for the specified action.
     */
    @Override
    protected void onOtherResult(final AlertResult alertResult, final AlertModel alertModel)
    {
        // The save runs on the activity's notifier call context, and its outcome arrives in
        // commandDidFinish.
        LegacyServerCommand<SaveAlt.Request, SaveAlt.Response> saveAltRequest = SaveAlt.getFacadeService(getPatientActivity().getEpicConnection(), alertModel, session.getMarState(), null);
        saveAltRequest.beginExecuteWithDelegate(getPatientActivity().getNotifier(), new ResponseDelegate<SaveAlt.Request, SaveAlt.Response>() {
            @Override
            public void commandDidFinish(CallContext callContext, Command<? extends SaveAlt.Request, ? extends SaveAlt.Response> command) {
                // A save error is reported only for non-Cancel results; a cancelled alert is
                // applied even after a failed save.
                if(command.hasError() && alertResult != AlertResult.Cancel)
                {
                    onAltIdUpdated(command.getError().getLocalizedTitle(), command.getError().getLocalizedMessage());
                }
                else
                {
                    SaveAlt.Response response = command.getResponse();
                    // Example: a missing response or a null alt id both become an empty string, so
                    // applyAlertResult always gets a non-null id.
                    String altID = response != null ? response.getAltID() : null;
                    applyAlertResult(alertResult, alertModel, altID != null ? altID : "");
                }
            }
        });
    }

    /**
     * Matches the scanned <var>patientID</var> and saves the alert when the patient is valid.
     */
    @Override
    protected void onPatientIdFound(String patientID, final AlertResult alertResult, final AlertModel alertModel)
    {
        // A one-off caller whose callbacks route match outcomes back into this handler.
        BarcodeMatchingCaller caller = new BarcodeMatchingCaller() {
            @Override
            public void barcodeMatched(BarcodeScanningDelegateReturnCode returnCode, ScanResultType typeFound, ScanResult scanResult) {
                Activity context = getPatientActivity();
                String title;
                String message;
                switch (typeFound) {
                    // Every type other than PatientValid, including those reaching default, ends
                    // in barcodeMatchAbortedWithTitle with the warning title and a type-specific
                    // message.
                    case PatientInvalid:
                        title = context.getString(R.string.scan_warning_title);
                        message = context.getString(R.string.invalid_patient_message);
                        barcodeMatchAbortedWithTitle(title, message);
                        break;
                    case PatientMismatch:
                        title = context.getString(R.string.scan_warning_title);
                        message = context.getString(R.string.wrong_patient_message);
                        barcodeMatchAbortedWithTitle(title, message);
                        break;
                    case PatientDATMismatch:
                        title = context.getString(R.string.scan_warning_title);
                        message = context.getString(R.string.wrong_contact_message);
                        barcodeMatchAbortedWithTitle(title, message);
                        break;
                    case PatientValid:
                        // Only a valid patient leads on to the save.
                        PatientScanAlertHandler.this.onOtherResult(alertResult, alertModel);
                        break;
                    default:
                        title = context.getString(R.string.scan_warning_title);
                        message = context.getString(R.string.invalid_patient_message);
                        barcodeMatchAbortedWithTitle(title, message);
                        break;
                }
            }

            @Override
            public void barcodeMatchAbortedWithTitle(String title, String msg) {
                // Aborts reach onAltIdUpdated, the same path a failed save takes.
                onAltIdUpdated(title, msg);
            }

            @Override
            public HaikuActivity getCallerActivity() {
                return getPatientActivity();
            }

            @Override
            public Connection getCallingConnection() {
                return getPatientActivity().getEpicConnection();
            }
        };

        // Matching starts here, and its outcome returns through the caller above.
        new BarcodeMatcher(caller, scanContext, session, getPatientActivity().getNotifier()).scanPatientBarcode(patientID, false);
    }
}
