/*
 * The one a BarcodeMatcher matches for: it gives the activity and the connection the match runs
 * with, and hears the outcome, either the matched result or an abort with a title and message.
 */
package com.brivitra.clinical.model.barcoding;

import com.brivitra.clinical.model.ScanResult;
import com.brivitra.clinical.model.ScanResultType;
import com.brivitra.communication.Connection;
import com.brivitra.haiku.android.HaikuActivity;

public interface BarcodeMatchingCaller {
    HaikuActivity getCallerActivity();

    Connection getCallingConnection();

    void barcodeMatched(BarcodeScanningDelegateReturnCode returnCode, ScanResultType resultType, ScanResult scanResult);

    void barcodeMatchAbortedWithTitle(String title, String message);
}
