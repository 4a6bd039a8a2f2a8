/*
 * Drives one online infusion-pump programming attempt for an order's admin and shows a flying-icon
 * animation while it runs. Each resume starts a duplicate-device check, which leads to the program
 * request. A successful program request starts polling the server every three seconds until the
 * pump has answered. The poll then either hands off to the host's programmed-infusion screen or
 * shows a pump message whose buttons accept, resend or cancel. Every server callback drops its
 * result once the fragment is no longer resumed. The attempt counter, the first-attempt timestamp
 * and the admin's pump-programming alert ID and line carry state between these steps.
 */
package com.brivitra.clinical.mar.devices.pumpcommunication;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.brivitra.clinical.alerts.AlertManager;
import com.brivitra.clinical.alerts.AlertResultCallback;
import com.brivitra.clinical.alerts.alerttypes.mar.devices.PumpMessageResultAlert;
import com.brivitra.clinical.alerts.alerttypes.mar.devices.PumpMessageResultInformation;
import com.brivitra.clinical.alerts.dialogs.ContinueCancelAlert;
import com.brivitra.clinical.alerts.dialogs.RetryCancelAlert;
import com.brivitra.clinical.alerts.dialogs.TextAlert;
import com.brivitra.clinical.components.mar.AdminDescriber;
import com.brivitra.clinical.mar.MarIds;
import com.brivitra.clinical.mar.MarLayouts;
import com.brivitra.clinical.mar.MarStrings;
import com.brivitra.clinical.mar.devices.BaseDeviceFragment;
import com.brivitra.clinical.mar.devices.PumpRefreshable;
import com.brivitra.clinical.mar.devices.PumpStep;
import com.brivitra.clinical.mar.devices.PumpWorkflowCallbacks;
import com.brivitra.clinical.mar.devices.UpdateActionTaken;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.AlertModel;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.clinical.model.mar.DosingParameter;
import com.brivitra.clinical.model.mar.State;
import com.brivitra.clinical.model.mar.devices.services.DeviceLoadAction;
import com.brivitra.clinical.model.mar.devices.services.LoadOrUnloadDevices;
import com.brivitra.communication.Command;
import com.brivitra.communication.ConnectionOption;
import com.brivitra.communication.Connection;
import com.brivitra.communication.LogoutCommand;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.communication.ServiceCommand;
import com.brivitra.haiku.android.infrastructure.navigation.BackPressHandler;

import java.util.Date;
import java.util.List;

/**
 * {@link PumpProgrammingFragment} prepares the data that will be used in the infusion pump
 * communication process, and also displays the status of the communication process to the user.
 * After the program request is sent, the server is polled until it reports a result from the pump.
 */
public class PumpProgrammingFragment extends BaseDeviceFragment<PumpProgrammingFragment.PumpFragmentHost> implements BackPressHandler, PumpRefreshable {

    /**
     * The class name prefixes the argument keys, so they are unlikely to clash with keys written
     * by the base class's createArguments into the same bundle.
     */
    public static final String TAG = PumpProgrammingFragment.class.getName();
    private static final String ARG_DEVICE_ID = TAG + ".deviceID";
    private static final String ARG_IS_PRIMARY_CHANNEL = TAG + ".isPrimaryChannel";
    /**
     * Set from the arguments in onCreate and sent unchanged with the duplicate check, the program
     * request and the load/unload request.
     */
    private String deviceId;
    /**
     * True for the primary channel of the pump. It is passed to the duplicate check, the program
     * request and the host's programmed-infusion screen.
     */
    private boolean isPrimary;

    /**
     * The amount of attempts it took to program the device associated with this fragment.
     */
    private int attemptCount;

    /**
     * The instant at which the first attempt was made to programmed.
     */
    private Date initialAttemptTime;

    /**
     * Animation shown while the pump is being programmed.
     */
    private FlyingIconAnimator pumpChannel;

    /**
     * Runs the delayed pump-error polls. Pending polls are removed in onPause.
     */
    private final Handler pollHandler = new Handler();

    /**
     * Registered with the connection as a logout command while resumed (onResume) and removed in
     * onPause. It lets a logout report a Timeout action for the pending pump-programming alert.
     */
    private final LogoutCommand<UpdateActionTaken.Request, UpdateActionTaken.Response> timeoutCommand =
            new LogoutCommand<UpdateActionTaken.Request, UpdateActionTaken.Response>() {
                @Override
                public ServiceCommand<UpdateActionTaken.Request, UpdateActionTaken.Response> createCommand() {
                    // The request is rebuilt at logout time rather than once, so it picks up the
                    // alert ID and line stored on the admin after a successful program request.
                    Command<UpdateActionTaken.Request, UpdateActionTaken.Response> updateCommand =
                            buildActionTakenRequest(UpdateActionTaken.Action.Timeout);
                    // buildActionTakenRequest gives null until the admin holds a pump-programming
                    // alert ID, and this then returns null as well, so a logout before programming
                    // succeeds builds no service command here.
                    if (updateCommand != null)
                    {
                        return new ServiceCommand<>("Epic.Mobile.MAR.Devices.UpdateActionTaken", updateCommand.getRequest(), UpdateActionTaken.Response.class);
                    }

                    return null;
                }
            };

    /**
     * Callback methods that the workflow host activity can implement.
     */
    public interface PumpFragmentHost extends PumpWorkflowCallbacks {
        /**
         * @param orderID    The OrderID of the programmed smartpump.
         * @param isPrimary  Whether the primary or secondary channel is being displayed.
         * @param lastResult The last {@link ProgramPump.Response} received. Possibly {@code null}.
         */
        void showProgrammedInfusion(String orderID, boolean isPrimary, ProgramPump.Response lastResult);

        /**
         * Finish the workflow.
         *
         * @param orderId The order id of the order being processed.
         */
        void finishDeviceSelection(final String orderId);

    }

    /**
     * Send an "Action Taken" request to the server, with the {@link UpdateActionTaken.Action} given.
     *
     * @param action The action to take.
     */
    private void sendActionTaken(final UpdateActionTaken.Action action) {
        // The request is null when the admin has no pump-programming alert ID yet, and then no
        // action is sent. This makes Accept, Cancel, Resend and Timeout calls before a successful
        // program request do nothing.
        Command<UpdateActionTaken.Request, UpdateActionTaken.Response> request =
                buildActionTakenRequest(action);
        if (request != null) {
            request.beginExecute(this, new ServiceCallback<UpdateActionTaken.Request, UpdateActionTaken.Response, PumpProgrammingFragment>() {
                @Override
                public void didFinish(PumpProgrammingFragment sender, Command<UpdateActionTaken.Request, UpdateActionTaken.Response> command) {
                    // The result is ignored.
                }
            });
        }
    }

    /**
     * Unload all devices, then finish the device selection.
     */
    private void unloadAndClose() {
        // The unload request runs asynchronously, and the host is told to finish right away
        // without waiting for it. onUnloadResult only adds an alert when the unload reports
        // failure.
        loadOrUnloadDevices(DeviceLoadAction.UnloadAllDevices);
        getFragmentHost().finishDeviceSelection(getOrderId());
    }

    /**
     * Check to see if any other programmed orders are using this pump.
     */
    private void checkForDuplicateMedications() {
        // Patient and inpatient identifiers come from the session's MAR state. The medication,
        // order, device and channel identify the programming about to happen, so the server can
        // look for another order already using this pump.
        State state = getSession().getMarState();

        CheckForDuplicateMedications.Request request = new CheckForDuplicateMedications.Request();
        request.setPatientDAT(state.getEptDAT());
        request.setInpatientID(state.getInpID());
        request.setMedicationID(getMedication(getOrderId()).getErxID());
        request.setOrderID(getOrderId());
        request.setDeviceID(deviceId);
        request.setIsPrimary(isPrimary);

        Command<CheckForDuplicateMedications.Request, CheckForDuplicateMedications.Response> checkCommand =
                new Command<>(getEpicConnection(),
                        "Epic.Mobile.MAR.Devices.CheckForDuplicateMedications",
                        request,
                        CheckForDuplicateMedications.Response.class);
        // Connection errors are suppressed for the command, and failures come back through
        // hasError in onDuplicateCheckResult. There they are shown as this screen's own
        // retry/cancel alert.
        checkCommand.setOptions(ConnectionOption.SuppressConnectionErrors);
        checkCommand.beginExecute(this,
                new ServiceCallback<CheckForDuplicateMedications.Request, CheckForDuplicateMedications.Response, PumpProgrammingFragment>() {
                    @Override
                    public void didFinish(PumpProgrammingFragment sender, Command<CheckForDuplicateMedications.Request, CheckForDuplicateMedications.Response> command) {
                        sender.onDuplicateCheckResult(command);
                    }
                });
    }

    /**
     * Handle the result of the {@link CheckForDuplicateMedications} command.
     *
     * @param command The {@link CheckForDuplicateMedications} result.
     */
    private void onDuplicateCheckResult(Command<CheckForDuplicateMedications.Request, CheckForDuplicateMedications.Response> command) {
        // Results arriving after onPause are dropped. onResume starts a fresh duplicate check
        // anyway, so nothing is lost.
        if (!isResumed()) {
            return;
        } else if (command.hasError()) {
            // Prompt with retry/cancel, with the text from the error.
            setAlertController(new AlertManager(getHaikuActivity(), new AlertResultCallback() {
                @Override
                public void notifyAlertResult(AlertResult result, AlertModel model, List<AlertModel> pendingAlerts) {
                    // On retry, repeat the check. Otherwise, unload and exit the window.
                    if (result == AlertResult.Retry) {
                        // Retry restores the content and animation before repeating the check. Any
                        // other result, such as Cancel, unloads the devices and finishes.
                        showContent();
                        checkForDuplicateMedications();
                    } else {
                        unloadAndClose();
                    }
                }
            }));
            // The progress bar replaces the content and pauses the animation while the alert is on
            // screen. showContent in the alert callback restores both.
            showProgressBar();
            getAlertController().enqueueAlert(buildErrorMessage(command));
        }
        // If another order uses this device, prompt with continue/cancel before programming.
        // Otherwise, proceed with the programming step.
        else {
            final CheckForDuplicateMedications.Response response = command.getResponse();
            // A non-empty duplicate device ID means another programmed order already uses this
            // device. Its display name goes into the alert title so the user can decide whether to
            // continue.
            if (!TextUtils.isEmpty(response.getDuplicateDeviceID())) {
                setAlertController(new AlertManager(getHaikuActivity(), new AlertResultCallback() {
                    @Override
                    public void notifyAlertResult(AlertResult result, AlertModel model, List<AlertModel> pendingAlerts) {
                        // On continue, proceed with the programming step. Otherwise, unload and exit the window.
                        if (result == AlertResult.Continue) {
                            showContent();
                            // A null previous response means the first program request carries no
                            // concentration. Only retries and resends reuse one from an earlier
                            // response.
                            programPump(null);
                        } else {
                            unloadAndClose();
                        }
                    }
                }));
                showProgressBar();
                getAlertController().enqueueAlert(new ContinueCancelAlert(getHostActivity(), getString(MarStrings.duplicate_device_alert_title, response.getDuplicateDeviceDisplayName()), getString(MarStrings.duplicate_device_alert_message)));
            } else {
                programPump(null);
            }
        }
    }

    /**
     * Check if any errors were thrown by the server when programming the device.
     *
     * @param programPumpResponse The response of a programming request
     */
    private void checkForPumpError(final ProgramPump.Response programPumpResponse) {
        CheckForPumpError.Request request = new CheckForPumpError.Request();
        // The alert ID and line come from the program response and identify which programming
        // request the server should check for a pump reply.
        request.setAlertID(programPumpResponse.getAlertID());
        request.setAlertLine(programPumpResponse.getAlertLine());
        // This is null on the first poll after each program request, because programPump resets
        // it. onPumpErrorCheckResult then fills it from the server's timestamp, and every later
        // poll in the same attempt sends that same instant.
        request.setInitialAttemptTime(initialAttemptTime);
        // The hang interval from the program response is sent back on each poll. This lets the
        // server judge the time since the first attempt against it.
        request.setAllowedHangInterval(programPumpResponse.getHangInterval());
        // attemptCount is never reset, so any program request after the first one on this fragment
        // instance counts as a subsequent attempt. For example, after one retry attemptCount is 2
        // and this sends true.
        request.setIsSubsequentAttempt(attemptCount > 1);

        final Command<CheckForPumpError.Request, CheckForPumpError.Response> command =
                new Command<>(getEpicConnection(),
                        "Epic.Mobile.MAR.Devices.CheckForPumpError",
                        request,
                        CheckForPumpError.Response.class);
        // The same options as the program command are used. Failures surface through hasError in
        // onPumpErrorCheckResult instead of a generic connection error.
        command.setOptions(ConnectionOption.SuppressConnectionErrors, ConnectionOption.RetainOwner);

        command.beginExecute(this, new ServiceCallback<CheckForPumpError.Request, CheckForPumpError.Response, PumpProgrammingFragment>() {
            @Override
            public void didFinish(PumpProgrammingFragment sender, Command<CheckForPumpError.Request, CheckForPumpError.Response> command) {
                sender.onPumpErrorCheckResult(command, programPumpResponse);
            }
        });
    }

    /**
     * Handles the server response for the check for pump error.
     * <ol>
     * <li> No response from the pump yet: check again after 3 seconds.</li>
     * <li> The pump reported an error: show the pump message alert.</li>
     * <li> Otherwise, show the programmed infusion.</li>
     * <li> A service error prompts to retry programming or cancel.</li>
     * </ol>
     *
     * @param checkForPumpError   The response for the check for pump error service
     * @param programPumpResponse The response of the programming request
     */
    private void onPumpErrorCheckResult(Command<CheckForPumpError.Request, CheckForPumpError.Response> checkForPumpError, final ProgramPump.Response programPumpResponse) {
        // Once the fragment is paused, a pending poll result is ignored and no further poll is
        // scheduled. This ends the polling loop.
        if (!isResumed()) {
            return;
        } else if (checkForPumpError.hasError()) {
            // Prompt with retry/cancel, with the text from the error.
            setAlertController(new AlertManager(getHaikuActivity(), new AlertResultCallback() {
                @Override
                public void notifyAlertResult(AlertResult result, AlertModel model, List<AlertModel> pendingAlerts) {
                    // On retry, repeat the programming step. Otherwise, unload and exit the window.
                    if (result == AlertResult.Retry) {
                        showContent();
                        // Retry re-sends the whole program request, not just the poll. The last
                        // program response is passed so its concentration is reused, and
                        // programPump clears the first-attempt time for the new attempt.
                        programPump(programPumpResponse);
                    } else {
                        unloadAndClose();
                    }
                }
            }));
            showProgressBar();
            getAlertController().enqueueAlert(buildErrorMessage(checkForPumpError));
        }
        else {
            CheckForPumpError.Response response = checkForPumpError.getResponse();
            // Only the first successful poll after a program request records the server's attempt
            // timestamp. Later polls keep it, so the elapsed time is measured from one fixed
            // instant.
            if (initialAttemptTime == null) {
                initialAttemptTime = response.getAttemptTimeStamp();
            }
            // When the pump has not answered, the same check is posted again after 3000 ms on the
            // fragment's poll Handler. Each pending result schedules at most one next poll.
            if (!response.getDidGetResponse()) {
                // wait 3 seconds
                pollHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkForPumpError(programPumpResponse);
                    }
                }, 3000);
            } else {
                // A pump answer flagged as an error goes to the pump message alert with the
                // server's message details. A clean answer hands the last program response to the
                // host's programmed-infusion screen.
                if (response.getIsError()) {
                    showPumpMessageAlert(programPumpResponse, response.getMessageResultInformation());
                } else {
                    // show programmed infusion otherwise
                    getFragmentHost().showProgrammedInfusion(getOrderId(), isPrimary, programPumpResponse);
                }
            }
        }
    }

    /**
     * The title and message come from the command's error object. Callers only use this after
     * hasError is true.
     */
    private RetryCancelAlert buildErrorMessage(Command<?, ?> command) {
        return new RetryCancelAlert(getHostActivity(), command.getError().getTitle(), command.getError().getMessage());
    }

    /**
     * The device ID and channel flag are added to the base class's order argument bundle. onCreate
     * reads them back with the same keys.
     */
    public static Bundle createArguments(String orderId, String deviceId, boolean isPrimary) {
        Bundle arguments = BaseDeviceFragment.createArguments(orderId);
        arguments.putString(ARG_DEVICE_ID, deviceId);
        arguments.putBoolean(ARG_IS_PRIMARY_CHANNEL, isPrimary);

        return arguments;
    }

    /**
     * Returns null when the order has no admin describer, the admin is null, or no
     * pump-programming alert ID is stored yet. Otherwise the stored alert ID and line identify the
     * pump-programming alert the action applies to.
     */
    private Command<UpdateActionTaken.Request, UpdateActionTaken.Response> buildActionTakenRequest(UpdateActionTaken.Action actionTaken) {
        AdminDescriber adminOrder = getAdminOrder(getOrderId());
        if (adminOrder != null) {
            Admin admin = adminOrder.getAdmin();
            // The alert ID is only set on the admin in onProgramPumpResult after a successful
            // program request, so actions before that have nothing to refer to.
            if (admin != null && admin.getPumpProgrammingAlertID() != null) {
                return UpdateActionTaken.buildUpdateRequest(getEpicConnection(),
                        admin.getPumpProgrammingAlertID(),
                        admin.getPumpProgrammingAlertLine(),
                        null,
                        actionTaken,
                        UpdateActionTaken.WorkflowStep.PCD03,
                        false);
            }
        }

        return null;
    }

    /**
     * Handle the {@link LoadOrUnloadDevices} callback.
     */
    private void onUnloadResult(Command<LoadOrUnloadDevices.Request, LoadOrUnloadDevices.Response> command) {
        // On success nothing more happens here, since unloadAndClose has already asked the host to
        // finish the device selection.
        if (!isResumed()) {
            return;
        } else if (command.hasError()) {
            // On a service error, finish the device selection.
            getFragmentHost().finishDeviceSelection(getOrderId());
        } else if (!command.getResponse().getIsSuccessful()) {
            // An unsuccessful unload shows the server's message and title. Any dismissal of that
            // alert finishes the device selection for the order.
            setAlertController(new AlertManager(getHaikuActivity(), new AlertResultCallback() {
                @Override
                public void notifyAlertResult(AlertResult result, AlertModel model, List<AlertModel> pendingAlerts) {
                    getFragmentHost().finishDeviceSelection(getOrderId());
                }
            }));
            getAlertController().enqueueAlert(new TextAlert(getHostActivity(), command.getResponse().getMessage(), command.getResponse().getTitle()));
        }
    }

    /**
     * Execute a request to the server to load or unload devices, using the given {@link DeviceLoadAction}.
     */
    private void loadOrUnloadDevices(DeviceLoadAction action) {
        // The load/unload command is built from the MAR state, this fragment's device and the
        // current order, and its result is routed to onUnloadResult.
        LoadOrUnloadDevices.getCommand(getEpicConnection(), getSession().getMarState(), action, deviceId, getOrderId()).beginExecute(this, new ServiceCallback<LoadOrUnloadDevices.Request, LoadOrUnloadDevices.Response, PumpProgrammingFragment>() {
            @Override
            public void didFinish(PumpProgrammingFragment sender, Command<LoadOrUnloadDevices.Request, LoadOrUnloadDevices.Response> command) {
                sender.onUnloadResult(command);
            }
        });
    }

    /**
     * Accept the pump message and mark the order as skipped after pump selection.
     */
    private void acceptSkippedAfterSelection() {
        // Accept is reported against the stored pump-programming alert. The host then moves the
        // order to the skipped-after-pump-selection step without waiting for the service result.
        sendActionTaken(UpdateActionTaken.Action.Accept);
        getFragmentHost().onPumpStepChanged(getOrderId(), PumpStep.SkippedAfterPumpSelection);
    }

    /**
     * Cancel the workflow.
     */
    private void cancelAction() {
        // The Cancel action is sent before the unload, and neither request is awaited before the
        // host is told to finish.
        sendActionTaken(UpdateActionTaken.Action.Cancel);
        unloadAndClose();
    }

    /**
     * Resend the action
     */
    private void resendAction(ProgramPump.Response programPumpResponse) {
        // Resend is reported against the current alert before a new program request is made.
        // programPump then overwrites the admin's alert ID only if the new request succeeds.
        showContent();
        sendActionTaken(UpdateActionTaken.Action.Resend);
        programPump(programPumpResponse);
    }

    /**
     * Program the pump online, by sending the information from the admin to the server.
     *
     * @param programResponse The response to the previous program pump step.
     */
    private void programPump(final ProgramPump.Response programResponse) {
        // Each program request, including retries and resends, increments the count.
        // checkForPumpError uses it to mark subsequent attempts.
        attemptCount++;
        // Clearing the time makes the first poll of this attempt take a fresh server timestamp
        // instead of the previous attempt's.
        initialAttemptTime = null;
        ProgramPump.Request request = new ProgramPump.Request();
        request.setDeviceID(deviceId);
        request.setOrderID(getOrderId());

        // getAdminOrder is assumed non-null here. onResume returns early before any programming
        // when the order has no admin.
        Admin admin = getAdminOrder(getOrderId()).getAdmin();

        String line = admin.getLine();
        // The admin stores the line as text. An empty value leaves the request's line unset, and
        // non-numeric text would throw NumberFormatException from parseInt.
        if (!TextUtils.isEmpty(line)) {
            request.setAdministrationLine(Integer.parseInt(line));
        }

        request.setAdministrationTime(admin.getInstantAdministered());

        request.setRate(admin.getRate());
        request.setDose(admin.getDose());
        request.setDuration(admin.getDuration());

        request.setIsPrimary(isPrimary);
        request.setAlertID(admin.getPumpProgrammingAlertID());
        // The alert line is stored as a string by onProgramPumpResult using Integer.toString and
        // parsed back here. On the first attempt it may be empty and is then left unset.
        if (!TextUtils.isEmpty(admin.getPumpProgrammingAlertLine())) {
            request.setAlertLine(Integer.parseInt(admin.getPumpProgrammingAlertLine()));
        }
        // reuse the concentration from the previous program pump response, if any
        if (programResponse != null) {
            // Concentration and unit come only from an earlier program response, for example after
            // the user pressed Retry on a failed status.
            request.setConcentration(programResponse.getConcentration());
            request.setConcentrationUnit(programResponse.getConcentrationUnit());
        }
        // if this is PCA, we'll need to send dosing parameters also
        if (admin.getMedication().getIsPatientControlledAnalgesia()) {
            // Dosing parameters are sent only for patient-controlled analgesia. The list is copied
            // into an array of its own size.
            request.setDosingParameters(admin.getDosingParameters().toArray(new DosingParameter[admin.getDosingParameters().size()]));
        }

        request.setInpatientID(getSession().getMarState().getInpID());
        request.setAdministrationAction(admin.getAction());
        request.setSplitCount(admin.getSubsequentPackageCount());
        request.setVolumeToBeInfused(admin.getVTBI());
        request.setPumpNotScannedOverrideReason(admin.getPumpNotScannedOverrideReason());
        request.setRunningInfusionAlertShown(admin.getRunningInfusionAlertShown());
        request.setScannedInformation(getValidScans(admin));

        Command<ProgramPump.Request, ProgramPump.Response> programPumpCommand =
                new Command<>(getEpicConnection(),
                        "Epic.Mobile.MAR.Devices.ProgramInfusionPump",
                        request,
                        ProgramPump.Response.class);

        // Connection errors are suppressed so onProgramPumpResult can show them in its own
        // retry/cancel alert.
        programPumpCommand.setOptions(ConnectionOption.SuppressConnectionErrors, ConnectionOption.RetainOwner);

        programPumpCommand.beginExecute(this, new ServiceCallback<ProgramPump.Request, ProgramPump.Response, PumpProgrammingFragment>() {
            @Override
            public void didFinish(PumpProgrammingFragment sender, Command<ProgramPump.Request, ProgramPump.Response> command) {
                sender.onProgramPumpResult(command);
            }
        });
    }

    /**
     * Handle the {@link ProgramPump} callback.
     */
    private void onProgramPumpResult(Command<ProgramPump.Request, ProgramPump.Response> command) {
        // The command collection is cancelled in onPause, and any result that still arrives
        // afterwards is ignored.
        if (!isResumed()) {
            return;
        }
        // The response is read before the error check. When hasError is true, the status code is
        // not evaluated because of the short-circuit, and the possibly absent response is only
        // passed to a later retry.
        final ProgramPump.Response response = command.getResponse();
        // A transport error and a non-Success pump status both lead to the same retry/cancel flow.
        // Only the alert text differs: the error's title and message, or the fixed program-failed
        // strings.
        if (command.hasError() || response.getStatusCode() != PumpCommandStatus.Success) {
            // Prompt with retry/cancel, with the error text if there is one.
            setAlertController(new AlertManager(getHaikuActivity(), new AlertResultCallback() {
                @Override
                public void notifyAlertResult(AlertResult result, AlertModel model, List<AlertModel> pendingAlerts) {
                    // If the user pressed "retry" proceed with the programming step.
                    // Otherwise, unload all pumps and go back to the starting screen.
                    if (result == AlertResult.Retry) {
                        // Retry passes the failed response back to programPump so its
                        // concentration is reused in the next request.
                        showContent();
                        // support program pump with response data
                        programPump(response);
                    } else {
                        unloadAndClose();
                    }
                }
            }));
            showProgressBar();
            if (command.hasError()) {
                getAlertController().enqueueAlert(buildErrorMessage(command));
            } else {
                getAlertController().enqueueAlert(new RetryCancelAlert(getHostActivity(), getString(MarStrings.program_pump_failed_title), getString(MarStrings.program_pump_failed_message)));
            }
        } else {
            // The alert ID and line from a successful response are stored on the admin. From then
            // on buildActionTakenRequest can address action-taken updates, and later programming
            // attempts send them.
            Admin admin = getAdminOrder(getOrderId()).getAdmin();
            admin.setPumpProgrammingAlertID(response.getAlertID());
            admin.setPumpProgrammingAlertLine(Integer.toString(response.getAlertLine()));
            // start checking the pump for errors.
            checkForPumpError(response);
        }
    }

    /**
     * Clamps the view's explicit layout width to half the default display width.
     */
    private void limitWidthToHalfScreen(View v) {
        WindowManager wm = (WindowManager) v.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // MATCH_PARENT and WRAP_CONTENT are negative constants, so only a fixed pixel width can
        // exceed half the screen and be changed.
        int contentWidth = v.getLayoutParams().width;
        int halfWidth = width / 2;
        // For example, on a 1080-pixel-wide display, a 800-pixel layout width is cut to 540, while
        // 500 is left as is.
        if (contentWidth > halfWidth) {
            v.getLayoutParams().width = halfWidth;
        }
    }

    /**
     * Show the pump message alert and handle the action the user chooses.
     *
     * @param programPumpResponse          The response of the program pump service
     * @param pumpMessageResultInformation The message information from the check for pump error
     */
    private void showPumpMessageAlert(final ProgramPump.Response programPumpResponse, PumpMessageResultInformation pumpMessageResultInformation) {
        // The alert is kept final so the callback can compare the result with this alert's own
        // positive and neutral results.
        final PumpMessageResultAlert alert = new PumpMessageResultAlert(getHostActivity(), pumpMessageResultInformation);
        setAlertController(new AlertManager(getHaikuActivity(), new AlertResultCallback() {
            @Override
            public void notifyAlertResult(AlertResult result, AlertModel model, List<AlertModel> pendingAlerts) {
                // Positive accepts the message and skips the order after pump selection. Neutral
                // resends the programming with the last response. Any other result, including a
                // dismissal, cancels and unloads.
                if (result == alert.getPositiveResult()) {
                    acceptSkippedAfterSelection();
                } else if (result == alert.getNeutralResult()) {
                    resendAction(programPumpResponse);
                } else {
                    cancelAction();
                }
            }
        }));

        // The animation pauses behind the progress bar while the user reads the pump message.
        showProgressBar();
        getAlertController().enqueueAlert(alert);
    }

    private void resumePumpChannel() {
        // The animator exists only after the first pre-draw pass. It is started only while
        // resumed, so a pre-draw or showContent before onResume does not run it.
        if (pumpChannel != null && isResumed()) {
            pumpChannel.start();
        }
    }

    private void pausePumpChannel() {
        // Safe to call before the animator is created. It is used both on pause and before
        // replacing the animator in onPreDraw.
        if (pumpChannel != null) {
            pumpChannel.stop();
        }
    }

    @Override
    public void refreshContent() {
        // A refresh reports a Timeout action for the current pump-programming alert and does not
        // restart programming. It does nothing while no alert ID is stored.
        sendActionTaken(UpdateActionTaken.Action.Timeout);
    }

    /**
     * @see Fragment#onCreate(Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values come from the bundle built by createArguments. A missing device ID is read
        // as null and a missing flag as false.
        deviceId = getArguments().getString(ARG_DEVICE_ID);
        isPrimary = getArguments().getBoolean(ARG_IS_PRIMARY_CHANNEL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching, because setContentView places it into the base
        // fragment's view.
        final ViewGroup rootView = (ViewGroup) inflater.inflate(MarLayouts.pump_programming_fragment, container, false);
        final View startView = rootView.findViewById(MarIds.pump_animation_start);
        // The content width is clamped before layout, so the pre-draw pass measures the final
        // positions.
        limitWidthToHalfScreen(rootView.findViewById(MarIds.pump_programming_content));
        final View endView = rootView.findViewById(MarIds.pump_animation_end);
        // Positions of the start and end markers are known only after layout, so the animator is
        // built in the first pre-draw callback.
        rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself so the animator is created only once per view
                // creation.
                rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                Rect r = new Rect();
                rootView.getGlobalVisibleRect(r);
                // Global rectangles are in window coordinates. Subtracting the root's top makes
                // the points relative to the root, for example a root top of 200 and a
                // start-marker top of 350 give a y of 150.
                int screenOffset = r.top;
                startView.getGlobalVisibleRect(r);
                // The icon starts at the start marker's top-right corner and ends at the end
                // marker's top-left corner.
                Point start = new Point(r.right, r.top - screenOffset);
                endView.getGlobalVisibleRect(r);
                Point end = new Point(r.left, r.top - screenOffset);
                // Any earlier animator is stopped before being replaced, so two animations never
                // run at once.
                pausePumpChannel();
                pumpChannel = new FlyingIconAnimator((ViewGroup) rootView.findViewById(MarIds.pump_animation_container), start, end);
                resumePumpChannel();
                // Returning true lets the current frame draw.
                return true;
            }
        });
        // The base class's view is returned as the fragment view, and the inflated layout becomes
        // its content via setContentView.
        View content = super.onCreateView(inflater, container, savedInstanceState);
        setContentView(rootView);
        return content;
    }

    /**
     * @see Fragment#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
        pausePumpChannel();
        // The back button hidden in onResume is shown again when leaving the screen.
        getFragmentHost().setBackButtonHidden(false);
        // Cancelling pending commands means callbacks from this visit are not delivered. Each
        // handler also checks isResumed.
        if (getCommandCollection() != null) {
            getCommandCollection().cancelAll();
        }
        pollHandler.removeCallbacksAndMessages(null);
        // The timeout logout command is removed only on an authenticated connection, matching the
        // check used when adding it in onResume.
        if (Connection.isAuthenticated(getEpicConnection())) {
            getEpicConnection().removeLogoutCommand(timeoutCommand);
        }
    }

    /**
     * @see Fragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        // The back button stays hidden for the whole time the screen is resumed, and onBackPressed
        // also consumes presses.
        getFragmentHost().setBackButtonHidden(true);
        // Without an admin nothing is checked or programmed, and the timeout logout command is not
        // registered.
        if (getAdminOrder(getOrderId()) == null) {
            // No admin for this order; nothing to program.
            return;
        }
        // Every resume restarts from the duplicate check, so programming interrupted by a pause is
        // requested again with a new attempt.
        showContent();
        checkForDuplicateMedications();
        // The timeout command is registered only after programming has started and only on an
        // authenticated connection.
        if (Connection.isAuthenticated(getEpicConnection())) {
            getEpicConnection().addLogoutCommand(timeoutCommand);
        }
    }

    @Override
    protected void showContent() {
        // Showing content restarts the animation if the fragment is resumed and the animator
        // exists.
        super.showContent();
        resumePumpChannel();
    }

    @Override
    protected void showProgressBar() {
        // The animation stops whenever the progress bar covers the content, such as while an alert
        // is queued.
        super.showProgressBar();
        pausePumpChannel();
    }

    /**
     * Returning true consumes every back press, so the user leaves only through the workflow's own
     * alerts and host calls.
     */
    @Override
    public boolean onBackPressed() {
        // do not allow the back button to work on this screen
        return true;
    }
}
