/*
 * Reacts to barcode match results on the medication administration screen. A scanned order that
 * belongs to the Admin given through setAdmin is passed to the host fragment's handleOrderScan.
 * Every other outcome queues an explanatory alert in a single AlertManager, including patient,
 * user, device and specimen scans, unmatched orders and failed matches. Registered listeners get
 * onComplete after an applied scan and after any alert result. The AlertManager is created in the
 * constructor from the host's activity, so the host must already be assigned at that point.
 */
package com.brivitra.clinical.mar.medadmin;

import com.brivitra.clinical.alerts.AlertManager;
import com.brivitra.clinical.alerts.AlertResultCallback;
import com.brivitra.clinical.alerts.dialogs.BaseAlert;
import com.brivitra.clinical.alerts.dialogs.BarcodeNoMatchAlert;
import com.brivitra.clinical.alerts.dialogs.TextAlert;
import com.brivitra.clinical.alerts.dialogs.notice.TitledAlert;
import com.brivitra.clinical.mar.Listener;
import com.brivitra.clinical.mar.MARHostFragment;
import com.brivitra.clinical.mar.MarStrings;
import com.brivitra.clinical.model.ScanResult;
import com.brivitra.clinical.model.ScanResultType;
import com.brivitra.clinical.model.barcoding.BarcodeMatchingCaller;
import com.brivitra.clinical.model.barcoding.BarcodeScanningDelegateReturnCode;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.AlertModel;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.clinical.model.mar.AlertSeverity;
import com.brivitra.clinical.model.mar.AlertType;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.mar.OrderScanData;
import com.brivitra.clinical.model.services.SaveAlt;
import com.brivitra.communication.CallContext;
import com.brivitra.communication.Command;
import com.brivitra.communication.Connection;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.haiku.android.HaikuActivity;

import java.util.ArrayList;
import java.util.List;

public class MedAdminBarcodeHandler implements BarcodeMatchingCaller {

    /**
     * Listeners are only ever added, never removed, and are called in the order they were added.
     */
    private ArrayList<Listener> listeners = new ArrayList<>();
    private final MARHostFragment host;
    private final MARSession session;
    private AlertManager alertDialog;
    /**
     * Stays null until setAdmin is called, and while it is null every order scan is reported as
     * not matched.
     */
    private Admin admin;

    /**
     * Fires for every alert result, whatever the choice, so listeners also learn when an alert
     * closes.
     */
    private AlertResultCallback alertCallback = new AlertResultCallback() {
        @Override
        public void notifyAlertResult(AlertResult alertResult, AlertModel model, List<AlertModel> overridden) {
            notifyListeners();
        }
    };

    public MedAdminBarcodeHandler(MARHostFragment host, MARSession session) {
        this.host = host;
        this.session = session;
        // host must already be assigned here because getCallerActivity reads it to build the
        // AlertManager.
        alertDialog = new AlertManager(getCallerActivity(), alertCallback);
    }

    private void notifyListeners() {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onComplete();
        }
    }

    /**
     * The order is applied to the host before the listeners are notified.
     */
    private void applyScan(OrderScanData scanData) {
        host.openAdminFromScan(scanData);
        notifyListeners();
    }

    @Override
    public void barcodeMatchAbortedWithTitle(String errorTitle, String errorText) {
        alertDialog.enqueueAlert(new TitledAlert(getCallerActivity(), errorText, errorTitle,
                AlertSeverity.Critical));
    }

    @Override
    public void barcodeMatched(BarcodeScanningDelegateReturnCode returnCode, ScanResultType scanResultType, ScanResult scanResult) {
        final HaikuActivity activity = getCallerActivity();

        // Any non-Success return code shows the generic scan-failed alert and skips the result
        // type entirely.
        if (returnCode != BarcodeScanningDelegateReturnCode.Success) {
            TextAlert alert = new TextAlert(activity, MarStrings.scanUnsuccessful, MarStrings.barcodeError,
                    AlertSeverity.VeryImportant);
            alertDialog.enqueueAlert(alert);
            return;
        }

        switch (scanResultType) {
            case PatientValid:
            case PatientDATMismatch:
            case PatientInvalid:
            case PatientMismatch:
                TextAlert alert = new TextAlert(activity, MarStrings.patientScanned, MarStrings.barcodeError, AlertSeverity.LowPrioritySuggestion);
                alertDialog.enqueueAlert(alert);
                break;
            case OrdersValid:
            case OrdersMultiple:
            case OrdersValidAmbiguous:
            case OrdersMultipleAmbiguous:
                boolean adminExists = false;
                // Only the first order whose ID equals the current Admin's order is applied; a
                // scan of several orders where none match gives a single orderNotMatched alert.
                for (OrderScanData scanData : (scanResult.getOrders())) {
                    if (admin != null && admin.getOrderID().equals(scanData.getOrderID())) {
                        adminExists = true;
                        applyScan(scanData);
                        break;
                    }
                }
                if (!adminExists) {
                    TextAlert textAlert = new TextAlert(activity, MarStrings.orderNotMatched, MarStrings.barcodeError, AlertSeverity.VeryImportant);
                    alertDialog.enqueueAlert(textAlert);
                }
                break;
            case OrdersNone:
                BaseAlert alertDiaglog = new BarcodeNoMatchAlert(activity, scanResult);
                // The no-match alert's model is saved to the server only when the no-match info
                // has a known alert type; the callback is empty, so the outcome is not checked,
                // and the alert is queued either way.
                if (scanResult.getNoMatchingOrdersInfo() != null && scanResult.getNoMatchingOrdersInfo().getAlertType() != AlertType.Unknown) {
                    SaveAlt.getFacadeService(getCallingConnection(), alertDiaglog.getModel(),
                            session.getMarState(), null)
                            .beginExecute(getCallerActivity(), new ServiceCallback<SaveAlt.Request, SaveAlt.Response, CallContext>() {
                        @Override
                        public void didFinish(CallContext context, Command<SaveAlt.Request, SaveAlt.Response> command) {

                        }

                    });
                }

                alertDialog.enqueueAlert(alertDiaglog);
                break;
            case Device:
                // Blood sessions use their own message strings for device and specimen scans.
                int text = session.isBlood() ? MarStrings.deviceScannedBlood : MarStrings.deviceScanned;
                TextAlert deviceAlert = new TextAlert(activity, text, MarStrings.barcodeError, AlertSeverity.Important);
                alertDialog.enqueueAlert(deviceAlert);
                break;
            case Specimen:
                int errorMessage = session.isBlood() ? MarStrings.specimenScannedBlood : MarStrings.specimenScanned;
                TextAlert alertSpecimen = new TextAlert(activity, errorMessage, MarStrings.barcodeError, AlertSeverity.Important);
                alertDialog.enqueueAlert(alertSpecimen);
                break;
            case UserInvalid:
            case UserMismatch:
            case UserValid:
            case None:
                TextAlert firstAlert = new TextAlert(activity, MarStrings.userScanned, MarStrings.barcodeError, AlertSeverity.LowPrioritySuggestion);
                alertDialog.enqueueAlert(firstAlert);
                break;
            // Result types not listed above are ignored without any alert.
            default:
                break;
        }
    }

    public void dismissAlert() {
        if (alertDialog != null) {
            alertDialog.dismissAll();
        }
    }

    public void addListener(Listener l) {
        listeners.add(l);
    }

    public void setAdmin(Admin admin) {
        this.admin = admin;
    }

    @Override
    public HaikuActivity getCallerActivity() {
        return (HaikuActivity)host.getActivity();
    }

    @Override
    public Connection getCallingConnection() {
        return getCallerActivity().getEpicConnection();
    }
}
