/*
 * The checks run before a medication is documented (the AdminValidationStep chain). It takes the
 * admin (given, or the order's admin at the instant, or a new admin for the order), runs the steps
 * that need no server data, asks the server for the pre-admin data (LoadPreAdminData) at the
 * ServiceCall step, then runs the rest. With no failed check the admin goes into the cart and the
 * host hears Success. Otherwise the page lists the failed checks with their message: Continue
 * (not offered when the med cannot be documented at all) puts the admin into the cart as well,
 * Cancel reports Fail. The host hears every outcome through onFlowsheetSaved.
 */
package com.brivitra.clinical.mar.medadmin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.clinical.mar.MarStrings;
import com.brivitra.clinical.mar.services.LoadPreAdminData;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.mar.Medication;
import com.brivitra.clinical.model.mar.OrderScanData;
import com.brivitra.communication.Command;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

public class PreAdminValidationsFragment extends BaseFragment<Object, FlowsheetColumnHost> {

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
    /** Failed checks after which the med cannot be documented at all. */
    private static final EnumSet<AdminValidationStep> BLOCKING = EnumSet.of(
            AdminValidationStep.NotSupportedCheck, AdminValidationStep.MultipleAdminsOneMedCheck,
            AdminValidationStep.MARReadOnlyCheck, AdminValidationStep.ReadOnlyCheck,
            AdminValidationStep.DuplicateORLinkedCheck);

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
    private final List<AdminValidationStep> failed = new ArrayList<>();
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
            admin = instant == null ? null : medication.getAdmins().get(instant);
            admin = admin == null ? new Admin() : admin.makeClone();
            admin.setOrderID(orderId);
            admin.setMedication(medication);
            if (admin.getInstantAdministered() == null) {
                admin.setInstantAdministered(instant != null ? instant : new Date());
            }
        }
        runFrom(AdminValidationStep.ValidationNone);
    }

    /**
     * Runs the new admin's chain from the step on up to ValidationDone (the edit chain after it is
     * not a new admin's); stops at ServiceCall until the server's pre-admin data is back.
     */
    private void runFrom(AdminValidationStep first) {
        AdminValidationStep step = first;
        do {
            if (step == AdminValidationStep.ServiceCall && serviceResponse == null) {
                loadPreAdminData();
                return;
            }
            if (!OWN_STEPS.contains(step) && step.checkFailed(getSession(), medication, admin, orderScanData,
                    null, false, null, serviceResponse)) {
                failed.add(step);
            }
            step = (AdminValidationStep) step.next();
        } while (step != AdminValidationStep.ValidationDone && step != AdminValidationStep.ValidationNone && step != null);
        showResult();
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
                            return;
                        }
                        fragment.serviceResponse = command.getResponse();
                        if (fragment.serviceResponse.getAdmin() != null) {
                            fragment.admin = fragment.serviceResponse.getAdmin();
                            fragment.admin.setMedication(fragment.medication);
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
        showResult();
    }

    private void showResult() {
        if (failed.isEmpty()) {
            addToCartAndFinish();
            return;
        }
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(getContext());
        title.setText(getString(MarStrings.preAdminChecksTitle, medication.getName()));
        list.addView(title);
        boolean blocked = false;
        for (AdminValidationStep step : failed) {
            TextView line = new TextView(getContext());
            line.setText(getString(MarStrings.preAdminCheckFailed, step.name()));
            list.addView(line);
            blocked |= BLOCKING.contains(step);
        }
        if (!blocked) {
            Button proceed = new Button(getContext());
            proceed.setText(MarStrings.preAdminContinue);
            proceed.setOnClickListener(v -> addToCartAndFinish());
            list.addView(proceed);
        }
        Button cancel = new Button(getContext());
        cancel.setText(MarStrings.preAdminCancel);
        cancel.setOnClickListener(v -> finishWithOutcome(ValidationOutcome.Fail));
        list.addView(cancel);
        setContentView(list);
        showContent();
    }

    /** The names of the failed checks (in chain order). */
    public List<AdminValidationStep> getFailedChecks() {
        return new ArrayList<>(failed);
    }

    private void addToCartAndFinish() {
        getSession().getCart().getAdmins().put(orderId, admin);
        getSession().getCart().notifyCartAdminsChanged();
        finishWithOutcome(ValidationOutcome.Success);
    }

    void finishWithOutcome(ValidationOutcome outcome) {
        if (finished) {
            return;
        }
        finished = true;
        getFragmentHost().onFlowsheetSaved(orderId, outcome, outcome != ValidationOutcome.Success);
    }
}
