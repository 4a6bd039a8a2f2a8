/*
 * Runs one validation of a dose or rate against the admin being documented. An entry point picks
 * the action and a check group. runDoseCheck or runRateCheck then normalises the value and may
 * finish at once; otherwise the group's steps run one at a time. Each step answers through
 * DoseCheckListener: onCheckPassed advances checkIndex and dispatches the next step, while
 * onAllChecksPassed, onModeSelected and onCheckFailed end the run and report to the
 * ValidationHost. The fields hold the state of the current run (checks, checkIndex, isDoseField,
 * fromScan, exceedsLimit, mode), so one instance serves one run at a time.
 */
package com.brivitra.clinical.mar.medadmin.doseRate;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.brivitra.clinical.alerts.AlertManager;
import com.brivitra.clinical.alerts.AlertResultCallback;
import com.brivitra.clinical.alerts.administration.ReplaceDoseAlert;
import com.brivitra.clinical.mar.medadmin.CombineOption;
import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.clinical.model.mar.Action;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.AdminFieldType;
import com.brivitra.clinical.model.mar.AlertModel;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.clinical.model.mar.Dose;
import com.brivitra.clinical.model.mar.IMarHost;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.mar.MarRequirementSettings;
import com.brivitra.clinical.model.mar.Rate;
import com.brivitra.clinical.model.measurables.MeasurableLocalizer;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.model.CategoryValue;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class DoseRateChecker<T extends BaseFragment & IMarHost> implements DoseCheckListener {

    private final Context context;
    private final MARSession session;
    private final ValidationHost host;
    /**
     * Builds the check groups, receives this checker as the listener its steps report to, and is
     * asked to dismiss its alert on cancel.
     */
    private final DoseAdminChecker checkSets;
    /**
     * Position of the running step in checks. It is reset to 0 at the start of each run and
     * advanced only by onCheckPassed.
     */
    private int checkIndex = 0;
    /**
     * True for a dose run and false for a rate run; it decides which field onCheckFailed reports.
     */
    private boolean isDoseField;
    private List<DoseAdminChecker.DoseCheckStep> checks;
    private DateFormatter appServices;
    /**
     * Combine mode sent to the host. A Scan run sets it to Combine, and the replace-dose alert or
     * onModeSelected may change it. At the end it is forced to None outside the Scan flow unless
     * it is KeepOriginal.
     */
    private CombineOption mode;
    private Admin admin;
    /**
     * Starts as the admin's flag and is written back by applyScanResult. The replace-dose alert
     * sets it to true for Replace and false for Add.
     */
    private boolean allDataFromScan;
    private AlertManager alertPresenter;
    private Action action;
    /**
     * The group's scan flag; crossesLimit reports a crossing only when it is true.
     */
    private boolean fromScan;
    private boolean scanFlow;
    /**
     * Set by sumAmounts or the PreAdminScan branch and passed to every step.
     */
    private boolean exceedsLimit;
    private Date date;
    /**
     * True only when a PreAdminScan run came from an order scan; steps can clear it through
     * clearPreAdminScan.
     */
    private boolean preAdminScan;
    /**
     * Becomes true once a result or failure is sent to the host, and is read through isPending.
     */
    private boolean completed = false;

    /**
     * Resolves the admin the same way as the fragment's hasNoAdmin check, with requestId as the
     * order id that keys the cart's admins.
     */
    DoseRateChecker(T fragment, String requestId, ValidationHost host) {
        this.context = fragment.getHostActivity();
        this.appServices = ((HaikuApplication)fragment.getHostActivity().getApplication()).getLocaleSettings();
        this.session = fragment.getSession();
        this.admin = this.session.getUnvalidatedAdminNotInCart();
        if (this.admin == null) this.admin = this.session.getCart().getAdmins().get(requestId);
        this.allDataFromScan = this.admin.isAllDataFromScan();
        this.host = host;
        this.checkSets = new DoseAdminChecker(fragment, admin, this);
    }

    /**
     * On success the admin is marked as last changed by scan and its current dose amount is
     * recorded as the scanned dose. wasFullyScanned is false only when the mixture component
     * dialog is used and not every ingredient was scanned. On failure the scan flags are cleared,
     * unless the admin is a partial package.
     */
    private void applyScanResult(boolean success) {
        if (success){
            this.admin.setMostRecentDoseChangeFromScan(true);
            this.admin.setScannedOrDefaultDose(this.admin.getDose().getAmount());
            boolean allIngredientsScanned = true;
            if (admin.shouldUseMixtureComponentDialogForProductScans()) {
                allIngredientsScanned = admin.allIngredientsScanned();
            }

            this.admin.setAllDataFromScan(allDataFromScan);
            this.admin.setWasFullyScanned(allIngredientsScanned);
        } else {
            if (!this.admin.getIsPartialPackage()) {
                this.admin.setMostRecentDoseChangeFromScan(false);
                this.admin.setAllDataFromScan(false);
            }
        }
    }

    /**
     * Reports a rise from below the threshold to above it, and only for scan groups. Old 5, new 12
     * and threshold 10 give true. Old 10 and new 12 give false, because old is not below the
     * threshold. A new value of exactly 10 gives false.
     */
    private boolean crossesLimit(double oldQuantity, double newQuantity, double threshold)
    {
        if (!fromScan) return false;

        if (newQuantity <= oldQuantity) return false;

        return oldQuantity < threshold && newQuantity > threshold;
    }

    /**
     * Empty text counts as 0, and a zero total becomes an empty string. The total has up to four
     * decimals and a US decimal point, so "2.5" plus "1.25" gives "3.75" and "0.33333" plus ""
     * gives "0.3333". Non-numeric text makes Double.parseDouble throw.
     */
    private String sumAmounts(String x, String y)
    {
        double amountX = !TextUtils.isEmpty(x) ? Double.parseDouble(x) : 0;
        double amountY = !TextUtils.isEmpty(y) ? Double.parseDouble(y) : 0;
        double sum = amountX + amountY;
        String totalAmount = "";
        if (sum != 0){
            DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
            DecimalFormat decimalFormat = new DecimalFormat("#.####", otherSymbols);
            totalAmount = decimalFormat.format(sum);
        }

        // As a side effect, exceedsLimit records whether adding y to x crosses the upper bound of
        // the adjusted order dose. With no upper bound Double.MAX_VALUE is used, so no crossing is
        // ever reported.
        String orderDocumentedDose = admin.getMedication().getAdjustedOrderDoseAmount(admin);
        Dose orderDocumentedDoseMeasurable = new Dose(orderDocumentedDose);
        exceedsLimit = crossesLimit(amountX, sum,
                orderDocumentedDoseMeasurable.getUpperBound() != null ? orderDocumentedDoseMeasurable.getUpperBound() : Double.MAX_VALUE);
        return totalAmount;
    }
    private void runDoseCheck(Dose scannedDose, CheckGroup group)
    {
        // A dash amount is treated as no amount.
        boolean isDoseDash = "-".equals(scannedDose.getAmount());
        if (isDoseDash) scannedDose.setAmount("");
        // The rate is a copy of the admin's rate. For a rate-based dose, an empty dose also clears
        // the rate, except in the Accept group.
        Rate scannedRate = new Rate(admin.getRate());
        if (!group.getName().equals("Accept") && admin.getMedication().isRateBasedDose() && TextUtils.isEmpty(scannedDose.getAmount())) {
            scannedRate.setAmount("");
        }
        scanFlow = group.getName().equals("Scan");

        // Per-run state is reset here, before any early return, so the callbacks read this run's
        // group.
        isDoseField = true;
        checks = group.getChecks();
        fromScan = group.isFromScan();
        checkIndex = 0;

        // A Scan of a patient-controlled analgesia medication still runs its checks when the dose
        // field is hidden; any other hidden dose passes at once.
        boolean processSyringeSoloPCAScan = !group.getName().equals("Scan") || !admin.getMedication().getIsPatientControlledAnalgesia();
        DataRequirement amountRequirement = admin.getFieldRequirements(new MarRequirementSettings(session,
                admin.getRoute())).getRequirement(AdminFieldType.Dose);
        if (amountRequirement == DataRequirement.Hidden && processSyringeSoloPCAScan) {
            onAllChecksPassed(scannedDose, scannedRate);
            return;
        }

        if (group.getName().equals("PreAdminScan")) {
            // Without an order scan, exceedsLimit tells whether the scanned dose alone, counted up
            // from zero, goes above the order dose's upper bound.
            if (!preAdminScan && !TextUtils.isEmpty(scannedDose.getAmount())) {
                double scannedDoseQuantity = Double.parseDouble(scannedDose.getAmount());
                String orderDose = admin.getMedication().getAdjustedOrderDoseAmount(admin);
                Dose orderDoseMeasurable = new Dose(orderDose);
                exceedsLimit = crossesLimit(0, scannedDoseQuantity,
                        orderDoseMeasurable.getUpperBound() != null ? orderDoseMeasurable.getUpperBound() : Double.MAX_VALUE);
            } else {
                exceedsLimit = false;
            }
        } else if (group.getName().equals("Scan")) {
            // Combine is the default result of a Scan run; the alert below may change it.
            mode = CombineOption.Combine;
            String adminDoseAmount = "";
            // For a range dose the total is the scanned amount alone. After an earlier scan
            // change, the scan is added to the admin dose. Otherwise, if the units match and an
            // amount was scanned, the user is asked whether to replace or add; if not, the total
            // is the scanned amount alone.
            if (!admin.getDose().isRange()) {
                if (admin.getMostRecentDoseChangeFromScan()) {
                    adminDoseAmount =  admin.getDose().getAmount();
                } else {
                    if (!TextUtils.isEmpty(scannedDose.getAmount()) && scannedDose.getCategoryUnit().equals(admin.getDoseUnit())) {
                        Dose adminDose = new Dose(admin.getDose());
                        // The run waits here for the alert's answer. Replace uses the scanned
                        // amount and sets ReplaceOriginal when the medication has no ingredients.
                        // Add sums both amounts, so 5 plus 5 gives "10". Any other answer keeps
                        // the admin's dose and rate and reports KeepOriginal without running a
                        // step.
                        alertPresenter = new AlertManager((HaikuActivity) context, new AlertResultCallback() {
                            @Override
                            public void notifyAlertResult(AlertResult alertResult, AlertModel alertModel, List<AlertModel> models) {
                                switch (alertResult) {
                                    case ReplaceDose:
                                        if (admin.getMedication().getIngredients() == null || admin.getMedication().getIngredients().isEmpty())
                                            mode = CombineOption.ReplaceOriginal;
                                        allDataFromScan = true;
                                        dispatchCheck(new Dose(sumAmounts("", scannedDose.getAmount()), scannedDose.getCategoryUnit()), scannedRate);
                                        break;
                                    case AddDose:
                                        allDataFromScan = false;
                                        dispatchCheck(new Dose(sumAmounts(admin.getDose().getAmount(), scannedDose.getAmount()), scannedDose.getCategoryUnit()), scannedRate);
                                        break;
                                    default:
                                        mode = CombineOption.KeepOriginal;
                                        // This path skips onAllChecksPassed, so completed must be
                                        // set here for isPending to read false.
                                        completed = true;
                                        host.onValidated(admin.getDose(), admin.getRate(), mode);
                                        break;
                                }
                            }
                        });

                        alertPresenter.enqueueAlert(new ReplaceDoseAlert(context,
                                admin.getMedication().getName(),
                                MeasurableLocalizer.getDisplayTextForMeasurable(scannedDose, appServices),
                                MeasurableLocalizer.getDisplayTextForMeasurable(adminDose, appServices)));
                        return;
                    }
                }
            }
            // Example: an admin dose of "5" last set by scan plus a scan of "2" dispatches a dose
            // of "7".
            dispatchCheck(new Dose(sumAmounts(adminDoseAmount, scannedDose.getAmount()), scannedDose.getCategoryUnit()), scannedRate);
            return;
        }
        else {
            // Accept and AdminUnpend always run their steps, even for an unchanged value.
            if (group.getName().equals("Accept") || group.getName().equals("AdminUnpend")) {
                dispatchCheck(scannedDose, scannedRate);
                return;
            }

            // isDoseField was set to true above, so the dose amount and unit are compared with the
            // admin's, and amounts are compared as text.
            boolean originalEqualsScanned = isDoseField ?
                    amountsEqual(scannedDose.getAmount(), admin.getDose().getAmount()) && unitsEqual(scannedDose.getCategoryUnit(), admin.getDose().getCategoryUnit()) :
                    amountsEqual(scannedRate.getAmount(), admin.getRate().getAmount()) && unitsEqual(scannedRate.getCategoryUnit(), admin.getRate().getCategoryUnit());

            // An unchanged dose passes without any step, except in the Cumulative group, which
            // always runs its steps.
            if (originalEqualsScanned && !group.getName().equals("Cumulative")) {
                onAllChecksPassed(scannedDose, scannedRate);
                return;
            }
        }

        dispatchCheck(scannedDose, scannedRate);
    }

    private void runRateCheck(Rate scannedRate, CheckGroup group)
    {
        // Mirrors runDoseCheck for the rate: a dash means no rate, and outside Accept the dose
        // copy is cleared for a rate-based dose that has no rate.
        boolean isRateDash = "-".equals(scannedRate.getAmount());
        if (isRateDash) scannedRate.setAmount("");
        isDoseField = false;
        scanFlow = group.getName().equals("Scan");
        checks = group.getChecks();
        fromScan = group.isFromScan();
        checkIndex = 0;

        Dose scannedDose = new Dose(admin.getDose());
        if (!group.getName().equals("Accept") && admin.getMedication().isRateBasedDose() && TextUtils.isEmpty(scannedRate.getAmount())) {
            scannedDose.setAmount("");
        }

        // A hidden rate field passes at once, with no PCA exception.
        DataRequirement amountRequirement = admin.getFieldRequirements(new MarRequirementSettings(session, admin.getRoute())).getRequirement(AdminFieldType.Rate);
        if (amountRequirement == DataRequirement.Hidden) {
            onAllChecksPassed(scannedDose, scannedRate);
            return;
        }
        // Outside Accept, an unchanged rate or an empty rate passes without running any step,
        // because && binds before ||.
        if (!group.getName().equals("Accept") && (amountsEqual(scannedRate.getAmount(), admin.getRate().getAmount()) && unitsEqual(scannedRate.getCategoryUnit(), admin.getRate().getCategoryUnit())
                || TextUtils.isEmpty(scannedRate.getAmount()))) {
            onAllChecksPassed(scannedDose, scannedRate);
            return;
        }

        dispatchCheck(scannedDose, scannedRate);
    }

    /**
     * Runs the current step with the shared state, and the step answers through one of the
     * listener callbacks. checks must hold more than checkIndex entries.
     */
    private void dispatchCheck(Dose scannedDose, Rate scannedRate) {
        checks.get(checkIndex).check(action, date, scannedDose, scannedRate, isDoseField, exceedsLimit, preAdminScan);
    }

    /**
     * Two nulls count as equal; a single null does not.
     */
    private boolean unitsEqual(CategoryValue unitX, CategoryValue unitY) {
        if (unitX == null && unitY == null) return true;
        if (unitX == null || unitY == null) return false;

        return unitX.equals(unitY);
    }

    /**
     * Null and empty count as the same; otherwise the text must match exactly, so "5" and "5.0"
     * differ.
     */
    private boolean amountsEqual(String rateX, String rateY) {
        if (TextUtils.isEmpty(rateX) && TextUtils.isEmpty(rateY)) return true;
        if (TextUtils.isEmpty(rateX) || TextUtils.isEmpty(rateY)) return false;

        return rateX.equals(rateY);
    }

    /**
     * Uses the Accept group with the admin's own action, so the rate is checked even when
     * unchanged.
     */
    public void acceptRate(Rate scannedRate) {
        action = this.admin.getAction();
        runRateCheck(scannedRate, checkSets.buildAcceptSteps());
    }

    public void checkRateEntry(Rate scannedRate) {
        action = this.admin.getAction();
        runRateCheck(scannedRate, checkSets.buildNoScanSteps());
    }

    /**
     * A null action falls back to the admin's action, as it also does in checkAdminUnpend and
     * checkPreAdminScan.
     */
    public void checkScan(Action action, Dose scannedDose) {
        this.action = action == null ? this.admin.getAction() : action;
        runDoseCheck(scannedDose, checkSets.buildScanSteps());
    }

    public boolean isPending() {
        return !completed;
    }

    @Override
    public void onModeSelected(Dose finalDose, Rate adminRate, CombineOption mode) {
        this.mode = mode;
        onAllChecksPassed(finalDose, adminRate);
    }

    @Override
    public void onCheckPassed(Dose finalDose, Rate adminRate) {
        Log.i("DoseRateValidator", "check passed: " + checks.get(checkIndex).getClass().getName());
        // With three steps the index moves from 0 to 1 to 2. Once step 2 passes, 2 equals size
        // minus 1 and the run finishes.
        if (checkIndex < (checks.size() - 1)) {
            checkIndex++;
            dispatchCheck(finalDose, adminRate);
            return;
        }
        onAllChecksPassed(finalDose, adminRate);
    }

    @Override
    public void onAllChecksPassed(Dose finalDose, Rate adminRate) {
        Log.i("DoseRateValidator", "all checks passed");
        // Amounts compare as text, so a change from "5" to "5.0" counts as a change.
        boolean doseChanged = !amountsEqual(admin.getDose().getAmount(), finalDose.getAmount()) || !unitsEqual(admin.getDose().getCategoryUnit(), finalDose.getCategoryUnit());
        // The group's scan flag is passed as the success value, so a changed dose from a group
        // that is not a scan group clears the scan flags.
        if (doseChanged || fromScan) applyScanResult(fromScan);

        if (!scanFlow && mode != CombineOption.KeepOriginal) mode = CombineOption.None;

        // Set before the host call, so isPending already reads false while the host handles the
        // result.
        this.completed = true;
        host.onValidated(finalDose, adminRate, mode);
    }

    @Override
    public void onCheckFailed() {
        Log.i("DoseRateValidator", "check failed: " + checks.get(checkIndex).getClass().getName());
        this.completed = true;
        // The failing field follows the run type, not the step that failed.
        host.onValidationFailed(isDoseField ? AdminFieldType.Dose : AdminFieldType.Rate);
    }

    @Override
    public void clearPreAdminScan() {
        // Later dispatches then pass false for the pre-admin-scan flag.
        preAdminScan = false;
    }

    @Override
    public void startChecks() {
        // Passes the same list object that onCheckPassed indexes into, so any step added to it can
        // still be reached by this run.
        checkSets.addScannedDoseCheck(checks);
    }

    public void checkDoseChange(Action action, Dose scannedDose) {
        // Unlike the other entry points, the given action is used as it is, even when null.
        this.action = action;
        runDoseCheck(scannedDose, checkSets.buildCumulativeSteps());
    }

    public void checkAdminUnpend(Action action, Dose scannedDose, Rate scannedRate) {
        this.action = action == null ? this.admin.getAction() : action;

        // The dose is validated when present and the rate otherwise, both with the AdminUnpend
        // group.
        if (scannedDose != null) runDoseCheck(scannedDose, checkSets.buildAdminUnpendSteps());
        else runRateCheck(scannedRate, checkSets.buildAdminUnpendSteps());
    }

    public void checkInfusionDose(Dose scannedDose) {
        action = this.admin.getAction();
        runDoseCheck(scannedDose, checkSets.buildSimpleSteps());
    }

    public void checkInfusionRate(Rate scannedRate) {
        action = this.admin.getAction();
        runRateCheck(scannedRate, checkSets.buildOverrideSteps());
    }

    /**
     * The date is stored only for this run's steps; runs started by other entry points pass null.
     */
    public void checkDateChange(Date date, Dose scannedDose) {
        this.action = this.admin.getAction();
        this.date = date;
        runDoseCheck(scannedDose, checkSets.buildCumulativeSteps());
    }

    /**
     * Dismisses the replace-dose alert, if one was built, and any step alert; completed is left
     * unchanged.
     */
    public void cancel() {
        if (alertPresenter != null) alertPresenter.dismissAll();
        checkSets.dismissAlert();
    }

    public void checkDoseAccept(Dose scannedDose) {
        action = this.admin.getAction();
        runDoseCheck(scannedDose, checkSets.buildAcceptSteps());
    }

    public void checkDoseEntry(Dose scannedDose) {
        action = this.admin.getAction();
        runDoseCheck(scannedDose, checkSets.buildPendingSteps());
    }

    /**
     * fromOrderScan becomes preAdminScan, which turns off the exceedsLimit check in runDoseCheck.
     */
    public void checkPreAdminScan(Action action, Dose scannedDose, boolean fromOrderScan) {
        this.action = action == null ? this.admin.getAction() : action;
        this.preAdminScan = fromOrderScan;
        runDoseCheck(scannedDose, checkSets.buildPreAdminScanSteps());
    }
}
