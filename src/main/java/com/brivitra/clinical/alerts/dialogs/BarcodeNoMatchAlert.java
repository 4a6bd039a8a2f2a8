/*
 * A critical single-OK alert for a scan that matched no order. The constructor copies the order
 * ID, erx ID, NDC CSN, barcode and user error message from the scan result into the AlertModel, so
 * the model is filled before the user answers. The scan's error message becomes the title, and a
 * fixed resource string becomes the body.
 */
package com.brivitra.clinical.alerts.dialogs;

import android.content.Context;
import android.widget.LinearLayout;

import com.brivitra.clinical.alerts.ResourceIds;
import com.brivitra.clinical.model.ScanResult;
import com.brivitra.clinical.model.mar.AlertAction;
import com.brivitra.clinical.model.mar.AlertButtonType;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.clinical.model.mar.AlertSeverity;
import com.brivitra.clinical.model.mar.AlertType;

public class BarcodeNoMatchAlert extends BaseAlert {
    private final AlertType alertType;
    private final String errorMessage;

    @Override // com.brivitra.clinical.alerts.dialogs.BaseAlert
    protected AlertSeverity getSeverity() {
        return AlertSeverity.Critical;
    }

    @Override // com.brivitra.clinical.alerts.dialogs.BaseAlert
    protected void addButtons() {
        addButton(AlertButtonType.OK, AlertResult.OK);
    }

    @Override // com.brivitra.clinical.alerts.dialogs.BaseAlert
    protected void populateFieldSection(LinearLayout linearLayout) {
    }

    public BarcodeNoMatchAlert(Context context, ScanResult scanResult) {
        super(context);
        this.errorMessage = scanResult.getErrorMessage();
        // getNoMatchingOrdersInfo is called repeatedly here and must be non-null for this
        // constructor to finish.
        this.alertType = scanResult.getNoMatchingOrdersInfo().getAlertType();
        this.model.setType(this.alertType);
        // This action is provisional: pressing OK makes dismissWithResult record Override and
        // restamp the type with the same alertType.
        this.model.setAction(AlertAction.None);
        this.model.setBarcodeOrderID(scanResult.getNoMatchingOrdersInfo().getOrderID());
        this.model.setBarcode(scanResult.getBarcode());
        this.model.setErxID(scanResult.getNoMatchingOrdersInfo().getErxID());
        this.model.setNdcCSN(scanResult.getNoMatchingOrdersInfo().getNdcCsn());
        this.model.setComment(scanResult.getNoMatchingOrdersInfo().getUserErrorMessage());
    }

    @Override // com.brivitra.clinical.alerts.dialogs.BaseAlert
    public AlertType getAlertType() {
        return this.alertType;
    }

    @Override // com.brivitra.clinical.alerts.dialogs.BaseAlert
    protected String getTitle() {
        return this.errorMessage;
    }

    @Override // com.brivitra.clinical.alerts.dialogs.BaseAlert
    protected String getMessage() {
        return this.context.getResources().getString(ResourceIds.noMatchingOrdersTitle);
    }
}
