/*
 * Holds the outcome of one scan as a serializable transport model named MedicationScanResult. It
 * carries the barcode and raw data, a ScanResultType classifying the result, the matched
 * OrderScanData list, UnitDetails blood orders, three ParsedValue fields, a specimen scan, and an
 * error message or no-match info. Setters store values as given and getters return them, with no
 * validation or cross-checks, so callers pick which fields matter for a given result type.
 * scanDataForOrder is the only logic, searching the order list by ID.
 */
package com.brivitra.clinical.model;

import com.brivitra.clinical.model.mar.OrderScanData;
import com.brivitra.clinical.model.worklist.SpecimenScan;

import app.donation.model.ParsedValue;
import app.donation.model.UnitDetails;
import com.brivitra.communication.transport.TransportField;
import app.core.messages.annotation.TransportModel;

import java.io.Serializable;
import java.util.ArrayList;

@TransportModel(transportName = "MedicationScanResult")
public class ScanResult implements Serializable {

    private String _barcode;
    private ArrayList<UnitDetails> _bloodOrders;
    private String _data;
    private String _errorMessage;
    private NoMatchingOrdersInfo _noMatchingOrdersInfo;
    /**
     * Stored separately from _orders; nothing here keeps it equal to _orders.size(), so a count of
     * 3 may come with a list of any length.
     */
    private int _numberOfOrders;
    /**
     * Starts as an empty list, so scanDataForOrder on a fresh object returns null instead of
     * throwing.
     */
    private ArrayList<OrderScanData> _orders = new ArrayList<>();
    private ParsedValue _productCode;
    private ParsedValue _registrationNumber;
    private ScanResultType _resultType;
    private SpecimenScan _specimenScan;
    private ParsedValue _unitNumber;
    private boolean _usesBeakerCollection;

    public String getBarcode() {
        return _barcode;
    }

    public ArrayList<UnitDetails> getBloodOrders() {
        return _bloodOrders;
    }

    public String getData() {
        return _data;
    }

    public String getErrorMessage() {
        return _errorMessage;
    }

    public NoMatchingOrdersInfo getNoMatchingOrdersInfo() {
        return _noMatchingOrdersInfo;
    }

    public int getNumberOfOrders() {
        return _numberOfOrders;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it change what scanDataForOrder
     * searches.
     */
    public ArrayList<OrderScanData> getOrders() {
        return _orders;
    }

    public ParsedValue getProductCode() {
        return _productCode;
    }

    public ParsedValue getRegistrationNumber() {
        return _registrationNumber;
    }

    public ScanResultType getResultType() {
        return _resultType;
    }

    public SpecimenScan getSpecimenScan() {
        return _specimenScan;
    }

    public ParsedValue getUnitNumber() {
        return _unitNumber;
    }

    public boolean getUsesBeakerCollection() {
        return _usesBeakerCollection;
    }

    /**
     * Linear search that returns the first entry whose ID equals orderID; with IDs "A", "B", "A",
     * a query for "A" yields the first entry. It returns null when nothing matches. Because
     * orderID.equals is called, a null orderID throws once the list has an entry, while entries
     * with a null ID simply never match. The method is marked local for transport.
     */
    @TransportField(local = true)
    public OrderScanData scanDataForOrder(String orderID) {
        for (OrderScanData order : _orders) {
            if (orderID.equals(order.getOrderID())) {
                return order;
            }
        }
        return null;
    }

    public void setBarcode(String barcode) {
        _barcode = barcode;
    }

    public void setBloodOrders(ArrayList<UnitDetails> bloodOrders) {
        _bloodOrders = bloodOrders;
    }

    public void setData(String data) {
        _data = data;
    }

    public void setErrorMessage(String errorMessage) {
        _errorMessage = errorMessage;
    }

    public void setNoMatchingOrdersInfo(NoMatchingOrdersInfo noMatchingOrdersInfo) {
        _noMatchingOrdersInfo = noMatchingOrdersInfo;
    }

    public void setNumberOfOrders(int numberOfOrders) {
        _numberOfOrders = numberOfOrders;
    }

    /**
     * Stores the reference as given; passing null makes a later scanDataForOrder throw
     * NullPointerException at the loop.
     */
    public void setOrders(ArrayList<OrderScanData> orders) {
        _orders = orders;
    }

    public void setProductCode(ParsedValue productCode) {
        _productCode = productCode;
    }

    public void setRegistrationNumber(ParsedValue registrationNumber) {
        _registrationNumber = registrationNumber;
    }

    public void setResultType(ScanResultType resultType) {
        _resultType = resultType;
    }

    public void setSpecimenScan(SpecimenScan specimenScan) {
        _specimenScan = specimenScan;
    }

    public void setUnitNumber(ParsedValue unitNumber) {
        _unitNumber = unitNumber;
    }

    public void setUsesBeakerCollection(boolean usesBeakerCollection) {
        _usesBeakerCollection = usesBeakerCollection;
    }
}
