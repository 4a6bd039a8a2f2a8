/*
 * One alert (ALT) as it is filed with the server: its type, the barcode it concerns, the
 * comment and reason that go with it, what the user did and when, the orders it is about and the
 * scan that answered it. A copy (clone) holds its own list of orders.
 */
package com.brivitra.clinical.model.mar;

import android.content.Context;

import app.resource.ids.AppStrings;

import com.brivitra.clinical.model.ScanResult;
import com.brivitra.communication.transport.TransportField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class AlertModel implements Serializable, Cloneable {
    private AlertType _type = AlertType.Unknown;
    private String _barcode;
    private String _comment;
    private String _reason;
    private AlertAction _action = AlertAction.None;
    private Date _overrideTime;
    private ArrayList<String> _orderIDs = new ArrayList<>();
    private String _selectedMARAction;
    private String _barcodeOrderID;
    private String _erxID;
    private String _ndcCSN;
    private String _patientID;
    private String _deviceID;
    private String _altID;
    private String _altDAT;
    @TransportField(local = true)
    private ScanResult _scanResult;

    /**
     * The alert filed when a scanned barcode belongs to another patient: it carries the scanned
     * barcode and the app's wrong-patient message as its comment.
     */
    public static AlertModel createWrongPatientScannedAlert(Context context, String barcode) {
        AlertModel model = new AlertModel();
        model.setType(AlertType.WrongPatientScanned);
        model.setBarcode(barcode);
        model.setComment(context.getString(AppStrings.wrong_patient_message));
        return model;
    }

    public AlertType getType() {
        return _type;
    }

    public void setType(AlertType type) {
        _type = type;
    }

    public String getBarcode() {
        return _barcode;
    }

    public void setBarcode(String barcode) {
        _barcode = barcode;
    }

    public String getComment() {
        return _comment;
    }

    public void setComment(String comment) {
        _comment = comment;
    }

    public String getReason() {
        return _reason;
    }

    public void setReason(String reason) {
        _reason = reason;
    }

    public AlertAction getAction() {
        return _action;
    }

    public void setAction(AlertAction action) {
        _action = action;
    }

    public Date getOverrideTime() {
        return _overrideTime;
    }

    public void setOverrideTime(Date overrideTime) {
        _overrideTime = overrideTime;
    }

    public ArrayList<String> getOrderIDs() {
        return _orderIDs;
    }

    public void setOrderIDs(ArrayList<String> orderIDs) {
        _orderIDs = orderIDs;
    }

    public void addOrderID(String orderID) {
        _orderIDs.add(orderID);
    }

    /**
     * @return the key of the MAR action chosen on the alert, or null.
     */
    public String getSelectedMARAction() {
        return _selectedMARAction;
    }

    public void setSelectedMARAction(String selectedMARAction) {
        _selectedMARAction = selectedMARAction;
    }

    /**
     * The order, medication record (ERX) and NDC a scanned barcode matched when it matched no
     * order of the patient.
     */
    public void setBarcodeOrderID(String barcodeOrderID) {
        _barcodeOrderID = barcodeOrderID;
    }

    public void setErxID(String erxID) {
        _erxID = erxID;
    }

    public void setNdcCSN(String ndcCSN) {
        _ndcCSN = ndcCSN;
    }

    /**
     * The patient ID entered on a patient alert.
     */
    public void setPatientID(String patientID) {
        _patientID = patientID;
    }

    public String getPatientID() {
        return _patientID;
    }

    /**
     * @return the ID the server gave the alert when it was filed, or null.
     */
    public String getAltID() {
        return _altID;
    }

    public void setAltID(String altID) {
        _altID = altID;
    }

    /**
     * Sets the DAT of the filed alert (with its ID, the server's key of the alert).
     */
    public void setAltDAT(String altDAT) {
        _altDAT = altDAT;
    }

    /**
     * @return the device (pump) ID entered on a device alert, or null.
     */
    public String getDeviceID() {
        return _deviceID;
    }

    public void setDeviceID(String deviceID) {
        _deviceID = deviceID;
    }

    /**
     * @return the scan that answered the alert (kept on the device only), or null.
     */
    public ScanResult getScanResult() {
        return _scanResult;
    }

    public void setScanResult(ScanResult scanResult) {
        _scanResult = scanResult;
    }

    @Override
    public AlertModel clone() throws CloneNotSupportedException {
        AlertModel copy = (AlertModel) super.clone();
        copy._orderIDs = _orderIDs != null ? new ArrayList<>(_orderIDs) : null;
        return copy;
    }
}
