/*
 * The checks run before a medication is documented (the AdminValidationStep chain). It takes the
 * admin (given, or the order's admin at the instant, or a new admin for the order), runs the steps
 * that need no server data, asks the server for the pre-admin data (LoadPreAdminData) at the
 * ServiceCall step, then runs the rest. Each step whose check is true is handled as it implies: an
 * action is done, an alert is shown and answered (the critical dose and interactions answers are
 * filed with SaveOverrideInformation, a cancelled cumulative dose alert with SaveALT), a stop shows
 * the step with only Cancel, which reports Fail. With every step passed the admin goes into the cart and the host hears Success. The
 * host hears every outcome through onFlowsheetSaved.
 */
package com.brivitra.clinical.mar.medadmin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.clinical.alerts.AlertManager;
import com.brivitra.clinical.alerts.AlertResultCallback;
import com.brivitra.clinical.alerts.PatientScanAlertHandler;
import com.brivitra.clinical.alerts.administration.AdminCompletedAlert;
import com.brivitra.clinical.alerts.administration.AdminOnDiscontinuedAlert;
import com.brivitra.clinical.alerts.administration.MedicationNotScannedAlert2;
import com.brivitra.clinical.alerts.administration.OffScheduleAlert2;
import com.brivitra.clinical.alerts.administration.WarningAlert;
import com.brivitra.clinical.alerts.dialogs.BaseAlert;
import com.brivitra.clinical.alerts.dialogs.CategoryListAlert;
import com.brivitra.clinical.alerts.dialogs.CriticalDoseAlert;
import com.brivitra.clinical.alerts.dialogs.ContinueCancelAlert;
import com.brivitra.clinical.alerts.dialogs.ResourceTextAlert;
import com.brivitra.clinical.alerts.dialogs.YesNoAlert;
import com.brivitra.clinical.alerts.dialogs.notice.TitledAlert;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.components.mar.AdminDescriber;
import com.brivitra.clinical.mar.MarStrings;
import com.brivitra.clinical.mar.mixture.MixtureComponentFragment;
import com.brivitra.clinical.mar.mixture.MixtureFragmentHost;
import com.brivitra.clinical.mar.services.CumulativeDoseAlert;
import com.brivitra.clinical.mar.services.LoadPreAdminData;
import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.clinical.model.barcoding.BarcodeScanContext;
import com.brivitra.clinical.model.interactions.CriticalDoseAlertModel;
import com.brivitra.clinical.model.interactions.RxAlert;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.AlertModel;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.clinical.model.mar.AlertSeverity;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.mar.Medication;
import com.brivitra.clinical.model.mar.MiniFSRequirementStatusLoader;
import com.brivitra.clinical.model.mar.MiniFsRequirementStatusCallback;
import com.brivitra.clinical.model.mar.OrderScanData;
import com.brivitra.clinical.model.mar.ValidationStep;
import com.brivitra.clinical.model.services.SaveAlt;
import com.brivitra.communication.Command;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;

public class PreAdminValidationsFragment extends BaseFragment<Object, FlowsheetColumnHost> implements MiniFsRequirementStatusCallback,
        InteractionsDialogHost, MixtureFragmentHost {

    public static final String TAG = PreAdminValidationsFragment.class.getName();
    /** Chosen name (neighbours Epic.Mobile.MAR.LoadAvailableActions, ...CheckFutureInfusingAdmins). */
    static final String LOAD_PRE_ADMIN_DATA = "Epic.Mobile.MAR.LoadPreAdminData";

    private static final String ARG_ORDER = TAG + ".orderID";
    private static final String ARG_INSTANT = TAG + ".instant";
    private static final String ARG_SCAN = TAG + ".scan";
    private static final String ARG_ADMIN = TAG + ".admin";

    /** Steps the fragment does itself (they have no check of their own). */
    private static final EnumSet<AdminValidationStep> OWN_STEPS = EnumSet.of(
            AdminValidationStep.ValidationNone, AdminValidationStep.AdminSelectCheck,
            AdminValidationStep.AdminSetupCheck, AdminValidationStep.ExpiredOrdersCheck,
            AdminValidationStep.ServiceCall, AdminValidationStep.OrderUpdatedNoRefreshCheck,
            AdminValidationStep.OTFInteractionsCheck, AdminValidationStep.BPACheck);

    /**
     * How the checks ended, as the host handles it.
     */
    public enum ValidationOutcome {
        Success,
        Fail,
        FailAll,
        Refresh,
        CreateNewAdmin
    }

    String orderId;
    private Date instant;
    private OrderScanData orderScanData;
    private Admin admin;
    private Medication medication;
    private LoadPreAdminData.Response serviceResponse;
    private AdminValidationStep current = AdminValidationStep.ValidationNone;
    private AlertManager alertManager;
    private boolean finished;

    public static Bundle argumentsForOrder(String orderID, Date instantAdministered, OrderScanData orderScanData) {
        Bundle args = new Bundle();
        args.putString(ARG_ORDER, orderID);
        args.putSerializable(ARG_INSTANT, instantAdministered);
        args.putSerializable(ARG_SCAN, orderScanData);
        return args;
    }

    public static Bundle argumentsForAdmin(Admin admin) {
        Bundle args = new Bundle();
        args.putString(ARG_ORDER, admin.getOrderID());
        args.putSerializable(ARG_INSTANT, admin.getInstantAdministered());
        args.putSerializable(ARG_ADMIN, admin);
        return args;
    }

    public MARSession getSession() {
        return getFragmentHost().getSession();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        orderId = args.getString(ARG_ORDER);
        instant = (Date) args.getSerializable(ARG_INSTANT);
        orderScanData = (OrderScanData) args.getSerializable(ARG_SCAN);
        admin = (Admin) args.getSerializable(ARG_ADMIN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setContentView(new LinearLayout(inflater.getContext()));
        showProgressBar();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (medication == null && !finished) {
            start();
        }
    }

    private void start() {
        MARSession session = getSession();
        medication = session == null || orderId == null ? null : session.getMeds().get(orderId);
        if (medication == null) {
            finishWithOutcome(ValidationOutcome.Fail);
            return;
        }
        if (admin == null) {
            Admin scheduled = instant == null ? null : medication.getAdmins().get(instant);
            admin = scheduled == null ? new Admin() : scheduled.makeClone();
            admin.setNewAdmin(scheduled == null || scheduled.isNewAdmin());
            admin.setOrderID(orderId);
            admin.setMedication(medication);
            if (admin.getInstantAdministered() == null) {
                admin.setInstantAdministered(instant != null ? instant : new Date());
            }
        }
        session.setUnvalidatedAdminNotInCart(admin);
        runFrom(AdminValidationStep.ValidationNone);
    }

    /**
     * Runs the new admin's chain from the step on up to ValidationDone (the edit chain after it is
     * not a new admin's). A step whose check returns true is handled as the step's name says: a
     * check that was not passed stops the documentation (listed on the page), a warning shows its
     * alert (an override goes on, the override's reason stays on the admin and is filed with the
     * save), an action is done and the chain goes on. ServiceCall waits for the pre-admin data.
     */
    private void runFrom(AdminValidationStep first) {
        AdminValidationStep step = first;
        while (step != AdminValidationStep.ValidationDone && step != null) {
            current = step;
            if (step == AdminValidationStep.ServiceCall) {
                if (serviceResponse == null) {
                    loadPreAdminData();
                    return;
                }
            } else if (!OWN_STEPS.contains(step) && step.checkFailed(getSession(), medication, admin, orderScanData,
                    null, false, null, serviceResponse) && handleStep(step)) {
                return;
            }
            step = (AdminValidationStep) step.next();
        }
        addToCartAndFinish();
    }

    /** Goes on with the step after the current one. */
    private void proceedToNextCheck() {
        runFrom((AdminValidationStep) current.next());
    }

    /**
     * Handles a step whose check returned true; answers whether the chain waits (an alert, a
     * stop) or goes on at once (an action done here).
     */
    private boolean handleStep(AdminValidationStep step) {
        MARSession session = getSession();
        switch (step) {
            case SetDefaultAdministrationTime:
                // The admin is documented as given now (scanned, or the patient's settings use the
                // current instant).
                admin.setInstantAdministered(new Date());
                return false;
            case MixtureComponentCheck:
                // A scanned mixture whose components are dispensed apart: its components are
                // confirmed (scanned or picked) before the dose is documented.
                showContent();
                MixtureComponentFragment.newInstance(orderId, orderScanData, admin.getAction())
                        .show(getChildFragmentManager(), MixtureComponentFragment.TAG);
                return true;
            case SubsequentPackageCheck:
            case SetScannedMode:
            case MultiplePackageCheck:
            case DoseRateCheck:
            case DosingParameterChecks:
            case LoadPendFSData:
                // Done on the admin details page (its dose, rate, packages and flowsheet rows).
                return false;
            case UpdateRowRequirements:
                MiniFSRequirementStatusLoader.updateMiniFSRowRequirements(medication.getErxID(), admin.getAction(), this,
                        session.getMarState().getEptID(), session.getMarState().getEptDAT(), orderId);
                return true;
            case CompletedCheck:
                return checkOrderCompletion();
            case PatientScanCheck:
            case BloodPatientScanCheck:
                showPatientScanAlert();
                return true;
            case MedScanCheck:
                showAlert(new MedicationNotScannedAlert2(getActivity(), session, admin), this::onMedScanAlert);
                return true;
            case ExpiredProductCheck:
                showAlert(new ContinueCancelAlert(getActivity(), getString(MarStrings.expired_product_title),
                        getString(MarStrings.expired_product_message, medication.getName(),
                                getHaikuApplication().getDateFormatter().formatDate(orderScanData.getAdditionalInfo().getExpirationDate())),
                        AlertSeverity.Critical), (result, model, alerts) -> goOnIf(result == AlertResult.Continue));
                return true;
            case RNRXVerifyCheck:
                boolean checkRX = session.getPatientSettings().getHasPharmacy() && !medication.isRxVerified()
                        && !medication.isInExceptionList() && !medication.isNoVerify();
                showAlert(new WarningAlert(getActivity(), medication.getName(), !medication.isRnVerified(), checkRX),
                        (result, model, alerts) -> {
                            if (result == AlertResult.Continue || result == AlertResult.Override) {
                                admin.skipAlert(ValidationStep.RNRXVerify);
                            }
                            goOnIf(result == AlertResult.Continue || result == AlertResult.Override);
                        });
                return true;
            case FutureOrdersCheck:
                showAlert(new YesNoAlert(getActivity(), MarStrings.future_orders_message, MarStrings.future_orders_title, AlertSeverity.Important),
                        (result, model, alerts) -> {
                            if (result == AlertResult.Yes) {
                                admin.skipAlert(ValidationStep.FutureOrder);
                            }
                            goOnIf(result == AlertResult.Yes);
                        });
                return true;
            case OffScheduleCheck:
            case RestrictReschedulingCheck:
                boolean restrict = step == AdminValidationStep.RestrictReschedulingCheck;
                showAlert(new OffScheduleAlert2(getActivity(), session, getHaikuApplication().getDateFormatter(), admin, null, restrict),
                        (result, model, alerts) -> goOnIf(!restrict && (result == AlertResult.Override || result == AlertResult.Continue)));
                return true;
            case CriticalDoseCheck:
                ArrayList<CriticalDoseAlertModel> doseAlerts = session.getRxAlertsService().getCriticalDoseAlerts(orderId);
                RxAlert criticalAlert = doseAlerts.get(0).getCriticalAlert();
                showAlert(new CriticalDoseAlert(getActivity(), session.getPatientSettings(), session.getSystemSettings(), medication,
                        criticalAlert == null ? null : criticalAlert.getOverrideRequirement(), doseAlerts,
                        getHaikuApplication().getDateFormatter()), new AlertOverrideListener(this, medication, admin));
                return true;
            case CumulativeDoseCheck:
                showAlert(new CumulativeDoseAlert(getActivity(), serviceResponse.getCumulativeDose(), session, admin), this::onCumulativeDoseAlert);
                return true;
            case InteractionsCheck:
                // The order's interactions report, overridable: Submit asks the override's reason.
                showContent();
                InteractionsDialogFragment.newInstance(orderId, admin.getInstantAdministered(), true, medication.getHasHardStopWarning())
                        .show(getChildFragmentManager(), InteractionsDialogFragment.TAG);
                return true;
            case VolumeCalculationStatusCheck:
                showAlert(new ResourceTextAlert(getHaikuActivity()), (result, model, alerts) -> proceedToNextCheck());
                return true;
            case CheckForNewOrdersCheck:
            case OrderUpdatedCheck:
                // With an empty cart the MAR is loaded again.
                finishWithOutcome(ValidationOutcome.Refresh);
                return true;
            case CheckForNewOrdersNoRefreshCheck:
                return false;
            default:
                showResult(step);
                return true;
        }
    }

    /**
     * A discontinued (or ended) order asks before a dose is documented on it: Continue goes on, a
     * cancel is filed when the server takes such alerts (FILE_ADMIN_ON_DISCONTINUED_ALERTS). A
     * completed order (or one out of doses) asks only for a dose whose action gives a dose; without
     * an action yet, choosing one asks (ActionChangeValidationFragment), as the alert has no text
     * for an admin without one.
     */
    private boolean checkOrderCompletion() {
        AdminDescriber describer = new AdminDescriber(admin, getHaikuActivity());
        if (!medication.getHasNoRemainingAdmins() && !medication.isCompleted()) {
            if (medication.isDiscontinued() || medication.getEndDate() != null && !admin.getInstantAdministered().before(medication.getEndDate())) {
                AdminOnDiscontinuedAlert alert = new AdminOnDiscontinuedAlert(getHaikuActivity(), getSession().getPatientSettings(),
                        getSession().getSystemSettings(), describer);
                showAlert(alert, (result, model, alerts) -> {
                    admin.skipAlert(ValidationStep.OrderCompletion);
                    if (result == AlertResult.Continue) {
                        proceedToNextCheck();
                    } else if (alert.hasAdmin(result)) {
                        fileAndFail(model, null);
                    } else {
                        finishWithOutcome(ValidationOutcome.Fail);
                    }
                });
                return true;
            }
            return false;
        }
        if (admin.getAction() == null || !admin.getAction().getDecrementDose()) {
            return false;
        }
        showAlert(new AdminCompletedAlert(getActivity(), getSession(), admin, null), (result, model, alerts) -> {
            if (result == AlertResult.Override || result == AlertResult.Yes) {
                admin.skipAlert(ValidationStep.OrderCompletion);
                proceedToNextCheck();
            } else {
                fileAndFail(model, null);
            }
        });
        return true;
    }

    private void showPatientScanAlert() {
        BarcodeScanContext scanContext = getFragmentHost().getBarcodeScanContext();
        alertManager = new AlertManager(getHaikuActivity(), getSession(), orderId, scanContext,
                new PatientScanAlertHandler((RoverPatientActivity) getHaikuActivity(), getSession(), scanContext) {
                    @Override
                    public void onPatientOverridden(AlertModel model) {
                        proceedToNextCheck();
                    }

                    @Override
                    public void onScanOverridden(AlertModel model) {
                        proceedToNextCheck();
                    }

                    @Override
                    public void onAltIdUpdated(String title, String message) {
                        showAlert(new TitledAlert(getActivity(), title, message), (result, model, alerts) -> runFrom(current));
                    }

                    @Override
                    public void onAlertDismissed(AlertModel model) {
                        finishWithOutcome(ValidationOutcome.Fail);
                    }
                });
        alertManager.enqueueAlert(new CategoryListAlert(getActivity(), getSession().getSystemSettings().getPatientNotScannedReasons().getList(),
                getSession().getPatientSettings().getRequirePatientID()));
    }

    /**
     * The medication was not scanned: an override (its reason is on the admin's alerts) goes on,
     * a scan of this order takes its scan data, a cancel ends the checks.
     */
    private void onMedScanAlert(AlertResult result, AlertModel model, List<AlertModel> alerts) {
        if (result == AlertResult.Override) {
            admin.setMedScanAlertOverridden(true);
            proceedToNextCheck();
        } else if (result == AlertResult.ScanOverride && model.getScanResult() != null) {
            for (OrderScanData data : model.getScanResult().getOrders()) {
                if (orderId.equals(data.getOrderID())) {
                    orderScanData = data;
                    admin.addAdminAdditionalInfo(data.getAdditionalInfo());
                    break;
                }
            }
            proceedToNextCheck();
        } else {
            finishWithOutcome(ValidationOutcome.Fail);
        }
    }

    /**
     * The dose crosses a cumulative limit: an override (the alert is on the admins it names) goes
     * on; a cancel is filed (SaveALT with the cancelled alerts) and ends the checks.
     */
    private void onCumulativeDoseAlert(AlertResult result, AlertModel model, List<AlertModel> alerts) {
        if (result == AlertResult.Override) {
            proceedToNextCheck();
            return;
        }
        fileAndFail(null, alerts);
    }

    /** Files the answered alert(s) (SaveALT), then the checks end. */
    private void fileAndFail(AlertModel model, List<AlertModel> alerts) {
        SaveAlt.getFacadeService(getEpicConnection(), model, getSession().getMarState(), alerts).beginExecute(this,
                new ServiceCallback<SaveAlt.Request, SaveAlt.Response, PreAdminValidationsFragment>() {
                    @Override
                    public void didFinish(PreAdminValidationsFragment fragment, Command<SaveAlt.Request, SaveAlt.Response> command) {
                        fragment.finishWithOutcome(ValidationOutcome.Fail);
                    }
                });
    }

    @Override
    public BarcodeScanContext getScanContext() {
        return getFragmentHost().getBarcodeScanContext();
    }

    /** The mixture's components were confirmed (the checks go on with their scan) or not (they end). */
    @Override
    public void onMixtureFinished(boolean confirmed, OrderScanData data) {
        if (!confirmed) {
            finishWithOutcome(ValidationOutcome.Fail);
            return;
        }
        if (data != null) {
            orderScanData = data;
        }
        proceedToNextCheck();
    }

    /** The interactions report was cancelled (filed as Canceled): the dose is not documented. */
    @Override
    public void onAlertDismissed(String orderId) {
        finishWithOutcome(ValidationOutcome.Fail);
    }

    /** The interactions were overridden (filed with the reason): the checks go on. */
    @Override
    public void onAlertOverridden(String orderId) {
        proceedToNextCheck();
    }

    private void goOnIf(boolean goOn) {
        if (goOn) {
            proceedToNextCheck();
        } else {
            finishWithOutcome(ValidationOutcome.Fail);
        }
    }

    private void showAlert(BaseAlert alert, AlertResultCallback callback) {
        showContent();
        alertManager = new AlertManager(getHaikuActivity(), callback);
        alertManager.enqueueAlert(alert);
    }

    @Override
    public void onMiniFsRequirementStatusUpdated(HashMap<String, DataRequirement> requirements) {
        admin.setMiniFSRowRequirements(requirements);
        proceedToNextCheck();
    }

    @Override
    public void onMiniFsRequirementStatusCommandFailed() {
        finishWithOutcome(ValidationOutcome.Fail);
    }

    private void loadPreAdminData() {
        LoadPreAdminData.Request request = new LoadPreAdminData.Request();
        request.setAdmin(admin);
        request.setMedication(medication);
        request.setAdminsInCart(new ArrayList<>(getSession().getCart().getAdmins().values()));
        request.setState(getSession().getMarState());
        new Command<LoadPreAdminData.Request, LoadPreAdminData.Response>(getEpicConnection(), LOAD_PRE_ADMIN_DATA,
                request, LoadPreAdminData.Response.class)
                .beginExecute(this, new ServiceCallback<LoadPreAdminData.Request, LoadPreAdminData.Response, PreAdminValidationsFragment>() {
                    @Override
                    public void didFinish(PreAdminValidationsFragment fragment, Command<LoadPreAdminData.Request, LoadPreAdminData.Response> command) {
                        if (command.hasError() || command.getResponse() == null) {
                            fragment.showError(command.getError());
                            fragment.finishWithOutcome(ValidationOutcome.Fail);
                            return;
                        }
                        fragment.serviceResponse = command.getResponse();
                        if (fragment.serviceResponse.getAdmin() != null) {
                            fragment.admin = fragment.serviceResponse.getAdmin();
                            fragment.admin.setMedication(fragment.medication);
                            fragment.getSession().setUnvalidatedAdminNotInCart(fragment.admin);
                        }
                        fragment.runFrom((AdminValidationStep) AdminValidationStep.ServiceCall.next());
                    }
                });
    }

    /**
     * After an answered alert (AlertOverrideListener): the checks go on.
     */
    void continueToNextCheck(Medication medication, Admin admin) {
        this.medication = medication;
        this.admin = admin;
        getSession().setUnvalidatedAdminNotInCart(admin);
        proceedToNextCheck();
    }

    /** A check that was not passed: the page says which, and only Cancel is left. */
    private void showResult(AdminValidationStep step) {
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(getContext());
        title.setText(getString(MarStrings.preAdminChecksTitle, medication.getName()));
        list.addView(title);
        TextView line = new TextView(getContext());
        line.setText(getString(MarStrings.preAdminCheckFailed, step.name()));
        list.addView(line);
        Button cancel = new Button(getContext());
        cancel.setText(MarStrings.preAdminCancel);
        cancel.setOnClickListener(v -> finishWithOutcome(ValidationOutcome.Fail));
        list.addView(cancel);
        setContentView(list);
        showContent();
    }

    private void addToCartAndFinish() {
        admin.setInAdminMode(true);
        getSession().getCart().getAdmins().put(orderId, admin);
        getSession().getCart().notifyCartAdminsChanged();
        finishWithOutcome(ValidationOutcome.Success);
    }

    void finishWithOutcome(ValidationOutcome outcome) {
        if (finished) {
            return;
        }
        finished = true;
        if (getSession() != null) {
            getSession().setUnvalidatedAdminNotInCart(null);
        }
        getFragmentHost().onFlowsheetSaved(orderId, outcome, outcome != ValidationOutcome.Success);
    }
}
