/*
 * Builds the diagnosis association wizard fragment, choosing the older DxWizardFragment or the
 * step-based DxWizardStepsFragment by whether the settings report the DX_WIZARD_RETRY_FAILED_STEP
 * capability. Both methods return the fragment with its arguments already set. The first starts
 * from existing association info, the second from separate diagnosis and order lists.
 */
package com.brivitra.clinical.orders.dxassoc;

import com.brivitra.clinical.orders.command.FileDx;
import com.brivitra.clinical.orders.dxwizard.DxWizardStepsFragment;
import shared.clinical.dxwizard.DxRequirementFragment;
import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.Patient;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;
import com.brivitra.model.clinical.diagnosis.EncounterDiagnosis;
import com.brivitra.model.orderentry.AssociationOrder;

import java.util.Collections;
import java.util.List;

/**
 * A factory for building the appropriate dx wizard based on capabilities.
 */
public final class DxWizardFragmentFactory {
    /**
     * Creates a new wizard for the given order(s).
     *
     * @param epicSettings The epic settings
     * @param patient The patient
     * @param encounter The encounter
     * @param openPatientSource The patient context source
     * @param orderSession The order session
     * @param workflow The workflow
     * @param dxAssocInfo The order(s) associated with this workflow
     * @return The wizard fragment.
     */
    public static DxRequirementFragment create(EpicSettings epicSettings,
                                 Patient patient,
                                 Encounter encounter,
                                 OpenPatientSource openPatientSource,
                                 String orderSession,
                                 FileDx.Workflow workflow,
                                 DxAssociationInfo<AssociationOrder> dxAssocInfo) {
        // Without the capability, the whole DxAssociationInfo goes to the older fragment, and the
        // workflow argument is not used.
        if (!epicSettings.hasCapability(HaikuCapability.DX_WIZARD_RETRY_FAILED_STEP)) {
            DxWizardFragment dxWizardFragment = new DxWizardFragment();
            dxWizardFragment.setArguments(DxWizardFragment.DxWizardArgs.createArguments(
                    patient,
                    encounter,
                    openPatientSource,
                    orderSession,
                    dxAssocInfo,
                    false));

            return dxWizardFragment;

        } else {
            DxWizardStepsFragment dxWizardStepsFragment = new DxWizardStepsFragment();
            // The step-based fragment takes the info's diagnoses and orders as separate lists,
            // with null in the slot between them and the same false flag as the other branch.
            dxWizardStepsFragment.setArguments(DxWizardStepsFragment.Companion.createArguments(
                    patient,
                    encounter,
                    openPatientSource,
                    orderSession,
                    workflow,
                    dxAssocInfo.getEncounterDiagnoses(),
                    null,
                    dxAssocInfo.getOrders(),
                    false));
            return dxWizardStepsFragment;
        }
    }

    /**
     * Creates a new wizard for the given diagnoses and orders.
     *
     * @param epicSettings The epic settings
     * @param patient The patient
     * @param encounter The encounter
     * @param openPatientSource The patient context source
     * @param orderSession The order session
     * @param encounterDiagnoses the encounter diagnoses
     * @param orders The order for this workflow
     * @return The wizard fragment.
     */
    public static DxRequirementFragment createForDiagnoses(EpicSettings epicSettings,
                                             Patient patient,
                                             Encounter encounter,
                                             OpenPatientSource openPatientSource,
                                             String orderSession,
                                             List<EncounterDiagnosis> encounterDiagnoses,
                                             List<AssociationOrder> orders) {
        // This is the same capability test as in create, so for a given server both entry points
        // pick the same fragment type.
        if (!epicSettings.hasCapability(HaikuCapability.DX_WIZARD_RETRY_FAILED_STEP)) {
            DxWizardFragment dxWizardFragment = new DxWizardFragment();
            // The older fragment accepts only a DxAssociationInfo, so one is assembled from an
            // empty first list and the given orders, and each diagnosis is then added in list
            // order.
            DxAssociationInfo<AssociationOrder> info = new DxAssociationInfo<>(
                    Collections.emptyList(),
                    orders);

            for (EncounterDiagnosis encounterDiagnosis : encounterDiagnoses) {
                info.addDiagnosis(encounterDiagnosis);
            }

            dxWizardFragment.setArguments(DxWizardFragment.DxWizardArgs.createArguments(
                    patient,
                    encounter,
                    openPatientSource,
                    orderSession,
                    info,
                    true));
            return dxWizardFragment;

        } else {
            DxWizardStepsFragment dxWizardStepsFragment = new DxWizardStepsFragment();
            // Passes null for the workflow and true for the final flag, where create passes its
            // workflow and false.
            dxWizardStepsFragment.setArguments(DxWizardStepsFragment.Companion.createArguments(
                    patient,
                    encounter,
                    openPatientSource,
                    orderSession,
                    null,
                    encounterDiagnoses,
                    null,
                    orders,
                    true));
            return dxWizardStepsFragment;
        }
    }
}
