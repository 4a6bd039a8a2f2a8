/*
 * The screen that runs a diagnosis calculator: it hears the diagnosis the calculator resolved.
 */
package com.brivitra.clinical.orders.dxassoc;

import com.brivitra.model.clinical.diagnosis.AbstractDiagnosis;

public interface DxHost {
    void onDiagnosisResolved(AbstractDiagnosis diagnosis);
}
