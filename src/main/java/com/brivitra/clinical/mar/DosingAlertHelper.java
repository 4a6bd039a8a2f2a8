/*
 * Checks entered dosing parameter amounts against an earlier dosing parameter version and turns
 * each mismatch into alert dialogs, error details and wrong-dose comments. buildAlerts groups the
 * failing parameters by validation result and walks the groups with buildNextAlert. A group of
 * several parameters gets one multi-parameter alert, a group of one gets a single-parameter alert,
 * and a comment is recorded per parameter, keyed by type, which createWrongDoseAlert reads later.
 * validateParameters and validateSingle run the same check but return error details or a single
 * alert. The instance keeps admin, version and currentResult between calls, so one of the validate
 * or build methods must set them before display text or error details are built.
 */
package com.brivitra.clinical.mar;

import android.content.Context;
import android.text.TextUtils;

import com.brivitra.clinical.alerts.dialogs.DosingParameterAlert;
import com.brivitra.clinical.alerts.dialogs.DosingParameterAlert2;
import com.brivitra.clinical.alerts.dialogs.DosingParameterAlertBase;
import com.brivitra.clinical.mar.services.BackCalculateDosingParameterRequest;
import com.brivitra.clinical.mar.services.BackCalculateDosingParameterResponse;
import com.brivitra.clinical.mar.services.GetUpdatedValuesRequest;
import com.brivitra.clinical.mar.services.GetUpdatedValuesResponse;
import com.brivitra.clinical.model.mar.Action;
import com.brivitra.clinical.model.mar.ActionType;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.AlertModel;
import com.brivitra.clinical.model.mar.AlertType;
import com.brivitra.clinical.model.mar.DosingParameter;
import com.brivitra.clinical.model.mar.DosingParameterErrorDetails;
import com.brivitra.clinical.model.mar.DosingParameterSimplificationStatus;
import com.brivitra.clinical.model.mar.DosingParameterType;
import com.brivitra.clinical.model.mar.DosingParameterValidationResults;
import com.brivitra.clinical.model.mar.DosingParameterVersion;
import com.brivitra.clinical.model.mar.PatientSettings;
import com.brivitra.clinical.model.mar.SystemSettings;
import com.brivitra.clinical.model.measurables.Measurable;
import com.brivitra.clinical.model.measurables.MeasurableLocalizer;
import com.brivitra.haiku.android.infrastructure.DateFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class DosingAlertHelper {

    private Context context;

    private Measurable measurable = null;
    private DateFormatter infrastructure;

    /**
     * Maps a validation result value to the parameters that failed with it; filled by buildAlerts.
     */
    private HashMap<Integer, ArrayList<DosingParameter>> paramsByResult;
    private ArrayList<DosingParameter> pendingParams;

    private PatientSettings patientSettings;
    private SystemSettings systemSettings;

    /**
     * Position in paramsByResult's key order; buildAlerts starts it at -1.
     */
    private int errorIndex;
    /**
     * Started anew by each buildAlerts call that finds failing parameters, so it holds only the
     * alerts of that call.
     */
    private ArrayList<DosingParameterAlertBase> alerts;
    private DosingParameterValidationResults currentResult;
    private ArrayList<DosingParameterType> currentTypes;

    private DosingParameterVersion version;
    private Admin admin;
    /**
     * Wrong-dose comment text per parameter type; a later comment for the same type replaces the
     * earlier one.
     */
    private HashMap<DosingParameterType, String> commentsByType;
    private boolean requireWrongDoseReason;

    public DosingAlertHelper(Context context, PatientSettings patientSettings, SystemSettings systemSettings, Measurable measurable, DateFormatter infrastructure) {
        this.alerts = new  ArrayList<DosingParameterAlertBase>();
        this.commentsByType =  new HashMap<DosingParameterType, String>();
        this.context = context;
        this.patientSettings = patientSettings;
        this.systemSettings = systemSettings;
        // Read once here. If the patient settings do not require a wrong-dose reason, shouldSkip
        // makes validateParameters and buildAlerts return null, and validateSingle returns no
        // alert.
        this.requireWrongDoseReason = this.patientSettings.getRequireWrongDoseReason();
        this.measurable = measurable;
        this.infrastructure = infrastructure;
    }

    // Adds one alert per validation result group, walking the groups recursively.
    private void buildNextAlert() {

        // The pre-increment moves to the next group. With two groups the calls see indexes 0, 1
        // and then 2, and index 2 ends the recursion.
        if (++errorIndex >= paramsByResult.size()) {
            return;
        }

        // Keys are taken in the HashMap's iteration order, which stays the same across calls
        // because the map is not changed in between.
        int errorVal = (int)paramsByResult.keySet().toArray()[errorIndex];
        currentResult = DosingParameterValidationResults.fromInt(errorVal);
        ArrayList<DosingParameter> list = paramsByResult.get(errorVal);
        currentTypes = new ArrayList<DosingParameterType>();
        for (DosingParameter param : list) {
            currentTypes.add(param.getType());
        }
        // Several parameters that fail with the same result share one multi-parameter alert, which
        // receives all pending parameters and the failing types.
        if (list.size() > 1) {
            alerts.add(new DosingParameterAlert2(this.context, patientSettings, systemSettings, admin, pendingParams, currentTypes, currentResult, infrastructure));
            buildNextAlert();
        } else {
            DosingParameter param = list.get(0);
            DosingParameter previousParam = Admin.getDosingParameterFromList(param.getType(), this.version.getDosingParameters());
            // Kept local, so a later validateSingle still builds its alert with the helper's own
            // measurable rather than the one of the last single-parameter group.
            Measurable measurable = param.getMeasurable();
            alerts.add(new DosingParameterAlert(this.context, patientSettings, systemSettings, admin, param, buildDisplayText(previousParam), currentResult, measurable, infrastructure));
            buildNextAlert();
        }
        // Runs after the recursive call returns, so comments are recorded from the last group back
        // to the first. currentResult therefore ends up holding the first group's result.
        for (DosingParameter param : list) {
            DosingParameter previousParam = Admin.getDosingParameterFromList(param.getType(), this.version.getDosingParameters());
            recordComment(param.getAmount(), previousParam, DosingParameterValidationResults.fromInt(errorVal));
        }

    }

    private void recordComment(String amount, DosingParameter previousParam, DosingParameterValidationResults result) {
        // The result the validate or build call found with its own action and loading-dose flag.
        currentResult = result;
        DosingParameterErrorDetails details = buildErrorDetails(amount, previousParam);
        // Builds four lines: medication name, title, entered value and ordered value. The ordered
        // line is left blank for NotOrdered and LoadingDoseNotExpected.
        String comment = String.format("%s\n%s\n%s\n%s", this.admin.getMedication().getName(),
                details.getTitle(),
                details.getEnteredValueWithLabel(),
                (currentResult == DosingParameterValidationResults.NotOrdered || currentResult == DosingParameterValidationResults.LoadingDoseNotExpected) ? "" :
                        details.getOrderedValueWithLabel());

        commentsByType.put(previousParam.getType(), comment);
    }

    public static BackCalculateDosingParameterRequest createBackCalculateRequest(String orderId, String amount, DosingParameterType type) {
        BackCalculateDosingParameterRequest req = new BackCalculateDosingParameterRequest();
        req.setOrderID(orderId);
        req.setAmount(amount);
        req.setType(type);
        return req;
    }

    public static ArrayList<String> getChangedParameterNames(Admin admin, Date date) {
        ArrayList<String> names = new ArrayList<String>();
        for (DosingParameter param : admin.getMedication().latestOrderedDosingParameters()) {
            if (hasDosingChanged(param.getType(), false, admin, date)) {
                names.add(param.getDisplayName());
            }
        }
        // Returns null rather than an empty list when no parameter changed.
        return names.isEmpty() ? null: names;
    }

    private String buildEnteredValueLabel(String amount, String unit) {

        String enteredValue = (amount + " " + unit);
        // An empty or null amount shows the empty-value string instead of the amount and unit; for
        // example, amount "5" with unit "mg" gives "5 mg" before formatting.
        final String baseValue = TextUtils.isEmpty(amount) ? context.getString(MarStrings.EMPTY_ENTERED_VALUE): enteredValue;


        return context.getString(MarStrings.ENTERED_VALUE_FORMAT, baseValue);
    }

    public static String formatAdministrationTime(Date date, DateFormatter infrastructure) {
        // Shows the time alone for today and the date plus time otherwise.
        if (isSameDay(date)) {
            return infrastructure.formatTime(date, "HHmm", null);
        }
        else {
            return infrastructure.formatDateTime(date, "MM/dd/yy", "HHmm", null, null);
        }
    }

    private String buildDisplayText(DosingParameter previousParam) {
        // Falls back to the unknown-measurable text when the measurable has no display text.
        String displayText = MeasurableLocalizer.getDisplayTextForMeasurable(previousParam.getMeasurable(), infrastructure);
        if (TextUtils.isEmpty(displayText))
            displayText = this.context.getString(MarStrings.MEASURABLE_UNKNOWN);
        DosingParameterVersion lastAdminVersion = this.admin.getMedication().latestDosingParameterVersion();

        // True only when the compared version is the latest one and the latest version's amount
        // for this type differs from the previous parameter's amount; in that case the
        // administration time is added.
        if (this.version.isEqualToVersion(lastAdminVersion) && !TextUtils.equals(Admin.getDosingParameterFromList(previousParam.getType(), lastAdminVersion.getDosingParameters()).getAmount(), previousParam.getAmount())) {

            // An unknown measurable is shown without the dose-changed wrapper in both branches.
            if (displayText.compareTo(this.context.getString(MarStrings.MEASURABLE_UNKNOWN)) == 0) {
                return this.context.getString(MarStrings.DOSE_WITH_TIME, displayText, formatAdministrationTime(this.admin.getInstantAdministered(), infrastructure));
            } else {
                return context.getString(MarStrings.DOSE_CHANGED_FORMAT, this.context.getString(MarStrings.DOSE_WITH_TIME, displayText, formatAdministrationTime(this.admin.getInstantAdministered(), infrastructure)));
            }
        }
        else if (displayText.compareTo(this.context.getString(MarStrings.MEASURABLE_UNKNOWN)) == 0) {
            return displayText;
        }
        else {
            return context.getString(MarStrings.DOSE_CHANGED_FORMAT, displayText);
        }
    }

    public static GetUpdatedValuesRequest createUpdatedValuesRequest(Admin admin, Date date, Action action) {
        GetUpdatedValuesRequest req = new GetUpdatedValuesRequest();
        req.setOrderID(admin.getOrderID());
        req.setAdministrationLine(admin.getLine());
        req.setIsAddendum(admin.isAddendum());
        boolean isPended = admin.mostRecentScanData() != null && !TextUtils.isEmpty(admin.mostRecentScanData().getNdcCSN());
        boolean isPCA = admin.getMedication().getIsPatientControlledAnalgesia();

        // Pended values are ignored only when all three conditions hold: scan data with a
        // non-empty NDC CSN, an admin that is pending or dispensed, and a patient-controlled
        // analgesia medication.
        if (isPended && admin.isPendingOrDispensed() && isPCA) {
            req.setIgnorePendedValues(true);
        }
        ArrayList<DosingParameter> overrides = admin.getOverrideDosingParameters();
        // An empty override list is sent as null, the same as having no overrides.
        if (overrides != null && !overrides.isEmpty()) {
            req.setEditedDosingParameters(overrides.toArray(new DosingParameter[overrides.size()]));
        }
        else {
            req.setEditedDosingParameters(null);
        }
        req.setAdministrationDate(date);
        req.setAction(action != null ? action.getValue(): null);
        return req;
    }

    private static boolean isSameDay(Date administered) {
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        c2.setTime(administered);
        // Compares against the current time in the default time zone; both the year and the day of
        // year must match.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean hasDosingChanged(DosingParameterType type, boolean isHeld, Admin admin, Date date) {

        // Without a date, the version in force at the administration time is checked.
        if (date == null)
            date = admin.getInstantAdministered();

        DosingParameterVersion dosingVersion = admin.getMedication().dosingParameterVersion(date);
        DosingParameterVersion lastAdminVersion = admin.getMedication().latestDosingParameterVersion();
        // A version with the same order date as the latest one counts as unchanged, whatever the
        // amounts are.
        if (dosingVersion.getOrderDate().compareTo(lastAdminVersion.getOrderDate()) == 0) {
            return false;
        }
        DosingParameter previousParam = Admin.getDosingParameterFromList(type, dosingVersion.getDosingParameters());
        DosingParameter previousParamForLatestVersion = Admin.getDosingParameterFromList(type, lastAdminVersion.getDosingParameters());


        // A stopped, paused or held action counts as no change unless the caller passes isHeld as
        // true.
        if (admin.getAction() != null && (admin.getAction().getMapping() == ActionType.Stopped || admin.getAction().getMapping() == ActionType.Paused || admin.getAction().getMapping() == ActionType.Held) && !isHeld)
            return false;

        // TextUtils.equals treats two null amounts as equal.
        return !TextUtils.equals(previousParam.getAmount(), previousParamForLatestVersion.getAmount());

    }

    private static boolean isNoError(DosingParameterValidationResults result) {
        return result == DosingParameterValidationResults.NoError;
    }



    /**
     * Combines the listed results' values with bitwise OR. When a mask is passed as
     * structuredAlertMask, any result that shares a bit with it is suppressed by the validate and
     * build methods.
     */
    public static int getAlertMask() {
        int mask = DosingParameterValidationResults.NotOrdered.getValue() |
                DosingParameterValidationResults.Calculation.getValue() |
                DosingParameterValidationResults.Overdose.getValue() |
                DosingParameterValidationResults.WrongUnit.getValue() |
                DosingParameterValidationResults.LockoutUnderdose.getValue() |
                DosingParameterValidationResults.LoadingDoseNotExpected.getValue();
        return mask;
    }

    private boolean shouldSkip(boolean skipWrongDoseAlerts) {
        // Returns true to skip, either because the patient settings do not require a wrong-dose
        // reason or because the caller asked to skip.
        return !this.requireWrongDoseReason || skipWrongDoseAlerts;
    }

    public static int getUnderdoseMask() {
        int mask = DosingParameterValidationResults.Underdose.getValue() |
                DosingParameterValidationResults.LockoutOverdose.getValue() |
                DosingParameterValidationResults.CalculationNoDose.getValue();
        return mask;

    }

    /**
     * Copies the action and reason from the given alert and uses the comment recorded for the
     * type, which is null if none was recorded.
     */
    public AlertModel createWrongDoseAlert(AlertModel wrongDoseAlert, Admin admin, DosingParameterType type) {
        AlertModel wrongDose = new AlertModel();
        wrongDose.setType(AlertType.WrongDose);
        wrongDose.setAction(wrongDoseAlert.getAction());
        wrongDose.setReason(wrongDoseAlert.getReason());
        wrongDose.setOrderIDs(new ArrayList<String>(Arrays.asList(admin.getOrderID())));
        wrongDose.setComment(this.commentsByType.get(type));
        return wrongDose;
    }

    /**
     * Requires currentResult, admin and version to be set already, because the title and the
     * display text read them. The unit is the plain unit name for NotSimplified and the simplified
     * unit name for any other status.
     */
    public DosingParameterErrorDetails buildErrorDetails(String enteredValue, DosingParameter previousParam) {
        return new DosingParameterErrorDetails(getTitleForResult(previousParam.getDisplayName()),
                buildEnteredValueLabel(enteredValue, (previousParam.getIsSimplified() == DosingParameterSimplificationStatus.NotSimplified ? previousParam.getUnitDisplayName(): previousParam.getSimplifiedUnitDisplayName())),
                buildDisplayText(previousParam),
                this.currentResult);
    }

    public String getTitleForResult(String name) {
        switch (this.currentResult) {
            case Overdose:
            case LockoutOverdose:
                return context.getString(MarStrings.OVERDOSE_TITLE, name);
            case Underdose:
            case LockoutUnderdose:
                return context.getString(MarStrings.UNDERDOSE_TITLE, name);
            case Calculation:
            case CalculationNoDose:
                return context.getString(MarStrings.CALCULATION_TITLE, name);
            case NotOrdered:
                return context.getString(MarStrings.NOT_ORDERED_TITLE, name);
            case LoadingDoseNotExpected:
                return context.getString(MarStrings.LOADING_DOSE_TITLE, name);
            // Results without a title here, such as NoError and WrongUnit, return null.
            default:
                return null;
        }
    }

    public ArrayList<DosingParameterErrorDetails> validateParameters(ArrayList<DosingParameter> pendingParams, DosingParameterVersion previousVersion,
                                                                     boolean skipWrongDoseAlerts, Action action, boolean isLoadingDoseEnteredInPast,
                                                                     Admin admin, int structuredAlertMask) {
        // A skipped run returns null rather than an empty list, so callers must check for null.
        if (shouldSkip(skipWrongDoseAlerts))
            return null;
        ArrayList<DosingParameterErrorDetails> errors = new ArrayList<DosingParameterErrorDetails>();
        this.version = previousVersion;
        this.admin = admin;
        for (DosingParameter param : pendingParams) {
            DosingParameter previousParam = Admin.getDosingParameterFromList(param.getType(), previousVersion.getDosingParameters());
            currentResult = Admin.validationResult(param.getAmount(), previousParam, action, true, isLoadingDoseEnteredInPast);

            // A result is reported only if it is an error and shares no bit with the structured
            // mask; for example, with a mask from getAlertMask, an Overdose result is left out.
            if (!isNoError(currentResult) && ((currentResult.getValue() & structuredAlertMask) == 0)) {

                errors.add(buildErrorDetails(param.getAmount(), previousParam));
            }
        }
        return errors;
    }

    public ArrayList<DosingParameterType> getCurrentTypes() {
        return currentTypes;
    }

    public DosingParameterValidationResults getCurrentResult() {
        return currentResult;
    }

    public ArrayList<DosingParameterAlertBase> buildAlerts(ArrayList<DosingParameter> pendingParams, DosingParameterVersion previousVersion,
                                                           boolean skipWrongDoseAlerts, Action action, boolean isLoadingDoseEnteredInPast,
                                                           Admin admin, int structuredAlertMask) {
        // These fields are set before the skip check, unlike in validateParameters.
        this.admin = admin;
        this.version = previousVersion;
        this.pendingParams = pendingParams;
        if (shouldSkip(skipWrongDoseAlerts))
            return null;
        HashMap<Integer, ArrayList<DosingParameter>> tempParamsByResult =  new HashMap<Integer, ArrayList<DosingParameter>>();
        ArrayList<DosingParameter> list;

        for (DosingParameter param : pendingParams) {
            DosingParameter previousParam = Admin.getDosingParameterFromList(param.getType(), this.version.getDosingParameters());
            DosingParameterValidationResults errorType = Admin.validationResult(param.getAmount(), previousParam, action, true, isLoadingDoseEnteredInPast);

            if (!isNoError(errorType) && ((errorType.getValue() & structuredAlertMask) == 0)) {
               if (tempParamsByResult.containsKey(errorType.getValue())) {
                    list = tempParamsByResult.get(errorType.getValue());
                }
                else {
                    list = new ArrayList<DosingParameter>();
                    tempParamsByResult.put(errorType.getValue(), list);
                }
                list.add(param);
            }
        }

        // Returns null when nothing failed, so no alerts are built.
        if (tempParamsByResult.size() == 0) {
            return null;
        }
        // Reset so that buildNextAlert starts at the first key with no alerts from earlier calls.
        errorIndex = -1;
        this.alerts = new ArrayList<DosingParameterAlertBase>();

        this.paramsByResult = tempParamsByResult;
        buildNextAlert();
        return alerts;
    }

    public DosingParameterAlert validateSingle(String enteredValue, DosingParameterType selectedType, DosingParameterVersion previousVersion,
                                               boolean skipWrongDoseAlerts, Action action, boolean isLoadingDoseEnteredInPast, Admin admin, int structuredAlertMask) {

        DosingParameter previousParam = Admin.getDosingParameterFromList(selectedType, previousVersion.getDosingParameters());
        // currentResult and currentTypes are set even when no alert is returned, so
        // getCurrentResult and getCurrentTypes reflect this check.
        currentResult = Admin.validationResult(enteredValue, previousParam, action, true, isLoadingDoseEnteredInPast);

        this.admin = admin;
        this.currentTypes = new ArrayList<DosingParameterType>();
        this.currentTypes.add(previousParam.getType());
        this.version = previousVersion;
        if (!isNoError(currentResult) && !shouldSkip(skipWrongDoseAlerts)) {
            DosingParameter newParam = this.admin.getDosingParameter(previousParam.getType());
            // A result covered by the structured mask clears its own bit from the parameter's seen
            // alerts and shows no alert; for example, seen bits that include Overdose's bit lose
            // only that bit.
            if ((structuredAlertMask & currentResult.getValue()) != 0) {
                newParam.setSeenAlerts(newParam.getSeenAlerts() & ~currentResult.getValue());
                return null;
            }
            recordComment(enteredValue, previousParam, currentResult);
            return new DosingParameterAlert(this.context, this.patientSettings, this.systemSettings, this.admin, newParam, buildDisplayText(previousParam), currentResult, measurable, this.infrastructure);
        }
        return null;
    }
}
