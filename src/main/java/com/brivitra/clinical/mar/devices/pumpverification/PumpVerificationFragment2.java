/*
 * Verifies that an infusion pump started with the values programmed for a medication order, by
 * polling a remote check service and turning its verdict into user prompts and status updates.
 * Arguments from newArguments are read in onCreate, and each resume while the pump is not started
 * starts a check in startCheck. Its result lands in onCheckFinished, which either schedules
 * another poll, raises a difference or message alert, or sends an update. Every user decision goes
 * out through sendUpdate; onUpdateFinished marks the pump started and hands control to the host
 * on an accepted step, while cancel paths unload the devices and close the flow. Shared state is
 * the latest check command, the polling handler, the first attempt time, and the started and
 * follow-up flags.
 */
package com.brivitra.clinical.mar.devices.pumpverification;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brivitra.clinical.alerts.AlertManager;
import com.brivitra.clinical.alerts.AlertResultCallback;
import com.brivitra.clinical.alerts.alerttypes.mar.devices.PumpDifferenceAlert;
import com.brivitra.clinical.alerts.alerttypes.mar.devices.PumpMessageResultAlert;
import com.brivitra.clinical.alerts.alerttypes.mar.devices.PumpMessageResultInformation;
import com.brivitra.clinical.alerts.dialogs.RetryCancelAlert;
import com.brivitra.clinical.alerts.dialogs.TextAlert;
import com.brivitra.clinical.alerts.dialogs.YesNoAlert2;
import com.brivitra.clinical.components.mar.AdminDescriber;
import com.brivitra.clinical.mar.MarIds;
import com.brivitra.clinical.mar.MarLayouts;
import com.brivitra.clinical.mar.MarStrings;
import com.brivitra.clinical.mar.devices.BaseDeviceFragment;
import com.brivitra.clinical.mar.devices.PumpRefreshable;
import com.brivitra.clinical.mar.devices.PumpStep;
import com.brivitra.clinical.mar.devices.PumpWorkflowCallbacks;
import com.brivitra.clinical.mar.devices.UpdateActionTaken;
import com.brivitra.clinical.mar.devices.pumpcommunication.MappedMedType;
import com.brivitra.clinical.mar.devices.pumpcommunication.ProgramPump;
import com.brivitra.clinical.mar.devices.pumpparameters.PumpParametersValidationsFragment;
import com.brivitra.clinical.mar.devices.pumpparameters.ValidationCheck;
import com.brivitra.clinical.model.IRoverContext;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.AdminFieldType;
import com.brivitra.clinical.model.mar.AlertModel;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.clinical.model.mar.Dose;
import com.brivitra.clinical.model.mar.DosingParameter;
import com.brivitra.clinical.model.mar.DosingParameterSimplificationStatus;
import com.brivitra.clinical.model.mar.IMarHost;
import com.brivitra.clinical.model.mar.Rate;
import com.brivitra.clinical.model.mar.devices.services.DeviceLoadAction;
import com.brivitra.clinical.model.mar.devices.services.LoadOrUnloadDevices;
import com.brivitra.clinical.model.measurables.MeasurableLocalizer;
import com.brivitra.communication.Command;
import com.brivitra.communication.Connection;
import com.brivitra.communication.ConnectionOption;
import com.brivitra.communication.LogoutCommand;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.communication.ServiceCommand;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.navigation.BackPressHandler;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Hosted by a PumpVerificationHost that receives the outcome. It also hosts the parameter
 * validation child fragment, whose result comes back through setValidationState.
 */
public class PumpVerificationFragment2 extends BaseDeviceFragment<PumpVerificationFragment2.PumpVerificationHost>
        implements IMarHost, BackPressHandler, PumpRefreshable, PumpParametersValidationsFragment.FragmentHost {
    public static final String CLASS_NAME = PumpVerificationFragment2.class.getName();
    /**
     * Bundle keys are prefixed with the class name so they cannot collide with other keys in the
     * same arguments or saved-state bundle.
     */
    private static final String programInfoKey = CLASS_NAME + ".pumpProgramInfo";
    private static final String deviceNameKey = CLASS_NAME + ".pumpDeviceName";
    private static final String deviceIdKey = CLASS_NAME + ".pumpDeviceID";
    private static final String primaryChannelKey = CLASS_NAME + ".pumpIsPrimaryChannel";
    private static final String pumpStartedKey = CLASS_NAME + ".pumpStarted";
    private static final String associationStartKey = CLASS_NAME + ".pumpAssociationStart";

    /**
     * Result of the earlier programming step. It supplies the sent medication ID, programming
     * time, alert ID and line, concentration, mapping type and the patient values shown in the
     * list.
     */
    private ProgramPump.Response programResponse;
    private String deviceName;
    /**
     * Sent inverted, as the request's secondary flag.
     */
    private boolean isPrimaryChannel;
    /**
     * Lower bound for the start time handed to the host; see resolveStartTime.
     */
    private Date associationStart;

    private String deviceId;

    /**
     * Alert line from the most recent check response. It is null until a check returns, and every
     * update request built afterwards carries it, including the one sent at logout.
     */
    private Integer pumpOrderAlertLine = null;

    /**
     * Attempt time of the first check in a run. Later polls send it, and it is reset to null
     * whenever a fresh run begins: on resume, on retry after an error, and on resend.
     */
    private Date initialCheckTime;
    /**
     * Set when the user asks to resend from the message alert and never cleared here. While true,
     * a Waiting response shows the message alert instead of polling again.
     */
    private boolean isFollowUpCheck;
    /**
     * True only after an accepted update for a non-waiting step. It decides how the back key
     * behaves, whether resume starts a check, and where navigateNext goes.
     */
    private boolean isPumpStarted = false;

    private VerificationAdapter verificationAdapter;

    /**
     * Non-null while a delayed poll is scheduled. cancelPendingCheck clears it.
     */
    private Handler timeoutHandler;

    /**
     * Latest check command, kept after it completes so getCheckResponse can still read its
     * response.
     */
    private Command<CheckForPumpStart.Request, CheckForPumpStart.Response> checkCall;

    /**
     * Builds the bundle that onCreate expects. programResponse and associationStart travel through
     * putSerializable, so their types must be Serializable.
     */
    public static Bundle newArguments(String orderId, String deviceName, String deviceId, boolean isPrimaryChannel,
                                      ProgramPump.Response programResponse, Date associationStart) {
        Bundle args = BaseDeviceFragment.createArguments(orderId);
        args.putString(deviceNameKey, deviceName);
        args.putString(deviceIdKey, deviceId);
        args.putSerializable(programInfoKey, programResponse);
        args.putBoolean(primaryChannelKey, isPrimaryChannel);
        args.putSerializable(associationStartKey, associationStart);
        return args;
    }

    @Override
    public Admin getAdmin() {
        return super.getAdmin();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        restoreState(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read on every creation, so a recreated instance gets the same order,
        // device and program data.
        programResponse = (ProgramPump.Response) getArguments().get(programInfoKey);
        deviceName = getArguments().getString(deviceNameKey);
        deviceId = getArguments().getString(deviceIdKey);
        isPrimaryChannel = getArguments().getBoolean(primaryChannelKey);
        associationStart = (Date) getArguments().getSerializable(associationStartKey);
        restoreState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is installed as custom content before the base class builds the view that
        // holds it.
        setCustomContent(inflater.inflate(MarLayouts.J, container, false));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes the hiding done by applyStartedState(true), so the back button shows again once
        // this screen is left.
        getFragmentHost().setBackButtonHidden(false);

        // Outstanding commands are cancelled when leaving the screen; any callbacks that still
        // arrive are dropped by the isResumed guards.
        if (getCommandCollection() != null)
            getCommandCollection().cancelAll();

        // The logout command is registered only while authenticated, so it is removed under the
        // same condition.
        if(Connection.isAuthenticated(getEpicConnection()))
            getEpicConnection().removeLogoutCommand(logoutCommand);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without the order's admin data nothing can be checked, so the rest of resume is skipped,
        // including logout registration.
        if (getAdminOrder(getOrderId()) == null) {
            return;
        }

        // A fresh run begins here; clearing the first attempt time lets the next response set it
        // anew.
        if (!isPumpStarted) {
            initialCheckTime = null;

            startCheck();
        }

        if ((getActivity() != null) && (getActivity() instanceof IRoverContext)) {
            boolean visible = false;
            ((IRoverContext) getActivity()).setPatientSummaryPopupEnabled(visible);
        }

        // Registers the Timeout update so it is sent if the session logs out while the pump is
        // being verified.
        if(Connection.isAuthenticated(getEpicConnection()))
            getEpicConnection().addLogoutCommand(logoutCommand);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(pumpStartedKey, isPumpStarted);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The list is rebuilt from the current admin data on each start. The adapter is kept so
        // setValidationState can swap its items later.
        if (getView() != null) {
            ((TextView) getView().findViewById(MarIds.B2)).setText(deviceName);

            ListView verificationList = (ListView)getView().findViewById(MarIds.t2);
            verificationAdapter = new VerificationAdapter(getActivity(), buildVerificationItems());
            if (verificationList != null) {
                verificationList.setAdapter(verificationAdapter);
            }

            // Applies the saved started flag and shows the matching title, so the onResume that
            // follows starts a check only while the pump is not started.
            applyStartedState(isPumpStarted);
        }
    }

    @Override
    public boolean onBackPressed() {
        if (isPumpStarted) {
            return true;
        }
        cancelPendingCheck();
        confirmCancel();
        return true;
    }

    @Override
    public void clearAdmin() {
        showContent();

        startCheck();
    }

    @Override
    public void setValidationState(PumpParametersValidationsFragment.ValidationState state) {
        applyParameters(state);
        sendUpdate(UpdateActionTaken.Action.Accept, UpdateActionTaken.WorkflowStep.SideBySide);

        if (verificationAdapter != null) {
            verificationAdapter.replaceItems(buildVerificationItems());
        }
    }

    /**
     * Besides setting the flag, the started state switches the title, hides the back button (shown
     * again in onPause) and updates the status indicator. The options menu is rebuilt so
     * state-dependent items refresh; getActivity() must be non-null here.
     */
    private void applyStartedState(boolean started) {
        isPumpStarted = started;
        if (isPumpStarted) {
            setTitleRes(MarStrings.B7);
            getFragmentHost().setBackButtonHidden(true);
        } else {
            setTitleRes(MarStrings.C7);
        }

        updateStatusIndicator(isPumpStarted);
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Shows progress, then lets the user choose between the pump's reported values and the ordered
     * ones in the validation child. If the pump reported neither a dose nor a rate, it accepts
     * directly instead.
     */
    private void proceedAfterMismatch(CheckForPumpStart.Response response) {
        showProgressBar();
        if (hasPotentialValues(response)) {
            PumpParametersValidationsFragment.showValidation(
                    ValidationCheck.ValidationSet.PumpVerification, buildPumpParameters(), getChildFragmentManager());
        } else {
            sendUpdate(UpdateActionTaken.Action.Accept, UpdateActionTaken.WorkflowStep.SideBySide);
            showContent();
        }
    }

    private void closeFragment() {
        getFragmentHost().finishFlow();
    }

    /**
     * Stops both ways a check can be pending: the running command and the delayed poll.
     * removeCallbacksAndMessages(null) drops every queued runnable of that handler.
     */
    private void cancelPendingCheck() {
        if (isCheckExecuting()) {
            checkCall.cancel();
        }
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler = null;
        }
    }

    /**
     * Only one check may run at a time, so a call while one executes is ignored. Any scheduled
     * poll is dropped so it cannot start a duplicate afterwards.
     */
    private void startCheck() {
        if (isCheckExecuting()) {
            return;
        }

        cancelPendingCheck();

        // adminDescriber is used without a null check, so the order's admin data must already be
        // loaded.
        AdminDescriber adminDescriber = getAdminOrder(getOrderId());
        Admin admin = adminDescriber.getAdmin();

        CheckForPumpStart.Request request = new CheckForPumpStart.Request();
        // Amounts are text. They are parsed only when non-empty, and must then be text
        // Double.parseDouble accepts, e.g. "12.5" gives 12.5. An empty amount leaves its request
        // field unset.
        if (!TextUtils.isEmpty(admin.getDose().getAmount())) {
            request.setDose(Double.parseDouble(admin.getDose().getAmount()));
        }
        if (!TextUtils.isEmpty(admin.getRate().getAmount())) {
            request.setRate(Double.parseDouble(admin.getRate().getAmount()));
        }

        request.setDuration(admin.getDuration());
        request.setSentMedicationID(programResponse.getSentMedicationID());
        if (!TextUtils.isEmpty(admin.getMedication().getWeightKg())) {
            request.setPatientWeight(Double.parseDouble(admin.getMedication().getWeightKg()));
        }
        request.setOrderID(admin.getOrderID());
        request.setDeviceID(deviceId);
        request.setProgrammingTime(programResponse.getPumpProgramTime());
        request.setInpatientID(getSession().getMarState().getInpID());
        request.setOrderName(admin.getMedication().getName());

        request.setAlertID(programResponse.getAlertID());
        request.setAlertLine(programResponse.getAlertLine());
        // Tells the service whether this run follows a resend requested by the user.
        request.setIsFollowUpCheck(isFollowUpCheck);
        request.setIsSecondary(!isPrimaryChannel);

        request.setAdministrationTime(admin.getInstantAdministered());
        request.setConcentration(programResponse.getConcentration());
        request.setConcentrationUnit(programResponse.getConcentrationUnit());

        request.setDoseUnit(admin.getDoseUnit());
        request.setRateUnit(admin.getRateUnit());
        // Null on the first call of a run; on later polls, the first attempt time.
        request.setInitialCheckTime(initialCheckTime);
        request.setSubsequentPackageCount(admin.getSubsequentPackageCount());

        // For patient-controlled analgesia the full list of dosing parameters is sent, copied into
        // an array of the list's size.
        if (admin.getMedication().getIsPatientControlledAnalgesia()) {
            request.setDosingParameters(
                    admin.getDosingParameters().toArray(new DosingParameter[admin.getDosingParameters().size()]));
        }

        checkCall = new Command<>(getEpicConnection(), "Epic.Mobile.MAR.Devices.CheckForPumpStart", request, CheckForPumpStart.Response.class);
        // Connection errors are suppressed here. A failure still reaches onCheckFinished through
        // hasError, which shows it in a retry dialog.
        checkCall.setOptions(ConnectionOption.SuppressConnectionErrors);
        // The callback receives the fragment as a parameter instead of capturing it, and forwards
        // to onCheckFinished.
        checkCall.beginExecute(this, new ServiceCallback<CheckForPumpStart.Request, CheckForPumpStart.Response, PumpVerificationFragment2>() {
            @Override
            public void didFinish(PumpVerificationFragment2 fragment, Command<CheckForPumpStart.Request, CheckForPumpStart.Response> call) {
                fragment.onCheckFinished(call);
            }
        });
    }

    /**
     * Schedules one poll on the main thread after delayMillis, cancelling any earlier poll or
     * running check first. If the fragment is no longer resumed when the delay ends, the poll is
     * skipped and polling stops until the next resume.
     */
    private void scheduleCheck(long delayMillis) {
        cancelPendingCheck();
        timeoutHandler = new Handler(Looper.getMainLooper());
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isResumed()) {
                    startCheck();
                }
            }
        }, delayMillis);
    }

    private void onCheckFinished(final Command<CheckForPumpStart.Request, CheckForPumpStart.Response> call) {
        // Results that arrive after the screen was paused are dropped; onResume starts a new run.
        if (!isResumed()) {
            return;
        }

        // On failure the user picks Retry or Cancel. Retry starts a fresh run; Cancel reports the
        // cancel and unloads the devices.
        if (call.hasError()) {
            setAlertController(new AlertManager(getHaikuActivity(), new AlertResultCallback() {
                @Override
                public void notifyAlertResult(AlertResult result, AlertModel model, List<AlertModel> stillPendingAlerts) {
                    if (result == AlertResult.Cancel) {
                        sendUpdate(UpdateActionTaken.Action.Cancel, UpdateActionTaken.WorkflowStep.Waiting);
                        unloadDevices(DeviceLoadAction.UnloadAllDevices);
                    } else {
                        initialCheckTime = null;
                        startCheck();
                    }
                }
            }));
            getAlertController().enqueueAlert(new RetryCancelAlert(getActivity(), call.getError().getMessage(), call.getError().getTitle()));
            return;
        }

        final CheckForPumpStart.Response response = call.getResponse();
        // Kept so every update request sent from now on carries it.
        pumpOrderAlertLine = response.getPumpOrderAlertLine();
        // Only the first response of a run fixes the attempt time.
        if (initialCheckTime == null) {
            initialCheckTime = response.getAttemptTime();
        }

        switch (response.getStatusCode()) {
            // A mismatch without difference information shows nothing and schedules no poll.
            case Mismatch:
                if (response.getDifferenceInformation() != null) {
                    // Difference alert. Positive goes on with the pump's values; Neutral reports a
                    // resend and lets the host reprogram; Negative or Cancel cancels the workflow
                    // and unloads the devices.
                    setAlertController(new AlertManager(getHaikuActivity(), new AlertResultCallback() {
                        @Override
                        public void notifyAlertResult(AlertResult result, AlertModel model, List<AlertModel> stillPendingAlerts) {
                            switch (result) {
                                case Positive:
                                    proceedAfterMismatch(response);
                                    break;
                                case Neutral:
                                    sendUpdate(UpdateActionTaken.Action.Resend, UpdateActionTaken.WorkflowStep.SideBySide);
                                    getFragmentHost().onResendRequested(getOrderId());
                                    break;
                                case Negative:
                                case Cancel:
                                    sendUpdate(UpdateActionTaken.Action.Cancel, UpdateActionTaken.WorkflowStep.SideBySide);
                                    unloadDevices(DeviceLoadAction.UnloadAllDevices);
                                    break;
                            }
                        }
                    }));
                    getAlertController().enqueueAlert(new PumpDifferenceAlert(
                            getActivity(),
                            ((HaikuApplication) getActivity().getApplication()).getLocaleSettings(),
                            response.getMessageResultInformation(), response.getDifferenceInformation()));
                }
                break;
            case Success:
                // Success is reported as an accepted non-waiting step. When that update succeeds,
                // onUpdateFinished marks the pump started and proceeds to the admin.
                sendUpdate(UpdateActionTaken.Action.Accept, UpdateActionTaken.WorkflowStep.StepNoError);
                break;
            case Waiting:
                // Once the service reports a timeout, or after a resend, the user is asked how to
                // continue instead of polling.
                if (response.getIsTimeout() || isFollowUpCheck) {
                    showMessageAlert(response.getMessageResultInformation());
                } else {
                    // Poll again until the pump reports that it has started
                    scheduleCheck(3000);
                }
                break;
        }
    }

    /**
     * Called only after an accepted update. A started pump goes on to the admin with the computed
     * start time. Otherwise the host is told the pump step was skipped, as happens when the user
     * accepts from the waiting message.
     */
    private void navigateNext() {
        if (isPumpStarted) {
            getFragmentHost().proceedToAdmin(getOrderId(), resolveStartTime());
        } else {
            getFragmentHost().onPumpStepChanged(getOrderId(), PumpStep.SkippedAfterPumpSelection);
        }
    }

    /**
     * Turns the pump's reported potential dose and rate into values in the admin's units for the
     * validation child. The pattern gives up to eight decimals, no grouping and a dot separator in
     * any locale: 2.50 becomes "2.5", 3.0 becomes "3", 0.123456789 becomes "0.12345679". A missing
     * value leaves its parameter unset.
     */
    private PumpParametersValidationsFragment.DataToValidate buildPumpParameters() {
        DecimalFormat format = new DecimalFormat("0.########", new DecimalFormatSymbols(Locale.US));
        PumpParametersValidationsFragment.DataToValidate parameters = new PumpParametersValidationsFragment.DataToValidate();
        Admin admin = getAdmin();
        if (admin != null && getCheckResponse() != null) {
            if (getCheckResponse().getPotentialDose() != null) {
                parameters.setDose(new Dose(format.format(getCheckResponse().getPotentialDose()), admin.getDoseUnit()));
            }

            if (getCheckResponse().getPotentialRate() != null) {
                parameters.setRate(new Rate(format.format(getCheckResponse().getPotentialRate()), admin.getRateUnit()));
            }
        }

        return parameters;
    }

    /**
     * Returns the later of the pump's reported start and the association start, or null if either
     * is missing. If the pump started two minutes after association began, the pump time is used.
     * An earlier or equal pump time yields associationStart, because after is strict.
     */
    private Date resolveStartTime() {
        if (getCheckResponse() != null
                && getCheckResponse().getPumpStartTime() != null
                && associationStart != null) {
            return getCheckResponse().getPumpStartTime().after(associationStart)
                    ? getCheckResponse().getPumpStartTime()
                    : associationStart;
        }
        return null;
    }

    /**
     * Builds the rows shown for comparison with the pump, in a fixed order: dosing parameters,
     * dose, rate, concentration, weight, height, BSA, VTBI, duration. A row is added only when its
     * value is present, and without the admin order the list is empty.
     */
    private List<VerificationItem> buildVerificationItems(){
        List<VerificationItem> verificationItems = new ArrayList<>();
        AdminDescriber adminOrder = getAdminOrder(getOrderId());

        if (adminOrder == null){
            return verificationItems;
        }

        Admin admin = adminOrder.getAdmin();
        DateFormatter iDateFormatter = getHaikuApplication().getLocaleSettings();
        MeasurableLocalizer measurableLocalizer = new MeasurableLocalizer(iDateFormatter);


        if (admin.getMedication().getIsPatientControlledAnalgesia()){

            // Each dosing parameter with a formatted value becomes a row. The unit label is the
            // plain one when the parameter is not simplified, otherwise the simplified one. Types
            // outside the six listed cases are skipped.
            for (DosingParameter parameter : admin.getDosingParameters()) {
                String value = measurableLocalizer.getFormattedNumeric(parameter.getMeasurable());
                String unit;
                if(parameter.getIsSimplified() == DosingParameterSimplificationStatus.NotSimplified)
                    unit = parameter.getUnitDisplayName();
                else
                    unit = parameter.getSimplifiedUnitDisplayName();

                if(!TextUtils.isEmpty(value)) {
                    switch (parameter.getType()) {
                        case BasalRate:
                            verificationItems.add(new VerificationItem(PumpParameterType.BasalRate, parameter.getDisplayName(), value, unit));
                            break;
                        case BolusDose:
                            verificationItems.add(new VerificationItem(PumpParameterType.BolusDose, parameter.getDisplayName(), value, unit));
                            break;
                        case DoseLimitInHours:
                            verificationItems.add(new VerificationItem(PumpParameterType.DoseLimitInHours, parameter.getDisplayName(), value, unit));
                            break;
                        case DosesPerHour:
                            verificationItems.add(new VerificationItem(PumpParameterType.DosesPerHour, parameter.getDisplayName(), value, unit));
                            break;
                        case LoadingDose:
                            verificationItems.add(new VerificationItem(PumpParameterType.LoadingDose, parameter.getDisplayName(), value, unit));
                            break;
                        case Lockout:
                            verificationItems.add(new VerificationItem(PumpParameterType.Lockout, parameter.getDisplayName(), value, unit));
                            break;
                    }
                }
            }
        }

        // Dose, concentration and patient measurements appear only when the medication is mapped
        // as dosed or generic. The dose row also needs both an amount and a unit title.
        if(programResponse.getMappedAs() == MappedMedType.InterfaceMappedMedDosed || programResponse.getMappedAs() == MappedMedType.InterfaceMappedMedGeneric){
            Dose dose = admin.getDose();
            if(!TextUtils.isEmpty(dose.getAmount()) && !TextUtils.isEmpty(dose.getCategoryUnit().getTitle())) {
                String doseValue = measurableLocalizer.getFormattedNumeric(dose);
                verificationItems.add(new VerificationItem(PumpParameterType.Dose, doseValue, dose.getCategoryUnit().getTitle()));
            }
        }

        // Rate is shown for any mapping once its amount and unit title are present.
        Rate rate = admin.getRate();
        if(!TextUtils.isEmpty(rate.getAmount()) && !TextUtils.isEmpty(rate.getCategoryUnit().getTitle())) {
            String rateValue = measurableLocalizer.getFormattedNumeric(rate);
            verificationItems.add(new VerificationItem(PumpParameterType.Rate, rateValue, rate.getCategoryUnit().getTitle()));
        }

        // A concentration of zero or less is treated as absent.
        if((programResponse.getMappedAs() == MappedMedType.InterfaceMappedMedDosed || programResponse.getMappedAs() == MappedMedType.InterfaceMappedMedGeneric) && programResponse.getConcentration() > 0){
            String concentrationValue = iDateFormatter.formatNumber(programResponse.getConcentration());
            verificationItems.add(new VerificationItem(PumpParameterType.Concentration,  concentrationValue, programResponse.getConcentrationUnit().getTitle()));
        }

        // Weight, height and BSA must be non-null and positive. Their rows take the activity
        // instead of a unit string.
        if(programResponse.getMappedAs() == MappedMedType.InterfaceMappedMedDosed || programResponse.getMappedAs() == MappedMedType.InterfaceMappedMedGeneric) {
            if (programResponse.getPatientWeight() != null && programResponse.getPatientWeight() > 0) {
                String weightValue = iDateFormatter.formatNumber(programResponse.getPatientWeight());
                verificationItems.add(new VerificationItem(PumpParameterType.PatientWeight, weightValue, getActivity()));
            }
            if (programResponse.getPatientHeight() != null && programResponse.getPatientHeight() > 0) {
                String heightValue = iDateFormatter.formatNumber(programResponse.getPatientHeight());
                verificationItems.add(new VerificationItem(PumpParameterType.PatientHeight, heightValue, getActivity()));
            }
            if (programResponse.getPatientBSA() != null && programResponse.getPatientBSA() > 0) {
                String bsaValue = iDateFormatter.formatNumber(programResponse.getPatientBSA());
                verificationItems.add(new VerificationItem(PumpParameterType.PatientBSA, bsaValue, getActivity()));
            }
        }

        if(programResponse.getVTBI() != null && programResponse.getVTBI() > 0) {
            String vtbiValue = iDateFormatter.formatNumber(programResponse.getVTBI());
            // The VTBI unit falls back to the MarStrings.Y0 string when the admin has no unit
            // title.
            String vtbiUnit = admin.getVTBIUnit() != null && !TextUtils.isEmpty(admin.getVTBIUnit().getTitle())?admin.getVTBIUnit().getTitle():getContext().getString(MarStrings.Y0);
            verificationItems.add(new VerificationItem(PumpParameterType.VTBI, vtbiValue, vtbiUnit));
        }

        // Duration needs both an amount and a unit; the value is formatted from the admin's
        // duration measurable.
        if(admin.getDurationAmount() != null && !TextUtils.isEmpty(admin.getDurationAmount()) && admin.getDuration().getUnit() != null && !TextUtils.isEmpty(admin.getDuration().getUnit())){
            String durationValue = measurableLocalizer.getFormattedNumeric(admin.getMeasurable(AdminFieldType.Duration));
            verificationItems.add(new VerificationItem(PumpParameterType.Duration, durationValue, admin.getDuration().getUnit()));
        }

        return verificationItems;
    }

    /**
     * Null before the first check is built; otherwise whatever response the latest check command
     * holds.
     */
    private CheckForPumpStart.Response getCheckResponse() {
        return checkCall != null ? checkCall.getResponse() : null;
    }

    /**
     * Runs at logout while registered, between onResume and onPause. It builds a Timeout update
     * for the waiting step and re-wraps its request as a ServiceCommand so it can be sent during
     * logout. It returns null when no admin is available.
     */
    private final LogoutCommand<UpdateActionTaken.Request, UpdateActionTaken.Response> logoutCommand =
            new LogoutCommand<UpdateActionTaken.Request, UpdateActionTaken.Response>() {
                @Override
                public ServiceCommand<UpdateActionTaken.Request, UpdateActionTaken.Response> createCommand() {
                    Command<UpdateActionTaken.Request, UpdateActionTaken.Response> call =
                            createUpdateCall(UpdateActionTaken.Action.Timeout, UpdateActionTaken.WorkflowStep.Waiting);

                    if (call != null) {
                        UpdateActionTaken.Request request = call.getRequest();
                        return new ServiceCommand<>("Epic.Mobile.MAR.Devices.UpdateActionTaken", request, UpdateActionTaken.Response.class);
                    } else {
                        return null;
                    }
                }

            };

    /**
     * Builds an update call but does not start it. The call carries the admin's programming alert
     * ID and line plus the last check's alert line. Returns null when the order or admin is
     * missing, which makes sendUpdate do nothing.
     */
    private Command<UpdateActionTaken.Request, UpdateActionTaken.Response> createUpdateCall(
            UpdateActionTaken.Action action, UpdateActionTaken.WorkflowStep step) {
        AdminDescriber adminDescriber = getAdminOrder(getOrderId());
        if (adminDescriber != null) {
            Admin admin = adminDescriber.getAdmin();
            if (admin != null) {
                return UpdateActionTaken.buildUpdateRequest(
                        getEpicConnection(), admin.getPumpProgrammingAlertID(), admin.getPumpProgrammingAlertLine(),
                        pumpOrderAlertLine,
                        action, step, false);
            }
        }
        return null;
    }

    /**
     * Handles every update result. An error offers Retry, which resends the same action and step,
     * or Cancel. Among successes only Accept does anything: a non-waiting step marks the pump
     * started, and either step then navigates on. Successful Cancel, Resend and Timeout updates
     * finish silently.
     */
    private void onUpdateFinished(final Command<UpdateActionTaken.Request, UpdateActionTaken.Response> call,
                                  final UpdateActionTaken.Action action, final UpdateActionTaken.WorkflowStep step) {
        if (!isResumed()) {
            return;
        }

        if (call.hasError()) {
            setAlertController(new AlertManager(getHaikuActivity(), new AlertResultCallback() {
                @Override
                public void notifyAlertResult(AlertResult result, AlertModel model, List<AlertModel> stillPendingAlerts) {
                    if (result == AlertResult.Cancel) {
                        sendUpdate(UpdateActionTaken.Action.Cancel, UpdateActionTaken.WorkflowStep.Waiting);
                        unloadDevices(DeviceLoadAction.UnloadAllDevices);
                    } else {
                        sendUpdate(action, step);
                    }
                }
            }));
            getAlertController().enqueueAlert(new RetryCancelAlert(getActivity(), call.getError().getMessage(), call.getError().getTitle()));
        } else if (action == UpdateActionTaken.Action.Accept) {
            if (step != UpdateActionTaken.WorkflowStep.Waiting) {
                applyStartedState(true);
            }
            navigateNext();
        }
    }

    /**
     * The callback captures action and step, so a retry after an error repeats exactly the same
     * update.
     */
    private void sendUpdate(final UpdateActionTaken.Action action, final UpdateActionTaken.WorkflowStep step) {
        Command<UpdateActionTaken.Request, UpdateActionTaken.Response> call = createUpdateCall(action, step);
        if (call == null) {
            return;
        }

        call.beginExecute(this, new ServiceCallback<UpdateActionTaken.Request, UpdateActionTaken.Response, PumpVerificationFragment2>() {
            @Override
            public void didFinish(PumpVerificationFragment2 fragment, Command<UpdateActionTaken.Request, UpdateActionTaken.Response> call) {
                fragment.onUpdateFinished(call, action, step);
            }
        });

    }

    private boolean isCheckExecuting() {
        return (checkCall != null && checkCall.isExecuting());
    }

    /**
     * While resumed, every outcome ends the flow except a successful request whose action is not
     * unload-all. An error closes at once; a failed unload first shows its message and closes on
     * any answer.
     */
    private void onUnloadFinished(final Command<LoadOrUnloadDevices.Request, LoadOrUnloadDevices.Response> call) {
        if (!isResumed()) {
            return;
        } else if (call.hasError()) {
            closeFragment();
        } else if (!call.getResponse().getIsSuccessful()) {
            setAlertController(new AlertManager(getHaikuActivity(), new AlertResultCallback() {
                @Override
                public void notifyAlertResult(AlertResult result, AlertModel model, List<AlertModel> stillPendingAlerts) {
                    closeFragment();
                }
            }));
            getAlertController().enqueueAlert(new TextAlert(getActivity(), call.getResponse().getMessage(), call.getResponse().getTitle()));
        } else {
            LoadOrUnloadDevices.Request request = call.getRequest();
            switch (request.getAction()) {
                case UnloadAllDevices:
                    closeFragment();
                    break;
            };
        }
    }

    @Override
    public void refreshContent() {
        sendUpdate(UpdateActionTaken.Action.Timeout, UpdateActionTaken.WorkflowStep.Waiting);
    }
    /**
     * Starts a load or unload for this device and order, with the result going to
     * onUnloadFinished.
     */
    private void loadOrUnloadDevices(DeviceLoadAction action, Date time) {
        LoadOrUnloadDevices.getCommand(
                getEpicConnection(),
                getSession().getMarState(), action, deviceId, getOrderId(), time).beginExecute(
                this, new ServiceCallback<LoadOrUnloadDevices.Request, LoadOrUnloadDevices.Response, PumpVerificationFragment2>() {
                    @Override
                    public void didFinish(PumpVerificationFragment2 fragment, Command<LoadOrUnloadDevices.Request, LoadOrUnloadDevices.Response> call) {
                        fragment.onUnloadFinished(call);
                    }
                });
    }
    private void unloadDevices(DeviceLoadAction action) {
        // Unloading passes no time.
        loadOrUnloadDevices(action, null);
    }

    /**
     * Asked after the back key, once any pending check was stopped. Yes cancels the workflow and unloads the
     * devices. No, Cancel or the back key start a new check, since the old one was already
     * stopped. Other results do nothing.
     */
    private void confirmCancel() {
        setAlertController(new AlertManager(getHaikuActivity(), new AlertResultCallback() {
            @Override
            public void notifyAlertResult(AlertResult result, AlertModel model, List<AlertModel> stillPendingAlerts) {
                if (result == AlertResult.Positive) {
                    sendUpdate(UpdateActionTaken.Action.Cancel, UpdateActionTaken.WorkflowStep.Waiting);
                    unloadDevices(DeviceLoadAction.UnloadAllDevices);
                } else if (result == AlertResult.Negative || result == AlertResult.Cancel || result == AlertResult.BackKey) {
                    startCheck();
                }
            }
        }));
        getAlertController().enqueueAlert(new YesNoAlert2(getContext(),
                getString(MarStrings.S2),
                getString(MarStrings.R2),
                getString(MarStrings.v8),
                getString(MarStrings.Q2)));
    }

    /**
     * A null bundle, as on first creation, leaves the flag at its current value.
     */
    private void restoreState(Bundle state) {
        if (state != null){
            isPumpStarted = state.getBoolean(pumpStartedKey);
        }
    }

    /**
     * True when the response offers a potential dose or rate for the validation child.
     */
    private boolean hasPotentialValues(CheckForPumpStart.Response response) {
        return response.getPotentialDose() != null || response.getPotentialRate() != null;
    }

    /**
     * The alert decides which results count as positive and neutral. Positive accepts at the
     * waiting step, which navigates as skipped because the pump is not marked started. Neutral
     * begins a follow-up run with a resend, and any other result cancels and unloads.
     */
    private void showMessageAlert(PumpMessageResultInformation messageResultInformation) {
        final PumpMessageResultAlert alert = new PumpMessageResultAlert(getActivity(), messageResultInformation);

        setAlertController(new AlertManager(getHaikuActivity(), new AlertResultCallback() {
            @Override
            public void notifyAlertResult(AlertResult result, AlertModel model, List<AlertModel> stillPendingAlerts) {
                if (result == alert.getPositiveResult()) {
                    sendUpdate(UpdateActionTaken.Action.Accept, UpdateActionTaken.WorkflowStep.Waiting);
                } else if (result == alert.getNeutralResult()) {
                    initialCheckTime = null;
                    // From now on a Waiting response shows this alert again instead of polling.
                    isFollowUpCheck = true;
                    sendUpdate(UpdateActionTaken.Action.Resend, UpdateActionTaken.WorkflowStep.Waiting);
                    startCheck();
                } else {
                    sendUpdate(UpdateActionTaken.Action.Cancel, UpdateActionTaken.WorkflowStep.Waiting);
                    unloadDevices(DeviceLoadAction.UnloadAllDevices);
                }
            }
        }));
        getAlertController().enqueueAlert(alert);
    }

    /**
     * Copies only the non-null values chosen during validation into the admin; a null state or a
     * missing admin changes nothing. Later list rebuilds and checks read these values.
     */
    private void applyParameters(PumpParametersValidationsFragment.ValidationState validationState) {
        Admin admin = getAdmin();
        if (admin == null) {
            return;
        }

        if (validationState != null) {
            if (validationState.getDose() != null) {
                admin.setDose(validationState.getDose());
            }
            if (validationState.getRate() != null) {
                admin.setRate(validationState.getRate());
            }
        }
    }

    /**
     * Callbacks into the hosting screen. proceedToAdmin receives the resolved start time, which
     * may be null. finishFlow ends the flow after unloading, and onResendRequested asks for the
     * pump to be programmed again.
     */
    public interface PumpVerificationHost extends PumpWorkflowCallbacks {
        void proceedToAdmin(String orderId, Date associationStart);
        void finishFlow();
        void onResendRequested(String orderId);
    }
}
