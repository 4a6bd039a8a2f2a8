/*
 * Part of a scan result when the scanned medication matched no order: the kind of alert to raise,
 * the order, prescription and NDC the barcode pointed at, and the message for the user.
 */
package com.brivitra.clinical.model;

import com.brivitra.clinical.model.mar.AlertType;

import java.io.Serializable;

public class NoMatchingOrdersInfo implements Serializable {
    private AlertType _alertType;
    private String _orderID;
    private String _erxID;
    private String _ndcCsn;
    private String _userErrorMessage;

    public AlertType getAlertType() {
        return _alertType;
    }

    public String getOrderID() {
        return _orderID;
    }

    public String getErxID() {
        return _erxID;
    }

    public String getNdcCsn() {
        return _ndcCsn;
    }

    public String getUserErrorMessage() {
        return _userErrorMessage;
    }
}
