/*
 * Shows a quick task patient list with patient photos and, when a patient is opened, picks the
 * flowsheet time before handing off to a QuickTaskViewHost. Opening keeps only the patient's
 * incomplete task instances; when more than one is left, a single-choice dialog of scheduled
 * times, sorted latest first, is shown. The chosen time, capped at the current time, or null when
 * there is nothing to choose, goes into a flowsheet session action passed to
 * openFlowsheets. Photos come from a shared expiring cache: a lookup with no entry adds a
 * placeholder and starts a headless download fragment, and the loaded photo is stored in the cache
 * and redraws the patient's row. A one-shot timer, restarted on resume and on each setNode and
 * cancelled on pause and destroy, asks the host to refresh patients 30 seconds later.
 */
package com.brivitra.patientmanagement.patientlist.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.communication.Connection;
import com.brivitra.haiku.android.solberen.DownloadPatientPhotoFragment;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.infrastructure.ExpiringPatientPhotoCache;
import com.brivitra.haiku.android.infrastructure.PatientPhotoCache;
import com.brivitra.haiku.android.infrastructure.PatientPhotoProvider;
import com.brivitra.haiku.android.text.OpenPatientUriParser;
import com.brivitra.haiku.android.text.flowsheetsSession;
import com.brivitra.haiku.resources.infrastructure.patientcontext.openpatient.OpenPatientSource;
import com.brivitra.patientmanagement.Layouts;
import com.brivitra.patientmanagement.PatientManagementStrings;
import com.brivitra.patientmanagement.ResourceIds;
import com.brivitra.patientmanagement.sort.PatientListFilter;
import com.brivitra.patientmanagement.patientlist.adapter.PatientListAdapter;
import com.brivitra.patientmanagement.patientlist.adapter.PhotoPatientListAdapter;
import com.brivitra.patientmanagement.patientlist.model.PLPatient;
import com.brivitra.patientmanagement.patientlist.model.PatientListModel;
import com.brivitra.patientmanagement.patientlist.model.QuickTask;
import com.brivitra.patientmanagement.patientlist.model.QuickTasksInstanceProperties;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Patient list fragment for quick task lists, showing patient photos.
 */
public class QuickTaskPatientListViewFragment extends PatientListViewDefaultFragment implements PhotoPatientListAdapter.PhotoPatientListAdapterListener, PatientPhotoProvider, PatientPhotoCache.Observer, DownloadPatientPhotoFragment.Listener {
    /**
     * Interface used by an Activity to interface with this Fragment
     */
    public interface QuickTaskViewHost extends PatientListViewHost {
        /**
         * Open a patient with the provided action.
         *
         * @param patient      The patient to be opened.
         * @param action       The action holding the flowsheet template to open.
         * @param photoSource  Where the patient is being opened from.
         */
        void openFlowsheets(PLPatient patient, OpenPatientUriParser.Options action, OpenPatientSource photoSource);

        /**
         * Get the current quick task.
         */
        QuickTask getQuickTask();
    }

    /**
     * At most one timer is pending, because startRefreshTimer cancels any earlier one before it
     * creates a new one.
     */
    private Timer refreshTimer;

    // A default size for the photo to display for patients in the list.
    private int photoWidth;
    /**
     * Both sizes are read from dimension resources in onCreate and sent with each download
     * request; until then they are 0.
     */
    private int photoHeight;

    /**
     * Create a Builder for the time picker dialog shown when there are multiple values to chose from
     * @return An AlertDialog that shows the time picker
     */
    private AlertDialog buildTimePickerDialog(AlertDialog.Builder alertBuilder, LayoutInflater layoutInflater, Resources res, String patientName, String[] items, int defaultItem, DialogInterface.OnClickListener positiveButtonCallback){

        // Create a custom title for the time picker dialog that informs the user the dialog is how they choose the time for the flowsheet.
        View customTitle = layoutInflater.inflate(Layouts.quick_task_time_picker_title, null /* root */);
        TextView titleTV = (TextView) customTitle.findViewById(ResourceIds.title_text);
        // The patient's name is formatted into the title string from resources.
        titleTV.setText(String.format(res.getString(PatientManagementStrings.quick_task_time_picker_title), patientName));

        alertBuilder.setCustomTitle(customTitle);
        // The item listener is null, so tapping a time only moves the check mark; the positive
        // button callback reads the checked position itself.
        alertBuilder.setSingleChoiceItems(items, defaultItem, null);
        alertBuilder.setPositiveButton(res.getString(PatientManagementStrings.quick_task_time_picker_positive), positiveButtonCallback);
        // A null listener makes the negative button just dismiss the dialog without opening
        // anything.
        alertBuilder.setNegativeButton(res.getString(PatientManagementStrings.quick_task_time_picker_negative), null /*default ignore*/);

        return alertBuilder.create();

    }

    /**
     * Get a list of time labels and their respective times for each quick task slot.
     * @param dateFormatter Used for formatting the slot times.
     * @param res Used for getting resource strings.
     * @param slots List of user slots.
     * @return List populated with formatted time strings for each slot time.
     */
    private ArrayList<String> buildTimeLabels(DateFormatter dateFormatter, Resources res, ArrayList<QuickTaskSlot> slots) {
        ArrayList<String> times = new ArrayList<>();
        // Build an array with all the times the user can select.
        // The first item uses its own label format.
        for (int i = 0; i < slots.size(); i++){
            String time = dateFormatter.formatTime(slots.get(i).getScheduledTime());

            // Labels stay parallel to slots, so a position in the dialog is also an index into
            // slots. Only index 0 uses the first-label format; for example, three slots give one
            // first-style label followed by two regular ones.
            String label = i == 0
                    ? String.format(res.getString(PatientManagementStrings.quick_task_time_first_label), time)
                    : String.format(res.getString(PatientManagementStrings.quick_task_time_label), time);

            times.add(label);
        }

        return times;
    }

    private ExpiringPatientPhotoCache getPhotoCache() {
        // The shared cache is handed out only while the connection is authenticated and settings
        // exist. Otherwise this returns null, and every photo path below returns without
        // requesting or storing anything.
        if(Connection.isAuthenticated(getEpicConnection()) && getEpicSettings() != null) {
            return getEpicSettings().sharedObject(ExpiringPatientPhotoCache.class);
        }

        return null;
    }

    /**
     * Filter any completed task instances.
     *
     * @param taskInstances The instances to filter.
     * @return instances that are not completed.
     */
    private ArrayList<QuickTasksInstanceProperties> filterIncomplete(ArrayList<QuickTasksInstanceProperties> taskInstances) {
        ArrayList<QuickTasksInstanceProperties> incompleteInstances = new ArrayList<>();

        for (QuickTasksInstanceProperties instance : taskInstances) {
            if (instance != null) {
                // Only an explicit false counts as incomplete: null entries, completed instances
                // and instances whose flag is null are dropped. Example: flags false, true and
                // null give a one-element list.
                if (instance.getIsCompleted() != null && !instance.getIsCompleted()) {
                    incompleteInstances.add(instance);
                }
            }
        }

        return incompleteInstances;
    }

    /**
     * A class that represents a slot from a {@link QuickTasksInstanceProperties},
     * to avoid boilerplate code in modifying object
     */
    private class QuickTaskSlot {

        private Date scheduledTime;

        QuickTaskSlot(QuickTasksInstanceProperties instance) {
            instance.getLookaheadInstant();
            instance.getLookbackInstant();
            // Only the scheduled instant is kept; toSlots has already required the lookahead and
            // lookback instants to be non-null.
            scheduledTime = instance.getScheduledInstant();
        }

        /**
         * @return The scheduled time.
         */
        public Date getScheduledTime() {
            return scheduledTime;
        }
    }

    /**
     * Convert a list of {@link QuickTasksInstanceProperties} into a list of {@link
     * QuickTaskSlot}.
     *
     * @param taskInstances The instances to convert.
     * @return quick task slot list.
     */
    private ArrayList<QuickTaskSlot> toSlots(ArrayList<QuickTasksInstanceProperties> taskInstances){
        ArrayList<QuickTaskSlot> slots = new ArrayList<>();

        for (QuickTasksInstanceProperties instance : taskInstances) {
            if (instance != null) {
                // Instances missing either the lookahead or the lookback instant get no slot, so
                // the slot list can be shorter than the instance list; input order is kept.
                if (instance.getLookaheadInstant() != null && instance.getLookbackInstant() != null) {
                    slots.add(new QuickTaskSlot(instance));
                }
            }

        }

        return slots;
    }


    /**
     * Start a task to request the photo in the background.
     * @param patientId The id of the patient to request the photo of.
     */
    private void requestPhoto(String patientId) {
        // Check that we don't have the photo in the cache, or that we are not already retrieving it--
        // we don't want to do that more than once.
        ExpiringPatientPhotoCache cache = getPhotoCache();
        // With no cache available no request is made, and the photo stays absent.
        if(cache == null) {
            return;
        }

        // A placeholder means a download was already started for this patient, so no second one is
        // queued.
        if (cache.hasPatientPhotoPlaceholder(patientId)){
            return;
        }

        // Add an entry to the patient photo cache indicating that a request to retrieve this photo has been made
        cache.addPatientPhotoPlaceholder(patientId);

        // Add a headless fragment that downloads the photo
        DownloadPatientPhotoFragment downloadPhotoTask = new DownloadPatientPhotoFragment();
        // The download fragment receives the patient id and the pixel size computed in onCreate.
        downloadPhotoTask.setArguments(DownloadPatientPhotoFragment.Companion.createArguments(patientId, photoWidth, photoHeight));

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The fragment is headless and is added without a view through the child fragment manager;
        // its tag joins the class name with the patient id, so it is unique per patient.
        transaction.add(downloadPhotoTask, DownloadPatientPhotoFragment.class.getName() + patientId);
        transaction.commitNow();
    }

    @Override
    public PatientListAdapter createAdapter(Activity activity) {
        // Every adapter built here is a PhotoPatientListAdapter, which the cast in
        // onPatientPhotoLoaded relies on. The host must already be attached, because its
        // getPhotoSource formatter is passed in.
        return new PhotoPatientListAdapter(this, getNode(), getListHost().getPhotoSource(), true);
    }

    @Override
    public String getHeaderTitle() {
        // Uses a fixed quick task title and ignores any header subtitle.
        return getContext().getString(PatientManagementStrings.quick_task_list_title);
    }

    @Override
    public void openPatient(PLPatient patient, OpenPatientSource patientSource) {

        // Quick Task lists need to show a popup to choose the Flowsheet
        openQuickTaskPatient(patient, patientSource);
    }

    @Override
    public List<PatientListFilter> getFilters() {
        // Builds on the default fragment's list, then adds next due and drops the results and
        // notes filters. Example: with a node the result is name, location, next due; with no node
        // the parent returns an empty list, so the result is just next due.
        List<PatientListFilter> ret = super.getFilters();
        ret.add(PatientListFilter.ByNextDue);
        ret.remove(PatientListFilter.ByNewResults);
        ret.remove(PatientListFilter.ByNewNotes);
        return ret;
    }

    /**
     * Instruct the user to choose which Time they want to Flowsheet for, if there are multiple live flowsheets.
     *
     * @param patient The patient to be opened in patient context.
     * @param photoSource  Where the patient is being opened from.
     */
    private void openQuickTaskPatient(PLPatient patient, final OpenPatientSource photoSource) {

        // Check whether the properties object or instances list is null. Without options to choose, no time is chosen.
        if (patient.getQtProperties() != null) {
            ArrayList<QuickTasksInstanceProperties> taskInstances = patient.getQtProperties().getTaskInstances();

            if (taskInstances != null) {

                // Filtering happens before counting, so completed instances never reach the
                // picker.
                taskInstances = filterIncomplete(taskInstances);

                // If the number of incomplete instances is > 1, then we show the dialog.
                if (taskInstances.size() > 1) {
                    // Example: flags false, false, true leave two incomplete instances, so the
                    // picker is shown. With one or none left, the flowsheet opens below with a
                    // null time.
                    showTimePicker(patient, photoSource, taskInstances);
                    return;
                }
            }

        }

        // For all other situations, open the flowsheet without a chosen time.
        openFlowsheet(patient, photoSource, null);
    }

    /**
     * Opens the flowsheet after the user has chosen the time.
     *
     * @param patient      The patient to be opened in patient context.
     * @param photoSource  Where the patient is being opened from.
     * @param chosenTime The time chosen by the user.
     */
    private void openFlowsheet(PLPatient patient, OpenPatientSource photoSource, Date chosenTime) {
        flowsheetsSession action = new flowsheetsSession();
        // Requires a host that implements QuickTaskViewHost and has a non-null quick task, since
        // both are dereferenced; the template comes from the host's current quick task, not from
        // the patient.
        action.setFlowsheetTemplate(getListHost().getQuickTask().getFlowsheetTemplate());
        // The code is the same fixed value on every quick task open; only the template and the
        // instant vary.
        action.setCode("800900");
        // A null instant means no time was chosen.
        action.setInstant(chosenTime);
        getListHost().openFlowsheets(patient, action, photoSource);
    }

    /**
     * Get the default index in time picker dialog if there are multiple values to chose from
     * @param slots list of flowsheets (slots)
     * @return 0 if {@code slots array size} <= 1
     *         1 if {@code slots array size} > 1
     */
    private int defaultSlotIndex(ArrayList<QuickTaskSlot> slots) {
        // Example: zero or one slot gives 0; three slots, sorted latest first, give 1, which
        // preselects the second-latest time.
        return slots.size() <= 1 ? 0 : 1;
    }

    /**
     * Shows the time picker dialog for the user to select the flowsheets date/time to launch.
     *
     * @param plPatient      Patient model.
     * @param photoSource    Where the patient is being opened from.
     * @param taskInstances A list of all live flowsheets.
     */
    private void showTimePicker(final PLPatient plPatient, final OpenPatientSource photoSource, ArrayList<QuickTasksInstanceProperties> taskInstances) {
        // Order matters: sorting drops instances without a scheduled instant, toSlots then drops
        // those missing lookahead or lookback, and the labels are built from the resulting slots.
        // Dialog positions, labels and slots therefore all line up.
        taskInstances = sortByScheduled(taskInstances);
        final ArrayList<QuickTaskSlot> slots = toSlots(taskInstances);
        if (slots.isEmpty()) {
            openFlowsheet(plPatient, photoSource, null);
            return;
        }
        final ArrayList<String> times = buildTimeLabels(getHaikuApplication().getDateFormatter(), getResources(), slots);

        // Get the default slot index (if {@code slot array size} > 1, then, default index = 1 )
        int defaultIndex = defaultSlotIndex(slots);
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext());

        DialogInterface.OnClickListener okClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The checked position indexes slots directly, because the labels were built in
                // slot order.
                int checkedItemPos = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                Date chosenTime = slots.get(checkedItemPos).getScheduledTime();

                // Get the current time
                Date now = Calendar.getInstance().getTime();

                // See if the time selected is in the future. If so, open the flowsheet to now.
                if (now.compareTo(chosenTime) > 0) {
                    // Example: at 10:00 with slots 11:00, 09:00 and 07:00, choosing 09:00 opens at
                    // 09:00 while choosing 11:00 opens at 10:00; a time equal to now also uses
                    // now.
                    openFlowsheet(plPatient, photoSource, chosenTime);
                } else {
                    openFlowsheet(plPatient, photoSource, now);
                }
            }
        };

        // The labels become an array in the same order for the single-choice items.
        AlertDialog dialog = buildTimePickerDialog(
            alertBuilder,
            getLayoutInflater(),
            getResources(),
            plPatient.getName(),
            times.toArray(new String[times.size()]),
            defaultIndex,
            okClick
        );

        dialog.show();
    }

    /**
     * Sort a list of instances by scheduled instant so that they are displayed correctly.
     *
     * @param taskInstances Unsorted list
     * @return A sorted list of instances with null scheduled instant removed
     */
    private ArrayList<QuickTasksInstanceProperties> sortByScheduled(ArrayList<QuickTasksInstanceProperties> taskInstances) {
        ArrayList<QuickTasksInstanceProperties> ret = new ArrayList<>();

        for(QuickTasksInstanceProperties instance : taskInstances) {
            // Instances with a null scheduled instant are left out, so the comparator below never
            // meets a null.
            if(instance != null && instance.getScheduledInstant() != null) {
                ret.add(instance);
            }
        }

        ArrayList<QuickTasksInstanceProperties> sorted = new ArrayList<>(ret);
        Collections.sort(sorted, new Comparator<QuickTasksInstanceProperties>() {
            @Override
            public int compare(QuickTasksInstanceProperties lhs, QuickTasksInstanceProperties rhs) {
                // Negating the comparison sorts newest first. Example: 08:00, 12:00 and 10:00
                // become 12:00, 10:00 and 08:00.
                return -lhs.getScheduledInstant().compareTo(rhs.getScheduledInstant());
            }
        });

        return sorted;
    }

    @Override
    public void setNode(PatientListModel node) {
        super.setNode(node);
        // Each new node restarts the 30-second countdown and pushes the next refresh back.
        startRefreshTimer();
    }

    @Override
    public QuickTaskViewHost getListHost() {
        // The cast requires the host to implement QuickTaskViewHost, a stricter rule than the
        // PatientListViewHost check in onAttach.
        return (QuickTaskViewHost) super.getListHost();
    }

    @Override
    public void onPatientPhotoLoaded(String patientId, Bitmap photo) {
        // Missing bitmaps and bitmaps with a zero dimension are ignored, so the row keeps showing
        // no photo.
        if(photo == null || photo.getHeight() < 1 || photo.getWidth() < 1) {
            return;
        }

        if(getListHost() == null) {
            return;
        }

        ExpiringPatientPhotoCache cache = getPhotoCache();
        if(cache == null) {
            return;
        }

        // After the photo is stored, the row at the position the photo adapter reports for this
        // patient is redrawn.
        cache.addPatientPhoto(patientId, photo);
        if(getOrCreateAdapter() != null) {
            PhotoPatientListAdapter photoPatientListAdapter = (PhotoPatientListAdapter)getOrCreateAdapter();
            photoPatientListAdapter.notifyItemChanged(photoPatientListAdapter.getPhotoPositionForPatient(patientId));
        }
    }

    @Override
    public Bitmap getPatientPhoto(String patientId) {
        // Returns null while not resumed, so no download starts then. Null also covers a missing
        // cache, a newly requested photo and a placeholder whose download has not finished.
        if(!isResumed()) {
            return null;
        }

        ExpiringPatientPhotoCache cache = getPhotoCache();
        if(cache == null) {
            return null;
        }

        // If the patient id does not have an entry, then we need to request the photo.
        if (!cache.hasPatientPhotoOrPlaceholder(patientId)) {
            // Add a placeholder to patient photo cache and start a request to retrieve this photo
            requestPhoto(patientId);
            return null;
        } else {
            // Else there is a placeholder or an actual photo. Get the photo and if it's null then the placeholder is in place.
            return cache.getPatientPhoto(patientId);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The observer is registered only if the cache exists at this point; onDestroy unregisters
        // it the same way.
        PatientPhotoCache cache = getPhotoCache();
        if(cache != null) {
            cache.registerObserver(this);
        }

        // Pixel sizes for download requests come from the patient photo dimension resources.
        photoWidth = getResources().getDimensionPixelSize(com.brivitra.patientmanagement.PatientManagementDimens.patient_photo_width);
        photoHeight = getResources().getDimensionPixelSize(com.brivitra.patientmanagement.PatientManagementDimens.patient_photo_height);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is cancelled here and in onPause, so no refresh is posted after the fragment
        // leaves the screen.
        stopRefreshTimer();

        PatientPhotoCache cache = getPhotoCache();
        if(cache != null) {
            cache.unregisterObserver(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopRefreshTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarting on every resume means the first refresh comes 30 seconds after the screen
        // returns.
        startRefreshTimer();
    }

    private void startRefreshTimer() {
        // Cancelling first keeps a single pending timer even when setNode and onResume both start
        // one.
        stopRefreshTimer();

        refreshTimer = new Timer();
        // The task is scheduled once, not repeating: it fires a single time 30000 ms after start,
        // and another is scheduled only when startRefreshTimer runs again.
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer is run on a different thread, so get a handler for the main thread
                // of the passed Context and trigger a refresh request on that thread
                Handler h = new Handler(getContext().getMainLooper());
                // The host check runs on the timer thread; refreshPatients itself runs later on
                // the main thread through the posted Runnable.
                if(getListHost() != null){
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            getListHost().refreshPatients();
                        }
                    });
                }
            }
        }, 30000L); // 30 seconds delay before doing work
    }

    private void stopRefreshTimer() {
        if(refreshTimer != null) {
            // A cancelled Timer cannot schedule new tasks, so the field is cleared and a fresh
            // Timer is made on the next start.
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    @Override
    public Bitmap getPhotoForPatient(PLPatient patient) {
        // Same lookup as getPatientPhoto, keyed by the patient's ID: null while not resumed or
        // without a cache, a download request the first time, and afterwards the cached bitmap or
        // null while the placeholder is pending.
        if(!isResumed()) {
            return null;
        }

        ExpiringPatientPhotoCache cache = getPhotoCache();
        if(cache == null) {
            return null;
        }

        // If the patient id does not have an entry, then we need to request the photo.
        if (!cache.hasPatientPhotoOrPlaceholder(patient.getID())) {
            // Add a placeholder to patient photo cache and start a request to retrieve this photo
            requestPhoto(patient.getID());
            return null;
        } else {
            // Else there is a placeholder or an actual photo. Get the photo and if it's null then the placeholder is in place.
            return cache.getPatientPhoto(patient.getID());
        }
    }

    @Override
    public void onPhotoCacheChanged(PatientPhotoCache photoCache, String patientId, Bitmap bitmap) {
        // Short-circuit if the fragment is detached
        if(getListHost() == null) {
            return;
        }

        // Notify adapter of the changes to the photo.
        getOrCreateAdapter().notifyItemChanged(getOrCreateAdapter().getPositionForPatient(patientId));
        // The whole list is redrawn as well, and each getOrCreateAdapter call here also rebinds
        // the adapter to the node.
        getOrCreateAdapter().notifyDataSetChanged();
    }

    @Override
    public int getSpanCount() {
        // Three columns, replacing the base default of 0.
        return 3;
    }
}
