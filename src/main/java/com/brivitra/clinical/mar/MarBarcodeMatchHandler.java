/*
 * Takes the outcome of a barcode scan and turns it into an alert, an order pick list or a chosen
 * order for the host fragment. barcodeMatched resets alertDialog and either reports a failed scan
 * or dispatches by ScanResultType in handleScanResult. Order scans pass through processOrderScan,
 * which may open chooseMatchingOrder and then verifyUndocSubsequent, before selectOrder hands the
 * order to the host. Most paths finish by calling notifyListeners, either directly or from an
 * alert or dialog callback, so listeners learn when the scan is done. The shared alertDialog and
 * dialog fields are what dismissAlerts closes.
 */
package com.brivitra.clinical.mar;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;

import com.brivitra.barcoding.BarcodeReader;
import com.brivitra.clinical.alerts.AlertManager;
import com.brivitra.clinical.alerts.AlertResultCallback;
import com.brivitra.clinical.alerts.administration.UndocSubsequentAlert;
import com.brivitra.clinical.alerts.dialogs.AdministrationAlert;
import com.brivitra.clinical.alerts.dialogs.BarcodeNoMatchAlert;
import com.brivitra.clinical.alerts.dialogs.BaseAlert;
import com.brivitra.clinical.alerts.dialogs.ContinueCancelAlert;
import com.brivitra.clinical.alerts.dialogs.TextAlert;
import com.brivitra.clinical.mar.medhome.SingleAdminHomeFragment;
import com.brivitra.clinical.model.ScanResult;
import com.brivitra.clinical.model.ScanResultType;
import com.brivitra.clinical.model.barcoding.BarcodeMatchingCaller;
import com.brivitra.clinical.model.barcoding.BarcodeScanningDelegateReturnCode;
import com.brivitra.clinical.model.mar.AdditionalInfo;
import com.brivitra.clinical.model.mar.AlertModel;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.clinical.model.mar.AlertSeverity;
import com.brivitra.clinical.model.mar.AlertType;
import com.brivitra.clinical.model.mar.Dose;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.mar.Medication;
import com.brivitra.clinical.model.mar.OrderScanData;
import com.brivitra.clinical.model.mar.devices.services.CheckForUndocSubsqOnModify;
import com.brivitra.clinical.model.measurables.MeasurableLocalizer;
import com.brivitra.clinical.model.services.SaveAlt;
import com.brivitra.communication.CallContext;
import com.brivitra.communication.Command;
import com.brivitra.communication.ConnectionOption;
import com.brivitra.communication.Connection;
import com.brivitra.communication.ResponseDelegate;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.model.CategoryValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class to handle MAR Barcode matching. Provides default handling for barcoding call too
 */
public class MarBarcodeMatchHandler<H extends MARHostFragment> implements BarcodeMatchingCaller {

    /**
     * Supplies the medication map, cart, session type and system settings that every scan decision
     * reads.
     */
    protected final MARSession session;
    protected final H host;
    /**
     * Replaced at the start of each scan and in several branches. A later enqueueAlert goes to
     * whichever manager was set last, and that manager's callback decides what follows.
     */
    protected AlertManager alertDialog;
    /**
     * The order picker from showOrderPicker, kept so that dismissAlerts or the next picker can
     * close it.
     */
    protected Dialog dialog;
    /**
     * Date formatter taken from the application once, at construction. It is used by
     * MeasurableLocalizer and the medication list adapter.
     */
    protected final DateFormatter haikuService;
    /**
     * The order this handler was opened for. When it is empty, processOrderScan skips the
     * current-order checks and goes straight to standard order handling.
     */
    protected final String orderId;

    /**
     * When set, chooseMatchingOrder picks the order for this medication at once instead of showing
     * the picker.
     */
    private Medication selectedMedication;

    /** Listeners notified once a scan has been handled */
    private final ArrayList<Listener> listeners = new ArrayList<>();

    /**
     * Duplicates are not filtered, so a listener added twice gets onComplete twice per scan.
     */
    public void addListener(Listener listener){
        this.listeners.add(listener);
    }

    /** Constructor for MarBarcodeMatchHandler class*/
    public MarBarcodeMatchHandler(H host, String orderId, MARSession session) {
        this.host = host;
        this.session = session;
        // Requires the host to already provide its Haiku application when the handler is
        // constructed.
        this.haikuService = host.getHaikuApplication().getDateFormatter();
        this.orderId = orderId;
    }

    public void setSelectedMedication(Medication selectedMedication) {
        this.selectedMedication = selectedMedication;
    }

    /**
     * Shared callback for plain informational alerts: whatever the user answers, it only reports
     * completion to the listeners.
     */
    private final AlertResultCallback alertListener = new AlertResultCallback() {
        @Override
        public void notifyAlertResult(AlertResult result, AlertModel alert, List<AlertModel> auxAlerts) {
            notifyListeners();
        }
    };

    /** Checks the selected order for undocumented subsequent bags before selecting it. */
    private void verifyUndocSubsequent(final ArrayList<OrderScanData> orders, final OrderScanData scanData) {
        // Facade Service: Epic.Mobile.MAR.SplitBag.CheckForUndocSubsqOnModify
        final CheckForUndocSubsqOnModify.Request request = new CheckForUndocSubsqOnModify.Request();
        // The request names the scanned order plus the IDs of all candidate orders, in the same
        // order as the list.
        request.setSelectedOrderID(scanData.getOrderID());
        String[] orderIds = new String[orders.size()];
        int i = 0;
        for (OrderScanData order : orders) {
            orderIds[i] = order.getOrderID();
            ++i;
        }
        request.setOrderIDs(orderIds);

        Command<CheckForUndocSubsqOnModify.Request, CheckForUndocSubsqOnModify.Response> command =
                new Command<>(getCallingConnection(), "Epic.Mobile.MAR.SplitBag.CheckForUndocSubsqOnModify", request, CheckForUndocSubsqOnModify.Response.class);
        // Connection errors are suppressed here. The delegate below checks hasError and, on
        // failure, ignores the response and only reports completion to the listeners.
        command.setOptions(ConnectionOption.SuppressConnectionErrors);

        command.beginExecuteWithDelegate(null, new ResponseDelegate<CheckForUndocSubsqOnModify.Request, CheckForUndocSubsqOnModify.Response>() {
            @Override
            public void commandDidFinish(CallContext call, Command<? extends CheckForUndocSubsqOnModify.Request, ? extends CheckForUndocSubsqOnModify.Response> cmnd) {
                // Handle the response unless the call failed
                if(!cmnd.hasError()) {
                    // Only a successful response reaches the warning check, which then either
                    // alerts or selects the order.
                    handleUndocCheckResponse(cmnd.getResponse(), orders, scanData);
                }
                else {
                    notifyListeners();
                }
            }
        });
    }

    /** Handles the response for a Undoc Subsequent */
    private void handleUndocCheckResponse(CheckForUndocSubsqOnModify.Response serviceResponse, final List<OrderScanData> orders, final OrderScanData scanData) {
        // Without a warning, the scanned order is selected directly. With one, an
        // UndocSubsequentAlert lets the user continue with the scanned order or switch to the
        // order the server named.
        if (serviceResponse.getHasWarning()) {

            // Display Undoc Subsequent Warning to the user
            final String switchOrderId = serviceResponse.getSwitchOrderID();
            alertDialog = new AlertManager(getCallerActivity(), new AlertResultCallback() {
                @Override
                public void notifyAlertResult(AlertResult result, AlertModel alert, List<AlertModel> auxAlerts) {
                    // Continue keeps the scanned order; SelectPrevious switches to the server's
                    // order; any other result closes the open alert and picker and reports
                    // completion.
                    switch (result) {
                        case Continue:
                            selectOrder(scanData);
                            break;
                        case SelectPrevious:
                            // The loop has no break, so selectOrder runs for each order whose ID
                            // equals switchOrderId; if no order matches, nothing is selected.
                            for (OrderScanData order : orders) {
                                if (order.getOrderID().equals(switchOrderId)) {
                                    selectOrder(order);
                                }
                            }
                            break;
                        default:
                            // Closes both the alert manager and the picker dialog before listeners
                            // are told the scan is finished.
                            dismissAlerts();
                            notifyListeners();
                            break;
                    }
                }
            });
            UndocSubsequentAlert alert = new UndocSubsequentAlert(getCallerActivity(), serviceResponse);
            alertDialog.enqueueAlert(alert);
        }
        else {
            // No warning, select the order directly
            selectOrder(scanData);
        }
    }

    /**
     * Handle the scanned admin order guard type rules
     * @param matchingOrder the matched order to scan
     * @return true if an alert was shown for the order, false otherwise
     */
    private boolean tryAdminOrder(OrderScanData matchingOrder){
        // Orders that are not among the session's medications cannot be scanned here
        if((session.getMeds() == null) || !session.getMeds().containsKey(matchingOrder.getOrderID())){
            // Reached when the session has no medication map, or when the map lacks this order's
            // ID. For example, a scan naming order A in a session without A shows this alert and
            // returns true.
            BaseAlert alertModel = AdministrationAlert.createFor(session, getCallerActivity());

            // Nothing in the cart: also tell the host once the alert is handled
            if(session.getCart().getAdmins().isEmpty()){
                // With an empty cart, completing the alert also turns off scanning on the host.
                // Otherwise the shared alertListener only reports completion.
                alertDialog = new AlertManager(getCallerActivity(), new AlertResultCallback() {
                    @Override
                    public void notifyAlertResult(AlertResult result, AlertModel alert, List<AlertModel> auxAlerts) {
                        notifyListeners();
                        host.setScanEnabled(false);
                    }
                });
            }
            else{alertDialog = new AlertManager(getCallerActivity(), alertListener);}
            alertDialog.enqueueAlert(alertModel);
            // Returning true makes processOrderScan stop at the first order that is not in the
            // session.
            return true;
        }
        return false;
    }

    /**
     * Select the target order and notify listeners with it
     * @param order the order that has been selected
     */
    private void selectOrder(OrderScanData order){
        // The host receives the order before listeners are told the scan is finished.
        host.openAdminFromScan(order);
        notifyListeners();
    }

    /**
     * Choose a matching order
     * @param matchedResult The order from the scan result.
     */
    private void chooseMatchingOrder(final ScanResult matchedResult) {

        // Show pick list of matching orders
        List<Medication> scannedMeds = new ArrayList<>();
        // Builds the picker list in the same order as getOrders, so a list position maps directly
        // to an order index. If any order's medication equals selectedMedication, that order is
        // chosen and no picker is shown. For example, with orders [A, B] and selectedMedication
        // matching B's medication, A is listed and then B is selected.
        for(OrderScanData order: matchedResult.getOrders()){
            Medication med = session.getMeds().get(order.getOrderID());
             if((selectedMedication != null) && selectedMedication.equals(med)){
                 selectOrder(order);
                 return;
             }
            // processOrderScan has already checked every scanned order against the medication map,
            // so each lookup here finds an entry.
            scannedMeds.add(session.getMeds().get(order.getOrderID()));
        }
        // Create subtitle for dialog
        AdditionalInfo addlInfo = matchedResult.getOrders().get(0).getAdditionalInfo();
        String subTitle = null;
        // Subtitle lines are added only when a product name exists. A dose line follows when the
        // dose and unit are both set and the dose is not "-", and then a concentration line when
        // the concentration and its unit are both set.
        if (!TextUtils.isEmpty(addlInfo.getProductName())) {
            subTitle = String.format("%s: %s", getCallerActivity().getString(MarStrings.product_label), addlInfo.getProductName());
            if (!TextUtils.isEmpty(addlInfo.getScannedDose()) && !TextUtils.isEmpty(addlInfo.getScannedDoseUnit())
                    && !addlInfo.getScannedDose().equals("-")) {
                Dose dose = new Dose();
                dose.setAmount(addlInfo.getScannedDose());
                // The scanned unit code is resolved through the system dose-unit category list;
                // the resolved category supplies the displayed unit title.
                CategoryValue units = session.getSystemSettings().getDoseUnits().getCategory(addlInfo.getScannedDoseUnit());
                dose.setUnit(units);
                MeasurableLocalizer measurableLocalizer = new MeasurableLocalizer(haikuService);
                subTitle += String.format("\n%s: %s %s", getCallerActivity().getString(MarStrings.dose_label), measurableLocalizer.getFormattedNumeric(dose), units.getTitle());
            }
            if (!TextUtils.isEmpty(addlInfo.getConcentration()) && !TextUtils.isEmpty(addlInfo.getConcentrationUnit())) {
                subTitle += String.format("\n%s: %s", getCallerActivity().getString(MarStrings.concentration_label), addlInfo.getConcentrationDisplay());
            }
        }

        // The adapter receives the scanned additional info and system settings, along with the
        // candidate medications.
        MedicationListAdapter adapter = new MedicationListAdapter(getCallerActivity(), scannedMeds, addlInfo, session.getSystemSettings(), haikuService);
        final ArrayList<OrderScanData> orders = matchedResult.getOrders();
        showOrderPicker(subTitle, null, adapter, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes getOrders directly, which works because scannedMeds was
                // filled in the same order.
                final OrderScanData scanData = matchedResult.getOrders().get(position);
                final Medication med = session.getMeds().get(scanData.getOrderID());
                // The server check for undocumented subsequent bags runs only for a known
                // medication with more than one subsequent package, a non-empty order ID and a
                // dispense DAT; otherwise the order is selected directly.
                if (med != null && scanData.getAdditionalInfo() != null && med.getSubsequentPackageCount() > 1 && !TextUtils.isEmpty(scanData.getOrderID())
                        && !TextUtils.isEmpty(scanData.getAdditionalInfo().getDispenseDAT())) {
                    verifyUndocSubsequent(orders, scanData);
                }
                else {
                    selectOrder(scanData);
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the picker selects nothing but still reports that the scan is
                // finished.
                notifyListeners();
            }
        });
    }


    /**
     * Handle scans of orders.
     * @param result The order from the scan result.
     */
    private void processOrderScan(ScanResult result) {
        // Stop at the first order that had to be alerted on
        for (OrderScanData matchingOrder : result.getOrders()) {
            // Any order not in the session ends processing with an administration alert, before
            // the current-order checks and before picker logic.
            if(tryAdminOrder(matchingOrder)){
                return;
            }
        }

        // These checks apply only when the handler was opened for a specific order.
        if(!TextUtils.isEmpty(orderId)){
            OrderScanData scanData = result.scanDataForOrder(orderId);
            if(scanData != null){
                // The scan contains the order this handler was opened for
                if(orderId.equals(scanData.getOrderID())){
                    selectOrder(scanData);
                    return;
                }
            }
            else{
                // Abort any call that came from a single administration when the scanned order is not this order
                if(session.getSessionType().isSingleAdminType() && !session.getCart().getAdmins().isEmpty()){
                    alertDialog = new AlertManager(getCallerActivity(), alertListener);
                    TextAlert textAlert = new TextAlert(getCallerActivity(), MarStrings.scanned_order_not_current, MarStrings.barcode_alert, AlertSeverity.VeryImportant);
                    alertDialog.enqueueAlert(textAlert);
                    return;
                }
            }
        }

        // Standard order scan
        if(result.getOrders().size() == 1) {
            selectOrder(result.getOrders().get(0));
        }
        // Multiple orders scanned
        else {
            // Orders that are already in the cart take priority
            List<OrderScanData> scannableBarcodedAdmins = new ArrayList<>();
            // Among several orders, those already in the cart take priority. For example, with
            // orders [A, B, C] and only B in the cart, B is selected without a picker.
            for (OrderScanData order : result.getOrders()) {
                if (!TextUtils.isEmpty(order.getOrderID()) && session.getCart().getAdmins().containsKey(order.getOrderID())) {
                    scannableBarcodedAdmins.add(order);
                }
            }
            // No cart matches opens the picker, one match is selected, and two or more matches
            // produce an alert asking the user to resolve it.
            switch (scannableBarcodedAdmins.size()) {
                // no barcoded admins
                case 0:
                    chooseMatchingOrder(result);
                    break;
                // exactly one barcoded admin
                case 1:
                    selectOrder(scannableBarcodedAdmins.get(0));
                    break;
                // two or more barcoded admins
                default:
                    // This alert goes to the manager set most recently, so its callback, not a new
                    // one, handles the result.
                    alertDialog.enqueueAlert(
                            new TextAlert(getCallerActivity(), MarStrings.multiple_cart_orders_scanned, MarStrings.barcode_alert, AlertSeverity.VeryImportant));
                    break;
            }
        }
    }

    /** Notify all listeners of change event */
    protected void notifyListeners(){
        // The loop rereads size on each pass, so a listener added during notification is also
        // called in the same pass.
        for(int i = 0; i < listeners.size(); i++){
            listeners.get(i).onComplete();
        }
    }

    @Override
    public void barcodeMatchAbortedWithTitle(String title, String message) {
        // A fresh manager with alertListener is made, so dismissing the abort alert reports
        // completion. If both title and message are empty, completion is reported at once without
        // any alert.
        alertDialog = new AlertManager(getCallerActivity(), alertListener);
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(message)) {
            notifyListeners();
        }
        else {
            String alertMessage = message == null ? "" : message;
            String alertTitle = title == null ? "" : title;
            alertDialog.enqueueAlert(new TextAlert(getCallerActivity(), alertTitle, alertMessage, AlertSeverity.Critical));
        }
    }

    @Override
    public void barcodeMatched(BarcodeScanningDelegateReturnCode resultCode, final ScanResultType resultType, final ScanResult result) {
        // Barcode reception is stopped before any alert is built or any result is handled.
        BarcodeReader.stopReceivingBarcodes();
        // Resetting the manager here means every plain alert in handleScanResult reports
        // completion through alertListener once the user answers it.
        alertDialog = new AlertManager(getCallerActivity(), alertListener);
        // On any return code other than Success, the scan type is ignored and a generic failure
        // alert is shown.
        if (resultCode != BarcodeScanningDelegateReturnCode.Success) {
            TextAlert textAlert = new TextAlert(getCallerActivity(), MarStrings.barcode_alert, MarStrings.barcode_scan_failed, AlertSeverity.VeryImportant);
            alertDialog.enqueueAlert(textAlert);
            return;
        }

        handleScanResult(resultType, result);
    }

    /**
     * Get the resource id for showing the order picker
     * @return Resource Id of string
     */
    protected int getPickerTitleResId(){
        // Overridable hook that sets the list title in showOrderPicker.
        return MarStrings.order_picker_title;
    }

    /**
     * Get the resource id for showing the specimen message
     * @return Resource Id of string
     */
    protected int getSpecimenMessageId(){
        // Overridable hook for the text of the Specimen scan alert.
        return MarStrings.specimen_scanned;
    }

    /**
     * Get the resource id for showing the device message
     * @return Resource id of string
     */
    protected int getDeviceMessageId(){
        // Overridable hook for the text of the Device scan alert.
        return MarStrings.device_scanned;
    }

    @Override
    public HaikuActivity getCallerActivity() {
        return (HaikuActivity) host.getActivity();
    }

    @Override
    public Connection getCallingConnection() {
        // Both service calls in this class reach the server through this connection.
        return getCallerActivity().getEpicConnection();
    }

    /** Dismissed, clean up any dialogs that are currently being presented to user */
    public void dismissAlerts() {
        if(alertDialog != null){
            alertDialog.dismissAll();
        }

        if (dialog != null) {
            dialog.dismiss();
            // Cleared so that a later dismissAlerts call or a new picker does not act on a dialog
            // that is already closed.
            dialog = null;
        }
    }

    /**
     * Handle the current barcode scan result
     * @param resultType The type of scan
     * @param result The result data
     */
    protected void handleScanResult(final ScanResultType resultType, final ScanResult result) {
        final HaikuActivity activity = getCallerActivity();
        switch (resultType) {
            // In a single-administration session opened for an order with items in the cart, a
            // valid user scan moves the host into loading for SingleAdminHomeFragment. No alert is
            // shown on that path, so alertListener is not reached.
            case UserValid:
                // Single administration session with admins in the cart
                if(session.getSessionType().isSingleAdminType() && !TextUtils.isEmpty(orderId) && !session.getCart().getAdmins().isEmpty()){
                    host.setLoading(session.getCart().shouldValidate(session), SingleAdminHomeFragment.class.getName());
                }
                // Show caller our specific Valid Staff message
                else{
                    TextAlert textAlert = new TextAlert(activity, MarStrings.user_scanned, MarStrings.barcode_alert, AlertSeverity.VeryImportant);
                    alertDialog.enqueueAlert(textAlert);
                }
                break;
            case UserMismatch:
                TextAlert textAlertUserMismatch = new TextAlert(activity, MarStrings.user_mismatch, MarStrings.barcode_alert, AlertSeverity.VeryImportant);
                alertDialog.enqueueAlert(textAlertUserMismatch);
                break;
            case UserInvalid:
                TextAlert textAlertUserInvalid = new TextAlert(activity, MarStrings.user_invalid, MarStrings.barcode_alert, AlertSeverity.VeryImportant);
                alertDialog.enqueueAlert(textAlertUserInvalid);
                break;
            // If any scanned order is already in the cart, the ambiguous scan is processed without
            // asking the user.
            case OrdersValidAmbiguous:
            case OrdersMultipleAmbiguous:
                for(OrderScanData order: result.getOrders()){
                    if(session.getCart().getAdmins().containsKey(order.getOrderID())){
                        processOrderScan(result);
                        return;
                    }
                }
                // No scanned order is in the cart: ask before continuing with the ambiguous scan
                ContinueCancelAlert ambiguousScanAlert = new ContinueCancelAlert(activity, MarStrings.ambiguous_scan, MarStrings.ambiguous_scan_prompt, AlertSeverity.VeryImportant);
                // Replaces the manager so the user's answer decides the outcome: Continue
                // processes the orders, and anything else only reports completion.
                alertDialog = new AlertManager(getCallerActivity(), new AlertResultCallback() {
                    @Override
                    public void notifyAlertResult(AlertResult alertResult, AlertModel alert, List<AlertModel> auxAlerts) {
                        if (alertResult == AlertResult.Continue) {
                            processOrderScan(result);
                        } else {
                            notifyListeners();
                        }
                    }
                });
                alertDialog.enqueueAlert(ambiguousScanAlert);
                break;
            case OrdersValid:
            case OrdersMultiple:
                processOrderScan(result);
                break;
            case OrdersNone:
                BaseAlert noMatchingOrder = new BarcodeNoMatchAlert(activity, result);

                // When the no-match details carry a known alert type, the alert model is saved via
                // SaveAlt. The callback is empty and the alert is shown without waiting for the
                // call to finish.
                if(result.getNoMatchingOrdersInfo() != null && result.getNoMatchingOrdersInfo().getAlertType() != AlertType.Unknown){
                    SaveAlt.getFacadeService(getCallingConnection(), noMatchingOrder.getModel(), session.getMarState(), null)
                            .beginExecute(getCallerActivity(), new ServiceCallback<SaveAlt.Request, SaveAlt.Response, CallContext>() {
                                @Override
                                public void didFinish(CallContext call, Command<SaveAlt.Request, SaveAlt.Response> cmnd) {

                                }
                            });
                }
                alertDialog.enqueueAlert(noMatchingOrder);
                break;
            case BloodUnit:
                TextAlert textAlertBlood = new TextAlert(getCallerActivity(), MarStrings.blood_unit_scanned, MarStrings.barcode_alert, AlertSeverity.VeryImportant);
                alertDialog.enqueueAlert(textAlertBlood);
                break;
            case PatientValid:
                // The patient's name is formatted into the alert title, with the generic
                // patient-scanned text beside it.
                TextAlert textAlertPatient = new TextAlert(activity, String.format(getCallerActivity().getString(MarStrings.patient_scanned_format), session.getPatient().getName()), getCallerActivity().getString(MarStrings.patient_scanned), AlertSeverity.VeryImportant);
                alertDialog.enqueueAlert(textAlertPatient);
                break;
            case PatientMismatch:
                TextAlert textAlertPatientMismatch = new TextAlert(activity, MarStrings.patient_mismatch, MarStrings.barcode_alert, AlertSeverity.Critical);
                alertDialog.enqueueAlert(textAlertPatientMismatch);
                break;
            case PatientInvalid:
                // The text comes from the scan result's own error message rather than from a
                // string resource.
                TextAlert textAlertInvalidPatient = new TextAlert(activity, result.getErrorMessage(), getCallerActivity().getString(MarStrings.barcode_alert), AlertSeverity.Critical);
                alertDialog.enqueueAlert(textAlertInvalidPatient);
                break;
            case PatientDATMismatch:
                TextAlert textAlertDatPatient = new TextAlert(activity, MarStrings.patient_dat_mismatch, MarStrings.barcode_alert, AlertSeverity.VeryImportant);
                alertDialog.enqueueAlert(textAlertDatPatient);
                break;
            case Device:
                TextAlert textAlertDevice = new TextAlert(activity, getDeviceMessageId(), MarStrings.barcode_alert, AlertSeverity.VeryImportant);
                alertDialog.enqueueAlert(textAlertDevice);
                break;
            case Specimen:
                TextAlert textAlertSpecimen = new TextAlert(activity, getSpecimenMessageId(), MarStrings.barcode_alert, AlertSeverity.VeryImportant);
                alertDialog.enqueueAlert(textAlertSpecimen);
                break;
            case BloodNone:
                // A toast has no answer callback, so completion is reported here directly and the
                // method returns.
                Toast.makeText(activity, MarStrings.blood_none_found, Toast.LENGTH_LONG).show();
                notifyListeners();
                return;
            case None:
                TextAlert textAlertNoInfo = new TextAlert(activity, MarStrings.barcode_unrecognized, MarStrings.barcode_alert, AlertSeverity.VeryImportant);
                alertDialog.enqueueAlert(textAlertNoInfo);
                break;
            // Unlisted types show no alert and do not notify listeners.
            default:
                break;
        }
    }

    /**
     * Display an alert with a list of order entries (separated out for subclassing)

     * @param message Some additional info to show at the top of the alert (such as the current barcode that was scanned)
     * @param empty Some message to show if the list is empty (ignored if the adapter has items)
     * @param itemsAdapter Data adapter for admins (may be null)
     * @param clickListener Listener to process clicks on orders
     * @param dismissListener Listener for cancellation of the dialog
     */
    protected void showOrderPicker(String message, String empty,
                                   BaseArrayAdapter itemsAdapter, AdapterView.OnItemClickListener clickListener,
                                   DialogInterface.OnCancelListener dismissListener){

        // Inflate the layout (shared with pick lists)
        @SuppressLint("InflateParams")
        View contentView = getCallerActivity().getLayoutInflater().inflate(MarLayouts.pick_list_dialog, null);

        // Set the header
        ((TextView) contentView.findViewById(MarIds.picker_header)).setText(getCallerActivity().getString(MarStrings.order_picker_header));

        // Show the subtitle if there is one
        TextView tvSubTitle = (TextView) contentView.findViewById(MarIds.picker_subtitle);
        // The subtitle is made visible only for a non-empty message; otherwise its visibility is
        // left as inflated.
        if (!TextUtils.isEmpty(message)) {
            tvSubTitle.setVisibility(View.VISIBLE);
            tvSubTitle.setText(message);
        }

        // Either show the list or the empty message view. If list, provide adapter and click listener

        ListView lvContent = (ListView) contentView.findViewById(MarIds.picker_list);
        TextView tvEmpty = (TextView) contentView.findViewById(MarIds.picker_empty);

        // Title of the content/message (inherited from subtype)
        ((TextView) contentView.findViewById(MarIds.picker_list_title)).setText(getPickerTitleResId());

        // Show the list only if the supplied adapter has data
        if(itemsAdapter != null && !itemsAdapter.isEmpty()){
            // The list appears only when the adapter is non-null and has items; otherwise the
            // empty view shows, and its text is replaced only when empty is non-null.
            tvEmpty.setVisibility(View.GONE);
            lvContent.setVisibility(View.VISIBLE);
            lvContent.setAdapter(itemsAdapter);
            lvContent.setOnItemClickListener(clickListener);
        }
        else{
            tvEmpty.setVisibility(View.VISIBLE);
            if(empty != null){
                tvEmpty.setText(empty);
            }
            lvContent.setVisibility(View.GONE);
        }

        // Build our cancellable dialog now
        final AppCompatDialog dialog = new AppCompatDialog(getCallerActivity());
        // This must be called before adding any contents during creation
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(contentView);
        // The cancel button calls cancel rather than dismiss, so the OnCancelListener runs; in
        // chooseMatchingOrder that listener reports completion.
        contentView.findViewById(MarIds.picker_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.setOnCancelListener(dismissListener);
        // Any picker still showing is closed first, so only one picker is held and shown at a
        // time.
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        // Keep the dialog so dismissAlerts can close it
        this.dialog = dialog;
        // Touches outside do not cancel the picker; only the cancel button or the back key cancels
        // it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

}
