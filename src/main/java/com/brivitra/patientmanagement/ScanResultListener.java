/*
 * Callback that receives one non-null ScanResult2 per delivered result.
 */
package com.brivitra.patientmanagement;

import androidx.annotation.NonNull;

public interface ScanResultListener {
    void onResult(@NonNull ScanResult2 scanResult);

}
