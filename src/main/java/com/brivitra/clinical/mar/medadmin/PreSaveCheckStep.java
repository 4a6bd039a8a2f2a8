/*
 * Ordered pre-save checks over the session's cart of admins, split into a Validate run and an
 * Accept run, each bounded by first and last marker steps. next() walks the constants in
 * declaration order, so reordering them changes the run order. Each overriding checkFailed scans
 * the cart and returns true as soon as one admin meets the step's condition, and several Accept
 * steps reuse the matching Validate logic. Constants without their own checkFailed fall back to
 * the enum default, which always returns true.
 */
package com.brivitra.clinical.mar.medadmin;

import com.brivitra.clinical.mar.services.PreSaveCheck;
import com.brivitra.clinical.model.mar.ActionType;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.LinkedOrderType;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.mar.Medication;
import com.brivitra.clinical.model.mar.OffScheduleValue;
import com.brivitra.clinical.model.mar.ScanRequirementsKt;
import com.brivitra.util.DateUtils2;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public enum PreSaveCheckStep implements PreSaveCheckStep2 {
	ValidateFirstStep {
		@Override
		public boolean checkFailed(MARSession session, Map<String, Date> originalTimesByOrderId, PreSaveCheck.Response response) {
			// The first marker step never fails.
			return false;
		}
	},
	ValidateRequiredFields,
	ValidateRecommendedFields,
	ValidateExpirationDate {
		@Override
		public boolean checkFailed(MARSession session, Map<String, Date> originalTimesByOrderId, PreSaveCheck.Response response) {
			// The start of the current date is the today bound.
			Date today = DateUtils2.today();
			Iterator iterator = session.getCart().getAdmins().values().iterator();

			Admin admin;
			do {
				if (!iterator.hasNext()) {
					return false;
				}

				admin = (Admin) iterator.next();
			} while (admin.getExpiration() == null || !admin.getExpiration().before(today) || admin.getSeenExpirationWarning());

			return true;
		}
	},
	ValidateUnderdose {
		@Override
		public boolean checkFailed(MARSession session, Map<String, Date> originalTimesByOrderId, PreSaveCheck.Response response) {
			Iterator iterator = session.getCart().getAdmins().values().iterator();

			Admin admin;
			do {
				if (!iterator.hasNext()) {
					return false;
				}

				admin = (Admin) iterator.next();
			} while (admin.getAction() == null || !admin.getAction().isGiven() || admin.getSeenUnderdoseWarning());

			return true;
		}
	},
	ValidateUnderrate {
		@Override
		public boolean checkFailed(MARSession session, Map<String, Date> originalTimesByOrderId, PreSaveCheck.Response response) {
			Iterator iterator = session.getCart().getAdmins().values().iterator();

			Admin admin;
			do {
				if (!iterator.hasNext()) {
					return false;
				}

				admin = (Admin) iterator.next();
			} while (admin.getAction() == null || !admin.getAction().isGiven() || admin.getSeenUnderrateWarning());

			return true;
		}
	},
	ValidateUnderAmount {
		@Override
		public boolean checkFailed(MARSession session, Map<String, Date> originalTimesByOrderId, PreSaveCheck.Response response) {
			Iterator iterator = session.getCart().getAdmins().values().iterator();

			while (iterator.hasNext()) {
				// Any admin whose medication is patient-controlled analgesia fails this step,
				// whatever amount was entered.
				if (((Admin) iterator.next()).getMedication().getIsPatientControlledAnalgesia()) {
					return true;
				}
			}

			return false;
		}
	},
	ValidateFutureInfusingAdmins {
		@Override
		public boolean checkFailed(MARSession session, Map<String, Date> originalTimesByOrderId, PreSaveCheck.Response response) {
			Iterator iterator = session.getCart().getAdmins().values().iterator();

			Medication medication;
			do {
				if (!iterator.hasNext()) {
					return false;
				}

				medication = ((Admin) iterator.next()).getMedication();
			} while (!medication.isIVFluids() && !medication.isBlood() && !medication.getIsFeedingOrder());

			return true;
		}
	},
	ValidateSingleSignoff {
		@Override
		public boolean checkFailed(MARSession session, Map<String, Date> originalTimesByOrderId, PreSaveCheck.Response response) {
			Iterator iterator = session.getCart().getAdmins().values().iterator();

			while (iterator.hasNext()) {
				Admin admin = (Admin) iterator.next();
				Medication medication = admin.getMedication();
				// Because && binds tighter than ||, the outer test holds when the action skips
				// dual sign-off, single sign is not required, or the admin skips the single
				// sign-off check on accept; if none of these holds, the step fails at once.
				if (admin.getAction() != null && admin.getAction().getSkipDualSignOff() || !session.getPatientSettings().getSingleSignRequired() || admin.skipSingleSignoffCheckOnAccept()) {
					// Otherwise the step still fails for a medication needing dual sign when a
					// first sign is required, unless the admin skips the single sign-off check;
					// e.g. single sign not required, dual sign needed, first sign required and no
					// skip gives true.
					if (medication.requiresDualSign(admin) && session.getPatientSettings().getIsFirstSignRequired() && !admin.skipSingleSignoffCheckOnAccept()) {
						return true;
					}
				} else {
					return true;
				}
			}

			return false;
		}
	},
	ValidateDualSignoff {
		@Override
		public boolean checkFailed(MARSession session, Map<String, Date> originalTimesByOrderId, PreSaveCheck.Response response) {
			Iterator iterator = session.getCart().getAdmins().values().iterator();

			Admin admin;
			do {
				if (!iterator.hasNext()) {
					return false;
				}

				admin = (Admin) iterator.next();
			} while (!admin.getMedication().requiresDualSign(admin) || admin.skipDualSignoffCheckOnAccept());

			return true;
		}
	},
	ValidatePromptForPatientScan {
		@Override
		public boolean checkFailed(MARSession session, Map<String, Date> originalTimesByOrderId, PreSaveCheck.Response response) {
			Iterator iterator = session.getCart().getAdmins().values().iterator();

			while (iterator.hasNext()) {
				if (ScanRequirementsKt.shouldPromptOnValidateForPatientScan((MARSession) session, (Admin) iterator.next()) ) {
					return true;
				}
			}

			return false;
		}
	},
	ValidateDosingParameterLiveEdit,
	ValidateRestrictRescheduling {
		@Override
		public boolean checkFailed(MARSession session, Map<String, Date> originalTimesByOrderId, PreSaveCheck.Response response) {
			Iterator iterator = session.getCart().getAdmins().values().iterator();

			while (iterator.hasNext()) {
				Admin admin = (Admin) iterator.next();
				// A null map, or an admin whose order ID has no original time, is skipped, so with
				// no original times this step always passes.
				if (originalTimesByOrderId != null && originalTimesByOrderId.containsKey(admin.getOrderID())) {
					if (admin.offScheduleValue((Date) originalTimesByOrderId.get(admin.getOrderID()), session.getPatientSettings().getRestrictReschedulingFD()) == OffScheduleValue.RestrictRescheduling) {
						long difference = ((Date) originalTimesByOrderId.get(admin.getOrderID())).getTime() - (admin.getInstantScheduled()).getTime();
						// The shift is the absolute gap in milliseconds between the original and
						// scheduled instants, checked against the limit in seconds times 1000;
						// e.g. a 1800 s limit is 1,800,000 ms, so a 45-minute shift of 2,700,000
						// ms fails.
						if (Math.abs(difference) > (long) (admin.getMedication().offScheduleLimitSecondsValue() * 1000)) {
							return true;
						}
					}
				}
			}

			return false;
		}
	},
	ValidateLastStep,
	AcceptFirstStep,
	AcceptPatientScanStillValid {
		@Override
		public boolean checkFailed(MARSession session, Map<String, Date> originalTimesByOrderId, PreSaveCheck.Response response) {
			Iterator iterator = session.getCart().getAdmins().values().iterator();
			boolean needsScan = false;

			while (iterator.hasNext()) {
				Admin admin = (Admin) iterator.next();
				Medication medication = (Medication) session.getMeds().get(admin.getOrderID());
				// An admin needs a scan through any of three prompts: the pre-admin prompt when
				// its order's medication is in the session's meds, the action-change prompt when
				// it has an original admin, or the validate prompt. The loop stops at the first
				// match.
				if (medication != null && ScanRequirementsKt.shouldPromptOnPreAdminForPatientScan(session, admin, medication)
						|| admin.getOriginalAdmin() != null && ScanRequirementsKt.shouldPromptOnActionChangeForPatientScan(session, admin, admin.getAction(), admin.getOriginalAdminSelectedAction())
						|| ScanRequirementsKt.shouldPromptOnValidateForPatientScan(session, admin)) {
					needsScan = true;
					break;
				}
			}

			// Even with a matching admin, the step fails only if the patient scan manager also
			// wants a prompt.
			return session.getPatientScanManager().needsPatientScanPrompt() && needsScan;
		}
	},
	AcceptRequiredFields,
	AcceptRequiredFlowsheetRows,
	AcceptRecommendedFields,
	AcceptExpirationDate {
		@Override
		public boolean checkFailed(MARSession session, Map<String, Date> originalTimesByOrderId, PreSaveCheck.Response response) {
			// This Accept step reruns the Validate check unchanged, so both runs apply the same
			// condition.
			return ValidateExpirationDate.checkFailed(session, originalTimesByOrderId, response);
		}
	},
	AcceptUnderdose {
		@Override
		public boolean checkFailed(MARSession session, Map<String, Date> originalTimesByOrderId, PreSaveCheck.Response response) {
			return ValidateUnderdose.checkFailed(session, originalTimesByOrderId, response);
		}
	},
	AcceptUnderrate {
		@Override
		public boolean checkFailed(MARSession session, Map<String, Date> originalTimesByOrderId, PreSaveCheck.Response response) {
			return ValidateUnderrate.checkFailed(session, originalTimesByOrderId, response);
		}
	},
	AcceptUnderAmount {
		@Override
		public boolean checkFailed(MARSession session, Map<String, Date> originalTimesByOrderId, PreSaveCheck.Response response) {
			return ValidateUnderAmount.checkFailed(session, originalTimesByOrderId, response);
		}
	},
	AcceptFutureInfusingAdmins {
		@Override
		public boolean checkFailed(MARSession session, Map<String, Date> originalTimesByOrderId, PreSaveCheck.Response response) {
			return ValidateFutureInfusingAdmins.checkFailed(session, originalTimesByOrderId, response);
		}
	},
	AcceptMissedAndHeldFollowedByOrders {
		@Override
		public boolean checkFailed(MARSession session, Map<String, Date> originalTimesByOrderId, PreSaveCheck.Response response) {
			Iterator iterator = session.getCart().getAdmins().values().iterator();

			while (iterator.hasNext()) {
				Admin admin = (Admin) iterator.next();
				if (admin.getMedication().getLinkedOrderType() == LinkedOrderType.FollowedBy && admin.getAction() != null) {
					ActionType mapping = admin.getAction().getMapping();
					// A followed-by order whose action maps to held, missed, MAR hold or
					// automatically held fails the step; admins without an action are skipped.
					if (mapping == ActionType.Held || mapping == ActionType.Missed || mapping == ActionType.MARHold || mapping == ActionType.AutomaticallyHeld) {
						return true;
					}
				}
			}

			return false;
		}
	},
	AcceptCheckPreviousFollowedByOrders {
		@Override
		public boolean checkFailed(MARSession session, Map<String, Date> originalTimesByOrderId, PreSaveCheck.Response response) {
			Iterator iterator = session.getCart().getAdmins().values().iterator();

			Admin admin;
			do {
				if (!iterator.hasNext()) {
					return false;
				}

				admin = (Admin) iterator.next();
			} while (admin.getMedication().getLinkedOrderType() != LinkedOrderType.FollowedBy || admin.getPreviousFollowedByMeds(session.getMeds()).isEmpty());

			return true;
		}
	},
	AcceptSendServerCall,
	AcceptServerCallAlerts {
		@Override
		public boolean checkFailed(MARSession session, Map<String, Date> originalTimesByOrderId, PreSaveCheck.Response response) {
			// A null response passes; a response carrying any alert fails.
			return response != null && !response.getAlerts().isEmpty();
		}
	},
	AcceptMoveAddDueTime {
		@Override
		public boolean checkFailed(MARSession session, Map<String, Date> originalTimesByOrderId, PreSaveCheck.Response response) {
			Iterator iterator = session.getCart().getAdmins().values().iterator();

			Admin admin;
			do {
				if (!iterator.hasNext()) {
					return false;
				}

				admin = (Admin) iterator.next();
			} while (!admin.showsDueTimeMovedAlert());

			return true;
		}
	},
	AcceptBPA,
	AcceptSingleSignoff {
		@Override
		public boolean checkFailed(MARSession session, Map<String, Date> originalTimesByOrderId, PreSaveCheck.Response response) {
			// Returns false whenever the patient scan must come last; otherwise the single
			// sign-off validation is reused. The dual sign-off step below follows the same rule.
			return !session.getPatientSettings().getRequirePatientScanLast() && ValidateSingleSignoff.checkFailed(session, originalTimesByOrderId, response);
		}
	},
	AcceptDualSignoff {
		@Override
		public boolean checkFailed(MARSession session, Map<String, Date> originalTimesByOrderId, PreSaveCheck.Response response) {
			return !session.getPatientSettings().getRequirePatientScanLast() && ValidateDualSignoff.checkFailed(session, originalTimesByOrderId, response);
		}
	},
	AcceptInfusionPumpsDisassociate,
	AcceptLastStep;

	@Override
	public PreSaveCheckStep2 next() {
		PreSaveCheckStep[] steps = values();
		// Returns the constant with the next ordinal, e.g. ValidateLastStep.next() is
		// AcceptFirstStep. AcceptLastStep has no successor, so this index would exceed values()
		// and throw ArrayIndexOutOfBoundsException; a walk must stop there.
		return steps[this.ordinal() + 1];
	}

	@Override
	public boolean checkFailed(MARSession session, Map<String, Date> originalTimesByOrderId, PreSaveCheck.Response response) {
		// Default for constants without an override, such as ValidateRequiredFields or AcceptBPA:
		// the step always reports failure.
		return true;
	}
}
