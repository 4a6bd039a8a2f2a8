/*
 * Turns barcode match results on the blood screens into toasts, alerts and an order picker.
 * handleScanResult chooses the outcome from the result type, the session's blood orders, the cart
 * and whether the host reports a dialog as showing. A blood-unit scan on such a host builds a
 * message from the unit number, product code and registration number and offers the matching
 * orders. While the picker is open, the host's scan button sits in it and input runs again;
 * selecting, cancelling or dismissing alerts returns the button to the host.
 */
package com.brivitra.clinical.blood.barcode;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.brivitra.barcoding.BarcodeReader;
import com.brivitra.clinical.blood.BloodDialogHandler;
import com.brivitra.clinical.blood.BloodMedicationListAdapter;
import com.brivitra.clinical.blood.StringResources;
import com.brivitra.clinical.blood.fragments.BloodHostFragment;
import com.brivitra.clinical.alerts.dialogs.TextAlert;
import com.brivitra.clinical.mar.MarBarcodeMatchHandler;
import com.brivitra.clinical.model.ScanResult;
import com.brivitra.clinical.model.ScanResultType;
import com.brivitra.clinical.model.blood.BloodSession;
import com.brivitra.clinical.model.mar.AlertSeverity;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.text.TextHelper;

import app.donation.model.BarcodeType2;
import app.donation.model.UnitDetails;

/**
 * This class handles the scan events for the blood feature
 */
public class BloodScanHandler extends MarBarcodeMatchHandler<BloodHostFragment> {

    /**
     * The fragment that owns the scan button; it is used only through BloodDialogHandler, apart
     * from host.
     */
    private BloodDialogHandler dialogHandler;
    public BloodScanHandler(BloodHostFragment host, String identifier, MARSession session, BloodDialogHandler scanhost) {
        super(host, identifier, session);
        dialogHandler = scanhost;
    }

    private void restoreDialogToHost(){
        // Does nothing when there is no dialog, so every exit path can call it without checking.
        if(dialog!=null)
            dialogHandler.showDialog(dialog, false);
    }

    private void showBloodOrderChoices(final ScanResult scanResult){
        BloodMedicationListAdapter adap = null;
        AdapterView.OnItemClickListener lis = null;
        // With no blood orders, the adapter and click listener stay null and the picker gets only
        // the message and the title.
        if(!scanResult.getBloodOrders().isEmpty()){
            adap = new BloodMedicationListAdapter(getCallerActivity(), scanResult.getBloodOrders(), this.haikuService);

            lis = (parent, view, position, id) -> onBloodOrderClicked(scanResult, parent, view, position, id);
        }

        DialogInterface.OnCancelListener cancelLis = dialog -> onDialogCancelled(dialog);

        showOrderPicker(buildScanMessage(scanResult),
                getCallerActivity().getString(StringResources.blood_order_choice_title),
                adap,
                lis,
                cancelLis);

        // Input was stopped when the barcode arrived. It is restarted, and the button moved into
        // the dialog, only after showOrderPicker has been called.
        dialogHandler.restartBarcodeInput();

        dialogHandler.showDialog(dialog, true);
    }

    private void onOrderSelected(UnitDetails details){
        restoreDialogToHost();
        host.showBloodAlert(details);
        // notifyListeners (the scan is finished) comes last, after the button is back on the host and the alert for the chosen
        // unit has been requested.
        notifyListeners();
    }

    private void onOrderCancelled(){
        restoreDialogToHost();
        // Unlike selection, cancelling also asks the host to reset its BloodUnitScanMatcher;
        // notifyListeners is left to onDialogCancelled.
        dialogHandler.onDismiss();
    }

    private String buildScanMessage(ScanResult scanResult){
        StringBuilder messageBuilder = new StringBuilder();
        String noneString = getCallerActivity().getString(StringResources.value_none);
        String unitString = noneString;
        String codeString = noneString;
        String registrationString = noneString;

        // Each part falls back from display value to raw value to the none text. A blank display
        // value with a non-blank raw value shows the raw value; a missing part, or one blank in
        // both values, shows the none text.
        if(scanResult.getUnitNumber() != null) {
            unitString = scanResult.getUnitNumber().getDisplayValue();
            if(TextHelper.isEmptyOrBlank(unitString, true)) {
                unitString = scanResult.getUnitNumber().getValue();
                if(TextHelper.isEmptyOrBlank(unitString, true))
                    unitString = noneString;
            }
        }
        messageBuilder.append(getCallerActivity().getString(StringResources.unit_number_label)).append(": ").append(unitString).append("\n");

        if(scanResult.getProductCode() != null) {
            codeString = scanResult.getProductCode().getDisplayValue();

            if(TextHelper.isEmptyOrBlank(codeString, true)) {
                codeString = scanResult.getProductCode().getValue();
                if(TextHelper.isEmptyOrBlank(codeString, true))
                    codeString = noneString;
            }
        }
        messageBuilder.append(getCallerActivity().getString(StringResources.product_code_label))
                .append(": ")
                .append(codeString);

        // The registration number is only shown when a scanned part is not ISBT (a Codabar product code may be allowed)
        if((scanResult.getUnitNumber() != null && scanResult.getUnitNumber().getBarcodeType() != BarcodeType2.ISBT) ||
                (scanResult.getProductCode() != null && scanResult.getProductCode().getBarcodeType() != BarcodeType2.ISBT && !session.getSystemSettings().getAcceptIsbtUnitAndCodabarProductCode()) ||
                (scanResult.getRegistrationNumber() != null && scanResult.getRegistrationNumber().getBarcodeType() != BarcodeType2.ISBT)) {

            // Example: an ISBT unit number and a non-ISBT product code with the accept setting on,
            // and no registration number, add no registration line. With the setting off, the line
            // is added and shows the none text.
            if(scanResult.getRegistrationNumber() != null) {
                registrationString = scanResult.getRegistrationNumber().getDisplayValue();
                if(TextHelper.isEmptyOrBlank(registrationString, true)) {
                    registrationString = scanResult.getRegistrationNumber().getValue();
                    if(TextHelper.isEmptyOrBlank(registrationString, true))
                        registrationString = noneString;
                }
            }
            messageBuilder.append("\n")
                    .append(getCallerActivity().getString(StringResources.registration_number_label))
                    .append(": ")
                    .append(registrationString);
        }

        return messageBuilder.toString();
    }

    private void onBloodOrderClicked(ScanResult scanResutl, AdapterView<?> parent, View view, int position, long id){
        BarcodeReader.stopReceivingBarcodes();
        // position indexes straight into the scan result's order list, the same list the adapter
        // was built from.
        onOrderSelected((UnitDetails)scanResutl.getBloodOrders().get(position));
    }

    private void onDialogCancelled(DialogInterface dialog){
        BarcodeReader.stopReceivingBarcodes();
        onOrderCancelled();
        notifyListeners();
    }

    @Override
    public void dismissAlerts() {
        // The scan button returns to the host before the superclass dismisses the alerts.
        restoreDialogToHost();
        super.dismissAlerts();
    }

    @Override
    protected int getDeviceMessageId() {
        return StringResources.blood_device_message;
    }
    @Override
    protected int getSpecimenMessageId() {
        return StringResources.blood_specimen_message;
    }
    @Override
    protected int getPickerTitleResId() {
        return StringResources.picker_title;
    }

    @Override
    protected void handleScanResult(ScanResultType resultType, ScanResult scanResult) {

        HaikuActivity activity = getCallerActivity();
        switch(resultType) {
            case BloodUnit:
            case BloodNone:
                // A null or empty medication map ends the scan with a no-blood-orders toast, and a
                // session without associated blood orders ends it with its own toast.
                if (session.getMeds()!=null && !session.getMeds().isEmpty()) {
                    if (!((BloodSession) session).hasAssociatedBloodOrders()) {
                        Toast.makeText(activity, StringResources.no_associated_orders, Toast.LENGTH_LONG).show();
                        notifyListeners();
                    } else if (!dialogHandler.isDialogShowing()) {
                        if (session.getCart().getAdmins().isEmpty()) {
                            alertDialog.enqueueAlert(new TextAlert(getCallerActivity(), getCallerActivity().getString(StringResources.cart_empty_alert), getCallerActivity().getString(StringResources.scan_alert_detail), AlertSeverity.VeryImportant));
                        } else {
                            alertDialog.enqueueAlert(new TextAlert(getCallerActivity(), getCallerActivity().getString(StringResources.cart_not_empty_alert), getCallerActivity().getString(StringResources.scan_alert_detail), AlertSeverity.VeryImportant));
                        }
                    } else if (resultType == ScanResultType.BloodUnit)
                        showBloodOrderChoices(scanResult);
                    else {
                        // A BloodNone result on a host that shows a dialog gets a critical alert
                        // instead of the picker.
                        alertDialog.enqueueAlert(new TextAlert(getCallerActivity(), getCallerActivity().getString(StringResources.blood_none_alert), getCallerActivity().getString(StringResources.scan_alert_detail), AlertSeverity.Critical));
                    }
                } else {
                    Toast.makeText(activity, StringResources.no_blood_orders, Toast.LENGTH_LONG).show();
                    notifyListeners();
                }
                break;

            case OrdersNone:
            case OrdersMultiple:
            case OrdersValid:
            case OrdersMultipleAmbiguous:
            case OrdersValidAmbiguous:
                // All five order-type results get the same alert, and no picker is shown.
                TextAlert alert = new TextAlert(activity, StringResources.orders_scanned_alert, StringResources.scan_alert_detail, AlertSeverity.VeryImportant);
                alertDialog.enqueueAlert(alert);
                break;

            default:
                super.handleScanResult(resultType, scanResult);
                break;
        }
    }
}
