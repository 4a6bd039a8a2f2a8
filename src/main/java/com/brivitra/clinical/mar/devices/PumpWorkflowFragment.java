/*
 * Runs a multi-screen infusion pump workflow for a medication administration by swapping child
 * fragments in one container, and each child reports back through the host interfaces this class
 * implements. Control runs from infusion selection to pump barcode scan, parameters, pump
 * programming and verification, then optional single and dual sign-off, and ends at the save
 * screen, with currentStep recording where it is. pumpStep, barcodeResponse and associationTime
 * are shared across the steps, so the barcode response must be stored before any step reads its
 * device ID. State is written to the saved-instance bundle and read back in onCreate.
 * Interruptions after a pump is chosen unload the device and return to pump selection.
 */
package com.brivitra.clinical.mar.devices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.authentication.AuthenticatedUserId;
import com.brivitra.authentication.AuthenticationUserDetails;
import com.brivitra.authentication.fragment.AuthenticationHostFragment;
import com.brivitra.authentication.model.AuthenticationRequirement;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.components.callbacks.SessionLifecycleListener;
import com.brivitra.clinical.mar.BooleanCallback;
import com.brivitra.clinical.mar.MarIds;
import com.brivitra.clinical.mar.MarStrings;
import com.brivitra.clinical.mar.devices.adapter.InfusionDevicesFragment;
import com.brivitra.clinical.mar.devices.pumpscan.PumpBarcodeFragment;
import com.brivitra.clinical.mar.devices.pumpcommunication.ProgramPump;
import com.brivitra.clinical.mar.devices.pumpcommunication.PumpProgrammingFragment;
import com.brivitra.clinical.mar.devices.pumpparameters.PumpParametersFragment;
import com.brivitra.clinical.mar.devices.pumpsave.PumpSaveFragment;
import com.brivitra.clinical.mar.devices.pumpverification.GetVolumeToSend;
import com.brivitra.clinical.mar.devices.pumpverification.PumpVerificationFragment;
import com.brivitra.clinical.mar.devices.pumpverification.PumpVerificationFragment2;
import com.brivitra.clinical.mar.devices.signoff.DeviceSignoffFragment;
import com.brivitra.clinical.mar.medadmin.FlowsheetsHost;
import com.brivitra.clinical.model.IRoverContext;
import com.brivitra.clinical.model.RoverSessionType;
import com.brivitra.clinical.model.flowsheets.FlowsheetsSession;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.IMarHost;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.mar.UserAuthenticationWorkflow;
import com.brivitra.clinical.model.mar.VTBIButtons;
import com.brivitra.clinical.model.mar.devices.services.ChannelType;
import com.brivitra.clinical.model.mar.devices.services.DeviceLinkInformation;
import com.brivitra.clinical.model.mar.devices.services.DeviceLoadAction;
import com.brivitra.clinical.model.mar.devices.services.DeviceMatchPumpBarcode;
import com.brivitra.clinical.model.mar.devices.services.LoadOrUnloadDevices;
import com.brivitra.communication.Command;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.communication.ServiceName;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import app.messages.LegacyServerCommand;

/**
 * Each implemented host interface is how one child screen hands control back; the callbacks below
 * store what the child produced and push the next screen.
 */
public class PumpWorkflowFragment extends AuthenticationHostFragment<Object, PumpWorkflowFragment.WorkflowHost>
        implements InfusionDevicesFragment.DeviceHost, PumpBarcodeFragment.FragmentHost,
        PumpParametersFragment.FragmentHost, PumpProgrammingFragment.PumpFragmentHost,
        PumpVerificationFragment2.PumpVerificationHost, PumpSaveFragment.FragmentHost,
        PumpVerificationFragment.PumpVerificationHost, SessionLifecycleListener,
        IMarHost, FlowsheetsHost  {

    public static final String CLASS_NAME = PumpWorkflowFragment.class.getName();
    /**
     * Bundle keys are prefixed with the class name; onSaveInstanceState and onCreate must use the
     * same key for each field.
     */
    private static final String PUMP_BARCODE_INFO_KEY = CLASS_NAME + ".pumpBarcodeInfo";
    private static final String PUMP_WORKFLOW_STATUS_KEY = CLASS_NAME + ".pumpWorkflowStatus";
    private static final String PUMP_ASSOCIATION_TIME_KEY = CLASS_NAME + ".pumpAssociationTime";
    private static final String BACK_BUTTON_HIDDEN_KEY = CLASS_NAME + ".backButtonHidden";
    private static final String HAS_ERROR_WITHOUT_PUMP_SCAN_KEY = CLASS_NAME + ".hasErrorWithoutPumpScan";
    private static final String EXISTING_DEVICE_KEY = CLASS_NAME + ".existingDevice";
    private static final String CURRENT_STEP_KEY = CLASS_NAME + ".currentStep";
    private static final String CURRENT_ORDER_ID_KEY = CLASS_NAME + ".currentOrderID";
    // Pump fragment data
    private DeviceMatchPumpBarcode.Response barcodeResponse;
    /**
     * Progress of the pump itself, separate from the screen step; isPumpSelected compares its
     * numeric value, and it is passed to the save screen.
     */
    private PumpStep pumpStep;
    /**
     * Set by openPumpSetup, showInfusionPrompt and showVolumeEntry, cleared by
     * showPumpAssociation, and handed to the verification and sign-off screens.
     */
    private Date associationTime;
    /**
     * Recorded by proceedToAdmin and passed to the save screen.
     */
    private Date scanTime;
    /**
     * While true, onNavigationChangeRequested cancels every navigation attempt.
     */
    private boolean backButtonHidden = false;
    /**
     * Existing device link for the chosen order; a non-null value is one of the conditions for
     * skipping the pump scan.
     */
    private DeviceLinkInformation deviceLinkInfo;
    /**
     * Screen step; needsSingleSign and needsDualSign compare its ordinal so a sign-off already
     * reached is not requested again.
     */
    private WorkflowStep currentStep;
    /**
     * Key into the cart's admin map; getCurrentAdmin and the unload command both read it, so
     * showDevice must set it first.
     */
    private String currentOrderId;
    /**
     * Set once the scan-skip conditions hold and reported to children through isPumpScanPending;
     * because it is itself part of the skip condition, the skip applies at most once.
     */
    private boolean scanSkipped = false;
    /**
     * Unregisters itself on the first background broadcast, so only one refresh happens per
     * registration made in onCreate.
     */
    private final BroadcastReceiver backgroundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals("com.brivitra.android.application.background")) {
                if (getActivity() != null) {
                    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(backgroundReceiver);
                }
                refreshPumpFragment();
            }
        }
    };

    /** The steps' frame: the one getPumpChildFragment looks in. */
    @Override
    public int getContainerViewId() {
        return MarIds.pump_workflow_container;
    }

    private Fragment getPumpChildFragment(){
        // Returns the child in the workflow container, or null when the fragment is not attached,
        // in which case refreshPumpFragment does nothing.
        if (isAdded()) {
            return getChildFragmentManager().findFragmentById(MarIds.pump_workflow_container);
        }
        return null;
    }
    private Admin getCurrentAdmin() {
        // Looks up the admin for currentOrderId in the cart; the result is null when no order is
        // selected or the cart has no entry for it, and showDevice checks for that before
        // using it.
        return getSession().getCart().getAdmins().get(currentOrderId);
    }

    /** Show the infusion selection */
    private void showInfusionSelection() {
        getChildFragmentManager().popBackStack(InfusionDevicesFragment.CLASS_NAME, 0);
    }

    /** Show the pump barcode scan */
    private void showPumpSelection() {
        getChildFragmentManager().popBackStack(PumpBarcodeFragment.className, 0);
        // Resetting the screen step to PumpSelection means the sign-off checks apply again on the
        // next pass.
        currentStep = WorkflowStep.PumpSelection;
    }

    /**
     * Starts the single sign or the dual sign step if the current admin needs one,
     * otherwise begins the save step
     */
    private void advanceWorkflow() {
        // Single sign runs before dual sign: starting it sets currentStep to PumpSingleSign, so on
        // the next call needsSingleSign is false and the dual check runs. Example: from
        // PumpVerification (ordinal 4) with both required, the calls go single sign, then dual
        // sign at ordinal 5, then save at ordinal 6.
        if(needsSingleSign()){
            startSingleSign();
        }
        else if(needsDualSign()) {
            // The dual-sign screen takes a list of orders; here it holds only the current one.
            ArrayList<String> list = new ArrayList<>();
            list.add(currentOrderId);
            showWarnings(list);
        }
        else{
            showSaveStep();
        }
    }

    /** whether the workflow has reached pump selection */
    private boolean isPumpSelected() {
        // Values 2 (PumpSelected) and 3 (SkippedAfterPumpSelection) count as selected; 0 and 1 do
        // not.
        return pumpStep.getValue() >= PumpStep.PumpSelected.getValue();
    }

    private void refreshPumpFragment(){
        Fragment fragment = getPumpChildFragment();
        // Only children implementing PumpRefreshable are refreshed; a null child fails the
        // instanceof test.
        if(fragment instanceof PumpRefreshable){
            ((PumpRefreshable)fragment).refreshContent();
        }
    }

    /**
     * If we haven't already done the dual sign,
     * check with the session whether this med requires one
     */
    private boolean needsDualSign(){
        // The ordinal check is strict, so once showWarnings sets PumpDualSign this returns false
        // and advanceWorkflow moves on to save.
        return currentStep.ordinal() < WorkflowStep.PumpDualSign.ordinal() && getSession().requiresDualSign(getCurrentAdmin(), UserAuthenticationWorkflow.Pumps);
    }
    /**
     * If we haven't already done the single sign,
     * check with the session whether this med requires one
     */
    private boolean needsSingleSign(){
        // True only before the screen step reaches PumpSingleSign and when the session requires it
        // for the pump workflow.
        return currentStep.ordinal() < WorkflowStep.PumpSingleSign.ordinal() && getSession().requiresSingleSign(getCurrentAdmin(), UserAuthenticationWorkflow.Pumps);
    }

    /**
     * Starts the data saving step
     */
    private void showSaveStep(){
        // The save screen receives the scan time and pump step recorded earlier, along with the
        // device barcode response.
        pushFragment(
                PumpSaveFragment.class,
                PumpSaveFragment.Companion.createArguments(
                        getCurrentAdmin().getOrderID(),
                        barcodeResponse,
                        scanTime,
                        pumpStep
                ),
                PumpSaveFragment.class.getName()
        );
        currentStep = WorkflowStep.PumpSave;
    }

    /**
     * Launch a single sign flow
     */
    private void startSingleSign(){
        // Completion arrives in onSubmit, which calls advanceWorkflow again;
        // currentStep is set here so that call does not restart the single sign.
        startAuthentication(this, null, false, AuthenticationRequirement.RoverMedicationAdministration);
        currentStep = WorkflowStep.PumpSingleSign;
    }
    /**
     * Check if the order does not require a pump scan, a device is already linked
     * and the scan has not been skipped yet
     */
    private boolean shouldSkipPumpScan(String orderId) {
        // All three must hold: the admin does not require a pump scan under the server settings, a
        // device is already linked, and the skip has not been used yet.
        return !getCurrentAdmin().shouldRequirePumpScan(getEpicSettings().getServerInfo()) && deviceLinkInfo != null && !scanSkipped;
    }


    /**
     * Set up pump step fragment
     */
    private void startPumpCommunication(String orderID, String deviceId, boolean isPrimary){
        // When the order is not sent to the pump, programming is skipped and the workflow advances
        // straight to sign-off or save with SkippedBeforePumpSelection.
        if (getCurrentAdmin().shouldSendToPump()) {
            pushFragment(PumpProgrammingFragment.class,
                    PumpProgrammingFragment.createArguments(orderID, deviceId, isPrimary),
                    PumpProgrammingFragment.TAG);
            currentStep = WorkflowStep.PumpCommunication;
        }
        else{
            onPumpStepChanged(orderID, PumpStep.SkippedBeforePumpSelection);
        }
    }

    /** unloads any current device */
    private void unloadDevices(){
        // Sends the unload command only once a pump is selected, using the device ID from the
        // stored barcode response.
        if(isPumpSelected()){
            LoadOrUnloadDevices.getCommand(getEpicConnection(), getSession().getMarState(), DeviceLoadAction.UnloadAllDevices, barcodeResponse.getDeviceID(), currentOrderId)
                    .beginExecute(this, new ServiceCallback<LoadOrUnloadDevices.Request, LoadOrUnloadDevices.Response, PumpWorkflowFragment>() {
                        @Override
                        public void didFinish(PumpWorkflowFragment callback, Command<LoadOrUnloadDevices.Request, LoadOrUnloadDevices.Response> command) {

                        }
                    });
        }
    }

    @ServiceName(name = "Epic.Mobile.MAR.Devices.UpdateActionTaken")
    private void saveAltFinished(LegacyServerCommand<UpdateActionTaken.Request, UpdateActionTaken.Response> request) {
    }

    @Override
    public void onResendRequested(String orderId) {
        getChildFragmentManager().popBackStack(PumpProgrammingFragment.TAG, 0);
    }


    /**
     *
     * @param orderId
     * @param connected whether the pump could be communicated with
     * @param programPumpResponse
     */
    @Override
    public void showProgrammedInfusion(String orderId, boolean connected, ProgramPump.Response programPumpResponse) {
        // Device name and ID come from barcodeResponse and the time from associationTime, both
        // stored by earlier callbacks.
        pushFragment(
                PumpVerificationFragment2.class,
                PumpVerificationFragment2.newArguments(
                        orderId,
                        barcodeResponse.getDeviceName(),
                        barcodeResponse.getDeviceID(),
                        connected,
                        programPumpResponse,
                        associationTime
                        ),
                PumpVerificationFragment2.CLASS_NAME
        );
        currentStep = WorkflowStep.PumpVerification;
    }

    /**
     * start pump setup
     */
    @Override
    public void openPumpSetup(String orderId, ChannelType channelType, Date associationTime) {
        this.associationTime = associationTime;
        // Any channel type other than Primary is treated as not primary.
        boolean isPrimary = channelType == ChannelType.Primary;
        startPumpCommunication(orderId, barcodeResponse.getDeviceID(), isPrimary);
    }

    /**
     *
     * @param orderId
     * @param response
     * @param objectOrderDevices
     * @param associationTime
     */
    @Override
    public void showPumpAssociation(String orderId, DeviceMatchPumpBarcode.Response response, LoadOrUnloadDevices.Response objectOrderDevices, Date associationTime){
        // The field is cleared while the parameters screen gets the passed time directly; it stays
        // null until openPumpSetup or another callback sets it.
        this.associationTime = null;
        // Stored before the push because later steps read the device ID and name from it.
        this.barcodeResponse = response;
        pushFragment(   PumpParametersFragment.class,
                PumpParametersFragment.newArguments(orderId, response, objectOrderDevices, associationTime),
                PumpParametersFragment.class.getName()
        );
        currentStep = WorkflowStep.PumpParameters;
        // From here isPumpSelected is true, so interruptions send the unload command.
        pumpStep = PumpStep.PumpSelected;
    }

    @Override
    public void setBackButtonHidden(boolean hidden) {
        ActionBar supportActionBar = getHaikuActivity().getSupportActionBar();
        // Stored even when there is no action bar, so navigation blocking still follows the
        // child's request.
        backButtonHidden = hidden;
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(!hidden);
            // Rebuilds the options menu so it matches the new back-button state.
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void showDevice(String orderId, DeviceLinkInformation existingDevice, boolean flag) {
        // Set before getCurrentAdmin, which looks up the admin by this ID.
        currentOrderId = orderId;
        Admin admin = getCurrentAdmin();
        deviceLinkInfo = existingDevice;
        // With no admin for the order no screen is pushed, but the order ID and device link have
        // already been replaced.
        if (admin != null) {
            pushFragment(PumpBarcodeFragment.class,
                    PumpBarcodeFragment.createArguments(orderId, existingDevice, admin.getInstantAdministered(), flag),
                    PumpBarcodeFragment.class.getName());
            currentStep = WorkflowStep.PumpSelection;
        }
    }

    public boolean onCloseRequested() {
        // Stops background refreshes once the workflow is closing.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(backgroundReceiver);
        return true;
    }

    @Override
    public void finishFlow() {
        showPumpSelection();
    }



/*******************************************************************************************
 * Fragment Lifecycle
 ******************************************************************************************/


    /** Initialization */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Host navigation stays off while the workflow is active; onStop turns it back on and
        // onResume turns it off again.
        getFragmentHost().onToggled(false);

        // After recreation the child fragments are restored and state comes from onCreate, so the
        // steps are only reset on a first start.
        if(getShownFragment() == null) {
            // Present the root fragment if nothing is active
            showFragment(InfusionDevicesFragment.class, null, InfusionDevicesFragment.CLASS_NAME, true);
            currentStep = WorkflowStep.InfusionSelection;
            pumpStep = PumpStep.NotStarted;
        }
    }

    /** Check for saved instance data */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores the same fields onSaveInstanceState writes, under matching keys.
            barcodeResponse = (DeviceMatchPumpBarcode.Response) savedInstanceState.getSerializable(PUMP_BARCODE_INFO_KEY);
            pumpStep = (PumpStep) savedInstanceState.getSerializable(PUMP_WORKFLOW_STATUS_KEY);
            associationTime = (Date) savedInstanceState.getSerializable(PUMP_ASSOCIATION_TIME_KEY);
            backButtonHidden = savedInstanceState.getBoolean(BACK_BUTTON_HIDDEN_KEY, false);
            // Written with putSerializable, so it is read back as a Boolean and unboxed.
            scanSkipped = (Boolean) savedInstanceState.getSerializable((HAS_ERROR_WITHOUT_PUMP_SCAN_KEY));
            deviceLinkInfo = (DeviceLinkInformation) savedInstanceState.getSerializable(EXISTING_DEVICE_KEY);
            currentStep = (WorkflowStep) savedInstanceState.getSerializable(CURRENT_STEP_KEY);
            currentOrderId = savedInstanceState.getString(CURRENT_ORDER_ID_KEY);
        }

        /* Listen for the application going into the background so the pump fragment can be refreshed. */
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.brivitra.android.application.background");
        // Uses the hosting activity, so this must run while the fragment is attached; the receiver
        // is removed in onDestroy, onCloseRequested or on its first broadcast.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(backgroundReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(backgroundReceiver);
        }
    }

    @Override
    public boolean onNavigationChangeRequested(NavigationEvent e_) {
        if(backButtonHidden){
            // Returning true after cancelling marks the event as handled, and the toast explains
            // why navigation did nothing.
            e_.cancel(getActivity());
            Toast.makeText(getContext(), MarStrings.pump_workflow_navigation_blocked, Toast.LENGTH_SHORT).show();
            return true;
        }
        else{
            return super.onNavigationChangeRequested(e_);
        }
    }

    @Override
    public void onPause() {
        // Side navigation is re-enabled while the workflow is not in the foreground and disabled
        // again in onResume.
        super.onPause();
        ((IRoverContext)getActivity()).setSideNavigationEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((IRoverContext)getActivity()).setSideNavigationEnabled(false);
        // Repeated here because onStop re-enables host navigation.
        getFragmentHost().onToggled(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(PUMP_BARCODE_INFO_KEY, barcodeResponse);
        outState.putSerializable(PUMP_WORKFLOW_STATUS_KEY, pumpStep);
        outState.putSerializable(PUMP_ASSOCIATION_TIME_KEY, associationTime);
        outState.putBoolean(BACK_BUTTON_HIDDEN_KEY, backButtonHidden);
        outState.putSerializable(HAS_ERROR_WITHOUT_PUMP_SCAN_KEY, scanSkipped);
        outState.putSerializable(EXISTING_DEVICE_KEY, deviceLinkInfo);
        outState.putSerializable(CURRENT_STEP_KEY, currentStep);
        outState.putString(CURRENT_ORDER_ID_KEY, currentOrderId);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Restores host navigation when the workflow is no longer visible.
        getFragmentHost().onToggled(true);
    }

    @Override
    public FlowsheetsSession getFlowsheetsSession(){
        return getFragmentHost().getFlowsheetsSession();
    }

    @Override
    public void onFlowsheetResult(boolean didSignOff, String loginId, String deviceId, List<String> orderIds) {
        // The login ID is recorded on the session whether or not the sign-off succeeded.
        getSession().setDualSignUserExternalID(loginId);
        // On success each listed order is marked dual-signed with the signing device; otherwise
        // the device is unloaded and the user returns to pump selection.
        if(didSignOff){
            if(orderIds != null){
                Map<String, Admin> orderMap = getSession().getCart().getAdmins();
                for(String orderId: orderIds){
                    Admin admin = orderMap.get(orderId);
                    admin.setDualSignOffCompleted(true);
                    admin.setDualSignOffDevice(deviceId);
                }
            }
        }
        else{
            unloadDevices();
            showPumpSelection();
        }
    }

    /**
     * Capture the scan time and continue the workflow
     * @param orderId
     * @param time
     */
    @Override
    public void proceedToAdmin(String orderId, Date time){
        // Kept for the save screen, which advanceWorkflow may open directly.
        scanTime = time;
        advanceWorkflow();
    }

    @Override
    public void onPumpStepChanged(String orderID, PumpStep pumpWorkflowStatus) {
        // Stored before advancing so the save screen, if shown, receives the new status.
        pumpStep = pumpWorkflowStatus;
        advanceWorkflow();
    }

    @Override
    public void goBack() {
        getFragmentHost().navigateBack();
    }


    @Override
    public void reloadOrder(String s) {
        // Same as finishDeviceSelection: marks the one-time scan skip when allowed, then always
        // shows pump selection.
        if (shouldSkipPumpScan(s)) {
            scanSkipped = true;
        }

        showPumpSelection();
    }


    @Override
    public void onStop2() { }

    /**
     * Host interface to trigger workflow completion
     */
    public interface WorkflowHost extends BooleanCallback{
        /**
         * Called from saveOrder when the save completes.
         */
        void showWorkflowDone();
        FlowsheetsSession getFlowsheetsSession();
        void navigateBack();
    }
    @Override
    public void onStart2() {
        // Once a pump is selected, unload it and go back to pump selection.
        switch (currentStep) {
            // Before a pump is chosen, or once saving has begun, nothing is undone.
            case InfusionSelection:
            case PumpSelection:
            case PumpSave:
                // Do nothing
                break;
            // Mid-pump steps unload the device and return to pump selection.
            case PumpParameters:
            case PumpCommunication:
            case PumpVerification:
                unloadDevices();
                showPumpSelection();
                break;
            // During sign-off, resetPumpFlow unloads and returns to pump selection.
            case PumpSingleSign:
            case PumpDualSign:
                resetPumpFlow();
                break;
            default:
                showInfusionSelection();
                break;
        }
    }

    public void onResetAfterUnload() {
        // unload the device and go back to pump selection
        unloadDevices();
        showPumpSelection();
    }

    @Override
    public void showInfusionPrompt(String orderId, DeviceMatchPumpBarcode.Response response, boolean isPrimary, Date associationTime) {
        // Stored before startPumpCommunication reads its device ID.
        this.barcodeResponse = response;
        this.associationTime = associationTime;
        startPumpCommunication(orderId, barcodeResponse.getDeviceID(), isPrimary);
        // Marks a pump as selected so unloadDevices will send the unload command.
        pumpStep = PumpStep.PumpSelected;
    }

    @Override
    public boolean isPumpScanPending() {
        // Tells child screens whether the one-time scan skip has been taken.
        return scanSkipped;
    }

    @Override
    public MARSession getSession() {
        // Requires the hosting activity to be a RoverPatientActivity; the MAR session holds the
        // cart and the sign-off rules.
        return (MARSession) ((RoverPatientActivity)getActivity()).getSession(RoverSessionType.MAR);
    }

    @Override
    public void saveOrder(String orderId, Date dateTaken) {
        // The order ID and date are not used; completion is reported to the host.
        getFragmentHost().showWorkflowDone();
    }

    @Override
    public void onDeviceLoaded(String orderId, boolean isPrimary) {
        // Uses the device ID from the stored barcode response, so a pump must have been scanned
        // first.
        startPumpCommunication(orderId, barcodeResponse.getDeviceID(), isPrimary);
    }

    @Override
    public void finishDeviceSelection(String orderId) {
        if (shouldSkipPumpScan(orderId)) {
            scanSkipped = true;
        }

        showPumpSelection();
    }

    /**
     * Open the volume setup screen,
     * keeping the device information when it is passed in
     */
    @Override
    public void showVolumeEntry(String orderId, DeviceMatchPumpBarcode.Response response, boolean isPrimary, GetVolumeToSend.Response volumeResponse, Date associationTime) {
        this.associationTime = associationTime;
        // A null response keeps the barcode response stored earlier.
        if(response != null){
            this.barcodeResponse = response;
        }
        // The ordered-dose, entered-rate and entered-dose texts and volumes, plus the unit, become
        // the verification screen's choices.
        VTBIButtons buttons = new VTBIButtons(
                volumeResponse.getOrderedDoseText(),
                volumeResponse.getOrderedDoseVTBI(),
                volumeResponse.getEnteredRateText(),
                volumeResponse.getEnteredRateVTBI(),
                volumeResponse.getEnteredDoseText(),
                volumeResponse.getEnteredDoseVTBI(),
                volumeResponse.getVTBIUnit()
        );
        // currentStep is not changed here, so it keeps the value set by the previous screen.
        pushFragment(
                PumpVerificationFragment.class,
                PumpVerificationFragment.newInstance(orderId, barcodeResponse.getDeviceID(), isPrimary, volumeResponse.getVTBIStatus(), buttons),
                PumpVerificationFragment.class.getName()
        );
    }

    /**
     * Returns to pump selection without sending an unload command.
     */
    @Override
    public void closeOrder(String orderId) {
        // go back to pump selection
        showPumpSelection();
    }

    /**
     * Show the dual sign-off step.
     */
    @Override
    public void showWarnings(ArrayList<String> deviceLikeOrders) {
        pushFragment(   DeviceSignoffFragment.class,
                DeviceSignoffFragment.argsFactory.buildArgs(deviceLikeOrders,barcodeResponse, associationTime),
                DeviceSignoffFragment.class.getName());
        // Setting PumpDualSign makes needsDualSign false on the next advanceWorkflow call.
        currentStep = WorkflowStep.PumpDualSign;
    }

    public void resetPumpFlow(){
        // Unload and return to pump selection; unloadDevices does nothing when no pump is selected.
        unloadDevices();
        showPumpSelection();
    }

    @Override
    public void onSubmit(AuthenticatedUserId authenticatedUserId, AuthenticationUserDetails authenticationUserDetails, ArrayList<String> arrayList) {
        super.onSubmit(authenticatedUserId, authenticationUserDetails, arrayList);
        // currentStep is already PumpSingleSign, so advancing moves on to the dual sign or the
        // save step.
        advanceWorkflow();
    }
}
