/*
 * Runs a chain of checks after a new administration time is picked for one admin in the session
 * cart, and reports the outcome to the host. Each step is a DueTimeCheckStep: processStep
 * evaluates it, skips it when it is listed in checksToSkip or its checkFailed is false, and
 * otherwise shows an alert, starts a worker fragment or sends a server request. The callbacks
 * either advance with processNextStep or end the run with returnResult(false). Only the Done step
 * ends with returnResult(true). The current step is kept in previousStep and saved with the
 * instance state, so onResume re-evaluates it and onPause ends any run still in progress.
 */
package com.brivitra.clinical.mar.medadmin;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.clinical.alerts.AlertManager;
import com.brivitra.clinical.alerts.AlertResultCallback;
import com.brivitra.clinical.alerts.administration.BreakAssociationAlert;
import com.brivitra.clinical.alerts.administration.ExistingAdminAlert;
import com.brivitra.clinical.alerts.administration.OffScheduleAlert2;
import com.brivitra.clinical.alerts.dialogs.ContinueCancelAlert;
import com.brivitra.clinical.alerts.dialogs.DosingParameterAlertBase;
import com.brivitra.clinical.alerts.dialogs.TextAlert;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.mar.BackCalculationState;
import com.brivitra.clinical.mar.DosingAlertHelper;
import com.brivitra.clinical.mar.MarStrings;
import com.brivitra.clinical.mar.NamedStringList;
import com.brivitra.clinical.mar.medadmin.doseRate.DoseRateValidatorFragment;
import com.brivitra.clinical.mar.medadmin.doseRate.ValidationFragmentBase;
import com.brivitra.clinical.mar.medadmin.doseRate.ValidationHost;
import com.brivitra.clinical.mar.services.AvailableActionsFragment;
import com.brivitra.clinical.mar.services.GetUpdatedValuesRequest;
import com.brivitra.clinical.mar.services.GetUpdatedValuesResponse;
import com.brivitra.clinical.mar.services.LoadAvailableActions$Response;
import com.brivitra.clinical.mar.services.ValidateLdaWithDateTimeChange$Request;
import com.brivitra.clinical.mar.services.ValidateLdaWithDateTimeChange$Response;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.AdminFieldType;
import com.brivitra.clinical.model.mar.AlertModel;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.clinical.model.mar.AlertSeverity;
import com.brivitra.clinical.model.mar.Dose;
import com.brivitra.clinical.model.mar.DosingParameter;
import com.brivitra.clinical.model.mar.DosingParameterType;
import com.brivitra.clinical.model.mar.IMarHost;
import com.brivitra.clinical.model.mar.LDALink;
import com.brivitra.clinical.model.mar.MARSession;
import com.brivitra.clinical.model.mar.Medication;
import com.brivitra.clinical.model.mar.Rate;
import com.brivitra.clinical.model.services.SaveAlt;
import com.brivitra.communication.Command;
import com.brivitra.communication.ConnectionOption;
import com.brivitra.communication.ServiceName;
import com.brivitra.haiku.android.infrastructure.navigation.BackPressHandler;
import com.brivitra.haiku.android.text.TextHelper;
import com.brivitra.haiku.resources.flowsheets.ColumnEntity;
import app.messages.LegacyServerCommand;
import app.messages.ServiceRequestTracker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Has no layout of its own and works through alerts, child fragments and commands. The admin is
 * never stored; getAdmin looks it up in the cart each time by orderId, so every step sees the
 * cart's current object. The base-class flag started is true from the first processStep until
 * returnResult.
 */
public class DateChangeValidationFragment extends ValidationFragmentBase<Object, AdminTimeHost> implements BackPressHandler, IMarHost, AvailableActionsFragment.ActionsListener, ValidationHost
{
    public static final String TAG = AdminStep.class.getName();
    /**
     * Only KEY_PREVIOUS_STEP goes into the saved instance state; the other keys are
     * argument-bundle keys written by newInstance and read back in onCreate.
     */
    private static final String KEY_ADMIN_ORDER_ID = "dateChangeValidation.orderID";
    private static final String KEY_NEWLY_SELECTED_DATE = "dateChangeValidation.newlySelectedDate";
    private static final String KEY_CHECKS_TO_SKIP = "dateChangeValidation.checksToSkip";
    private static final String KEY_PREVIOUS_STEP = "dateChangeValidation.previousStep";
    private static final String KEY_UPDATE_ALL_DATA_FROM_SCAN = "dateChangeValidation.updateAdminAllDataFromScan";
    /**
     * Key into getSession().getCart().getAdmins(); getAdmin returns null if no admin is stored
     * under it.
     */
    private String orderId;
    /**
     * Despite the name, this holds the step being evaluated now: processStep stores it before any
     * check, and processNextStep advances from it.
     */
    private DueTimeCheckStep previousStep;
    private Date newlySelectedDate;
    private boolean updateAllDataFromScan;
    /**
     * Steps in this list are passed over without calling checkFailed. It may be null, in which
     * case nothing is skipped.
     */
    private ArrayList<AdminStep> checksToSkip;
    /**
     * Holds the most recent AlertManager; each alert replaces it, and onPause dismisses whatever
     * it holds.
     */
    private AlertManager alertBuilder;
    /**
     * Set only by setDosingParameters, so it is still null when the run never reaches the
     * GetUpdatedValues reply.
     */
    private BackCalculationState dosingResults;
    /**
     * Set only by showAvailableActions; otherwise it stays null when handed to the host.
     */
    private NamedStringList availableActions;

    /**
     * The fragment is added without a container id, so it shows no view; the checks begin when it
     * reaches onResume.
     */
    public static void show(final String orderID, Date newlySelectedDate, ArrayList<AdminStep> stepsToSkip, boolean updateAdminAllDataFromScan, final FragmentManager fm)
    {
        DateChangeValidationFragment validationFragment = newInstance(orderID, newlySelectedDate, stepsToSkip, updateAdminAllDataFromScan);
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(validationFragment, TAG);
        ft.commit();
    }

    /**
     * Shows the dosing alerts one at a time by recursion on index. An Override moves on to index +
     * 1, and any other result ends the run. For example, with two alerts both overridden, the
     * index goes 0, then 1, then 2, and because 2 equals the size, processNextStep continues the
     * chain. A null list also goes straight to processNextStep.
     */
    private void showAlerts(final ArrayList<DosingParameterAlertBase> alerts, final int index, final DosingAlertHelper helper) {
        int nextIndex = index + 1;
        DosingParameterAlertBase currentAlert;
        if (alerts != null && index < alerts.size()) {
            currentAlert = alerts.get(index);
            alertBuilder = new AlertManager(getHaikuActivity(), new AlertResultCallback() {
                @Override
                public void notifyAlertResult(AlertResult result, AlertModel alert, List<AlertModel> alertsToSave) {
                    DosingParameterAlertBase someAlert = alerts.get(index);
                    // For every parameter type this alert covers, an alert record is built.
                    // Overridden records are attached to the admin, and other records are sent
                    // through saveAlert.
                    for (DosingParameterType type : someAlert.getParameterTypes()) {
                        AlertModel someResult = helper.createWrongDoseAlert(alert, getAdmin(), type);
                        DosingParameter parameter = getAdmin().getDosingParameter(type);
                        // The bits are ORed in so that earlier seen bits are kept. For example, a
                        // seen value of 1 combined with a current result of 2 gives 3.
                        parameter.setSeenAlerts(parameter.getSeenAlerts() | helper.getCurrentResult().getValue());
                        if (result == AlertResult.Override) {
                            getAdmin().addAlert(someResult);
                        } else {
                            saveAlert(someResult, alertsToSave);
                        }
                    }
                    // The result is checked again after the loop, so Override is the only result
                    // that continues the recursion.
                    if (result == AlertResult.Override) {
                        showAlerts(alerts, nextIndex, helper);
                    } else {
                        returnResult(false);
                    }
                }
            });
            alertBuilder.enqueueAlert(currentAlert);
        } else {
            processNextStep();
        }
    }

    /**
     * Everything travels in the arguments bundle so that it survives fragment recreation; onCreate
     * reads each value back.
     */
    public static DateChangeValidationFragment newInstance(String orderID, Date newlySelectedDate, ArrayList<AdminStep> stepsToSkip, boolean updateAllDataFromScan) {
        DateChangeValidationFragment fragment = new DateChangeValidationFragment();
        Bundle args = new Bundle();
        args.putString(KEY_ADMIN_ORDER_ID, orderID);
        args.putSerializable(KEY_NEWLY_SELECTED_DATE, newlySelectedDate);
        args.putSerializable(KEY_CHECKS_TO_SKIP, stepsToSkip);
        args.putBoolean(KEY_UPDATE_ALL_DATA_FROM_SCAN, updateAllDataFromScan);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sends the alert with this fragment as the listener; the reply is routed to saveAltFinished
     * by the matching SaveALT service name. alertsToSave may be null.
     */
    private void saveAlert(AlertModel alert, List<AlertModel> alertsToSave)
    {
        SaveAlt.saveAlt(getEpicConnection(), alert, getSession().getMarState(), alertsToSave, this);
    }

    /**
     * started is cleared first, so that a later onPause does not report the same run a second
     * time. The host receives the new date together with dosingResults and availableActions,
     * either of which may be null.
     */
    private void returnResult(boolean completed)
    {
        started = false;
        getFragmentHost().onAdminTimeChanged(completed, newlySelectedDate, dosingResults, availableActions);
    }

    /**
     * The order of the steps comes from the next() method of the current DueTimeCheckStep.
     */
    private void processNextStep()
    {
        processStep(previousStep.next(), getAdmin());
    }

    /**
     * The branches that show an alert, start a worker or send a command return straight away. The
     * chain then moves on only when their callbacks call processNextStep or returnResult.
     */
    private void processStep(DueTimeCheckStep dueCheckStep, final Admin admin)
    {
        started = true;
        final Medication medication = admin.getMedication();
        previousStep = dueCheckStep;
        // previousStep is already set to the skipped step, so processNextStep advances past it.
        if (checksToSkip != null && checksToSkip.contains(dueCheckStep)) {
            processNextStep();
            return;
        }
        // A check that does not fail needs no action and passes straight to the next step.
        if (!dueCheckStep.checkFailed(getSession(), admin, newlySelectedDate, updateAllDataFromScan)) {
            processNextStep();
            return;
        }
        // The cast requires every step reaching this point to be an AdminStep; any other
        // DueTimeCheckStep would throw a ClassCastException.
        switch ((AdminStep) dueCheckStep) {
            case NoChange:
                processNextStep();
                break;
            case Action:
                // The result arrives later through showAvailableActions on success or showAvailableActionsError
                // on failure.
                startActionsWorker(admin, newlySelectedDate);
                break;
            case DosingParameters:
                // A null list means no parameter names changed, so no confirmation is needed and
                // the updated values are fetched directly.
                ArrayList<String> changedNames = DosingAlertHelper.getChangedParameterNames(admin, newlySelectedDate);
                if (changedNames != null) {
                    alertBuilder = new AlertManager(getHaikuActivity(), new AlertResultCallback() {
                        @Override
                        public void notifyAlertResult(AlertResult result, AlertModel alert, List<AlertModel> alertsToSave) {
                            // Only Continue goes on to fetch the values for the new time; any
                            // other result cancels the run.
                            if (result == AlertResult.Continue) {
                                fetchUpdatedValues();
                            } else {
                                returnResult(false);
                            }
                        }
                    });
                    // The changed names are written one per line and placed between the two parts
                    // of the message.
                    StringBuilder sb = new StringBuilder();
                    for (String name : changedNames) {
                        sb.append(name).append("\n");
                    }
                    StringBuilder message = new StringBuilder();
                    // The message contrasts the latest parameter version's order date and ordering
                    // provider with the provider of the version in effect at the newly selected
                    // time.
                    message.append(getString(MarStrings.dosingParametersOrderedMessage, DosingAlertHelper.formatAdministrationTime(admin.getMedication().latestDosingParameterVersion().getOrderDate(), getHaikuApplication().getFormatter()), admin.getMedication().latestDosingParameterVersion().getOrderingProviderName()));
                    message.append("\n\n").append(sb).append("\n");
                    message.append(getString(MarStrings.dosingParametersSelectedTimeMessage, DosingAlertHelper.formatAdministrationTime(newlySelectedDate, getHaikuApplication().getFormatter()), admin.getMedication().dosingParameterVersion(newlySelectedDate).getOrderingProviderName()));
                    alertBuilder.enqueueAlert(new ContinueCancelAlert(getActivity(), message.toString(), getString(MarStrings.dosingParametersChangedTitle), AlertSeverity.Important));
                } else {
                    fetchUpdatedValues();
                }
                break;
            case Volume:
                // The filed time comes from the flowsheet column entity, or else from the last
                // entry of the filed values when the entity has no date.
                Date vitalTime = admin.getFsColumnEntity() != null ? admin.getFsColumnEntity().date : null;
                if (vitalTime == null && !admin.getFiledFloValues().isEmpty()) {
                    vitalTime = admin.getFiledFloValues().get(admin.getFiledFloValues().size() - 1).getTime();
                }
                alertBuilder = new AlertManager(getHaikuActivity(), new AlertResultCallback() {
                    @Override
                    public void notifyAlertResult(AlertResult result, AlertModel alert, List<AlertModel> alertsToSave) {
                        // Only OK continues the chain; any other result ends the run.
                        if (result == AlertResult.OK) {
                            processNextStep();
                        } else {
                            returnResult(false);
                        }
                    }
                });
                // The warning is shown only when a filed time is known, differs from the new time,
                // and the column has an intake or output row. For example, a filed time of 08:00
                // with a new time of 09:00 and an intake row shows the alert; a filed time equal
                // to the new time skips it.
                if (vitalTime != null && !vitalTime.equals(newlySelectedDate) && ColumnEntity.hasRowWithIntakeOrOutputType(admin.getFsColumnEntity())) {
                    String dateString = getString(MarStrings.volumeFiledTimeMessage, getHaikuApplication().getFormatter().formatDateTime(vitalTime, "MM/dd/yyyy", "HH:mm:ss", null, null));
                    String message = getString(MarStrings.volumeFiledTimeWarning);
                    String hint = getString(MarStrings.volumeFiledTimeHint);
                    alertBuilder.enqueueAlert(new TextAlert(getContext(), dateString + "\n\n" + message + "\n" + '(' + hint + ')', getString(MarStrings.volumeFiledTimeTitle)));
                } else {
                    processNextStep();
                }
                break;
            case Vitals:
                // The same fallback as the Volume step is used: the column entity's date first,
                // then the last filed value's time.
                Date fsTime = admin.getFsColumnEntity() != null ? admin.getFsColumnEntity().date : null;
                if (fsTime == null && !admin.getFiledFloValues().isEmpty()) {
                    fsTime = admin.getFiledFloValues().get(admin.getFiledFloValues().size() - 1).getTime();
                }
                alertBuilder = new AlertManager(getHaikuActivity(), new AlertResultCallback() {
                    @Override
                    public void notifyAlertResult(AlertResult result, AlertModel alert, List<AlertModel> alertsToSave) {
                        // An Override unlinks the vitals from this admin by clearing both the
                        // column entity and the filed values before continuing.
                        if (result == AlertResult.Override) {
                            admin.setFsColumnEntity(null);
                            admin.setFiledFloValues(new ArrayList());
                            processNextStep();
                        } else {
                            returnResult(false);
                        }
                    }
                });
                String message = null;
                // Vitals filed after the new administration time take priority over the expiry
                // check below.
                if (fsTime != null && fsTime.after(newlySelectedDate)) {
                    message = getString(MarStrings.vitalsFiledAfterAdminMessage, getHaikuApplication().getFormatter().formatDateTime(fsTime, "MM/dd/yyyy", "HH:mm:ss", null, null));
                }
                // The expiry check runs only when no message has been set yet and the medication
                // has a positive expiration time.
                if (message == null && fsTime != null && medication.getFloExpirationTime() > 0L) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(newlySelectedDate);
                    // expiration time is in minutes
                    cal.add(Calendar.SECOND, -(int) (medication.getFloExpirationTime() * 60L));
                    // Example: with an expiration of 30, the offset is 1800 seconds, so a new time
                    // of 10:00 gives a cutoff of 09:30. Vitals filed at 09:15 are before the
                    // cutoff and produce the expired message; vitals filed at 09:45 do not.
                    if (fsTime.before(cal.getTime())) {
                        message = getString(MarStrings.vitalsExpiredMessage, medication.getFloExpirationTime());
                    }
                }
                if (message != null) {
                    alertBuilder.enqueueAlert(new BreakAssociationAlert(getActivity(), message, getString(MarStrings.vitalsAlertTitle)));
                } else {
                    processNextStep();
                }
                break;
            case CumulativeDose:
                // The validator reports back through onValidated, which continues the chain, or
                // through onValidationFailed, which ends it.
                DoseRateValidatorFragment.showDateChange(this, newlySelectedDate, admin.getDose(), medication.getOrderID());
                break;
            case RestrictRescheduling:
                // When hasAdmin accepts the result, the alert is saved and saveAltFinished decides
                // what happens next; otherwise the run ends. The chain never moves on directly
                // from this step.
                final OffScheduleAlert2 offScheduleAlert = new OffScheduleAlert2(getActivity(), getSession(), getHaikuApplication().getFormatter(), admin, newlySelectedDate, true);
                alertBuilder = new AlertManager(getHaikuActivity(), new AlertResultCallback() {
                    @Override
                    public void notifyAlertResult(AlertResult result, AlertModel alert, List<AlertModel> alertsToSave) {
                        if (offScheduleAlert.hasAdmin(result)) {
                            saveAlert(alert, null);
                        } else {
                            returnResult(false);
                        }
                    }
                });
                alertBuilder.enqueueAlert(offScheduleAlert);
                break;
            case ManualEdit:
                // An Override clears the all-data-from-scan flag and continues; any other result
                // saves the alert, and saveAltFinished then ends the run.
                alertBuilder = new AlertManager(getHaikuActivity(), new AlertResultCallback() {
                    @Override
                    public void notifyAlertResult(AlertResult result, AlertModel alert, List<AlertModel> alertsToSave) {
                        if (result == AlertResult.Override) {
                            admin.setAllDataFromScan(false);
                            processNextStep();
                        } else {
                            saveAlert(alert, null);
                        }
                    }
                });
                // Both times use the same formatter so that the alert can show the old and new
                // times side by side.
                String oldTime = getHaikuApplication().getFormatter().formatDateTime(admin.getInstantAdministered());
                String newTime = getHaikuApplication().getFormatter().formatDateTime(newlySelectedDate);
                alertBuilder.enqueueAlert(new ExistingAdminAlert(getActivity(), getSession(), admin, oldTime, newTime));
                break;
            case LDA:
                // The line ID is sent only when a link exists, its line ID is not empty and it
                // needs saving. The admin, MAR state and new date are always sent.
                ValidateLdaWithDateTimeChange$Request args = new ValidateLdaWithDateTimeChange$Request();
                LDALink ldaLink = admin.getLdaLink();
                if (ldaLink != null && !TextHelper.isEmptyText(ldaLink.getLineID()) && ldaLink.needsSaving()) {
                    args.setLdaID(ldaLink.getLineID());
                }
                args.setAdmin(admin);
                args.setState(getSession().getMarState());
                args.setDate(newlySelectedDate);
                Command<ValidateLdaWithDateTimeChange$Request, ValidateLdaWithDateTimeChange$Response> command = new LegacyServerCommand<>(getEpicConnection(), "urn:epicsystems-com:EpicOnHand.2014.Services.Rover.MAR.DateTimeChanged", args, ValidateLdaWithDateTimeChange$Response.class);
                // Connection errors are not shown by the connection layer;
                // dateTimeLDACheckFinished reads them from the command and shows its own alert.
                command.setOptions(ConnectionOption.SuppressConnectionErrors);
                ServiceRequestTracker.track(command).setRequestName("DateTimeChangedRequest");
                command.beginExecuteWithEvents(this);
                break;
            case Done:
                // This is the only path that reports the change as completed.
                returnResult(true);
                break;
            // Any other step that failed its check has nothing to show and simply continues.
            default:
                processNextStep();
                break;
        }
    }

    /**
     * The new time is set on the result of makeClone, not on the cart admin, before the arguments
     * are built from it.
     */
    private void startActionsWorker(Admin admin, Date date) {
        Admin adminWithDate = admin.makeClone();
        adminWithDate.setInstantAdministered(date);
        Bundle args = AvailableActionsFragment.createArguments(adminWithDate, getSession().getPatient(), getSession().getPatientSettings(), getSession().getSessionType());
        AvailableActionsFragment fragment = new AvailableActionsFragment();
        fragment.setArguments(args);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // This fixed tag is how removeActionsWorker finds the worker again in the child fragment
        // manager.
        ft.add(fragment, "LOAD_AVAILABLE_ACTIONS_WORKER_FRAGMENT");
        ft.commit();
    }

    /**
     * Called by both the success and the error callbacks before anything else, so the worker is
     * taken down whichever way it finishes.
     */
    private void removeActionsWorker()
    {
        AvailableActionsFragment worker = (AvailableActionsFragment)getChildFragmentManager().findFragmentByTag("LOAD_AVAILABLE_ACTIONS_WORKER_FRAGMENT");
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.remove(worker);
        ft.detach(worker);
        ft.commit();
    }

    /**
     * The request is built for the newly selected date and the admin's current action. The reply
     * reaches setDosingParameters because its ServiceName matches this command name.
     */
    private void fetchUpdatedValues() {
        GetUpdatedValuesRequest req = DosingAlertHelper.createUpdatedValuesRequest(getAdmin(), newlySelectedDate, getAdmin().getAction());
        getEpicConnection().createCommand("Epic.Mobile.MAR.PCA.GetUpdatedValues", req, GetUpdatedValuesResponse.class).beginExecuteWithEvents(this);
    }

    @ServiceName(name = "Epic.Mobile.MAR.PCA.GetUpdatedValues")
    private void setDosingParameters(Command<GetUpdatedValuesRequest, GetUpdatedValuesResponse> command) {
        // A failed request shows the error and ends the run without changing dosingResults.
        if (command.hasError()) {
            showError(command.getError());
            returnResult(false);
            return;
        }
        DosingAlertHelper helper = new DosingAlertHelper(getActivity(), getSession().getPatientSettings(), getSession().getSystemSettings(), null, getHaikuApplication().getFormatter());
        // The dosing parameters, back calculations and past loading-dose flag are kept even if the
        // alerts below cancel the run, because returnResult passes them on.
        dosingResults = new BackCalculationState(command.getResponse().getDosingParameters(), command.getResponse().getBackCalculations(), command.getResponse().getIsLoadingDoseEnteredInThePast());
        int alertFlags = DosingAlertHelper.getAlertMask();
        // Alerts are built only for the parameters that need validation at the new time, using the
        // parameter version in effect then, and are shown starting at index 0.
        showAlerts(helper.buildAlerts(getAdmin().getDosingParametersRequiringValidation(dosingResults.getParameters(), dosingResults.getBackCalculations(), newlySelectedDate),
                getAdmin().getMedication().dosingParameterVersion(newlySelectedDate), getAdmin().getMedication().shouldSuppressDoseRateAlerts(),
                getAdmin().getAction(), dosingResults.hasChanges(), getAdmin(), alertFlags), 0, helper);
    }

    /**
     * The dose, rate and combine option are not used here; a successful validation only closes the
     * validator and moves on.
     */
    @Override
    public void onValidated(Dose dose, Rate rate, CombineOption combineOption) {
        DoseRateValidatorFragment.dismissValidator(this);
        processNextStep();
    }

    /**
     * The default action and the list of available actions are kept for returnResult before the
     * chain continues.
     */
    @Override
    public void showAvailableActions(LoadAvailableActions$Response response) {
        removeActionsWorker();
        availableActions = new NamedStringList(response.getDefaultAction(), response.getAvailableActions());
        processNextStep();
    }

    /**
     * Whatever the result of the error alert, the run ends without completing.
     */
    @Override
    public void showAvailableActionsError(String error) {
        removeActionsWorker();
        alertBuilder = new AlertManager(getHaikuActivity(), new AlertResultCallback() {
            @Override
            public void notifyAlertResult(AlertResult result, AlertModel alert, List<AlertModel> alertsToSave) {
                returnResult(false);
            }
        });
        alertBuilder.enqueueAlert(new TextAlert(getActivity(), error, getString(MarStrings.errorTitle)));
    }

    /**
     * A failed dose-rate validation closes the validator and ends the run.
     */
    @Override
    public void onValidationFailed(AdminFieldType fieldType) {
        DoseRateValidatorFragment.dismissValidator(this);
        returnResult(false);
    }

    /**
     * Works on the admin that was placed in the request, not on a fresh cart lookup.
     */
    @ServiceName(name = "urn:epicsystems-com:EpicOnHand.2014.Services.Rover.MAR.DateTimeChanged")
    private void dateTimeLDACheckFinished(final Command<ValidateLdaWithDateTimeChange$Request, ValidateLdaWithDateTimeChange$Response> command) {
        Admin admin = command.getRequest().getAdmin();
        LDALink ldaLink = admin.getLdaLink();
        if (command.hasError()) {
            // On error, the link's line, port and comment are reset to their original values, so a
            // line choice the server could not check is not kept.
            if (ldaLink != null) {
                ldaLink.setLineID(ldaLink.getOriginalLineID());
                ldaLink.setPortID(ldaLink.getOriginalPortID());
                ldaLink.setComment(ldaLink.getOriginalComment());
            }
            alertBuilder = new AlertManager(getHaikuActivity(), new AlertResultCallback() {
                @Override
                public void notifyAlertResult(AlertResult result, AlertModel alert, List<AlertModel> alertsToSave) {
                    returnResult(false);
                }
            });
            alertBuilder.enqueueAlert(new TextAlert(getActivity(), command.getError().getMessage(), command.getError().getTitle()));
        } else {
            ValidateLdaWithDateTimeChange$Response response = command.getResponse();
            // For a medication that cannot link to an LDA, the admin's link is left as it is.
            if (admin.getMedication().isLdaLinkable()) {
                if (ldaLink != null && ldaLink.needsSaving()) {
                    // When the chosen line is not available at the new time, the server's link
                    // replaces the admin's link. The chain continues once the alert closes,
                    // whatever its result.
                    if (!TextHelper.isEmptyText(ldaLink.getLineID()) && !response.getLineAvailable()) {
                        alertBuilder = new AlertManager(getHaikuActivity(), new AlertResultCallback() {
                            @Override
                            public void notifyAlertResult(AlertResult result, AlertModel alert, List<AlertModel> alertsToSave) {
                                processNextStep();
                            }
                        });
                        alertBuilder.enqueueAlert(new TextAlert(getActivity(), MarStrings.ldaLineUnavailableMessage, MarStrings.errorTitle));

                        // also they don't get to keep the LineId we sent to the
                        // server
                        admin.setLdaLink(response.getLdaLink());
                        return;
                    }
                    // Otherwise the server's link object is updated from the local link and then
                    // stored on the admin.
                    LDALink ldaData = response.getLdaLink();
                    ldaData.update(ldaLink);
                    admin.setLdaLink(ldaData);
                }
                else {
                    // With no pending changes, the server's link is stored as it is.
                    admin.setLdaLink(response.getLdaLink());
                }
            }
            processNextStep();
        }
    }

    /**
     * May return null when the order is no longer in the cart; onResume checks for this.
     */
    private Admin getAdmin()
    {
        return getSession().getCart().getAdmins().get(orderId);
    }
    /**
     * On error, the user sees the message, and then the step held in previousStep is evaluated
     * again, which shows the same alert once more. On success, the run ends as not completed.
     */
    @ServiceName(name = "urn:epicsystems-com:EpicOnHand.2014.Services.Rover.MAR.SaveALT")
    private void saveAltFinished(Command<SaveAlt.Request, SaveAlt.Response> command) {
        if (command.hasError()) {
            alertBuilder = new AlertManager(getHaikuActivity(), new AlertResultCallback() {
                @Override
                public void notifyAlertResult(AlertResult result, AlertModel alert, List<AlertModel> alertsToSave) {
                    //Re-show the alert that was seen before.
                    processStep(previousStep, getAdmin());
                }
            });
            alertBuilder.enqueueAlert(new TextAlert(getActivity(), command.getError().getMessage(), getString(MarStrings.errorTitle)));
        }
        else {
            returnResult(false);
        }
    }

    /**
     * A fresh start begins at NoChange, whose processNextStep moves to the first real step. After
     * recreation, the saved step is evaluated again instead.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        orderId = getArguments().getString(KEY_ADMIN_ORDER_ID);
        newlySelectedDate = (Date)getArguments().getSerializable(KEY_NEWLY_SELECTED_DATE);
        checksToSkip = (ArrayList<AdminStep>)getArguments().getSerializable(KEY_CHECKS_TO_SKIP);
        updateAllDataFromScan = getArguments().getBoolean(KEY_UPDATE_ALL_DATA_FROM_SCAN);

        if (savedInstanceState != null) {
            previousStep = (DueTimeCheckStep)savedInstanceState.getSerializable(KEY_PREVIOUS_STEP);
        }
        else {
            previousStep = AdminStep.NoChange;
        }

        // started stays false until onResume calls processStep, so a pause before then does not
        // report a result.
        started = false;

        setHasOptionsMenu(false);
    }

    /**
     * Pending commands are cancelled so that no reply arrives after the pause. If a run was in
     * progress, the activity is marked for refresh and the host is told the change did not
     * complete.
     */
    @Override
    public void onPause() {
        super.onPause();
        getCommandCollection().cancelAll();

        if (alertBuilder != null)
        {
            alertBuilder.dismissAll();
        }

        if (started) {
            ((RoverPatientActivity)getActivity()).setNeedsRefresh(true);
            returnResult(false);
        }
    }

    public boolean allowsNavigation() {
        return true;
    }

    /**
     * Back while the date change is checked: the change is given up (the host hears it did not
     * complete).
     */
    @Override
    public boolean onBackPressed() {
        if (started) {
            returnResult(false);
        }
        return true;
    }

    /**
     * Every resume evaluates the recorded step again from scratch. If the admin is no longer in
     * the cart, nothing runs.
     */
    @Override
    public void onResume() {
        super.onResume();

        Admin current = getAdmin();
        if (current == null) {
            return;
        }
        processStep(previousStep, current);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the current step is saved; dosingResults, availableActions and alertBuilder are not
        // restored after recreation.
        outState.putSerializable(KEY_PREVIOUS_STEP, previousStep);
    }

    /**
     * The session always comes from the host, so the host must be attached whenever a step or
     * callback runs.
     */
    @Override
    public MARSession getSession() {
        return getFragmentHost().getSession();
    }
}
