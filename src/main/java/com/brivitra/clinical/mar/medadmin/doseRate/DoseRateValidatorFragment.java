/*
 * Fragment, added with no container view, that runs one dose or rate validation for an order and
 * hands the result to its parent. A static show method packs the value, action, date, order id and
 * workflow into the arguments and adds the fragment to the caller's child fragment manager.
 * onCreate unpacks them, onResume posts a one-time start, and runValidation builds a
 * DoseRateChecker and calls the entry point matching the workflow. The checker reports back
 * through the ValidationHost given by getFragmentHost. hasStarted is saved with the instance state
 * so a run never starts twice, and onPause cancels an unfinished run and reports it as failed.
 */
package com.brivitra.clinical.mar.medadmin.doseRate;

import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.model.mar.Action;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.Dose;
import com.brivitra.clinical.model.mar.IMarHost;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.mar.Rate;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.infrastructure.navigation.BackPressHandler;

import java.util.Date;

public class DoseRateValidatorFragment extends BaseFragment<Object, ValidationHost> implements BackPressHandler, IMarHost {

    /**
     * Tag used both to add the validator and to find it again in dismissValidator.
     */
    public static final String TAG = DoseRateValidatorFragment.class.getName();

    /**
     * Most workflows set only one of newDose and newRate. AdminUnpend passes both, and the checker
     * then uses the dose when it is non-null.
     */
    private Dose newDose;
    private Rate newRate;
    /**
     * Supplied only by the PreAdminScan, AdminUnpend and ActionChange workflows, and null
     * otherwise.
     */
    private Action action;
    private String orderId;
    private WorkFlowType workFlowType;
    /**
     * Only PreAdminScan passes a caller value here; the other workflows pass false.
     */
    private boolean fromOrderScan;
    /**
     * Set when validation starts and kept in saved state, so a recreated fragment does not start a
     * second run.
     */
    private boolean hasStarted;
    /**
     * Set only for DateChange.
     */
    private Date date;

    /**
     * Each value selects one DoseRateChecker entry point in runValidation, and it travels in the
     * arguments as a Serializable.
     */
    private enum WorkFlowType {
        DoseEntry,
        RateEntry,
        PreAdminScan,
        DoseAccept,
        RateAccept,
        Scan,
        ActionChange,
        InfusionPumpDose,
        InfusionPumpRate,
        AdminUnpend,
        DateChange
    }

    /**
     * Created on each start in runValidation and dropped in onPause, so it is null before the
     * start and after a pause.
     */
    private DoseRateChecker<DoseRateValidatorFragment> validator;

    /**
     * The type bound requires the caller to be a BaseFragment, whose child fragment manager
     * receives the validator, and also a ValidationHost. The show methods differ only in which
     * values they fill and which workflow they name.
     */
    public static <T extends BaseFragment & ValidationHost> void showDoseEntry(T fragment, Dose newDose, String orderId) {
        DoseRateValidatorFragment validatorFragment = newInstance(newDose, null, null, null, orderId, false, WorkFlowType.DoseEntry);
        commitFragment(fragment, validatorFragment);
    }

    public static <T extends BaseFragment & ValidationHost> void showPreAdminScanForDose(T fragment, Dose newDose, String orderId, boolean fromOrderScan) {
        DoseRateValidatorFragment validatorFragment = newInstance(newDose, null, null, null, orderId, fromOrderScan, WorkFlowType.PreAdminScan);
        commitFragment(fragment, validatorFragment);
    }

    public static <T extends BaseFragment & ValidationHost> void showAdminUnpendForDose(T fragment, Dose newDose, Rate newRate, String orderId) {
        DoseRateValidatorFragment validatorFragment = newInstance(newDose, newRate, null, null, orderId, false, WorkFlowType.AdminUnpend);
        commitFragment(fragment, validatorFragment);
    }

    public static <T extends BaseFragment & ValidationHost> void showAdminUnpendWithAction(T fragment,
                                                                                          Action action,
                                                                                          Dose newDose, Rate newRate, String orderId) {
        DoseRateValidatorFragment validatorFragment = newInstance(newDose, newRate, action, null, orderId, false, WorkFlowType.AdminUnpend);
        commitFragment(fragment, validatorFragment);
    }

    public static <T extends BaseFragment & ValidationHost> void showPreAdminScanWithAction(T fragment,
                                                                                          Action action,
                                                                                          Dose newDose, String orderId, boolean fromOrderScan) {
        DoseRateValidatorFragment validatorFragment = newInstance(newDose, null, action, null, orderId, fromOrderScan, WorkFlowType.PreAdminScan);
        commitFragment(fragment, validatorFragment);
    }

    public static <T extends BaseFragment & ValidationHost> void showDoseAccept(T fragment, Dose newDose, String orderId) {
        DoseRateValidatorFragment validatorFragment = newInstance(newDose, null, null, null, orderId, false, WorkFlowType.DoseAccept);
        commitFragment(fragment, validatorFragment);
    }

    public static <T extends BaseFragment & ValidationHost> void showRateEntry(T fragment, Rate newRate, String orderId) {
        DoseRateValidatorFragment validatorFragment = newInstance(null, newRate, null, null, orderId, false, WorkFlowType.RateEntry);
        commitFragment(fragment, validatorFragment);
    }

    public static <T extends BaseFragment & ValidationHost> void showRateAccept(T fragment, Rate newRate, String orderId) {
        DoseRateValidatorFragment validatorFragment = newInstance(null, newRate, null, null, orderId, false, WorkFlowType.RateAccept);
        commitFragment(fragment, validatorFragment);
    }

    public static <T extends BaseFragment & ValidationHost> void showScan(T fragment, Dose newDose, String orderId) {
        DoseRateValidatorFragment validatorFragment = newInstance(newDose, null, null, null, orderId, false, WorkFlowType.Scan);
        commitFragment(fragment, validatorFragment);
    }

    public static <T extends BaseFragment & ValidationHost> void showActionChange(T fragment, Action action, Dose newDose, String orderId) {
        DoseRateValidatorFragment validatorFragment = newInstance(newDose, null, action, null, orderId, false, WorkFlowType.ActionChange);
        commitFragment(fragment, validatorFragment);
    }

    public static <T extends BaseFragment & ValidationHost> void showInfusionPumpDose(T fragment, Dose newDose, String orderId) {
        DoseRateValidatorFragment validatorFragment = newInstance(newDose, null, null, null, orderId, false, WorkFlowType.InfusionPumpDose);
        commitFragment(fragment, validatorFragment);
    }

    public static <T extends BaseFragment & ValidationHost> void showInfusionPumpRate(T fragment, Rate newRate, String orderId) {
        DoseRateValidatorFragment validatorFragment = newInstance(null, newRate, null, null, orderId, false, WorkFlowType.InfusionPumpRate);
        commitFragment(fragment, validatorFragment);
    }

    public static <T extends BaseFragment & ValidationHost> void showDateChange(T fragment, Date date, Dose newDose, String orderId) {
        DoseRateValidatorFragment validatorFragment = newInstance(newDose, null, null, date, orderId, false, WorkFlowType.DateChange);
        commitFragment(fragment, validatorFragment);
    }

    /**
     * Adds the validator under TAG with no container view, so it has no layout and
     * dismissValidator can look it up by that tag.
     */
    private static void commitFragment(BaseFragment fragment, DoseRateValidatorFragment validatorFragment) {
        FragmentTransaction fragmentTransaction = fragment.getChildFragmentManager().beginTransaction();
        fragmentTransaction.add(validatorFragment, TAG);
        fragmentTransaction.commit();
    }

    /**
     * Looks for the admin in the same order as the DoseRateChecker constructor: first the
     * unvalidated admin outside the cart, then the cart entry keyed by orderId. The constructor
     * calls isAllDataFromScan on that result, so starting with no admin would throw.
     */
    private boolean hasNoAdmin() {
        Admin unvalidatedAdmin = getSession().getUnvalidatedAdminNotInCart();
        if (unvalidatedAdmin == null) unvalidatedAdmin = getSession().getCart().getAdmins().get(orderId);
        return unvalidatedAdmin == null;
    }

    private static DoseRateValidatorFragment findFragment(FragmentManager fragmentManager) {
        return (DoseRateValidatorFragment) fragmentManager.findFragmentByTag(DoseRateValidatorFragment.TAG);
    }

    /**
     * Skipped once instance state is saved or a run has begun. hasStarted is set before
     * runValidation, so a second call during the run cannot start another one.
     */
    private void startValidationOnce() {
        if (!isStateSaved() && !hasStarted) {
            hasStarted = true;
            runValidation();
        }
    }

    /**
     * Every value goes into the arguments Bundle so the fragment can be rebuilt from them, and
     * absent values are stored as null. The keys must match those read in onCreate.
     */
    private static DoseRateValidatorFragment newInstance(Dose newDose, Rate newRate, Action action, Date date, String orderId, boolean fromOrderScan, WorkFlowType type) {
        DoseRateValidatorFragment fragment = new DoseRateValidatorFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("doseRateValidator.newDose", newDose);
        arguments.putSerializable("doseRateValidator.newRate", newRate);
        arguments.putSerializable("doseRateValidator.action", action);
        arguments.putSerializable("doseRateValidator.date", date);
        arguments.putString("doseRateValidator.orderId", orderId);
        arguments.putSerializable("doseRateValidator.workFlowType", type);
        arguments.putBoolean("doseRateValidator.fromOrderScan", fromOrderScan);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Does nothing when no validator is attached under TAG in the parent's child fragment manager.
     */
    public static void dismissValidator(BaseFragment parentFragment) {
        FragmentManager parentFragmentManager = parentFragment.getChildFragmentManager();
        DoseRateValidatorFragment fragment = findFragment(parentFragmentManager);
        if (fragment != null) {
            FragmentTransaction fragmentTransaction = parentFragmentManager.beginTransaction();
            fragmentTransaction.remove(fragment);
            fragmentTransaction.commit();
        }
    }

    private void runValidation() {
        // The checker reads its context and locale settings from the host activity, so nothing
        // runs while the fragment has no activity.
        if (getHostActivity() == null) return;
        // A fresh checker is built for each run, so its per-run state starts at its defaults.
        validator = new DoseRateChecker<>(this, orderId, getFragmentHost());
        switch (workFlowType) {
            case DoseEntry:
                validator.checkDoseEntry(newDose);
                break;
            case RateEntry:
                validator.checkRateEntry(newRate);
                break;
            // Both Accept workflows use the Accept group, which runs its steps even when the value
            // is unchanged.
            case DoseAccept:
                validator.checkDoseAccept(newDose);
                break;
            case RateAccept:
                validator.acceptRate(newRate);
                break;
            case PreAdminScan:
                validator.checkPreAdminScan(action, newDose, fromOrderScan);
                break;
            case Scan:
                validator.checkScan(action, newDose);
                break;
            case ActionChange:
                validator.checkDoseChange(action, newDose);
                break;
            case InfusionPumpDose:
                validator.checkInfusionDose(newDose);
                break;
            case InfusionPumpRate:
                validator.checkInfusionRate(newRate);
                break;
            case AdminUnpend:
                // AdminUnpend passes both values; the checker validates the dose when it is
                // non-null and otherwise the rate.
                validator.checkAdminUnpend(action, newDose, newRate);
                break;
            case DateChange:
                validator.checkDateChange(date, newDose);
                break;
        }
    }

    @Override
    public MARSession getSession() {
        return getFragmentHost().getSession();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            newDose = (Dose) getArguments().getSerializable("doseRateValidator.newDose");
            newRate = (Rate) getArguments().getSerializable("doseRateValidator.newRate");
            action = (Action) getArguments().getSerializable("doseRateValidator.action");
            date = (Date) getArguments().getSerializable("doseRateValidator.date");
            orderId = getArguments().getString("doseRateValidator.orderId");
            fromOrderScan = getArguments().getBoolean("doseRateValidator.fromOrderScan");
            workFlowType = (WorkFlowType) getArguments().getSerializable("doseRateValidator.workFlowType");
        }
        // Only hasStarted comes from saved state; every other field is rebuilt from the arguments.
        if (savedInstanceState != null) {
            hasStarted = savedInstanceState.getBoolean("HAS_STARTED_KEY", false);
        }
        setHasOptionsMenu(false);
    }

    @Override
    public boolean onBackPressed() {
        // Always returns true, so the back press is reported as handled while the validator is
        // attached.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        getCommandCollection().cancelAll();
        if (validator != null) {
            // Dismisses any open alert first. cancel does not mark the run complete, so isPending
            // still shows whether a result was reported.
            validator.cancel();
            if (validator.isPending()) {
                // An unfinished run is failed rather than resumed: the host receives
                // onValidationFailed and the activity is flagged to refresh. hasStarted stays
                // true, so the next onResume does not restart the run.
                validator.onCheckFailed();
                ((RoverPatientActivity) getHostActivity()).setNeedsRefresh(true);
            }
            validator = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skip validation when the admin is no longer available in the session.
        if (hasNoAdmin()) return;
        // Posting defers the start until after onResume returns, and startValidationOnce then
        // checks isStateSaved again in case state was saved in the meantime.
        new Handler().post(() -> startValidationOnce());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate.
        outState.putBoolean("HAS_STARTED_KEY", hasStarted);
    }
}
