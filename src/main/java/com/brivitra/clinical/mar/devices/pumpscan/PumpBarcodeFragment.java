/*
 * Runs the pump-scan step of a medication administration. The user scans a pump barcode, or
 * overrides or skips the scan, and the code matches the barcode against the order, loads the
 * devices, and then asks the host to show association, volume entry or an infusion prompt. Control
 * passes through chained asynchronous calls: matchPumpBarcode, handleMatchResponse,
 * loadAllDevices, handleLoadResponse, and then continueWithMatch, which picks the next screen.
 * Every failure shows an alert, and its callback either repeats the same call or resumes barcode
 * listening. One lazily built AlertModel records how the step was resolved and is saved and
 * cleared whenever the step is left. The barcode reader is stopped before each call or dialog and
 * restarted only when the user goes back to scanning.
 */
package com.brivitra.clinical.mar.devices.pumpscan;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivitra.barcoding.BarcodeReader;
import com.brivitra.clinical.alerts.AlertManager;
import com.brivitra.clinical.alerts.AlertResultCallback;
import com.brivitra.clinical.alerts.alerttypes.mar.devices.DeviceNotScannedAlert;
import com.brivitra.clinical.alerts.dialogs.RetryCancelAlert;
import com.brivitra.clinical.alerts.dialogs.notice.TitledAlert;
import com.brivitra.clinical.components.mar.AdminDescriber;
import com.brivitra.clinical.controls.barcodescan.ButtonType;
import com.brivitra.clinical.controls.barcodescan.ScanHost;
import com.brivitra.clinical.mar.MarIds;
import com.brivitra.clinical.mar.MarLayouts;
import com.brivitra.clinical.mar.MarStrings;
import com.brivitra.clinical.mar.devices.BaseDeviceFragment;
import com.brivitra.clinical.mar.devices.PumpStep;
import com.brivitra.clinical.mar.devices.PumpWorkflowCallbacks;
import com.brivitra.clinical.mar.devices.pumpverification.GetVolumeToSend;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.AlertAction;
import com.brivitra.clinical.model.mar.AlertModel;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.clinical.model.mar.AlertType;
import com.brivitra.clinical.model.mar.devices.services.DeviceLinkInformation;
import com.brivitra.clinical.model.mar.devices.services.DeviceLoadAction;
import com.brivitra.clinical.model.mar.devices.services.DeviceMatchPumpBarcode;
import com.brivitra.clinical.model.mar.devices.services.LoadOrUnloadDevices;
import com.brivitra.clinical.model.services.SaveAlt;
import com.brivitra.communication.Command;
import com.brivitra.communication.Connection;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.communication.ServiceName;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.android.infrastructure.navigation.BackPressHandler;
import com.brivitra.haiku.communication.model.HaikuCapability;
import app.messages.LegacyServerCommand;

import java.util.Date;
import java.util.List;

/**
 * Also handles back presses. The host interface below is the only way the fragment moves on to
 * another screen.
 */
public class PumpBarcodeFragment extends BaseDeviceFragment<PumpBarcodeFragment.FragmentHost> implements BackPressHandler {

    public static final String className = PumpBarcodeFragment.class.getName();

    /**
     * Keys are prefixed with the class name so they cannot clash with other keys placed in the
     * same argument Bundle.
     */
    protected static final String EXISTING_DEVICE_ARG = className + ".existing_device";
    protected static final String ORIGINAL_DATE_ARG = className + ".original_date";
    protected static final String MORE_THAN_ONE_ADMIN_ARG = className + ".more_than_one_admin";

    /**
     * Every show method receives the match response and a date from it. isPumpScanPending feeds
     * canAutoMatch.
     */
    public interface FragmentHost extends PumpWorkflowCallbacks {
        void showPumpAssociation(String orderID, DeviceMatchPumpBarcode.Response matchResponse, LoadOrUnloadDevices.Response loadOrUnloadResponse, Date associationTime);
        void showInfusionPrompt(String orderID, DeviceMatchPumpBarcode.Response response, boolean isPrimary, Date newDate);
        void showVolumeEntry(String orderID, DeviceMatchPumpBarcode.Response response, boolean isPrimary, GetVolumeToSend.Response volumeResponse, Date newDate);

        boolean isPumpScanPending();
    }

    /**
     * Copied from getOrderId() in onStart. Every admin, medication and alert-model lookup keys on
     * it, so onStart must run before any of them.
     */
    private String orderID;

    private TextView deviceNameView;
    private TextView timeRangeView;
    private View alertView;
    private Button skipButton;

    /**
     * Existing device link read from the arguments. It may be null, and onStart then hides the
     * name and time-range views.
     */
    private DeviceLinkInformation deviceLinkInfo;
    /**
     * Built on demand by getAlertModel and set back to null after each save, so the next
     * interaction starts a fresh record.
     */
    private AlertModel alertModel;
    /**
     * Set only in startVolumeEntry and read by handleVolumeResponse after its call returns.
     * Parameters with the same name in other methods shadow it.
     */
    private DeviceMatchPumpBarcode.Response matchResponse;
    /**
     * Administration instant taken from the arguments. It is passed to the match call and to
     * canOrderDetailsBeSentToPump.
     */
    private Date originalDate;
    private Admin admin;

    /**
     * Extends the base argument bundle. The boolean is stored as a Serializable and cast back to
     * Boolean in onBackPressed, so this key must always be set.
     */
    public static Bundle createArguments(String orderID, DeviceLinkInformation deviceLinkInfo, Date originalAdministrationDate, boolean moreThanOneAdmin) {
        Bundle args = createArguments(orderID);
        args.putSerializable(EXISTING_DEVICE_ARG, deviceLinkInfo);
        args.putSerializable(ORIGINAL_DATE_ARG, originalAdministrationDate);
        args.putSerializable(MORE_THAN_ONE_ADMIN_ARG, moreThanOneAdmin);
        return args;
    }

    /**
     * Caches the admin the first time the order lookup succeeds. While the lookup returns null, it
     * returns null and tries again on the next call.
     */
    protected Admin getAdmin() {
        if (admin == null) {
            final AdminDescriber order = getAdminOrder(orderID);
            if (order != null)
                admin = order.getAdmin();
        }
        return admin;
    }

    /**
     * Has three outcomes. With both times it gives the range string. With only a start time it
     * gives the start string. With no start time it gives an empty string even if an end time
     * exists, and onStart then hides the view.
     */
    private String formatTimeRange(DeviceLinkInformation deviceLinkInformation) {
        DateFormatter locale = ((HaikuApplication) getHaikuActivity().getApplication()).getLocaleSettings();
        return deviceLinkInformation.getStartTime() != null ? (
                deviceLinkInformation.getEndTime() != null ? getString(MarStrings.device_link_time_range,
                        locale.formatDateTime(deviceLinkInformation.getStartTime()),
                        locale.formatDateTime(deviceLinkInformation.getEndTime())) :
                        getString(MarStrings.device_link_start_time,
                                locale.formatDateTime(deviceLinkInformation.getStartTime()))) : "";
    }

    /**
     * The button is docked. A received barcode first stops the reader so that a second scan cannot
     * start a parallel match.
     */
    ScanHost scanListener = new ScanHost() {
        @Override
        public Fragment getHostFragment() {
            return PumpBarcodeFragment.this;
        }

        @Override
        public ButtonType getButtonType() {
            return ButtonType.Docked;
        }

        @Override
        public void barcodeReceived(String value) {
            BarcodeReader.stopReceivingBarcodes();
            dismissAlert();
            if (value.length() > 0) {
                matchPumpBarcode(value, true);
            }
        }
    };

    /**
     * Asks the server to load all devices for the matched device ID and this order. The match
     * response is final so that the callback and any retry can reuse it without matching again.
     */
    private void loadAllDevices(final DeviceMatchPumpBarcode.Response matchResponse) {
        BarcodeReader.stopReceivingBarcodes();
        showProgressBar();

        LoadOrUnloadDevices.getCommand(getEpicConnection(), getSession().getMarState(),
                DeviceLoadAction.LoadAllDevices, matchResponse.getDeviceID(), getOrderId())
                .beginExecute(this, new ServiceCallback<LoadOrUnloadDevices.Request, LoadOrUnloadDevices.Response, PumpBarcodeFragment>() {
            @Override
            public void didFinish(PumpBarcodeFragment fragment, Command<LoadOrUnloadDevices.Request, LoadOrUnloadDevices.Response> loadOrUnloadDeviceRequestCommand) {
                fragment.handleLoadResponse(loadOrUnloadDeviceRequestCommand, matchResponse);
            }
        });
    }

    /**
     * A transport error goes to handleLoadFailure. Otherwise the reader is restarted, because
     * loadAllDevices stopped it. A server-side failure then installs an alert whose Retry reloads
     * and whose Cancel resumes scanning. A success records the device on the admin and continues.
     */
    private void handleLoadResponse(Command<LoadOrUnloadDevices.Request, LoadOrUnloadDevices.Response> loadOrUnloadDeviceRequestCommand, final DeviceMatchPumpBarcode.Response matchResponse) {
        if (loadOrUnloadDeviceRequestCommand.hasError())
            handleLoadFailure(loadOrUnloadDeviceRequestCommand, matchResponse);
        else {
            BarcodeReader.startReceivingBarcodes(scanListener);
            LoadOrUnloadDevices.Response response = loadOrUnloadDeviceRequestCommand.getResponse();

            if (!response.getIsSuccessful()) {
                showContent();
                setAlertController(new AlertManager(getHaikuActivity(), new AlertResultCallback() {
                    @Override
                    public void notifyAlertResult(AlertResult alertResult, AlertModel alertModel, List<AlertModel> list) {
                        if (alertResult == AlertResult.Cancel) {
                            BarcodeReader.startReceivingBarcodes(scanListener);
                        }
                        else {
                            loadAllDevices(matchResponse);
                        }
                    }
                }));

                // The dialog appears only when both title and message are non-empty. For example,
                // with a title but an empty message, no dialog is shown, and the content is
                // displayed with the reader on so the user can scan again.
                if (response.getTitle() != null && response.getTitle().length() > 0
                        && response.getMessage() != null && response.getMessage().length() > 0) {

                    // Stopped again because the dialog is about to take over input.
                    BarcodeReader.stopReceivingBarcodes();
                    getAlertController().enqueueAlert(new RetryCancelAlert(getActivity(),
                            response.getMessage(), response.getTitle()));
                }
            }
            else {
                // The device ID is stored on the admin before continueWithMatch picks the next
                // screen.
                getAdmin().setDeviceID(matchResponse.getDeviceID());

                continueWithMatch(matchResponse, response);
            }
        }
    }

    /** Asks the server for the volume to send to the pump, behind the progress bar. */
    private void requestVolume() {
        showProgressBar();

        buildVolumeRequest(deviceLinkInfo.isPrimary()).beginExecute(PumpBarcodeFragment.this, new ServiceCallback<GetVolumeToSend.Request, GetVolumeToSend.Response, PumpBarcodeFragment>() {
            @Override
            public void didFinish(PumpBarcodeFragment fragment, Command<GetVolumeToSend.Request, GetVolumeToSend.Response> commandResult) {
                fragment.handleVolumeResponse(commandResult);
            }
        });
    }

    /**
     * A failed request shows Retry/Cancel; Retry asks again, Cancel resumes scanning. Otherwise,
     * with status NewBagSuccess, it sets the VTBI and warning flag and goes to the infusion
     * prompt. In every other case it stores the diluent volume and warning flag and goes to volume
     * entry. It reads the matchResponse field set in startVolumeEntry.
     */
    private void handleVolumeResponse(Command<GetVolumeToSend.Request, GetVolumeToSend.Response> volumeCommand) {

        showContent();
        if (volumeCommand.hasError()) {
            setAlertController(new AlertManager(getHaikuActivity(), new AlertResultCallback() {
                @Override
                public void notifyAlertResult(AlertResult alertResult, AlertModel alertModel, List<AlertModel> list) {
                    if (alertResult == AlertResult.Retry) {
                        requestVolume();
                    } else {
                        BarcodeReader.startReceivingBarcodes(scanListener);
                    }
                }
            }));
            getAlertController().enqueueAlert(new RetryCancelAlert(getActivity(), volumeCommand.getError().getMessage(), volumeCommand.getError().getTitle()));
            return;
        }
        GetVolumeToSend.Response volumeResponse = volumeCommand.getResponse();

        Admin admin = getAdminOrder(getOrderId()).getAdmin();
        admin.setVTBIUnit(volumeResponse.getVTBIUnit());

        if (volumeResponse.getVTBIStatus() != null
                && volumeResponse.getVTBIStatus() == GetVolumeToSend.Response.VolumeSendStatus.NewBagSuccess) {
            admin.setVTBI(volumeResponse.getVolumeToBeInfused());
            admin.setVTBIWarningFlag(volumeResponse.getVTBIWarningFlag());
            getFragmentHost().showInfusionPrompt(orderID, matchResponse, deviceLinkInfo.isPrimary(), matchResponse.getAssociationTime());
        } else {
            admin.setDiluentVolume(volumeResponse.getDiluentVolume());
            admin.setVTBIWarningFlag(volumeResponse.getVTBIWarningFlag());
            // The server value is only filled in when the admin has none. For example, if the
            // server sends 250 and the admin's VTBI is null, both the VTBI and the calculated VTBI
            // become 250. If the admin already holds 100, both stay unchanged.
            if (volumeResponse.getVolumeToBeInfused() != null && admin.getVTBI() == null) {
                admin.setVTBI(volumeResponse.getVolumeToBeInfused());
                admin.setCalculatedVTBI(volumeResponse.getVolumeToBeInfused());
            }
            getFragmentHost().showVolumeEntry(getOrderId(), matchResponse, deviceLinkInfo.isPrimary(), volumeResponse, matchResponse.getAssociationTime());
        }

    }

    /**
     * If the connection is not authenticated, it returns before clearing, so the record is kept
     * for a later save. Because getAlertModel builds a record on demand, a save always sends one.
     * A back press with no interaction, for example, sends a CancelAlert record.
     */
    private void saveAlertModel() {
        if (!Connection.isAuthenticated(getEpicConnection())) return;
        SaveAlt.saveAlt(getEpicConnection(), getAlertModel(), getSession().getMarState(), null, this);
        alertModel = null;
    }

    /**
     * Chooses the next screen. With no current association, it goes to association. With a live
     * outgoing association where order details may be sent to the pump, it goes to volume entry.
     * Any other association skips pump selection.
     */
    private void continueWithMatch(DeviceMatchPumpBarcode.Response matchResponse, LoadOrUnloadDevices.Response loadOrUnloadDevicesResponse) {
        if (matchResponse != null) {
            showContent();
            // Check for an association
            if (matchResponse.getHasCurrentAssociation()) {
                if (matchResponse.getIsLiveOutgoing()
                        && getSession().getPatientSettings().canOrderDetailsBeSentToPump(originalDate, false)) {
                    // Live association and order details can be sent to the pump,
                    // so begin volume entry
                    startVolumeEntry(matchResponse);
                } else {
                    // Otherwise skip pump selection
                    skipPumpSelection();
                }
            } else {
                // Proceed with a pump association
                proceedToAssociation(matchResponse, loadOrUnloadDevicesResponse, new Date());
            }
        }
    }

    /**
     * Saves first, so the record is sent and cleared before the host replaces this screen.
     */
    private void proceedToAssociation(DeviceMatchPumpBarcode.Response matchResponse, LoadOrUnloadDevices.Response loadOrUnloadDevicesResponse, Date newDate) {
        saveAlertModel();
        getFragmentHost().showPumpAssociation(orderID, matchResponse, loadOrUnloadDevicesResponse, newDate);
    }

    /**
     * isScan separates a physical scan from an override entry or an auto-match. If the connection
     * is not authenticated, it returns with the UI unchanged.
     */
    private void matchPumpBarcode(String barcode, boolean isScan) {

        if (!Connection.isAuthenticated(getEpicConnection())) return;

        showProgressBar();
        // Stopping the reader here keeps a second scan from starting another match while this one
        // is in flight.
        BarcodeReader.stopReceivingBarcodes();

        DeviceMatchPumpBarcode.getCommand(getEpicConnection(), barcode, orderID, originalDate, isScan, getSession())
            .beginExecute(this, new ServiceCallback<DeviceMatchPumpBarcode.Request, DeviceMatchPumpBarcode.Response, PumpBarcodeFragment>() {
                @Override
                public void didFinish(PumpBarcodeFragment fragment, Command<DeviceMatchPumpBarcode.Request, DeviceMatchPumpBarcode.Response> commandResult) {
                    fragment.handleMatchResponse(commandResult);
            }
        });
    }

    /**
     * A transport error opens a retry dialog. A server-side mismatch installs an alert whose
     * result leads back to the override dialog for non-scan attempts, or resumes the reader for
     * scans. A match that succeeds is recorded on the alert model and moves on to loading devices.
     */
    private void handleMatchResponse(final Command<DeviceMatchPumpBarcode.Request, DeviceMatchPumpBarcode.Response> matchResponseCommand) {

        if (matchResponseCommand.hasError())
            handleMatchFailure(matchResponseCommand);
        else {
            final DeviceMatchPumpBarcode.Response matchResponse = matchResponseCommand.getResponse();
            if (!matchResponse.isSuccess()) {
                // Match failed
                showContent();

                setAlertController(new AlertManager(getHaikuActivity(), getSession(), orderID, new AlertResultCallback() {
                    @Override
                    public void notifyAlertResult(AlertResult alertResult, AlertModel alertModel, List<AlertModel> list) {
                        if (!matchResponseCommand.getRequest().getIsScan())
                        {
                            showOverrideDialog();
                        }
                        else {
                            BarcodeReader.startReceivingBarcodes(scanListener);
                        }
                    }
                }));

                if (matchResponse.getErrorMessage() != null) {
                    BarcodeReader.stopReceivingBarcodes();
                    String title;

                    // A null or empty server title falls back to the default match-error title.
                    if (!TextUtils.isEmpty(matchResponse.getErrorTitle())) {
                        title = matchResponse.getErrorTitle();
                    }
                    else {
                        title = getString(MarStrings.pump_match_error_title);
                    }

                    getAlertController().enqueueAlert(new TitledAlert(getActivity(), matchResponse.getErrorMessage(), title));
                }
                else {
                    BarcodeReader.startReceivingBarcodes(scanListener);
                }

                // Returning here keeps a failed match from touching the alert model or loading
                // devices.
                return;
            }

            getAlertModel().setDeviceID(matchResponse.getDeviceID());

            // Only physical scans set BarcodeScan. An override match keeps the Override action
            // that showOverrideDialog set before calling, and an auto-match from onResume keeps
            // the CancelAlert default.
            if (matchResponseCommand.getRequest().getIsScan())
                getAlertModel().setAction(AlertAction.BarcodeScan);

            loadAllDevices(matchResponse);
        }
    }

    /**
     * Shows the DeviceNotScanned dialog in OverrideScan mode. Cancel resumes scanning. A scan made
     * inside the dialog is sent through scanListener as a normal scan. Otherwise the override
     * reason goes onto the fragment's record and the admin, and any device ID typed in is matched
     * as a non-scan.
     */
    private void showOverrideDialog() {
        BarcodeReader.stopReceivingBarcodes();

        setAlertController(new AlertManager(getHaikuActivity(), getSession(), orderID, new AlertResultCallback() {
            @Override
            public void notifyAlertResult(AlertResult alertResult, final AlertModel alertModel, List<AlertModel> list) {
                // This alertModel is the dialog's own parameter, which shadows the field. The
                // fragment's record is reached only through getAlertModel().
                alertModel.setErxID(getMedication(orderID).getErxID());
                if (alertResult == AlertResult.Cancel) {
                    BarcodeReader.startReceivingBarcodes(scanListener);
                }
                else {
                    if (alertModel.getAction() == AlertAction.BarcodeScan) {
                        // Scan received from inside the dialog
                        scanListener.barcodeReceived(alertModel.getBarcode());
                    } else {
                        // A null device ID and an empty one are handled the same way: both become
                        // "", and the step is then skipped.
                        String barcode = (alertModel.getDeviceID() != null
                                && alertModel.getDeviceID().length() > 0) ? alertModel.getDeviceID() : "";
                        getAlertModel().setAction(AlertAction.Override);
                        getAlertModel().setReason(alertModel.getReason());
                        getAdminOrder(orderID).getAdmin().setPumpNotScannedOverrideReason(alertModel.getReason());
                        if (barcode.length() > 0) {
                            matchPumpBarcode(barcode, false);
                        } else {
                            skipPumpSelection();
                        }
                    }
                }
            }
        }));
        getAlertController().enqueueAlert(new DeviceNotScannedAlert(getActivity(), getSession(), DeviceNotScannedAlert.ScanMode.OverrideScan));
    }

    /**
     * Stores the response in the field because handleVolumeResponse reads it after the
     * asynchronous call. The server is asked for a volume only when the medication is not
     * patient-controlled analgesia and the connection has VTBI_USER_ENTRY. Otherwise it goes
     * straight to the infusion prompt with the association time.
     */
    private void startVolumeEntry(DeviceMatchPumpBarcode.Response matchResponse) {

        saveAlertModel();
        this.matchResponse = matchResponse;

        if(!getMedication(orderID).getIsPatientControlledAnalgesia() && getEpicConnection().hasCapability(HaikuCapability.VTBI_USER_ENTRY)) {
            requestVolume();

        } else {
            getFragmentHost().showInfusionPrompt(orderID, this.matchResponse, deviceLinkInfo.isPrimary(), this.matchResponse.getAssociationTime());
        }
    }

    /**
     * If the patient settings require a reason, a SkipWorkflow dialog is shown. There, Cancel
     * resumes scanning, and confirming marks the record Override, copies a non-null reason, and
     * skips. Without that requirement, the record is marked Override and skipped at once.
     */
    private void skipPumpScan() {
        BarcodeReader.stopReceivingBarcodes();
        if (getSession().getPatientSettings().getReqScanDeviceReason()) {
            setAlertController(new AlertManager(getHaikuActivity(), getSession(), orderID, new AlertResultCallback() {
                @Override
                public void notifyAlertResult(AlertResult alertResult, final AlertModel alertModel, List<AlertModel> list) {
                    alertModel.setErxID(getMedication(orderID).getErxID());
                    if (alertResult == AlertResult.Cancel) {
                        BarcodeReader.startReceivingBarcodes(scanListener);
                    }
                    else {
                        getAlertModel().setAction(AlertAction.Override);
                        if (alertModel.getReason() != null) {
                            getAlertModel().setReason(alertModel.getReason());
                            getAdminOrder(orderID).getAdmin().setPumpNotScannedOverrideReason(alertModel.getReason());
                        }
                        skipPumpSelection();
                    }
                }
            }));
            getAlertController().enqueueAlert(new DeviceNotScannedAlert(getActivity(), getSession(), DeviceNotScannedAlert.ScanMode.SkipWorkflow));
        } else {
            getAlertModel().setAction(AlertAction.Override);
            skipPumpSelection();
        }
    }

    /**
     * Saves the record, then tells the host the step was skipped before pump selection. The host
     * decides what comes next.
     */
    private void skipPumpSelection() {
        saveAlertModel();
        getFragmentHost().onPumpStepChanged(orderID, PumpStep.SkippedBeforePumpSelection);
    }

    /**
     * Retry sends the barcode and isScan flag of the original request again, so an override match
     * is retried as a non-scan. Only Retry and Cancel are handled, and any other result does
     * nothing.
     */
    protected void handleMatchFailure(final Command<DeviceMatchPumpBarcode.Request, DeviceMatchPumpBarcode.Response> callResult) {
        setAlertController(new AlertManager(getHaikuActivity(), new AlertResultCallback() {
            @Override
            public void notifyAlertResult(AlertResult alertResult, AlertModel alertModel, List<AlertModel> list) {
                switch (alertResult) {
                    case Retry:
                        matchPumpBarcode(callResult.getRequest().getBarcode(), callResult.getRequest().getIsScan());
                        break;
                    case Cancel:
                        BarcodeReader.startReceivingBarcodes(scanListener);
                        showContent();
                        break;
                }
            }
        }));

        // Show simple error on call failure from this page
        getAlertController().enqueueAlert(new RetryCancelAlert(getActivity(), callResult.getError().getMessage(), callResult.getError().getTitle()));
    }

    /**
     * Retry repeats only the load call with the match response it was given, without matching
     * again.
     */
    public void handleLoadFailure(final Command<LoadOrUnloadDevices.Request, LoadOrUnloadDevices.Response> callResult, final DeviceMatchPumpBarcode.Response matchResponse) {

        setAlertController(new AlertManager(this.getHaikuActivity(), new AlertResultCallback() {
            @Override
            public void notifyAlertResult(AlertResult alertResult, AlertModel alertModel, List<AlertModel> list) {
                switch (alertResult){
                    case Retry:
                        loadAllDevices(matchResponse);
                        break;
                    case Cancel:
                        BarcodeReader.startReceivingBarcodes(scanListener);
                        showContent();
                        break;
                }
            }
        }));

        // Show simple error on call failure from this page
        getAlertController().enqueueAlert(new RetryCancelAlert(getActivity(), callResult.getError().getMessage(), callResult.getError().getTitle()));
    }

    /**
     * The save reply is discarded. Nothing in the flow waits for it.
     */
    @ServiceName(name = "urn:epicsystems-com:EpicOnHand.2014.Services.Rover.MAR.SaveALT")
    private void saveAltFinished(LegacyServerCommand<SaveAlt.Request, SaveAlt.Response> scanDevice) {
        // Ignore response
    }

    /**
     * The inflated layout is passed to the base through setCustomContent, and the base view is
     * returned. Both buttons stop the reader before opening their dialogs. onStart fills the views
     * found here, since it runs after this method.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(MarLayouts.fragment_pump_barcode, container, false);

        deviceNameView = (TextView) content.findViewById(MarIds.device_name);
        timeRangeView = (TextView) content.findViewById(MarIds.device_time_range);

        alertView = content.findViewById(MarIds.scan_alert);

        Button override = (Button) content.findViewById(MarIds.override_button);
        override.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BarcodeReader.stopReceivingBarcodes();
                showOverrideDialog();
            }
        });

        skipButton = (Button) content.findViewById(MarIds.skip_button);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BarcodeReader.stopReceivingBarcodes();
                skipPumpScan();
            }
        });

        setCustomContent(content);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Stops scans from reaching a hidden fragment. clearAnimation ends the hint loop, which
     * otherwise restarts itself forever.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Stop receiving "barcodes".
        BarcodeReader.stopReceivingBarcodes();
        alertView.clearAnimation();
    }

    /**
     * orderID is already set because onStart runs before onResume. An auto-match sends the linked
     * device's ID as a non-scan. In every other case the user is invited to scan, with the
     * animated hint.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!Connection.isAuthenticated(getEpicConnection())) return;

        if (canAutoMatch()) {
            matchPumpBarcode(deviceLinkInfo.getDeviceID(), false);
        }
        else {
            // Start receiving barcodes.
            BarcodeReader.startReceivingBarcodes(scanListener);
            // Animate the alert.
            playHintAnimation();
        }
    }

    /**
     * Writes the original date from the arguments onto the admin and then reads it back. If the
     * order lookup fails, originalDate stays null. Without a device link, both the name and the
     * time-range views are hidden.
     */
    @Override
    public void onStart() {
        super.onStart();
        orderID = getOrderId();

        AdminDescriber administration = getAdminOrder(getOrderId());

        if (administration != null) {
            administration.getAdmin().setInstantAdministered(
                    (Date) getSecureArguments().get(ORIGINAL_DATE_ARG));
            originalDate = getAdminOrder(orderID).getAdmin().getInstantAdministered();
        }

        deviceLinkInfo = (DeviceLinkInformation) getSecureArguments()
                .getSerializable(EXISTING_DEVICE_ARG);

        // Hide the header.
        setHeaderVisible(false);

        if(deviceLinkInfo != null) {
            deviceNameView.setText(deviceLinkInfo.getDeviceDisplayName());

            String timeRange = formatTimeRange(deviceLinkInfo);

            if (timeRange.length() > 0) {
                timeRangeView.setText(timeRange);
            } else {
                timeRangeView.setVisibility(View.GONE);
            }
        }
        else {
            deviceNameView.setVisibility(View.GONE);
            timeRangeView.setVisibility(View.GONE);
        }
    }

    /**
     * The timeline runs as follows. The hint fades in from 0 to 500 ms, slides down by 85 percent
     * of the parent's height from 500 to 3500 ms, and fades out from 3500 to 4000 ms. Passing
     * false to AnimationSet lets the slide keep its own interpolator.
     */
    private void playHintAnimation() {

        final AnimationSet set = new AnimationSet(false);

        AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setDuration(500);

        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.85f);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setDuration(3000);
        animation.setStartOffset(500);

        AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setDuration(500);
        fadeOutAnimation.setStartOffset(3500);

        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Restarting the set when the fade-out ends makes the hint loop until onPause
                // clears it.
                set.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        set.addAnimation(fadeInAnimation);
        set.addAnimation(animation);
        set.addAnimation(fadeOutAnimation);
        alertView.startAnimation(set);
    }

    /**
     * The record is always saved first. With more than one admin, it shows the content and returns
     * false, so the back press is left to the caller. Otherwise it calls J0() on the parent's
     * fragment manager and consumes the press.
     */
    @Override
    public boolean onBackPressed() {
        saveAlertModel();
        if ((Boolean) getSecureArguments().getSerializable(MORE_THAN_ONE_ADMIN_ARG)) {
            showContent();
            return false;
        } else {
            getParentFragment().getFragmentManager().popBackStackImmediate();
            return true;
        }
    }

    /**
     * Returns true only when the admin exists, the host has no pump scan pending, the server
     * settings do not require a pump scan, and a device link exists. For example, an order that
     * has no link returns false, whether or not it is sent to a pump, so the user must scan.
     */
    public boolean canAutoMatch() {
        return getAdminOrder(orderID) !=  null && getAdminOrder(orderID).getAdmin() != null
                && !getFragmentHost().isPumpScanPending()
                && !getAdminOrder(orderID).getAdmin().shouldRequirePumpScan(getEpicSettings().getServerInfo())
                && deviceLinkInfo != null;
    }

    /**
     * The defaults are type DeviceNotScanned, this order, the medication's erx ID and action
     * CancelAlert. The scan, override and skip paths later overwrite the action, so a record saved
     * without any of them still carries CancelAlert.
     */
    private AlertModel getAlertModel() {
        if (alertModel == null) {
            alertModel = new AlertModel();
            alertModel.setType(AlertType.DeviceNotScanned);
            alertModel.addOrderID(orderID);
            alertModel.setErxID(getMedication(orderID).getErxID());
            alertModel.setAction(AlertAction.CancelAlert);
        }
        return alertModel;
    }
}
