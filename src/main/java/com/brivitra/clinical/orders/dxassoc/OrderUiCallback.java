/*
 * What an order screen's host hears when a diagnosis is picked (DxSearchFragment's listener).
 */
package com.brivitra.clinical.orders.dxassoc;

import com.brivitra.model.clinical.diagnosis.Diagnosis;

public interface OrderUiCallback {
    void onDiagnosisSelected(Diagnosis diagnosis);
}
