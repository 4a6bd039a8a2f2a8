/*
 * Checks a medication scan made on the infusion pages against the infusions being given (the
 * cart's order IDs), or against the one order being given when one is named.
 */
package com.brivitra.clinical.model.mar.devices;

import android.content.Context;
import android.text.TextUtils;

import com.brivitra.clinical.model.ScanResult;
import com.brivitra.clinical.model.barcoding.BarcodeScanningDelegateReturnCode;
import com.brivitra.clinical.model.barcoding.ProcessedScanResult;
import com.brivitra.clinical.model.mar.OrderScanData;
import com.brivitra.haiku.android.infrastructure.ScanValidationResult;
import com.brivitra.rover.R;

import java.util.Set;

public class InfusionAdminScan {
    private final Context context;

    public InfusionAdminScan(Context context) {
        this.context = context;
    }

    /**
     * @param orderId      the order the scan must match; null for any of the cart's orders
     * @param cartOrderIds the orders being given
     * @return the first order of the scan among those; else the alert telling why the scan is not taken
     */
    public ProcessedScanResult processBarcodeScanResult(String orderId, Set<String> cartOrderIds,
                                                        BarcodeScanningDelegateReturnCode returnCode, ScanResult result) {
        if (returnCode == BarcodeScanningDelegateReturnCode.Success && result != null) {
            for (OrderScanData data : result.getOrders()) {
                String id = data.getOrderID();
                if (cartOrderIds.contains(id) && (orderId == null || orderId.equals(id))) {
                    return new ProcessedScanResult(id, null);
                }
            }
        }
        String message = result != null && !TextUtils.isEmpty(result.getErrorMessage())
                ? result.getErrorMessage() : context.getString(R.string.infusion_scan_no_match_mar);
        return new ProcessedScanResult(null, new ScanValidationResult(message, context.getString(R.string.infusion_scan_title_mar)));
    }
}
