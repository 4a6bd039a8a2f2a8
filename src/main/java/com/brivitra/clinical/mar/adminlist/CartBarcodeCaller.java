/*
 * Turns the outcome of a cart barcode scan into feedback for the user. Most scan result types
 * queue one titled alert on an alert manager. A valid user scan, when the submit button is visible
 * and enabled, changes the fragment's submit state directly instead. Registered listeners are told
 * when the manager reports an alert result, and also on that direct submit path, so the hosting
 * fragment can hide its progress dialog and resume barcode reading. The host activity, the
 * connection and the submit state are read from the owning fragment on every call.
 */
package com.brivitra.clinical.mar.adminlist;

import com.brivitra.clinical.alerts.dialogs.TextAlert;
import com.brivitra.clinical.alerts.dialogs.notice.TitledAlert;
import com.brivitra.clinical.mar.MarStrings;
import com.brivitra.clinical.model.ScanResult;
import com.brivitra.clinical.model.ScanResultType;
import com.brivitra.clinical.model.barcoding.BarcodeMatchingCaller;
import com.brivitra.clinical.model.barcoding.BarcodeScanningDelegateReturnCode;
import com.brivitra.clinical.model.mar.AlertModel;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.clinical.model.mar.AlertSeverity;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.communication.Connection;
import com.brivitra.haiku.android.HaikuActivity;

import java.util.ArrayList;
import java.util.List;

public class CartBarcodeCaller implements BarcodeMatchingCaller {

    /**
     * Built in the constructor with this caller's alertListener, so every alert it shows reports
     * back through notifyAlertCallbacks.
     */
    private com.brivitra.clinical.alerts.AlertManager alertManager;
    private CartFragment cartFragment;
    /**
     * Listeners run in insertion order each time an alert result arrives or a valid user scan is
     * handled without an alert; nothing in this class removes them.
     */
    private ArrayList<com.brivitra.clinical.mar.Listener> alertCallbacks = new ArrayList<>();

    public CartBarcodeCaller(MARSession session, CartFragment fragment){
        this.cartFragment = fragment;
        // alertListener is an initialised field, so it is already set when the manager is built;
        // getCallerActivity reads cartFragment, which is why that field is assigned first.
        this.alertManager = new com.brivitra.clinical.alerts.AlertManager(getCallerActivity(), alertListener);
        this.marSession = session;
    }

    /**
     * Notify a class looking for a call back that the alert listener is complete
     */
    private void notifyAlertCallbacks(){
        // The size is checked on every pass, so a callback that adds another listener during
        // onComplete also has that listener called in the same loop.
        for(int i = 0; i < alertCallbacks.size(); i++){
            com.brivitra.clinical.mar.Listener callback = alertCallbacks.get(i);
            callback.onComplete();
        }
    }

    /**
     * Get notified of alert actions
     */
    private com.brivitra.clinical.alerts.AlertResultCallback alertListener = new com.brivitra.clinical.alerts.AlertResultCallback() {
        @Override
        public void notifyAlertResult(AlertResult alertResult, AlertModel alert, List<AlertModel> remainingAlerts) {
            // Runs once per alert result, whatever the result or the remaining queue, so several
            // queued alerts notify the listeners once each.
            notifyAlertCallbacks();
        }
    };

    private MARSession marSession;

    @Override
    public Connection getCallingConnection() {
        // The connection always comes from the hosting activity, resolved fresh on each call.
        return getCallerActivity().getEpicConnection();
    }


    @Override
    public void barcodeMatchAbortedWithTitle(String title, String message) {
        // Aborted matches always surface as critical alerts; listeners hear about them only when
        // the manager reports that alert's result.
        alertManager.enqueueAlert(new TitledAlert(getCallerActivity(), message, title, AlertSeverity.Critical));
    }

    @Override
    public void barcodeMatched(BarcodeScanningDelegateReturnCode barcodeScanningDelegateReturnCode, ScanResultType scanResultType, ScanResult scanResult) {

        TextAlert textAlert;

        // Every branch queues exactly one alert except UserValid, which may queue none; the error
        // cases share the barcode error title.
        switch (scanResultType) {
            case PatientMismatch:
                textAlert = new TextAlert(getCallerActivity(),
                        MarStrings.barcode_patient_mismatch,
                        MarStrings.barcode_error_title,
                        AlertSeverity.Critical);
                alertManager.enqueueAlert(textAlert);
                break;
            case PatientInvalid:
                // Unlike the other branches, this one passes ready strings: the message comes from
                // the scan result itself and the title is resolved from resources here.
                textAlert = new TextAlert(getCallerActivity(),
                        scanResult.getErrorMessage(),
                        getCallerActivity().getString(MarStrings.barcode_error_title),
                        AlertSeverity.Critical);
                alertManager.enqueueAlert(textAlert);
                break;
            case PatientDATMismatch:
                textAlert = new TextAlert(getCallerActivity(),
                        MarStrings.barcode_patient_dat_mismatch,
                        MarStrings.barcode_error_title,
                        AlertSeverity.VeryImportant);
                alertManager.enqueueAlert(textAlert);
                break;
            case PatientValid:
                // The valid-patient message is a format string filled with the session patient's
                // name.
                textAlert = new TextAlert(getCallerActivity(),
                        String.format(getCallerActivity().getString(MarStrings.barcode_patient_valid_message), marSession.getPatient().getName()),
                        getCallerActivity().getString(MarStrings.barcode_patient_valid_title),
                        AlertSeverity.VeryImportant);
                alertManager.enqueueAlert(textAlert);
                break;
            case UserMismatch:
                textAlert = new TextAlert(getCallerActivity(),
                        MarStrings.barcode_user_mismatch,
                        MarStrings.barcode_error_title,
                        AlertSeverity.VeryImportant);
                alertManager.enqueueAlert(textAlert);
                break;
            case UserInvalid:
                textAlert = new TextAlert(getCallerActivity(),
                        MarStrings.barcode_user_invalid,
                        MarStrings.barcode_error_title,
                        AlertSeverity.VeryImportant);
                alertManager.enqueueAlert(textAlert);
                break;
            case UserValid:
                // When the submit button is not visible, this branch queues nothing and notifies
                // no listener.
                if (cartFragment.isSubmitVisible()) {
                    if (cartFragment.isSubmitEnabled()) {

                        // With submit enabled, the submit state follows whether the cart still
                        // needs validation, and listeners are notified directly because no alert
                        // will report back.
                        if (cartFragment.isValidationRequired()) {
                            cartFragment.enableSubmit();
                        } else {
                            cartFragment.disableSubmit();
                        }
                        notifyAlertCallbacks();

                    } else {
                        // Submit is visible but disabled: a low priority alert says the cart
                        // cannot be validated or cannot be submitted, chosen by the same
                        // validation check.
                        if (cartFragment.isValidationRequired()) {
                            textAlert = new TextAlert(getCallerActivity(),
                                    MarStrings.barcode_user_valid_cannot_validate,
                                    MarStrings.barcode_error_title,
                                    AlertSeverity.LowPrioritySuggestion);
                        } else {
                            textAlert = new TextAlert(getCallerActivity(),
                                    MarStrings.barcode_user_valid_cannot_submit,
                                    MarStrings.barcode_error_title,
                                    AlertSeverity.LowPrioritySuggestion);
                        }
                        alertManager.enqueueAlert(textAlert);
                    }
                }
                break;
            default:
                // Any other result type is not allowed in the cart. Blood sessions get their own
                // message; otherwise the text depends on whether the next step for the cart's
                // admins is med room validation.
                int messageToSet = marSession.isNextStepMedRoomValidate(marSession.getCart().getAdmins().values())?MarStrings.barcode_not_allowed_med_room_validate: MarStrings.barcode_not_allowed_in_cart;
                textAlert = new TextAlert(getCallerActivity(),
                        marSession.isBlood()?MarStrings.barcode_not_allowed_blood:messageToSet,
                        MarStrings.barcode_error_title,
                        AlertSeverity.VeryImportant);
                alertManager.enqueueAlert(textAlert);
                break;
        }
    }

    /**
     * Dismisses all alerts held by the manager; the fragment calls this on pause.
     */
    public void dispose(){
        if (alertManager != null){
            alertManager.dismissAll();
        }
    }

    public void addAlertCallback(com.brivitra.clinical.mar.Listener callback){
        alertCallbacks.add(callback);
    }

    @Override
    public HaikuActivity getCallerActivity() {
        // Casts the fragment's host activity, so a host that is not a HaikuActivity throws
        // ClassCastException here.
        return (HaikuActivity) cartFragment.getHostActivity();
    }
}
