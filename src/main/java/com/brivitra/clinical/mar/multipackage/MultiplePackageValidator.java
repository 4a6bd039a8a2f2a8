/*
 * Checks package scan counts for a multi-package dose against the required count. When a problem
 * is not bypassed, it shows a multiple-scans alert and reports the user's choice. validate and
 * validateScans are static checks. startValidation stores the admin, package info and callback,
 * then either reports success at once or enqueues an alert and tells the caller to stop scanning.
 * When the alert is answered, the result is reported and the caller is told to resume scanning.
 */
package com.brivitra.clinical.mar.multipackage;

import android.content.Context;

import com.brivitra.clinical.alerts.AlertManager;
import com.brivitra.clinical.alerts.AlertResultCallback;
import com.brivitra.clinical.alerts.administration.MultipleScansAlert;
import com.brivitra.clinical.model.mar.Action;
import com.brivitra.clinical.model.mar.AdditionalInfo;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.AlertModel;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.clinical.model.mar.AlertType;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.mar.MultiplePackageValidationResult;
import com.brivitra.clinical.model.mar.PatientSettings;
import com.brivitra.clinical.model.services.SaveAlt;
import com.brivitra.communication.CallContext;
import com.brivitra.communication.Command;
import com.brivitra.communication.Connection;
import com.brivitra.communication.ResponseDelegate;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.model.CategoryList;

import java.util.EnumSet;
import java.util.List;

public class MultiplePackageValidator {

    private Context context;
    private Connection connection;
    private MARSession session;

    /**
     * Kept so dismissAlert can clear a showing alert.
     */
    private AlertManager alertDialog;

    //validation parameters
    private Admin admin;
    /**
     * Package info from the current validation. It is marked invalid when the alert is not
     * overridden.
     */
    private AdditionalInfo additionalInfo;
    private MultiplePackageCallback callback;

    public MultiplePackageValidator(Context context, Connection connection, MARSession session) {
        this.context = context;
        this.connection = connection;
        this.session = session;
    }

    /**
     * On success, the package's required scan count is copied into the admin before the callback,
     * so callers read the updated requirement.
     */
    private void notifyResult(boolean positive) {
        if (positive) {
            if (additionalInfo != null && admin != null) {
                admin.setScansRequired(additionalInfo.getScansRequired());
            }
        }

        callback.onValidationComplete(positive);
    }

    /**
     * Full check used by Done. A null admin or a dose not dispensed in multiple packages gives
     * NoError. OverScan is returned as is, and UnderScan only under the conditions below. Every
     * other result, including package mismatches, becomes NoError.
     */
    public static MultiplePackageValidationResult validate(AdditionalInfo info, int scanCount, int requiredScanCount, Admin admin, Action action, PatientSettings patientSettings) {

        if (admin == null) {
            return MultiplePackageValidationResult.NoError;
        }

        if ( ! admin.isDispensedInMultiplePackages()) {
            return MultiplePackageValidationResult.NoError;
        }

        final MultiplePackageValidationResult result = validateScans(info, scanCount, requiredScanCount);

        if (result == MultiplePackageValidationResult.OverScan) {
            return result;
        }

        if (result == MultiplePackageValidationResult.UnderScan) {
            boolean actionIsWrongDose = false;
            // Actions whose value is a key in the patient's override-exclude map never raise an
            // under-scan.
            if (action != null && patientSettings != null && patientSettings.getOverrideExcludeActions().containsKey(action.getValue())) {
                actionIsWrongDose = true;
            }
            // getMedication() is only called when scanCount is 0, because of short-circuit
            // evaluation.
            if (action != null && action.isGiven() && !actionIsWrongDose && (scanCount > 0 || admin.getMedication().getRequireScan())) {
                return result;
            }
        }

        return MultiplePackageValidationResult.NoError;
    }

    /**
     * Ordered checks, where the first match wins. Example: required 3, info 3 and scanCount 2 give
     * UnderScan; info 2 gives DispenseMismatch. When required is 1 the counts are not compared, so
     * only a multi-package scan is an error.
     */
    public static MultiplePackageValidationResult validateScans(AdditionalInfo info, int scanCount, int requiredScanCount) {
        if (info != null && info.getIsInvalidScan()) {
            return MultiplePackageValidationResult.Unknown;
        }

        if (requiredScanCount == 1) { //multi-package has been scanned when only one package is required
            if (info != null && info.getScansRequired() > 1) {
                return MultiplePackageValidationResult.OriginalIsSinglePackage;
            }

        } else if (info != null && info.getScansRequired() < 2) {
            return MultiplePackageValidationResult.ScannedSinglePackage;

        } else if (info != null && info.getScansRequired() != requiredScanCount) {
            return MultiplePackageValidationResult.DispenseMismatch;

        } else if (scanCount < requiredScanCount) {
            return MultiplePackageValidationResult.UnderScan;

        } else if (scanCount > requiredScanCount) {
            return MultiplePackageValidationResult.OverScan;
        }

        return MultiplePackageValidationResult.NoError;
    }

    public void dismissAlert() {
        if (alertDialog != null) {
            alertDialog.dismissAll();
        }
    }

    public HaikuActivity getHaikuActivity() {
        return (HaikuActivity) context;
    }

    /**
     * Callback, admin and info are stored before the early returns because notifyResult reads
     * them. NoError and Unknown, meaning an already-invalid scan, pass without an alert.
     */
    public void startValidation(AdditionalInfo info, int scanCount, int requiredScanCount, Admin admin, CategoryList wrongDose, EnumSet<MultiplePackageValidationResult> bypassList, MultiplePackageCallback callback) {
        MultiplePackageValidationResult validationResult = validateScans(info, scanCount, requiredScanCount);

        this.callback = callback;
        this.admin = admin;
        additionalInfo = info;

        if (validationResult == MultiplePackageValidationResult.NoError || validationResult == MultiplePackageValidationResult.Unknown) {
            notifyResult(true);
            return;
        }

        if (bypassList.contains(validationResult)) {
            notifyResult(true);
            return;
        }

        alertDialog = new AlertManager(getHaikuActivity(), new AlertResultCallback() {
            @Override
            public void notifyAlertResult(AlertResult alertResult, AlertModel responseAlert, List<AlertModel> requestAlerts) {
                responseAlert.setType(AlertType.MultipleScansRequired);

                // Override marks the admin's alert as overridden and succeeds. Any other answer
                // marks the package info invalid, saves the alert and fails.
                if (alertResult == AlertResult.Override) {
                    MultiplePackageValidator.this.admin.setMultipleScansRequiredAlertOverridden(true);
                    notifyResult(true);
                } else {
                    if (additionalInfo != null) {
                        additionalInfo.setIsInvalidScan(true);
                    }

                    // The save response is ignored, and notifyResult(false) does not wait for it.
                    SaveAlt
                            .getFacadeService(connection, responseAlert, session.getMarState(), null)
                            .beginExecuteWithDelegate(getHaikuActivity(), new ResponseDelegate<SaveAlt.Request, SaveAlt.Response>() {
                                @Override
                                public void commandDidFinish(CallContext cc, Command<? extends SaveAlt.Request, ? extends SaveAlt.Response> command) {

                                }
                            });
                    notifyResult(false);
                }
                // Resuming is requested after the result callback, in both branches.
                MultiplePackageValidator.this.callback.onResumeScanning();
            }
        });

        String name = admin != null && admin.getMedication() != null ? admin.getMedication().getName() : "";
        // 0 when there is no package info.
        int singleScanRequired = additionalInfo != null ? additionalInfo.getScansRequired() : 0;

        MultipleScansAlert alert = new MultipleScansAlert(context, null, null, this.admin, validationResult, wrongDose, name, scanCount, requiredScanCount, singleScanRequired);

        alertDialog.enqueueAlert(alert);

        // Scanning stops only while an alert is shown.
        callback.onStopScanning();
    }
}
