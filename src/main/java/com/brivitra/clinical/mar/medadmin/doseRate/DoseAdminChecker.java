/*
 * Runs the dose and rate validation steps for a medication administration, where each step
 * compares the entered Dose and Rate with the admin's order, the patient settings and the scan
 * data. A step reports its outcome only through the DoseCheckListener, either at once or later
 * from an alert callback or an asynchronous service call, by calling onCheckPassed,
 * onAllChecksPassed, onCheckFailed or onModeSelected. The build methods assemble fixed lists of
 * steps into CheckGroup objects for the different entry paths, such as scan, accept, pending and
 * override. Every step shares the admin, session, host and listener given to the constructor. A
 * step that shows an alert replaces the single alert field, which is the only alert dismissAlert
 * can reach. Several steps work on either the dose or the rate depending on the isDose flag, and
 * the flipped and blank-field steps invert that flag so they act on the opposite field.
 */
package com.brivitra.clinical.mar.medadmin.doseRate;

import android.text.TextUtils;

import com.brivitra.android.EpicApplication;
import com.brivitra.clinical.alerts.AlertManager;
import com.brivitra.clinical.alerts.AlertResultCallback;
import com.brivitra.clinical.alerts.administration.ConfirmAlert;
import com.brivitra.clinical.alerts.dialogs.ManualEditAlert;
import com.brivitra.clinical.alerts.dialogs.PartialPackageWrongDoseAlert;
import com.brivitra.clinical.alerts.dialogs.ScannedDoseAlert;
import com.brivitra.clinical.alerts.dialogs.TextAlert;
import com.brivitra.clinical.alerts.dialogs.WrongDoseAlert;
import com.brivitra.clinical.mar.MarStrings;
import com.brivitra.clinical.mar.medadmin.CombineOption;
import com.brivitra.clinical.mar.services.AdminDoseDetails;
import com.brivitra.clinical.mar.services.CalcDoseFromRate;
import com.brivitra.clinical.mar.services.CalcRateFromDose;
import com.brivitra.clinical.mar.services.CheckCumulativeDose;
import com.brivitra.clinical.mar.services.CumulativeDoseAlert;
import com.brivitra.clinical.mar.services.DoseRecalculation;
import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.clinical.model.mar.Action;
import com.brivitra.clinical.model.mar.AdditionalInfo;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.AdminFieldType;
import com.brivitra.clinical.model.mar.AdminScannedBarcode;
import com.brivitra.clinical.model.mar.AlertModel;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.clinical.model.mar.AlertSeverity;
import com.brivitra.clinical.model.mar.CategoryMeasurable;
import com.brivitra.clinical.model.mar.Dose;
import com.brivitra.clinical.model.mar.IMarHost;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.mar.MarRequirementSettings;
import com.brivitra.clinical.model.mar.OrderAttribute;
import com.brivitra.clinical.model.mar.Rate;
import com.brivitra.clinical.model.services.SaveAlt;
import com.brivitra.communication.CallContext;
import com.brivitra.communication.Command;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.core.GenericCategory;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.model.CategoryValue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The check steps are inner classes, so each one reads admin, session, host and listener directly
 * and writes the shared alert field.
 */
public class DoseAdminChecker {
    HaikuActivity context;
    MARSession session;
    Admin admin;
    /**
     * Holds the alert manager most recently created by any step, including the nested service
     * callbacks. Each new alert replaces the previous one.
     */
    public AlertManager alert;
    /**
     * Receives every step outcome. No step returns a value, so this listener is the only channel
     * for results.
     */
    DoseCheckListener listener;
    BaseFragment host;

    /**
     * The host must implement IMarHost and its context must be the activity type stored in
     * context; otherwise the casts below throw ClassCastException at construction.
     */
    public DoseAdminChecker(BaseFragment host, Admin admin, DoseCheckListener listener) {
        this.context = (HaikuActivity) host.getContext();
        this.session = ((IMarHost) host).getSession();
        this.host = host;
        this.admin = admin;
        this.listener = listener;
    }

    /**
     * Turns the result of a rate-from-dose call (isDose true) or a dose-from-rate call (isDose
     * false) into a listener outcome. A transport error shows an alert whose dismissal fails the
     * check. An error text in the response shows a message and then passes with the calculated
     * field left empty. An empty recalculated value ends all checks unchanged. Otherwise the
     * calculation text is shown and the check passes with the recalculated amount and unit.
     */
    private void handleCalculation(final boolean isDose, Command<? extends AdminDoseDetails, ? extends DoseRecalculation> command, final Dose dose, final Rate rate) {
        if (command.hasError()) {
            alert = createDismissAlert();
            alert.enqueueAlert(new TextAlert(context, command.getError().getErrorMessage(), command.getError().getErrorTitle()));
        }
        else if (!TextUtils.isEmpty(command.getResponse().getError())) {
            alert = new AlertManager(context, new AlertResultCallback() {
                @Override
                public void notifyAlertResult(AlertResult alertResult, AlertModel alertModel, List<AlertModel> list) {
                    if (isDose)
                        listener.onCheckPassed(dose, new Rate());
                    else
                        listener.onCheckPassed(new Dose(), rate);
                }
            });
            alert.enqueueAlert(new TextAlert(context, command.getResponse().getError(), context.getString(MarStrings.mar_alert_title)));
        }
        else {
            final String recalculatedValue = command.getResponse().getRecalculatedValue();
            // The unit is looked up in the system dose-unit list by the unit name the service
            // returned, before the code checks whether any value came back.
            final CategoryValue category = session.getSystemSettings().getDoseUnits().getCategory(command.getResponse().getRecalculatedUnit());
            // An empty recalculated value means there is nothing to fill in, so all remaining
            // checks are reported passed with the inputs as entered.
            if (TextUtils.isEmpty(recalculatedValue))
                listener.onAllChecksPassed(dose, rate);
            else if (isDose) {
                alert = new AlertManager(context, new AlertResultCallback() {
                    @Override
                    public void notifyAlertResult(AlertResult alertResult, AlertModel alertModel, List<AlertModel> list) {
                        // The callback ignores which result the alert returned. For example, a
                        // returned value of "50" passes the entered dose together with new
                        // Rate("50", category).
                        listener.onCheckPassed(dose, new Rate(recalculatedValue, category));
                    }
                });
                alert.enqueueAlert(new TextAlert(context, command.getResponse().getCalculation(), context.getString(MarStrings.rate_recalculated_title)));
            } else {
                // Only the recalculated-dose branch notifies startChecks, and it does so before
                // the alert is shown, not from the alert's callback.
                listener.startChecks();
                alert = new AlertManager(context, new AlertResultCallback() {
                    @Override
                    public void notifyAlertResult(AlertResult alertResult, AlertModel alertModel, List<AlertModel> list) {
                        // The recalculated dose replaces the entered one while the entered rate is
                        // kept unchanged.
                        listener.onCheckPassed(new Dose(recalculatedValue, category), rate);
                    }
                });
                alert.enqueueAlert(new TextAlert(context, command.getResponse().getCalculation(), context.getString(MarStrings.dose_recalculated_title)));
            }
        }
    }

    /**
     * Every wrong-dose alert shown by the ordered-value and unit checks uses
     * PartialPackageAlertCallback, so cancel, override and partial-package choices are handled the
     * same way.
     */
    private AlertManager newDoseAlert(Dose dose, Rate rate) {
        return new AlertManager(context, new PartialPackageAlertCallback(dose, rate));
    }

    /**
     * Supplies the order's dose or rate, whose lower bound and range drive the amount check and
     * the scanned-edit check.
     */
    private CategoryMeasurable getOrderedMeasurable(boolean isDose) {
        return isDose ? admin.getMedication().getOrdered(AdminFieldType.Dose, admin) : admin.getMedication().getOrdered(AdminFieldType.Rate, admin);
    }

    /**
     * Only this group starts with the pending-dose and direct-accept steps, and only it passes
     * true to BlankDoseRateCheck. So only here can the medication's default-blank setting leave
     * the rate empty instead of calculating it.
     */
    CheckGroup buildPreAdminScanSteps() {
        return new CheckGroup("PreAdminScan", true, new DoseCheckStep[] {
                new PendingDoseCheck(),
                new DirectAcceptCheck(),
                new AmountRequiredCheck(),
                new UnitMismatchCheck(),
                new OverOrderedCheck(),
                new BlankDoseRateCheck(true),
                new FlippedOverOrderedCheck()});
    }

    /**
     * The scan group begins with DuplicateScanCheck. It uses UnitCategoryCheck, whose mismatch
     * alert can only fail the check, in place of UnitMismatchCheck, whose alert can be overridden.
     */
    CheckGroup buildScanSteps() {
        return new CheckGroup("Scan", true, new DoseCheckStep[] {
                new DuplicateScanCheck(),
                new AmountRequiredCheck(),
                new UnitCategoryCheck(),
                new OverOrderedCheck(),
                new CumulativeDoseCheck(),
                new BlankDoseRateCheck(),
                new FlippedOverOrderedCheck() });
    }

    /**
     * The accept path runs only the under-ordered comparison.
     */
    CheckGroup buildAcceptSteps() {
        return new CheckGroup("Accept", false, new DoseCheckStep[] {
                new UnderOrderedCheck() });
    }

    /**
     * Appends the scanned-dose edit step to a list the caller builds. Where it lands depends on
     * what the caller has already added.
     */
    void addScannedDoseCheck(List<DoseCheckStep> steps) {
        steps.add(new ScannedDoseEditCheck());
    }

    /**
     * The pending group lists ScannedDoseEditCheck right after the amount check, ahead of the unit
     * and ordered-value steps.
     */
    CheckGroup buildPendingSteps() {
        return new CheckGroup(false, new DoseCheckStep[] {
            new AmountRequiredCheck(),
            new ScannedDoseEditCheck(),
            new UnitMismatchCheck(),
            new OverOrderedCheck(),
            new CumulativeDoseCheck(),
            new BlankDoseRateCheck(),
            new FlippedOverOrderedCheck() });
    }

    /**
     * Unlike the pending and no-scan groups, this group has no blank-field calculation step and no
     * flipped check, but it does include the under-ordered comparison.
     */
    CheckGroup buildSimpleSteps() {
        return new CheckGroup(false, new DoseCheckStep[] {
                new AmountRequiredCheck(),
                new UnitMismatchCheck(),
                new OverOrderedCheck(),
                new UnderOrderedCheck(),
                new CumulativeDoseCheck() });
    }
    CheckGroup buildNoScanSteps() {
        return new CheckGroup(false, new DoseCheckStep[] {
                new AmountRequiredCheck(),
                new UnitMismatchCheck(),
                new OverOrderedCheck(),
                new BlankDoseRateCheck(),
                new CumulativeDoseCheck(),
                new FlippedOverOrderedCheck() });
    }

    /**
     * Contains both the over- and under-ordered checks but no flipped check, so only the field
     * named by isDose is compared with the order.
     */
    CheckGroup buildOverrideSteps() {
        return new CheckGroup(false, new DoseCheckStep[] {
                new AmountRequiredCheck(),
                new UnitMismatchCheck(),
                new OverOrderedCheck(),
                new UnderOrderedCheck(),
                new BlankDoseRateCheck(),
                new CumulativeDoseCheck() });
    }

    CheckGroup buildCumulativeSteps() {
        return new CheckGroup("Cumulative", false, new DoseCheckStep[] {
                new CumulativeDoseCheck() });
    }
    /**
     * The unpend group skips the amount and cumulative checks and begins with the unit comparison.
     */
    CheckGroup buildAdminUnpendSteps() {
        return new CheckGroup("AdminUnpend", false, new DoseCheckStep[] {
                new UnitMismatchCheck(),
                new OverOrderedCheck(),
                new BlankDoseRateCheck(),
                new FlippedOverOrderedCheck() });
    }

    /**
     * Builds an alert manager for any activity and callback. Several steps create their alerts
     * through this method rather than calling the constructor directly.
     */
    AlertManager createAlert(HaikuActivity h, AlertResultCallback callback) {
        return new AlertManager(h, callback);
    }

    /**
     * Every result of an alert built here, including a plain acknowledgement, ends with
     * onCheckFailed. That makes it the choice for blocking errors.
     */
    public AlertManager createDismissAlert() {
        return new AlertManager(context, new AlertResultCallback() {
            @Override
            public void notifyAlertResult(AlertResult alertResult, AlertModel alertModel, List<AlertModel> list) {
                listener.onCheckFailed();
            }
        });
    }

    /**
     * Does nothing before any step has created an alert. Otherwise it dismisses only the most
     * recent one.
     */
    public void dismissAlert() {
        if (alert != null) {
            alert.dismissAll();
        }
    }

    /**
     * Handles the result of a wrong-dose alert for one dose and rate pair. Cancel records the
     * alert through SaveAlt and then fails. Override passes the values as entered. Partial package
     * rewrites the admin as a partial package. Any other result calls no listener method.
     */
    private class PartialPackageAlertCallback implements AlertResultCallback {
        private final Dose dose;
        private final Rate rate;

        public PartialPackageAlertCallback(Dose dose, Rate rate) {
            this.dose = dose;
            this.rate = rate;
        }

        /**
         * Keeps the entered amount as the admin's scanned dose and flags the admin as a partial
         * package, then ends all checks with a dose that has an empty amount but the entered unit.
         * For example, an entered 2.5 stores 2.5 on the admin and passes Dose("", unit).
         */
        public void applyPartialPackage() {
            admin.setMostRecentDoseChangeFromScan(true);
            admin.setScannedOrDefaultDose(dose.getAmount());
            admin.setIsPartialPackage(true);
            listener.onAllChecksPassed(new Dose("", dose.getCategoryUnit()), rate);
        }

        @Override
        public void notifyAlertResult(AlertResult alertResult, AlertModel alertModel, List<AlertModel> list) {
            if (alertResult == AlertResult.Cancel) {
                // The cancelled alert model is saved to the server before the check fails, so the
                // cancellation is recorded. A save error shows its own alert instead, and
                // dismissing that alert also fails the check.
                SaveAlt.getFacadeService(((EpicApplication)context.getApplicationContext()).getEpicConnection(), alertModel, session.getMarState(), null).beginExecute(host, new ServiceCallback<SaveAlt.Request, SaveAlt.Response, CallContext>() {
                    @Override
                    public void didFinish(CallContext
                                                  callContext, Command<SaveAlt.Request, SaveAlt.Response> saveAltCommand) {
                        if (saveAltCommand.hasError()) {
                            alert = createDismissAlert();
                            alert.enqueueAlert(new TextAlert(context, saveAltCommand.getError().getErrorMessage(), saveAltCommand.getError().getErrorTitle()));
                        } else {
                            listener.onCheckFailed();
                        }
                    }
                });
            } else if (alertResult == AlertResult.Override) {
                listener.onCheckPassed(dose, rate);
            } else if (alertResult == AlertResult.PartialPackage) {
                // The order ID is attached to the alert model before the model may be stored on
                // the admin.
                alertModel.addOrderID(admin.getOrderID());
                // The alert model is stored on the admin only when the server reports at least the
                // given version. The partial package is applied either way.
                if (((EpicApplication)context.getApplicationContext()).getEpicConnection().getServerInfo().versionIsAtLeast("8.3"))
                    admin.addAlert(alertModel);
                applyPartialPackage();
            }
        }
    }

    /**
     * Settles a disagreement between a pending or dispensed admin's dose and the dose read by its
     * most recent scan.
     */
    class PendingDoseCheck implements DoseCheckStep {

        @Override
        public void check(Action action, Date date, final Dose dose, final Rate rate, boolean stepOrder, boolean skip1, boolean skip2) {
            boolean isPending = admin.isPendingOrDispensed();
            boolean doseEqualsScannedDose = admin.adminDoseMatchesMostRecentScanDose(session);

            // scanned data whose dose differs from the original admin's dose
            boolean doseChanged = (!admin.getIsPartialPackage() && admin.isAllDataFromScan()) && admin.getOriginalAdmin() != null && !admin.getOriginalAdmin().getDose().equals(admin.getDose());
            // The choice alert appears only when the admin is pending, its dose was not changed by
            // a full non-partial scan, and it still differs from the latest scanned dose. For
            // example, a pending admin with dose 10 whose last scan read 5 shows the alert.
            if (isPending && !doseChanged && !doseEqualsScannedDose) {
                alert = new AlertManager(context, new AlertResultCallback() {
                    @Override
                    public void notifyAlertResult(AlertResult alertResult, AlertModel alertModel, List<AlertModel> list) {
                        // Primary adopts the scanned dose. Secondary restores the original dose
                        // and clears the pre-admin scan. Both pass the admin's resulting dose
                        // rather than the dose parameter. Cancel fails, and any other result calls
                        // no listener method.
                        if (alertResult == AlertResult.CustomChoicePrimary) {
                            admin.setDoseEqualToScannedDose(session);
                            listener.onCheckPassed(admin.getDose(), rate);
                        } else if (alertResult == AlertResult.CustomChoiceSecondary) {
                            admin.setDoseEqualToOriginalDose();
                            listener.clearPreAdminScan();
                            listener.onCheckPassed(admin.getDose(), rate);
                        } else if (alertResult == AlertResult.Cancel)
                            listener.onCheckFailed();
                    }
                });
                alert.enqueueAlert(new ScannedDoseAlert(context, admin, session, ((EpicApplication) context.getApplicationContext()).getEpicConnection().getServerInfo()));
            } else if (isPending && action != null && action.isGiven()) {
                listener.onCheckPassed(admin.getDose(), rate);
            } else
                listener.onCheckPassed(dose, rate);
        }
    }

    /**
     * Each implementation here reports only through the listener, either at once or from an alert
     * or service callback. The implementations name the last two flags skip1 and skip2;
     * OverOrderedCheck forwards skip1 to its alert, and DirectAcceptCheck reads skip2.
     */
    public interface DoseCheckStep {
        void check(final Action action, final Date date, final Dose dose, final Rate rate, boolean isDose, boolean strictMode, boolean directAccept);
    }

    /**
     * Shows the overridable wrong-dose alert when the value is below the order and a reason is
     * required. Otherwise the check passes unchanged.
     */
    public class UnderOrderedCheck implements DoseCheckStep {
        /**
         * The medication's own default different rate wins when it is set; otherwise the patient
         * setting is used. The admin's action value is compared with whichever one applies.
         */
        private boolean isDifferentRateDefault() {
            if (TextUtils.isEmpty(admin.getMedication().getDefaultDifferentRate()))
                return admin.getAction().getValue().equals(session.getPatientSettings().getDefaultDifferentRate());
            else
                return admin.getAction().getValue().equals(admin.getMedication().getDefaultDifferentRate());
        }

        /**
         * A medication with suppressed dose-rate alerts never needs a reason. When the server
         * lacks the capability, the patient setting decides alone.
         */
        private boolean requiresWrongDoseReason() {
            if (admin.getMedication().shouldSuppressDoseRateAlerts())
                return false;
            if (!context.getEpicConnection().getServerInfo().hasCapability(HaikuCapability.ROVER_DEFAULT_DIFFERENT_RATE_CAPABILITY))
                return session.getPatientSettings().getRequireWrongDoseReason();
            else {
                // This local is true when the action value is absent from the override-exclude
                // map.
                boolean actionIsInOverrideExcludeActions = !session.getPatientSettings().getOverrideExcludeActions().containsKey(admin.getAction().getValue());
                boolean defaultDifferentRate = isDifferentRateDefault();
                // Example: with the capability present and reasons required, an action that is in
                // the exclude map and differs from the default different rate needs no reason.
                return session.getPatientSettings().getRequireWrongDoseReason() && (actionIsInOverrideExcludeActions || defaultDifferentRate);
            }
        }

        @Override
        public void check(final Action action, final Date date, final Dose dose, final Rate rate, boolean isDose, boolean skip1, boolean skip2) {
            CategoryMeasurable checkMeasurable = isDose ? dose : rate;
            AdminFieldType current = isDose ? AdminFieldType.Dose : AdminFieldType.Rate;

            // Differs from the over-ordered alert only in passing false where that check passes
            // skip1, and false as its final argument where that check passes true.
            if (admin.getMedication().isUnderOrderedValue(current, isDose ? dose : rate, admin) && requiresWrongDoseReason()) {
                alert = newDoseAlert(dose, rate);
                alert.enqueueAlert(new PartialPackageWrongDoseAlert(context, session.getPatientSettings(), session.getSystemSettings(),
                        admin, isDose, false, checkMeasurable, false));
            } else {
                listener.onCheckPassed(dose, rate);
            }
        }
    }

    /**
     * Same shape as the under-ordered check, but for values above the order. Suppression and the
     * patient reason setting are tested inline rather than through a helper.
     */
    class OverOrderedCheck implements DoseCheckStep {
        @Override
        public void check(final Action action, final Date date, final Dose dose, final Rate rate, boolean isDose, boolean skip1, boolean skip2) {
            CategoryMeasurable checkMeasurable = isDose ? dose : rate;
            AdminFieldType current = isDose ? AdminFieldType.Dose : AdminFieldType.Rate;

            if (admin.getMedication().isOverOrderedValue(current, isDose ? dose : rate, admin) && !admin.getMedication().shouldSuppressDoseRateAlerts() &&
                    session.getPatientSettings().getRequireWrongDoseReason()) {
                alert = newDoseAlert(dose, rate);
                alert.enqueueAlert(new PartialPackageWrongDoseAlert(context, session.getPatientSettings(), session.getSystemSettings(),
                        admin, isDose, skip1, checkMeasurable, true));
            }
            else
                listener.onCheckPassed(dose, rate);
        }
    }

    /**
     * Runs the over-ordered check on the opposite field. With isDose true it checks the rate, so a
     * group listing both steps compares both dose and rate with the order.
     */
    class FlippedOverOrderedCheck implements DoseCheckStep {
        @Override
        public void check(final Action action, final Date date, final Dose dose, final Rate rate, boolean isDose, boolean skip1, boolean skip2) {
            new OverOrderedCheck().check(action, date, dose, rate, !isDose, skip1, skip2);
        }
    }

    /**
     * The medication decides whether the entered unit fits the order. A mismatch shows the
     * overridable wrong-dose alert only when reasons are required and alerts are not suppressed.
     */
    class UnitMismatchCheck implements DoseCheckStep {
        @Override
        public void check(final Action action, final Date date, final Dose dose, final Rate rate, boolean isDose, boolean skip1, boolean skip2) {
            AdminFieldType current = isDose ? AdminFieldType.Dose : AdminFieldType.Rate;
            CategoryMeasurable checkMeasurable = isDose ? dose : rate;

            if (admin.getMedication().hasUnitMismatch(current, isDose ? dose : rate, admin) && session.getPatientSettings().getRequireWrongDoseReason() &&
                    !admin.getMedication().shouldSuppressDoseRateAlerts()) {
                alert = newDoseAlert(dose, rate);
                alert.enqueueAlert(new WrongDoseAlert(context, session.getPatientSettings(), session.getSystemSettings(),
                        admin, isDose, checkMeasurable));
            }
            else {
                listener.onCheckPassed(dose, rate);
            }
        }
    }

    /**
     * Compares the entered unit directly with the admin's dose or rate unit. A mismatch shows an
     * alert whose dismissal fails the check, so it cannot be overridden. When there is no ordered
     * unit, the check always passes.
     */
    public class UnitCategoryCheck implements DoseCheckStep {
        @Override
        public void check(Action action, Date date, final Dose dose, final Rate rate, boolean isDose, boolean skip1, boolean skip2) {
            GenericCategory dosage = isDose ? dose.getCategoryUnit() : rate.getCategoryUnit();
            CategoryValue orderedDosage = isDose ? admin.getDoseUnit() : admin.getRateUnit();

            if (orderedDosage != null && (dosage == null || !dosage.equals(orderedDosage)) && session.getPatientSettings().getRequireWrongDoseReason()) {
                String title = context.getString(isDose ? MarStrings.dose_unit_mismatch_title : MarStrings.rate_unit_mismatch_title);
                // The message fills in the entered unit, or the no-unit text when that unit is
                // null, followed by the ordered unit's title.
                String message = context.getString(isDose ? MarStrings.dose_unit_mismatch_message : MarStrings.rate_unit_mismatch_message,
                        dosage == null ? context.getString(MarStrings.no_unit) : dosage,
                        orderedDosage == null ? context.getString(MarStrings.no_unit) : orderedDosage.getTitle());
                alert = createDismissAlert();
                alert.enqueueAlert(new TextAlert(context, message, title));
            }
            else
                listener.onCheckPassed(dose, rate);
        }
    }

    /**
     * Asks the server whether this dose crosses a cumulative limit. The call runs only when the
     * action is null or given; any other action passes at once.
     */
    public class CumulativeDoseCheck implements DoseCheckStep {
        @Override
        public void check(final Action action, final Date date, final Dose dose, final Rate rate, boolean isDose, boolean skip1, boolean skip2) {
           if (action == null || action.isGiven()) {
               // Falls back to the admin's administered instant when the caller supplied no date.
               Date administeredDate = date != null ? date : admin.getInstantAdministered();
               CheckCumulativeDose.createCumulativeDoseCheckCall(((EpicApplication)context.getApplicationContext()).getEpicConnection(), dose, session, admin, administeredDate).beginExecute(host, new ServiceCallback<CheckCumulativeDose.Request, CheckCumulativeDose.Response, CallContext>() {
                   @Override
                   public void didFinish(CallContext callContext, Command<CheckCumulativeDose.Request, CheckCumulativeDose.Response> cumulativeDoseResponse) {
                       if (cumulativeDoseResponse.hasError()) {
                           alert = createDismissAlert();
                           alert.enqueueAlert(new TextAlert(context, cumulativeDoseResponse.getError().getErrorMessage(), cumulativeDoseResponse.getError().getErrorTitle()));
                       } else if (cumulativeDoseResponse.getResponse().getCumulativeDoseWarningData() == null || cumulativeDoseResponse.getResponse().getCumulativeDoseWarningData().isEmpty()) {
                           listener.onCheckPassed(dose, rate);
                       } else {
                           alert = createAlert(context, new AlertResultCallback() {
                               @Override
                               public void notifyAlertResult(AlertResult alertResult, AlertModel alertModel, List<AlertModel> list) {
                                   // Override accepts the dose. Cancel saves the whole list of
                                   // alert models, not a single model, before failing. Other
                                   // results call no listener method.
                                   if (alertResult == AlertResult.Override) {
                                       listener.onCheckPassed(dose, rate);
                                   } else if (alertResult == AlertResult.Cancel)
                                       SaveAlt.getFacadeService(((EpicApplication)context.getApplicationContext()).getEpicConnection(), null, session.getMarState(), list).beginExecute(host, new ServiceCallback<SaveAlt.Request, SaveAlt.Response, CallContext>() {
                                           @Override
                                           public void didFinish(CallContext callContext, Command<SaveAlt.Request, SaveAlt.Response> saveAltCommand) {
                                               if (saveAltCommand.hasError()) {
                                                   alert = createDismissAlert();
                                                   alert.enqueueAlert(new TextAlert(context, saveAltCommand.getError().getErrorMessage(), saveAltCommand.getError().getErrorTitle()));
                                               } else
                                                   listener.onCheckFailed();
                                           }
                                       });
                               }
                           });
                           alert.enqueueAlert(new CumulativeDoseAlert(context, cumulativeDoseResponse.getResponse(), session, admin));
                       }
                   }
               });
           }
           else
               listener.onCheckPassed(dose, rate);
        }
    }

    /**
     * When the scanned dose lacks an amount or unit, or the medication is patient-controlled
     * analgesia, this step decides how multiple scans combine and reports the choice through
     * onModeSelected instead of passing.
     */
    class DuplicateScanCheck implements DoseCheckStep {
        /**
         * Compares the getNdcCSN value of the last additional-info entry with every earlier entry.
         * For example, entries A, B, A yield true, while a list of one entry or fewer yields
         * false. Earlier entries whose value is null never match.
         */
        private boolean hasDuplicateScan() {
            ArrayList<AdditionalInfo> additionalInfoList = admin.getAdditionalInfo();

            if (additionalInfoList.size() > 1) {
                AdditionalInfo scanInfo = additionalInfoList.get(additionalInfoList.size() - 1);
                List<AdditionalInfo> previousInfoList = additionalInfoList.subList(0, additionalInfoList.size() - 1);

                for (AdditionalInfo previousInfo : previousInfoList) {
                    if (previousInfo.getNdcCSN() != null && previousInfo.getNdcCSN().equals(scanInfo.getNdcCSN())) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * The message mentions duration only when the first scan counted more than one package and
         * the duration field is not hidden.
         */
        private void showQuantityAlert() {
            String message = admin.getFirstScannedPackageCount() > 1 &&
                    admin.getFieldRequirements(new MarRequirementSettings(session, admin.getRoute())).getDuration() != DataRequirement.Hidden ?
                    context.getString(MarStrings.scanned_quantity_duration_message, admin.getMedication().getName()) :
                    context.getString(MarStrings.scanned_quantity_message, admin.getMedication().getName());

            String title = context.getString(MarStrings.mar_alert_title);

            TextAlert quantityAlert = new TextAlert(context, message, title);

            AlertResultCallback quantityAlertCallback = new AlertResultCallback() {
                @Override
                public void notifyAlertResult(AlertResult alertResult, AlertModel
                        alertModel, List<AlertModel> list) {
                    // A null validity (no duplicate question was asked) and a yes answer both lead
                    // to Combine. Only an explicit no keeps the original.
                    boolean discardOriginal = admin.areDuplicateScansValid() != null && !admin.areDuplicateScansValid();
                    listener.onModeSelected(admin.getDose(), admin.getRate(), discardOriginal ? CombineOption.KeepOriginal : CombineOption.Combine);
                }
            };

            alert = createAlert(context, quantityAlertCallback);
            alert.enqueueAlert(quantityAlert);
        }

        /**
         * Stores the yes/no answer on the admin before the quantity alert appears, so that alert's
         * callback can read it. Because check asks only while the answer is null, the question is
         * not repeated.
         */
        private void askDuplicateScans() {
            final ConfirmAlert duplicateScannedAlert = new ConfirmAlert(context);

            AlertResultCallback duplicateScannedAlertCallback = new AlertResultCallback() {
                @Override
                public void notifyAlertResult(AlertResult alertResult, AlertModel
                        alertModel, List<AlertModel> list) {
                    admin.setDuplicateScansValid(alertResult == AlertResult.Yes);
                    showQuantityAlert();
                }
            };

            alert = createAlert(context, duplicateScannedAlertCallback);
            alert.enqueueAlert(duplicateScannedAlert);
        }

        /**
         * Patient-controlled analgesia always keeps the original dose, after an important-severity
         * notice.
         */
        private void showPcaAlert() {
            String message = context.getString(MarStrings.pca_scan_message, admin.getMedication().getName());
            String title = context.getString(MarStrings.pca_scan_title);


            TextAlert pcaAlert = new TextAlert(context, message, title, AlertSeverity.Important);

            AlertResultCallback pcaAlertCallback = new AlertResultCallback() {
                @Override
                public void notifyAlertResult(AlertResult alertResult, AlertModel
                        alertModel, List<AlertModel> list) {
                    listener.onModeSelected(admin.getDose(), admin.getRate(), CombineOption.KeepOriginal);
                }
            };

            alert = createAlert(context, pcaAlertCallback);
            alert.enqueueAlert(pcaAlert);
        }

        @Override
        public void check(final Action action, final Date date, final Dose dose, final Rate rate, boolean isDose, boolean skip1, boolean skip2) {
            // A complete scanned dose on a medication that is not patient-controlled analgesia
            // passes without any alert.
            if (dose == null || dose.getAmount() == null || dose.getCategoryUnit() == null || admin.getMedication().getIsPatientControlledAnalgesia()) {

                // Branch order sets priority: suppression fails outright, then a dispense-check
                // barcode on a multi-package dispense combines without asking, then PCA, then
                // mixtures, then an unanswered duplicate, and finally the plain quantity alert.
                if (admin.getMedication().shouldSuppressDoseRateAlerts()) {
                    listener.onCheckFailed();
                } else if (admin.isDispensedInMultiplePackages() && admin.isDispenseCheckBarcodeScanned() == AdminScannedBarcode.DispenseCheckBarcode) {
                    listener.onModeSelected(admin.getDose(), admin.getRate(), CombineOption.Combine);
                } else if (admin.getMedication().getIsPatientControlledAnalgesia()) {
                    showPcaAlert();
                } else if (admin.getMedication().isMixture()) {
                    showQuantityAlert();
                } else if (hasDuplicateScan() && admin.areDuplicateScansValid() == null) {
                    askDuplicateScans();
                } else {
                    showQuantityAlert();
                }
            }
            else
                listener.onCheckPassed(dose, rate);
        }
    }

    /**
     * Blocks a non-positive, unit-less or ranged amount with an alert that fails the check. A
     * blank amount passes.
     */
    class AmountRequiredCheck implements DoseCheckStep {
        @Override
        public void check(final Action action, final Date date, final Dose dose, final Rate rate, boolean isDose, boolean skip1, boolean skip2) {
            // The dismiss alert is created up front, so it replaces the shared alert field even
            // when the check passes.
            alert = createDismissAlert();

            CategoryMeasurable checkMeasurable = isDose ? dose : rate;
            // A null amount is replaced by an empty string on the passed object itself, so later
            // steps see "" rather than null.
            if (checkMeasurable.getAmount() == null)
                checkMeasurable.setAmount("");
            double numerator = -1;
            try {
                // Only the text before the first hyphen is parsed, so "2-4" gives 2. "-5" gives an
                // empty string that fails to parse and leaves -1. Any unparsable text also leaves
                // -1 and therefore counts as non-positive.
                numerator = !TextUtils.isEmpty(checkMeasurable.getAmount()) ? Double.parseDouble(checkMeasurable.getAmount().split("-")[0]) : -1;
            } catch (NumberFormatException ignored) {
            }
            // a non-positive amount is only allowed when the ordered lower bound is zero
            boolean nonPositiveAmount = (getOrderedMeasurable(isDose).getLowerBound() == null
                    || ((Double) getOrderedMeasurable(isDose).getLowerBound()).doubleValue() != 0.0)
                    && (action == null || action.isGiven())
                    && !TextUtils.isEmpty(checkMeasurable.getAmount())
                    && (numerator <= 0);
            // The conditions are tested in this order. So when zero is not allowed, an amount of
            // "0" with no unit reports non-positive rather than a missing unit.
            if (nonPositiveAmount) {
                alert.enqueueAlert(new TextAlert(context, isDose ? MarStrings.dose_not_positive : MarStrings.rate_not_positive, MarStrings.mar_alert_title));
            } else if (!TextUtils.isEmpty(checkMeasurable.getAmount()) && checkMeasurable.getCategoryUnit() == null)
                alert.enqueueAlert(new TextAlert(context, isDose ? MarStrings.dose_unit_missing : MarStrings.rate_unit_missing, MarStrings.mar_alert_title));
            else if (checkMeasurable.isRange())
                alert.enqueueAlert(new TextAlert(context, isDose ? MarStrings.dose_range_not_allowed : MarStrings.rate_range_not_allowed, MarStrings.mar_alert_title));
            else
                listener.onCheckPassed(dose, rate);
        }
    }

    /**
     * Asks for a manual-edit reason when a fully scanned, non-partial dose has been edited and the
     * patient setting for the order's attribute requires one.
     */
    class ScannedDoseEditCheck implements DoseCheckStep {
        @Override
        public void check(final Action action, final Date date, final Dose dose, final Rate rate, boolean isDose, boolean skip1, boolean skip2) {
            double numeric;
            try {
                // A missing or unparsable scanned dose becomes Double.MAX_VALUE, and that value
                // suppresses the alert below.
                numeric = Double.parseDouble(admin.getScannedOrDefaultDose() != null ? admin.getScannedOrDefaultDose() : "");
            }
            catch (NumberFormatException e) {
                numeric = Double.MAX_VALUE;
            }

            // for a ranged order the alert is skipped while the dose stays within range and not above the scanned dose
            boolean showAlert = !admin.getIsPartialPackage() && admin.isAllDataFromScan() &&
                (admin.getMedication().getOrderAttribute() == OrderAttribute.CabinetOverride && session.getPatientSettings().getOverrideDoseRateEditCheck() ||
                    admin.getMedication().getOrderAttribute() != OrderAttribute.CabinetOverride && session.getPatientSettings().getRequireManualEditReason()) &&
                (getOrderedMeasurable(isDose).getLowerBound() == null || !getOrderedMeasurable(isDose).isRange() ||
                (!getOrderedMeasurable(isDose).hasInRange(dose) && !admin.getMedication().getAdjustedDose(admin).hasInRange(dose) || dose.getUpperBound().doubleValue() > numeric));

            // Example for a ranged order of 5 to 15 with a scanned dose of 10: an entered dose
            // whose upper bound is 12 is in range but above the scan, so the alert shows. One
            // whose upper bound is 8 and lies in range does not show it.
            if (numeric != Double.MAX_VALUE && showAlert) {
                alert = createAlert(context, new AlertResultCallback() {
                    @Override
                    public void notifyAlertResult(AlertResult alertResult, AlertModel alertModel, List<AlertModel> list) {
                        // Cancel saves this alert model before failing. Other results call no
                        // listener method.
                        if (alertResult == AlertResult.Override) {
                            listener.onCheckPassed(dose, rate);
                        } else if (alertResult == AlertResult.Cancel)
                            SaveAlt.getFacadeService(((EpicApplication)context.getApplicationContext()).getEpicConnection(), alertModel, session.getMarState(), null).beginExecute(host, new ServiceCallback<SaveAlt.Request, SaveAlt.Response, CallContext>() {
                                @Override
                                public void didFinish(CallContext callContext, Command<SaveAlt.Request, SaveAlt.Response> saveAltCommand) {
                                    if (saveAltCommand.hasError()) {
                                        alert = createDismissAlert();
                                        alert.enqueueAlert(new TextAlert(context, saveAltCommand.getError().getErrorMessage(), saveAltCommand.getError().getErrorTitle()));
                                    } else
                                        listener.onCheckFailed();
                                }
                            });
                    }
                });
                // The alert compares the admin's current dose with the entered dose.
                alert.enqueueAlert(new ManualEditAlert(context, session.getPatientSettings(), session.getSystemSettings(), admin, admin.getDose(), dose));
            }
            else
                listener.onCheckPassed(dose, rate);
        }
    }

    /**
     * Fills the field named by isDose from the other field. If the other field is empty, the
     * target is passed back empty. If the target field is hidden, all checks end with it empty.
     * Otherwise a server call calculates the target.
     */
    class BlankFieldCalcCheck implements DoseCheckStep {
        boolean allowDefault;

        public BlankFieldCalcCheck(boolean allowDefault) {
            this.allowDefault = allowDefault;
        }

        @Override
        public void check(final Action action, final Date date, final Dose dose, final Rate rate, boolean isDose, boolean skip1, boolean skip2) {
            if (!TextUtils.isEmpty(isDose ? rate.getAmount() : dose.getAmount())) {
                if (admin.getFieldRequirements(new MarRequirementSettings(session, admin.getRoute())).getRequirement(isDose ? AdminFieldType.Dose : AdminFieldType.Rate) == DataRequirement.Hidden) {
                    if (isDose)
                        listener.onAllChecksPassed(new Dose(), rate);
                    else
                        listener.onAllChecksPassed(dose, new Rate());
                } else if (!isDose) {
                    // With allowDefault set, a medication whose default is a blank rate and that
                    // is not rate-based skips the calculation and passes an empty rate.
                    if (allowDefault && admin.getMedication().getDefaultBlankDoseRate() && !admin.getMedication().isRateBasedDose())
                        listener.onCheckPassed(dose, new Rate());
                    else
                        CalcRateFromDose.createRateFromDoseCall(((EpicApplication)context.getApplicationContext()).getEpicConnection(), dose, session, admin).beginExecute(host, new ServiceCallback<CalcRateFromDose.Request, CalcRateFromDose.Response, CallContext>() {
                            @Override
                            public void didFinish(CallContext callContext, Command<CalcRateFromDose.Request, CalcRateFromDose.Response> rateFromDoseDoseResponse) {
                                // Passing true tells handleCalculation that the rate was derived
                                // from the dose.
                                handleCalculation(true, rateFromDoseDoseResponse, dose, rate);
                            }
                        });
                } else {
                    // The dose-from-rate call receives the session's MAR state and the entered
                    // dose's unit, while the rate-from-dose call receives the whole dose and the
                    // session.
                    CalcDoseFromRate.createDoseFromRateCall(((EpicApplication)context.getApplicationContext()).getEpicConnection(), rate, session.getMarState(), admin, dose.getCategoryUnit()).beginExecute(host, new ServiceCallback<CalcDoseFromRate.Request, CalcDoseFromRate.Response, CallContext>() {
                        @Override
                        public void didFinish(CallContext callContext, Command<CalcDoseFromRate.Request, CalcDoseFromRate.Response> doseFromRateRateResponse) {
                            handleCalculation(false, doseFromRateRateResponse, dose, rate);
                        }
                    });
                }
            }
            else {
                if (isDose)
                    listener.onCheckPassed(new Dose(), rate);
                else
                    listener.onCheckPassed(dose, new Rate());
            }
        }
    }

    /**
     * Inverts isDose before delegating, so in a dose context it fills the rate from the dose, and
     * the reverse. The no-argument constructor sets allowDefault to false.
     */
    class BlankDoseRateCheck implements DoseCheckStep {
        boolean allowDefault;

        public BlankDoseRateCheck() {
            this(false);
        }

        public BlankDoseRateCheck(boolean allowDefault) {
            this.allowDefault = allowDefault;
        }

        @Override
        public void check(Action action, Date date, Dose dose, Rate rate, boolean isDose, boolean skip1, boolean skip2) {
            BlankFieldCalcCheck blankFieldCalculationCheckStep = new BlankFieldCalcCheck(allowDefault);
            blankFieldCalculationCheckStep.check(action, date, dose, rate, !isDose, skip1, skip2);
        }
    }

    /**
     * A complete, single-value dose continues with onCheckPassed unless skip2 is set. A missing
     * amount or unit, a range, or skip2 ends all checks at once with the values unchanged.
     */
    public class DirectAcceptCheck implements DoseCheckStep {
        @Override
        public void check(Action action, Date date, Dose dose, Rate rate, boolean isDose, boolean skip1, boolean skip2) {
            if (!skip2 && dose !=null && dose.getAmount() != null && dose.getCategoryUnit() != null && !dose.isRange())
                listener.onCheckPassed(dose, rate);
            else
                listener.onAllChecksPassed(dose, rate);
        }
    }
}
