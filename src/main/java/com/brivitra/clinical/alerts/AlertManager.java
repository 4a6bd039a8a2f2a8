/*
 * Presents alert dialogs one at a time, with at most one extra alert stacked over a current alert
 * that accepts barcodes. It turns barcodes scanned while an alert shows into match requests whose
 * outcome either overrides the alert or stacks a warning. A scan reaches the ScanHost built in the
 * two-argument constructor, which shows a progress dialog, stops the reader and starts a
 * BarcodeMatcher; the matcher calls back into barcodeMatched or barcodeMatchAbortedWithTitle.
 * Closing either dialog comes back through onAlertResult, which restores the current alert after a
 * stacked one or reports the final result to the AlertResultCallback. The pairs
 * currentAlert/alertDialog and pendingAlert/pendingDialog are set and cleared together.
 */
package com.brivitra.clinical.alerts;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import com.brivitra.barcoding.BarcodeReader;
import com.brivitra.clinical.alerts.dialogs.BaseAlert;
import com.brivitra.clinical.alerts.dialogs.notice.TitledAlert;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.components.barcoding.BarcodeMatcher;
import com.brivitra.clinical.controls.barcodescan.ButtonType;
import com.brivitra.clinical.controls.barcodescan.ScanHost;
import com.brivitra.clinical.model.ScanResult;
import com.brivitra.clinical.model.ScanResultType;
import com.brivitra.clinical.model.barcoding.BarcodeMatchingCaller;
import com.brivitra.clinical.model.barcoding.BarcodeMatchingType;
import com.brivitra.clinical.model.barcoding.BarcodeScanContext;
import com.brivitra.clinical.model.barcoding.BarcodeScanningDelegateReturnCode;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.AlertAction;
import com.brivitra.clinical.model.mar.AlertModel;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.clinical.model.mar.AlertType;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.mar.OrderScanData;
import com.brivitra.clinical.model.services.SaveAlt;
import com.brivitra.clinical.model.worklist.SpecErrorType;
import com.brivitra.clinical.model.worklist.SpecimenScan;
import com.brivitra.clinical.model.worklist.WorkListCollection;
import com.brivitra.communication.CallContext;
import com.brivitra.communication.Command;
import com.brivitra.communication.Connection;
import com.brivitra.communication.ResponseDelegate;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.infrastructure.ScanValidationResult;
import com.brivitra.haiku.communication.model.HaikuCapability;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.messages.LegacyServerCommand;

/**
 * This class manages the events of the alert's presentation.
 * Only one alert shows at a time; a second alert can be shown on top of it
 * only while the first one accepts barcodes.
 */
public class AlertManager implements AlertResultListener, BarcodeMatchingCaller
{

    private static final String TAG = "AlertManager";
    /**
     * Receives the final result of the current alert; when null, results are dropped.
     */
    private final AlertResultCallback resultCallback;
    private HaikuActivity callerActivity;
    /**
     * Dialog of currentAlert; non-null exactly while an alert is showing, which hasQueued reports.
     */
    private Dialog alertDialog;
    /**
     * Dialog of the alert stacked over the current one; while set, alertDialog is hidden rather
     * than dismissed.
     */
    private Dialog pendingDialog;
    private BaseAlert pendingAlert;
    private BaseAlert currentAlert;
    /**
     * Receives scanned barcodes while a blocked alert shows; the three-argument constructor
     * replaces the default one.
     */
    private ScanHost barcodeInputListener;
    /**
     * Created on the first scan and reused; dismissed by isCyclicDependency when matching calls
     * back.
     */
    private ProgressDialog progressDialog;
    /**
     * Told about each shown blocked alert; also returned as the host fragment when it is a
     * Fragment.
     */
    private ResultCallback listener;
    private MARSession marSession;
    /**
     * Passed to the matcher as the candidate list when a specimen alert is scanned.
     */
    private ArrayList<String> matchedOrderIds;
    /**
     * Orders a scanned specimen must match; set from the work list entry or given directly,
     * otherwise null.
     */
    private ArrayList<String> orderIds;
    private WorkListCollection specimenWorkList;
    /**
     * Cart key used to find the admin when no unvalidated admin outside the cart exists.
     */
    private String adminKey;
    /**
     * When set, chooses the matching context for every scan and takes part in the wrong-patient
     * save rule.
     */
    private BarcodeScanContext scanContext;
    /**
     * Read by barcodeMatched when deciding whether a wrong-patient record is saved.
     */
    private boolean roverAltMode;

    public AlertManager(HaikuActivity context, AlertResultCallback callback, ScanHost barcodeInputListener)
    {
        // Chains to the two-argument constructor for its default ScanHost, then replaces that host
        // with the caller's.
        this(context, callback);
        this.barcodeInputListener = barcodeInputListener;
    }

    /**
     * Dismisses the progress dialog shown on barcode receipt, if one was ever created; both
     * matcher callbacks call this first.
     */
    private void isCyclicDependency()
    {
        if(progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Returns true when the scan has no error and any order id it matched equals one of orderIds.
     * Example: matched ids [A, B] with orderIds [B] return true, while a scan with an error type
     * returns false without looking at ids. orderIds is iterated, so it must be set whenever a
     * scan has no error.
     */
    private boolean isMatchedSpecimen(SpecimenScan specimenScan)
    {
        if (specimenScan.getErrorType() == SpecErrorType.NoError)
        {
            List<String> specMatchedOrderIDs = specimenScan.getMatchedOrderIDs();
            for (String matchedOrderID : specMatchedOrderIDs)
            {
                for (String orderID : orderIds)
                {
                    if(matchedOrderID.equals(orderID))
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Creates and shows the dialog for the current alert, or for the pending one when isPending is
     * true, and stores it in the matching field. The back key, on release, cancels through the
     * alert itself, while default cancelling and outside touches are switched off, so every close
     * goes through the alert's listener.
     */
    private void showAlert(boolean isPending)
    {
        BaseAlert targetAlert = isPending ? pendingAlert : currentAlert;
        Dialog dialog = (isPending) ? pendingDialog = targetAlert.createDialog() :
                (alertDialog = targetAlert.createDialog());
        // Hiding keeps the current dialog object, so onAlertResult can show it again once the
        // stacked alert closes.
        if (isPending) alertDialog.hide();
        // Routes the alert's result back to onAlertResult.
        targetAlert.setListener(this);
        final BaseAlert target = targetAlert;
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            // Dismissing dialog if back button is pressed
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                // Reacting only to ACTION_UP cancels once per press instead of on both the down
                // and up events.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
                {
                    target.cancel();
                    return true;
                }
                return false;
            }
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // Only blocked alerts, those for which barcodes are received, are reported to the
        // ResultCallback, and only after the dialog is visible.
        if (targetAlert.isBlocked() && listener != null)
            listener.onResult(targetAlert);
    }

    /**
     * Shows a non-cancelable progress dialog while a barcode is matched, creating it once and
     * reusing it afterwards.
     */
    private void showProgress()
    {
        if(progressDialog == null)
            progressDialog = new ProgressDialog(getCallerActivity());

        progressDialog.setMessage(getCallerActivity().getString(R.string.progress_message));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Handles the close of whichever dialog is on top. With a stacked alert, that one is dismissed
     * and cleared and the current dialog shown again; the incoming result is not passed on.
     * Without one, the current alert is dismissed, the reader stopped if it was blocked, both
     * fields cleared and the result reported.
     */
    @Override
    public void onAlertResult(AlertResult alertResult)
    {
        if (pendingDialog != null)
        {
            pendingDialog.dismiss();
            BaseAlert targetAlert = pendingAlert;
            pendingAlert = null;
            pendingDialog = null;
            // When the current specimen alert holds a specimen scan result, the stacked model gets
            // that result and is reported as WrongSpecimen, while the current alert stays open.
            if (currentAlert.getAlertType() == AlertType.SpecimenNotScanned &&
                    currentAlert.getModel().getScanResult() != null &&
                    currentAlert.getModel().getScanResult().getResultType() == ScanResultType.Specimen)
            {
                targetAlert.getModel().setScanResult(currentAlert.getModel().getScanResult());
                if(resultCallback != null)
                    resultCallback.notifyAlertResult(AlertResult.WrongSpecimen,
                            targetAlert.getModel(),
                            targetAlert.getAlertHistory());
            }

            if (currentAlert.isBlocked())
            {
                // Receiving a barcode stopped the reader, so it is restarted for the restored
                // blocked alert.
                BarcodeReader.startReceivingBarcodes(barcodeInputListener);
            }
            alertDialog.show();
            if (currentAlert.isBlocked() && listener != null)
                listener.onResult(currentAlert);
        }
        else
        {
            if (currentAlert.isBlocked())
            {
                BarcodeReader.stopReceivingBarcodes();
            }
            alertDialog.dismiss();
            // Fields are cleared before the callback runs, so the callback can enqueue a new alert
            // without hitting the one-alert rule in enqueueAlert.
            BaseAlert targetAlert = currentAlert;
            currentAlert = null;
            alertDialog = null;
            if(resultCallback != null)
            {
                resultCallback.notifyAlertResult(alertResult,
                        targetAlert.getModel(),
                        targetAlert.getAlertHistory());
            }
        }
    }

    /**
     * Ends matching by dismissing the progress dialog and stacking a titled alert with the
     * matcher's message; enqueueAlert throws unless the current alert is blocked or none is
     * showing.
     */
    @Override
    public void barcodeMatchAbortedWithTitle(String title, String msg)
    {
        isCyclicDependency();
        enqueueAlert(new TitledAlert(callerActivity, msg, title));
    }

    /**
     * Receives the matcher's result for a barcode scanned on the current alert, and does nothing
     * if no alert is current. The model is first recorded on the admin, then the scan is checked
     * by alert type. A matching patient, order or specimen, or a null validateScan result,
     * overrides the alert with ScanOverride; any other outcome stacks a warning alert.
     */
    @Override
    public void barcodeMatched(BarcodeScanningDelegateReturnCode returnCode,
                               ScanResultType typeFound, ScanResult scanResult)
    {
        isCyclicDependency();
        if(currentAlert == null)
            return;

        String message = null;
        String title = callerActivity.getString(R.string.scan_warning_title);
        // Prefers the unvalidated admin not yet in the cart, else the cart admin stored under
        // adminKey; with neither, the model is not recorded.
        Admin admin = marSession != null ? marSession.getUnvalidatedAdminNotInCart() : null;
        if (admin == null && marSession != null)
            admin = (Admin) marSession.getCart().getAdmins().get(adminKey);
        if (admin != null)
        {
            // The model gets its type and the current time before it is added, so the admin holds
            // the moment of this scan.
            currentAlert.getModel().setType(currentAlert.getAlertType());
            currentAlert.getModel().setOverrideTime(new Date());
            admin.addAlert(currentAlert.getModel());
        }

        currentAlert.getModel().setScanResult(scanResult);
        if (currentAlert.getAlertType() == AlertType.PatientNotScanned)
        {
            switch (typeFound)
            {
                case PatientInvalid:
                    message = callerActivity.getString(R.string.invalid_patient_message);
                    break;
                case PatientMismatch:
                    message = callerActivity.getString(R.string.wrong_patient_message);
                    // A wrong-patient record is saved when alt mode is on and
                    // ROVER_WRONG_PATIENT_SCANNED_ALT is absent, or when the context is
                    // MultiStepCollection and that capability is present; otherwise only the
                    // warning is shown.
                    if ((roverAltMode && !callerActivity.getEpicSettings().hasCapability(
                            HaikuCapability.ROVER_WRONG_PATIENT_SCANNED_ALT))
                    || (scanContext == BarcodeScanContext.MultiStepCollection &&
                            callerActivity.getEpicSettings().hasCapability(
                                    HaikuCapability.ROVER_WRONG_PATIENT_SCANNED_ALT)))
                    {
                        // An empty barcode is used when the matcher gave no scan result.
                        String barcode = scanResult != null ? scanResult.getBarcode() : "";
                        AlertModel wrongPatientScannedAlert = AlertModel
                                .createWrongPatientScannedAlert(getCallerActivity()
                                        .getApplicationContext(), barcode);
                        LegacyServerCommand<SaveAlt.Request, SaveAlt.Response> saveAltRequest = SaveAlt.getFacadeService(getCallingConnection(),
                                wrongPatientScannedAlert, marSession.getMarState(), null);
                        // The save runs with a null call context and a delegate that ignores the
                        // outcome, so the warning is shown without waiting for it.
                        saveAltRequest.beginExecuteWithDelegate(null, new ResponseDelegate<SaveAlt.Request, SaveAlt.Response>() {
                            public void commandDidFinish(CallContext callContext, Command<? extends SaveAlt.Request, ? extends SaveAlt.Response> command) {}
                        });
                    }
                    break;
                case PatientDATMismatch:
                    message = callerActivity.getString(R.string.wrong_contact_message);
                    break;
                case PatientValid:
                    // A valid patient overrides the alert, with the comment written as the scan
                    // headline, a colon and the scanned barcode.
                    currentAlert.getModel().setAction(AlertAction.BarcodeScan);
                    currentAlert.getModel().setComment(String.format("%s: %s", callerActivity.getString(R.string.scan_headline), currentAlert.getModel().getBarcode()));
                    scanOverride();
                    // Returning skips the warning alert and the model clone below.
                    return;
                default:
                    message = callerActivity.getString(R.string.invalid_patient_message);
                    break;
            }
        }
        else if (currentAlert.getAlertType() == AlertType.MedicationNotScanned)
        {
            switch (typeFound)
            {
                case OrdersValid:
                case OrdersValidAmbiguous:
                case OrdersMultiple:
                case OrdersMultipleAmbiguous:
                    // Overrides only when a scanned order has the admin's order id; with no admin
                    // or no such order, control falls through into default and the another-patient
                    // message is used.
                    if (admin != null)
                    {
                        List<OrderScanData> scanOrderData = scanResult.getOrders();
                        for (OrderScanData scanOrder : scanOrderData)
                        {
                            if (admin.getOrderID().equals(scanOrder.getOrderID()))
                            {
                                currentAlert.getModel().setAction(AlertAction.BarcodeScan);
                                currentAlert.getModel().setComment(String.format("%s: %s", callerActivity.getString(R.string.scan_headline), currentAlert.getModel().getBarcode()));
                                scanOverride();
                                return;
                            }
                        }
                    }
                default:
                    message = callerActivity.getString(R.string.validated_for_another_patient_message);
                    break;
            }
        }
        else if(currentAlert.getAlertType() == AlertType.SpecimenNotScanned)
        {
            switch (typeFound)
            {
                case Specimen:
                    SpecimenScan specimenScan = scanResult.getSpecimenScan();
                    // A match marks the selected work list entry as selected, scanned and holding
                    // this barcode, then overrides the alert.
                    if (isMatchedSpecimen(specimenScan))
                    {
                        if (specimenWorkList != null)
                        {
                            specimenWorkList.setIsSelected(true);
                            specimenWorkList.setIsScanned(true);
                            specimenWorkList.setScannedBarcode(scanResult.getBarcode());
                        }
                        scanOverride();
                        return;
                    }
                    else
                    {
                        // A detail message from the scan replaces both title and message;
                        // otherwise the default title stays with a not-found message.
                        if (!TextUtils.isEmpty(specimenScan.getDetailMessage()))
                        {
                            title = specimenScan.getTitle();
                            message = specimenScan.getDetailMessage();
                        }
                        else
                        {
                            message = callerActivity.getString(R.string.specimen_not_found);
                        }
                    }
                    break;
                default:
                    message = callerActivity.getString(R.string.scan_not_recognized);
                    break;
            }
        }
        else if (pendingAlert == null && currentAlert != null)
        {
            ScanValidationResult result = currentAlert.validateScan(returnCode, typeFound, scanResult);
            if (result != null)
            {
                title = result.getTitle();
                message = result.getMessage();
            }
            else
            {
                scanOverride();
                return;
            }
        }

        // A non-empty message stacks a warning; otherwise reading restarts, which is what happens
        // when a stacked alert was already showing for an alert type handled by validateScan.
        if (!TextUtils.isEmpty(message))
            enqueueAlert(new TitledAlert(callerActivity, message, title));
        else // The barcode was validated
        {
            BarcodeReader.startReceivingBarcodes(barcodeInputListener);
        }

        if(currentAlert != null)
        {
            try
            {
                // Gives the alert its own copy of the model, so changes made on the next scan go
                // to a separate object from the one used in this pass.
                currentAlert.setModel(currentAlert.getModel().clone());
            }
            catch (CloneNotSupportedException e)
            {
                // A failed clone is only logged, leaving the alert on the model it already had.
                Log.e(TAG, "Every property in AlertModel must be primitive or implement cloneable");
            }
        }
    }

    @Override
    public HaikuActivity getCallerActivity()
    {
        return callerActivity;
    }

    @Override
    public Connection getCallingConnection()
    {
        // Used by the matcher and by the wrong-patient save for server calls.
        return callerActivity.getEpicConnection();
    }

    /**
     * Closes any stacked and current dialogs without reporting a result, stopping the reader if
     * the current alert was blocked, and leaves the manager ready for a new alert. Does nothing
     * when no dialog is showing.
     */
    public void dismissAll()
    {
        if (pendingDialog != null)
        {
            pendingDialog.dismiss();
            pendingAlert = null;
            pendingDialog = null;
        }
        if (alertDialog != null)
        {
            alertDialog.dismiss();
            if (currentAlert.isBlocked())
            {
                BarcodeReader.stopReceivingBarcodes();
            }
            alertDialog = null;
            currentAlert = null;
        }
    }

    /**
     * Returns the alert currently shown, if any
     */
    public BaseAlert hasCascading()
    {
        return currentAlert;
    }

    /**
     * Method to check if an alert is showing
     */
    public boolean hasQueued()
    {
        return alertDialog != null;
    }

    /**
     * The ResultCallback is notified with each shown alert that accepts barcodes.
     */
    public void setListener(ResultCallback listener)
    {
        this.listener = listener;
    }

    public void setRoverAltMode(boolean roverAltMode)
    {
        // Enables alt mode, which only changes the wrong-patient save rule in barcodeMatched.
        this.roverAltMode = roverAltMode;
    }

    /**
     * Shows an alert as the current one when none is showing, or stacks it over a blocked current
     * alert; any other call throws a RuntimeException. Reading starts first whenever the new alert
     * is blocked. Example: a blocked patient alert plus a warning from a bad scan gives the
     * stacked case, while a non-blocked alert plus any new alert throws.
     */
    public void enqueueAlert(BaseAlert alert)
    {
        if (alert.isBlocked())
        {
            BarcodeReader.startReceivingBarcodes(barcodeInputListener);
        }

        if (alertDialog != null && currentAlert.isBlocked())
        {
            pendingAlert = alert;
            showAlert(true);
        }
        else if (alertDialog == null)
        {
            currentAlert = alert;
            showAlert(false);
        }
        else throw new RuntimeException("Can't show a second alert here. The first alert doesn't accept barcodes.");
    }

    public void resumeBarcodes()
    {
        // Reading is left off while a stacked alert shows, since onAlertResult restarts it when
        // that alert closes.
        if (pendingDialog == null && currentAlert.isBlocked())
        {
            BarcodeReader.startReceivingBarcodes(barcodeInputListener);
        }
    }

    /**
     * Closes the current alert with ScanOverride only when it is blocked and nothing is stacked;
     * otherwise nothing happens.
     */
    public void scanOverride()
    {
        if (alertDialog != null && pendingDialog == null)
        {
            if (currentAlert.isBlocked())
            {
                currentAlert.dismissWithResult(AlertResult.ScanOverride);
            }
        }
    }

    /**
     * Base constructor that the other constructors chain to; its ScanHost turns a received barcode
     * into a BarcodeMatcher request for the current alert.
     */
    public AlertManager(HaikuActivity context, AlertResultCallback callback)
    {
        resultCallback = callback;
        callerActivity = context;
        barcodeInputListener = new ScanHost()
        {
            @Override
            public Fragment getHostFragment()
            {
                // The listener serves as host fragment only when it is a Fragment and a MAR
                // session is set.
                if(listener != null && listener instanceof Fragment && marSession != null)
                {
                    return (Fragment) listener;
                }
                return null;
            }

            @Override
            public ButtonType getButtonType()
            {
                return ButtonType.Alert;
            }

            @Override
            public void barcodeReceived(String barcode)
            {
                // Progress shows and reading stops until the matcher calls back; the barcode is
                // stored on the model for the override comment.
                showProgress();
                BarcodeReader.stopReceivingBarcodes();
                currentAlert.getModel().setBarcode(barcode);
                AlertType currentAlertType = currentAlert.getAlertType();

                // The caller activity must be a RoverPatientActivity, or this cast throws
                // ClassCastException.
                CallContext notifier = ((RoverPatientActivity)getCallerActivity()).getNotifier();
                BarcodeMatcher barcodeMatcher = null;
                // An explicit scanContext wins; otherwise specimen alerts match in
                // MultiStepCollection context and all others in MAR context.
                if (scanContext != null)
                {
                    barcodeMatcher = new BarcodeMatcher(AlertManager.this, scanContext, marSession, notifier);
                }
                else if (currentAlertType == AlertType.SpecimenNotScanned)
                {
                    barcodeMatcher = new BarcodeMatcher(AlertManager.this,
                            BarcodeScanContext.MultiStepCollection, marSession, notifier);
                }
                else
                {
                    barcodeMatcher = new BarcodeMatcher(AlertManager.this, BarcodeScanContext.MAR,
                            marSession, notifier);
                }

                if (currentAlertType == AlertType.PatientNotScanned)
                {
                    // Without a session or its patient settings the patient is matched alone; with
                    // them the cart's admin keys go along as the second list.
                    if (marSession == null || marSession.getPatientSettings() == null)
                        barcodeMatcher.scanBarcode(barcode, BarcodeMatchingType.Patient);
                    else
                        barcodeMatcher.scanBarcodeWithLists(barcode, BarcodeMatchingType.Patient,
                                null, new ArrayList<String>(marSession.getCart().getAdmins().keySet()));
                }
                else if (currentAlertType == AlertType.SpecimenNotScanned)
                {
                    // Specimen alerts match against matchedOrderIds; all other non-patient alerts
                    // match any barcode kind.
                    barcodeMatcher.scanBarcodeWithList(barcode, BarcodeMatchingType.ALL, matchedOrderIds);
                }
                else
                {
                    barcodeMatcher.scanBarcode(barcode, BarcodeMatchingType.ALL);
                }
            }
        };
    }

    public AlertManager(HaikuActivity context, MARSession marSession, String adminKey, AlertResultCallback callback)
    {
        // The casts pick the WorkListCollection overload, so no work list is set and orderIds
        // stays null.
        this(context, marSession, (ArrayList<String>)null, (WorkListCollection)null, callback);
        this.adminKey = adminKey;
    }

    public AlertManager(HaikuActivity context, MARSession marSession, String adminKey, BarcodeScanContext scanContext, AlertResultCallback callback)
    {
        this(context, marSession, adminKey, callback);
        this.scanContext = scanContext;
    }

    /**
     * Takes the selected specimen work list entry; its order id becomes the only entry of
     * orderIds, which isMatchedSpecimen checks scans against.
     */
    public AlertManager(HaikuActivity context, MARSession marSession,
      ArrayList<String> matchedOrderIds, WorkListCollection selectedSpecimen,
      AlertResultCallback callback)
    {
        this(context, callback);
        this.callerActivity = context;
        this.marSession = marSession;
        this.matchedOrderIds = matchedOrderIds;
        this.specimenWorkList = selectedSpecimen;
        if(specimenWorkList != null)
        {
            orderIds = new ArrayList<String>();
            orderIds.add(specimenWorkList.getOrderID());
        }
    }

    /**
     * Takes the orders a specimen must match directly, so no work list entry is updated on a
     * match.
     */
    public AlertManager(HaikuActivity context, MARSession marSession,
                        ArrayList<String> matchedOrderIds, ArrayList<String> orderIds,
                        AlertResultCallback callback)
    {
        this(context, callback);
        this.callerActivity = context;
        this.marSession = marSession;
        this.matchedOrderIds = matchedOrderIds;
        this.orderIds = orderIds;
    }
}
