/*
 * Defines an ordered chain of pre-administration validation steps for a medication administration,
 * followed by a separate chain for editing an admin. Each constant is one step. checkFailed reads
 * the session, medication, admin, scan data and service response and returns true when that step
 * fails. next() returns the constant declared right after it, so declaration order is the run
 * order. Constants without a body inherit the default checkFailed, which always returns true;
 * checks share state such as the session cart, patient settings and the admin, and LoadStepDone's
 * next() wraps back to ValidationNone.
 */
package com.brivitra.clinical.mar.medadmin;

import android.text.TextUtils;

import com.brivitra.clinical.mar.services.LoadPreAdminData;
import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.clinical.model.RoverSessionType;
import com.brivitra.clinical.model.mar.Action;
import com.brivitra.clinical.model.mar.ActionType;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.AdminCheck;
import com.brivitra.clinical.model.mar.AdminOutsideTimeLimit;
import com.brivitra.clinical.model.mar.AdminScannedBarcode;
import com.brivitra.clinical.model.mar.ChartCorrectionStatus;
import com.brivitra.clinical.model.mar.LinkedOrderType;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.mar.Medication;
import com.brivitra.clinical.model.mar.OffScheduleValue;
import com.brivitra.clinical.model.mar.OrderAttribute;
import com.brivitra.clinical.model.mar.OrderScanData;
import com.brivitra.clinical.model.mar.Question;
import com.brivitra.clinical.model.mar.ScanRequirementsKt;
import com.brivitra.clinical.model.mar.VolumeDocumentationClassification;
import com.brivitra.haiku.android.text.TextHelper;

import java.util.Date;
import java.util.Map;

public enum AdminValidationStep implements PreAdminCheck {
    /**
     * Start of the normal chain; it has no body, so the default checkFailed returns true for it.
     */
    ValidationNone,

    /**
     * Fails only for a patient-controlled analgesia order whose dosing parameter history is null;
     * a PCA order that has history passes here but still fails DosingParameterChecks further on.
     */
    NotSupportedCheck() {
        @Override
        public boolean checkFailed(MARSession session, Medication medication, Admin admin, OrderScanData orderScanData, String expectedHKeyID, boolean skipOffSchedule, Date dateTimeManuallySet, LoadPreAdminData.Response serviceResponse) {
            return medication.getIsPatientControlledAnalgesia() && medication.getDosingParameterHistory() == null;
        }
    },

    /**
     * In a blood session, any admin already in the cart fails the check, whatever its order.
     * Otherwise only an admin keyed by this medication's order ID fails it: a cart holding orders
     * A and B blocks a second admin of A but not a first admin of C.
     */
    MultipleAdminsOneMedCheck {
        @Override
        public boolean checkFailed(MARSession session, Medication medication, Admin admin, OrderScanData orderScanData, String expectedHKeyID, boolean skipOffSchedule, Date dateTimeManuallySet, LoadPreAdminData.Response serviceResponse) {
            return session.isBlood() ?
                    !session.getCart().getAdmins().isEmpty() :
                    session.getCart().getAdmins().containsKey(medication.getOrderID());
        }
    },

    /**
     * Depends only on the session's MAR read-only flag, so it fails for every medication alike;
     * ReadOnlyCheck below looks at the single medication's view-only flag instead.
     */
    MARReadOnlyCheck {
        @Override
        public boolean checkFailed(MARSession session, Medication medication, Admin admin, OrderScanData orderScanData, String expectedHKeyID, boolean skipOffSchedule, Date dateTimeManuallySet, LoadPreAdminData.Response serviceResponse) {
            return session.isMARReadOnly();
        }
    },

    ReadOnlyCheck {
        @Override
        public boolean checkFailed(MARSession session, Medication medication, Admin admin, OrderScanData orderScanData, String expectedHKeyID, boolean skipOffSchedule, Date dateTimeManuallySet, LoadPreAdminData.Response serviceResponse) {
            return medication.isViewOnly();
        }
    },

    /**
     * Applies only to Or-linked orders, searching the cart for any other order of the link group.
     * With linked orders A, B and C, current order A and C already in the cart, it fails; the
     * current order's own ID is skipped, so its presence alone never counts.
     */
    DuplicateORLinkedCheck {
        @Override
        public boolean checkFailed(MARSession session, Medication medication, Admin admin, OrderScanData orderScanData, String expectedHKeyID, boolean skipOffSchedule, Date dateTimeManuallySet, LoadPreAdminData.Response serviceResponse) {
            if (medication.getLinkedOrderType() == LinkedOrderType.Or) {
                Map<String, Admin> admins = session.getCart().getAdmins();
                for (String linkedOrderID : medication.getLinkedOrders()) {
                    if (!medication.getOrderID().equals(linkedOrderID) && admins.containsKey(linkedOrderID)) {
                        return true;
                    }
                }
            }
            return false;
        }
    },

    /**
     * Fails when the feeding-order flag and the Feedings session type disagree in either
     * direction: a feeding order outside a Feedings session, or a non-feeding order inside one.
     */
    PreAdminLinkedMedContextCheck {
        @Override
        public boolean checkFailed(MARSession session, Medication medication, Admin admin, OrderScanData orderScanData, String expectedHKeyID, boolean skipOffSchedule, Date dateTimeManuallySet, LoadPreAdminData.Response serviceResponse) {
            if (medication.getIsFeedingOrder() && session.getSessionType() != RoverSessionType.Feedings) {
                return true;
            }
            if (!medication.getIsFeedingOrder() && session.getSessionType() == RoverSessionType.Feedings) {
                return true;
            }
            return false;
        }
    },

    /**
     * No body, so it always fails through the default checkFailed.
     */
    AdminSelectCheck,

    /**
     * Steps declared after this one dereference admin and medication without their own null
     * checks, so this guard has to stay ahead of them in declaration order.
     */
    SafetyCheck {
        @Override
        public boolean checkFailed(MARSession session, Medication medication, Admin admin, OrderScanData orderScanData, String expectedHKeyID, boolean skipOffSchedule, Date dateTimeManuallySet, LoadPreAdminData.Response serviceResponse) {
            // Fail early if important data is missing
            return medication == null || admin == null;
        }
    },

    /**
     * Bare step between the null guard and the edit checks; it always fails through the default.
     */
    AdminSetupCheck,

    /**
     * Fails when the cart already holds any admin whose addendum flag differs from this admin's,
     * so an addendum cannot join new documentation in the cart, or the reverse. An empty cart
     * always passes. Example: the cart holds one addendum and this admin is new, so the first loop
     * pass returns true.
     */
    EditingCheck {
        @Override
        public boolean checkFailed(MARSession session, Medication medication, Admin admin, OrderScanData orderScanData, String expectedHKeyID, boolean skipOffSchedule, Date dateTimeManuallySet, LoadPreAdminData.Response serviceResponse) {
            for (Admin cartAdmin : session.getCart().getAdmins().values()) {
                if (!admin.isAddendum() && cartAdmin.isAddendum()) {
                    return true;
                } else if (admin.isAddendum() && !cartAdmin.isAddendum()) {
                    return true;
                }
            }

            return false;
        }
    },

    RelatedContactCheck {
        @Override
        public boolean checkFailed(MARSession session, Medication medication, Admin admin, OrderScanData orderScanData, String expectedHKeyID, boolean skipOffSchedule, Date dateTimeManuallySet, LoadPreAdminData.Response serviceResponse) {
            // First gate: an order whose InpID differs from the MAR state's passes only when the
            // order is editable and the patient settings allow cross-encounter documentation;
            // otherwise it fails here.
            if (!medication.getInpID().equals(session.getMarState().getInpID())) {
                // order from a different encounter, only editable orders are supported
                if (!medication.isEditable() || !session.getPatientSettings().getCanDocumentCrossEncounterAdministrations()) {
                    return true;
                }
            }

            // Second gate: when the original admin is due, the encounter CSN is not compared at
            // all. Otherwise a non-empty CSN that differs from the MAR state's EptCSN fails, while
            // an empty CSN passes.
            if (admin.getOriginalAdmin() != null && admin.getOriginalAdmin().isDue()) {
                return false;
            } else {
                return !TextHelper.isEmptyText(admin.getEncounterCSN()) && !admin.getEncounterCSN().equals(session.getMarState().getEptCSN());
            }
        }
    },

    ChartCorrectionCheck {
        @Override
        public boolean checkFailed(MARSession session, Medication medication, Admin admin, OrderScanData orderScanData, String expectedHKeyID, boolean skipOffSchedule, Date dateTimeManuallySet, LoadPreAdminData.Response serviceResponse) {
            if (admin.getCCStatus() == null || admin.getCCStatus() == ChartCorrectionStatus.Closed) { // no CC or not an open CC, carry on
                return false;
            }
            // Only the four actions listed fail on an open correction; any other action falls to
            // the default branch and passes.
            switch (admin.getCCAction()) {
                // these actions on an open CC must be resolved before continuing
                case Modify:
                case Delete:
                case Flag:
                case RemoveFlag:
                    return true;
                default:
                    return false;
            }
        }
    },

    /**
     * Only addenda with a non-null action that is a MAR hold or unhold action need the permission;
     * new admins and addenda without an action always pass.
     */
    MARHoldAddendumCheck {
        @Override
        public boolean checkFailed(MARSession session, Medication medication, Admin admin, OrderScanData orderScanData, String expectedHKeyID, boolean skipOffSchedule, Date dateTimeManuallySet, LoadPreAdminData.Response serviceResponse) {
            // check that the patient settings include permission for the user to add/edit MAR Hold
            if (admin.isAddendum()) {
                Action action = admin.getAction();
                if (action != null) {
                    return action.isMARHoldUnholdAction() && !session.getPatientSettings().getCanEditMARHold();
                }
            }

            return false;
        }
    },

    /**
     * Pairs with EditAlternativeGivenNonOverridePullCheck. Both need an addendum whose action maps
     * to AlternativeGiven, and exactly one of the two fails, depending on whether
     * alternateAdminHasLinkedOverridePull finds a linked override pull among the session's
     * medications.
     */
    EditAlternativeGivenOverridePullCheck {
        @Override
        public boolean checkFailed(MARSession session, Medication medication, Admin admin, OrderScanData orderScanData, String expectedHKeyID, boolean skipOffSchedule, Date dateTimeManuallySet, LoadPreAdminData.Response serviceResponse) {
            return admin.isAddendum()
                    && admin.getAction() != null
                    && admin.getAction().getMapping() == ActionType.AlternativeGiven
                    && admin.alternateAdminHasLinkedOverridePull(session.getMeds());
        }
    },

    /**
     * Opposite branch of the pair above: fails for the same addenda when no linked override pull
     * is found.
     */
    EditAlternativeGivenNonOverridePullCheck {
        @Override
        public boolean checkFailed(MARSession session, Medication medication, Admin admin, OrderScanData orderScanData, String expectedHKeyID, boolean skipOffSchedule, Date dateTimeManuallySet, LoadPreAdminData.Response serviceResponse) {
            return admin.isAddendum()
                    && admin.getAction() != null
                    && admin.getAction().getMapping() == ActionType.AlternativeGiven
                    && !admin.alternateAdminHasLinkedOverridePull(session.getMeds());
        }
    },

    /**
     * Compares the admin time with the settings' lower and upper limits in seconds; only
     * PastTimeLimit fails here, and admins being unpended skip the check entirely.
     */
    BeforeLookbackCheck {
        @Override
        public boolean checkFailed(MARSession session, Medication medication, Admin admin, OrderScanData orderScanData, String expectedHKeyID, boolean skipOffSchedule, Date dateTimeManuallySet, LoadPreAdminData.Response serviceResponse) {
            return !admin.isBeingUnpended() && admin.isOutsideTimeLimits(
                    session.getPatientSettings().getLowerTimeLimitSeconds(),
                    session.getPatientSettings().getUpperTimeLimitSeconds()
            ) == AdminOutsideTimeLimit.PastTimeLimit;
        }
    },

    /**
     * Uses the same limits, but only InFuture fails. Admins being unpended are exempt, and so are
     * admins that are due with a due action.
     */
    AfterLookbackCheck {
        @Override
        public boolean checkFailed(MARSession session, Medication medication, Admin admin, OrderScanData orderScanData, String expectedHKeyID, boolean skipOffSchedule, Date dateTimeManuallySet, LoadPreAdminData.Response serviceResponse) {
            return !admin.isBeingUnpended()
                    && !admin.isDueWithDueAction()
                    && admin.isOutsideTimeLimits(
                    session.getPatientSettings().getLowerTimeLimitSeconds(),
                    session.getPatientSettings().getUpperTimeLimitSeconds()
            ) == AdminOutsideTimeLimit.InFuture;
        }
    },

    /**
     * Keyed on the medication's blood flag, whereas BloodPatientScanCheck further on uses the
     * session's. The scan manager is consulted last, and only when the scan rules ask for a
     * patient scan prompt.
     */
    PatientScanCheck {
        @Override
        public boolean checkFailed(MARSession session, Medication medication, Admin admin, OrderScanData orderScanData, String expectedHKeyID, boolean skipOffSchedule, Date dateTimeManuallySet, LoadPreAdminData.Response serviceResponse) {
            return !medication.isBlood() && ScanRequirementsKt.shouldPromptOnPreAdminForPatientScan(session, admin, medication) && session.getPatientScanManager().needsPatientScanPrompt();
        }
    },

    /**
     * Fails when the scan rules require a medication scan and no scan data was passed in; any
     * non-null OrderScanData satisfies it.
     */
    MedScanCheck {
        @Override
        public boolean checkFailed(MARSession session, Medication medication, Admin admin, OrderScanData orderScanData, String expectedHKeyID, boolean skipOffSchedule, Date dateTimeManuallySet, LoadPreAdminData.Response serviceResponse) {
            return ScanRequirementsKt.shouldPromptOnPreAdminForMedicationScan(session, admin, medication) && orderScanData == null;
        }
    },

    /**
     * Without scan data or its additional info there is nothing to judge, so the product counts as
     * not expired.
     */
    ExpiredProductCheck {
        @Override
        public boolean checkFailed(MARSession session, Medication medication, Admin admin, OrderScanData orderScanData, String expectedHKeyID, boolean skipOffSchedule, Date dateTimeManuallySet, LoadPreAdminData.Response serviceResponse) {
            if (orderScanData != null && orderScanData.getAdditionalInfo() != null) {
                return orderScanData.getAdditionalInfo().isExpired();
            } else {
                return false;
            }
        }
    },

    /**
     * Runs only for new admins whose scan additional info has an empty scanned ORDID and whose
     * ingredients are not the single backslash string; everything else passes.
     */
    MixtureComponentCheck {
        @Override
        public boolean checkFailed(MARSession session, Medication medication, Admin admin, OrderScanData orderScanData, String expectedHKeyID, boolean skipOffSchedule, Date dateTimeManuallySet, LoadPreAdminData.Response serviceResponse) {
            if (!admin.isAddendum()
                    && orderScanData != null
                    && orderScanData.getAdditionalInfo() != null
                    && TextHelper.isEmptyText(orderScanData.getAdditionalInfo().getScannedORDID())
                    && !"\\".equals(orderScanData.getIngredients())) {

                // Side effect: components are filled into the admin from the medication before the
                // decision is made, and they stay filled even when the check then passes.
                admin.populateComponents(medication);

                return (admin.shouldUseMixtureComponentDialogForProductScans());
            }
            return false;
        }
    },

    /**
     * Fails for a new admin outside a blood session whose dispense came in multiple packages;
     * addenda always pass.
     */
    MultiplePackageCheck {
        @Override
        public boolean checkFailed(MARSession session, Medication medication, Admin admin, OrderScanData orderScanData, String expectedHKeyID, boolean skipOffSchedule, Date dateTimeManuallySet, LoadPreAdminData.Response serviceResponse) {
            return !admin.isAddendum() && !session.isBlood() && admin.isDispensedInMultiplePackages();
        }
    },

    /**
     * Always fails, without reading any input; PreEditSubsequentPackageCheck delegates here and so
     * always fails as well.
     */
    SubsequentPackageCheck {
        @Override
        public boolean checkFailed(MARSession session, Medication medication, Admin admin, OrderScanData orderScanData, String expectedHKeyID, boolean skipOffSchedule, Date dateTimeManuallySet, LoadPreAdminData.Response serviceResponse) {
            return true;
        }
    },

    /**
     * Branch order matters. The medroom workstation case returns true before the time limits are
     * looked at, and an admin outside the limits returns false before scan or addendum state is
     * considered.
     */
    SetDefaultAdministrationTime {
        @Override
        public boolean checkFailed(MARSession session, Medication medication, Admin admin, OrderScanData orderScanData, String expectedHKeyID, boolean skipOffSchedule, Date dateTimeManuallySet, LoadPreAdminData.Response serviceResponse) {
            // If admin was validated from a medroom workstation, then time should have already been set.
            if (admin.getOriginalAdmin() != null && admin.getOriginalAdmin().isValidatedFromMedroomWorkstation()) {
                return true;

            } else if (admin.isOutsideTimeLimits(session.getPatientSettings().getLowerTimeLimitSeconds(),
                    session.getPatientSettings().getUpperTimeLimitSeconds()) != AdminOutsideTimeLimit.InsideTimeLimit) {
                return false;

            } else if (!admin.isAddendum() && orderScanData != null) {
                // Reached only inside the time limits: a new admin with scan data returns true
                // whether or not it is being unpended.
                return true; // barcode scanned don't change time
            } else if (!admin.isAddendum() && !admin.isBeingUnpended()) {
                // A new admin with no scan data that is not being unpended follows the UseCurInst
                // patient setting.
                return session.getPatientSettings().getUseCurInst();
            }

            // Addenda inside the limits, and new unscanned admins being unpended, end here with
            // false.
            return false;
        }
    },

    /**
     * Applies only to admins being unpended that either have no scan data or are PCA orders. The
     * warning is skipped when skipPendingWithDifferentUserWarning accepts expectedHKeyID, or when
     * the admin was pended from HSWeb.
     */
    TimeOutPendingWithDifferentUser {
        @Override
        public boolean checkFailed(MARSession session, Medication medication, Admin admin, OrderScanData orderScanData, String expectedHKeyID, boolean skipOffSchedule, Date dateTimeManuallySet, LoadPreAdminData.Response serviceResponse) {
            return admin.isBeingUnpended() &&
                    (orderScanData == null || medication.getIsPatientControlledAnalgesia()) &&
                    !admin.skipPendingWithDifferentUserWarning(expectedHKeyID) &&
                    !admin.isPendedFromHSWeb();
        }
    },

    /**
     * Blood orders never fail. Otherwise the admin's off-schedule value, computed with the
     * RestrictReschedulingFD setting, must equal RestrictRescheduling for the check to fail.
     */
    RestrictReschedulingCheck {
        @Override
        public boolean checkFailed(MARSession session, Medication medication, Admin admin, OrderScanData orderScanData, String expectedHKeyID, boolean skipOffSchedule, Date dateTimeManuallySet, LoadPreAdminData.Response serviceResponse) {
            return !medication.isBlood() && admin.offScheduleValue(session.getPatientSettings().getRestrictReschedulingFD()) == OffScheduleValue.RestrictRescheduling;
        }
    },

    /**
     * All six conditions must hold: a non-blood order, skipOffSchedule false, a schedulable order,
     * a new admin, the off-schedule reason setting on, and alerts not suppressed. The caller's
     * skipOffSchedule flag alone is enough to turn it off.
     */
    OffScheduleCheck {
        @Override
        public boolean checkFailed(MARSession session, Medication medication, Admin admin, OrderScanData orderScanData, String expectedHKeyID, boolean skipOffSchedule, Date dateTimeManuallySet, LoadPreAdminData.Response serviceResponse) {
            return !medication.isBlood() &&
                    !skipOffSchedule &&
                    medication.isSchedulable() &&
                    admin.isNewAdmin() &&
                    session.getPatientSettings().getRequireOffScheduleReason() &&
                    !admin.suppressAlerts();
        }
    },

    /**
     * Needs both a scan and a manually set time. A scanned admin with dateTimeManuallySet null
     * passes, and so does a manual time without scan data.
     */
    ManualEditCheck {
        @Override
        public boolean checkFailed(MARSession session, Medication medication, Admin admin, OrderScanData orderScanData, String expectedHKeyID, boolean skipOffSchedule, Date dateTimeManuallySet, LoadPreAdminData.Response serviceResponse) {
            return session.getPatientSettings().getRequireManualEditReason() && orderScanData != null && dateTimeManuallySet != null;
        }
    },

    /**
     * Any scan data fails it outright. Without a scan, it fails only if the admin has an action
     * that does not disable dose rate duration and the admin was timeout-pended from HSWeb; a null
     * action passes. Despite its name, hasDueAction holds that action test, not whether the admin
     * is due.
     */
    DoseRateCheck {
        @Override
        public boolean checkFailed(MARSession session, Medication medication, Admin admin, OrderScanData orderScanData, String expectedHKeyID, boolean skipOffSchedule, Date dateTimeManuallySet, LoadPreAdminData.Response serviceResponse) {
            boolean showDoseRatePrompt = orderScanData != null;
            boolean hasDueAction = admin.getAction() != null && !admin.getAction().disablesDoseRateDuration();

            return showDoseRatePrompt || (hasDueAction && admin.isTimeoutPendedFromHSWeb());
        }
    },

    /**
     * Fails for every PCA order, whether or not dosing parameter history exists.
     */
    DosingParameterChecks {
        @Override
        public boolean checkFailed(MARSession session, Medication medication, Admin admin, OrderScanData orderScanData, String expectedHKeyID, boolean skipOffSchedule, Date dateTimeManuallySet, LoadPreAdminData.Response serviceResponse) {
            return medication.getIsPatientControlledAnalgesia();
        }
    },

    /**
     * Admins being unpended are exempt. Otherwise a null earliest chart date passes; with a date
     * set, the check fails only when the administered instant is strictly before it, so equal
     * instants pass.
     */
    AdmissionCheck {
        @Override
        public boolean checkFailed(MARSession session, Medication medication, Admin admin, OrderScanData orderScanData, String expectedHKeyID, boolean skipOffSchedule, Date dateTimeManuallySet, LoadPreAdminData.Response serviceResponse) {
            if (!admin.isBeingUnpended()) {
                Date firstChartableDate = session.getPatientSettings().getEarliestChartDate();
                return (firstChartableDate != null && admin.getInstantAdministered().before(firstChartableDate));
            }

            return false;
        }
    },

    /**
     * Fails when getPreviousFollowedByMeds returns at least one medication from the session's
     * list.
     */
    FollowedByLinkedCheck {
        @Override
        public boolean checkFailed(MARSession session, Medication medication, Admin admin, OrderScanData orderScanData, String expectedHKeyID, boolean skipOffSchedule, Date dateTimeManuallySet, LoadPreAdminData.Response serviceResponse) {
            return !admin.getPreviousFollowedByMeds(session.getMeds()).isEmpty();
        }
    },

    /**
     * Only the exact string "1" fails; null, empty or any other value passes.
     */
    PendDiscontinueCheck {
        @Override
        public boolean checkFailed(MARSession session, Medication medication, Admin admin, OrderScanData orderScanData, String expectedHKeyID, boolean skipOffSchedule, Date dateTimeManuallySet, LoadPreAdminData.Response serviceResponse) {
            return "1".equals(medication.getPendDC());
        }
    },

    /**
     * Example: start 10:00 and administered 08:30 give 5,400,000 ms, which is at least 3,600,000,
     * so it fails; administered 09:30 gives 1,800,000 and passes. A null start date passes, and
     * admins being unpended are checked only when timeout-pended from HSWeb.
     */
    FutureOrdersCheck {
        @Override
        public boolean checkFailed(MARSession session, Medication medication, Admin admin, OrderScanData orderScanData, String expectedHKeyID, boolean skipOffSchedule, Date dateTimeManuallySet, LoadPreAdminData.Response serviceResponse) {
            // order starts at least one hour after the administration time
            return (!admin.isBeingUnpended() || admin.isTimeoutPendedFromHSWeb()) && !admin.suppressAlerts() && (medication.getStartDate() != null && medication.getStartDate().getTime() - admin.getInstantAdministered().getTime() >= 3600000L);
        }
    },

    /**
     * Bare step with no body; the default makes it fail every time.
     */
    ExpiredOrdersCheck,

    /**
     * With an action, needsCompletedCheck is true unless alerts are suppressed and the action is
     * not given. With no action, it is true exactly when alerts are not suppressed. Example:
     * suppressed alerts with a given action fails; suppressed alerts with no action passes unless
     * the interactions flag below is set.
     */
    CompletedCheck {
        @Override
        public boolean checkFailed(MARSession session, Medication medication, Admin admin, OrderScanData orderScanData, String expectedHKeyID, boolean skipOffSchedule, Date dateTimeManuallySet, LoadPreAdminData.Response serviceResponse) {
            // Independent of the admin: a non-blood, non-temporary order whose interactions were
            // skipped as inactive fails whatever the branch below decides.
            boolean interactionsSkippedForExpired = !medication.isBlood() && !medication.isTempOrder() && medication.getInteractionsSkippedForInactive();

            boolean needsCompletedCheck;
            boolean adminComplete = admin.suppressAlerts();
            Action action = admin.getAction();

            if (action != null) {
                needsCompletedCheck = !admin.suppressAlerts() || action.isGiven();
            } else {
                needsCompletedCheck = !adminComplete;
            }

            return (needsCompletedCheck || interactionsSkippedForExpired);
        }
    },

    /**
     * Cabinet override orders never fail; all others defer to shouldTriggerOverrideLink with the
     * session's lower and upper time limits in seconds.
     */
    OverrideLinkCheck {
        @Override
        public boolean checkFailed(MARSession session, Medication medication, Admin admin, OrderScanData orderScanData, String expectedHKeyID, boolean skipOffSchedule, Date dateTimeManuallySet, LoadPreAdminData.Response serviceResponse) {
            return medication.getOrderAttribute() != OrderAttribute.CabinetOverride &&
                    admin.shouldTriggerOverrideLink(
                            session.getPatientSettings().getLowerTimeLimitSeconds(),
                            session.getPatientSettings().getUpperTimeLimitSeconds()
                    );
        }
    },

    RNRXVerifyCheck {
        @Override
        public boolean checkFailed(MARSession session, Medication medication, Admin admin, OrderScanData orderScanData, String expectedHKeyID, boolean skipOffSchedule, Date dateTimeManuallySet, LoadPreAdminData.Response serviceResponse) {
            boolean needsPharmacyVerify = false;
            boolean needsRNVerify = false;

            // Any of these conditions returns before verification state is read, so such admins
            // always pass.
            if ((admin.isBeingUnpended() && !admin.isTimeoutPendedFromHSWeb()) || // already been through here
                    admin.getIsDueOrCancelEntryOnly() || // order cannot or is not going be verified
                    admin.suppressAlerts() ||
                    medication.isTempOrder() ||
                    medication.getIsOneStepMedContinuedInRecovery()
            ) {
                return false;
            }

            // Pharmacy verification counts only when the patient settings report a pharmacy;
            // without one, only RN verification can fail the step.
            if (session.getPatientSettings().getHasPharmacy()) {
                // Pharmacy must verify non-RN verifiable
                needsPharmacyVerify = !medication.isRxVerified() && !medication.isInExceptionList() && !medication.isNoVerify();
            }

            // RN verification is checked in every case that reaches this line, so an order that is
            // not RN verified fails even when pharmacy verification is satisfied.
            needsRNVerify = !medication.isRnVerified();

            return needsPharmacyVerify || needsRNVerify;
        }
    },

    /**
     * Short-circuit: the Rx alerts service is consulted only for orders with an ordered critical
     * dose, and it is passed the admin, expectedHKeyID and the system dose units.
     */
    CriticalDoseCheck {
        @Override
        public boolean checkFailed(MARSession session, Medication medication, Admin admin, OrderScanData orderScanData, String expectedHKeyID, boolean skipOffSchedule, Date dateTimeManuallySet, LoadPreAdminData.Response serviceResponse) {
            return medication.getHasOrderedCriticalDose() && session.getRxAlertsService().shouldShowCriticalDoseWarning(admin, expectedHKeyID, session.getSystemSettings().getDoseUnits());
        }
    },

    /**
     * Only the HasInvalidState volume classification fails; every other classification passes.
     */
    VolumeCalculationStatusCheck {
        @Override
        public boolean checkFailed(MARSession session, Medication medication, Admin admin, OrderScanData orderScanData, String expectedHKeyID, boolean skipOffSchedule, Date dateTimeManuallySet, LoadPreAdminData.Response serviceResponse) {
            return medication.getVolumeStatus() == VolumeDocumentationClassification.HasInvalidState;
        }
    },

    /**
     * Bare step placed before the checks that read serviceResponse; it always fails through the
     * default.
     */
    ServiceCall,

    /**
     * Fails on the first question that is unsupported, required and unanswered; TextUtils.isEmpty
     * treats a null answer and an empty one alike. Optional or supported questions never fail it.
     */
    RequiredUnsupportedQuestionCheck {
        @Override
        public boolean checkFailed(MARSession session, Medication medication, Admin admin, OrderScanData orderScanData, String expectedHKeyID, boolean skipOffSchedule, Date dateTimeManuallySet, LoadPreAdminData.Response serviceResponse) {
            for (Question question : admin.getQuestions()) {
                if (question.isUnsupported() && question.getRequirement() == DataRequirement.Required && TextUtils.isEmpty(question.getAnswer())) {
                    return true;
                }
            }

            return false;
        }
    },

    /**
     * This check and CheckForNewOrdersCheck split on the cart. When the service reports new
     * orders, this variant fails if admins are already in the cart and the other fails if the cart
     * is empty, so exactly one of the two fails.
     */
    CheckForNewOrdersNoRefreshCheck {
        @Override
        public boolean checkFailed(MARSession session, Medication medication, Admin admin, OrderScanData orderScanData, String expectedHKeyID, boolean skipOffSchedule, Date dateTimeManuallySet, LoadPreAdminData.Response serviceResponse) {
            return serviceResponse.getNewOrders() && !session.getCart().getAdmins().isEmpty();
        }
    },

    CheckForNewOrdersCheck {
        @Override
        public boolean checkFailed(MARSession session, Medication medication, Admin admin, OrderScanData orderScanData, String expectedHKeyID, boolean skipOffSchedule, Date dateTimeManuallySet, LoadPreAdminData.Response serviceResponse) {
            return serviceResponse.getNewOrders() && session.getCart().getAdmins().isEmpty();
        }
    },

    /**
     * No body, so unlike OrderUpdatedCheck it fails through the default without reading the
     * service response.
     */
    OrderUpdatedNoRefreshCheck,

    /**
     * Fails only when the service's admin check result is OrderUpdated and the cart is empty.
     */
    OrderUpdatedCheck {
        @Override
        public boolean checkFailed(MARSession session, Medication medication, Admin admin, OrderScanData orderScanData, String expectedHKeyID, boolean skipOffSchedule, Date dateTimeManuallySet, LoadPreAdminData.Response serviceResponse) {
             return serviceResponse.getAdminCheckResult() == AdminCheck.OrderUpdated && session.getCart().getAdmins().isEmpty();
        }
    },

    /**
     * Blood counterpart of PatientScanCheck, keyed on the session's blood flag rather than the
     * medication's.
     */
    BloodPatientScanCheck {
        @Override
        public boolean checkFailed(MARSession session, Medication medication, Admin admin, OrderScanData orderScanData, String expectedHKeyID, boolean skipOffSchedule, Date dateTimeManuallySet, LoadPreAdminData.Response serviceResponse) {
            return session.isBlood() && ScanRequirementsKt.shouldPromptOnPreAdminForPatientScan(session, admin, medication) && session.getPatientScanManager().needsPatientScanPrompt();
        }
    },

    OTFInteractionsCheck,

    /**
     * Every link of the response chain is null-checked, so a missing cumulative dose, missing
     * warning data or an empty warning list all pass.
     */
    CumulativeDoseCheck {
        @Override
        public boolean checkFailed(MARSession session, Medication medication, Admin admin, OrderScanData orderScanData, String expectedHKeyID, boolean skipOffSchedule, Date dateTimeManuallySet, LoadPreAdminData.Response serviceResponse) {
           return serviceResponse.getCumulativeDose() != null && serviceResponse.getCumulativeDose().getCumulativeDoseWarningData() != null
                   && !serviceResponse.getCumulativeDose().getCumulativeDoseWarningData().isEmpty();
        }
    },

    BPACheck,

    /**
     * For an addendum, getOriginalAdmin() and its action must be non-null, because the last clause
     * dereferences both. For a new admin that clause is true without touching them, so any MAR
     * hold date fails unless the warning is skipped for expectedHKeyID.
     */
    DefaultTimeInMARHoldRegionCheck {
        @Override
        public boolean checkFailed(MARSession session, Medication medication,
                                   Admin admin, OrderScanData orderScanData,
                                   String expectedHKeyID,
                                   boolean skipOffSchedule, Date dateTimeManuallySet, LoadPreAdminData.Response serviceResponse) {

            if (admin.getAction() != null && admin.getAction().isMARUnholdAction()) {
                return false; // unhold actions skip this check
            }

            // If the MAR Hold warning is not skipped and there is a MAR Hold date
            return  !admin.skipMARHoldWarningOnPreAdmin(expectedHKeyID) &&
                    admin.getMARHoldDate() != null &&
                    (!admin.isAddendum() || !admin.getOriginalAdmin().getAction().isMARHoldUnholdAction());
        }
    },

    /**
     * Temporary orders are exempt from both the hard-stop and the new-interaction condition.
     */
    InteractionsCheck {
        @Override
        public boolean checkFailed(MARSession session, Medication medication, Admin admin, OrderScanData orderScanData, String expectedHKeyID, boolean skipOffSchedule, Date dateTimeManuallySet, LoadPreAdminData.Response serviceResponse) {
            // A hard stop always fails; new interactions only when the popup setting is on
            return !medication.isTempOrder() && (medication.getHasHardStopWarning() || (medication.getHasNewInteractions() && session.getPatientSettings().getPopupNewInteractionsForm()));
        }
    },

    /**
     * Only LDA-linkable addenda with an LDA link in the service response qualify; such an addendum
     * fails when that link carries a non-empty line ID.
     */
    LineLinkingCheck {
        @Override
        public boolean checkFailed(MARSession session, Medication medication, Admin admin, OrderScanData orderScanData, String expectedHKeyID, boolean skipOffSchedule, Date dateTimeManuallySet, LoadPreAdminData.Response serviceResponse) {
            if (medication.isLdaLinkable() && admin.isAddendum() && serviceResponse.getLdaLink() != null) {
                return !TextHelper.isEmptyText(serviceResponse.getLdaLink().getLineID());
            }
            return false;
        }
    },

    SetScannedMode,

    /**
     * Fails when getMiniFSRows() is non-null and holds at least one row; a null or empty list
     * passes.
     */
    LoadPendFSData {
        @Override
        public boolean checkFailed(MARSession session, Medication medication, Admin admin, OrderScanData orderScanData, String expectedHKeyID, boolean skipOffSchedule, Date dateTimeManuallySet, LoadPreAdminData.Response serviceResponse) {
            return medication.getMiniFSRows() != null && medication.getMiniFSRows().size() > 0;
        }
    },

    /**
     * Fails where LoadPendFSData fails (so a null getMiniFSRows() passes) and the action is
     * non-null.
     */
    UpdateRowRequirements {
        @Override
        public boolean checkFailed(MARSession session, Medication medication, Admin admin, OrderScanData orderScanData, String expectedHKeyID, boolean skipOffSchedule, Date dateTimeManuallySet, LoadPreAdminData.Response serviceResponse) {
            return AdminValidationStep.LoadPendFSData.checkFailed(session, medication, admin, orderScanData, expectedHKeyID, skipOffSchedule, dateTimeManuallySet, serviceResponse) && admin.getAction() != null;
        }
    },

    /**
     * End of the normal chain; by ordinal, its next() returns PreEditPrepStep, the first step of
     * the edit chain.
     */
    ValidationDone,

    //Edit mode for admin
    PreEditPrepStep,

    /**
     * Same test as ExpiredProductCheck, repeated for the edit chain.
     */
    PreEditExpiredProductCheck {
        @Override
        public boolean checkFailed(MARSession session, Medication medication, Admin admin, OrderScanData orderScanData, String expectedHKeyID, boolean skipOffSchedule, Date dateTimeManuallySet, LoadPreAdminData.Response serviceResponse) {
            if (orderScanData != null && orderScanData.getAdditionalInfo() != null) {
                return orderScanData.getAdditionalInfo().isExpired();
            } else {
                return false;
            }
        }
    },

    /**
     * Fails for an admin with no action or a non-given action, unless it was dispensed in multiple
     * packages with a dispense-check barcode other than Other. Example: not given with one package
     * fails; not given with multiple packages and result Other also fails.
     */
    PreEditNotGivenCheck {
        @Override
        public boolean checkFailed(MARSession session, Medication medication, Admin admin, OrderScanData orderScanData, String expectedHKeyID, boolean skipOffSchedule, Date dateTimeManuallySet, LoadPreAdminData.Response serviceResponse) {
            boolean notGiven = admin.getAction() == null || !admin.getAction().isGiven();

            return notGiven && (!admin.isDispensedInMultiplePackages() || admin.isDispenseCheckBarcodeScanned() == AdminScannedBarcode.Other);
        }
    },

    /**
     * No body; like the other bare constants, it always fails via the default.
     */
    PreEditMultiplePackageCheck,

    /**
     * Passes its arguments unchanged to SubsequentPackageCheck, so both steps always give the same
     * answer.
     */
    PreEditSubsequentPackageCheck {
        @Override
        public boolean checkFailed(MARSession session, Medication medication, Admin admin, OrderScanData orderScanData, String expectedHKeyID, boolean skipOffSchedule, Date dateTimeManuallySet, LoadPreAdminData.Response serviceResponse) {
            return AdminValidationStep.SubsequentPackageCheck.checkFailed(session, medication, admin, orderScanData, expectedHKeyID, skipOffSchedule, dateTimeManuallySet, serviceResponse);
        }
    },
    
    /**
     * Fails whenever scan data is present, regardless of admin or medication.
     */
    PreEditDoseCheck {
        @Override
        public boolean checkFailed(MARSession session, Medication medication, Admin admin, OrderScanData orderScanData, String expectedHKeyID, boolean skipOffSchedule, Date dateTimeManuallySet, LoadPreAdminData.Response serviceResponse) {
            return orderScanData != null;
        }
    },

    /**
     * By ordinal, next() from here returns LoadStepDone.
     */
    PreEditDone,

    /**
     * Overrides next() so the sequence returns to ValidationNone instead of advancing to Error; it
     * keeps the default checkFailed, which returns true.
     */
    LoadStepDone {
        @Override
        public PreAdminCheck next() {
            return ValidationNone;
        }
    },

    /**
     * Last constant; next() on it would index past the end of values() and throw
     * ArrayIndexOutOfBoundsException.
     */
    Error;

    /**
     * Default for every constant without a body: always true, so those steps fail unconditionally.
     */
    @Override
    public boolean checkFailed(MARSession session, Medication medication, Admin admin, OrderScanData orderScanData, String expectedHKeyID, boolean skipOffSchedule, Date dateTimeManuallySet, LoadPreAdminData.Response serviceResponse) {
        return true;
    }

    /**
     * Advances by ordinal, so inserting or reordering constants changes the run order; for
     * example, DosingParameterChecks.next() returns AdmissionCheck.
     */
    @Override
    public PreAdminCheck next() {
        return values()[this.ordinal() + 1];
    }
}
