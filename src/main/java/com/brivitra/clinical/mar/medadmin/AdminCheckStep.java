/*
 * Ordered chain of checks run when an administration's action changes. Each constant's checkFailed
 * reports whether that step needs handling, and next gives the following step, by default the next
 * constant in declaration order. Walking from NoChange reaches Done, whose next wraps back to
 * NoChange. SubsequentPackageCheck, BPACheck and Error have no override and always report failure.
 * NoChange stores which step comes next on itself, so its checkFailed must be called before its
 * next.
 */
package com.brivitra.clinical.mar.medadmin;

import android.text.TextUtils;

import com.brivitra.clinical.model.mar.Action;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.ComponentScanResult;
import com.brivitra.clinical.model.mar.Ingredient;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.mar.Medication;
import com.brivitra.clinical.model.mar.OffScheduleValue;
import com.brivitra.clinical.model.mar.OrderScanData;
import com.brivitra.clinical.model.mar.ScanRequirementsKt;
import com.brivitra.clinical.model.mar.ValidationStep;
import com.brivitra.clinical.model.mar.VolumeDocumentationClassification;

public enum AdminCheckStep implements ScanCheckStep {

    NoChange
            {
                // An enum constant is a single shared instance, so this field is shared by every
                // caller and keeps its value between runs.
                private ScanCheckStep _nextStep;

                @Override
                public ScanCheckStep next()
                {
                    // Before checkFailed has run, the field is null and next falls back to the
                    // following constant, PatientScan.
                    return _nextStep != null ? _nextStep : super.next();
                }

                @Override
                public boolean checkFailed(MARSession session, final Admin admin, OrderScanData orderScanData, final Action newAction)
                {
                    // An unchanged action value skips the whole chain by pointing next at Done; a
                    // changed one continues with PatientScan.
                    if(admin.getAction() != null && (admin.getAction().getValue().equals(newAction.getValue())))
                    {
                        _nextStep = Done;
                        return false;
                    }
                    else
                    {
                        _nextStep = super.next();
                        return true;
                    }
                }
            },
    PatientScan
            {
                @Override
                public boolean checkFailed(MARSession session, final Admin admin, OrderScanData orderScanData, final Action newAction)
                {
                    // Prompts only when the scan rules ask for a patient scan on this action
                    // change and the patient scan manager still needs a prompt.
                    return ScanRequirementsKt.shouldPromptOnActionChangeForPatientScan(session, admin, newAction, admin.getAction())
                            && session.getPatientScanManager().needsPatientScanPrompt();
                }
            },
    MedScan
            {
                @Override
                public boolean checkFailed(MARSession session, final Admin admin, OrderScanData orderScanData, final Action newAction)
                {
                    // A medication scan is not requested again if its alert was overridden or all
                    // data came from a scan.
                    boolean alreadyVerified = admin.getMedScanAlertOverridden() || admin.isAllDataFromScan();
                    return ScanRequirementsKt.shouldPromptOnActionChangeForMedicationScan(session, admin, admin.getMedication(), newAction, admin.getAction())
                            && !alreadyVerified;
                }
            },
    ExpiredProduct
            {
                @Override
                public boolean checkFailed(MARSession session, final Admin admin, OrderScanData orderScanData, final Action newAction)
                {
                    // With no scan data or no additional info, the product is not considered
                    // expired.
                    if(orderScanData != null && orderScanData.getAdditionalInfo() != null)
                    {
                        return orderScanData.getAdditionalInfo().isExpired();
                    }
                    return false;
                }
            },
    UpdateMixtureIngredients
            {
                @Override
                public boolean checkFailed(MARSession session, final Admin admin, OrderScanData orderScanData, final Action newAction)
                {
                    boolean hasScan = orderScanData != null;
                    boolean isMixtureWithIngredients = admin.getMedication().isMixture() && admin.getMedication().getIngredients() != null
                            && !admin.getMedication().getIngredients().isEmpty();
                    boolean newlyGiven = (admin.getAction() == null || !admin.getAction().isGiven()) && newAction.isGiven();
                    // Example: a mixture with ingredients, validated in the med room from HS web,
                    // going from not given to given without a scan fails this step.
                    return !hasScan && isMixtureWithIngredients && newlyGiven && admin.isMedRoomValidatedFromHSWeb();
                }
            },
    MixtureComponentCheck
            {
                @Override
                public boolean checkFailed(MARSession session, final Admin admin, OrderScanData orderScanData, final Action newAction)
                {
                    // Any ingredient whose component scan reports a dose or concentration mismatch
                    // fails the step at once.
                    if(admin.getIngredients() != null)
                    {
                        for(Ingredient ingredient : admin.getIngredients())
                        {
                            ComponentScanResult componentScanResult = ingredient.getComponentScanData() != null
                                    ? ingredient.getComponentScanData().getComponentScanResult() : null;
                            if(componentScanResult == ComponentScanResult.DoseMismatch
                                    || componentScanResult == ComponentScanResult.ConcentrationMismatch)
                            {
                                return true;
                            }
                        }
                    }
                    // For a product scan without a scanned order id whose ingredients are not the
                    // single-backslash value, the admin's components are first rebuilt from its
                    // medication. The step then fails if the mixture component dialog applies.
                    // This changes the admin.
                    if(orderScanData != null && orderScanData.getAdditionalInfo() != null
                            && TextUtils.isEmpty(orderScanData.getAdditionalInfo().getScannedORDID())
                            && !"\\".equals(orderScanData.getIngredients()))
                    {
                        admin.populateComponents(admin.getMedication());
                        return admin.shouldUseMixtureComponentDialogForProductScans();
                    }
                    return false;
                }
            },
    MultiplePackageCheck
            {
                @Override
                public boolean checkFailed(MARSession session, final Admin admin, OrderScanData orderScanData, final Action newAction)
                {
                    // Blood sessions never fail this step.
                    return !session.isBlood() && admin.isDispensedInMultiplePackages();
                }
            },
    /**
     * No override, so the default checkFailed always reports failure.
     */
    SubsequentPackageCheck,
    VolumeCalculationStatusCheck
            {
                @Override
                public boolean checkFailed(MARSession session, final Admin admin, OrderScanData orderScanData, final Action newAction)
                {
                    return admin.getMedication().getVolumeStatus() == VolumeDocumentationClassification.HasInvalidState;
                }
            },
    DoseCheck
            {
                @Override
                public boolean checkFailed(MARSession session, final Admin admin, OrderScanData orderScanData, final Action newAction)
                {
                    boolean hasScan = orderScanData != null;
                    boolean allowsDose = newAction != null && !newAction.disablesDoseRateDuration();
                    boolean newlyGiven = newAction != null && newAction.isGiven()
                            && (admin.getAction() == null || !admin.getAction().isGiven());
                    // && binds tighter than ||, so any scan fails the step. Without a scan it
                    // fails only when the action is newly given, allows dose entry and the admin
                    // was pended from HS web.
                    return hasScan || newlyGiven && allowsDose && admin.isPendedFromHSWeb();
                }
            },
    RestrictRescheduling
            {
                @Override
                public boolean checkFailed(MARSession session, final Admin admin, OrderScanData orderScanData, final Action newAction)
                {
                    // Fails only when the off-schedule rules, using the patient's
                    // restrict-rescheduling setting, return RestrictRescheduling.
                    return admin.offScheduleValue(newAction, session.getPatientSettings().getRestrictReschedulingFD())
                            == OffScheduleValue.RestrictRescheduling;
                }
            },
    DosingParameters
            {
                @Override
                public boolean checkFailed(MARSession session, final Admin admin, OrderScanData orderScanData, final Action newAction)
                {
                    // Every patient-controlled analgesia order goes through dosing parameters.
                    return admin.getMedication().getIsPatientControlledAnalgesia();
                }
            },
    /**
     * 3600000 ms is one hour. Example: a start at 11:30 and an administration at 10:30 differ by
     * 3600000 and fail; 10:31 gives 3540000 and passes. Unpended admins and suppressed alerts skip
     * it.
     */
    FutureOrdersCheck
            {
                @Override
                public boolean checkFailed(MARSession session, final Admin admin, OrderScanData orderScanData, final Action newAction)
                {
                    // order starts at least one hour after the administration instant
                    return !admin.isBeingUnpended() && !admin.suppressAlert(ValidationStep.FutureOrder, newAction)
                            && admin.getMedication().getStartDate() != null
                            && admin.getMedication().getStartDate().getTime() - admin.getInstantAdministered().getTime() >= 3600000L;
                }
            },
    OrderCompletion
            {
                @Override
                public boolean checkFailed(MARSession session, final Admin admin, OrderScanData orderScanData, final Action newAction)
                {
                    // Fails for every admin not being unpended unless the OrderCompletion alert is
                    // suppressed for this action.
                    return !admin.isBeingUnpended() && !admin.suppressAlert(ValidationStep.OrderCompletion, newAction);
                }
            },
    RNRXVerifyCheck
            {
                @Override
                public boolean checkFailed(MARSession session, final Admin admin, OrderScanData orderScanData, final Action newAction)
                {
                    Medication medication = admin.getMedication();
                    // Admins being unpended, due or cancel entries only, suppressed alerts,
                    // temporary orders and one-step meds continued in recovery skip verification.
                    if(!admin.isBeingUnpended() && !admin.getIsDueOrCancelEntryOnly()
                            && !admin.suppressAlert(ValidationStep.RNRXVerify, newAction) && !medication.isTempOrder()
                            && !medication.getIsOneStepMedContinuedInRecovery())
                    {
                        // Pharmacist verification matters only when the patient has pharmacy and
                        // the med is neither in the exception list nor marked no-verify; nurse
                        // verification is needed whenever the med is not RN verified.
                        boolean needsRxVerify = session.getPatientSettings().getHasPharmacy() && !medication.isRxVerified()
                                && !medication.isInExceptionList() && !medication.isNoVerify();
                        boolean needsRnVerify = !medication.isRnVerified();
                        if(needsRxVerify || needsRnVerify)
                        {
                            return true;
                        }
                    }
                    return false;
                }
            },
    CumulativeDose
            {
                @Override
                public boolean checkFailed(MARSession session, final Admin admin, OrderScanData orderScanData, final Action newAction)
                {
                    // Fails when the new action is given and there was no prior action or its
                    // mapping differs.
                    return newAction.isGiven()
                            && (admin.getAction() == null || admin.getAction().getMapping() != newAction.getMapping());
                }
            },
    /**
     * No override, so this step always reports failure.
     */
    BPACheck,
    UpdateRowRequirements
            {
                @Override
                public boolean checkFailed(MARSession session, final Admin admin, OrderScanData orderScanData, final Action newAction)
                {
                    // Fails whenever the medication has mini flowsheet rows and a new action is
                    // chosen.
                    return admin.getMedication().getMiniFSRows() != null && !admin.getMedication().getMiniFSRows().isEmpty() && newAction != null;
                }
            },
    CanceledAdminWithFlowsheetData
            {
                @Override
                public boolean checkFailed(MARSession session, final Admin admin, OrderScanData orderScanData, final Action newAction)
                {
                    boolean wasAdministration = admin.getAction() != null && admin.getAction().isAdministrationAction();
                    boolean isAdministration = newAction != null && newAction.isAdministrationAction();
                    // Fails when an administration action is changed to a non-administration
                    // action while the admin still has flowsheet data.
                    return wasAdministration && !isAdministration && admin.hasFlowsheetsData();
                }
            },
    UpdateImmValues
            {
                @Override
                public boolean checkFailed(MARSession session, final Admin admin, OrderScanData orderScanData, final Action newAction)
                {
                    // Immunization values are updated only for scans with additional info on meds
                    // with a linked immunization.
                    return orderScanData != null && orderScanData.getAdditionalInfo() != null
                            && admin.getMedication().getHasLinkedImm();
                }
            },
    Done
            {
                @Override
                public ScanCheckStep next()
                {
                    // Wrapping to NoChange makes the chain cycle instead of stepping past Done.
                    return NoChange;
                }
            },
    Error;

    @Override
    public ScanCheckStep next()
    {
        // The sequence follows declaration order, so reordering or inserting constants changes
        // which check runs next.
        return values()[this.ordinal() +1];
    }

    @Override
    public boolean checkFailed(MARSession session, final Admin admin, OrderScanData orderScanData, final Action newAction)
    {
        // Constants without their own check always fail, so their step is always handled.
        return true;
    }
}
