/*
 * The diagnosis wizard for servers without DX_WIZARD_RETRY_FAILED_STEP: it takes the whole
 * association (the diagnoses and the orders carrying their associations) and files it as the
 * step-based wizard does.
 */
package com.brivitra.clinical.orders.dxassoc;

import android.os.Bundle;

import com.brivitra.clinical.orders.dxwizard.DxWizardStepsFragment;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;
import com.brivitra.model.orderentry.AssociationOrder;

public class DxWizardFragment extends DxWizardStepsFragment {

    public static final class DxWizardArgs {
        private DxWizardArgs() {
        }

        public static Bundle createArguments(Patient patient, Encounter encounter, OpenPatientSource openPatientSource,
                                             String orderSession, DxAssociationInfo<AssociationOrder> info,
                                             boolean addDiagnoses) {
            return DxWizardStepsFragment.createArguments(patient, encounter, openPatientSource, orderSession, null,
                    info.getEncounterDiagnoses(), null, info.getOrders(), addDiagnoses);
        }
    }
}
