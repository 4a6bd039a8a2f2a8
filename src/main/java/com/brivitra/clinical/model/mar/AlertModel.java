/*
 * One alert (ALT) as it is filed with the server: its type, the barcode it concerns and the
 * comment that goes with it.
 */
package com.brivitra.clinical.model.mar;

import android.content.Context;

import app.resource.ids.AppStrings;

import java.io.Serializable;

public class AlertModel implements Serializable {
    private AlertType _type = AlertType.Unknown;
    private String _barcode;
    private String _comment;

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
}
