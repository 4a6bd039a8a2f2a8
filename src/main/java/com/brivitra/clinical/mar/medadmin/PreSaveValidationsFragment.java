/*
 * Runs the ordered checks that must pass before the medication administrations in the session cart
 * are saved, or before a med-room validation is marked complete. Each check is a PreSaveCheckStep
 * value. runStep asks the step whether it applies and then calls a handler. The handler either
 * shows an alert, starts a server call or a sign-off, or reports that there is nothing to do so
 * the chain moves on. Alert, service and host callbacks resume the chain through proceedToNextStep
 * (next step) or rerunCurrentStep (same step again), and any cancel ends it through
 * finishWithResult. The step cursor, admin and alert indexes, new administration times and server
 * response survive recreation, so onResume can pick up where the chain stopped.
 */
package com.brivitra.clinical.mar.medadmin;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brivitra.authentication.AuthenticatedUserId;
import com.brivitra.authentication.AuthenticationUserDetails;
import com.brivitra.authentication.fragment.AuthenticationWorkflowFragment;
import com.brivitra.authentication.model.AuthenticationRequirement;
import com.brivitra.clinical.alerts.AlertManager;
import com.brivitra.clinical.alerts.AlertResultCallback;
import com.brivitra.clinical.alerts.PatientScanAlertHandler;
import com.brivitra.clinical.alerts.alerttypes.mar.devices.PumpAssociationAlert;
import com.brivitra.clinical.alerts.dialogs.BaseAlert;
import com.brivitra.clinical.alerts.dialogs.CategoryListAlert;
import com.brivitra.clinical.alerts.dialogs.ConfirmationAlert;
import com.brivitra.clinical.alerts.dialogs.ContinueCancelAlert;
import com.brivitra.clinical.alerts.dialogs.ContinueGoBackAlert;
import com.brivitra.clinical.alerts.dialogs.DosingParameterAlertBase;
import com.brivitra.clinical.alerts.dialogs.OkAlert;
import com.brivitra.clinical.alerts.dialogs.TextAlert;
import com.brivitra.clinical.alerts.dialogs.YesNoAlert;
import com.brivitra.clinical.alerts.administration.AddOrMoveAlert;
import com.brivitra.clinical.alerts.administration.FlowsheetNotDocumentedAlert;
import com.brivitra.clinical.alerts.administration.ListAlert;
import com.brivitra.clinical.alerts.administration.OffScheduleAlert;
import com.brivitra.clinical.alerts.administration.RescheduleAlert;
import com.brivitra.clinical.alerts.dialogs.notice.TitledAlert;
import com.brivitra.clinical.components.MenuItemWrapper;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.components.callbacks.MarHostListener;
import com.brivitra.clinical.mar.MarBpaDialogFragment;
import com.brivitra.clinical.controls.DockableFragment;
import com.brivitra.clinical.controls.barcodescan.CameraScanButtonFragment;
import com.brivitra.clinical.mar.DosingAlertHelper;
import com.brivitra.clinical.mar.MarIds;
import com.brivitra.clinical.mar.MarLayouts;
import com.brivitra.clinical.mar.MarStrings;
import com.brivitra.clinical.mar.ResultCallback;
import com.brivitra.clinical.mar.display.BpaParamsFactory;
import com.brivitra.clinical.mar.medadmin.doseRate.DoseRateValidatorFragment;
import com.brivitra.clinical.mar.medadmin.doseRate.ValidationFragmentBase;
import com.brivitra.clinical.mar.medadmin.doseRate.ValidationHost;
import com.brivitra.clinical.mar.services.PreSaveCheck;
import com.brivitra.clinical.model.AlertTemplate;
import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.clinical.model.IRoverContext;
import com.brivitra.clinical.model.RoverSessionType;
import com.brivitra.clinical.model.barcoding.BarcodeScanContext;
import com.brivitra.clinical.model.mar.ActionType;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.AdminFieldType;
import com.brivitra.clinical.model.mar.AdministrationTab;
import com.brivitra.clinical.model.mar.AlertModel;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.clinical.model.mar.AlertSeverity;
import com.brivitra.clinical.model.mar.Dose;
import com.brivitra.clinical.model.mar.DosingParameter;
import com.brivitra.clinical.model.mar.DosingParameterType;
import com.brivitra.clinical.model.mar.IMarHost;
import com.brivitra.clinical.model.mar.LinkedOrderType;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.mar.MarRequirementSettings;
import com.brivitra.clinical.model.mar.Medication;
import com.brivitra.clinical.model.mar.OffScheduleValue;
import com.brivitra.clinical.model.mar.Rate;
import com.brivitra.clinical.model.mar.devices.services.DeviceEndPumpAssociation;
import com.brivitra.clinical.model.mar.devices.services.DeviceLinkInformation;
import com.brivitra.clinical.model.mar.devices.services.GetDeviceAssociation;
import com.brivitra.clinical.model.services.CheckFutureInfusingAdmins;
import com.brivitra.clinical.model.services.SaveAlt;
import com.brivitra.communication.Command;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.communication.ServiceName;
import com.brivitra.haiku.android.solberen.PatientContext;
import com.brivitra.haiku.android.text.TextHelper;
import com.brivitra.haiku.resources.bpa.BPAAction;
import com.brivitra.haiku.resources.bpa.BpasEntity;
import com.brivitra.haiku.resources.bpa.MARBPAParamsIdentifier;

import app.bpa.AlertGroupDataModel;
import app.bpa.AlertGroupFactory;
import app.bpa.BpaBlobStore;
import app.bpa.BpaCallbacks;
import app.bpa.BpaDataLoaderFragment;
import app.bpa.BpaFragment;
import app.bpa.BpaIdentifierFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the validator host, authentication, BPA loader, BPA callback and alert listener
 * interfaces so that every asynchronous step reports back into this one object. Each callback then
 * decides whether to advance, repeat the current step or cancel.
 */
public class PreSaveValidationsFragment
        extends ValidationFragmentBase<Object, MarAdminHost>
        implements IMarHost,
        MarHostListener,
        ResultCallback,
        AuthenticationWorkflowFragment.WorkflowListener,
        ValidationHost,
        BpaDataLoaderFragment.Listener,
        BpaCallbacks,
        com.brivitra.clinical.alerts.ResultCallback
{

    public static final String CLASS_NAME = PreSaveValidationsFragment.class.getName();

    /**
     * Argument key for the run mode. When true, the chain starts at ValidateFirstStep and
     * finishWithResult reports MedRoom events; otherwise it starts at AcceptFirstStep and reports
     * Accept events.
     */
    private static final String ARGUMENT_MEDROOM_VALIDATION = "PreSaveValidationsFragment.isMedRoomValidate";

    /**
     * Bundle key under which currentCheck itself is saved and restored. The stored value is the
     * step being run when the state was saved.
     */
    private static final String STATE_CURRENT_STEP = "PreSaveValidationsFragment.previousCheck";

    private static final String STATE_CURRENT_ADMIN_INDEX = "PreSaveValidationsFragment.currentAdminIndex";

    private static final String STATE_CURRENT_SERVER_ALERT_INDEX = "PreSaveValidationsFragment.currentServerAlertIndex";

    private static final String STATE_NEW_INST_ADMINISTERED = "PreSaveValidationsFragment.newInstantsAdministered";

    private static final String STATE_PRE_SAVE_CHECK_RESPONSE = "PreSaveValidationsFragment.preSaveCheckResponse";

    private static final String STATE_INFUSION_ADMINS_FOR_DISASSOCIATION = "PreSaveValidationsFragment.infusionAdminsForDisassociation";

    private static final String STATE_BPA_BLOB_KEY = "PreSaveValidationsFragment.BPABlobKey";

    /**
     * Cart admins sorted by order ID. The per-admin steps index into this list through
     * currentAdminIndex. It is rebuilt after the server pre-save check replaces the cart, and it
     * is null after resetState.
     */
    private List<Admin> admins;

    /**
     * Manager for the alert now on screen. A new one is created for every alert, so only the
     * latest is held; onPause dismisses it when it cancels the chain.
     */
    private AlertManager alertHandler;

    /**
     * Step being run. Null means the chain has not started or was reset, and onResume then chooses
     * the first step for the current mode.
     */
    private PreSaveCheckStep2 currentCheck;

    /**
     * Cursor for steps that visit one admin per call. It is -1 before the first admin, and
     * handlers pre-increment it, so the first call reads index 0. For example, with three admins
     * the calls see 0, 1 and 2, and the fourth call ends the step.
     */
    private int currentAdminIndex;

    /**
     * Cursor into preSaveCheckResponse's alert list. It uses the same -1 start and pre-increment
     * pattern as currentAdminIndex.
     */
    private int currentServerAlertIndex;

    /**
     * Maps an order ID to the administration time to apply. recordNewInstantsAdministered fills
     * it, the reschedule alert can replace values with scheduled times, and
     * completeMedRoomValidation writes the values onto the cart admins.
     */
    private HashMap<String, Date> newInstantsAdministered;

    /**
     * Server reply to the pre-save check, or null until it arrives. AcceptSendServerCall sends the
     * request only while this is null, so a resumed chain does not send it again.
     */
    private PreSaveCheck.Response preSaveCheckResponse;

    private boolean medRoomValidation;

    /**
     * Admin being examined by the current per-admin step. Asynchronous callbacks such as
     * onValidated, handleFutureInfusingResult and the dosing alert callback read it, so it must
     * stay pointed at that admin until the callback arrives.
     */
    private Admin currentAdmin;

    /**
     * Queue of order IDs whose pump links are still to be checked. The head is the pump in
     * progress, and advancePump removes it when that pump is done.
     */
    private ArrayList<String> infusionAdminsForDisassociation;

    /**
     * Key of the stored BPA group data created in startBpaSigning. onManualAction uses it to
     * remove that data and then clears it.
     */
    private String bpaBlobKey;

    /**
     * True while single or dual sign-off is in progress. While it is set, onPause does not cancel
     * the chain and onPrepareOptionsMenu leaves the side navigation alone, so a pause during
     * sign-off does not end the run.
     */
    private boolean awaitingSignOff = false;

    /**
     * Builds the argument bundle. onCreate reads the flag from getArguments, so the fragment must
     * be created with these arguments.
     */
    public static Bundle createArguments(boolean isMedRoomValidate)
    {
        Bundle args = new Bundle();
        args.putBoolean(ARGUMENT_MEDROOM_VALIDATION, isMedRoomValidate);
        return args;
    }

    /**
     * Delegates to the host, which owns the session. Every check reads the cart, settings and
     * state from this session.
     */
    @Override
    public MARSession getSession()
    {
        return getFragmentHost().getSession();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Takes the sorted snapshot that all per-admin cursors index into during this run.
        admins = getSortedAdmins();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Reads the mode flag on every creation, including recreation, because the flag is not
        // part of the saved instance state.
        this.medRoomValidation = getArguments().getBoolean(ARGUMENT_MEDROOM_VALIDATION);
        // On recreation, restores the cursors and data so that onResume reruns the saved step
        // instead of starting over.
        if (savedInstanceState != null)
        {
            currentCheck = (PreSaveCheckStep2) savedInstanceState.getSerializable(STATE_CURRENT_STEP);
            currentAdminIndex = savedInstanceState.getInt(STATE_CURRENT_ADMIN_INDEX);
            currentServerAlertIndex = savedInstanceState.getInt(STATE_CURRENT_SERVER_ALERT_INDEX);
            newInstantsAdministered = (HashMap<String, Date>) savedInstanceState.getSerializable(STATE_NEW_INST_ADMINISTERED);
            preSaveCheckResponse = (PreSaveCheck.Response) savedInstanceState.getSerializable(STATE_PRE_SAVE_CHECK_RESPONSE);
            infusionAdminsForDisassociation = savedInstanceState.getStringArrayList(STATE_INFUSION_ADMINS_FOR_DISASSOCIATION);
            bpaBlobKey = savedInstanceState.getString(STATE_BPA_BLOB_KEY);
        }
        else
        {
            // Fresh start: both cursors begin at -1, so the first pre-increment lands on index 0.
            currentAdminIndex = -1;
            currentServerAlertIndex = -1;
            newInstantsAdministered = new HashMap<>();
        }

        // Registers for menu callbacks so that onPrepareOptionsMenu can hide the menu item while
        // the checks run.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Wraps the inflated content in a plain FrameLayout at full width and wrapped height,
        // passes it to the base class through setContentView, and returns the view the base class
        // builds.
        FrameLayout layout = new FrameLayout(getContext());
        FrameLayout content = (FrameLayout) LayoutInflater.from(getHostContext()).inflate(MarLayouts.preSaveValidations,
                        layout, false);
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(
                ViewGroup.MarginLayoutParams.MATCH_PARENT,
                ViewGroup.MarginLayoutParams.WRAP_CONTENT);

        layout.addView(content, layoutParams);
        setContentView(layout);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onPause()
    {
        // Only while a run is active and no sign-off is pending does leaving the screen cancel the
        // run. In that case the open alert is dismissed, pending commands are cancelled and a
        // failed result is reported.
        super.onPause();
        if (getHaikuActivity() != null)
        {
            if (!awaitingSignOff && started) {
                if (alertHandler != null)
                    alertHandler.dismissAll();

                if (currentAdminIndex != -1)
                    currentAdminIndex--;

                if (currentServerAlertIndex != -1)
                    currentServerAlertIndex--;

                // Cancels outstanding commands so that no service reply arrives after
                // finishWithResult has reset the state.
                getCommandCollection().cancelAll();
                finishWithResult(false);
            }
            ((IRoverContext) getHostContext()).setSideNavigationVisible(true);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);

        // Hides the menu item for the whole run. The side navigation is hidden only while no
        // sign-off is pending, and onPause shows it again.
        MenuItemWrapper.wrap(menu.findItem(MarIds.menuItem)).setItemVisible(false);
        if (!awaitingSignOff && getHaikuActivity() != null) {
            ((IRoverContext) getHostContext()).setSideNavigationVisible(false);
        }
    }

    @Override
    public void onResume()
    {
        // Disables side navigation. It starts or resumes the chain only when a connection exists
        // and the cart has admins.
        super.onResume();

        if (getHaikuActivity() != null)
            ((IRoverContext) getHostContext()).setSideNavigationEnabled(false);

        if (getEpicConnection() != null)
        {
            if (!getSession().getCart().getAdmins().isEmpty())
            {
                // A null step means a fresh run, so the first step depends on the mode. Otherwise
                // the saved step is run again, for example after recreation or after a callback
                // advanced currentCheck while the fragment was paused.
                if (currentCheck == null)
                {
                    if (medRoomValidation)
                        currentCheck = PreSaveCheckStep.ValidateFirstStep;
                    else
                        currentCheck = PreSaveCheckStep.AcceptFirstStep;
                }

                runStep(currentCheck);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Saves everything that onCreate restores, so that a recreated fragment continues from the
        // same step, admin and server alert.
        outState.putSerializable(STATE_CURRENT_STEP, currentCheck);
        outState.putInt(STATE_CURRENT_ADMIN_INDEX, currentAdminIndex);
        outState.putInt(STATE_CURRENT_SERVER_ALERT_INDEX, currentServerAlertIndex);
        outState.putSerializable(STATE_NEW_INST_ADMINISTERED, newInstantsAdministered);
        outState.putSerializable(STATE_PRE_SAVE_CHECK_RESPONSE, preSaveCheckResponse);
        outState.putStringArrayList(STATE_INFUSION_ADMINS_FOR_DISASSOCIATION, infusionAdminsForDisassociation);
        outState.putString(STATE_BPA_BLOB_KEY, bpaBlobKey);
    }

    /**
     * Central dispatcher. It marks the run as started and records the step. If checkFailed says
     * the step applies, it calls that step's handler. A handler that returns true has shown UI or
     * started async work, and a callback will resume the chain later. A false result means nothing
     * was needed, so control falls through to the bottom, which resets the cursors and moves to
     * the next step.
     */
    private void runStep(PreSaveCheckStep2 nextCheck)
    {
        started = true;
        currentCheck = nextCheck;

        // checkFailed gets the session, the pending new administration times and the server
        // response (which may still be null). When it returns false, the handler is skipped
        // entirely and the chain advances.
        boolean runCheck = nextCheck.checkFailed(getSession(), newInstantsAdministered, preSaveCheckResponse);

        if (runCheck)
        {
            // Every step passed in must be a PreSaveCheckStep constant, or this cast throws.
            PreSaveCheckStep pCheck = (PreSaveCheckStep)nextCheck;

            switch (pCheck)
            {
                case ValidateRequiredFields:
                    if (validateRequiredFields())
                        return;
                    break;

                case AcceptRequiredFields:
                    if (acceptRequiredFields())
                        return;
                    break;

                case ValidateRecommendedFields:
                    if (validateRecommendedFields())
                        return;
                    break;

                case AcceptRecommendedFields:
                    if (acceptRecommendedFields())
                        return;
                    break;

                case ValidateRestrictRescheduling:
                    if (validateRestrictRescheduling())
                        return;
                    break;

                case AcceptMissedAndHeldFollowedByOrders:
                    if (checkMissedAndHeldFollowedByOrders())
                        return;
                    break;

                case AcceptCheckPreviousFollowedByOrders:
                    if (checkPreviousFollowedByOrders())
                        return;
                    break;

                case ValidateDualSignoff:
                    if (acceptDualSignoff())
                        return;
                    break;

                case ValidateSingleSignoff:
                    if (validateSingleSignoff())
                        return;
                    break;

                // Both modes share one handler, which walks the admins one per call and may wait
                // on a server call for each.
                case ValidateFutureInfusingAdmins:
                case AcceptFutureInfusingAdmins:
                    if (validateFutureInfusingAdmins())
                        return;
                    break;

                // preSaveCheckFinished stores the reply and advances, so this case never advances
                // on its own.
                case AcceptSendServerCall:
                    if (preSaveCheckResponse == null)
                        sendPreSaveCheck();
                    return;

                // Shows one server alert per pass. The alert's callback reruns this step to reach
                // the next alert.
                case AcceptServerCallAlerts:
                    if (acceptServerCallAlerts())
                        return;
                    break;

                case AcceptMoveAddDueTime:
                    if (acceptMoveAddDueTime())
                        return;
                    break;

                // When the server reports at least the checked version, BPAs go through the loader
                // flow in acceptMarBpa. Otherwise, HTML BPAs from the pre-save reply are shown in
                // a dialog. With neither, the case falls through and the chain advances.
                case AcceptBPA:
                    if (getEpicSettings().getServerInfo().versionIsAtLeast("8.5"))
                    {
                        acceptMarBpa();
                        return;
                    }

                    if (preSaveCheckResponse != null &&
                            !TextUtils.isEmpty(preSaveCheckResponse.getBpaHTML()))
                    {
                            showBpaAlerts();
                            return;
                    }
                    break;

                case AcceptSingleSignoff:
                    if (startSingleSignOff())
                        return;
                    break;

                case AcceptDualSignoff:
                    if (startDualSignOff())
                        return;
                    break;

                // Always returns, because processNextPump advances the chain itself once the queue
                // is empty.
                case AcceptInfusionPumpsDisassociate:
                    startPumpDisassociation();
                    return;

                case AcceptUnderdose:
                case ValidateUnderdose:
                    if (validateUnderdose())
                        return;
                    break;

                case AcceptUnderrate:
                case ValidateUnderrate:
                    if (validateUnderrate())
                        return;
                    break;

                case ValidateUnderAmount:
                case AcceptUnderAmount:
                    if (validateDosingParameterLiveEdit())
                        return;
                    break;

                case ValidateExpirationDate:
                case AcceptExpirationDate:
                    showExpirationWarning();
                    return;

                // The accept variant only asks for a scan confirmation. The
                // ValidatePromptForPatientScan case below uses the same prompt but also records
                // new administration times on override.
                case AcceptPatientScanStillValid:
                    showPatientScanPrompt(pCheck);
                    return;

                case AcceptRequiredFlowsheetRows:
                    if (acceptRequiredFlowsheetRows())
                        return;
                    break;

                case ValidatePromptForPatientScan:
                    showPatientScanPrompt(pCheck);
                    return;

                // Last steps: med-room validation applies the collected times before reporting
                // success, while the accept run simply reports success.
                case ValidateLastStep:
                    completeMedRoomValidation();
                    return;

                case AcceptLastStep:
                    finishWithResult(true);
                    return;

                default:
                    break;
            }
        }

        // Resets both cursors before advancing, so the next per-admin step starts again at admin
        // 0.
        currentAdminIndex = -1;
        currentServerAlertIndex = -1;
        proceedToNextStep();
    }

    private void showExpirationWarning()
    {
        // Builds midnight today. An expiration counts only if it falls before this instant. For
        // example, an expiration of yesterday at 23:00 is listed, while one of today at 08:00 is
        // not.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.clear(Calendar.MINUTE);
        today.clear(Calendar.SECOND);
        today.clear(Calendar.MILLISECOND);
        final Date startOfToday = today.getTime();

        List<String> expiredMedNames = new ArrayList<>();
        for (Admin admin : admins)
        {
            if (admin.getExpiration() != null && admin.getExpiration().before(startOfToday))
            {
                expiredMedNames.add(admin.getMedication().getName());
            }
        }

        // Continue marks every admin that was listed as having seen the expiration warning and
        // moves on; any other result cancels the run.
        alertHandler = new AlertManager(getHaikuActivity(), new AlertResultCallback() {
            @Override
            public void notifyAlertResult(AlertResult result, AlertModel model, List<AlertModel> alertModels)
            {
                if (result == AlertResult.Continue)
                {
                    // Repeats the same test against the same captured midnight, so exactly the
                    // admins named in the message are marked.
                    for (Admin admin : admins)
                    {
                        if (admin.getExpiration() != null && admin.getExpiration().before(startOfToday))
                        {
                            admin.setSeenExpirationWarning(true);
                        }
                    }
                    proceedToNextStep();
                }
                else
                {
                    finishWithResult(false);
                }
            }
        });

        alertHandler.enqueueAlert(new ContinueCancelAlert(getHostContext(),
                getString(MarStrings.expiredMedsMessage, TextHelper.joinTokens("\n", true, expiredMedNames)),
                getString(MarStrings.expiredMedsTitle), AlertSeverity.VeryImportant));
    }

    private void recordNewInstantsAdministered()
    {
        // Clears the map first, so that only the admins that qualify on this call keep an entry.
        newInstantsAdministered.clear();
        for (Admin admin : admins)
        {
            // admins documented from a scan with unchanged data take the current time
            boolean useCurrentTime = !(admin.getDateTimeEditedManually() || !admin.isAllDataFromScan()
                    && (admin.isAddendum() || admin.isBeingUnpended()
                    || admin.getAction() == null || !admin.getAction().isGiven()
                    || admin.getFsColumnEntity() != null && admin.getFsColumnEntity().isDirty));
            if (useCurrentTime)
            {
                // Truncates to the minute, so 10:42:37.512 becomes 10:42:00.000 before it is
                // stored under the admin's order ID.
                Calendar now = Calendar.getInstance();
                now.clear(Calendar.SECOND);
                now.clear(Calendar.MILLISECOND);
                newInstantsAdministered.put(admin.getOrderID(), now.getTime());
            }
        }
    }

    private boolean acceptRequiredFlowsheetRows()
    {
        // An empty message means no admin requires flowsheet rows, so the method returns false and
        // the chain advances.
        String message = buildFlowsheetMessage();
        if (!TextUtils.isEmpty(message))
        {
            alertHandler = new AlertManager(getHaikuActivity(), new AlertResultCallback() {
                @Override
                public void notifyAlertResult(AlertResult result, AlertModel model, List<AlertModel> alertModels)
                {
                    // Only Override continues. The reason chosen on the alert is stored on every
                    // admin whose flowsheets are required.
                    if (result == AlertResult.Override)
                    {
                        for (Admin admin : admins)
                        {
                            // Uses the same requirement test as buildFlowsheetMessage, so the
                            // reason goes to exactly the admins named in the message.
                            DataRequirement flowsheetsRequirement = admin.
                                    getRequirementState(AdministrationTab.Flowsheets,
                                            new MarRequirementSettings(getSession(), admin.getRoute()));
                            if (flowsheetsRequirement == DataRequirement.Required)
                            {
                                admin.setMissingFloReason(model.getReason());
                            }
                        }
                        proceedToNextStep();
                    }
                    else
                    {
                        finishWithResult(false);
                    }
                }
            });

            alertHandler.enqueueAlert(new FlowsheetNotDocumentedAlert(getHostContext(), getSession(), message));
            return true;
        }
        return false;
    }

    /**
     * Lists the names of meds whose flowsheet tab is Required for their route, or returns an empty
     * string when none are. When the system has flowsheet-not-documented reasons configured, it
     * uses the message variant that asks for a reason.
     */
    private String buildFlowsheetMessage()
    {
        List<String> medNames = new ArrayList<>();
        for (Admin admin : admins)
        {
            DataRequirement flowsheetsRequirement = admin.
                    getRequirementState(AdministrationTab.Flowsheets,
                            new MarRequirementSettings(getSession(), admin.getRoute()));
            if (flowsheetsRequirement == DataRequirement.Required)
            {
                medNames.add(admin.getMedication().getName());
            }
        }

        if (!medNames.isEmpty())
        {
            if (getSession().getSystemSettings().getFlowsheetNotDocumentedReasons().getList().isEmpty())
                return getString(MarStrings.flowsheetRequiredMessage,
                                TextHelper.joinTokens("\n - ", true, medNames));
            else
                return getString(MarStrings.flowsheetRequiredWithReasonsMessage,
                                TextHelper.joinTokens("\n - ", true, medNames));
        }
        return "";
    }

    private boolean acceptMoveAddDueTime()
    {
        // Per-admin step: one admin per call, each with its own Add/Move alert when that admin
        // shows one.
        if (++currentAdminIndex < admins.size())
        {
            final Admin admin = admins.get(currentAdminIndex);
            if (admin.showsDueTimeMovedAlert())
            {

                alertHandler = new AlertManager(getHaikuActivity(), new AlertResultCallback() {
                    @Override
                    public void notifyAlertResult(AlertResult result, AlertModel alertModel, List<AlertModel> modifications) {
                        // Move keeps the admin tied to its existing line. Add detaches it from the
                        // line, edit line and original admin. Both choices rerun this step for the
                        // next admin, and any other result cancels.
                        if (result == AlertResult.Move)
                        {
                            rerunCurrentStep();
                        }
                        else if (result == AlertResult.Add)
                        {
                            admin.setLine(null);
                            admin.setEditLine(null);
                            admin.setOriginalAdmin(null);
                            rerunCurrentStep();
                        }
                        else
                        {
                            finishWithResult(false);
                        }
                    }
                });

                alertHandler.enqueueAlert(new AddOrMoveAlert(getHostContext(), admin.getMedication().getName(),
                        getHaikuApplication().getDateTimeFormatter().formatDateTime(admin.getInstantAdministered())));
                return true;
            }
            rerunCurrentStep();
            return true;
        }
        return false;
    }

    /**
     * Needs preSaveCheckResponse to be set. With three alerts, calls show indexes 0, 1 and 2. The
     * fourth call sees index 3, resets the cursor to -1 and returns false so the chain advances.
     */
    private boolean acceptServerCallAlerts()
    {
        if (++currentServerAlertIndex < preSaveCheckResponse.getAlerts().size())
        {
            showServerAlert(currentServerAlertIndex);
            return true;
        }

        currentServerAlertIndex = -1;
        return false;
    }

    /**
     * Hands dual sign-off to the parent fragment, which must implement FlowsheetsHost. The outcome
     * comes back through onResult(boolean, String, String, List).
     */
    private boolean acceptDualSignoff()
    {
        if (getSession().getAdminsRequiringDualSign().size() > 0)
        {
            ArrayList<String> orderIDsForDualSignoff = getSession().getAdminsRequiringDualSign();
            awaitingSignOff = true;
            ((FlowsheetsHost) getParentFragment()).showWarnings(orderIDsForDualSignoff);
            return true;
        }

        return false;
    }

    /**
     * Same hand-off as acceptDualSignoff, but skipped when the patient settings require the
     * patient scan last.
     */
    private boolean startDualSignOff()
    {
        if (!getSession().getPatientSettings().getRequirePatientScanLast() &&
                getSession().getAdminsRequiringDualSign().size() > 0)
        {
            awaitingSignOff = true;
            ArrayList<String> orderIDsForDualSignoff = getSession().getAdminsRequiringDualSign();
            ((FlowsheetsHost) getParentFragment()).showWarnings(orderIDsForDualSignoff);
            return true;
        }

        return false;
    }

    /**
     * Uses the feedings authentication requirement for feedings sessions and the medication one
     * otherwise. Success arrives in onAuthenticated.
     */
    private boolean validateSingleSignoff()
    {
        if (getSession().getAdminsRequiringSingleSign().size() > 0)
        {
            AuthenticationRequirement requirement = AuthenticationRequirement.RoverMedicationAdministration;
             if (getSession().getSessionType() == RoverSessionType.Feedings){
                 requirement = AuthenticationRequirement.RoverFeedingsAdministration;

             }
            awaitingSignOff = true;
            ((MarAdminHost) getFragmentHost()).startAuthentication(this, null, false,
                    requirement);
            return true;
        }

        return false;
    }

    /**
     * Accept-mode variant of validateSingleSignoff. It is skipped when the patient scan must come
     * last.
     */
    private boolean startSingleSignOff()
    {
        if (!getSession().getPatientSettings().getRequirePatientScanLast() &&
                getSession().getAdminsRequiringSingleSign().size() > 0)
        {
            AuthenticationRequirement requirement = AuthenticationRequirement.RoverMedicationAdministration;
            if (getSession().getSessionType() == RoverSessionType.Feedings){
                requirement = AuthenticationRequirement.RoverFeedingsAdministration;

            }
            awaitingSignOff = true;
            ((MarAdminHost) getFragmentHost()).startAuthentication(PreSaveValidationsFragment.this, null, false,
                    requirement);
            return true;
        }

        return false;
    }

    /**
     * Builds the pump queue only once. Because the list is saved with the instance state, a
     * recreated fragment resumes with the pumps that remain.
     */
    private void startPumpDisassociation()
    {
        if (infusionAdminsForDisassociation == null)
            infusionAdminsForDisassociation = getPumpAdminsToDisassociate();

        processNextPump(infusionAdminsForDisassociation);
    }

    /**
     * Per-admin underdose check. It prompts only for a given action whose underdose warning was
     * not yet seen and whose checks are not skipped on accept. The validator reports back through
     * onValidated or onValidationFailed. Any other admin reruns the step, which moves on to the
     * next admin.
     */
    private boolean validateUnderdose()
    {
        if (++currentAdminIndex < admins.size())
        {
            currentAdmin = admins.get(currentAdminIndex);
            if (currentAdmin.getAction() != null && currentAdmin.getAction().isGiven() &&
                    !currentAdmin.getSeenUnderdoseWarning() && !currentAdmin.skipDoseRateChecksOnAccept())
            {
                DoseRateValidatorFragment.showDoseAccept(this, new Dose(currentAdmin.getDose()), currentAdmin.getOrderID());
            }
            else
            {
                rerunCurrentStep();
            }
            return true;
        }
        // Past the last admin, the cursor is reset and false lets runStep advance.
        currentAdminIndex = -1;
        return false;
    }

    /**
     * Mirrors validateUnderdose for rates, using the underrate-seen flag and the rate validator.
     */
    private boolean validateUnderrate()
    {
        if (++currentAdminIndex < admins.size())
        {
            currentAdmin = admins.get(currentAdminIndex);
            if (currentAdmin.getAction() != null && currentAdmin.getAction().isGiven() &&
                    !currentAdmin.getSeenUnderrateWarning() && !currentAdmin.skipDoseRateChecksOnAccept())
            {
                DoseRateValidatorFragment.showRateAccept(this, new Rate(currentAdmin.getRate()), currentAdmin.getOrderID());
            }
            else
            {
                rerunCurrentStep();
            }
            return true;
        }

        currentAdminIndex = -1;
        return false;
    }

    /**
     * Per-admin check for later infusing admins. Admins with a blank order ID, an action that does
     * not file a rate, completed med-room validation, or no effect on future rates are passed over
     * by rerunning the step.
     */
    private boolean validateFutureInfusingAdmins()
    {
        if (++currentAdminIndex < admins.size())
        {
            currentAdmin = admins.get(currentAdminIndex);
            if (TextHelper.isEmptyOrBlank(currentAdmin.getOrderID(), true) ||
                    currentAdmin.actionDoesNotFileRate() ||
                    currentAdmin.getMedRoomValidationCompleted())
            {
                rerunCurrentStep();
                return true;
            }

            boolean couldAffectFutureRates = currentAdmin.couldAffectFutureRates();
            if (!couldAffectFutureRates)
            {
                rerunCurrentStep();
                return true;
            }

            // A null line is sent as an empty string. When the action sets a zero rate, the rate
            // amount is sent as "0" instead of the admin's own rate amount.
            CheckFutureInfusingAdmins.Request request = new CheckFutureInfusingAdmins.Request(currentAdmin.getOrderID(),
                    currentAdmin.getInstantAdministered(),
                    currentAdmin.getLine() == null ? "" : currentAdmin.getLine(),
                    currentAdmin.getLastActionRateDate(),
                    currentAdmin.actionWillSetZeroRate() ? "0" : currentAdmin.getRateAmount(),
                    currentAdmin.getRateUnit().getValue(),
                    currentAdmin.getAction().getValue());
            Command<CheckFutureInfusingAdmins.Request, CheckFutureInfusingAdmins.Response> command =
                    new Command<>(getEpicConnection(), "Epic.Mobile.MAR.CheckFutureInfusingAdmins", request,
                            CheckFutureInfusingAdmins.Response.class);
            // The fragment itself is passed as the callback target, so the reply is delivered as
            // object and handled by handleFutureInfusingAdminsResponse.
            command.beginExecute(PreSaveValidationsFragment.this,
                    new ServiceCallback<CheckFutureInfusingAdmins.Request, CheckFutureInfusingAdmins.Response,
                            PreSaveValidationsFragment>()
                    {
                        @Override
                        public void didFinish(PreSaveValidationsFragment object,
                                              Command<CheckFutureInfusingAdmins.Request, CheckFutureInfusingAdmins.Response> cmd)
                        {
                            object.handleFutureInfusingAdminsResponse(cmd);
                        }
                    });
            return true;
        }

        return false;
    }

    private void acceptMarBpa() {
        // Returns without advancing when the fragment is not resumed or the loader or dialog is
        // already attached, so rerunning the step never stacks a second BPA loader. onResume runs
        // the step again later.
        if (!isResumed() || isChildSigningFragmentShown())
            return;

        BPAAction action = BPAAction.AcceptMARAdministration;
        List<Admin> adminList = new ArrayList<>();
        // Only admins whose action allows the accept-administration BPA are sent. When none
        // qualify, onContinue advances the chain directly.
        for (Admin admin : admins)
        {
            if (admin.getAction().isAllowedForAcceptMARBPA())
            {
                adminList.add(admin);
            }
        }

        if (adminList.size() > 0) {

            MARBPAParamsIdentifier marbpaParamsIdentifier =
                    BpaParamsFactory.buildBpaParamsForAdmins(adminList, getSession().getMeds(), getSession().getMarState().getOrderIDs());

            // The loader is added under its class name, which isChildSigningFragmentShown looks
            // for. Results return through the listener interfaces this fragment implements.
            BpaIdentifierFactory.createIdentifier(action, (PatientContext) getHostContext(), marbpaParamsIdentifier)
                    .showIfNotAdded(getChildFragmentManager(), BpaDataLoaderFragment.class.getName());
        }
        else
        {
            onContinue();
        }
    }

    /**
     * True while either the BPA loader or the BPA group dialog is attached as a child.
     * acceptMarBpa uses it to avoid showing the flow twice.
     */
    private boolean isChildSigningFragmentShown() {
        return getChildFragmentManager().findFragmentByTag(BpaDataLoaderFragment.class.getName()) != null ||
                getChildFragmentManager().findFragmentByTag(com.brivitra.clinical.mar.MarBpaDialogFragment.TAG) != null;
    }

    private void handleFutureInfusingAdminsResponse(Command<CheckFutureInfusingAdmins.Request, CheckFutureInfusingAdmins.Response> cmd)
    {
        // A failed call cancels the run. If the server asks for display, the alert is shown;
        // otherwise the step reruns for the next admin.
        if (cmd.hasError())
        {
            finishWithResult(false);
        }
        else if (cmd.getResponse().getShouldDisplay())
        {
            showFutureInfusingAdmins(cmd.getResponse().getFutureAdminsToUpdate(),
                    cmd.getResponse().getFirstMessage(), cmd.getResponse().getSecondMessage());
        }
        else
        {
            rerunCurrentStep();
        }
    }

    /**
     * The parameter admins shadows the field and holds the names the server returned. The list is
     * added only for 1 to 5 entries on a non-blood med. For example, three entries give the first
     * message, a blank line, three dash lines, a blank line and the second message. Six entries
     * give only the two messages.
     */
    private void showFutureInfusingAdmins(List<String> admins, String firstMessage, String secondMessage)
    {
        alertHandler = new AlertManager(getHaikuActivity(), this::handleFutureInfusingResult);

        String title = getString(MarStrings.futureInfusingAdminsTitle);

        StringBuilder message = new StringBuilder(firstMessage);

        boolean shouldShowList = false;
        if (admins.size() > 0 && admins.size() < 6
                && !currentAdmin.getMedication().isBlood()) {
            shouldShowList = true;
            if (admins.size() > 0)
                message.append("\n");
            for (int i = 0; i < admins.size(); i++){
                message.append("\n - ").append(admins.get(i));
            }
        }
        message.append("\n\n").append(secondMessage);
        alertHandler.enqueueAlert(new ConfirmationAlert(getHostContext(), title, message.toString(), shouldShowList));
    }

    /**
     * BackDocument flags the current admin to cancel its future infusing admins and moves to the
     * next admin. Continue moves on without the flag, and anything else cancels.
     */
    private void handleFutureInfusingResult(AlertResult futureInfusingResult, AlertModel alertModel, List<AlertModel> alertModels) {
        if (futureInfusingResult == AlertResult.BackDocument)
        {
            currentAdmin.setCancelFutureInfusingAdmins(true);
            rerunCurrentStep();
        }
        else if (futureInfusingResult == AlertResult.Continue)
        {
            rerunCurrentStep();
        }
        else
        {
            finishWithResult(false);
        }
    }


    /**
     * Lets the host abort a run in progress. It does nothing when no step is set or the run is
     * already at either last step.
     */
    public void cancelIfNotLastStep()
    {
        if (isBeforeLastStep())
            finishWithResult(false);
    }

    private boolean isBeforeLastStep()
    {
        if (currentCheck == null)
            return false;

        PreSaveCheckStep step = (PreSaveCheckStep)currentCheck;
        return step != PreSaveCheckStep.ValidateLastStep && step != PreSaveCheckStep.AcceptLastStep;
    }

    /**
     * Returns every field to its pre-run value, so the next onResume starts a fresh chain.
     * medRoomValidation is also cleared, so only recreation with the argument restores med-room
     * mode.
     */
    private void resetState()
    {
        currentServerAlertIndex = -1;
        currentAdminIndex = -1;

        preSaveCheckResponse = null;
        admins = null;
        alertHandler = null;
        newInstantsAdministered.clear();
        currentCheck = null;
        infusionAdminsForDisassociation = null;
        medRoomValidation = false;
        started = false;
    }

    private void finishWithResult(boolean didSave)
    {
        // Chooses the event before resetState runs, because the reset clears medRoomValidation.
        SaveResult event;
        if (medRoomValidation)
            event = didSave ? SaveResult.MedRoomSuccess : SaveResult.MedRoomFail;
        else
            event = didSave ? SaveResult.AcceptSuccess : SaveResult.AcceptFail;

        resetState();
        getFragmentHost().applyEvent(event);
    }

    private void showPatientScanPrompt(final PreSaveCheckStep step)
    {
        // Only the ValidatePromptForPatientScan variant records new administration times when the
        // scan is overridden. The accept variant just continues.
        final boolean promptForPatientScan = step == PreSaveCheckStep.ValidatePromptForPatientScan;
        BarcodeScanContext barcodeScanContext = getFragmentHost().getBarcodeScanContext();
        alertHandler =
                new AlertManager(getHaikuActivity(), getSession(), null, barcodeScanContext,
                        new PatientScanAlertHandler((RoverPatientActivity)getHaikuActivity(), getSession(), barcodeScanContext)
                        {
                            @Override
                            public void onAltIdUpdated(String identifier, String displayText)
                            {
                                // After an alternate ID update, shows a titled alert whose
                                // dismissal reruns this step, so the scan prompt appears again.
                                showAlertAndProceed(new TitledAlert(getHostContext(), displayText, identifier));
                            }

                            @Override
                            public void onPatientOverridden(AlertModel model)
                            {
                                if (promptForPatientScan)
                                    recordNewInstantsAdministered();

                                proceedToNextStep();
                            }

                            @Override
                            public void onScanOverridden(AlertModel model)
                            {
                                if (promptForPatientScan)
                                    recordNewInstantsAdministered();

                                proceedToNextStep();
                            }

                            @Override
                            public void onAlertDismissed(AlertModel model)
                            {
                                finishWithResult(false);
                            }

                            @Override
                            public void prepareAlert(AlertResult result, AlertModel alert)
                            {
                                // Tags the alert with every order ID in the cart. This is checked
                                // for null because the session or cart can be absent when the
                                // alert is prepared.
                                super.prepareAlert(result, alert);
                                if ( getSession() != null && getSession().getCart() != null ) {
                                    Map<String,Admin> admins = getSession().getCart().getAdmins();
                                    for (String key : admins.keySet()) {
                                        alert.addOrderID(key);
                                    }
                                }
                            }
                        });

        // Registers this fragment so that onResult(BaseAlert) can move the camera scan button into
        // the alert.
        alertHandler.setListener(this);

        alertHandler.enqueueAlert(new CategoryListAlert(getHostContext(),
                getSession().getSystemSettings().getPatientNotScannedReasons().getList(),
                getSession().getPatientSettings().getRequirePatientID()));
    }

    private void showBpaAlerts()
    {
        // The reply's advisories are loaded for the admins and shown like the accept-administration
        // ones (onBpasLoaded opens the signing dialog).
        acceptMarBpa();
    }

    private void startBpaSigning(BpasEntity bpa)
    {
        // Collects the admins with a given action. A solo admin is passed to the dialog only when
        // exactly one is given.
        List<Admin> adminList = new ArrayList<>();
        for (Admin admin : admins)
        {
            if (admin.getAction().isGiven())
            {
                adminList.add(admin);
            }
        }

        Admin soloAdmin = null;
        if (adminList.size() == 1)
            soloAdmin = adminList.get(0);

        String userEpic = getSession().getMarState().getEptID();
        String userDAT = getSession().getMarState().getEptDAT();
        // Builds the group model from the BPA entity and the patient IDs in the MAR state. Its
        // blob key is kept so that onManualAction can remove the stored data.
        AlertGroupDataModel groupModel = AlertGroupFactory.instance.fromEntity(bpa, userEpic, userDAT, "", getHaikuApplication());
        bpaBlobKey = groupModel.getBlobKey();

        com.brivitra.clinical.mar.MarBpaDialogFragment.showMarBpaDialog(groupModel, soloAdmin, getChildFragmentManager());
    }

    private boolean validateRestrictRescheduling()
    {
        int restrictRescheduling = getSession().getPatientSettings().getRestrictReschedulingFD();

        final List<String> orderIDsToCheck = new ArrayList<>();
        for (Admin admin : admins)
        {
            // Checks only admins that received a new administration time. For example, if two
            // admins have new times and one of them is RestrictRescheduling at that time, only
            // that admin's order ID is sent to the alert.
            if (newInstantsAdministered != null && newInstantsAdministered.containsKey(admin.getOrderID()))
            {
                OffScheduleValue offScheduleValue = admin.offScheduleValue(newInstantsAdministered.get(admin.getOrderID()), restrictRescheduling);
                if (offScheduleValue == OffScheduleValue.RestrictRescheduling)
                    orderIDsToCheck.add(admin.getOrderID());
            }
        }

        if (!orderIDsToCheck.isEmpty())
        {
            final RescheduleAlert rescheduleAlert =
                    new RescheduleAlert(getHostContext(),
                                        getSession(),
                            getHaikuApplication().getDateTimeFormatter(),
                            orderIDsToCheck,
                            newInstantsAdministered);
            alertHandler = new AlertManager(getHaikuActivity(), new AlertResultCallback() {
                @Override
                public void notifyAlertResult(AlertResult result, AlertModel alert, List<AlertModel> modifications)
                {

                    // BackDocument replaces each listed admin's new time with its scheduled time
                    // and moves on. Choosing an admin saves the alert through saveAlt, and
                    // anything else cancels.
                    if (result == AlertResult.BackDocument) {
                        //update dates in newInstantsAdministered
                        Map<String, Admin> cart = getSession().getCart().getAdmins();

                        for ( String orderID : orderIDsToCheck){
                            Admin admin = cart.get(orderID);
                            newInstantsAdministered.put(orderID, admin.getInstantScheduled());
                        }
                        proceedToNextStep();
                    }
                    else if (rescheduleAlert.hasAdmin(result)) {
                        saveAlt(alert, null);
                    }
                    else {
                        finishWithResult(false);
                    }
                }
            });

            alertHandler.enqueueAlert(rescheduleAlert);
            return true;
        }

        return false;
    }

    private boolean validateDosingParameterLiveEdit()
    {
        if (++currentAdminIndex < admins.size())
        {
            currentAdmin = admins.get(currentAdminIndex);
            Medication medication = currentAdmin.getMedication();
            // Only patient-controlled analgesia meds whose checks are not skipped on accept are
            // examined. Other admins rerun the step for the next admin.
            if (medication.getIsPatientControlledAnalgesia() && !currentAdmin.skipDoseRateChecksOnAccept()) {
                ArrayList<DosingParameter> alerts = new ArrayList<>();
                for ( DosingParameter parameter : currentAdmin.getDosingParameters()) {
                    // A parameter qualifies only when none of the underdose mask bits are set in
                    // its seen-alerts value.
                    if ( (parameter.getSeenAlerts() & DosingAlertHelper.getUnderdoseMask()) == 0) {
                        if (currentAdmin.isAddendum()) {
                            Admin originalAdmin = currentAdmin.getOriginalAdmin();
                            DosingParameter originalParameter = originalAdmin.getDosingParameter(parameter.getType());

                            // For addendums, null amounts are treated as empty strings and only
                            // changed amounts are alerted. For example, original "2" and updated
                            // "2" is skipped, while "2" and "3" is alerted.
                            String originalVal = originalParameter.getAmount() == null
                                    ? "" : originalParameter.getAmount();
                            String updatedVal = parameter.getAmount() == null
                                    ? "" : parameter.getAmount();
                            if (originalVal.compareTo(updatedVal) != 0)
                            {

                                alerts.add(parameter);
                            }
                        } else {
                            alerts.add(parameter);
                        }
                    }
                }
                int alertAndMask = DosingAlertHelper.getAlertMask();
                DosingAlertHelper alertHelper = new DosingAlertHelper(getHostContext(), getSession().getPatientSettings(), getSession().getSystemSettings(), null, getHaikuApplication().getDateTimeFormatter());
                ArrayList<DosingParameterAlertBase> dosingParameterAlerts = alertHelper.buildAlerts(
                        alerts,
                        medication.dosingParameterVersion(currentAdmin.getInstantAdministered()),
                        medication.shouldSuppressDoseRateAlerts(),
                        currentAdmin.getAction(),
                        medication.getIsLoadingDoseEnteredInThePast(),
                        currentAdmin,
                        alertAndMask);

                // Shows the built alerts one at a time, starting at index 0. Each Override moves
                // to the next alert.
                showDosingParameterAlerts(dosingParameterAlerts, 0, alertHelper);
            }
            else {
                rerunCurrentStep();
            }
            return true;
        }
        return false;
    }

    private void showDosingParameterAlerts(final ArrayList<DosingParameterAlertBase> alerts,
                                           final int index,
                                           final DosingAlertHelper helper) {
        // When the list is null or exhausted, reruns the step so the next admin is examined.
        final int nextIndex = index + 1;
        if (alerts == null || index >= alerts.size()) {
            rerunCurrentStep();
            return;
        }

        alertHandler = new AlertManager(getHaikuActivity(), new AlertResultCallback()
        {
            @Override
            public void notifyAlertResult(AlertResult result, AlertModel alert, List<AlertModel> modifications)
            {
                DosingParameterAlertBase alt = alerts.get(index);
                // One alert may cover several parameter types, and each type gets its own derived
                // wrong-dose alert.
                for ( DosingParameterType t : alt.getParameterTypes()) {
                    final AlertModel derivedAlert = helper.createWrongDoseAlert(alert, currentAdmin, t);
                    DosingParameter parameter = currentAdmin.getDosingParameter(t);

                    if (result == AlertResult.Override) {
                        currentAdmin.addAlert(derivedAlert);
                        int curSeenVal = parameter.getSeenAlerts();
                        // ORs the current result's bit into the seen-alerts value. For example,
                        // seen 1 with a result value of 4 becomes 5, so that bit is treated as
                        // already seen.
                        curSeenVal |= helper.getCurrentResult().getValue();
                        parameter.setSeenAlerts(curSeenVal);
                    } else {
                        saveAlt(derivedAlert, modifications);
                    }
                }

                // Override shows the next alert. Any other result cancels after each derived alert
                // has been sent through saveAlt.
                if (result == AlertResult.Override) {
                    showDosingParameterAlerts(alerts, nextIndex, helper);
                } else {
                    finishWithResult(false);
                }
            }
        });

        alertHandler.enqueueAlert(alerts.get(index));
    }

    private void sendPreSaveCheck()
    {
        // Sends the sorted admins with their meds. The reply is handled by preSaveCheckFinished,
        // which carries the matching service name annotation.
        HashMap<String, Medication> medsById = getSession().getMedsForSaving(admins);
        PreSaveCheck.sendPreSaveCheck(getEpicConnection(), false, false,
                getSession().getDualSignUserExternalID(), null, null,
                null, getSession().getPatientSettings(), getSession().getMarState(),
                null, admins, medsById, getSession().getAllAdminObjects(medsById), this);
    }

    private void requestPumpAssociation(String orderID)
    {
        // A null order ID has nothing to query, so the chain advances directly.
        if (orderID == null)
        {
            proceedToNextStep();
            return;
        }

        Admin admin = getSession().getCart().getAdmins().get(orderID);
        // Queries the pump link for this admin at its administration time. The reply arrives in
        // getDeviceAssociationFinished.
        GetDeviceAssociation.getAssociation(getEpicConnection(), admin.getOrderID(), admin.getInstantAdministered(),
                this);
    }

    private void processNextPump(final List<String> orderIDs)
    {
        // Reads only the head of the queue. Removing it is left to advancePump, so the head stays
        // in place while its server calls and prompt are pending.
        if ((orderIDs == null || orderIDs.isEmpty()))
        {
            // We've gone through all the pumps
            proceedToNextStep();
            return;
        }

        requestPumpAssociation(orderIDs.get(0));
    }

    private void advancePump()
    {
        if ((infusionAdminsForDisassociation == null || infusionAdminsForDisassociation.isEmpty()))
        {
            proceedToNextStep();
        }
        else
        {
            // Iterate to the next pump
            infusionAdminsForDisassociation.remove(0);
            processNextPump(infusionAdminsForDisassociation);
        }
    }

    private void showServerAlert(int index)
    {
        BaseAlert baseAlert = null;
        // Maps the server alert type to a dialog. Both hard-stop types get an OK dialog. Only
        // Continue or Yes moves on to the next alert, and any other result cancels. Unknown types
        // are skipped by rerunning the step.
        final AlertTemplate pAlert = preSaveCheckResponse.getAlerts().get(index);
        AlertSeverity severity = AlertSeverity.fromAlertTemplateSeverity(pAlert.getSeverity());

        switch(pAlert.getType())
        {
            case HardStopGoBack:
            {
                baseAlert = new OkAlert(getHostContext(), pAlert.getMessage(), pAlert.getTitle(), severity);
                break;
            }
            case HardStopOk:
            {
                baseAlert = new OkAlert(getHostContext(), pAlert.getMessage(), pAlert.getTitle(), severity);
                break;
            }
            case SoftStopContinueCancel:
            {
                baseAlert = new ContinueCancelAlert(getHostContext(), pAlert.getMessage(), pAlert.getTitle(), severity);
                break;
            }
            case SoftStopYesNo:
            {
                baseAlert = new YesNoAlert(getHostContext(), pAlert.getMessage(), pAlert.getTitle(), severity);
                break;
            }
            default:
                break;
        }

        if (baseAlert != null)
        {
            alertHandler = new AlertManager(getHaikuActivity(), new AlertResultCallback() {
                @Override
                public void notifyAlertResult(AlertResult result, AlertModel alert, List<AlertModel> modifications) {
                    if (result == AlertResult.Continue || result == AlertResult.Yes)
                    {
                        rerunCurrentStep();
                    }
                    else
                    {
                        finishWithResult(false);
                    }
                }
            });

            alertHandler.enqueueAlert(baseAlert);
        }
        else
        {
            rerunCurrentStep();
        }
    }

    /**
     * Required fields in med-room mode: the message lists only med-room fields. The OK dialog
     * always cancels, whatever result it returns.
     */
    private boolean validateRequiredFields()
    {
        String message = buildMissingFieldsMessage(DataRequirement.Required, true);
        if (!TextUtils.isEmpty(message))
        {
            alertHandler = new AlertManager(getHaikuActivity(), new AlertResultCallback() {
                @Override
                public void notifyAlertResult(AlertResult result, AlertModel model, List<AlertModel> alertModels)
                {
                    finishWithResult(false);
                }
            });

            alertHandler.enqueueAlert(new OkAlert(getHostContext(), message, getString(MarStrings.requiredFieldsTitle), AlertSeverity.Critical));
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Required fields in accept mode use the full missing-field list. As with the med-room
     * variant, any result cancels.
     */
    private boolean acceptRequiredFields()
    {
        String message = buildMissingFieldsMessage(DataRequirement.Required, false);
        if (!TextUtils.isEmpty(message))
        {
            alertHandler = new AlertManager(getHaikuActivity(), new AlertResultCallback() {
                @Override
                public void notifyAlertResult(AlertResult result, AlertModel model, List<AlertModel> alertModels)
                {
                    finishWithResult(false);
                }
            });

            alertHandler.enqueueAlert(new OkAlert(getHostContext(), message, getString(MarStrings.requiredFieldsTitle), AlertSeverity.Critical));
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Recommended med-room fields are only a warning: Continue proceeds and any other result
     * cancels.
     */
    private boolean validateRecommendedFields()
    {
        String message = buildMissingFieldsMessage(DataRequirement.Recommended, true);
        if (!TextUtils.isEmpty(message))
        {
            alertHandler = new AlertManager(getHaikuActivity(), new AlertResultCallback() {
                @Override
                public void notifyAlertResult(AlertResult result, AlertModel model, List<AlertModel> alertModels)
                {
                    if (result == AlertResult.Continue)
                    {
                        proceedToNextStep();
                    }
                    else
                    {
                        finishWithResult(false);
                    }
                }
            });
            alertHandler.enqueueAlert(new ContinueGoBackAlert(getHostContext(), message, getString(MarStrings.recommendedFieldsTitle), AlertSeverity.Important));
            return true;
        }
        else
        {
            return false;
        }

    }

    /**
     * Accept-mode counterpart of validateRecommendedFields. buildMissingFieldsMessage may leave
     * out fields already covered in the med room.
     */
    private boolean acceptRecommendedFields()
    {
        String message = buildMissingFieldsMessage(DataRequirement.Recommended, false);
        if (!TextUtils.isEmpty(message))
        {
            alertHandler = new AlertManager(getHaikuActivity(), new AlertResultCallback() {
                @Override
                public void notifyAlertResult(AlertResult result, AlertModel model, List<AlertModel> alertModels)
                {
                    if (result == AlertResult.Continue)
                    {
                        proceedToNextStep();
                    }
                    else
                    {
                        finishWithResult(false);
                    }
                }
            });

            alertHandler.enqueueAlert(new ContinueGoBackAlert(getHostContext(), message, getString(MarStrings.recommendedFieldsTitle), AlertSeverity.Important));
            return true;
        }
        else
        {
            return false;
        }
    }

    private boolean checkMissedAndHeldFollowedByOrders()
    {
        List<String> names = new ArrayList<>();
        for (Admin admin : admins)
        {
            // Lists, once per name, followed-by meds whose action maps to Held, Missed, MARHold or
            // AutomaticallyHeld. The list alert is informational, so any result proceeds.
            if (admin.getMedication().getLinkedOrderType() == LinkedOrderType.FollowedBy &&
                    admin.getAction() != null)
            {
                ActionType var = admin.getAction().getMapping();
                if ((var == ActionType.Held || var == ActionType.Missed || var == ActionType.MARHold || var==ActionType.AutomaticallyHeld) &&
                        !names.contains(admin.getMedication().getName()))
                {
                    names.add(admin.getMedication().getName());
                }
            }
        }

        if (!names.isEmpty())
        {
            alertHandler = new AlertManager(getHaikuActivity(), new AlertResultCallback() {
                @Override
                public void notifyAlertResult(AlertResult result, AlertModel model, List<AlertModel> alertModels)
                {
                    proceedToNextStep();
                }
            });

            alertHandler.enqueueAlert(new ListAlert(getHostContext(), names));
            return true;
        }

        return false;
    }

    private boolean checkPreviousFollowedByOrders()
    {
        // Per-admin step. A followed-by med with earlier followed-by meds in the session shows an
        // off-schedule alert, where Override continues to the next admin and anything else
        // cancels.
        if (++currentAdminIndex < admins.size())
        {
            Admin admin = admins.get(currentAdminIndex);
            if (admin.getMedication().getLinkedOrderType() == LinkedOrderType.FollowedBy)
            {
                if (!admin.getPreviousFollowedByMeds(getSession().getMeds()).isEmpty())
                {
                    alertHandler = new AlertManager(getHaikuActivity(), new AlertResultCallback() {
                        @Override
                        public void notifyAlertResult(AlertResult result, AlertModel model, List<AlertModel> alertModels)
                        {
                            if (result == AlertResult.Override)
                                rerunCurrentStep();
                            else
                                finishWithResult(false);
                        }
                    });

                    alertHandler.enqueueAlert(new OffScheduleAlert(getHostContext(), getSession(), admin));
                }
                else
                {
                    rerunCurrentStep();
                }
            }
            else
            {
                rerunCurrentStep();
            }
            return true;
        }

        currentAdminIndex = -1;
        return false;
    }

    /**
     * Requires currentCheck to be set. After finishWithResult it is null, so nothing may call this
     * once the run has ended.
     */
    private void proceedToNextStep()
    {
        runStep(currentCheck.next());
    }
    /**
     * Repeats the same step. Because per-admin handlers pre-increment their cursor, a repeat
     * examines the next admin or server alert.
     */
    private void rerunCurrentStep() { runStep(currentCheck); }

    /**
     * Files the alert with its modifications. The reply goes to saveAltFinished.
     */
    private void saveAlt(AlertModel alert, List<AlertModel> modifications)
    {
        SaveAlt.saveAlt(getEpicConnection(), alert, getSession().getMarState(), modifications, this);
    }

    private String buildMissingFieldsMessage(DataRequirement requirement, boolean isWarning)
    {
        List<String> fieldWarnings = new ArrayList<>();

        for (final Admin admin : admins)
        {
            String fieldNames;
            // Med-room mode lists med-room fields only. When the patient scan must come last,
            // accept-mode recommended checks drop fields also asked for in the med room. For
            // example, all [Site, Lot] with med-room [Lot] leaves [Site]. Otherwise the full list
            // is used, including recommended fields only for the Recommended check.
            if (isWarning)
                fieldNames = TextHelper.joinTokens("\n - ", true, getMedRoomMissingFields(admin, requirement));
            else if (getSession().getPatientSettings().getRequirePatientScanLast() &&
                    requirement == DataRequirement.Recommended)
            {
                List<String> medRoomFields = getMedRoomMissingFields(admin, requirement);
                List<String> allFields = getMissingFieldNames(admin, requirement, true);

                List<String> onlyAdminFields = new ArrayList<>();
                for (String field : allFields)
                {
                    if (!medRoomFields.contains(field))
                    {
                        onlyAdminFields.add(field);
                    }
                }
                fieldNames = TextHelper.joinTokens("\n - ", true, onlyAdminFields);
            }
            else
                fieldNames = TextHelper.joinTokens("\n - ", true, getMissingFieldNames(admin, requirement, requirement == DataRequirement.Recommended));
            if (!TextUtils.isEmpty(fieldNames))
            {
                // Adds one entry per med with missing fields, in the form name, newline-dash,
                // fields. Meds with no missing fields add nothing, so the result is an empty
                // string when no med has gaps.
                fieldWarnings.add(String.format("%s%s%s", admin.getMedication().getName(), "\n - ", fieldNames));
            }
        }

        if (!fieldWarnings.isEmpty())
        {
            return getString(MarStrings.missingFieldsMessage, TextHelper.joinTokens("\n\n", true, fieldWarnings));
        }
        else
        {
            return "";
        }
    }

    /**
     * Full missing-field list for the admin's route. showRecommended controls whether recommended
     * fields are included.
     */
    private List<String> getMissingFieldNames(Admin admin, DataRequirement requireType, boolean showRecommended)
    {
        return admin.getAllMissingFieldNames(requireType, getHostContext(), new MarRequirementSettings(getSession(), admin.getRoute()), showRecommended);
    }

    /**
     * Missing fields that belong to the med-room part of documentation, for the admin's route.
     */
    private List<String> getMedRoomMissingFields(Admin admin, DataRequirement requireType){
        return admin.getMissingMedRoomFieldNames(requireType, getHostContext(), new MarRequirementSettings(getSession(), admin.getRoute()));
    }

    private List<Admin> getSortedAdmins()
    {
        // Sorts by the order ID string, which is lexicographic, so "10" comes before "9". The
        // fixed order means a restored index refers to the same admin, as long as the cart is
        // unchanged.
        ArrayList<Admin> sortedAdmins = new ArrayList<>(getSession().getCart().getAdmins().values());
        Collections.sort(sortedAdmins, new Comparator<Admin>() {
            @Override
            public int compare(Admin a, Admin b) {
                return a.getOrderID().compareTo(b.getOrderID());
            }
        });
        return sortedAdmins;
    }

    @ServiceName(name="urn:epicsystems-com:EpicOnHand.2014.Services.Rover.MAR.PreSaveCheck")
    private void preSaveCheckFinished(Command<PreSaveCheck.Request, PreSaveCheck.Response> command)
    {
        // A server error shows its title and message, and dismissing the alert cancels the run.
        if (command.hasError())
        {
            alertHandler = new AlertManager(getHaikuActivity(), new AlertResultCallback() {
                @Override
                public void notifyAlertResult(AlertResult result, AlertModel model, List<AlertModel> alertModels) {
                    finishWithResult(false);
                }
            });

            alertHandler.enqueueAlert(new TextAlert(getHostContext(), command.getError().getErrorMessage(), command.getError().getErrorTitle()));
        }
        else
        {
            preSaveCheckResponse = command.getResponse();

            // copy the medication and cart data onto the returned admins
            for (Admin admin : preSaveCheckResponse.getSaveAdmins()) {
                admin.setMedication(getSession().getMeds().get(admin.getOrderID()));
                Admin preAdmin = getSession().getCart().getAdmins().get(admin.getOrderID());
                if (preAdmin != null) {
                    admin.setDosingParameters(preAdmin.getDosingParameters());
                    admin.setMiniFSRowRequirements(preAdmin.getMiniFSRowRequirements());
                } else {
                    finishWithResult(false);
                    return;
                }

            }

            // Replaces the cart only after the copy loop, because that loop reads the old cart
            // entries. The list is then re-sorted so the cursors index the new admins.
            getSession().getCart().replaceAllWithAdmins(preSaveCheckResponse.getSaveAdmins());
            this.admins = getSortedAdmins();

            proceedToNextStep();
        }
    }

    @ServiceName(name="urn:epicsystems-com:EpicOnHand.2014.Services.Rover.MAR.SaveALT")
    private void saveAltFinished(Command<SaveAlt.Request, SaveAlt.Response> command)
    {
        // An error shows an alert whose dismissal reruns the current step. A successful save ends
        // the run as not saved.
        if (command.hasError())
        {
            showErrorAlert(getString(MarStrings.saveAltErrorTitle), command.getError().getErrorMessage());
        }
        else
        {
            finishWithResult(false);
        }
    }

    @ServiceName(name="Epic.Mobile.MAR.Devices.GetAssociationAtTime")
    private void getDeviceAssociationFinished(Command<GetDeviceAssociation.Request,
            GetDeviceAssociation.Response> cmd)
    {
        // Prompts only for a link that has a start time and no end time. Any other link, or no
        // link, moves on to the next pump, and an error cancels the run.
        if (cmd.hasError())
        {
            finishWithResult(false);
        }
        else
        {
            DeviceLinkInformation linkInfo = cmd.getResponse().getLinkInformation();
            if (linkInfo != null && linkInfo.getStartTime() != null && linkInfo.getEndTime() == null)
            {
                showPumpAssociationPrompt(linkInfo);
            }
            else
            {
                advancePump();
            }
        }
    }

    private void showPumpAssociationPrompt(final DeviceLinkInformation lli)
    {
        // Titles the prompt with the med name of the cart admin for the linked order. Disassociate
        // ends the link, Keep moves to the next pump, and anything else cancels.
        final PumpAssociationAlert alert = new PumpAssociationAlert(getHostContext(),
                getSession().getCart().getAdmins().get(lli.getOrderID()).getMedication().getName(),
                lli.getDeviceName());

        alertHandler = new AlertManager(getHaikuActivity(), new AlertResultCallback() {
            @Override
            public void notifyAlertResult(AlertResult result, AlertModel model, List<AlertModel> alertModels)
            {
                if (result == alert.getDisassociateResult())
                {
                    endPumpAssociation(lli);
                }
                else if (result == alert.getKeepResult())
                {
                    advancePump();
                }
                else
                {
                    finishWithResult(false);
                }
            }
        });

        alertHandler.enqueueAlert(alert);
    }

    private void endPumpAssociation(final DeviceLinkInformation lli)
    {
        // Ends the link at the admin's administration time for this patient. The reply goes to
        // handleEndPumpResponse together with the link information.
        DeviceEndPumpAssociation.Request request = new DeviceEndPumpAssociation.Request();
        request.setOrderID(lli.getOrderID());
        request.setEndInstant(getSession().getCart().getAdmins().get(lli.getOrderID()).getInstantAdministered());
        request.setPatientID(getSession().getMarState().getEptID());
        request.setPatientDAT(getSession().getMarState().getEptDAT());

        Command<DeviceEndPumpAssociation.Request, DeviceEndPumpAssociation.Response> cmd =
                new Command<>(getEpicConnection(), "Epic.Mobile.MAR.Devices.EndPumpAssociation", request, DeviceEndPumpAssociation.Response.class);
        cmd.beginExecute(PreSaveValidationsFragment.this,
                new ServiceCallback<DeviceEndPumpAssociation.Request, DeviceEndPumpAssociation.Response,
                        PreSaveValidationsFragment>()
                {
                    @Override
                    public void didFinish(PreSaveValidationsFragment object,
                                          Command<DeviceEndPumpAssociation.Request, DeviceEndPumpAssociation.Response> cmd)
                    {
                        object.handleEndPumpResponse(cmd, lli);
                    }
                });
    }

    private void handleEndPumpResponse(Command<DeviceEndPumpAssociation.Request, DeviceEndPumpAssociation.Response> cmd,
                                       DeviceLinkInformation lli)
    {
        // A non-empty result text is shown with the device name as title. Either way the queue
        // then advances to the next pump, while an error cancels the run.
        if (cmd.hasError())
        {
            finishWithResult(false);
        }
        else if (!TextUtils.isEmpty(cmd.getResponse().getResult()))
        {
            alertHandler = new AlertManager(getHaikuActivity(), new AlertResultCallback() {
                @Override
                public void notifyAlertResult(AlertResult result, AlertModel model, List<AlertModel> alertModels)
                {
                    advancePump();
                }
            });

            alertHandler.enqueueAlert(new TextAlert(getHostContext(), cmd.getResponse().getResult(),
                    lli.getDeviceName()));
        }
        else
        {
            advancePump();
        }
    }

    private ArrayList<String> getPumpAdminsToDisassociate()
    {
        // Returns an empty list when IV pumps are not allowed for the patient. Otherwise, it
        // collects cart admins that allow disassociation, in the cart map's iteration order.
        ArrayList<String> results = new ArrayList<>();
        if (!getSession().getPatientSettings().getAllowIVPumps())
            return results;

        for (Admin a : getSession().getCart().getAdmins().values())
        {
            if (a.allowIvPumpDisassociation())
                results.add(a.getOrderID());
        }

        return results;
    }

    private void showErrorAlert(String title, String message)
    {
        showAlertAndProceed(new TextAlert(getHostContext(), message, title));
    }

    /**
     * Any result of this alert reruns the current step, so the step itself decides what follows.
     */
    private void showAlertAndProceed(BaseAlert alert)
    {
        alertHandler = new AlertManager(getHaikuActivity(), new AlertResultCallback() {
            @Override
            public void notifyAlertResult(AlertResult result, AlertModel alert, List<AlertModel> modifications)
            {
                rerunCurrentStep();
            }
        });

        alertHandler.enqueueAlert(alert);
    }

    private void completeMedRoomValidation()
    {
        // Marks every admin as med-room validated, then writes each recorded new time onto its
        // cart admin.
        for (Admin admin : admins)
        {
            admin.setMedRoomValidationCompleted(true);
        }

        Map<String, Admin> cartAdmins = getSession().getCart().getAdmins();
        for ( String key : newInstantsAdministered.keySet()) {
            Admin admin = cartAdmins.get(key);
            admin.setInstantAdministered(newInstantsAdministered.get(key));

            // Off-schedule status is evaluated after the new time is set. The stored reason is
            // cleared unless the admin is still off schedule at that time.
            int preSaveRestrictRescheduleSetting = getSession().getPatientSettings().getRestrictReschedulingFD();
            OffScheduleValue offScheduleValue =
                    admin.offScheduleValue(preSaveRestrictRescheduleSetting);
            if (offScheduleValue != OffScheduleValue.OffSchedule) {
                admin.setOffScheduleReason(null);
            }
        }
        finishWithResult(true);
    }

    @Override
    public void onValidated(Dose dose, Rate rate, CombineOption combineChoice)
    {
        // Writes the validated dose and rate back onto the admin being checked, closes the
        // validator, and moves to the next admin.
        currentAdmin.setDose(dose);
        currentAdmin.setRate(rate);

        DoseRateValidatorFragment.dismissValidator(this);
        rerunCurrentStep();
    }

    @Override
    public void onValidationFailed(AdminFieldType field)
    {
        // A failed dose or rate validation closes the validator and cancels the whole run.
        DoseRateValidatorFragment.dismissValidator(this);
        finishWithResult(false);
    }

    public void onContinue()
    {
        // Continue from a BPA source simply moves to the next step.
        proceedToNextStep();
    }

    public void onBpaSelected(BpasEntity bpa)
    {
        // A chosen BPA opens the group signing dialog.
        startBpaSigning(bpa);
    }

    @Override
    public void onCancelled()
    {
        // A cancel from any callback source ends the run as not saved.
        finishWithResult(false);
    }

    @Override
    public void onBackRequested()
    {
        // Leaving the authentication ends the run as not saved, as a cancel does.
        finishWithResult(false);
    }

    @Override
    public void onBpasLoaded(BpasEntity data)
    {
        onBpaSelected(data);
    }

    @Override
    public void onBpasLoadFailed()
    {
        onContinue();
    }

    /**
     * Run by the host when it pauses while admins are pended: a run at its last step ends as saved.
     */
    public void finishIfLastStep()
    {
        if (currentCheck != null && currentCheck.next() == null)
            finishWithResult(true);
    }

    @Override
    public void onSubmit(AuthenticatedUserId userId, AuthenticationUserDetails userDetails,
                   ArrayList<String> orderIds) {
        // Clears the sign-off flag. Every cart admin is marked single-signed with the first list
        // entry stored as its device.
        awaitingSignOff = false;
        String deviceId = orderIds.get(0);

        for (Admin admin : getSession().getCart().getAdmins().values())
        {
            admin.setSingleSignOffCompleted(true);
            admin.setSingleSignOffDevice(deviceId);
        }

        // Runs the next step only when resumed. Otherwise it only moves the cursor, and onResume
        // runs that step.
        if (isResumed())
            proceedToNextStep();
        else
            currentCheck = currentCheck.next();
    }

    public void onResult(BaseAlert baseAlert)
    {
        // Moves the docked camera scan button's view out of the dock container and into the
        // alert's own dock container, so that it appears inside the alert.
        CameraScanButtonFragment fragment = (CameraScanButtonFragment)
                DockableFragment.findDockable(this);
        if (fragment != null)
        {
            View v = fragment.getView();
            if (v != null)
            {
                FrameLayout parent = (FrameLayout) v.getParent();
                if (parent != null && parent.getId() == MarIds.dockContainer)
                {
                    parent.removeView(v);
                    ((FrameLayout)baseAlert.getContentView().findViewById(MarIds.dockContainer)).addView(v);
                }
            }
        }
    }

    @Override
    public void onResult(boolean isDualSignoff, String userExternalID, String deviceID, List<String> orderIds)
    {
        // Stores the dual-sign user before branching, so sendPreSaveCheck can include it.
        getSession().setDualSignUserExternalID(userExternalID);
        awaitingSignOff = false;
        // A successful dual sign-off marks the listed admins and resets the cursors. It then moves
        // to the next step without running it; the next onResume does. A failed sign-off cancels.
        if (isDualSignoff)
        {
            if (orderIds != null)
            {
                Map<String, Admin> allAdmins = getSession().getCart().getAdmins();
                for (String orderID : orderIds)
                {
                    Admin a = allAdmins.get(orderID);
                    a.setDualSignOffCompleted(true);
                    a.setDualSignOffDevice(deviceID);
                }
            }

            currentAdminIndex = -1;
            currentServerAlertIndex = -1;
            currentCheck = currentCheck.next();
        }
        else
        {
            finishWithResult(false);
        }
    }

    public void onDeviceCancelled()
    {
        // Cancelling the device step ends the run as not saved.
        finishWithResult(false);
    }

    @Override
    public void onManualAction(BpaFragment.ManualAction action)
    {
        // Removes the stored BPA group data in every case. Accepting the manual actions continues,
        // and anything else cancels.
        BpaBlobStore blobStore = BpaBlobStore.instance;
        blobStore.removeBpas(getHaikuApplication().getSessionState(), bpaBlobKey);
        bpaBlobKey = null;
        if (action == BpaFragment.ManualAction.AcceptManualActions)
            proceedToNextStep();
        else
            finishWithResult(false);
    }

    @Override
    public void onBpaResult(boolean didFinish)
    {
        // A finished BPA flow continues to the next step, and an unfinished one cancels.
        if (didFinish)
            proceedToNextStep();
        else
            finishWithResult(false);
    }

    @Override
    public void openWebLink(String url, String title) {

    }
}
