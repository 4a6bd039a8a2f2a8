/*
 * What a scan made on the infusion pages came to: the order it matched, or the alert to show
 * when it matched none.
 */
package com.brivitra.clinical.model.barcoding;

import com.brivitra.haiku.android.infrastructure.ScanValidationResult;

public class ProcessedScanResult {
    private final String orderId;
    private final ScanValidationResult alertMessage;

    public ProcessedScanResult(String orderId, ScanValidationResult alertMessage) {
        this.orderId = orderId;
        this.alertMessage = alertMessage;
    }

    /**
     * @return the matched order's ID; null when the scan matched none.
     */
    public String getOrderId() {
        return orderId;
    }

    /**
     * @return the alert's title and message; null when the scan matched.
     */
    public ScanValidationResult getAlertMessage() {
        return alertMessage;
    }
}
