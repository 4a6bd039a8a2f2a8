package com.brivitra.clinical.todolist.edit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.clinical.model.IRoverContext;
import com.brivitra.clinical.todolist.ToDoListHostFragment;
import com.brivitra.clinical.todolist.ToDoListLayoutIds;
import com.brivitra.clinical.todolist.ToDoListMenuIds;
import com.brivitra.clinical.todolist.ToDoListSession;
import com.brivitra.clinical.todolist.ToDoListStringIds;
import com.brivitra.clinical.todolist.ToDoListStyleIds;
import com.brivitra.clinical.todolist.ToDoListTabsFragment;
import com.brivitra.clinical.todolist.ToDoListViewIds;
import com.brivitra.clinical.todolist.TodoListUtils;
import com.brivitra.clinical.todolist.adapter.EpisodeHeaderItem;
import com.brivitra.clinical.todolist.adapter.ListItem2;
import com.brivitra.clinical.todolist.adapter.TaskListAdapter;
import com.brivitra.haiku.android.solberen.PatientContext;
import com.brivitra.haiku.android.infrastructure.DateFormatter;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.resources.todolist.common.CarePlanTaskListIdentifier;
import com.brivitra.haiku.resources.todolist.common.TaskIdentifier;
import com.brivitra.haiku.resources.todolist.entities.ToDoTaskListEntity;
import com.brivitra.switchboard.Identifier;
import com.brivitra.switchboard.resources.ResourceClient;
import com.brivitra.switchboard.resources.ResourceClientDelegate;
import com.brivitra.switchboard.resources.ResourceError;
import com.brivitra.switchboard.resources.ResourceErrorResponder;
import com.brivitra.switchboard.resources.ResourceStatus;
import com.brivitra.util.EpochDateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * ToDoListFragment
 * <p>
 * Fragment responsible for showing the list of tasks for the patient as
 * part of the tab navigation for the to-do list. The tab includes filters and errors
 * based on view state. It is also responsible for handling the selection of the
 * tasks for the recycler view located inside the tab.
 * <p>
 */

public class ToDoListFragment extends BaseFragment
        implements ResourceClientDelegate<ToDoTaskListEntity>,
        TaskListAdapter.Listener, ResourceErrorResponder {
    private RecyclerView recyclerView;
    private TaskListAdapter adapter;
    /**
     * The same list instance the adapter holds; rebuildList clears and refills it in place so the
     * adapter sees the new rows.
     */
    private List<ListItem2> items;
    private String patientId;
    private String encounterDate;
    private ResourceClient<ToDoTaskListEntity> resourceClient;
    /**
     * Set by a task click; after a save or an error it makes the fragment reopen the selected
     * task, and onPause clears it instead of sending edits.
     */
    private boolean returningFromTask = false;
    private TaskIdentifier selectedTaskId;
    private View emptyView;
    /**
     * Date formatter from the application, set in onCreateView and passed to session loading and
     * to completed-date formatting.
     */
    private DateFormatter viewSettings;
    /**
     * Fragment context, or the host activity when there is none, captured in onCreateView and
     * handed to the adapter and the session.
     */
    private Context context;
    /**
     * Content views taken out of the container by showMessage, put back once episodes exist.
     */
    private final List<View> removedContentViews = new ArrayList<>();

    public ToDoListFragment() {
        super();
        new LinkedHashMap<>();
        items = new ArrayList<>();
        returningFromTask = false;
    }

    /**
     * Checks through a series of conditions to find the correct
     * text to show in the header
     *
     * @return String of text to set header to
     */
    private String getHeaderText() {

        // The discipline message wins when both flags are set; null is returned only when neither
        // is set, and updateHeader calls this only when one is.
        if(isEpisodeFilterActive()) {
            return getString(ToDoListStringIds.hiddenDisciplineMessage);
        }
         else if (isViewingCarePlan()) {
            return getTaskViewModel().getErrorMessage();
        }

        return null;
    }

    /**
     * Helper method to be able to access the to-do list model holding
     * data for all the of the sub fragments for the to-do list
     *
     * @return ToDoListSession containing the active service model data for the to-do list
     */
    private ToDoListSession getTaskViewModel(){
        ToDoListHostFragment host =
                (ToDoListHostFragment) ((ToDoListTabsFragment) getFragmentHost()).getParentFragment();

        return host.getToDoSession();
    }

    /**
     * Helper method to display an error in a toast message, then the list
     * is reloaded from the model
     *
     * @param errorMessage String to set as text displayed in the toast
     */
    private void showErrorAndRefresh(String errorMessage){
        Toast toast = Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG);
        toast.show();

        // Switches the session to PRN-only, which isViewingCarePlan reports; that state shows the
        // header with a refresh link and stops onPause and onTaskClicked from sending edits.
        getTaskViewModel().setPrnOnly(true);
        reloadFromModel();
        showContent();
        // If a task click started the failed save, the selected task's detail screen still opens.
        if (returningFromTask) {
            openSelectedTask();
        }
    }

    /**
     * Called when we have saved successfully.
     * <p>
     * Depending on whether this is coming back from a task or a full save,
     * we will reload the episodes and open the task, or refresh the list
     */
    private void finishSave() {
        getTaskViewModel().clearDirty();
        getTaskViewModel().setPrnOnly(false);
        // The task-click path only reloads episodes in the session before opening the task,
        // without rebuilding rows; the other path rebuilds the rows and then fetches again.
        if (returningFromTask) {
            getTaskViewModel().loadEpisodes(viewSettings, context);
            openSelectedTask();
        } else {
            reloadFromModel();
            refreshTasks();
        }
    }

    /**
     * Returns whether client has network connection
     *
     * @return Boolean based on whether or not there is network connection
     */
    private boolean isSyncing() {
        // Returns the host's hasNetworkConnection, which refreshTasks uses as its online check.
        ToDoListHostFragment host =
                (ToDoListHostFragment) ((ToDoListTabsFragment) getFragmentHost()).getParentFragment();
        return host.hasNetworkConnection();
    }

    private void setupRecyclerView(View view) {
        // Set up the filling of the recycler view
        recyclerView = view.findViewById(ToDoListViewIds.taskRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getHostActivity()));

        // Set up the line items in the recycler view
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);

        // Set up the adapter to hold and bind all the params together
        adapter = new TaskListAdapter(items, this, context);
        recyclerView.setAdapter(adapter);

        // View shown when the episode filter or an error header is active
        emptyView = view.findViewById(ToDoListViewIds.headerView);
    }

    /**
     * Creates the resource client for the patient's care plan task list
     * if it does not exist yet
     */
    private void ensureResourceClient(){
        // Created once per fragment instance; the patient and encounter come from the host
        // activity, which must implement PatientContext.
        if (resourceClient != null) {
            return;
        }

        patientId = ((PatientContext) getHostActivity()).getPatient().getID();
        encounterDate = ((PatientContext) getHostActivity()).getEncounter().getDAT();
        CarePlanTaskListIdentifier carePlanTaskListIdentifier = new CarePlanTaskListIdentifier(patientId, encounterDate);
        resourceClient = getHaikuApplication().getClientFor(carePlanTaskListIdentifier);
    }

    /**
     * Returns whether the host allows using the network
     *
     * @return Boolean based on the host's network state
     */
    private boolean isLoading() {
        // Returns the host's canUseNetwork; requestRefresh shows its toast only when this is false
        // and its progress bar only when it is true.
        ToDoListHostFragment host =
                (ToDoListHostFragment)((ToDoListTabsFragment) getFragmentHost()).getParentFragment();
        return host.canUseNetwork();

    }

    /**
     * Refreshes the task list from the server when a connection is available,
     * saving pending changes first
     */
    private void refreshTasks() {

        // With no connection, or in offline mode, the current content is shown without contacting
        // the server.
        if (isSyncing() && !getHaikuApplication().isOffline()) {
            onRefresh();
            showProgressBar();

            // isFilterApplied is set by requestRefresh before a put and cleared in updated, so it
            // marks a put in flight; with edits and no put in flight the edits are put, otherwise
            // the client is invalidated.
            if(getTaskViewModel().hasChangesOrFlagged() && !getTaskViewModel().isFilterApplied()) {
                requestRefresh(false);
            }
            else  {
                resourceClient.invalidate();
            }
        } else {
            showContent();
        }
    }

    /**
     * Method to open the task details for a task in the model that is
     * currently flagged to be selected
     */
    private void openSelectedTask() {
        // The selected id is the one onTaskClicked stored in the session; when findTask returns
        // null the list is shown instead.
        TaskIdentifier selectedTask = getTaskViewModel().getSelectedTask();
        CarePlanTask task=getTaskViewModel().findTask(selectedTask);

        if (task == null) {
            showContent();
            return;
        }
        // The task is passed only through the session's active item; showChildFragment receives
        // null arguments.
        getTaskViewModel().setActiveItem(task);
        ToDoListTabsFragment tabsFragment = (ToDoListTabsFragment) getFragmentHost();
        ToDoListHostFragment hostFragment = (ToDoListHostFragment) tabsFragment.getParentFragment();
        hostFragment.pushFragment(
                TaskDetailFragment.class,
                null,
                TaskDetailFragment.class.getName(),
                false);
        // Cleared once the detail screen is requested, so the session no longer holds a pending
        // selection.
        getTaskViewModel().setSelectedTask(null);
    }

    private void showFilterDialog() {
        ArrayList<String> filterLabels = getTaskViewModel().getFilterLabels(context);
        // Checked states start from the session's current filters, one per label in label order,
        // and updateFilters later receives the array in that same order.
        final boolean[] selections = new boolean[filterLabels.size()];
        for (int i = 0; i < filterLabels.size(); i++) {
            selections[i] = getTaskViewModel().isFilterEnabled(filterLabels.get(i));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMultiChoiceItems(filterLabels.toArray(new CharSequence[filterLabels.size()]), selections,
                new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Only this local array changes while the dialog is open; Cancel has no
                        // listener, so the session's filters stay as they were.
                        selections[which] = isChecked;
                    }
                }).setPositiveButton(getString(ToDoListStringIds.filterApply), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getTaskViewModel().updateFilters(selections);
                        rebuildList();
                        // Rebuilds the options menu so onPrepareOptionsMenu can swap the filter
                        // icon.
                        getHostActivity().invalidateOptionsMenu();
                    }
                }).setNegativeButton(getString(ToDoListStringIds.cancel), null);

        builder.setTitle(getString(ToDoListStringIds.filterTitle));
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Sends the current task list to the server when there are
     * unsaved changes
     *
     * @param useOwnThreadForPut Boolean whether to skip the toast and the progress bar
     */
    private void requestRefresh(boolean useOwnThreadForPut) {
        // Does nothing unless there are edits and no put is already in flight.
        if (getTaskViewModel().hasChangesOrFlagged() && !getTaskViewModel().isFilterApplied()) {
            // The pending-save toast appears only when the host cannot use the network, the
            // session is not PRN-only, and the caller is not onPause, the only caller passing
            // true.
            if (!isLoading() && !getTaskViewModel().isPrnOnly() && !useOwnThreadForPut) {
                Toast toast = Toast.makeText(getContext(), getString(ToDoListStringIds.savePendingMessage),
                        Toast.LENGTH_LONG);
                toast.show();
            }

            if (!useOwnThreadForPut && isLoading()){
                showProgressBar();

            }
            // Marks the put as in flight before sending, so updated treats the next response as
            // the result of this save.
            getTaskViewModel().setFilterApplied(true);
            resourceClient.put(getTaskViewModel().getTaskList());
        }
    }

    /**
     * Method to call to reset the view state of the list for the view based on the current model,
     * this can be anything such as all the episodes, the header item, the actual tasks.
     * It will then rebuild the list
     */
    private void reloadFromModel(){
        getTaskViewModel().loadEpisodes(viewSettings, context);
        rebuildList();
    }


    /**
     * Method to handle the view state for the empty view for the rebuild of the list,
     * clears all the items then fills it back with the updated model data
     * taking into account our newest filters
     */
    private void rebuildList() {
        updateHeader();
        items.clear();
        // Every episode header is added even if all its tasks get filtered out; rows follow the
        // key order of the returned map.
        Map<EpisodeHeaderItem, List<CarePlanTask>> episodes = getTaskViewModel().getEpisodeTaskMap();
        for (EpisodeHeaderItem group : episodes.keySet()) {
            items.add(group);
            // Counts include every this-visit task in the user's discipline before any filter
            // runs; for example, three such tasks with one completed give 1 of 3 even while
            // completed tasks are hidden.
            int completedThisVisit=0;
            int totalThisVisit=0;
            for (CarePlanTask task : episodes.get(group)) {
                if(task.isUserHasProperDiscipline() && task.isThisVisit()) {
                    totalThisVisit +=1;
                    if(!TextUtils.isEmpty(task.getCompletedDate())){
                        completedThisVisit+=1;
                    }
                }
                // Each filter that matches skips the task: completed ones unless shown, PRN ones
                // unless shown, non-PRN tasks outside this visit when only this visit is shown,
                // and tasks outside the user's discipline when only that discipline is shown.
                if (!getTaskViewModel().isShowCompleted() && !TextUtils.isEmpty(task.getCompletedDate())) continue;
                if (!getTaskViewModel().isShowPRN() && task.isPrn()) continue;
                if (!task.isPrn() && getTaskViewModel().isShowThisVisit() && !task.isThisVisit()) continue;
                if (getTaskViewModel().isShowMyDiscipline() && !task.isUserHasProperDiscipline()) continue;
                // An incomplete past-due task is hidden while overdue tasks are off, except a
                // this-visit task while the this-visit filter is on, which stays.
                if (TextUtils.isEmpty(task.getCompletedDate()) && !getTaskViewModel().isShowOverdue() && TodoListUtils.isPastDue(task.getDueDate())) {
                    if (task.isThisVisit() && getTaskViewModel().isShowThisVisit()) {
                    } else {
                        continue;
                    }
                }

                // Tasks are added only under the default episode group, matched with equals, so
                // other episodes show as bare headers, and with no default group no task rows
                // appear.
                if(getTaskViewModel().getDefaultEpisodeGroup() != null && getTaskViewModel().getDefaultEpisodeGroup().equals(group))
                    items.add(task);
            }


            // Counts are set for every episode, including those whose tasks are not listed, so
            // each header shows its progress.
            group.setCounts(completedThisVisit, totalThisVisit);
        }
        // The whole list was replaced, so a full data-set change is reported.
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows or hides the header view depending on whether the episode filter
     * is active or an error is being shown
     */
    private void updateHeader(){
        // The header appears only when the discipline is hidden or the session is PRN-only.
        if(!isEpisodeFilterActive() && !isViewingCarePlan()) {
            emptyView.setVisibility(View.GONE);
        } else {
            View parentView = getView();

            TextView errorText = parentView.findViewById(ToDoListViewIds.headerText);
            TextView refreshText = parentView.findViewById(ToDoListViewIds.refreshText);
            errorText.setText(getHeaderText());

            refreshText.setText(getString(ToDoListStringIds.refresh));
            // Each update sets a new listener, replacing the one set before.
            refreshText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshTasks();
                }
            });

            refreshText.setVisibility(isViewingCarePlan() ? View.VISIBLE : View.GONE);

            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Method to set the main view/main part of the view to display a string message
     *
     * @param message String to set as text displayed in the view container
     */
    private void showMessage(String message) {
        ViewGroup container = ((ViewGroup) getView().findViewById(ToDoListViewIds.contentContainer));
        View view;

        // Reuses an existing message view; otherwise the container is emptied and a message view
        // is added with the messageView id so the next call finds it.
        if(container.findViewById(ToDoListViewIds.messageView) != null) {
            view = container.findViewById(ToDoListViewIds.messageView);
        } else {
            for (int i = 0; i < container.getChildCount(); i++) {
                removedContentViews.add(container.getChildAt(i));
            }
            container.removeAllViews();

            LayoutInflater inflater = LayoutInflater.from(getHostActivity());
            view = inflater.inflate(ToDoListLayoutIds.messageView, container, false);
            view.setId(ToDoListViewIds.messageView);
            container.addView(view);
        }

        TextView text = view.findViewById(ToDoListViewIds.messageText);
        text.setText(message);
        showContent();
    }

    private void restoreContentViews() {
        if (removedContentViews.isEmpty()) return;
        ViewGroup container = ((ViewGroup) getView().findViewById(ToDoListViewIds.contentContainer));
        container.removeAllViews();
        for (View child : removedContentViews) container.addView(child);
        removedContentViews.clear();
    }

    private boolean isEpisodeFilterActive() {
        return getTaskViewModel().isHideDiscipline();
    }

    private boolean isViewingCarePlan() {
        return getTaskViewModel().isPrnOnly();
    }

    @Override
    public boolean isHeaderExpanded(int position) {
        return false;
    }

    @Override
    public boolean isEpisodeSelected(int position) {
        EpisodeHeaderItem currentItem = (EpisodeHeaderItem) items.get(position);
        EpisodeHeaderItem episodeGroup = getTaskViewModel().getDefaultEpisodeGroup();
        // Compares by identity, so only the exact instance held as the session's default group
        // counts as selected, while rebuildList matches groups with equals.
        return episodeGroup != null && episodeGroup == currentItem;
    }

    @Override
    public void onTaskClicked(int position) {
        // Set before any save so that, once the put returns, updated opens this task instead of
        // only reloading the list.
        returningFromTask = true;
        selectedTaskId = ((CarePlanTask)items.get(position)).getTaskIdentifier();
        getTaskViewModel().setSelectedTask(selectedTaskId);

        // With unsaved edits the put goes first, and the detail screen opens from finishSave or
        // showErrorAndRefresh when updated runs; otherwise it opens right away.
        if (getTaskViewModel().hasChangesOrFlagged() && !getTaskViewModel().isFilterApplied() && !isViewingCarePlan()) {
            onRefresh();
            requestRefresh(false);
        } else {
            openSelectedTask();
        }
    }

    @Override
    public void onTaskChecked(int position, boolean isChecked) {
        CarePlanTask task = (CarePlanTask) items.get(position);
        if (isChecked) {
            // The completion time is stored as a string of epoch seconds from toUtcOffsetSeconds,
            // and the read-only note keeps the first space-separated token of the formatted date.
            Calendar cal = Calendar.getInstance();
            task.setCompletedDate(String.valueOf(EpochDateUtils.toUtcOffsetSeconds(cal)));
            task.readOnlyNote = TodoListUtils.formatDueDateTime(task.getCompletedDate(), viewSettings, context).split(" ")[0];
        } else {
            // Unchecking clears the completed date; an as-needed task also loses its due date,
            // outcome and comments, so none of its recorded result remains.
            task.setCompletedDate("");
            if(task.isPrn()) {
                task.setDueDate("");
                task.setOutcome(null);
                task.setComments(new ArrayList<>());
            }
        }

        // The task is active only for the activateItem call and is then cleared, so the session
        // holds no active item afterwards.
        getTaskViewModel().setActiveItem(task);
        getTaskViewModel().activateItem(task);
        getTaskViewModel().setActiveItem(null);
        adapter.notifyDataSetChanged();
        rebuildList();
    }

    @Override
    public void updated(ToDoTaskListEntity resource, ResourceStatus originStatus) {
        // Null responses and responses still busy are ignored; only a settled list reaches the
        // session.
        if (resource != null && !originStatus.isBusy()) {
            getTaskViewModel().setTaskList(resource, context);

            String errorMessage = getTaskViewModel().getErrorMessage();
            // In offline mode any error message from the list is dropped before it is stored back.
            if(getHostActivity() != null && getHaikuApplication().isOffline()) {
                errorMessage = "";
            }

            getTaskViewModel().setErrorMessage(errorMessage);
            // A put in flight means this response answers a save: an error reopens the list in
            // PRN-only mode, while success merges the updated PRN tasks and finishes the save.
            if (getTaskViewModel().hasChangesOrFlagged() && getTaskViewModel().isFilterApplied()) {
                getTaskViewModel().setFilterApplied(false);
                if (!TextUtils.isEmpty(errorMessage)) {
                    getTaskViewModel().setTaskDetailOpen(true);
                    showErrorAndRefresh(errorMessage);
                } else {
                    getTaskViewModel().updatePrnTasks(resource.updatedTasks);
                    getTaskViewModel().setTaskDetailOpen(false);
                    finishSave();
                }
                return;
            } else {
                // For a plain fetch with no episodes, the whole content is replaced by a message,
                // preferring the error text.
                if (!getTaskViewModel().hasEpisodes()) {

                    if (!TextUtils.isEmpty(errorMessage)) {
                        showMessage(errorMessage);
                    } else {
                        showMessage(getString(ToDoListStringIds.noEpisodesMessage));
                    }

                    return;
                } else if (!TextUtils.isEmpty(errorMessage)){
                    getTaskViewModel().setPrnOnly(true);
                } else {
                    getTaskViewModel().setPrnOnly(false);
                }
                restoreContentViews();
                reloadFromModel();
                showContent();
                // The menu is built only once episodes exist (onCreateOptionsMenu).
                getHostActivity().invalidateOptionsMenu();
            }
        }
    }

    @Override
    public void onEpisodeHeaderClicked(int position){

        EpisodeHeaderItem group = (EpisodeHeaderItem) items.get(position);
        if(getTaskViewModel().getDefaultEpisodeGroup() == group) {
            getTaskViewModel().setDefaultEpisodeGroup(null);
        }
        else {
            getTaskViewModel().setDefaultEpisodeGroup(group);
        }
        rebuildList();
    }

    @Override
    public void onHeaderClicked(int position){

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // No menu until episodes exist; onPrepareOptionsMenu returns early in the same case.
        if (!getTaskViewModel().hasEpisodes())
            return;

        inflater.inflate(ToDoListStyleIds.toDoListThemeId, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ToDoListLayoutIds.taskListFragment, container, false);
        // showMessage finds the content container by this id.
        view.setId(ToDoListViewIds.contentContainer);
        // Falls back to the host activity when no context is attached yet.
        context = getContext() != null ? getContext() : getHostActivity();
        viewSettings = getHaikuApplication().getDateFormatter();
        setContentView(view);
        // The inflated view goes to the base class through setContentView, and the view returned
        // is the one the base class builds.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ToDoListViewIds.refreshMenuItem) {
            super.onRefresh();
            refreshTasks();

            return true;
        } else if (item.getItemId() == ToDoListViewIds.filterMenuItem) {
            showFilterDialog();

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause(){
        super.onPause();

        // When leaving to open a task, the flag is reset and nothing is sent here, because the
        // click already started any needed save.
        if (returningFromTask) {
            returningFromTask = false;
        } else {
            if (!isViewingCarePlan()) {
                // Otherwise pending edits are put quietly, with no toast or progress bar.
                requestRefresh(true);
            }
        }
        // Stops receiving updates while paused; onResume registers again.
        resourceClient.setDelegate(null);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        if (!getTaskViewModel().hasEpisodes())
            return;

        // Refresh is hidden offline, where refreshTasks would only show the current content.
        if(getHaikuApplication().isOffline()) {
            MenuItem item = menu.findItem(ToDoListViewIds.refreshMenuItem);
            item.setVisible(false);
        }

        MenuItem prioritiesMenuItem = menu.findItem(ToDoListViewIds.filterMenuItem);

        // The filter icon switches to its active variant when the session has a visible filter.
        prioritiesMenuItem.setIcon(getTaskViewModel().hasVisibleFilter()? ToDoListMenuIds.filterActiveIcon: ToDoListMenuIds.filterIcon);
    }

    @Override
    public void onResume() {
        super.onResume();
        super.onRefresh();

        if (getHaikuActivity() != null)
            ((IRoverContext) getHostActivity()).setSideNavigationEnabled(true);

        showProgressBar();
        ensureResourceClient();
        getTaskViewModel().setBackStackPopped(false);
        getTaskViewModel().setTaskListClient(resourceClient);

        // Edits are put on resume unless the session's task-detail flag is set, which updated sets
        // after a save that returned an error.
        if(!getTaskViewModel().isTaskDetailOpen()) requestRefresh(false);
        if (!getTaskViewModel().isFilterApplied() && !isViewingCarePlan()) {
            // With no put in flight and not PRN-only, the client is purged when the network can be
            // used.
            if(isLoading()) resourceClient.purge();
        }
        // The delegate is set last, after the client is handed to the session and any put has been
        // sent.
        resourceClient.setDelegate(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter and rows are set up after the view exists, using the context captured in
        // onCreateView.
        removedContentViews.clear();
        setupRecyclerView(view);
    }

    @Override
    public void resourceErrorUpdate(Identifier identifier, ResourceError reason) {
        String msg = getString(ToDoListStringIds.resourceErrorMessage);
        // Any resource error clears the put-in-flight and task-detail flags and switches to
        // PRN-only with a generic message, reopening the selected task if a click started the
        // save.
        getTaskViewModel().setErrorMessage(msg);
        getTaskViewModel().setTaskDetailOpen(false);
        getTaskViewModel().setFilterApplied(false);
        showErrorAndRefresh(msg);
    }
}
