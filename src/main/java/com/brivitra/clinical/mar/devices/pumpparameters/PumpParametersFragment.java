/*
 * Drives a pump association screen where the user picks a pump channel and then a start
 * (association) time from a list. The list holds a server-adjusted Now entry, the channel's known
 * start times newest first, and an Other entry backed by a date-time picker. Each newly chosen
 * time starts a conflict-check command, whose response feeds the running-infusion banner and
 * enables Continue. Continue runs dose validations in a child fragment, which calls back
 * setValidationState; then conflict alerts show, or the flow moves to volume entry, pump setup or
 * a device unload, reported to the host. Arguments from newArguments are read in onStart, before
 * any channel selection, because refreshView and computeServerNow depend on them.
 */
package com.brivitra.clinical.mar.devices.pumpparameters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivitra.clinical.alerts.AlertManager;
import com.brivitra.clinical.alerts.AlertResultCallback;
import com.brivitra.clinical.alerts.alerttypes.mar.devices.ConflictAlert;
import com.brivitra.clinical.alerts.dialogs.RetryCancelAlert;
import com.brivitra.clinical.alerts.dialogs.TextAlert;
import com.brivitra.clinical.alerts.dialogs.YesNoAlert;
import com.brivitra.clinical.components.MenuItemWrapper;
import com.brivitra.clinical.mar.BackCalculationState;
import com.brivitra.clinical.mar.MarIds;
import com.brivitra.clinical.mar.MarLayouts;
import com.brivitra.clinical.mar.MarMenus;
import com.brivitra.clinical.mar.MarStrings;
import com.brivitra.clinical.mar.devices.BaseDeviceFragment;
import com.brivitra.clinical.mar.devices.PumpStep;
import com.brivitra.clinical.mar.devices.PumpWorkflowCallbacks;
import com.brivitra.clinical.mar.devices.pumpverification.GetVolumeToSend;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.AlertButtonType;
import com.brivitra.clinical.model.mar.AlertModel;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.clinical.model.mar.devices.services.AlertAction;
import com.brivitra.clinical.model.mar.devices.services.AlertActionType;
import com.brivitra.clinical.model.mar.devices.services.AssociationType;
import com.brivitra.clinical.model.mar.devices.services.ChannelType;
import com.brivitra.clinical.model.mar.devices.services.CheckForConflicts;
import com.brivitra.clinical.model.mar.devices.services.ConflictType;
import com.brivitra.clinical.model.mar.devices.services.DeviceLoadAction;
import com.brivitra.clinical.model.mar.devices.services.DeviceMatchPumpBarcode;
import com.brivitra.clinical.model.mar.devices.services.DeviceRunningInfusionWarning;
import com.brivitra.clinical.model.mar.devices.services.LoadOrUnloadDevices;
import com.brivitra.clinical.model.mar.devices.services.StartTimeDisplaySetting;
import com.brivitra.clinical.model.mar.devices.services.StartTimeInfo;
import com.brivitra.communication.CommandError;
import com.brivitra.communication.Command;
import com.brivitra.communication.ConnectionOption;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.haiku.android.infrastructure.dialogs.DateTimePickerDialog;
import com.brivitra.haiku.android.infrastructure.dialogs.DatePickerDialog2;
import com.brivitra.haiku.android.infrastructure.navigation.BackPressHandler;
import com.brivitra.haiku.android.text.DateTimeResultParser;
import com.brivitra.haiku.communication.model.HaikuCapability;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Acts as the back-press handler (unloading all devices before leaving) and as host of the
 * validation child fragment, which reports its result through setValidationState.
 */
public class PumpParametersFragment extends BaseDeviceFragment<PumpParametersFragment.FragmentHost>
        implements BackPressHandler, PumpParametersValidationsFragment.FragmentHost
{
    /**
     * An interface for classes that host this fragment.
     */
    public static interface FragmentHost extends PumpWorkflowCallbacks
    {
        /**
         * Opens the pump setup screen with the specified parameters.
         *
         * @param orderID         ID of the order
         * @param channelType     The channel type to use for opening the pump.
         * @param associationTime The association time requested for this pump.
         */
        void openPumpSetup(String orderID, ChannelType channelType, Date associationTime);

        /**
         * Displays the given pump parameters for volume edit.
         */
        void showVolumeEntry(String orderID, DeviceMatchPumpBarcode.Response parameters, boolean primarySelected, GetVolumeToSend.Response response, Date associationTime);

        /**
         * Closes the currently open order.
         *
         * @param orderID ID of the order to close
         */
        void closeOrder(String orderID);
    }
    /**
     * Used as the prefix of every bundle key below, so keys from this class cannot collide with
     * keys written by the superclass or other classes into the same bundle.
     */
    public static final String TAG = PumpParametersFragment.class.getName();

    /**
     * Request code for the other start time picker.
     */
    private static final int REQUEST_TIME = 1968948233;
    /**
     * Argument keys: written by newArguments and read back in onStart, which rebuilds the channel
     * and start-time adapters from them.
     */
    private static final String KEY_PUMP_INFO = TAG + ".pump_info";
    private static final String KEY_DEVICE_INFO = TAG + ".device_info";
    private static final String KEY_CLIENT_LOAD_END_TIME = TAG + ".client_load_device_end_time";
    /**
     * Despite its name, this key stores selectedChannelPosition, the checked row of the channel
     * list, not a ChannelType value.
     */
    private static final String KEY_INFUSION_TYPE = TAG + ".infusion_type";
    /**
     * The remaining keys hold instance state written in onSaveInstanceState and restored in
     * onCreate.
     */
    private static final String KEY_START_TIME_POSITION = TAG + ".start_time_position";
    private static final String KEY_OTHER_DATE = TAG + ".other_date";
    private static final String KEY_START_TIMES_HIDDEN = TAG + ".start_times_hidden";
    private static final String KEY_ALERT_ACTION = TAG + ".alertAction";
    private static final String KEY_CONFLICT_TYPE = TAG + ".conflictType";
    /**
     * Display Elements
     */
    private TextView deviceNameView;
    /**
     * Its checked row is what getSelectedChannelType reads, so the channel choice lives in the
     * list itself rather than in a separate field.
     */
    private ListView channelList;
    private RelativeLayout startTimesLayout;
    /**
     * Its checked row is what getCheckedItem, and so getSelectedAssociationTime and canSubmit,
     * read.
     */
    private ListView startTimeList;
    /**
     * Shown or hidden and relabelled by updateCollapseButton according to the pump's
     * StartTimeDisplaySetting.
     */
    private Button collapseButton;
    /**
     * Shows the running-infusion warning from the latest conflict response and carries the button
     * that re-selects Now and re-runs the check.
     */
    private InlineInfusionChecksAlertView infusionChecksView;
    /*
     * Arguments
     */
    private DeviceMatchPumpBarcode.Response pumpInfo;
    /**
     * Supplies the current server time and the minimum and maximum association time used for the
     * Other date picker.
     */
    private LoadOrUnloadDevices.Response deviceInfo;
    /**
     * Device clock reading taken when deviceInfo was loaded; computeServerNow adds the time
     * elapsed since then to the server time in deviceInfo.
     */
    private Date clientLoadEndTime;
    /**
     * Channels
     */
    private ArrayAdapter<PumpChannelLabel> channelAdapter;
    /**
     * Saved State
     */
    private AlertAction lastAlertAction;
    /**
     * Together with lastAlertAction, the inputs of the latest conflict check, so a Retry from the
     * error alert can replay that exact request.
     */
    private ConflictType lastConflictType;
    /**
     * -1 means no channel has been chosen; the channel click listener compares against it to
     * ignore taps on the channel already selected.
     */
    private int selectedChannelPosition = -1;
    /**
     * -1 means no start time is checked; restoreSelection and onStart use it to re-check the row
     * after picker cancellation or recreation.
     */
    private int selectedStartTimePosition = -1;
    /**
     * Start Times
     */
    private InfusionLogEntry nowItem;
    /**
     * Always the last row of startTimeItems; its date is the user-picked time, or null when
     * another row is selected.
     */
    private InfusionLogEntry otherItem;
    private ArrayAdapter<InfusionLogEntry> startTimeAdapter;
    /**
     * The same list instance backs startTimeAdapter, so populateStartTimes mutates it in place and
     * only needs notifyDataSetChanged.
     */
    private List<InfusionLogEntry> startTimeItems = new ArrayList<>();
    /**
     * A date restored from saved state, consumed once by the next populateStartTimes call to seed
     * the Other entry.
     */
    private Date otherDate;
    /**
     * Null means undecided; updateCollapseButton then derives it from the display setting, and
     * selectChannel resets it to null whenever the user picks a channel.
     */
    private Boolean startTimesHidden = null;
    /**
     * Validations saved State.
     */
    private InfusionLogEntry pendingSelection;
    /**
     * Dates Pickers
     */
    private DateTimePickerDialog timePickerDialog;
    /**
     * Network
     */
    private Command<CheckForConflicts.Request, CheckForConflicts.Response> conflictRequest;
    /**
     * Kept so the alert-controller callback in onCreate can look up the action and conflict type
     * belonging to the button the user pressed.
     */
    private ConflictAlert conflictAlert;
    /**
     * False between showProgressBar and showContent; onOptionsItemSelected ignores Continue while
     * false.
     */
    private boolean isIdle = true;
    /**
     * Snapshot of the admin's dose, rate, time and back-calculation state, built once in onResume
     * and reapplied by applyPendingDose before each validation.
     */
    private PumpParametersValidationsFragment.ValidationState doseState = null;

    /**
     * False when no start time is checked; used when deciding whether order details may be sent to
     * a live pump.
     */
    private boolean isSelectedDoseMeasurable()
    {
        InfusionLogEntry startTime = getCheckedItem();

        return startTime != null && startTime.isDoseMeasurable();
    }

    /**
     * Tapping Other opens a date-time picker whose result arrives in onActivityResult; tapping any
     * other row clears the Other date and selects that row directly.
     */
    private void onStartTimeItemClicked(int position)
    {
        InfusionLogEntry item = startTimeAdapter.getItem(position);
        if (item != null)
        {
            // If they tapped the item at the bottom, display the other date picker dialog.
            if (item == otherItem)
            {
                // Reuses a picker that is already attached, for example after recreation, so a
                // second dialog is not stacked on top of it.
                timePickerDialog = (DateTimePickerDialog)
                        getFragmentManager().findFragmentByTag(DatePickerDialog2.TAG);

                if (timePickerDialog == null)
                {
                    // The picker starts at the previously chosen Other date, or at the computed
                    // server now when none has been picked.
                    Calendar date = Calendar.getInstance();
                    if (otherItem != null && otherItem.getDate() != null)
                    {
                        date.setTime(otherItem.getDate());
                    }
                    else
                    {
                        date.setTime(computeServerNow());
                    }

                    // The picker is bounded by the association window reported in deviceInfo.
                    timePickerDialog = DatePickerDialog2.create(getString(MarStrings.other_start_time_title), true, date, deviceInfo.getMinimumAssociationTime(), deviceInfo.getMaximumAssociationTime());
                    // Setting this fragment as target with REQUEST_TIME routes the chosen date
                    // back to onActivityResult here.
                    timePickerDialog.setTargetFragment(PumpParametersFragment.this, REQUEST_TIME);
                    timePickerDialog.show(getFragmentManager(), DatePickerDialog2.TAG);
                }
            }
            // Otherwise, mark that item checked, clear any date they entered, and select it.
            else
            {
                // Without this, a previously picked Other time would keep showing after the user
                // switched to a different row.
                otherItem.setDate(null);
                selectStartTimeItem(position, false);
            }
        }
    }

    /**
     * Selects a channel and refreshes the start times for it.
     */
    private void selectChannel(int position, boolean userSelected)
    {
        // Guards calls made before onCreateView has created the list and layout.
        if (startTimeList == null || startTimesLayout == null)
        {
            return;
        }

        selectedChannelPosition = position;

        if (userSelected)
        {
            // A user-chosen channel re-derives the collapsed state from the display setting
            // instead of keeping the previous channel's toggle.
            startTimesHidden = null;
        }

        // Only a user choice forces the default start-time selection; a restored channel keeps
        // whatever row was checked.
        refreshView(userSelected);
        setTitleRes(MarStrings.select_start_time_title);
        refreshHeader();
        getHostActivity().invalidateOptionsMenu();
    }

    /**
     * Toggles the collapsible start times
     */
    private void toggleStartTimeExpansion()
    {
        // Toggling rebuilds the list, which shifts row positions, so the remembered start-time
        // position is dropped rather than pointing at a different row.
        selectedStartTimePosition = -1;
        startTimesHidden = !startTimesHidden;
        refreshView(false);
        refreshHeader();
    }

    /**
     * Validates the start time the user has checked before continuing.
     */
    private void submitSelectedStartTime()
    {
        InfusionLogEntry item = startTimeAdapter.getItem(startTimeList.getCheckedItemPosition());
        // The pendingSelection check blocks a second submit while validation for the first is
        // still open; setValidationState clears it.
        if (item != null && !hasPendingSelection())
        {
            showProgressBar();
            // Must be set before buildDoseState and getPumpAssociationType run, since both read
            // it.
            pendingSelection = item;

            // Puts the dose values captured in onResume back on the admin, undoing changes from an
            // earlier validation attempt before a new one starts.
            applyPendingDose();

            // The validation set depends on whether Now, Other or a prior pump start was chosen;
            // the child fragment reports back through setValidationState.
            PumpParametersValidationsFragment.showValidation(getPumpAssociationType(), buildDoseState(), getChildFragmentManager());
        }
    }

    private void applyPendingDose()
    {
        if (doseState != null)
        {
            applyDoseSelection(doseState);
        }
    }

    /**
     * With no remembered position every row is unchecked; otherwise the remembered row is
     * re-checked, for example after the Other picker is cancelled.
     */
    private void restoreSelection()
    {
        if (selectedStartTimePosition == -1)
        {
            clearChoices();
        }
        else
        {
            startTimeList.setItemChecked(selectedStartTimePosition, true);
        }

        getHostActivity().invalidateOptionsMenu();
    }

    /**
     * Continues to volume entry when supported, otherwise to the pump setup.
     */
    private void continueToPump()
    {
        // Volume entry is used only for non-PCA medications and only when the server has the
        // volume user-entry capability; otherwise the admin's send-to-pump flag decides between
        // skipping and pump setup.
        if (!getMedication(getOrderId()).getIsPatientControlledAnalgesia() && getEpicConnection().getServerInfo().hasCapability(HaikuCapability.VTBI_USER_ENTRY))
        {
            // The boolean tells the volume request whether the primary channel is selected; the
            // reply is handled in onVolumeResponse.
            buildVolumeRequest(getSelectedChannelType() == ChannelType.Primary).beginExecute(this, new ServiceCallback<GetVolumeToSend.Request, GetVolumeToSend.Response, PumpParametersFragment>()
            {
                @Override
                public void didFinish(PumpParametersFragment client, Command<GetVolumeToSend.Request, GetVolumeToSend.Response> command)
                {
                    client.onVolumeResponse(command);
                }
            });
        }
        else if (!getAdmin().shouldSendToPump())
        {
            // Skip the pump when the order should not be sent to it.
            getFragmentHost().onPumpStepChanged(getOrderId(), PumpStep.SkippedAfterPumpSelection);
        }
        else
        {
            // Passes the checked channel and start time so pump setup uses the same association as
            // the conflict check.
            getFragmentHost().openPumpSetup(getOrderId(), getSelectedChannelType(), getSelectedAssociationTime());
        }
    }

    /**
     * Populates the start times.
     */
    private void populateStartTimes(List<StartTimeInfo> list)
    {
        // The rows are always ordered Now, then the given start times, then Other, so Now sits at
        // index 0 and Other at the last index.
        startTimeItems.clear();

        // Add in the now item, this is the current time on the server.
        nowItem = new InfusionLogEntry(getHaikuApplication().getDateFormatter(), getString(MarStrings.start_time_now), computeServerNow(), null, true, false);

        // Now is rebuilt on every refresh with a fresh server time.
        startTimeItems.add(nowItem);

        // Hidden start times leave only the Now and Other rows.
        if (!startTimesHidden)
        {
            for (StartTimeInfo start : list)
            {
                startTimeItems.add(new InfusionLogEntry(getHaikuApplication().getDateFormatter(), start.getStartTime(), start.getDisplayText(), start.getDoseMeasurable(), start.getRateMeasurable(), start.getFromPump()));
            }
        }

        // Add in the other item.
        Date otherDate = this.otherDate;
        // A restored otherDate is used once and then cleared, so later refreshes keep the date
        // already on the current Other entry.
        if (otherDate != null)
        {
            this.otherDate = null;
        }
        else
        {
            otherDate = getOtherItemDate();
        }

        // When no date was restored or picked, the Other entry is created with a null date.
        otherItem = new InfusionLogEntry(getHaikuApplication().getDateFormatter(), getString(MarStrings.start_time_other), otherDate, null, false, false);
        startTimeItems.add(otherItem);

        // Notify the adapter that the data has changed.
        if (startTimeAdapter != null) startTimeAdapter.notifyDataSetChanged();
    }

    /**
     * Updates the start time display elements after the user has selected a new time.
     */
    private void selectStartTimeItem(int position, boolean forceChange)
    {
        // Computed before selectedStartTimePosition is overwritten; otherwise re-tapping the
        // checked row would look like a change.
        boolean changed = position != selectedStartTimePosition;

        // Refreshes Now's time on every selection, so a Now association uses the moment of the tap
        // rather than the moment the list was built.
        nowItem.setDate(computeServerNow());

        selectedStartTimePosition = position;
        startTimeList.setItemChecked(position, true);
        startTimeAdapter.notifyDataSetChanged();

        refreshHeader();
        getHostActivity().invalidateOptionsMenu();

        // An unchanged row only rechecks when forced, as after a new Other date or the update-time
        // button.
        if (changed || forceChange)
        {
            // Undefined action with Unchecked conflict type starts a fresh check; load false means
            // the reply only updates the warning and content without showing alerts; markDirty
            // true asks the server to reset dirty pumps.
            checkForConflicts(new AlertAction(AlertActionType.Undefined, null), ConflictType.Unchecked, false, true);
        }
    }

    /**
     * Updates the start time display elements after the channel has changed.
     */
    private void refreshView(boolean forceDefaultSelection)
    {
        startTimesLayout.setVisibility(View.VISIBLE);
        startTimeList.setVisibility(View.VISIBLE);

        // Store what is currently in the list (we will restore if applicable).
        int currentPosition = startTimeList.getCheckedItemPosition();

        // If an existing item was selected, first see if it was the current time:
        boolean currentSelection = false;
        boolean otherSelection = false;
        // The check is done before populateStartTimes rebuilds the rows; the -1 guards stop an
        // unchecked list from matching when indexOf also returns -1 for an item not yet in the
        // list.
        if (currentPosition != -1 && currentPosition == indexOfNowItem())
        {
            currentSelection = true;
        }
        // Next see if it was the other date.
        else if (currentPosition != -1 && currentPosition == indexOfOtherItem())
        {
            otherSelection = true;
        }

        List<StartTimeInfo> startTimes = new ArrayList<>();
        List<StartTimeInfo> startTimeInfos;

        // Any non-primary channel, including no channel, reads the secondary start times.
        if (getSelectedChannelType() == ChannelType.Primary)
        {
            startTimeInfos = pumpInfo.getPrimaryStartTimes();
        }
        else
        {
            startTimeInfos = pumpInfo.getSecondaryStartTimes();
        }

        // Update the collapse button.
        updateCollapseButton(startTimeInfos != null && !startTimeInfos.isEmpty());

        // Sorts the response's own list in place by the natural order of StartTimeInfo and
        // reverses it before copying, so rows appear in reverse natural order.
        if (!startTimesHidden && startTimeInfos != null)
        {
            Collections.sort(startTimeInfos);
            Collections.reverse(startTimeInfos);
            startTimes.addAll(startTimeInfos);
        }

        // Update the list.
        populateStartTimes(startTimes);

        // With both nothing-selected settings and at least one start time, everything stays
        // unchecked; in every other case Now is checked.
        if (forceDefaultSelection)
        {
            // If the setting selects nothing by default and there are start times, leave everything unchecked.
            if (((pumpInfo.getButtonDisplaySetting() == StartTimeDisplaySetting.ShowAllNothingSelected ||
                    pumpInfo.getButtonDisplaySetting() == StartTimeDisplaySetting.CollapseNothingSelected) && startTimeInfos != null && !startTimeInfos.isEmpty()))
            {
                selectedStartTimePosition = -1;
                restoreSelection();
            }
            else
            {
                // Highlight the Now item and programmatically force a button click.
                selectedStartTimePosition = -1;
                // Because selectedStartTimePosition was just set to -1, the simulated tap on Now
                // at position 0 counts as a change and always triggers a conflict check.
                int position = indexOfNowItem();
                startTimeList.setItemChecked(position, true);
                onStartTimeItemClicked(position);
            }
        }
        else
        {
            // Without forcing, a previous Now or Other choice is carried over to its new index; a
            // prior pump-start row is not, because its position may now hold a different time.
            if (currentSelection)
            {
                selectedStartTimePosition = indexOfNowItem();
                startTimeList.setItemChecked(selectedStartTimePosition, true);
            }
            else if (otherSelection)
            {
                selectedStartTimePosition = indexOfOtherItem();
                startTimeList.setItemChecked(selectedStartTimePosition, true);
            }
            else
            {
                // Make sure the other item, now item are both unchecked.
                startTimeList.setItemChecked(indexOfNowItem(), false);
                // Unchecks both fixed rows so a stale checked index cannot land on Now or Other
                // after the rebuild.
                startTimeList.setItemChecked(indexOfOtherItem(), false);
            }
        }

        // Continue's enabled state depends on the checked row, so the menu is re-prepared.
        getHostActivity().invalidateOptionsMenu();
    }

    /**
     * Updates the collapse button that allows the user to toggle whether or not they see all the time options.
     */
    private void updateCollapseButton(boolean listVisible)
    {
        // Only ShowAllNothingSelected starts expanded; both collapse settings and any unknown
        // setting start collapsed.
        if (startTimesHidden == null)
        {
            switch (pumpInfo.getButtonDisplaySetting())
            {
                case ShowAllNothingSelected:
                    startTimesHidden = false;
                    break;
                case CollapseNothingSelected:
                case CollapseAdminSelected:
                default:
                    startTimesHidden = true;
                    break;
            }
        }

        // The button is visible only for the collapse settings, since there is nothing to toggle
        // when all times are always shown.
        switch (pumpInfo.getButtonDisplaySetting())
        {
            case ShowAllNothingSelected:
                collapseButton.setVisibility(View.INVISIBLE);
                break;
            case CollapseNothingSelected:
            case CollapseAdminSelected:
                collapseButton.setVisibility(View.VISIBLE);
                break;
            default:
                collapseButton.setVisibility(View.INVISIBLE);
                break;
        }

        // With no start times for the channel, the button is hidden whatever the setting, as
        // toggling would change nothing.
        if (!listVisible)
        {
            collapseButton.setVisibility(View.INVISIBLE);
        }
        else
        {
            // The label names the action the tap will perform: show when collapsed, hide when
            // expanded.
            collapseButton.setText(startTimesHidden ? getString(MarStrings.show_start_times) : getString(MarStrings.hide_start_times));
        }
    }

    /**
     * Displays alerts on conflicts, and handles running infusion warnings.
     */
    private void showConflictAlerts()
    {
        // Null while the check is running or after it failed, which sends control to the failure
        // alert below.
        CheckForConflicts.Response response = getConflictResponse();

        // Each action in the response becomes one alert button, and the AlertResult given to it
        // decides how the callback installed in onCreate handles the press.
        if (response != null && response.hasConflicts())
        {
            conflictAlert = new ConflictAlert(getHostActivity(), response, getHaikuApplication().getDateFormatter());
            conflictAlert.setConflictType(response.getConflictDetail().getConflictType());

            // DeleteConflict maps to OK, which asks for confirmation first; the disassociate,
            // move-end and steal actions map to Continue, which re-runs the check with that
            // action; anything else maps to Cancel.
            for (int i = 0; i < response.getActions().size(); i++)
            {
                String text = response.getActions().get(i).getMessage().trim();
                AlertAction action = response.getActions().get(i);

                switch (response.getActions().get(i).getActionType())
                {
                    case DeleteConflict:
                        conflictAlert.addButton(text, action, AlertResult.OK, AlertButtonType.OK);
                        break;
                    case DisassociateConflict:
                    case MoveConflictEnd:
                    case DisassociateProposed:
                    case StealPump:
                        conflictAlert.addButton(text, action, AlertResult.Continue, AlertButtonType.Continue);
                        break;
                    default:
                        conflictAlert.addButton(text, action, AlertResult.Cancel, AlertButtonType.Cancel);
                        break;
                }
            }

            // Queued on the controller from onCreate, whose callback reacts to the pressed button.
            getAlertController().enqueueAlert(conflictAlert);
        }
        else if (response != null && (response.getConflictDetail() == null || response.getConflictDetail().getConflictType() != ConflictType.Undefined))
        {
            // Continue to pump if the pump is live.
            if (pumpInfo.getIsLiveOutgoing() && getSession().getPatientSettings().canOrderDetailsBeSentToPump(getSelectedAssociationTime(), isSelectedDoseMeasurable()))
            {
                // With the web migration capability the flow goes straight to volume entry or pump
                // setup; without it, clean devices are unloaded first and onUnloadResponse then
                // calls continueToPump.
                if (getEpicConnection().getServerInfo().hasCapability(HaikuCapability.HYPERSPACE_WEB_MIGRATION))
                {
                    continueToPump();
                }
                else
                {
                    unloadDevices(DeviceLoadAction.UnloadCleanDevices);
                }
            }
            else
            {
                // A pump that is not live outgoing, or patient settings that forbid sending, skip
                // the pump step.
                getFragmentHost().onPumpStepChanged(getOrderId(), PumpStep.SkippedAfterPumpSelection);
            }
        }
        else
        {
            // Otherwise, if an error occurred show an alert.
            TextAlert alert = new TextAlert(getHostActivity(), MarStrings.conflict_check_failed_message, MarStrings.conflict_check_failed_title);
            // Reached when there is no response, or when the conflict type in the response is
            // Undefined.
            getAlertController().enqueueAlert(alert);
        }
    }

    /**
     * Asks the user to confirm the chosen conflict action.
     */
    private void showConfirmationAlert(final CheckForConflicts.Response response, final AlertAction action)
    {
        // A separate controller so the yes/no answer is handled here rather than by the
        // conflict-button mapping in onCreate.
        AlertManager controller = new AlertManager(getHaikuActivity(), new AlertResultCallback(){

            @Override
            public void notifyAlertResult(AlertResult result, AlertModel alert, List<AlertModel> remaining)
            {
                if (result == AlertResult.Yes)
                {
                    // Yes re-runs the check carrying the confirmed action; load true shows any
                    // further conflicts, and markDirty false does not reset dirty pumps.
                    checkForConflicts(action, response.getConflictDetail().getConflictType(), true, false);
                }
                else
                {
                    // No re-shows the conflict alerts from the unchanged response so the user can
                    // choose a different action.
                    showConflictAlerts();
                }
            }
        });

        YesNoAlert confirmation = new YesNoAlert(getHostActivity(), MarStrings.confirm_conflict_action_message, MarStrings.confirm_conflict_action_title);
        confirmation.setYesText(getString(MarStrings.yes));
        confirmation.setNoText(getString(MarStrings.no));

        controller.enqueueAlert(confirmation);
    }

    /**
     * Show the running infusion warning if we need to.
     */
    private boolean showRunningInfusionWarning()
    {
        // Reads the warning only from a completed, error-free conflict response.
        DeviceRunningInfusionWarning warning = getConflictResponse() != null ?
                getConflictResponse().getRunningInfusionWarning() :
                null;

        // Hiding first makes the banner disappear when a newer response has no warning;
        // showContent also marks the fragment idle.
        infusionChecksView.setVisibility(View.GONE);
        showContent();

        // The return value tells the conflict-check callback whether to flag the admin's
        // running-infusion alert as shown.
        if (warning != null)
        {
            infusionChecksView.setVisibility(View.VISIBLE);
            infusionChecksView.setWarning(warning);
            return true;
        }

        return false;
    }

    private void unloadDevices(DeviceLoadAction action)
    {
        // Marks the fragment busy until onUnloadResponse calls showContent.
        showProgressBar();

        // The request carries the chosen unload action; onUnloadResponse reads it back from the
        // command to decide the next step.
        Command<LoadOrUnloadDevices.Request, LoadOrUnloadDevices.Response> command = LoadOrUnloadDevices.getCommand(
                getEpicConnection(),
                getSession().getMarState(),
                action,
                pumpInfo.getDeviceID(),
                getOrderId()
        );
        command.beginExecute(this, new ServiceCallback<LoadOrUnloadDevices.Request, LoadOrUnloadDevices.Response, PumpParametersFragment>(){

            @Override
            public void didFinish(
                    PumpParametersFragment client,
                    Command<LoadOrUnloadDevices.Request, LoadOrUnloadDevices.Response> command
            )
            {
                client.onUnloadResponse(command);
            }
        });
    }

    /**
     * A transport error or an unsuccessful server result closes the order; a successful
     * UnloadAllDevices closes it, while a successful UnloadCleanDevices continues to the pump.
     */
    private void onUnloadResponse(Command<LoadOrUnloadDevices.Request, LoadOrUnloadDevices.Response> command)
    {
        showContent();
        if (command.hasError())
        {
            getFragmentHost().closeOrder(getOrderId());
        }
        else if (!command.getResponse().getIsSuccessful())
        {
            // Replaces the controller installed in onCreate, so any result from this failure alert
            // closes the order.
            setAlertController(new AlertManager(getHaikuActivity(), new AlertResultCallback(){

                @Override
                public void notifyAlertResult(
                        AlertResult result,
                        AlertModel alert,
                        List<AlertModel> remaining
                )
                {
                    getFragmentHost().closeOrder(getOrderId());
                }
            }));
            TextAlert alert = new TextAlert(getHostActivity(), command.getResponse().getMessage(), command.getResponse().getTitle());
            getAlertController().enqueueAlert(alert);
        }
        else
        {
            // Any other unload action completes without a further step.
            switch (command.getRequest().getAction())
            {
                case UnloadAllDevices:
                    getFragmentHost().closeOrder(getOrderId());
                    break;
                case UnloadCleanDevices:
                    continueToPump();
                    break;
            }
        }
    }

    /**
     * A command error closes the order; a NewBagSuccess status stores the volume and continues
     * directly, and any other status opens volume entry for the user.
     */
    private void onVolumeResponse(Command<GetVolumeToSend.Request, GetVolumeToSend.Response> command)
    {
        if (command.hasError())
        {
            getFragmentHost().closeOrder(getOrderId());
            return;
        }

        GetVolumeToSend.Response response = command.getResponse();
        Admin admin = getAdmin();
        // The unit is copied for every successful response, before the status is examined.
        admin.setVTBIUnit(response.getVTBIUnit());

        // The null check keeps a missing status on the volume-entry path.
        if (response.getVTBIStatus() != null && response.getVTBIStatus() == GetVolumeToSend.Response.VolumeSendStatus.NewBagSuccess)
        {
            admin.setVTBI(response.getVolumeToBeInfused());
            admin.setVTBIWarningFlag(response.getVTBIWarningFlag());

            // Continue to the next workflow step.
            if (!admin.shouldSendToPump())
            {
                getFragmentHost().onPumpStepChanged(getOrderId(), PumpStep.SkippedAfterPumpSelection);
            }
            else
            {
                getFragmentHost().openPumpSetup(getOrderId(), getSelectedChannelType(), getSelectedAssociationTime());
            }
        }
        else
        {
            admin.setDiluentVolume(response.getDiluentVolume());
            admin.setVTBIWarningFlag(response.getVTBIWarningFlag());

            // A volume already on the admin is kept; the server's value fills it only when none
            // exists, and is then also recorded as the calculated volume.
            if (response.getVolumeToBeInfused() != null && admin.getVTBI() == null)
            {
                admin.setVTBI(response.getVolumeToBeInfused());
                admin.setCalculatedVTBI(response.getVolumeToBeInfused());
            }

            // Pump parameters are passed as null here; the primary flag and the volume response
            // carry what volume entry needs.
            getFragmentHost().showVolumeEntry(getOrderId(), null, getSelectedChannelType() == ChannelType.Primary, response, getSelectedAssociationTime());
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // PumpParametersValidationsFragment.FragmentHost
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void setValidationState(PumpParametersValidationsFragment.ValidationState state)
    {
        // Clearing the pending selection first lets the user submit again; the dose result is then
        // stored on the admin before conflict alerts decide the next step.
        pendingSelection = null;
        applyDoseSelection(state);
        showConflictAlerts();
    }

    /**
     * A null admin or null state changes nothing; the time is always copied, dose and rate only
     * when present.
     */
    private void applyDoseSelection(PumpParametersValidationsFragment.ValidationState state)
    {
        Admin admin = getAdmin();
        if (admin != null && state != null)
        {
            admin.setInstantAdministered(state.getDate());

            if (state.getDose() != null)
            {
                admin.setDose(state.getDose());
            }

            if (state.getRate() != null)
            {
                admin.setRate(state.getRate());
            }

            // Dosing parameters, back calculations and the loading-dose-in-the-past flag are
            // copied only for PCA medications with a measurable state.
            if (admin.getMedication().getIsPatientControlledAnalgesia() && state.getMeasurable() != null)
            {
                admin.setDosingParameters(state.getMeasurable().getParameters());
                admin.setBackCalculations(state.getMeasurable().getBackCalculations());
                admin.getMedication().setIsLoadingDoseEnteredInThePast(state.getMeasurable().hasChanges());
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Helpers
    ///////////////////////////////////////////////////////////////////////////

    private void checkForConflicts(AlertAction action, ConflictType conflict, final boolean load, boolean markDirty)
    {
        // Stored before the request is sent so Retry from the error alert replays the same action
        // and conflict type.
        lastAlertAction = action;
        lastConflictType = conflict;

        // Construct the request.
        CheckForConflicts.Request request = new CheckForConflicts.Request();
        request.setPatientID(getSession().getMarState().getEptID());
        request.setPatientDAT(getSession().getMarState().getEptDAT());
        request.setInpatientDataID(getSession().getMarState().getInpID());
        request.setDeviceID(pumpInfo.getDeviceID());
        request.setOrderID(getOrderId());
        // Null when no start time is checked.
        request.setAssociationTime(getSelectedAssociationTime());
        request.setDisassociationTime(null);
        request.setConflictType(conflict);
        request.setChannelType(getSelectedChannelType());
        request.setAssociationType(AssociationType.Proposed);
        request.setAction(action);
        // Sends an empty unit when there is no admin or no dose unit.
        request.setDoseUnit((getAdmin() == null || getAdmin().getDoseUnit() == null) ? "" : getAdmin().getDoseUnit().getTitle());
        request.setShouldPerformRunningInfusionChecks(true);
        // True only for checks started by a new start-time selection; checks driven by alert
        // answers pass false.
        request.setResetDirtyPumps(markDirty);

        // Cancel the last request.
        if (conflictRequest != null)
        {
            // Only the newest request is kept, and getConflictResponse reads this field, so a
            // stale reply can never be used to enable Continue or drive alerts.
            conflictRequest.cancel();
            conflictRequest = null;
        }

        // Create the new request.
        conflictRequest = new Command<>(getEpicConnection(), "Epic.Mobile.MAR.Devices.CheckForConflicts", request, CheckForConflicts.Response.class);
        // Connection errors are suppressed here and surfaced instead through showError's retry
        // alert.
        conflictRequest.setOptions(ConnectionOption.SuppressConnectionErrors);
        // Runs asynchronously; the callback receives this fragment as client and acts on it.
        conflictRequest.beginExecute(this, new ServiceCallback<CheckForConflicts.Request, CheckForConflicts.Response, PumpParametersFragment>(){

            @Override
            public void didFinish(
                    PumpParametersFragment client,
                    Command<CheckForConflicts.Request, CheckForConflicts.Response> command
            )
            {
                // Stops any refresh indicator started by the update-association-time button, on
                // both success and error.
                client.infusionChecksView.updateRefreshControls(false);

                if (command.hasError())
                {
                    // Queues a retry/cancel alert; Retry re-runs checkForConflicts with
                    // lastAlertAction and lastConflictType.
                    client.showError(command.getError());
                }
                else
                {
                    // Check for a running infusion.
                    boolean infusionFound = client.showRunningInfusionWarning();
                    // Records on the admin whether a running-infusion warning is on screen, for
                    // later workflow steps.
                    Admin admin = client.getAdmin();
                    if (admin != null) admin.setRunningInfusionAlertShown(infusionFound);

                    // Only checks started by alert answers proceed to conflict alerts and
                    // continuation; selection-driven checks just refresh the content.
                    if (load)
                    {
                        client.showConflictAlerts();
                    }
                    else
                    {
                        client.showContent();
                    }

                    // Refresh to determine if an association time is available.
                    client.getHostActivity().invalidateOptionsMenu();
                }
            }
        });

        // Refresh the menu while the check runs.
        getHostActivity().invalidateOptionsMenu();
    }

    private void clearChoices()
    {
        // Unchecks every row, then posts two runnables that run in order after current UI work,
        // switching the choice mode to none and back to single.
        startTimeList.clearChoices();
        for (int i = 0; i < startTimeList.getCount(); i++)
        {
            startTimeList.setItemChecked(i, false);
        }

        startTimeList.post(new Runnable(){
            @Override
            public void run()
            {
                startTimeList.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
            }
        });
        startTimeList.post(new Runnable(){
            @Override
            public void run()
            {
                startTimeList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            }
        });

        getHostActivity().invalidateOptionsMenu();
    }

    /**
     * Returns -1 when Now is not in the list, as before the first populateStartTimes.
     */
    private int indexOfNowItem()
    {
        return startTimeItems.indexOf(nowItem);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Arguments
    ///////////////////////////////////////////////////////////////////////////

    public static Bundle newArguments(String orderID, DeviceMatchPumpBarcode.Response pumpInfo, LoadOrUnloadDevices.Response deviceInfo, Date clientLoadEndTime)
    {
        // The three values are stored as Serializable and read back with casts in onStart; the
        // order ID goes through the superclass's argument helper.
        Bundle args = BaseDeviceFragment.createArguments(orderID);
        args.putSerializable(KEY_PUMP_INFO, pumpInfo);
        args.putSerializable(KEY_DEVICE_INFO, deviceInfo);
        args.putSerializable(KEY_CLIENT_LOAD_END_TIME, clientLoadEndTime);

        return args;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Private Properties
    ///////////////////////////////////////////////////////////////////////////

    private CheckForConflicts.Response getConflictResponse()
    {
        // Only a finished, error-free request yields a response, so null means running, failed,
        // cancelled or never started.
        return conflictRequest != null && !conflictRequest.isExecuting() && !conflictRequest.hasError() ? conflictRequest.getResponse() : null;
    }

    private Date computeServerNow()
    {
        // Example: server time 10:00:00 loaded at device time T, called at T plus 90 seconds,
        // gives delta 90000 ms and 10:01:30; without the web migration capability the result is
        // 10:00:30.
        Date serverTime = deviceInfo.getCurrentServerTime();
        // Time that has passed on the device since the device info was loaded.
        long delta = new Date().getTime() - clientLoadEndTime.getTime();
        // Add the elapsed milliseconds to the server time; without the web migration capability, also step back a minute.
        Calendar cal = Calendar.getInstance();
        cal.setTime(serverTime);
        cal.add(Calendar.MILLISECOND, (int) delta);
        if (!getEpicConnection().getServerInfo().hasCapability(HaikuCapability.HYPERSPACE_WEB_MIGRATION)){
            cal.add(Calendar.SECOND, -60);
        }

        return cal.getTime();
    }

    private InfusionLogEntry getPendingSelection()
    {
        return pendingSelection;
    }

    /**
     * Without a pending selection the validation data is left empty.
     */
    private PumpParametersValidationsFragment.DataToValidate buildDoseState()
    {
        PumpParametersValidationsFragment.DataToValidate result = new PumpParametersValidationsFragment.DataToValidate();

        if (getPendingSelection() != null)
        {
            result.setDose(getPendingSelection().getDose());
            result.setRate(getPendingSelection().getRate());
            result.setDate(getPendingSelection().getDate());
        }

        return result;
    }

    /**
     * Continue is enabled only when a start time is checked and a conflict check for it has
     * finished without error.
     */
    private boolean canSubmit()
    {
        return getSelectedAssociationTime() != null && getConflictResponse() != null;
    }

    private Date getOtherItemDate()
    {
        return otherItem != null ? otherItem.getDate() : null;
    }

    private int indexOfOtherItem()
    {
        return startTimeItems.indexOf(otherItem);
    }

    /**
     * Compares by identity with the current Now and Other entries; any other row counts as a prior
     * pump start.
     */
    private ValidationCheck.ValidationSet getPumpAssociationType()
    {
        if (pendingSelection == nowItem)
        {
            return ValidationCheck.ValidationSet.PumpAssociationNow;
        }

        if (pendingSelection == otherItem)
        {
            return ValidationCheck.ValidationSet.PumpAssociationOther;
        }

        return ValidationCheck.ValidationSet.PumpAssociationPriorPumpStart;
    }

    /**
     * Returns null when no channel is checked, the list does not exist yet, or the checked index
     * is out of range.
     */
    private InfusionLogEntry getCheckedItem()
    {
        InfusionLogEntry startTime = null;
        if (getSelectedChannelType() != null && startTimeList != null)
        {
            int position = startTimeList.getCheckedItemPosition();
            if (position >= 0 && position < startTimeAdapter.getCount())
            {
                startTime = startTimeAdapter.getItem(position);
            }
        }

        return startTime;
    }

    private Date getSelectedAssociationTime()
    {
        InfusionLogEntry result = getCheckedItem();
        if (result != null)
        {
            return result.getDate();
        }

        return null;
    }

    /**
     * Returns null when the list is missing or no channel row is checked.
     */
    private ChannelType getSelectedChannelType()
    {
        ChannelType infusionType = null;
        if (channelList != null)
        {
            int position = channelList.getCheckedItemPosition();

            if (position >= 0 && position < channelAdapter.getCount())
            {
                infusionType = channelAdapter.getItem(position).getChannelType();
            }
        }

        return infusionType;
    }

    private boolean hasPendingSelection()
    {
        return getPendingSelection() != null;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Superclass
    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected void refreshHeader()
    {
        // The header always shows the currently checked association time, or null when none is
        // checked.
        super.updateHeader(getSelectedAssociationTime());
    }

    @Override
    public boolean onBackPressed()
    {
        // Drops any open validation first, then unloads all devices; the order is closed in
        // onUnloadResponse once the unload finishes.
        PumpParametersValidationsFragment.dismissExisting(getChildFragmentManager());
        unloadDevices(DeviceLoadAction.UnloadAllDevices);

        // Returning true consumes the back press, so leaving happens only through closeOrder.
        return true;
    }

    @Override
    public Admin getAdmin()
    {
        return super.getAdmin();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Fragment Life Cycle
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes are left to the superclass call above.
        if (requestCode == REQUEST_TIME)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                // The chosen date is read from the bundle the parser returns, under the
                // DATETIMEKEY key.
                Date date = (Date) DateTimeResultParser.parse(getHostActivity(), data).getSerializable("DATETIMEKEY");
                int position = indexOfOtherItem();

                otherItem.setDate(date);
                // Forced so a new Other date still rechecks conflicts when Other was already the
                // checked row.
                selectStartTimeItem(position, true);
            }
            else
            {
                // A cancelled picker re-checks the previously selected row, or clears all rows if
                // none was selected.
                restoreSelection();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Continue (onCreateOptionsMenu) is the page's only way on.
        setHasOptionsMenu(true);

        // Restored here, before onStart, so onStart can re-check the saved channel and start-time
        // rows.
        if (savedInstanceState != null)
        {
            lastAlertAction = (AlertAction) savedInstanceState.getSerializable(KEY_ALERT_ACTION);
            lastConflictType = (ConflictType) savedInstanceState.getSerializable(KEY_CONFLICT_TYPE);
            selectedChannelPosition = savedInstanceState.getInt(KEY_INFUSION_TYPE);
            selectedStartTimePosition = savedInstanceState.getInt(KEY_START_TIME_POSITION);
            otherDate = (Date) savedInstanceState.getSerializable(KEY_OTHER_DATE);
            // Left null when not saved, so updateCollapseButton derives it again from the display
            // setting.
            if (savedInstanceState.containsKey(KEY_START_TIMES_HIDDEN)) startTimesHidden = savedInstanceState.getBoolean(KEY_START_TIMES_HIDDEN);
        }

        // Receives the button results of conflict alerts and the retry/cancel error alert queued
        // on this controller.
        setAlertController(new AlertManager(getHaikuActivity(), new AlertResultCallback()
        {
            @Override
            public void notifyAlertResult(AlertResult result, AlertModel alert, List<AlertModel> remaining)
            {
                switch (result)
                {
                    case OK:
                        // OK comes only from DeleteConflict buttons and asks for confirmation
                        // before acting.
                        showConfirmationAlert(conflictAlert.getResponse(), conflictAlert.getAction(result));
                        break;
                    case Retry:
                        // Retry comes from the error alert and replays the failed check with its
                        // saved inputs.
                        checkForConflicts(lastAlertAction, lastConflictType, true, false);
                        break;
                    case Cancel:
                        // Cancel leaves the screen as it is, marks it idle and refreshes
                        // Continue's enabled state.
                        showContent();
                        PumpParametersFragment.this.getHostActivity().invalidateOptionsMenu();
                        break;
                    case Continue:
                        // Continue re-runs the check with the pressed action and the alert's
                        // conflict type, showing any conflicts that remain.
                        checkForConflicts(conflictAlert.getAction(result), conflictAlert.getConflictType(), true, false);
                        break;
                    default:
                        break;
                }
            }
        }));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(MarMenus.pump_parameters, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View result = inflater.inflate(MarLayouts.pump_parameters_fragment, container, false);

        // Elements
        deviceNameView = (TextView) result.findViewById(MarIds.device_name);
        infusionChecksView = (InlineInfusionChecksAlertView) result.findViewById(MarIds.infusion_checks);
        // The button restarts the refresh indicator, then re-selects Now with force, which
        // refreshes Now's time and re-runs the conflict check.
        infusionChecksView.getUpdateAssociationTimeButton().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                infusionChecksView.updateRefreshControls(true);
                selectStartTimeItem(indexOfNowItem(), true);
            }
        });
        // No conflict response exists yet, so this hides the banner and shows content.
        showRunningInfusionWarning();

        channelList = (ListView) result.findViewById(MarIds.channel_list);
        channelList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Re-tapping the already selected channel does nothing, so the start-time list and
                // any check in flight are left alone.
                if (selectedChannelPosition != position)
                {
                    selectChannel(position, true);
                }
            }
        });
        startTimesLayout = (RelativeLayout) result.findViewById(MarIds.start_times_layout);
        startTimeList = (ListView) result.findViewById(MarIds.start_time_list);
        startTimeList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                onStartTimeItemClicked(position);
            }
        });

        collapseButton = (Button) result.findViewById(MarIds.collapse_button);
        collapseButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toggleStartTimeExpansion();
            }
        });

        // Hands the inflated layout to the superclass as its custom content before delegating view
        // creation to it.
        setCustomContent(result);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Continue is acted on only when idle and submittable; other items, or Continue while busy
        // or not submittable, go to the superclass.
        if (item.getItemId() == MarIds.menu_continue && isIdle && canSubmit())
        {
            submitSelectedStartTime();
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }

        return false;
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Dismissing the picker prevents a dangling dialog whose result would arrive after the
        // commands below are cancelled.
        if (timePickerDialog != null) timePickerDialog.dismiss();

        // Cancels every command from this fragment; clearing conflictRequest makes canSubmit false
        // until a new check finishes.
        getCommandCollection().cancelAll();
        conflictRequest = null;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);

        // Runs after each invalidateOptionsMenu, keeping Continue in step with the checked row and
        // the conflict response.
        MenuItemWrapper.wrap(menu.findItem(MarIds.menu_continue)).setItemEnabled(canSubmit());
    }

    @Override
    public void onResume()
    {
        super.onResume();
        refreshHeader();
        Admin admin = getAdmin();

        // Create a new set of saved dose details if needed.
        if (admin != null && doseState == null)
        {
            // Built once per instance, on the first resume with an admin, so later validations can
            // be rolled back to these values by applyPendingDose.
            doseState = new PumpParametersValidationsFragment.ValidationState();
            doseState.setDose(admin.getDose());
            doseState.setRate(admin.getRate());
            doseState.setDate(admin.getInstantAdministered());

            BackCalculationState state = new BackCalculationState(admin.getDosingParameters(), admin.getBackCalculations(), admin.getMedication().getIsLoadingDoseEnteredInThePast());
            doseState.setMeasurable(state);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putSerializable(KEY_ALERT_ACTION, lastAlertAction);
        outState.putSerializable(KEY_CONFLICT_TYPE, lastConflictType);
        outState.putInt(KEY_INFUSION_TYPE, selectedChannelPosition);
        outState.putInt(KEY_START_TIME_POSITION, selectedStartTimePosition);
        // Saves the Other entry's current date, which onCreate puts in otherDate for
        // populateStartTimes to use once.
        outState.putSerializable(KEY_OTHER_DATE, getOtherItemDate());

        // Written only when decided, so a null state stays null after recreation.
        if (startTimesHidden != null)
        {
            outState.putBoolean(KEY_START_TIMES_HIDDEN, startTimesHidden);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Fields
        pumpInfo = (DeviceMatchPumpBarcode.Response) getArguments().getSerializable(KEY_PUMP_INFO);
        // Read on every start, before the adapters and channel selection below that depend on
        // them.
        deviceInfo = (LoadOrUnloadDevices.Response) getArguments().getSerializable(KEY_DEVICE_INFO);
        clientLoadEndTime = (Date) getArguments().getSerializable(KEY_CLIENT_LOAD_END_TIME);
        deviceNameView.setText(pumpInfo.getDeviceName());
        // The title changes to the start-time title once a channel is selected.
        setTitleRes(MarStrings.select_channel_title);

        // Display elements
        ArrayList<PumpChannelLabel> list = new ArrayList<>();
        // The primary channel is always listed; the secondary is added only when it has a name.
        list.add(new PumpChannelLabel(ChannelType.Primary, pumpInfo.getPrimaryChannelName()));

        // Adds secondary channel.
        if (!TextUtils.isEmpty(pumpInfo.getSecondaryChannelName()))
        {
            list.add(new PumpChannelLabel(ChannelType.Secondary, pumpInfo.getSecondaryChannelName()));
        }

        channelAdapter = new ArrayAdapter<>(getHostActivity(), MarLayouts.list_item_single_choice, list);
        channelList.setAdapter(channelAdapter);

        // Shares startTimeItems with the fragment, so later in-place rebuilds show up after
        // notifyDataSetChanged.
        startTimeAdapter = new ArrayAdapter<>(getHostActivity(), MarLayouts.list_item_single_choice, startTimeItems);
        startTimeList.setAdapter(startTimeAdapter);

        // A restored channel is re-selected without forcing defaults; with no saved channel and a
        // single channel, that channel is auto-selected as if the user had chosen it.
        if (selectedChannelPosition > -1)
        {
            channelList.setItemChecked(selectedChannelPosition, true);
            selectChannel(selectedChannelPosition, false);
        }
        else if (list.size() == 1)
        {
            channelList.setItemChecked(0, true);
            selectChannel(0, true);
        }

        // Re-checks the restored start-time row after the channel refresh.
        if (selectedStartTimePosition > -1)
        {
            startTimeList.setItemChecked(selectedStartTimePosition, true);
        }
    }

    @Override
    public void clearAdmin()
    {
        // Clears the in-flight selection so a new submit is possible, then rebuilds the start
        // times with the default selection, which starts a new conflict check.
        pendingSelection = null;

        refreshView(true);
        showContent();
    }

    @Override
    protected void showContent()
    {
        super.showContent();
        // Marks the fragment idle and refreshes the menu so Continue can be used again.
        isIdle = true;
        getHostActivity().invalidateOptionsMenu();
    }

    @Override
    public void showError(CommandError error)
    {
        // Queued on the current alert controller, whose Retry and Cancel results are handled in
        // the callback set in onCreate.
        getAlertController().enqueueAlert(new RetryCancelAlert(getHostActivity(), error.getMessage(), error.getTitle()));
    }

    @Override
    protected void showProgressBar()
    {
        super.showProgressBar();
        // Blocks Continue in onOptionsItemSelected until showContent runs.
        isIdle = false;
    }
}
