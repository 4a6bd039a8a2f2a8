/*
 * Displays and edits the visit administration record of the current patient encounter: driving and
 * visit start and end times, mileage, type of service, address and phone. Data arrives through the
 * resource client delegate callback updated. That callback keeps the delivered entity as the
 * working entity, keeps a saved snapshot and an editable visit copy, then binds the view model and
 * click listeners. Edits go through setTime or setTypeOfService, which mark dirty fields and call
 * isSaveRequired to push the working entity back with put; the next updated call validates and
 * reports completeness. Queued NFC tag scans from the host's scan session are replayed by
 * processPendingTags once a location is available or waiting times out, and each scan starts or
 * ends the visit.
 */
package com.brivitra.clinical.admininfo;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.clinical.admininfo.binding.VisitAdminBinder;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.model.IRoverContext;
import com.brivitra.haiku.android.solberen.PatientContext;
import com.brivitra.haiku.android.infrastructure.Encounter;
import com.brivitra.haiku.android.infrastructure.activities.MessageDisplay;
import com.brivitra.haiku.android.infrastructure.dialogs.AlertDialogFragment;
import com.brivitra.haiku.android.infrastructure.dialogs.BusyIndicator;
import com.brivitra.haiku.android.text.IntentFactory;
import com.brivitra.haiku.communication.model.HaikuCapability;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.haiku.resources.admininfo.AddressEntity;
import com.brivitra.haiku.resources.admininfo.AdminInfoEntity;
import com.brivitra.haiku.resources.admininfo.AdminInfoIdentifier;
import com.brivitra.haiku.resources.admininfo.AdminInfoSharedEntity;
import com.brivitra.haiku.resources.admininfo.PhoneEntity;
import com.brivitra.haiku.resources.admininfo.VisitAdminEntity;
import com.brivitra.haiku.resources.audit.AuditEventType;
import com.brivitra.haiku.resources.common.entity.GenericCategoryEntity;
import com.brivitra.haiku.resources.infrastructure.patientcontext.EncounterIdentifier;
import com.brivitra.location.LocationService;
import com.brivitra.location.LocationTracker;
import com.brivitra.model.CategoryValue;
import com.brivitra.nfc.AssignNfcTagActivity;
import com.brivitra.nfc.NfcEventListener;
import com.brivitra.nfc.NfcTagAssigner;
import com.brivitra.nfc.NfcUtils;
import com.brivitra.rover.R;
import com.brivitra.switchboard.resources.ResourceClient;
import com.brivitra.switchboard.resources.ResourceClientDelegate;
import com.brivitra.switchboard.resources.ResourceStatus;
import com.brivitra.util.AccessLevel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Shows the visit admin info of an encounter and allows updating it.
 */
public class VisitAdminInfoFragment extends AdminInfoBaseFragment implements ResourceClientDelegate<AdminInfoEntity>, NfcEventListener {

    /**
     * Entity last delivered by the resource client and sent back on save; its dirtyFieldsEntity
     * flags record which fields changed. trySaveVisit replaces its visitAdminEntity and
     * typeOfService just before put.
     */
    private AdminInfoEntity workingEntity;
    /**
     * Copy of the last successfully loaded entity, used by handleLoadError to roll the working
     * state back when a load reports an error.
     */
    private AdminInfoEntity savedEntity;
    /**
     * Editable copy of the visit record; every time edit writes into its sharedFields, and
     * adminInfo in the base class points at those same sharedFields.
     */
    private VisitAdminEntity visitAdmin;
    /**
     * Client for this patient and encounter's admin info; its delegate is set in onResume and
     * cleared in onPause, so updated only arrives while the fragment is resumed.
     */
    private ResourceClient<AdminInfoEntity> resourceClient;

    /**
     * Binder that owns the visit views; it is rebound after each load and after every applied tag
     * scan.
     */
    private VisitAdminBinder viewModel;

    private AddressEntity address;
    private PhoneEntity phone;

    /**
     * Currently selected type of service, null after the user clears it; it reaches workingEntity
     * only in trySaveVisit.
     */
    private GenericCategoryEntity typeOfService;
    /**
     * Type of service flagged by the server; choosing a type with the same Value asks for
     * confirmation first.
     */
    private GenericCategoryEntity erroneousTypeOfService;
    /**
     * Only meaningful when supportsPrePostTime is set; both come from entity.homeCare in updated
     * and gate the type of service picker and its validation.
     */
    private boolean homeCare;
    /**
     * True while applyScannedTag runs; it stops logVisitVerification from recording a second scan
     * for the same event and makes showTimeError offer only a confirm button.
     */
    private boolean tagScanInProgress;

    /**
     * Reader taken from the host activity; this fragment registers itself as its listener in
     * onResume or lazily in applyScannedTag, and detaches in onStop.
     */
    private NfcTagAssigner nfcReader;

    /**
     * Whether NFC is switched on at device level, refreshed in updateNfcUi; nfcEnabled below is
     * whether the user may assign tags, set once in onCreateView.
     */
    private boolean nfcAvailable;
    private boolean nfcEnabled;

    /**
     * Patient and encounter keys read from the host activity in onCreateView; also used for audit
     * events, the tracking intent and tag assignment.
     */
    private String patientId;
    private String patientName;
    private String encounterDate;
    private Intent locationIntent;
    private EncounterIdentifier encounterId;

    /**
     * URL passed in the fragment arguments under "URL"; updateTrackingState opens it once tracking
     * state is known, then clears it here and in the arguments so it opens only once.
     */
    private String pendingUrl;

    /**
     * Each audit event is logged at most once per fragment instance.
     */
    private boolean timeLogViewLogged;
    private boolean timeLogEditLogged;

    /**
     * Picker entries built from the server's allowed types; showTypeOfServicePicker may append the
     * current selection when it is not among them.
     */
    private ArrayList<CategoryValue> allowedTypes;
    /**
     * Non-null while a delayed tag-processing run is pending, which keeps processPendingTags from
     * scheduling a second run.
     */
    private Handler retryHandler;

    /**
     * Fragment-local tracker that supplies getLocation; it is updated and started after location
     * settings return and stopped in onStop or on permission denial.
     */
    LocationTracker locationTracker2;

    /**
     * Dial the stored phone number.
     */
    private void dialPhone() {
        // An empty or null stored number gives a short toast instead of a dial intent.
        String number = phone.storedNumber;
        if (TextUtils.isEmpty(number)) {
            dialogs.showToast(getActivity(), getString(AdminInfoStrings.phone_number_missing), Toast.LENGTH_SHORT);
        } else {
            // The tel: prefix turns the raw number into a URI the dialer accepts; if no app
            // handles the intent, ActivityNotFoundException is caught and a message shown.
            String phoneNumber = "tel:" + number;
            Intent intent = IntentFactory.createDialIntent(getActivity(), phoneNumber);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ae) {
                dialogs.showMessage(getActivity(), getString(AdminInfoStrings.no_phone_app));
            }
        }
    }

    /**
     * Process tags that still aren't assigned to events after getting location.
     */
    private void processPendingTags() {
        // Returns early before onResume has attached the scan session, or when no scans are
        // queued.
        if (resourceManager == null) {
            return;
        }

        final ArrayList<String> tags = resourceManager.getScanTags();
        if (tags.isEmpty()) {
            return;
        }

        // When location permission is missing and was never asked for while mileage tracking is
        // allowed, queued scans are discarded rather than applied.
        if (!hasLocationPermission() && !permissionRequested && mileageTrackingAllowed) {
            resourceManager.clearScanTags();
            return;
        }

        // Only one retry loop runs at a time; whichever final runnable finishes resets
        // retryHandler to null.
        if (retryHandler == null) {
            // The busy indicator stays registered for the whole wait and is unregistered by
            // recordTag or testOnly.
            BusyIndicator.register(this);
            final VisitAdminInfoFragment self = this;
            retryHandler = new Handler();

            retryHandler.postDelayed(new Runnable() {

                private int attempts = 0;

                @Override
                public void run() {

                    // Retries every 500 ms without limit while instance state is saved, or while
                    // no location exists yet but permission and mileage tracking could produce
                    // one, for at most 10 retries. The first check runs at 500 ms and the last
                    // location wait ends about 5.5 seconds after the call.
                    boolean needsRetry = stateSaved
                            || (attempts < 10
                            && getLocation() == null
                            && hasLocationPermission()
                            && mileageTrackingAllowed);
                    if (needsRetry) {
                        // try again
                        attempts++;
                        retryHandler.postDelayed(this, 500);
                    } else {
                        // Applies each non-empty tag as a visit start or end, records the returned
                        // event id unless it is -1, then clears the queue and flushes once for all
                        // tags.
                        Runnable recordTag = new Runnable() {
                            @Override
                            public void run() {
                                for (String tag : tags) {
                                    if (!TextUtils.isEmpty(tag)) {
                                        int eventType = applyScannedTag(tag);
                                        if (eventType != -1) {
                                            resourceManager.recordScan(eventType);
                                        }
                                    }
                                }

                                // since these are now in past, there is no point keeping them around
                                resourceManager.clearScanTags();

                                // Scans are flushed once after the whole batch, not per tag.
                                resourceManager.flushScans();

                                BusyIndicator.unregister(self);
                                retryHandler = null;
                            }
                        };

                        // Skip path: when the user declines to wait for a location, the queued
                        // tags are dropped without being applied.
                        Runnable testOnly = new Runnable() {
                            @Override
                            public void run() {
                                resourceManager.clearScanTags();

                                BusyIndicator.unregister(self);
                                retryHandler = null;
                            }
                        };

                        // runWithLocation runs recordTag at once when a location exists or mileage
                        // tracking is off; otherwise the location prompt decides which runnable
                        // runs.
                        runWithLocation(recordTag, testOnly);
                    }
                }
            }, 500);
        }
    }


    /**
     * Check to see if the new type of service is the same as the erroneous type of service.
     *
     * @param newService New type of service
     * @return <code>true</code> if both are the same, otherwise <code>false</code>
     */
    private boolean isSameTypeOfService(GenericCategoryEntity newService) {
        // Both entities and both Values must be non-empty, so two missing Values count as
        // different and no confirmation is asked.
        boolean same = (newService != null && erroneousTypeOfService != null) &&
                (!TextUtils.isEmpty(newService.Value) && !TextUtils.isEmpty(erroneousTypeOfService.Value)) &&
                newService.Value.equals(erroneousTypeOfService.Value);
        return same;
    }


    /**
     * Open a maps application for the given address.
     *
     * @param url          The address to navigate to
     * @param isCoordinate True to use the query as given, false to URL-encode it
     */
    private void openMap(String url, boolean isCoordinate) {
        // Coordinates go into the query unchanged while free text is URL-encoded, e.g. "a b"
        // becomes "a%20b", giving geo:0,0?q=a%20b, a search query with no fixed centre.
        String query = isCoordinate ? url : Uri.encode(url);
        Uri geoLocation = Uri.parse("geo:0,0?q=" + query);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(geoLocation);

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ae) {
            dialogs.showMessage(getActivity(), getString(AdminInfoStrings.no_maps_app));
        }
    }

    /**
     * Always builds the list on the first load; on later loads it rebuilds only when the NewLctID
     * preference holds a value, and removes that value so the rebuild happens once per stored
     * value.
     */
    private void storeAllowedTypes(List<GenericCategoryEntity> types) {
        if (allowedTypes != null) {
            SharedPreferences Pref = getContext().getSharedPreferences("AdminInfoPreferences",getContext().MODE_PRIVATE);
            String lctId = Pref.getString("NewLctID","");
            if(lctId.isEmpty()){
                return;
            }
            else {
                Pref.edit().remove("NewLctID").apply();
            }
        }
        // Each server entry is copied field by field into a CategoryValue, the form the picker
        // compares with contains and indexOf.
        allowedTypes = new ArrayList<>();
        for (GenericCategoryEntity type : types) {
            CategoryValue value = new CategoryValue();
            value.setTitle(type.Title);
            value.setValue(type.Value);
            value.setAbbreviation(type.Abbreviation);
            allowedTypes.add(value);
        }
    }

    /**
     * Log time view audit event.
     */
    private void logTimeLogView() {
        // Needs both patient id and encounter date; until both are known nothing is logged and the
        // flag stays false, so a later load tries again.
        if (!timeLogViewLogged && !TextUtils.isEmpty(patientId) && !TextUtils.isEmpty(encounterDate)) {
            getHaikuApplication().auditEvent(AuditEventType.TimeLogView, patientId, encounterDate, null);
            timeLogViewLogged = true;
        }
    }

    /**
     * Log time edit audit event.
     */
    private void logTimeLogEdit() {
        if (!timeLogEditLogged && !TextUtils.isEmpty(patientId) && !TextUtils.isEmpty(encounterDate)) {
            // featureEnabled is set by trySaveVisit when a save is sent, so the edit event, logged
            // from onPause, needs at least one save first.
            if (featureEnabled) {
                getHaikuApplication().auditEvent(AuditEventType.TimeLogEdit, patientId, encounterDate, null);
                timeLogEditLogged = true;
            }
        }
    }

    /**
     * Open driving time or open an address depending on mile tracking and settings.
     *
     * @param url          Address to open for mapping, if any
     * @param queryUpdate  update field to true to allow updating driving start time
     */
    private void openAddressOrDriving(final String url, final boolean queryUpdate) {
        // An empty address gives a toast and opens nothing.
        if (TextUtils.isEmpty(url)) {
            dialogs.showToast(getActivity(), getString(AdminInfoStrings.address_missing), Toast.LENGTH_SHORT);
            return;
        }

        // Four cases: live tracking is on, no driving times exist yet, driving started but not
        // ended, or anything else, which just opens the map.
        if (trackingActive) {
            // While tracking, a request to update driving start only shows a warning with the
            // distance unit; a plain address tap still opens the map.
            if (queryUpdate) {
                String warningMessage = String.format(getString(AdminInfoStrings.tracking_driving_warning), getString(mileageEnabled ? AdminInfoStrings.kilometers : AdminInfoStrings.miles));
                dialogs.showDialog(getActivity(), getString(AdminInfoStrings.tracking_driving_title), warningMessage);
            } else {
                openMap(url, false);
            }
        } else if (!trackingDisabled && TextUtils.isEmpty(visitAdmin.sharedFields.drivingStartTime) &&
                TextUtils.isEmpty(visitAdmin.sharedFields.drivingEndTime) && ensureConnected(false)) {
            // check the driving start time against the other times before opening the maps application
            visitAdmin.sharedFields.drivingStartTime = AdminInfoDates.format(AdminInfoDates.now());
            // Driving start was set to now only to test it against the empty driving end and the
            // visit times; it is reset to null on both branches, so only startDrivingAt or the
            // dialog commits a start. When the check fails and the windows do not overlap, a
            // request to update starts driving at once, otherwise the user is asked.
            if (!AdminInfoDates.isValidRange(AdminInfoDates.parse(visitAdmin.sharedFields.drivingStartTime),
                    AdminInfoDates.parse(visitAdmin.sharedFields.drivingEndTime)) &&
                    !AdminInfoDates.overlaps(AdminInfoDates.parse(visitAdmin.sharedFields.visitStartTime),
                            AdminInfoDates.parse(visitAdmin.sharedFields.visitEndTime),
                            AdminInfoDates.parse(visitAdmin.sharedFields.drivingStartTime),
                            AdminInfoDates.parse(visitAdmin.sharedFields.drivingEndTime))) {
                visitAdmin.sharedFields.drivingStartTime = null;
                if (queryUpdate) {
                    startDrivingAt(AdminInfoDates.now());
                    openMap(url, true);
                } else {
                    showOverrideDialog(url, false);
                }
            } else {
                visitAdmin.sharedFields.drivingStartTime = null;
                openMap(url, queryUpdate);
            }
        } else if (!TextUtils.isEmpty(visitAdmin.sharedFields.drivingStartTime) &&
                TextUtils.isEmpty(visitAdmin.sharedFields.drivingEndTime) &&
                queryUpdate) {
            showOverrideDialog(url, true);
        } else {
            openMap(url, queryUpdate);
        }
    }

    /**
     * Handle "apply" (start/stop) click events from scanning a tag.
     *
     * @param nfcTagId tag ID of the scanned tag.
     * @return Event type ID that correlates to the event the tag was tied to.
     */
    private int applyScannedTag(final String nfcTagId) {
        // The flag is raised first so logVisitVerification inside setTime skips its own recording;
        // the caller records the returned id instead. Both return paths reset it.
        tagScanInProgress = true;
        // Fetched here when not yet set by casting the host activity, and this fragment becomes
        // the reader's listener.
        if (nfcReader == null) {
            nfcReader = ((RoverPatientActivity) getActivity()).getNfcReader();
            nfcReader.attachListener(this);
        }
        // Read-only encounters refuse scans and return -1, which processPendingTags treats as
        // nothing to record.
        if (trackingDisabled) {
            dialogs.showMessage(getActivity(), getString(AdminInfoStrings.tag_scan_read_only));
            tagScanInProgress = false;
            return -1;
        }
        Date now = AdminInfoDates.now();
        // The id starts as 1 for a visit start; -1 means setTime rejected the time, 2 is returned
        // for a visit end and 99 for a scan after the visit already ended.
        int eventId = 1;

        // No visit start yet, so the scan starts the visit; both branches call setTime the same
        // way and differ only in the message chosen when driving was open.
        if (TextUtils.isEmpty(visitAdmin.sharedFields.visitStartTime)) {
            // start visit time
            if (TextUtils.isEmpty(visitAdmin.sharedFields.drivingEndTime) &&
                    !TextUtils.isEmpty(visitAdmin.sharedFields.drivingStartTime)) {
                if (!setTime(visitStartRequest, now, true)) {
                    eventId = -1;
                } else {
                    // setTime may have closed driving with the visit start time, so this re-check
                    // picks the message: still empty gives the visit started message, filled gives
                    // visit started and driving ended.
                    if (TextUtils.isEmpty(visitAdmin.sharedFields.drivingEndTime))
                        dialogs.showMessage(getActivity(), getDrivingMessage());
                    else
                        dialogs.showMessage(getActivity(), getString(AdminInfoStrings.visit_started_driving_ended));
                }
            } else
            {
                if (!setTime(visitStartRequest, now, true)) {
                    eventId = -1;
                } else {
                    dialogs.showMessage(getActivity(), getDrivingMessage());
                }
            }
        } else {
            // stop visit time
            if (!TextUtils.isEmpty(visitAdmin.sharedFields.visitEndTime)) {
                eventId = 99;
                dialogs.showMessage(getActivity(), getString(AdminInfoStrings.visit_already_ended));
            } else {
                if (setTime(visitEndRequest, now, true)) {
                    eventId = 2;
                    dialogs.showMessage(getActivity(), getVisitLabel());
                } else
                    eventId = -1;
            }
        }

        // refresh the bound visit data
        viewModel.bindVisitAdmin(visitAdmin, settings);

        tagScanInProgress = false;
        return eventId;
    }


    /**
     * Asks whether to set the driving start time before opening the map.
     */
    private void showOverrideDialog(final String queryUrl, final boolean queryUpdate) {
        // Title and message depend on whether driving is already in progress (queryUpdate true) or
        // not started.
        AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
        if (!queryUpdate) {
            dialog.setTitle(getString(AdminInfoStrings.start_driving_title));
            dialog.setMessage(getString(AdminInfoStrings.start_driving_message));
        } else {
            dialog.setTitle(getString(AdminInfoStrings.driving_in_progress_title));
            dialog.setMessage(getString(AdminInfoStrings.driving_in_progress_message));
        }

        // Outside touches are ignored so the map opens only through one of the two buttons.
        dialog.setCanceledOnTouchOutside(false);

        // Confirm starts driving at the moment of the click, not when the dialog appeared, then
        // opens the map; skip opens the map without touching driving times.
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(AdminInfoStrings.override_dialog_confirm),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startDrivingAt(AdminInfoDates.now());
                        openMap(queryUrl, queryUpdate);
                    }
                }
        );

        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(AdminInfoStrings.override_dialog_skip),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        openMap(queryUrl, queryUpdate);
                    }
                }
        );
        dialog.show();
    }

    /**
     * Asks before accepting a type that matches the server's erroneous type; confirming applies it
     * exactly as setTypeOfService does, cancel keeps the previous type.
     */
    private void confirmTypeOfService(final GenericCategoryEntity newTypeOfService) {
        AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
        dialog.setTitle(getString(AdminInfoStrings.erroneous_service_title));
        dialog.setMessage(getString(AdminInfoStrings.erroneous_service_message));
        dialog.setCanceledOnTouchOutside(false);

        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(AdminInfoStrings.confirm),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        typeOfService = newTypeOfService;
                        workingEntity.dirtyFieldsEntity.typeOfService = true;

                        if (isSaveRequired()) {
                            dirty = true;

                            boolean result = recalculateMileage(unusedRequest, false);
                            needsRecalc |= result;
                        }

                        dialog.dismiss();
                    }
                }
        );

        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(AdminInfoStrings.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                    }
                }
        );
        dialog.show();
    }


    private void showTypeOfServicePicker() {


        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());


        // current stays empty when no type is set; the checked index below then comes from indexOf
        // on that empty value.
        CategoryValue current = new CategoryValue();
        if (typeOfService != null && !TextUtils.isEmpty(typeOfService.Value)) {
            current.setAbbreviation(typeOfService.Abbreviation);
            current.setTitle(typeOfService.Title);
            current.setValue(typeOfService.Value);
            // Appending a current selection missing from the allowed list lets it be shown
            // checked; the list keeps it for later pickers too.
            if (!allowedTypes.contains(current)) {
                allowedTypes.add(current);
            }
        }


        String[] items = new String[allowedTypes.size()];
        for (int i = 0; i < items.length; i++) {
            CategoryValue cat = allowedTypes.get(i);
            items[i] = cat.getTitle();
        }
        // A null item listener means taps only move the check mark; the choice is read when OK is
        // pressed.
        builder.setSingleChoiceItems(items, allowedTypes.indexOf(current), null);


        builder.setPositiveButton(getString(AdminInfoStrings.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // the user clicked OK
                final AlertDialog dlg = (AlertDialog) dialog;
                ListView listView = dlg.getListView();
                // getCheckedItemPosition gives -1 when nothing is checked, so OK without a choice
                // changes nothing.
                int position = listView.getCheckedItemPosition();
                if (position >= 0) {
                    CategoryValue selected = allowedTypes.get(position);
                    setTypeOfService(selected);
                }
            }
        });
        builder.setNegativeButton(getString(AdminInfoStrings.cancel), null); // we don't want to do anything
        // Clear sets the type to null, which still marks the field dirty and triggers a save.
        builder.setNeutralButton(getString(AdminInfoStrings.clear), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // the user clicked CLEAR
                setTypeOfService(null);
            }
        });

        builder.setTitle(getString(AdminInfoStrings.type_of_service_title));

        Dialog dialog = builder.create();

        // keep the dialog if events occur outside of it (screen rotation, clicking in edittext, etc).
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }

    /**
     * Ids 3 and 4 come from setTime for visit start and end; they are dropped when settings exist
     * and lack the verification capability, and recorded when settings are null.
     */
    private void logVisitVerification(int eventId) {

        // visit start and end events are only logged when the capability allows it
        if (eventId == 3 || eventId == 4) {
            if (getEpicSettings() != null && !getEpicSettings().hasCapability(HaikuCapability.CAN_LOG_VISIT_VERIFICATION_EVENTS)) {
                return;
            }
        }

        // During a tag scan nothing is recorded here because processPendingTags records the scan's
        // own id; each recorded event is flushed at once.
        if (!tagScanInProgress && resourceManager != null) {
            resourceManager.recordScan(eventId);
            resourceManager.flushScans();
        }
    }

    /**
     * Copy shared fields if needed.
     */
    private void copyVisitShared(AdminInfoEntity result) {
        // Payloads that carry the times only on visitAdminEntity itself get sharedFields built
        // from those values, so the rest of the class can always read sharedFields; existing
        // sharedFields are left alone.
        if (result != null) {
            if (result.visitAdminEntity != null && result.visitAdminEntity.sharedFields == null) {
                result.visitAdminEntity.sharedFields = new AdminInfoSharedEntity();
                result.visitAdminEntity.sharedFields.visitStartTime = result.visitAdminEntity.visitStartTime;
                result.visitAdminEntity.sharedFields.visitEndTime = result.visitAdminEntity.visitEndTime;
                result.visitAdminEntity.sharedFields.drivingStartTime = result.visitAdminEntity.drivingStartTime;
                result.visitAdminEntity.sharedFields.drivingEndTime = result.visitAdminEntity.drivingEndTime;
                result.visitAdminEntity.sharedFields.mileage = result.visitAdminEntity.mileage;
                result.visitAdminEntity.sharedFields.prePostTime = result.visitAdminEntity.prePostTime;
                result.visitAdminEntity.sharedFields.comments = result.visitAdminEntity.comments;
                result.visitAdminEntity.sharedFields.calculatedMileage = result.visitAdminEntity.calculatedMileage;
                result.visitAdminEntity.sharedFields.mileageOverrideReason = result.visitAdminEntity.mileageOverrideReason;
                result.visitAdminEntity.sharedFields.overrideComment = result.visitAdminEntity.overrideComment;
            }
        }
    }

    /**
     * Update the visit NFC components.
     */
    private void updateNfcUi() {
        // The contact row is hidden when there is no reader, or when the user may not assign tags
        // and none are assigned.
        if (nfcReader == null || (!nfcEnabled && !nfcReader.hasAssignedTags())) {
            viewModel.setContactVisibility(View.GONE);
        } else {
            viewModel.setContactVisibility(View.VISIBLE);

            // With device NFC switched off the row stays visible but disabled, showing the
            // disabled text.
            nfcAvailable = NfcUtils.isNfcEnabled(this.getContext());
            if (!nfcAvailable) {
                viewModel.setContactText(getString(AdminInfoStrings.nfc_disabled));
                viewModel.disableContact();
            } else {
                viewModel.enableContact();
                // Text priority: assigned tags first, then the assign prompt when the user may
                // assign and the record is editable, then the default text.
                String text = getString(AdminInfoStrings.nfc_tag_default);
                if (nfcReader.hasAssignedTags()) {
                    text = getString(AdminInfoStrings.nfc_tags_assigned);
                } else if (nfcEnabled && !trackingDisabled) {
                    text = getString(AdminInfoStrings.nfc_tag_assign);
                }
                viewModel.setContactText(text);
                if (trackingDisabled) {
                    viewModel.disableContact();
                }
            }
        }
    }

    /**
     * Rebuilds a GenericCategoryEntity from the picker's CategoryValue, with null clearing the
     * type. A match with the erroneous type hands off to confirmTypeOfService and returns without
     * marking anything.
     */
    private void setTypeOfService(CategoryValue selected) {
        if (selected != null) {

            GenericCategoryEntity newTypeOfService = new GenericCategoryEntity();
            newTypeOfService.Value = selected.getValue();
            newTypeOfService.Title = selected.getTitle();
            newTypeOfService.Abbreviation = selected.getAbbreviation();

            if (isSameTypeOfService(newTypeOfService)) {
                confirmTypeOfService(newTypeOfService);
                return;
            }
            typeOfService = newTypeOfService;

        } else {
            typeOfService = null;
        }
        // Marking the field dirty then calling isSaveRequired sends the whole entity; needsRecalc
        // accumulates with |= so one required change keeps it true until updated resets it.
        workingEntity.dirtyFieldsEntity.typeOfService = true;

        if (isSaveRequired()) {
            dirty = true;

            boolean result = recalculateMileage(unusedRequest, false);
            needsRecalc |= result;

        }
    }

    /**
     * Handle an error with the loaded data.
     */
    private boolean handleLoadError(String error) {
        // Read-only records show the error as a message dialog and keep the loaded data. Editable
        // records show a toast and, when a saved copy exists, roll back to it and return true so
        // updated stops before binding the failed entity.
        if (trackingDisabled) {
            if (error != null) {
                dialogs.showMessage(getActivity(), error);
            }
        } else {
            if (error != null) {
                dialogs.showToast(getActivity(), error, Toast.LENGTH_SHORT);
            }

            // if unable to get resource, revert back to last saved entity.
            if (savedEntity != null) {
                // workingEntity, visitAdmin and adminInfo are re-pointed from savedEntity so the
                // view edits the last good state; resourceOk is cleared so the next save is not
                // refused.
                workingEntity = (AdminInfoEntity) savedEntity.copy();
                visitAdmin = (VisitAdminEntity) savedEntity.visitAdminEntity.copy();
                adminInfo = visitAdmin.sharedFields;
                BusyIndicator.unregister(this);
                resourceOk = false;

                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean setTime(int id, Date time, boolean recalc) {
        boolean recalcDriving = false;
        String timeStr = AdminInfoDates.format(time);
        // Each branch passes the proposed time in its own slot of validateTimes and takes the
        // other three from the current record.
        if (id == driveStartRequest) {
            if (recalc &&
                    !validateTimes(id, AdminInfoDates.parse(visitAdmin.sharedFields.visitStartTime),
                            AdminInfoDates.parse(visitAdmin.sharedFields.visitEndTime),
                            AdminInfoDates.parse(timeStr),
                            AdminInfoDates.parse(visitAdmin.sharedFields.drivingEndTime),
                            timeStr,
                            visitAdmin.sharedFields.drivingStartTime, true)) {
                return false;
            }
            visitAdmin.sharedFields.drivingStartTime = timeStr;
            workingEntity.dirtyFieldsEntity.drivingStartTime = true;
        } else if (id == driveEndRequest) {
            if (recalc &&
                    !validateTimes(id, AdminInfoDates.parse(visitAdmin.sharedFields.visitStartTime),
                            AdminInfoDates.parse(visitAdmin.sharedFields.visitEndTime),
                            AdminInfoDates.parse(visitAdmin.sharedFields.drivingStartTime),
                            AdminInfoDates.parse(timeStr), timeStr,
                            visitAdmin.sharedFields.drivingEndTime, true)) {
                return false;
            }

            visitAdmin.sharedFields.drivingEndTime = timeStr;
            workingEntity.dirtyFieldsEntity.drivingEndTime = true;
            // Closing driving for the encounter being tracked also stops the tracker.
            if (trackerInstance.isActive(encounterId))
                // Stop location tracking if they just closed the driving times
                stopTracking();
        } else if (id == visitStartRequest) {
            if (recalc &&
                    !validateTimes(id, AdminInfoDates.parse(timeStr),
                            AdminInfoDates.parse(visitAdmin.sharedFields.visitEndTime),
                            AdminInfoDates.parse(visitAdmin.sharedFields.drivingStartTime),
                            AdminInfoDates.parse(visitAdmin.sharedFields.drivingEndTime), timeStr,
                            visitAdmin.sharedFields.visitStartTime, true)) {
                return false;
            }

            visitAdmin.sharedFields.visitStartTime = timeStr;
            workingEntity.dirtyFieldsEntity.visitStartTime = true;
            // Starting the visit while driving is open closes driving at the same moment when that
            // end validates, e.g. driving started 09:00 and visit start 09:20 gives driving end
            // 09:20, stops tracking and sets recalcDriving.
            if (!TextUtils.isEmpty(visitAdmin.sharedFields.drivingStartTime) && TextUtils.isEmpty(visitAdmin.sharedFields.drivingEndTime)) {  //no driving end time for this trip
                if (validateTimes(driveEndRequest, AdminInfoDates.parse(visitAdmin.sharedFields.visitStartTime),
                        AdminInfoDates.parse(visitAdmin.sharedFields.visitEndTime),
                        AdminInfoDates.parse(visitAdmin.sharedFields.drivingStartTime),
                        AdminInfoDates.parse(timeStr),
                        timeStr, visitAdmin.sharedFields.drivingEndTime, true)) {
                    visitAdmin.sharedFields.drivingEndTime = timeStr;
                    workingEntity.dirtyFieldsEntity.drivingEndTime = true;
                    stopTracking();
                    recalcDriving = true;
                }
            }
            // Visit start and end feed logVisitVerification with 3 and 4, the ids it checks for
            // the capability.
            logVisitVerification(3);
        } else if (id == visitEndRequest) {
            if (recalc &&
                    !validateTimes(id, AdminInfoDates.parse(visitAdmin.sharedFields.visitStartTime),
                            AdminInfoDates.parse(timeStr),
                            AdminInfoDates.parse(visitAdmin.sharedFields.drivingStartTime),
                            AdminInfoDates.parse(visitAdmin.sharedFields.drivingEndTime), timeStr,
                            visitAdmin.sharedFields.visitEndTime, true)) {
                return false;
            }

            visitAdmin.sharedFields.visitEndTime = timeStr;
            workingEntity.dirtyFieldsEntity.visitEndTime = true;
            logVisitVerification(4);
        }

        // isSaveRequired is trySaveVisit, so this line performs the save; recalcDriving is true
        // only when a visit start also closed driving.
        if (isSaveRequired()) {
            dirty = true;
            boolean result = recalculateMileage(id, recalcDriving);
            needsRecalc |= result;
            return true;
        }

        return false;
    }

    @Override
    protected void bindClickListeners(View view) {
        super.bindClickListeners(view);

        // Address and phone taps stay active even on read-only records.
        view.findViewById(R.id.fdn_view).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openAddressOrDriving(address.storedAddress, false);
            }
        });
        view.findViewById(R.id.phone_view).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialPhone();
            }
        });

        // Read-only records drop the tag and type of service listeners so those rows do nothing.
        if (trackingDisabled) {
            view.findViewById(R.id.fdn_tag).setOnClickListener(null);
            view.findViewById(R.id.tos_text).setOnClickListener(null);
        } else {
            if (nfcEnabled) {
                view.findViewById(R.id.fdn_tag).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        AssignNfcTagActivity.launch(getActivity(), patientId, patientName);
                    }
                });
            }

            // Mileage tap: a calculated but untracked value while visit tracking is not allowed
            // shows an explanation, an encounter being tracked shows a tracking notice, and
            // otherwise the editable mileage listener is attached.
            if (visitAdmin.sharedFields.calculatedMileage != null && visitAdmin.sharedFields.trackedMileage == null && !CCVisitTrackingAllowed) {
                view.findViewById(R.id.mileage_view).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogs.showDialog(getActivity(), getString(AdminInfoStrings.calculated_mileage_title), getString(AdminInfoStrings.calculated_mileage_message));
                    }
                });
            } else if (trackerInstance.isActive(encounterId)) {
                view.findViewById(R.id.mileage_view).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogs.showDialog(getActivity(), getString(AdminInfoStrings.tracking_mileage_title), getString(AdminInfoStrings.tracking_mileage_message));
                    }
                });
            } else {
                view.findViewById(R.id.mileage_view).setOnClickListener(
                        new MileageClickListener(this, (RoverPatientActivity) getActivity(),
                                isLocationReadyForCCVisits(), visitAdmin.sharedFields, categoryValues,
                                mileageEnabled));
            }
            // Set before the early returns below and only on editable records; tag replay in
            // onScansLoaded and onAssignmentsLoaded waits for it.
            initialized = true;

            // The type of service picker exists only for home care records that support pre/post
            // time.
            if (!supportsPrePostTime) {
                return;
            }
            if (!homeCare) {
                return;
            }

            view.findViewById(R.id.tos_text).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // ensureConnected(true) runs first, so taps while offline never open the
                    // picker.
                    if (ensureConnected(true)) {
                        if (allowedTypes == null || allowedTypes.isEmpty()) {
                            dialogs.showMessage(getActivity(), getString(AdminInfoStrings.no_types_of_service));
                        } else {
                            showTypeOfServicePicker();
                        }
                    }
                }
            });
        }
    }

    @Override
    protected boolean isTripActive() {
        return visitAdmin == null;
    }

    @Override
    protected void showTimeError(int id, String newTime) {
        // During a tag scan only a confirm button is offered; manual edits get OK plus a revert to
        // newTime.
        AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
        dialog.setMessage(getString(AdminInfoStrings.invalid_time));

        if (tagScanInProgress) {
            addConfirmButton(dialog, id);
        } else {
            addDismissButton(dialog, getString(AdminInfoStrings.ok));
            addRevertButton(dialog, id, newTime);
        }

        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }

    @Override
    public void onScansLoaded() {
        // Scans replay only when both the scan session and tag assignments are loaded and
        // listeners are bound; onAssignmentsLoaded mirrors this check, so whichever load finishes
        // last triggers the replay.
        if (nfcReader != null && nfcReader.isLoaded() && initialized) {
            processPendingTags();
        }
    }

    @Override
    protected void showRangeError(int id, String oldTime, String newTime) {
        AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
        String message = "";
        boolean diffField = false;

        // Driving errors quote the driving range with the old time in place. Visit errors quote
        // the visit range, unless settings require the start before the end, in which case a fixed
        // message with only OK and revert is shown.
        if (id == driveStartRequest || id == driveEndRequest) {
            if (id == driveStartRequest) {
                message = formatTimeRange(oldTime, visitAdmin.sharedFields.drivingEndTime, 1);
            } else {
                message = formatTimeRange(visitAdmin.sharedFields.drivingStartTime, oldTime, 1);
            }
        } else if (id == visitStartRequest || id == visitEndRequest) {
            if (settings.encounterStartBeforeEnd) {
                message = getEncounterTimeMessage();
                diffField = true;
            } else {
                if (id == visitStartRequest) {
                    message = formatTimeRange(oldTime, visitAdmin.sharedFields.visitEndTime, 2);
                } else {
                    message = formatTimeRange(visitAdmin.sharedFields.visitStartTime, oldTime, 2);
                }
            }
        }

        // A hidden fragment cannot offer save or revert, so the message adds that the time was not
        // saved and only confirm is offered.
        if (isVisible()) {
            dialog.setMessage(message);

            if (diffField) {
                addDismissButton(dialog, getString(AdminInfoStrings.ok));
            } else {
                addSaveButton(dialog, id, oldTime);
            }
            addRevertButton(dialog, id, newTime);
        } else {
            dialog.setMessage(message + getString(AdminInfoStrings.time_not_saved_format, getEventLabel(id)));
            addConfirmButton(dialog, id);
        }


        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }

    /**
     * Save the visit if a save is needed.
     *
     * @return true if the visit is saved
     */
    @Override
    protected boolean isSaveRequired() {
        // Each call sends a save when connected and no earlier save is still awaiting its reply.
        return trySaveVisit();
    }

    @Override
    protected void saveField(String fieldName, boolean dirty) {
        // Maps the string keys used by the base class to dirty flags; unknown keys are ignored.
        switch (fieldName) {
            case "VISITSTARTKEY":
                workingEntity.dirtyFieldsEntity.visitStartTime = dirty;
                break;
            case "VISITENDKEY":
                workingEntity.dirtyFieldsEntity.visitEndTime = dirty;
                break;
            case "DRIVESTARTKEY":
                workingEntity.dirtyFieldsEntity.drivingStartTime = dirty;
                break;
            case "DRIVEENDKEY":
                workingEntity.dirtyFieldsEntity.drivingEndTime = dirty;
                break;
            case "TRACKEDMILEAGEKEY":
                workingEntity.dirtyFieldsEntity.trackedMileage = dirty;
                break;
            case "TYPEOFSERVICEKEY":
                workingEntity.dirtyFieldsEntity.typeOfService = dirty;
                break;
            case "PREPOSTTIMEKEY":
                workingEntity.dirtyFieldsEntity.prePostTime = dirty;
                break;
            case "MILEAGE":
                workingEntity.dirtyFieldsEntity.mileage = dirty;
                break;
            case "COMMENTSKEY":
                workingEntity.dirtyFieldsEntity.comments = dirty;
                break;
            case "MILEAGEOVERRIDEREASON":
                workingEntity.dirtyFieldsEntity.mileageOverrideReason = dirty;
                break;
            case "OVERRIDECOMMENTKEY":
                workingEntity.dirtyFieldsEntity.overrideComment = dirty;
                break;
        }
    }

    @Override
    protected void reloadData() {
        // Reuses the error path with no message: editable records roll back to savedEntity,
        // read-only ones keep their state.
        handleLoadError(null);
    }

    @Override
    protected void requestLocationPermission(boolean recover) {
        // No permission prompt when the host activity is gone or the encounter is closed.
        PatientContext patientContext = (PatientContext) getActivity();
        if (patientContext == null) {
            return;
        }
        Encounter encounter = patientContext.getEncounter();
        if (encounter != null && encounter.getClosed()) {
            return;
        }

        super.requestLocationPermission(recover);
    }

    @Override
    protected void onLocationSettingsReturned() {
        // Pushes current permission and tracking flags into locationTracker2 and starts it if not
        // running; updated calls this after every load.
        locationTracker2.update(hasLocationPermission(), canTrackLocation, mileageTrackingAllowed);
        if (!locationTracker2.isRunning())
            locationTracker2.start(context);
    }

    @Override
    protected void onTrackingStarted() {
        // Rebinds the tracking views with the tracking flag on.
        trackingActive = true;
        viewModel.bindMileage(adminInfo, settings.encounterMileageRequired, true, CCVisitTrackingAllowed);
    }

    @Override
    public void showErrorDialog(String title, String message) {
        dialogs.showDialog(getActivity(), title, message);
    }

    @Override
    protected void updateTrackingState() {
        // Opens the argument URL once tracking state is settled; while a permission prompt is
        // still needed it waits for a later call.
        if (pendingUrl != null && !trackingDisabled) {
            if (needsPermissionPrompt())
                return;

            openAddressOrDriving(pendingUrl, true);
            pendingUrl = null;
            // Clearing the argument too keeps a recreated fragment from opening the URL again.
            getArguments().putString("URL", null);
        }
    }

    @Override
    protected String getPermissionMessage() {
        return getString(AdminInfoStrings.location_permission_message);
    }

    @Override
    protected Intent createTrackingIntent() {
        // Built once and cached; patient, encounter and login values in it are those of the first
        // call.
        if (locationIntent != null)
            return locationIntent;

        locationIntent = new Intent(getContext(), LocationService.class);
        Bundle arg = new Bundle();

        arg.putBoolean("isEncounter", true);
        arg.putString("patientId", patientId);
        arg.putString("encounterDat", encounterDate);
        arg.putString("patientName", patientName);
        arg.putString("loginId", getEpicSettings().getLoginID());
        arg.putString("loginName", getEpicSettings().getUserName());
        arg.putString("accuracyThreshold", getEpicSettings().getSetting("UserAdminSettings_AccuracyThreshold"));
        arg.putBoolean("saveAllCoordinates",
                AdminInfoDates.getSettingFlag("UserAdminSettings_SaveAllCoordinates", getEpicSettings()));
        arg.putBoolean("canSaveCoordinates", extraTrackingAllowed);
        locationIntent.putExtras(arg);

        return locationIntent;
    }

    @Override
    protected String getLocationSettingsMessage() {
        return getString(AdminInfoStrings.location_settings_message);
    }

    @Override
    protected String getPlayServicesErrorMessage() {
        return getString(AdminInfoStrings.play_services_message);
    }

    @Override
    protected String getDrivingWarningMessage() {
        return getString(AdminInfoStrings.tracking_driving_warning, getString(mileageEnabled ? AdminInfoStrings.kilometers : AdminInfoStrings.miles));
    }

    /**
     * Runs when a load answers a save. Each group is valid when complete or when settings do not
     * require it; allComplete also needs pre/post time and comments when they are supported.
     */
    protected void validateBeforeSave() {
        boolean drivingValid = true;
        boolean visitValid = true;
        boolean mileageValid = true;
        boolean typeOfServiceValid = true;
        // true only if every field has a value
        boolean allComplete = true;

        if (!TextUtils.isEmpty(visitAdmin.sharedFields.drivingEndTime) && !TextUtils.isEmpty(visitAdmin.sharedFields.drivingStartTime)) {
            // valid
        } else {
            drivingValid = !settings.encounterDrivingTimesRequired;
            allComplete = false;
        }

        if (!TextUtils.isEmpty(visitAdmin.sharedFields.visitStartTime) && !TextUtils.isEmpty(visitAdmin.sharedFields.visitEndTime)) {
            // valid
        } else {
            visitValid = !settings.encounterTimesRequired;
            allComplete = false;
        }

        if (visitAdmin.sharedFields.mileage != null) {
            // valid
        } else {
            mileageValid = !settings.encounterMileageRequired;
            allComplete = false;
        }

        if (supportsPrePostTime) {
            if (homeCare) {
                if (typeOfService == null || TextUtils.isEmpty(typeOfService.Value)) {
                    typeOfServiceValid = !settings.encounterTypeOfServiceRequired;
                    allComplete = false;
                }
            }
            if (visitAdmin.sharedFields.prePostTime == null) {
                allComplete = false;
            }
            if (TextUtils.isEmpty(visitAdmin.sharedFields.comments)) {
                allComplete = false;
            }
        }

        // The required-fields toast wins when every required group is valid and a required field
        // changed this cycle; otherwise the all-complete toast appears only when every field is
        // filled.
        if (drivingValid && visitValid && mileageValid && typeOfServiceValid && needsRecalc) {
            dialogs.showToast(getActivity(), getString(AdminInfoStrings.required_fields_complete), Toast.LENGTH_SHORT);
        } else if (allComplete) {
            dialogs.showToast(getActivity(), getString(AdminInfoStrings.all_fields_complete), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onAssignmentsLoaded() {
        // Assignments change the NFC row text, so it is refreshed before scans are replayed.
        updateNfcUi();
        if (resourceManager != null && resourceManager.isLoaded() && initialized) {
            processPendingTags();
        }
    }

    @Override
    protected String getDrivingPrompt() {
        return getString(AdminInfoStrings.driving_prompt, getString(mileageEnabled ? AdminInfoStrings.kilometers : AdminInfoStrings.miles));
    }

    @Override
    protected String getVisitEndTime() {
        return getString(AdminInfoStrings.visit_end_time);
    }

    /**
     * Labels for range error messages; unknown ids fall back to a generic time label.
     */
    protected String getEventLabel(int id) {
        String label;

        if (id == driveStartRequest)
            label = getString(AdminInfoStrings.driving_start_label);
        else if (id == driveEndRequest)
            label = getString(AdminInfoStrings.driving_end_label);
        else if (id == visitStartRequest)
            label = getString(AdminInfoStrings.visit_start_label);
        else if (id == visitEndRequest)
            label = getString(AdminInfoStrings.visit_end_label);
        else
            label = getString(AdminInfoStrings.time_label);

        return label;
    }

    @Override
    public Location getLocation() {
        // The location comes from locationTracker2, which processPendingTags and runWithLocation
        // poll.
        return locationTracker2.getLocation();
    }

    @Override
    protected String getVisitStartTime() {
        return getString(AdminInfoStrings.visit_start_time);
    }

    protected String getVisitLabel() {
        return getString(AdminInfoStrings.visit_ended);
    }

    @Override
    protected String formatRangeText(String start, String end, String driving) {
        return String.format(getString(AdminInfoStrings.time_range_format), start, end, driving);
    }

    protected String getDrivingMessage() {
        return getString(AdminInfoStrings.visit_started);
    }

    protected String getEncounterTimeMessage() {
        return getString(AdminInfoStrings.visit_start_before_end);
    }

    @Override
    protected void runWithLocation(Runnable callback, Runnable cancelCallback) {
        // The prompt's runnables and owner are static, so each call overwrites those of the
        // previous prompt.
        if (getLocation() == null && mileageTrackingAllowed) {
            LocationPromptDialog.setCallbacks(callback, cancelCallback, this);

            LocationPromptDialog.getInstance().show(getChildFragmentManager(), LocationPromptDialog.class.getName());
        } else {
            callback.run();
        }
    }

    @Override
    protected boolean recalculateMileage(int id, boolean recalcDriving) {
        // Performs no calculation; reports whether the changed field is one settings require. When
        // a visit start closed driving and visit times are not required, the driving end rule is
        // checked instead: with only driving times required that case returns true.
        int calculateId = id;
        if (recalcDriving && !settings.encounterTimesRequired) {
            calculateId = driveEndRequest;
        }
        if (calculateId == mileageRequest && settings.encounterMileageRequired) {
            return true;
        } else if (calculateId == visitStartRequest && settings.encounterTimesRequired) {
            return true;
        } else if (calculateId == visitEndRequest && settings.encounterTimesRequired) {
            return true;
        } else if 
                ((calculateId == driveStartRequest || calculateId == driveEndRequest)
                 && settings.encounterDrivingTimesRequired) {
            return true;
        } else if (calculateId == unusedRequest && settings.encounterTypeOfServiceRequired) {
            return true;
        }

        return false;
    }

    /*
     * Lifecycle override.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Fails fast when the host cannot toggle the patient summary popup that onResume and
        // onPause use.
        FragmentActivity activity = getActivity();
        if (!(activity instanceof IRoverContext)) {
            throw new IllegalStateException(activity.getClass().getSimpleName() + " must implement " + IRoverContext.class.getSimpleName());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.admin_info_menu, menu);

        // Read-only hides every item; the assign item is then made visible only when assigning is
        // allowed, NFC is on and the record is editable.
        if (trackingDisabled) {
            // hide all the items if this is read-only
            for (int i = 0; i < menu.size(); i++) {
                menu.getItem(i).setVisible(false);
            }
        }

        MenuItem assignNfcItem = menu.findItem(R.id.menu_assign_nfc);

        if (nfcEnabled && nfcAvailable && !trackingDisabled) {
            assignNfcItem.setVisible(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.visit_admin_info, container, false);
        dialogs = new MessageDisplay();
        // The URL argument is kept in pendingUrl and opened later by updateTrackingState.
        Bundle args = getArguments();
        if (args != null) {
            pendingUrl = args.getString("URL");
        }

        // Restores whether location permission was already asked so it is not asked again after
        // recreation.
        if (savedInstanceState != null) {
            permissionRequested = savedInstanceState.getBoolean("DIDASKFORLOCATIONPERMISSIONS", false);
        }

        showProgressBar();

        // if device set to 24 hour time or not
        readOnly = DateFormat.is24HourFormat(getContext());

        viewModel = new VisitAdminBinder(rootView, getContext(), getHaikuApplication().getDateFormatter());
        // A missing or non-numeric Theme setting makes parseInt throw, falling back to theme 0.
        try {
            viewModel.setTheme(Integer.parseInt(getEpicSettings().getSetting("Theme")));
        } catch (Exception e) {
            viewModel.setTheme(0);
        }

        // The host is cast to PatientContext and must supply patient and encounter before the view
        // is created.
        patientId = ((PatientContext) getActivity()).getPatient().getID();
        patientName = ((PatientContext) getActivity()).getPatient().getName();
        encounterDate = ((PatientContext) getActivity()).getEncounter().getDAT();
        AdminInfoIdentifier id = new AdminInfoIdentifier(patientId, encounterDate);
        encounterId = new EncounterIdentifier(patientId, encounterDate);
        // trackerId in the base class uses the same encounter key so tracking checks match this
        // encounter.
        trackerId = encounterId;

        resourceClient = getHaikuApplication().getClientFor(id);
        setTitle(patientName);
        setSubtitle(((RoverPatientActivity) getActivity()).buildPatientTitle());
        setContentView(rootView);

        // Tag assignment is allowed only at the Enabled access level.
        nfcEnabled = getEpicSettings().getAccessibility(HaikuSecurityPoint.AssignNfcTags) == AccessLevel.Enabled;

        tagScanInProgress = false;
        // locationTracker2 is created here and used by onStop, onRequestPermissionsResult and
        // onLocationSettingsReturned, so it must exist before those run.
        locationTracker2 = new LocationTracker(viewModel);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_clear_driving_times) {
            clearDrivingTimes();
            return true;
        } else if (item.getItemId() == R.id.menu_clear_visit_times) {
            clearVisitTimes();

            return true;
        } else if (item.getItemId() == R.id.menu_assign_nfc) {
            // start assignment process with no tag id.
            AssignNfcTagActivity.launch(getActivity(), patientId, patientName);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Detaching the delegate stops load callbacks while paused; onResume attaches it again.
        resourceClient.setDelegate(null);
        ((IRoverContext) getActivity()).setPatientSummaryPopupEnabled(false);

        // hide the soft keyboard
        if (dialogView != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(dialogView.getWindowToken(), 0);
        }
        // The edit audit is logged here, once, after a save was sent.
        logTimeLogEdit();
        // An open location prompt is dismissed so its static callbacks do not run while paused.
        Fragment lastDialog = getChildFragmentManager().findFragmentByTag(LocationPromptDialog.class.getName());
        if (lastDialog != null) {
            ((LocationPromptDialog) lastDialog).dismiss();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Clear items are enabled only when at least one of their two times is set; before the
        // first load the menu stays as inflated.
        if (visitAdmin != null) {
            if (TextUtils.isEmpty(visitAdmin.sharedFields.drivingStartTime) &&
                    TextUtils.isEmpty(visitAdmin.sharedFields.drivingEndTime)) {
                menu.findItem(R.id.menu_clear_driving_times).setEnabled(false);
            } else {
                menu.findItem(R.id.menu_clear_driving_times).setEnabled(true);
            }
            if (TextUtils.isEmpty(visitAdmin.sharedFields.visitStartTime) &&
                    TextUtils.isEmpty(visitAdmin.sharedFields.visitEndTime)) {
                menu.findItem(R.id.menu_clear_visit_times).setEnabled(false);
            } else {
                menu.findItem(R.id.menu_clear_visit_times).setEnabled(true);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked; a grant goes on to check location settings, a
        // denial stops locationTracker2 and re-runs updateTrackingState.
        if (requestCode == 27080) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                locationAvailable = true;
                checkLocationSettings();
            } else {
                locationAvailable = false;
                locationTracker2.stop();
                updateTrackingState();
            }
        }
        // Any permission result, for any request code, marks permission as already requested.
        permissionRequested = true;
    }

    @Override
    public void onResume() {
        // stateSaved is cleared first so a pending tag run, which keeps waiting while it is true,
        // can finish.
        stateSaved = false;
        super.onResume();
        super.onRefresh();
        showProgressBar();

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Only when online and connected is the client invalidated; offline resumes keep the
        // cached entity.
        if (!getHaikuApplication().isOffline() && isNetworkConnected()) {
            resourceClient.invalidate();
        }

        resourceClient.setDelegate(this);

        ((IRoverContext) getActivity()).setPatientSummaryPopupEnabled(true);
        // Reader and scan session come from the host and may be null; processPendingTags and
        // updateNfcUi handle null.
        nfcReader = ((RoverPatientActivity) getActivity()).getNfcReader();
        if (nfcReader != null) {
            nfcReader.attachListener(this);
        }

        resourceManager = ((RoverPatientActivity) getActivity()).getNfcSession();
        if (resourceManager != null) {
            resourceManager.attachListener(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // locationTracker2 restarts only through onLocationSettingsReturned, while onResume
        // attaches the reader again.
        locationTracker2.stop();
        if (nfcReader != null) {
            nfcReader.detach();
        }
    }

    @Override
    public void onDestroy() {
        if (retryHandler != null) {
            retryHandler.removeCallbacksAndMessages(null);
            retryHandler = null;
            BusyIndicator.unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void showMessage(String message) {
        dialogs.showMessage(getActivity(), message);
    }

    protected boolean trySaveVisit() {
        // Snapshots the previous visit and type first so a refused save can restore them.
        VisitAdminEntity oldVisitAdmin = (VisitAdminEntity) workingEntity.visitAdminEntity.copy();
        GenericCategoryEntity oldTypeOfService = null;

        if (typeOfService != null) {
            oldTypeOfService = (GenericCategoryEntity) typeOfService.copy();
        }

        workingEntity.typeOfService = typeOfService;
        workingEntity.visitAdminEntity = (VisitAdminEntity) visitAdmin.copy();
        // A save is refused when offline or when resourceOk shows a put still awaiting its reply;
        // the working entity and editable fields then roll back to the snapshot, dropping the
        // change just made.
        if (!ensureConnected(true) || resourceOk) {
            // could not save, restore entities
            workingEntity.visitAdminEntity = (VisitAdminEntity) oldVisitAdmin.copy();

            if (oldTypeOfService != null) {
                workingEntity.typeOfService = (GenericCategoryEntity) oldTypeOfService.copy();
                typeOfService = (GenericCategoryEntity) oldTypeOfService.copy();
            } else {
                workingEntity.typeOfService = null;
                typeOfService = null;
            }

            visitAdmin = (VisitAdminEntity) oldVisitAdmin.copy();
            adminInfo = visitAdmin.sharedFields;
        } else {
            // resourceOk stays true until updated or handleLoadError clears it, refusing
            // overlapping saves.
            resourceOk = true;

            // show busy indicator (if possible)
            if (isVisible()) {
                BusyIndicator.register(this);
            }
            resourceClient.purge();
            // Enables the edit audit in logTimeLogEdit.
            featureEnabled = true;
            resourceClient.put(workingEntity);
            return true;
        }

        return false;
    }

    @Override
    public void updated(AdminInfoEntity entity, ResourceStatus status) {
        // Null entities and busy statuses are ignored, so only settled results are applied.
        if (entity == null) {
            return;
        } else if (status.isBusy()) {
            return;
        }

        // sharedFields are built before anything reads them, including the error rollback.
        copyVisitShared(entity);

        trackingDisabled = entity.readOnly;

        // An error with a saved copy rolls back and stops here; otherwise loading continues with
        // this entity and its error is shown.
        if (!TextUtils.isEmpty(entity.errorMessage)) {
            if ((handleLoadError(entity.errorMessage))) {
                return;
            }
        }

        if (insufficientMileage) {
            showLocationAlert();
        }

        logTimeLogView();
        // workingEntity is the delivered entity itself, while savedEntity and visitAdmin are
        // copies; edits go to visitAdmin and reach workingEntity at save.
        workingEntity = entity;
        savedEntity = (AdminInfoEntity) entity.copy();
        visitAdmin = (VisitAdminEntity) entity.visitAdminEntity.copy();
        adminInfo = visitAdmin.sharedFields;
        typeOfService = entity.typeOfService;
        erroneousTypeOfService = entity.erroneousTypeOfService;
        address = entity.addressEntity;
        phone = entity.phoneEntity;

        storeAllowedTypes(entity.allowedTypesOfService);
        loadCategories(entity.allowedOverrides);

        settings = entity.settingsEntity;

        mileageEnabled = entity.useMetric; // Set Global Boolean mileageEnabled
        // A null homeCare means the record supports neither pre/post time nor type of service.
        if (entity.homeCare != null) {
            supportsPrePostTime = true;
            homeCare = (entity.homeCare);
        } else {
            supportsPrePostTime = false;
            homeCare = false;
        }

        setTrackingFlags(entity.canUseLocationServicesForVisitVerification,
                entity.canUseLocationServicesForTracking,
                entity.canSaveTrackLocationCoordinates);

        // The context is cast to PatientContext; a read-only or closed encounter forces read-only
        // mode regardless of the entity.
        PatientContext patientContext = (PatientContext) this.getContext();
        Encounter encounter = patientContext.getEncounter();
        if (Encounter.isEncounterReadOnly(encounter) || encounter.getClosed())
            trackingDisabled = true;

        // Tracking of this encounter ends when the record became read-only, with a notice, or when
        // driving already ended; otherwise the tracking flag is restored.
        if (trackerInstance.isActive(encounterId)) {
            if (trackingDisabled) {
                // stop if tracking is no longer allowed
                stopTracking();
                trackingActive = false;
                dialogs.showDialog(getActivity(), getString(AdminInfoStrings.tracking_stopped_title), getString(AdminInfoStrings.tracking_stopped_message));
            }
                // stop tracking once the driving end time is filled
            else if (!TextUtils.isEmpty(visitAdmin.sharedFields.drivingEndTime)) {
                stopTracking();
                trackingActive = false;

            } else {
                // still tracking this encounter
                trackingActive = true;
            }
        }

        // Once true, canTrackLocation is not checked again.
        if (!canTrackLocation) {
            canTrackLocation = canUseLocation();
        }

        // Flags are set before binding so the binder renders with the current read-only and
        // feature state.
        viewModel.setFlags(readOnly, mileageEnabled, trackingDisabled, homeCare, supportsPrePostTime);
        viewModel.bindVisit(visitAdmin, settings, address, phone, typeOfService, trackingActive, CCVisitTrackingAllowed);
        viewModel.showError(entity.errorMessage);

        BusyIndicator.unregister(this);
        // Clearing resourceOk allows saving again now that any pending save has had its reply.
        resourceOk = false;


        // Listeners are rebound after every load because which ones attach depends on the loaded
        // flags.
        bindClickListeners(rootView);

        updateNfcUi();
        // Restarts locationTracker2 with the latest permission flags.
        onLocationSettingsReturned();
        showContent();

        // When neither tracking kind is allowed, a pending URL is opened now rather than after a
        // tracking callback.
        if (!CCVisitTrackingAllowed && !mileageTrackingAllowed) {
            updateTrackingState();
        }

        // Replays queued scans when both NFC parts are already loaded; otherwise onScansLoaded or
        // onAssignmentsLoaded does it later.
        if (resourceManager != null && resourceManager.isLoaded() &&
                (nfcReader != null && nfcReader.isLoaded())) {
            processPendingTags();
        }

        // dirty is set when a save was sent, so this load is its reply; completeness is reported
        // once and the recalculation flag reset.
        if (dirty) {
            dirty = false;
            validateBeforeSave();
            needsRecalc = false;
        }
    }

    @Override
    protected int getCommentMaxLength() {
        return 255;
    }

    @Override
    protected Fragment getHostFragment() {
        return this;
    }

    /**
     * Asks whether to proceed without a location. Its state is static, so the single instance
     * keeps its callbacks across recreation, and setCallbacks must be called before each show.
     */
    public static class LocationPromptDialog extends AlertDialogFragment {

        static LocationPromptDialog instance;
        static Runnable onConfirm;
        static Runnable onSkip;
        static AdminInfoBaseFragment owner;

        /**
         * One shared instance is reused for every prompt.
         */
        public static LocationPromptDialog getInstance() {
            if (instance == null) {
                instance = new LocationPromptDialog();
            }

            return instance;
        }

        public static void setCallbacks(Runnable callback, Runnable cancelCallback, AdminInfoBaseFragment activity) {
            owner = activity;
            onConfirm = callback;
            onSkip = cancelCallback;
        }

        @Override
        protected void configureDialog(AlertDialog.Builder builder) {
            // Wording depends on the owner: location services unavailable, waiting for a location
            // with permission granted, or permission missing.
            if (!owner.canTrackLocation) {
                builder.setTitle(AdminInfoStrings.location_unavailable_title);
                builder.setMessage(AdminInfoStrings.location_unavailable_message);
            } else if (owner.hasLocationPermission()) {
                builder.setTitle(AdminInfoStrings.location_waiting_title);
                builder.setMessage(AdminInfoStrings.location_waiting_message);
            } else {
                builder.setTitle(AdminInfoStrings.location_permission_title);
                builder.setMessage(AdminInfoStrings.location_permission_prompt);
            }

            // Proceed runs the confirm runnable, e.g. recordTag from processPendingTags.
            builder.setPositiveButton(AdminInfoStrings.proceed, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (onConfirm != null) {
                        onConfirm.run();
                    }
                }
            });

            // Cancel and back both run the skip runnable, then address the cause:
            // checkPlayServices when location cannot be tracked, otherwise a renewed permission
            // request in recover mode.
            builder.setNegativeButton(AdminInfoStrings.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (onSkip != null) {
                        onSkip.run();
                    }

                    if (!owner.canTrackLocation) {
                        owner.checkPlayServices(true);
                    } else if (!owner.hasLocationPermission()) {
                        owner.requestLocationPermission(true);
                    }
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    if (onSkip != null) {
                        onSkip.run();
                    }

                    if (!owner.canTrackLocation) {
                        owner.checkPlayServices(true);
                    } else if (!owner.hasLocationPermission()) {
                        owner.requestLocationPermission(true);
                    }
                }
            });
        }
    }
}
