/*
 * Edits one non-patient administrative time entry: activity type, visit and driving times, mileage
 * and comments. The entry is fetched through a resource client keyed by employee, date and admin
 * UUID. Server results arrive in updated() and pass to handleUpdate. A clean entity becomes both
 * the working copy and the authoritative copy, and the views are rebound. Errors and warnings go
 * to handleErrors, which rolls back to the authoritative copy and parks the user's edits for a
 * keep-or-discard dialog. Every edit first records the number of still-required values in the
 * per-user AdminSession, stops on a session conflict, and then is sent by attemptSave.
 */
package com.brivitra.clinical.admininfo;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.infrastructure.activities.MessageDisplay;
import com.brivitra.haiku.android.infrastructure.dialogs.BusyIndicator;
import com.brivitra.haiku.android.infrastructure.navigation.BackPressHandler;
import com.brivitra.clinical.admininfo.binding.NonPatientAdminBinder;
import com.brivitra.haiku.resources.admininfo.AdminInfoSharedEntity;
import com.brivitra.haiku.resources.admininfo.NonPatientAdminEntity;
import com.brivitra.haiku.resources.admininfo.NonPatientAdminInfoEntity;
import com.brivitra.haiku.resources.admininfo.SettingsEntity;
import com.brivitra.haiku.resources.common.entity.GenericCategoryEntity;
import com.brivitra.haiku.resources.schedule.CategoryListsEntity;
import com.brivitra.haiku.resources.schedule.NonPatientAdminIdentifier;
import com.brivitra.location.LocationService;
import com.brivitra.model.CategoryValue;
import com.brivitra.switchboard.resources.ResourceClient;
import com.brivitra.switchboard.resources.ResourceClientDelegate;
import com.brivitra.switchboard.resources.ResourceStatus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * See {@link AdminInfoBaseFragment} implementation details.
 */
public class NonPatientAdminInfoFragment extends AdminInfoBaseFragment implements ResourceClientDelegate<NonPatientAdminInfoEntity>, BackPressHandler
{
    /** Identifies the admin for which time is being entered. */
    protected NonPatientAdminIdentifier identifier;

    /** Resource client for the admin time entry resource. */
    protected ResourceClient<NonPatientAdminInfoEntity> resourceClient;

    /** The current model. */
    protected NonPatientAdminInfoModel model;

    /** The current entity. */
    protected NonPatientAdminInfoEntity currentEntity;

    /**
     * The entity returned by the most recent successful server transaction; contains the most recent valid data for
     * the admin in question.
     */
    protected NonPatientAdminInfoEntity authoritativeEntity;

    /** Caches category data from the schedule. */
    protected CategoryListsEntity categoryLists;

    /** Binder for the admin data. */
    protected NonPatientAdminBinder binder;

    /** The active admin item. */
    protected NonPatientAdminEntity nonPatientAdmin;

    /** Session state for admins. */
    protected AdminSession flowsheetsSession;

    /**
     * Cached in onCreate before loadAdminSettings runs. It is the source for every setting flag
     * read below.
     */
    private EpicSettings epicSettings;
    /**
     * Taken from the application in onCreate and handed to the binder, so displayed times use the
     * application's formatter.
     */
    private DateFormatter dateFormatter;

    /** The fields of the current entity that aren't valid but can't be committed yet. */
    private NonPatientAdminInfoEntity pendingEntity;
    /**
     * Always set and cleared together with pendingEntity. handleErrors fills both, and
     * keepChangesListener and commitPendingChanges empty both.
     */
    private NonPatientAdminEntity pendingAdmin;

    /** A list of all activity type options. */
    private ArrayList<CategoryValue> activityTypeValues;

    /** An intent for passing info to LocationService. */
    private Intent trackingIntent;

    /** Discards the pending changes. */
    private final android.content.DialogInterface.OnClickListener commitListener = new android.content.DialogInterface.OnClickListener()
    {
        // Serves as the discard choice in showOverlapDialog, and as the only choice when
        // overlapping times are disallowed. The parked edits are dropped and the authoritative
        // data stays in place.
        public void onClick(final DialogInterface dialog, final int which)
        {
            commitPendingChanges();
        }
    };

    /** Handles the "Keep Changes" button tap. */
    private final android.content.DialogInterface.OnClickListener keepChangesListener = new android.content.DialogInterface.OnClickListener()
    {
        // Puts back the edits that handleErrors parked, then sends them again with overlapping
        // times forced, because the user has already seen the warning.
        public void onClick(final DialogInterface dialog, final int which)
        {
            // Nothing is parked when handleErrors showed no keepable prompt or had no
            // authoritative entity. It is also empty once commitPendingChanges has run, so the tap
            // then does nothing.
            if (pendingEntity == null)
                return;

            currentEntity = (NonPatientAdminInfoEntity) pendingEntity.copy();
            nonPatientAdmin = (NonPatientAdminEntity) pendingAdmin.copy();
            // adminInfo must alias the sharedFields of the active admin, because the base class
            // edits through it. Every place that replaces nonPatientAdmin repeats this step.
            adminInfo = nonPatientAdmin.sharedFields;

            // Cleared before saving so that a later commit or a second tap cannot reapply the same
            // edits.
            pendingEntity = null;
            pendingAdmin = null;

            // true reaches currentEntity.forceOverlappingTimes in attemptSave, so the put asks the
            // server to accept the overlap.
            attemptSave(true);
        }
    };

    /**
     * Builds the fragment arguments for the given model.
     *
     * @param model The model to show
     * @return The arguments bundle
     */
    public static Bundle createArguments(final NonPatientAdminInfoModel model)
    {
        // The key must match the one onCreate reads and onSaveInstanceState writes, or the model
        // comes back null.
        final Bundle bundle = new Bundle();
        bundle.putSerializable("NonPatientAdminInfoModel", model);
        return bundle;
    }

    @Override
    protected String getPermissionMessage()
    {
        return getString(AdminInfoStrings.location_permission_message);
    }

    @Override
    protected boolean isTripActive()
    {
        return nonPatientAdmin == null;
    }

    @Override
    protected String formatRangeText(String time1, String time2, String attemptedTime)
    {
        // Fills the three placeholders of the range format in the order time1, time2,
        // attemptedTime.
        return String.format(getString(AdminInfoStrings.time_range_format), time1, time2, attemptedTime);
    }

    @Override
    protected String getDrivingPrompt()
    {
        // The distance unit of the user's setting is substituted into the prompt text.
        return getString(AdminInfoStrings.driving_prompt, getString(mileageEnabled ? AdminInfoStrings.kilometers : AdminInfoStrings.miles));
    }

    @Override
    protected String getDrivingWarningMessage()
    {
        return getString(AdminInfoStrings.tracking_driving_warning, getString(mileageEnabled ? AdminInfoStrings.kilometers : AdminInfoStrings.miles));
    }

    @Override
    protected String getLocationSettingsMessage()
    {
        return getString(AdminInfoStrings.location_settings_message);
    }

    @Override
    protected String getPlayServicesErrorMessage()
    {
        return getString(AdminInfoStrings.play_services_message);
    }

    @Override
    protected Fragment getHostFragment()
    {
        // The base class uses this fragment itself as the host for permission requests and
        // dialogs.
        return this;
    }

    @Override
    protected String getVisitEndTime()
    {
        return getString(AdminInfoStrings.visit_end_label);
    }

    @Override
    protected String getVisitStartTime()
    {
        return getString(AdminInfoStrings.visit_start_label);
    }

    @Override
    protected void runWithLocation(final Runnable withLocation, final Runnable withoutLocation)
    {
        withLocation.run();
    }

    @Override
    protected int getCommentMaxLength()
    {
        return 254;
    }

    /**
     * Initializes the model, the saved state and the settings used by this fragment.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // getArguments() returns null for a fragment built without arguments, which would throw
        // here. The fragment must therefore be created with createArguments.
        final Bundle intent = getArguments();
        model = (NonPatientAdminInfoModel) intent.getSerializable("NonPatientAdminInfoModel");
        // Runs after the model is read and before setupResourceClient. A recreated fragment keeps
        // its saved entities because setupResourceClient(false) clears nothing when the client is
        // new.
        restoreState(savedInstanceState);

        dateFormatter = getHaikuApplication().getDateFormatter();

        epicSettings = getEpicSettings();
        // The session is per user ID. All required-count bookkeeping and conflict checks below go
        // through it.
        flowsheetsSession = AdminSession.forUser(getEpicSettings().getUserID(), getHaikuApplication());

        // Must run before anything that reads settings, such as countRequired, isIncomplete,
        // recalculateMileage and showRangeError.
        loadAdminSettings();
        // On a new instance the client is null, so this builds the identifier and the client. On
        // an instance that already has a client it returns at once and leaves all state untouched.
        setupResourceClient(false);
        setTitle(getTitleText());
        setSubtitle("");
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup parent, final Bundle savedInstanceState)
    {
        rootView = inflater.inflate(LayoutIds.nonPatientAdminInfo, parent, false);
        // The shared layout also holds patient and encounter sections. They are hidden because
        // this screen handles only non-patient admins.
        hideLayouts();
        showActionViews();

        dialogs = new MessageDisplay();

        // Reads back whether the permission prompt already ran, so a recreated fragment does not
        // prompt again.
        if (savedInstanceState != null)
            permissionRequested = savedInstanceState.getBoolean("DIDASKFORLOCATIONPERMISSIONS", false);

        showProgressBar();

        readOnly = DateFormat.is24HourFormat(getContext());
        binder = new NonPatientAdminBinder(rootView, getContext(), dateFormatter);

        try
        {
            // The theme is stored as a string. A missing or non-numeric value makes parseInt
            // throw, and the catch then falls back to theme 0.
            binder.setTheme(Integer.parseInt(getEpicSettings().getSetting("Theme")));
        }
        catch (final Exception e)
        {
            binder.setTheme(0);
        }

        setContentView(rootView);

        return super.onCreateView(inflater, parent, savedInstanceState);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Leaving the screen with a dialog open, such as the keep-or-discard choice, counts as
        // discarding. The parked edits are dropped, not kept silently.
        if (dialogs.isShowingMessage())
        {
            dialogs.dismiss();

            commitPendingChanges();
        }

        // Detached so that updated() is never called while paused. onResume reattaches it after
        // refreshing.
        resourceClient.setDelegate(null);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Skips the refresh and reattach when the activity is closing, for example right after
        // onBackPressed has called finish().
        if (getActivity().isFinishing())
            return;

        // reattachDelegate invalidates the client when connected. The fresh server state then
        // arrives through updated().
        onRefresh();
        reattachDelegate();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Keys must match restoreState and onCreate. pendingEntity and pendingAdmin are not saved,
        // so parked edits do not survive recreation.
        outState.putSerializable("NonPatientAdminInfoModel", model);
        outState.putSerializable("NonPatientAdminInfoEntity", currentEntity);
        outState.putSerializable("NonPatientAdminInfoEntityAuthoritative", authoritativeEntity);
        outState.putSerializable("NonPatientAdminEntity", nonPatientAdmin);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(MenuIds.adminInfoMenu, menu);

        // trackingDisabled is set in handleUpdate from the entity's readOnly flag or the model. A
        // read-only admin shows no menu items at all.
        if (trackingDisabled)
        {
            for (int i = 0; i < menu.size(); ++i)
                menu.getItem(i).setVisible(false);
        }
    }

    /**
     * Update the menu to show the correct menu items based on the current state.
     *
     * @param menu The menu
     */
    @Override
    public void onPrepareOptionsMenu(final Menu menu)
    {
        // The title is set again on every prepare, so it always comes from the current string
        // resource.
        menu.findItem(ViewIds.menuClearVisitTimes).setTitle(getString(AdminInfoStrings.clearVisitTimes));

        if (nonPatientAdmin != null)
        {
            // Clearing is enabled when at least one driving time exists. For example, a start of
            // 08:00 with an empty end enables the item.
            if (TextUtils.isEmpty(nonPatientAdmin.sharedFields.drivingStartTime) && TextUtils.isEmpty(nonPatientAdmin.sharedFields.drivingEndTime))
                menu.findItem(ViewIds.menuClearDrivingTimes).setEnabled(false);
            else
                menu.findItem(ViewIds.menuClearDrivingTimes).setEnabled(true);

            // Same rule for visit times. The item is disabled only when both the start and the end
            // are empty.
            if (TextUtils.isEmpty(nonPatientAdmin.sharedFields.visitStartTime) && TextUtils.isEmpty(nonPatientAdmin.sharedFields.visitEndTime))
                menu.findItem(ViewIds.menuClearVisitTimes).setEnabled(false);
            else
                menu.findItem(ViewIds.menuClearVisitTimes).setEnabled(true);
        }
        else
        {
            // We have no resource, so just disable all items.
            for (int i = 0; i < menu.size(); ++i)
                menu.getItem(i).setEnabled(false);
        }
    }

    /**
     * Only the two clear items are handled. Both first check the session count in this class's
     * overrides before the base class clears anything.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        final int itemId = item.getItemId();

        if (itemId == ViewIds.menuClearDrivingTimes)
            clearDrivingTimes();
        else if (itemId == ViewIds.menuClearVisitTimes)
            clearVisitTimes();

        // Returns false even after handling the item, so the framework goes on with its normal
        // dispatch of the selection.
        return false;
    }

    /**
     * Called after permissions are requested. We track whether the location permission was given so we don't prompt
     * again if it is denied. If the permission has been granted, set the flag to enable location tracking.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] results)
    {
        super.onRequestPermissionsResult(requestCode, permissions, results);

        // Only request code 27080 changes locationEnabled. A grant also goes on to check
        // location settings; a denial, or an empty result array from a cancelled request, turns
        // location off.
        if (requestCode == 27080)
        {
            if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED)
            {
                locationEnabled = true;
                checkLocationSettings();
            }
            else
            {
                locationEnabled = false;
            }
        }

        // Set for every request code, so that any completed permission request suppresses further
        // prompts.
        permissionRequested = true;
    }

    @Override
    public boolean onBackPressed()
    {
        final Intent resultIntent = new Intent();
        // The host activity always finishes with RESULT_OK and an empty intent, whatever the state
        // of the admin.
        getActivity().setResult(Activity.RESULT_OK, resultIntent);
        getActivity().finish();
        return false;
    }

    public CharSequence getTitleText()
    {
        return getResources().getString(AdminInfoStrings.nonPatientHeader);
    }

    /**
     * Save the required time counts in the session.
     *
     * @param action The field being set
     * @return Whether or not the counts were accepted
     */
    private boolean applyTimeAction(final int action)
    {
        // Each call sets at most one of the two actions. An unknown field leaves both at 0, so
        // only mileage and the existing times are counted.
        int visitAction = 0;
        int drivingAction = 0;

        if (action == visitStartRequest)
        {
            visitAction = countRequired(TimeAction.SetStart, TimeAction.None, nonPatientAdmin.sharedFields.mileage);
        }
        else if (action == visitEndRequest)
        {
            visitAction = countRequired(TimeAction.SetEnd, TimeAction.None, nonPatientAdmin.sharedFields.mileage);
        }
        else if (action == driveStartRequest)
        {
            drivingAction = countRequired(TimeAction.None, TimeAction.SetStart, nonPatientAdmin.sharedFields.mileage);
        }
        else if (action == driveEndRequest)
        {
            drivingAction = countRequired(TimeAction.None, TimeAction.SetEnd, nonPatientAdmin.sharedFields.mileage);
        }

        // Called before setTime validates or applies anything. If the session rejects the count,
        // the conflict dialog names the other admin's period and setTime returns false with no
        // change.
        if (!flowsheetsSession.saveActivity(identifier, visitAction + drivingAction, nonPatientAdmin.activityType == null ? "" : nonPatientAdmin.activityType.Title, getEpicSettings().getUserID()))
        {
            showConflictError();
            return false;
        }

        // The admin counts as pending while any required value is still missing. For example, a
        // total of 2 means pending and a total of 0 means not pending.
        nonPatientAdmin.adminIsPending = visitAction + drivingAction > 0;
        return true;
    }

    @Override
    protected void showRangeError(final int field, final String newTime, final String oldTime)
    {
        final AlertDialog rangeErrorDialog = new AlertDialog.Builder(getContext()).create();
        final String rangeMsg;
        boolean canForce = false;

        // For driving fields the message shows the proposed trip: the new time plus the other
        // stored end. For example, a new end of 09:00 with a stored start of 10:00 formats the
        // range 10:00 to 09:00 with mode 1.
        if (field == driveStartRequest || field == driveEndRequest)
        {
            final String newTripStartTime;
            final String newTripEndTime;

            if (field == driveStartRequest)
            {
                newTripStartTime = newTime;
                newTripEndTime = nonPatientAdmin.sharedFields.drivingEndTime;
            }
            else
            {
                newTripStartTime = nonPatientAdmin.sharedFields.drivingStartTime;
                newTripEndTime = newTime;
            }

            rangeMsg = formatTimeRange(newTripStartTime, newTripEndTime, 1);
        }
        else if (field == visitStartRequest || field == visitEndRequest)
        {
            // When the start-before-end setting is on, a visit range error gets a fixed message
            // and a save button instead of a revert button. The user can then keep the time
            // anyway.
            if (settings.activityStartBeforeEnd)
            {
                canForce = true;
                rangeMsg = getString(AdminInfoStrings.visit_start_before_end);
            }
            else
            {
                final String newVisitStartTime;
                final String newVisitEndTime;

                if (field == visitStartRequest)
                {
                    newVisitStartTime = newTime;
                    newVisitEndTime = nonPatientAdmin.sharedFields.visitEndTime;
                }
                else
                {
                    newVisitStartTime = nonPatientAdmin.sharedFields.visitStartTime;
                    newVisitEndTime = newTime;
                }

                // Mode 2 selects the visit wording of formatTimeRange. The new time again stands
                // in for the end being changed.
                rangeMsg = formatTimeRange(newVisitStartTime, newVisitEndTime, 2);
            }
        }
        else
        {
            // Fields other than driving and visit times get an empty message but still get the
            // buttons.
            rangeMsg = "";
        }

        rangeErrorDialog.setMessage(rangeMsg);

        // A forced save and a revert are mutually exclusive. The button that restores oldTime is
        // always added.
        if (canForce)
            addDismissButton(rangeErrorDialog, getString(AdminInfoStrings.ok));
        else
            addRevertButton(rangeErrorDialog, field, newTime);

        addSaveButton(rangeErrorDialog, field, oldTime);
        // Touching outside is disabled, so the dialog ends only through one of its buttons.
        rangeErrorDialog.setCanceledOnTouchOutside(false);
        rangeErrorDialog.show();
    }

    @Override
    protected void showTimeError(final int field, final String oldTime)
    {
        final AlertDialog timeErrorDialog = new AlertDialog.Builder(getContext()).create();
        timeErrorDialog.setMessage(getString(AdminInfoStrings.invalid_time));

        // The only choice restores oldTime for the field.
        addSaveButton(timeErrorDialog, field, oldTime);

        timeErrorDialog.setCanceledOnTouchOutside(false);
        timeErrorDialog.show();
    }

    /**
     * Displays a dialog with a list of activity type options.
     */
    private void showActivityTypeDialog()
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // Holds the admin's current type. It stays blank when no type is set, so indexOf later
        // finds nothing.
        final CategoryValue patientItem = new CategoryValue();

        if (nonPatientAdmin.activityType != null && !TextUtils.isEmpty(nonPatientAdmin.activityType.Value))
        {
            patientItem.setAbbreviation(nonPatientAdmin.activityType.Abbreviation);
            patientItem.setTitle(nonPatientAdmin.activityType.Title);
            patientItem.setValue(nonPatientAdmin.activityType.Value);

            // contains and indexOf rely on CategoryValue equality. The current type is appended
            // when it is not among the allowed ones, so it stays selectable and visible as
            // checked.
            if (!activityTypeValues.contains(patientItem))
                activityTypeValues.add(patientItem);
        }

        final int dataSize = activityTypeValues.size();
        final String[] titles = new String[dataSize];

        for (int i = 0; i < dataSize; i++)
            titles[i] = activityTypeValues.get(i).getTitle();

        // -1 when the current type is blank, which leaves the single-choice list with no item
        // checked.
        final int selectedItem = activityTypeValues.indexOf(patientItem);
        builder.setSingleChoiceItems(titles, selectedItem, null);

        builder.setPositiveButton(getString(AdminInfoStrings.ok), new android.content.DialogInterface.OnClickListener()
        {
            public void onClick(final DialogInterface dialog, final int i)
            {
                // Connectivity is checked again on OK, because it may have changed while the
                // dialog was open.
                if (ensureConnected(true))
                {
                    final ListView listView = ((AlertDialog) dialog).getListView();
                    final int position = listView.getCheckedItemPosition();

                    // The position is -1 when the user confirms without checking anything, and
                    // then the type stays unchanged.
                    if (position >= 0)
                        setActivityType(activityTypeValues.get(position));
                }
            }
        });

        builder.setNegativeButton(getString(AdminInfoStrings.cancel), null);
        builder.setTitle(getString(AdminInfoStrings.activityTypeTitle));

        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Mark that the activity type has changed.
     *
     * @param category The new activity type
     */
    private void setActivityType(final CategoryValue category)
    {
        if (category != null)
        {
            final GenericCategoryEntity entity = new GenericCategoryEntity();

            entity.Value = category.getValue();
            entity.Title = category.getTitle();
            entity.Abbreviation = category.getAbbreviation();

            nonPatientAdmin.activityType = entity;
            // The session and the location tracker keep their own copy of the activity title. Both
            // are updated so their records match the new type.
            flowsheetsSession.updateActivityTitle(identifier, entity.Title);
            trackerInstance.setActivityTitle(identifier, entity.Title);
        }
        else
        {
            // A null category clears the type. The dirty flag below is still set, so the clearing
            // is sent too.
            nonPatientAdmin.activityType = null;
        }

        currentEntity.dirtyFieldsEntity.activityType = true;

        // isSaveRequired actually starts the put. needsRecalc is combined with OR, so an earlier
        // true survives until handleUpdate resets it after a response.
        if (isSaveRequired())
        {
            dirty = true;
            needsRecalc |= recalculateMileage(unusedRequest, false);
        }
    }

    /**
     * Attempts to save the admin; restores the last valid admin if the save cannot start.
     *
     * @param forceOverlap Whether or not overlapping times should be ignored.
     * @return Whether a save was attempted or not.
     */
    protected boolean attemptSave(final boolean forceOverlap)
    {
        // A snapshot of the last admin placed in the entity. The rollback below restores it when
        // no request can be sent.
        final NonPatientAdminEntity validAdmin = (NonPatientAdminEntity) currentEntity.nonPatientAdminEntity.copy();
        // The working admin is copied into the entity that is sent, so the put carries every edit
        // made to nonPatientAdmin.
        currentEntity.nonPatientAdminEntity = (NonPatientAdminEntity) nonPatientAdmin.copy();
        currentEntity.forceOverlappingTimes = forceOverlap;

        // resourceOk acts as an in-flight flag. It is set here and cleared only when populateViews
        // or handleErrors processes a response, so a second put cannot start before then.
        if (ensureConnected(true) && !resourceOk)
        {
            resourceOk = true;

            if (isVisible())
                BusyIndicator.show(this);

            // The client's cached state is purged before the put, so the next update reflects this
            // save.
            resourceClient.purge();
            featureEnabled = true;
            resourceClient.put(currentEntity);
            return true;
        }
        else
        {
            // With no connection or a save already in flight, the working admin and adminInfo
            // return to the snapshot. The edit is then dropped from the screen state, and the
            // method reports that no save started.
            currentEntity.nonPatientAdminEntity = (NonPatientAdminEntity) validAdmin.copy();
            currentEntity.forceOverlappingTimes = forceOverlap;
            nonPatientAdmin = (NonPatientAdminEntity) validAdmin.copy();
            adminInfo = nonPatientAdmin.sharedFields;
            return false;
        }
    }

    /**
     * Applies the new time to the admin and saves it.
     *
     * @param selector The selector identifying which field to change
     * @param time The new time
     * @param checkValidity Whether to check the bounds of the time before applying the change
     * @return false if the time is out of bounds or not saved, otherwise true
     */
    @Override
    protected boolean setTime(final int selector, final Date time, final boolean checkValidity)
    {
        // The session count is recorded before validation. A rejected time still leaves the count
        // that was computed for the attempted action.
        if (!applyTimeAction(selector))
            return false;

        // The formatted string is both stored and converted back to milliseconds for validation,
        // so the check sees exactly the stored value.
        final String timeString = AdminInfoDates.format(time);
        boolean locationChecked = false;

        if (selector == driveStartRequest)
        {
            // validateTimes takes visit start, visit end, drive start and drive end in
            // milliseconds, with the new time in the slot being changed, followed by the new and
            // old strings. checkValidity false skips the check entirely.
            if (checkValidity && !validateTimes(selector, AdminInfoDates.parse(nonPatientAdmin.sharedFields.visitStartTime), AdminInfoDates.parse(nonPatientAdmin.sharedFields.visitEndTime), AdminInfoDates.parse(timeString), AdminInfoDates.parse(nonPatientAdmin.sharedFields.drivingEndTime), timeString, nonPatientAdmin.sharedFields.drivingStartTime, true))
                return false;

            nonPatientAdmin.sharedFields.drivingStartTime = timeString;
            currentEntity.dirtyFieldsEntity.drivingStartTime = true;
        }
        else if (selector == driveEndRequest)
        {
            if (checkValidity && !validateTimes(selector, AdminInfoDates.parse(nonPatientAdmin.sharedFields.visitStartTime), AdminInfoDates.parse(nonPatientAdmin.sharedFields.visitEndTime), AdminInfoDates.parse(nonPatientAdmin.sharedFields.drivingStartTime), AdminInfoDates.parse(timeString), timeString, nonPatientAdmin.sharedFields.drivingEndTime, true))
                return false;

            nonPatientAdmin.sharedFields.drivingEndTime = timeString;
            currentEntity.dirtyFieldsEntity.drivingEndTime = true;

            // When location tracking is running for this admin, ending the drive also stores the
            // tracked mileage and refreshes the session count.
            if (trackerInstance.isActive(identifier))
                recordTrackedMileage();
        }
        else if (selector == visitStartRequest)
        {
            if (checkValidity && !validateTimes(selector, AdminInfoDates.parse(timeString), AdminInfoDates.parse(nonPatientAdmin.sharedFields.visitEndTime), AdminInfoDates.parse(nonPatientAdmin.sharedFields.drivingStartTime), AdminInfoDates.parse(nonPatientAdmin.sharedFields.drivingEndTime), timeString, nonPatientAdmin.sharedFields.visitStartTime, true))
                return false;

            nonPatientAdmin.sharedFields.visitStartTime = timeString;
            currentEntity.dirtyFieldsEntity.visitStartTime = true;

            // If a trip was started but not ended, end it at the visit start time when that time is valid.
            if (!TextUtils.isEmpty(nonPatientAdmin.sharedFields.drivingStartTime) && TextUtils.isEmpty(nonPatientAdmin.sharedFields.drivingEndTime) && validateTimes(driveEndRequest, AdminInfoDates.parse(nonPatientAdmin.sharedFields.visitStartTime), AdminInfoDates.parse(nonPatientAdmin.sharedFields.visitEndTime), AdminInfoDates.parse(nonPatientAdmin.sharedFields.drivingStartTime), AdminInfoDates.parse(timeString), timeString, nonPatientAdmin.sharedFields.drivingEndTime, true))
            {
                nonPatientAdmin.sharedFields.drivingEndTime = timeString;
                currentEntity.dirtyFieldsEntity.drivingEndTime = true;

                recordTrackedMileage();
                // Tells recalculateMileage that the driving end was set as well. When visit times
                // are not required, the change is then treated as a drive end.
                locationChecked = true;
            }
        }
        else if (selector == visitEndRequest)
        {
            if (checkValidity && !validateTimes(selector, AdminInfoDates.parse(nonPatientAdmin.sharedFields.visitStartTime), AdminInfoDates.parse(timeString), AdminInfoDates.parse(nonPatientAdmin.sharedFields.drivingStartTime), AdminInfoDates.parse(nonPatientAdmin.sharedFields.drivingEndTime), timeString, nonPatientAdmin.sharedFields.visitEndTime, true))
                return false;

            nonPatientAdmin.sharedFields.visitEndTime = timeString;
            currentEntity.dirtyFieldsEntity.visitEndTime = true;
        }

        // Returns true only when a put was started. Callers use false both for rejected times and
        // for saves that could not start.
        if (isSaveRequired())
        {
            dirty = true;
            needsRecalc |= recalculateMileage(selector, locationChecked);
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Count the time and mileage values that are still required, taking the pending visit and driving actions into
     * account.
     *
     * @return Count of required values
     */
    protected int countRequired(final TimeAction visitAction, final TimeAction drivingAction, final Double mileage)
    {
        // The action arguments let callers count as if a set or clear had already happened. The
        // result is therefore the count after the pending change.
        final int visitTimes = AdminInfoDates.countTimes(nonPatientAdmin.sharedFields.visitStartTime, nonPatientAdmin.sharedFields.visitEndTime, settings.activityTimesRequired, visitAction);
        final int drivingTimes = AdminInfoDates.countTimes(nonPatientAdmin.sharedFields.drivingStartTime, nonPatientAdmin.sharedFields.drivingEndTime, settings.activityDrivingTimesRequired, drivingAction);
        // The mileage argument is used instead of the stored value, so onMileageEntered can count
        // with the proposed number. For example, null mileage with mileage required, plus 1 visit
        // time and 0 driving times, gives 2.
        final int mileageCount = mileage == null && settings.activityMileageRequired ? 1 : 0;
        final int requiredTimes = visitTimes + drivingTimes + mileageCount;
        return requiredTimes;
    }

    /**
     * Get information from the model required for loading the fragment
     */
    protected void populateViews()
    {
        // Normally filled by setupResourceClient. This is a fallback for the case where it is
        // still null.
        if (categoryLists == null)
            categoryLists = model.getCategoryLists();

        // Activity types are built only once per instance. Later calls, including after
        // restartIfAllowed, keep the first list.
        loadActivityTypes(categoryLists.allowedActivityTypes);
        loadCategories(categoryLists.allowedOverrides);

        loadUserSettings();
        // Must follow loadUserSettings, because the three flags passed here are read there.
        setTrackingFlags(mileageTrackingAllowed, CCVisitTrackingAllowed, extraTrackingAllowed);
        supportsPrePostTime = true;

        // An existing tracking session for this admin is stopped when the admin is read-only (with
        // a message) or its drive has already ended. Otherwise the screen shows tracking as
        // active.
        if (trackerInstance.isActive(identifier))
        {
            if (trackingDisabled)
            {
                stopTracking();
                trackingActive = false;
                dialogs.showDialog(getActivity(), getString(AdminInfoStrings.tracking_stopped_title), getString(AdminInfoStrings.tracking_stopped_message));
            }
            else if (!TextUtils.isEmpty(nonPatientAdmin.sharedFields.drivingEndTime))
            {
                stopTracking();
                trackingActive = false;
            }
            else
            {
                trackingActive = true;
            }
        }

        // canUseLocation is asked again only until it returns true once.
        if (!canTrackLocation)
            canTrackLocation = canUseLocation();

        binder.setRequiredFlags(readOnly, mileageEnabled, trackingDisabled);
        binder.bindNonPatient(nonPatientAdmin, settings, trackingActive, CCVisitTrackingAllowed);

        // Clears the busy indicator and the in-flight flag, so the next edit can start a save.
        BusyIndicator.hide(this);
        resourceOk = false;
        // Listeners are bound after the data, because MileageClickListener captures the current
        // sharedFields object. Each rebind here picks up the newly copied admin.
        bindClickListeners(rootView);
        onLocationSettingsReturned();
        showContent();
    }

    /**
     * Load activity types from the categories.
     *
     * @param list List of activity types in GenericCategoryEntity format
     */
    private void loadActivityTypes(final List<GenericCategoryEntity> list)
    {
        // An existing list is kept, which also preserves any current type that
        // showActivityTypeDialog appended.
        if (activityTypeValues != null)
            return;

        activityTypeValues = new ArrayList<CategoryValue>();

        for (final GenericCategoryEntity entity : list)
        {
            final CategoryValue category = new CategoryValue();
            category.setTitle(entity.Title);
            category.setValue(entity.Value);
            category.setAbbreviation(entity.Abbreviation);

            activityTypeValues.add(category);
        }
    }

    /**
     * Load settings
     */
    private void loadUserSettings()
    {
        // The ShowMetric flag sets mileageEnabled, which makes showWarnings name kilometers
        // instead of miles.
        mileageEnabled = AdminInfoDates.getSettingFlag("UserAdminSettings_ShowMetric", epicSettings);
        AdminInfoDates.getSettingFlag("UserAdminSettings_MayEditClosedAdmin", epicSettings);
        mileageTrackingAllowed = AdminInfoDates.getSettingFlag("UserAdminSettings_CanUseLocationServicesForEVV", epicSettings);
        CCVisitTrackingAllowed = AdminInfoDates.getSettingFlag("UserAdminSettings_CanUseLocationServicesForTracking", epicSettings);
        extraTrackingAllowed = AdminInfoDates.getSettingFlag("UserAdminSettings_CanSaveTrackLocationCoordinates", epicSettings);
        epicSettings.getSetting("NonPatientSettings_NumDaysBeforeLockingAdminData");
    }

    private void loadAdminSettings()
    {
        // Reuses an existing settings object and overwrites only these five flags. Other fields of
        // the object keep their values.
        if (settings == null)
            settings = new SettingsEntity();

        settings.activityStartBeforeEnd = AdminInfoDates.getSettingFlag("NonPatientSettings_AdminStartBeforeEnd", epicSettings);
        settings.activityDrivingTimesRequired = AdminInfoDates.getSettingFlag("NonPatientSettings_DrivingTimesRequired", epicSettings);
        settings.activityTimesRequired = AdminInfoDates.getSettingFlag("NonPatientSettings_ActivityTimesRequired", epicSettings);
        settings.activityMileageRequired = AdminInfoDates.getSettingFlag("NonPatientSettings_MileageRequired", epicSettings);
        settings.disallowOverlappingAdminTimes = AdminInfoDates.getSettingFlag("NonPatientSettings_DisallowOverlappingTimes", epicSettings);
    }

    private void setupResourceClient(final boolean unregister)
    {
        // With unregister false an existing client is kept as is. With true the old delegate is
        // detached and every entity reference is cleared, so the previous admin's data is not
        // shown while the new one loads.
        if (resourceClient != null)
        {
            if (!unregister)
                return;

            resourceClient.setDelegate(null);
            nonPatientAdmin = null;
            adminInfo = null;
            currentEntity = null;
            authoritativeEntity = null;
        }

        final Date date = model.getDate();
        final String empId = model.getEmpID();
        final String adminUuid = model.getAdminUUID();

        final NonPatientAdminIdentifier.Builder identifierBuilder = new NonPatientAdminIdentifier.Builder();
        identifierBuilder.setEmpId(empId);
        identifierBuilder.setDate(date);
        identifierBuilder.setAdminUuid(adminUuid);
        // The same identifier keys both the resource client and location tracking. Tracking calls
        // and saves therefore refer to one admin.
        trackerId = identifier = identifierBuilder.build();
        resourceClient = getHaikuApplication().getClientFor(identifier);
        categoryLists = model.getCategoryLists();
    }

    private void reattachDelegate()
    {
        // Invalidation, which requests fresh data, happens only when connected. The delegate is
        // attached in either case, so cached data still arrives.
        if (ensureConnected(false))
            resourceClient.invalidate();

        resourceClient.setDelegate(this);
    }

    private void restartIfAllowed()
    {
        // The switch is refused while this admin still has pending changes in the session.
        if (flowsheetsSession.hasPendingChanges(identifier.adminUUID))
            return;

        // The session names the other pending admin. Its identifier must pass
        // AdminInfoDates.isIdentifierValid before the screen switches to it.
        final NonPatientAdminIdentifier pendingIdentifier = flowsheetsSession.getPendingIdentifier();

        if (!AdminInfoDates.isIdentifierValid(pendingIdentifier, getHaikuApplication(), getContext()))
            return;

        model = new NonPatientAdminInfoModel(pendingIdentifier.date, pendingIdentifier.empID, pendingIdentifier.adminUUID, categoryLists, false);
        // true detaches the old delegate and clears the entities before the new client is built
        // from the replaced model.
        setupResourceClient(true);
        refreshData();

        // nonPatientAdmin is now null, so the rebuilt menu has every item disabled until the new
        // admin's update arrives.
        getActivity().invalidateOptionsMenu();
    }

    private void refreshData()
    {
        onRefresh();
        showProgressBar();
        // The delegate is attached last, after the refresh and the progress bar have started.
        resourceClient.setDelegate(this);
    }

    /**
     * Restore the admin from state.
     *
     * @param savedInstanceState Saved state
     */
    private void restoreState(final Bundle savedInstanceState)
    {
        if (savedInstanceState == null)
            return;

        currentEntity = (NonPatientAdminInfoEntity) savedInstanceState.getSerializable("NonPatientAdminInfoEntity");
        authoritativeEntity = (NonPatientAdminInfoEntity) savedInstanceState.getSerializable("NonPatientAdminInfoEntityAuthoritative");
        nonPatientAdmin = (NonPatientAdminEntity) savedInstanceState.getSerializable("NonPatientAdminEntity");

        // adminInfo is re-aliased to the restored admin's sharedFields, as everywhere
        // nonPatientAdmin is replaced.
        if (nonPatientAdmin != null)
            adminInfo = nonPatientAdmin.sharedFields;
    }

    /**
     * Show the admin action views.
     */
    private void showActionViews()
    {
        rootView.findViewById(ViewIds.adminActionsLayout).setVisibility(View.VISIBLE);
        rootView.findViewById(ViewIds.adminDetailsLayout).setVisibility(View.VISIBLE);
    }

    /**
     * Hide the UI elements for managing an encounter
     */
    private void hideLayouts()
    {
        rootView.findViewById(ViewIds.patientHeaderFrame).setVisibility(View.GONE);
        rootView.findViewById(ViewIds.encounterFrame).setVisibility(View.GONE);
        rootView.findViewById(ViewIds.patientInfoLayout).setVisibility(View.GONE);
        rootView.findViewById(ViewIds.encounterTimesLayout).setVisibility(View.GONE);
        rootView.findViewById(ViewIds.encounterDetailsLayout).setVisibility(View.GONE);
        rootView.findViewById(ViewIds.encounterDivider).setVisibility(View.GONE);
    }

    /**
     * Bind click listeners to views in the fragment.
     *
     * @param rootView The root of the view hierarchy
     */
    @Override
    protected void bindClickListeners(final View rootView)
    {
        super.bindClickListeners(rootView);

        // A read-only admin gets only the base class listeners, and returns before initialized is
        // set.
        if (trackingDisabled)
            return;

        rootView.findViewById(ViewIds.activityTypeRow).setOnClickListener(new View.OnClickListener()
        {
            /** Show the activity types for user selection. */
            public void onClick(final View view)
            {
                if (ensureConnected(true))
                {
                    if (activityTypeValues == null || activityTypeValues.isEmpty())
                        dialogs.showMessage(getActivity(), getString(AdminInfoStrings.noActivityTypesMessage));
                    else
                        showActivityTypeDialog();
                }
            }
        });

        // While tracking is running for this admin, the mileage row only explains why it cannot be
        // edited. Otherwise it opens the mileage editor, which calls back into onMileageEntered.
        if (trackerInstance.isActive(identifier))
        {
            rootView.findViewById(ViewIds.mileageRow).setOnClickListener(new View.OnClickListener()
            {
                /** Show a dialog to explain why mileage cannot be edited. */
                public void onClick(final View view)
                {
                    dialogs.showDialog(getActivity(), getString(AdminInfoStrings.tracking_mileage_title), getString(AdminInfoStrings.tracking_mileage_message));
                }
            });
        }
        else
        {
            rootView.findViewById(ViewIds.mileageRow).setOnClickListener(new MileageClickListener(this, (HaikuActivity) getActivity(), isLocationReadyForCCVisits(), nonPatientAdmin.sharedFields, categoryValues, mileageEnabled));
        }

        initialized = true;
    }

    /**
     * Records the required counts for the new mileage before applying it.
     *
     * @param mileage New mileage value
     * @param startTime Value from visit start time field
     * @param endTime Value from visit end time field
     * @param selectedActivity Activity selected from drop-down
     */
    @Override
    public void onMileageEntered(final String mileage, final String startTime, final String endTime, final GenericCategoryEntity selectedActivity)
    {
        // Counts with the proposed mileage. An empty string counts as missing; a non-numeric
        // string makes parseDouble throw NumberFormatException.
        final int requiredCount = countRequired(TimeAction.None, TimeAction.None, TextUtils.isEmpty(mileage) ? null : Double.valueOf(Double.parseDouble(mileage)));

        if (!flowsheetsSession.saveActivity(identifier, requiredCount, nonPatientAdmin.activityType == null ? "" : nonPatientAdmin.activityType.Title, getEpicSettings().getUserID()))
        {
            showConflictError();
            return;
        }
        else
        {
            nonPatientAdmin.adminIsPending = requiredCount > 0 ? true : false;
        }

        // The base class applies the mileage only after the session has accepted the new count.
        super.onMileageEntered(mileage, startTime, endTime, selectedActivity);
    }

    protected boolean showWarnings(final String[] warnings)
    {
        // Null or empty warnings show nothing and return false, so handleErrors parks no edits.
        if (warnings == null || warnings.length == 0)
            return false;

        final StringBuilder warningMessage = new StringBuilder();

        // insufficientMileage is a one-shot flag that is cleared here. The zero-mileage notice leads with
        // the unit, and each warning follows on its own bulleted line, for example a bullet with
        // the zero-mileage text in miles, then bullets A and B.
        if (insufficientMileage)
        {
            insufficientMileage = false;

            if (mileageEnabled)
                warningMessage.append(String.format("\u2022 %s", String.format(getString(AdminInfoStrings.mileage_not_tracked_format), getString(AdminInfoStrings.kilometers))));
            else
                warningMessage.append(String.format("\u2022 %s", String.format(getString(AdminInfoStrings.mileage_not_tracked_format), getString(AdminInfoStrings.miles))));

            for (final String w : warnings)
                warningMessage.append(String.format("\n\u2022 %s", w));
        }
        else
        {
            // Without the zero-mileage notice, a single warning is shown bare. Several warnings
            // are bulleted and joined by newlines.
            if (warnings.length == 1)
            {
                warningMessage.append(warnings[0]);
            }
            else if (warnings.length > 1)
            {
                for (final String w : warnings)
                {
                    if (warningMessage.length() > 0)
                        warningMessage.append("\n");

                    warningMessage.append(String.format("\u2022 %s", w));
                }
            }
        }

        // Returns true only when the user is offered the choice to keep the changes.
        return showOverlapDialog(warningMessage.toString());
    }

    protected boolean showErrorMessage(final String error)
    {
        // A duration of 0 is a short toast. Returning false tells handleErrors that no
        // keep-or-discard prompt is open.
        dialogs.showToast(getActivity(), error, 0);
        return false;
    }

    /**
     * Set up and retain a tracking intent for later use.
     *
     * @return The tracking intent
     */
    @Override
    protected Intent createTrackingIntent()
    {
        // The intent is built once and cached. Its extras therefore keep the values from the first
        // call, including the activity title.
        if (trackingIntent != null)
            return trackingIntent;

        trackingIntent = new Intent(getContext(), LocationService.class);

        final Bundle bundle = new Bundle();
        bundle.putBoolean("isEncounter", false);
        bundle.putString("adminUUID", identifier.adminUUID);
        bundle.putSerializable("adminDate", identifier.date);
        bundle.putString("adminEmpID", identifier.empID);
        // A missing activity type sends an empty title instead of null.
        bundle.putString("activityTypeTitle", nonPatientAdmin.activityType == null ? "" : nonPatientAdmin.activityType.Title);
        bundle.putString("loginId", getEpicSettings().getLoginID());
        bundle.putString("loginName", getEpicSettings().getUserName());
        bundle.putString("accuracyThreshold", getEpicSettings().getSetting("UserAdminSettings_AccuracyThreshold"));
        bundle.putBoolean("saveAllCoordinates", AdminInfoDates.getSettingFlag("UserAdminSettings_SaveAllCoordinates", getEpicSettings()));
        bundle.putBoolean("canSaveCoordinates", extraTrackingAllowed);

        trackingIntent.putExtras(bundle);
        return trackingIntent;
    }

    /**
     * Handle errors and warnings. Sets up a duplicate entity in case the user prefers to keep his invalid changes
     * when prompted, as well as applying the authoritative entity.
     * <p>
     * @return Whether or not an error or warning is being presented.
     */
    protected boolean handleErrors(final String error, final String[] warnings)
    {
        // For a read-only admin, messages are shown but nothing is rolled back or parked.
        if (trackingDisabled)
        {
            if (!TextUtils.isEmpty(error))
                return showErrorMessage(error);
            else if (warnings != null && warnings.length > 0)
                return showWarnings(warnings);
            else
                return false;
        }

        final boolean displayed;

        if (!TextUtils.isEmpty(error))
            displayed = showErrorMessage(error);
        else if (warnings != null && warnings.length > 0)
            displayed = showWarnings(warnings);
        else
            displayed = false;

        // Fall back to the authoritative entity, keeping the user's changes aside.
        if (authoritativeEntity != null)
        {
            // Edits are parked only when a prompt that allows keeping them is showing. A toast or
            // a discard-only dialog leaves pendingEntity empty.
            if (displayed)
            {
                // Store a copy of the modified fields in case the user keeps them.
                pendingEntity = (NonPatientAdminInfoEntity) currentEntity.copy();
                pendingEntity.errorMessage = null;
                pendingEntity.warnings = null;
                pendingAdmin = (NonPatientAdminEntity) nonPatientAdmin.copy();
            }

            // The messages are cleared on the authoritative copy, so restoring from it never
            // replays an old error or warning.
            authoritativeEntity.errorMessage = null;
            authoritativeEntity.warnings = null;
            currentEntity = (NonPatientAdminInfoEntity) authoritativeEntity.copy();
            nonPatientAdmin = (NonPatientAdminEntity) authoritativeEntity.nonPatientAdminEntity.copy();
            adminInfo = nonPatientAdmin.sharedFields;

            BusyIndicator.hide(this);
            resourceOk = false;
            // Returns true whenever an authoritative entity exists, even if nothing was displayed.
            // handleUpdate then does not apply the incoming entity.
            return true;
        }

        // On first load there is no authoritative copy yet. handleUpdate then applies the incoming
        // entity despite its error.
        return false;
    }

    /**
     * Handle a save request for a particular field. The entity is updated so the associated dirty field is set.
     *
     * @param fieldName The name of the field to save
     */
    @Override
    protected void saveField(final String fieldName, final boolean updated)
    {
        // Unknown names fall through to default and change nothing. updated false clears the
        // matching dirty flag.
        switch (fieldName)
        {
            case "PREPOSTTIMEKEY":
                currentEntity.dirtyFieldsEntity.prePostTime = updated;
                break;
            case "MILEAGE":
                currentEntity.dirtyFieldsEntity.mileage = updated;
                break;
            case "COMMENTSKEY":
                currentEntity.dirtyFieldsEntity.comments = updated;
                break;
            case "ACTIVITYTYPEKEY":
                currentEntity.dirtyFieldsEntity.activityType = updated;
                break;
            case "VISITSTARTKEY":
                currentEntity.dirtyFieldsEntity.visitStartTime = updated;
                break;
            case "VISITENDKEY":
                currentEntity.dirtyFieldsEntity.visitEndTime = updated;
                break;
            case "DRIVESTARTKEY":
                currentEntity.dirtyFieldsEntity.drivingStartTime = updated;
                break;
            case "DRIVEENDKEY":
                currentEntity.dirtyFieldsEntity.drivingEndTime = updated;
                break;
            case "MILEAGEOVERRIDEREASON":
                currentEntity.dirtyFieldsEntity.mileageOverrideReason = updated;
                break;
            case "TRACKEDMILEAGEKEY":
                currentEntity.dirtyFieldsEntity.trackedMileage = updated;
                break;
            case "OVERRIDECOMMENTKEY":
                currentEntity.dirtyFieldsEntity.overrideComment = updated;
                break;
            default:
                break;
        }
    }

    /**
     * Restores the authoritative entity without presenting any errors or warnings.
     */
    @Override
    protected void reloadData()
    {
        // With no message, only the rollback takes place. currentEntity and nonPatientAdmin become
        // fresh copies of the authoritative entity, if one exists.
        handleErrors(null, null);
    }

    /**
     * Marks tracking as active and rebinds the mileage views.
     */
    @Override
    protected void onTrackingStarted()
    {
        // Rebinding with tracking true lets the mileage views show the active tracking state at
        // once.
        trackingActive = true;
        binder.bindMileage(adminInfo, settings.activityMileageRequired, true, CCVisitTrackingAllowed);
    }

    /**
     * Shows the given warnings. Unless overlapping times are disallowed, the user may keep the changes.
     *
     * @return Whether the user may keep the changes
     */
    protected boolean showOverlapDialog(final String errorMsg)
    {
        // When overlaps are allowed, the user chooses between keepChangesListener and
        // commitListener. When they are disallowed, only the discard choice is offered, with an
        // empty second label.
        if (!settings.disallowOverlappingAdminTimes)
        {
            dialogs.showConfirm(getActivity(), keepChangesListener, commitListener, getString(AdminInfoStrings.overlapWarningTitle), errorMsg, getString(AdminInfoStrings.keepChanges), getString(AdminInfoStrings.discardChanges));
            return true;
        }
        else
        {
            dialogs.showConfirm(getActivity(), commitListener, null, getString(AdminInfoStrings.overlapErrorTitle), errorMsg, getString(AdminInfoStrings.discardChanges), "");
            return false;
        }
    }

    /**
     * Drops the pending changes, clears the errors, reloads the resource and records the required counts.
     */
    private void commitPendingChanges()
    {
        pendingEntity = null;
        pendingAdmin = null;

        // Both are null before the first update. In that case only the parked edits are dropped.
        if (nonPatientAdmin != null && currentEntity != null)
        {
            currentEntity.errorMessage = null;
            currentEntity.warnings = null;

            // Invalidation fetches the server's data again, and that data replaces the working
            // state through updated().
            if (ensureConnected(false))
                resourceClient.invalidate();

            final String activityTitle = nonPatientAdmin == null || nonPatientAdmin.activityType == null ? "" : nonPatientAdmin.activityType.Title;
            // The count is recomputed from the restored admin with no pending action. A session
            // refusal is ignored here.
            flowsheetsSession.saveActivity(identifier, countRequired(TimeAction.None, TimeAction.None, nonPatientAdmin.sharedFields.mileage), activityTitle, getEpicSettings().getUserID());
        }
    }

    /**
     * Records the required counts for a new driving start before starting the drive.
     *
     * @param time The driving start time
     */
    @Override
    protected void startDrivingAt(final Date time)
    {
        // The count is taken as if the drive had already started. A session conflict stops the
        // drive from being started.
        final int requiredCount = countRequired(TimeAction.None, TimeAction.SetStart, nonPatientAdmin.sharedFields.mileage);

        if (!flowsheetsSession.saveActivity(identifier, requiredCount, nonPatientAdmin.activityType == null ? "" : nonPatientAdmin.activityType.Title, getEpicSettings().getUserID()))
        {
            showConflictError();
            return;
        }
        else
        {
            nonPatientAdmin.adminIsPending = requiredCount > 0 ? true : false;
        }

        super.startDrivingAt(time);
    }

    @Override
    protected void clearDrivingTimes()
    {
        // The count is taken as if both driving times were already cleared, and the base class
        // clears them only after the session accepts it.
        final int requiredCount = countRequired(TimeAction.None, TimeAction.Clear, nonPatientAdmin.sharedFields.mileage);

        if (!flowsheetsSession.saveActivity(identifier, requiredCount, nonPatientAdmin.activityType == null ? "" : nonPatientAdmin.activityType.Title, getEpicSettings().getUserID()))
        {
            showConflictError();
            return;
        }
        else
        {
            nonPatientAdmin.adminIsPending = requiredCount > 0 ? true : false;
        }

        super.clearDrivingTimes();
    }

    @Override
    protected void clearVisitTimes()
    {
        // Same pattern for visit times: the count assumes they are cleared, and a conflict blocks
        // the clear.
        final int requiredCount = countRequired(TimeAction.Clear, TimeAction.None, nonPatientAdmin.sharedFields.mileage);

        if (!flowsheetsSession.saveActivity(identifier, requiredCount, nonPatientAdmin.activityType == null ? "" : nonPatientAdmin.activityType.Title, getEpicSettings().getUserID()))
        {
            showConflictError();
            return;
        }
        else
        {
            nonPatientAdmin.adminIsPending = requiredCount > 0 ? true : false;
        }

        super.clearVisitTimes();
    }

    @Override
    protected void recordTrackedMileage()
    {
        // The base class records the mileage first, so the count below sees the new value. A
        // session conflict is ignored here.
        super.recordTrackedMileage();

        final int requiredCount = countRequired(TimeAction.None, TimeAction.None, nonPatientAdmin.sharedFields.mileage);

        flowsheetsSession.saveActivity(identifier, requiredCount, nonPatientAdmin.activityType == null ? "" : nonPatientAdmin.activityType.Title, getEpicSettings().getUserID());
        nonPatientAdmin.adminIsPending = requiredCount > 0 ? true : false;
    }

    protected void showConflictError()
    {
        // The message is filled with the conflicting admin's start and end as reported by the
        // session.
        final String msg = getString(AdminInfoStrings.pendingAdminMessageFormat, flowsheetsSession.getConflictStart(), flowsheetsSession.getConflictEnd());
        showConflictDialog(getString(AdminInfoStrings.pendingAdminTitle), msg);
    }

    /**
     * Show a conflict dialog that offers to open the other pending admin.
     *
     * @param title Title of the dialog
     * @param msg Message indicating the particular admin that is in conflict
     */
    protected void showConflictDialog(final String title, final String msg)
    {
        final DialogInterface.OnClickListener none = new android.content.DialogInterface.OnClickListener()
        {
            public void onClick(final DialogInterface dialog, final int which)
            {
            }
        };

        // The open choice switches to the other pending admin through restartIfAllowed. The other
        // button does nothing.
        final DialogInterface.OnClickListener retry = new android.content.DialogInterface.OnClickListener()
        {
            public void onClick(final DialogInterface dialog, final int which)
            {
                restartIfAllowed();
            }
        };

        dialogs.showConfirm(getActivity(), retry, none, title, msg, getString(AdminInfoStrings.openPendingAdmin), getString(AdminInfoStrings.ok));
    }

    @Override
    public void updated(final NonPatientAdminInfoEntity entity, final ResourceStatus status)
    {
        // Null entities and busy statuses are skipped, so only settled results reach handleUpdate.
        if (entity == null)
            return;

        if (status.isBusy())
            return;

        ((HaikuActivity) Objects.requireNonNull(getActivity())).updateBanner(status.getTimestamp());
        handleUpdate(entity);

        // The location alert follows the update, but only while insufficientMileage is still set.
        // showWarnings clears the flag when it reports zero mileage itself.
        if (insufficientMileage)
            showLocationAlert();
    }

    /**
     * Checks whether the activity type, the required times or the required mileage are still missing.
     *
     * @return Whether or not the admin is incomplete
     */
    protected boolean isIncomplete()
    {
        // Checks run in order: activity type, driving times, visit times, then mileage. A blank
        // type value counts as missing.
        final boolean emptyFlow = nonPatientAdmin.activityType == null || TextUtils.isEmpty(nonPatientAdmin.activityType.Value);

        if (emptyFlow)
            return true;

        // A required pair needs its end time. An optional pair counts as incomplete only when it
        // was started and not ended, for example start 08:00 with an empty end.
        if (settings.activityDrivingTimesRequired)
        {
            if (TextUtils.isEmpty(nonPatientAdmin.sharedFields.drivingEndTime))
                return true;
        }
        else if (!TextUtils.isEmpty(nonPatientAdmin.sharedFields.drivingStartTime) && TextUtils.isEmpty(nonPatientAdmin.sharedFields.drivingEndTime))
        {
            return true;
        }

        if (settings.activityTimesRequired)
        {
            if (TextUtils.isEmpty(nonPatientAdmin.sharedFields.visitEndTime))
                return true;
        }
        else if (!TextUtils.isEmpty(nonPatientAdmin.sharedFields.visitStartTime) && TextUtils.isEmpty(nonPatientAdmin.sharedFields.visitEndTime))
        {
            return true;
        }

        return nonPatientAdmin.sharedFields.mileage == null && settings.activityMileageRequired;
    }

    protected void showCompletionMessage()
    {
        if (isIncomplete())
            return;

        // Full completion needs every optional field too, so the completion toast is rarer than
        // passing isIncomplete.
        final boolean complete = nonPatientAdmin.sharedFields.prePostTime != null &&
                !TextUtils.isEmpty(nonPatientAdmin.sharedFields.comments) && !TextUtils.isEmpty(nonPatientAdmin.sharedFields.drivingStartTime) &&
                !TextUtils.isEmpty(nonPatientAdmin.sharedFields.drivingEndTime) && !TextUtils.isEmpty(nonPatientAdmin.sharedFields.visitStartTime) &&
                !TextUtils.isEmpty(nonPatientAdmin.sharedFields.visitEndTime) && nonPatientAdmin.sharedFields.mileage != null;

        // Without full completion, the required-fields toast appears only when the last change
        // affected required values.
        if (complete)
            dialogs.showToast(getActivity(), getString(AdminInfoStrings.all_fields_complete), 0);
        else if (needsRecalc)
            dialogs.showToast(getActivity(), getString(AdminInfoStrings.required_fields_complete), 0);
    }

    /**
     * Attempts to save the current changes without forcing overlapping times.
     *
     * @return whether or not a save was attempted
     */
    @Override
    protected boolean isSaveRequired()
    {
        // Despite the name, this starts the save. Callers treat true as "changes sent" and mark
        // the screen dirty.
        return attemptSave(false);
    }

    /**
     * Whether a change to the given field affects the required values.
     *
     * @param field The changed field
     * @param drivingEnded Whether the driving end time was set along with the field
     * @return true if the required values must be recalculated
     */
    @Override
    protected boolean recalculateMileage(int field, final boolean drivingEnded)
    {
        // For example, a visit start that also ended the drive, with visit times not required, is
        // handled as driveEndRequest and returns true.
        if (drivingEnded && !settings.activityTimesRequired)
            field = driveEndRequest;

        if (field == mileageRequest && settings.activityMileageRequired)
            return true;

        if (field == visitStartRequest && settings.activityTimesRequired)
            return true;

        if (field == driveStartRequest && settings.activityDrivingTimesRequired)
            return true;

        // End fields and forced recalculation always return true. Start and mileage fields return
        // true only when their value is required.
        return field == unusedRequestTwo || field == visitEndRequest || field == driveEndRequest;
    }

    /**
     * Applies an entity from the server unless its errors or warnings are being handled instead.
     *
     * @param entity The updated data from the server
     */
    private void handleUpdate(final NonPatientAdminInfoEntity entity)
    {
        // A null readOnly counts as false. The model's flag can also make the admin read-only.
        trackingDisabled = entity.readOnly != null && entity.readOnly || model.isReadOnly();

        // A clean entity is applied directly. Otherwise handleErrors decides, and the entity is
        // applied only when it returns false, such as on first load.
        if (TextUtils.isEmpty(entity.errorMessage) && (entity.warnings == null || entity.warnings.length <= 0) || !handleErrors(entity.errorMessage, entity.warnings))
        {
            currentEntity = entity;
            // currentEntity is the received object itself, while the authoritative and working
            // admin are copies. This keeps edits apart from the rollback source.
            authoritativeEntity = (NonPatientAdminInfoEntity) entity.copy();
            nonPatientAdmin = (NonPatientAdminEntity) entity.nonPatientAdminEntity.copy();
            adminInfo = nonPatientAdmin.sharedFields;
            populateViews();
            // Shows the entity's error text in the binder. This matters when an error is applied
            // on first load.
            binder.showError(entity.errorMessage);

            // dirty is set only by a started save. The completion message therefore appears once
            // per saved change, and then needsRecalc is reset.
            if (dirty)
            {
                dirty = false;
                showCompletionMessage();
                needsRecalc = false;
            }
        }
    }

    /**
     * No extra work is done on return from location settings, although populateViews still calls
     * this.
     */
    @Override
    protected void onLocationSettingsReturned()
    {
    }

    @Override
    protected void updateTrackingState()
    {
    }
}
