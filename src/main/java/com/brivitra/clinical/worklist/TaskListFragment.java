/*
 * Shows a patient's worklist tasks in a list and acts as that list's own adapter. Tasks are loaded
 * from the server for a time window, flattened into one item per task instance, filtered against
 * the host's state, sorted and then pushed to the ListView through dataObservable. Row actions
 * come back through actionDelegate into handleAction, which either sends a completion call, opens
 * flowsheets, or checks for order updates before medication administration; successful server
 * replies usually trigger a fresh loadTasks. The fragment must sit under a WorkListController
 * parent. Loads requested while it is not resumed wait for onResume.
 */
package com.brivitra.clinical.worklist;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.brivitra.clinical.alerts.AlertManager;
import com.brivitra.clinical.alerts.AlertResultCallback;
import com.brivitra.clinical.alerts.dialogs.TextAlert;
import com.brivitra.clinical.components.activities.RoverPatientActivity;
import com.brivitra.clinical.model.mar.AlertModel;
import com.brivitra.clinical.model.mar.AlertResult;
import com.brivitra.clinical.model.worklist.Task;
import com.brivitra.clinical.model.worklist.TaskDocumentationType;
import com.brivitra.clinical.model.worklist.TaskInstance;
import com.brivitra.clinical.model.worklist.TaskInstanceStatus;
import com.brivitra.clinical.worklist.services.CheckForOrderUpdates;
import com.brivitra.clinical.worklist.services.CompTask;
import com.brivitra.clinical.worklist.services.LoadTasks;
import com.brivitra.clinical.worklist.view.TaskRowView;
import com.brivitra.communication.CallContext;
import com.brivitra.communication.Command;
import com.brivitra.communication.CommandError;
import com.brivitra.communication.ConnectionOption;
import com.brivitra.communication.ServiceCallback;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.android.infrastructure.NavigationEntry;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.infrastructure.dialogs.DateTimePickerDialog;
import com.brivitra.haiku.android.infrastructure.navigation.NavigationEvent;
import com.brivitra.haiku.android.text.DateTimeResultParser;
import com.brivitra.haiku.communication.model.HaikuSecurityPoint;
import com.brivitra.util.AccessLevel;
import app.core.graphics.ColorUtils;
import app.messages.LegacyServerCommand;
import app.messages.ServiceRequestTracker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

/**
 * The ListView built in onCreateView is given this instance as its adapter, and notifyDataChanged
 * tells it to redraw from visibleEntries.
 */
public class TaskListFragment extends BaseFragment implements ListAdapter {

  /**
   * The id is stored under the same key that onCreate and onSaveInstanceState read, so it survives
   * recreation.
   */
  public static TaskListFragment newInstance(String hrxId) {

    TaskListFragment fragment = new TaskListFragment();

    Bundle bundle = new Bundle();
    bundle.putString("com.brivitra.clinical.worklist.HRX_ID", hrxId);

    fragment.setArguments(bundle);

    return fragment;
  }

  /**
   * Rebuilds the displayed rows from entries: filterEntries creates a fresh visibleEntries,
   * sortEntries orders it in place, and observers are notified last so the ListView reads the
   * finished list. Does nothing before the first load has produced a task map.
   */
  public void refreshList() {

    if (this.tasksByKey == null) return;

    filterEntries();
    sortEntries();

    // Tasks exist but the filter hid them all, so the empty view gets the no-visible-tasks text
    // instead of the no-tasks text that handleLoadResponse sets.
    if (this.tasksByKey != null && this.tasksByKey.size() > 0
        && this.visibleEntries.size() == 0) {

      this.emptyView.setText(TaskStrings.NO_VISIBLE_TASKS);
    }

    notifyDataChanged();
  }

  /**
   * Requests the task window from the server. Calling this while the fragment is not resumed only
   * marks needsReload, and onResume runs the load later.
   */
  public void loadTasks() {

    if (!this.isResumed()) {

      this.needsReload = true;
      return;
    }

    this.needsReload = false;

    long currentMillis = (new Date()).getTime();

    Date windowStart;
    Date windowEnd;
    boolean onlyIncomplete;

    // While the host is loading, only incomplete instances are requested and the window ends
    // getLastRefreshTime milliseconds ahead; otherwise all instances are requested up to eight
    // hours ahead. For example, when not loading with getLastUpdateTime 0 at 12:00, the window
    // runs from 11:00 to 20:00.
    if (this.host.isLoading()) {

      onlyIncomplete = true;
      if (this.host.getLastUpdateTime() > 0) {
        windowStart = new Date(currentMillis - this.host.getLastUpdateTime());
      } else {
        windowStart = new Date(currentMillis - 3600000L); // one hour back
      }

      windowEnd = new Date(currentMillis + this.host.getLastRefreshTime());

    } else {

      onlyIncomplete = false;
      if (this.host.getLastUpdateTime() > 0) {
        windowStart = new Date(currentMillis - this.host.getLastUpdateTime());
      } else {
        windowStart = new Date(currentMillis - 3600000L); // one hour back
      }

      windowEnd = new Date(currentMillis + 28800000L); // eight hours ahead
    }

    // Kept so that filterEntries can drop PRN orders that expired before this window.
    this.windowStart = windowStart;

    Command<LoadTasks.Request, LoadTasks.Response> command =
        new LegacyServerCommand<LoadTasks.Request, LoadTasks.Response>();

    command.setConnection(getEpicConnection());
    command.setName("urn:epicsystems-com:EpicOnHand.2014.Services.Rover.TaskList.LoadTasks");
    command.setRequestClass(LoadTasks.Request.class);
    command.setResponseClass(LoadTasks.Response.class);
    command.setOptions(ConnectionOption.SuppressConnectionErrors);

    LoadTasks.Request request = command.getRequest();
    request.setState(this.host.getState());
    request.setOnlyIncomplete(onlyIncomplete);
    request.setStartInstant(windowStart);
    request.setEndInstant(windowEnd);
    request.setHrxID(this.hrxId);

    ServiceRequestTracker.track(command).named("LoadTasksRequest");

    // The progress bar stays up until LoadTasksCallback shows either the content or an error.
    showProgressBar();

    command.beginExecute(this, new LoadTasksCallback());
  }

  public ArrayList<WorklistItem> getEntries() {

    return this.entries;
  }

  //region implementation of ListAdapter

  @Override
  public boolean areAllItemsEnabled() {
    return true;
  }

  @Override
  public boolean isEnabled(int position) {
    return true;
  }

  /**
   * Rows are created once and rebound when reused, since there is only one view type. The display
   * state is recomputed on every bind from the entry and the host settings.
   */
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    // Before the first load visibleEntries is null and getCount reports 0, so this is only a
    // guard.
    if(this.visibleEntries == null) {

      return null;
    }

    View result = convertView;

    if(result == null) {

      result = new TaskRowView(getActivity(), getHaikuApplication().getDateFormatter());
    }

    WorklistItem entry = this.visibleEntries.get(position);
    TaskDisplayState displayState = TaskDisplayState.from(entry, getResources(), host.getSettings());

    TaskRowView rowView = (TaskRowView)result;
    rowView.bind(entry, displayState, getEpicConnection());
    rowView.setDelegate(this.actionDelegate);

    return result;
  }

  /**
   * Observers registered here, including the ListView's own, are notified through dataObservable
   * by notifyDataChanged.
   */
  @Override
  public void registerDataSetObserver(DataSetObserver observer) {

    this.dataObservable.registerObserver(observer);
  }

  @Override
  public void unregisterDataSetObserver(DataSetObserver observer) {

    this.dataObservable.unregisterObserver(observer);
  }

  @Override
  public int getCount() {

    return this.visibleEntries == null ? 0 : this.visibleEntries.size();
  }

  @Override
  public boolean hasStableIds() {
    return false;
  }

  @Override
  public int getViewTypeCount() {
    return 1;
  }

  @Override
  public int getItemViewType(int position) {
    return 0;
  }

  @Override
  public boolean isEmpty() {

    return this.visibleEntries == null || this.visibleEntries.size() == 0;
  }

  @Override
  public Object getItem(int position) {

    return this.visibleEntries == null ? null : this.visibleEntries.get(position);
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  //endregion implementation of ListAdapter

  @Override
  public void onAttach(Activity activity) {

    super.onAttach(activity);

    // Every load, filter and action step calls through host, so attaching under any other parent
    // fails at once.
    Fragment parent = this.getParentFragment();

    if(!(parent instanceof WorkListController)) {

      throw new IllegalStateException("Must have a parent fragment, and that fragment must implement IWorkListTabHost");
    }

    this.host = (WorkListController)parent;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    if (savedInstanceState != null) {

      this.savedListViewState = savedInstanceState.getParcelable("com.brivitra.clinical.worklist.list_view_state");
    }

    RelativeLayout wrapperView = new RelativeLayout(this.getActivity());

    // The list view and empty view outlive a view recreation and are reused. Each must first be
    // removed from its old parent, because Android throws when a view that still has a parent is
    // added to another.
    if(this.listView == null) {

      this.listView = new ListView(this.getActivity());
      this.listView.setAdapter(this);
      this.listView.setBackgroundColor(ColorUtils.getColor(this.getContext(), TaskColors.LIST_BACKGROUND));
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
          RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
      this.listView.setLayoutParams(params);
    } else {

      ((ViewGroup)this.listView.getParent()).removeView(this.listView);
    }

    if(this.emptyView == null) {

      this.emptyView = (TextView)LayoutInflater.from(getContext()).inflate(TaskLayouts.EMPTY_VIEW, wrapperView, false);
    }
    else {

      ((ViewGroup)this.emptyView.getParent()).removeView(this.emptyView);
    }

    wrapperView.addView(this.listView);
    wrapperView.addView(this.emptyView);

    // The ListView shows emptyView by itself whenever the adapter reports isEmpty.
    this.listView.setEmptyView(emptyView);

    // State saved by onSaveInstanceState or by a Doc/Edit action is applied once and then cleared,
    // so a later recreation does not jump back to an old scroll position.
    if (this.savedListViewState != null) {

      this.listView.onRestoreInstanceState(this.savedListViewState);
    }
    this.savedListViewState = null;

    this.setContentView(wrapperView);

    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    // Saved state wins over the arguments, so a recreated fragment keeps its latest
    // lastLoadInstant rather than the one it was created with.
    Bundle bundle = savedInstanceState != null ? savedInstanceState : this.getArguments();

    this.hrxId = bundle.getString("com.brivitra.clinical.worklist.HRX_ID");
    this.lastLoadInstant = bundle.getString("com.brivitra.clinical.worklist.LAST_LOADED_INSTANT");
    // Forces the first onResume to load.
    this.needsReload = true;

    if (savedInstanceState != null) {

      // Restores the entry that is waiting for a picked date, so onActivityResult can still
      // complete it after recreation.
      this.pendingEntry = (WorklistItem)savedInstanceState.getSerializable("com.brivitra.clinical.worklist.TASK_INSTANCE");
    }
  }


  @Override
  protected void onRefresh() {

    super.onRefresh();

    this.host.onDataChanged();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {

    super.onSaveInstanceState(outState);

    outState.putString("com.brivitra.clinical.worklist.HRX_ID", this.hrxId);
    outState.putString("com.brivitra.clinical.worklist.LAST_LOADED_INSTANT", this.lastLoadInstant);
    outState.putSerializable("com.brivitra.clinical.worklist.TASK_INSTANCE", this.pendingEntry);

    // A pending list state, taken before leaving for documentation, is preferred over the live
    // list's state.
    if (this.savedListViewState != null) {

      outState.putParcelable("com.brivitra.clinical.worklist.list_view_state", this.savedListViewState);
    } else if (this.listView != null) {

      outState.putParcelable("com.brivitra.clinical.worklist.list_view_state", this.listView.onSaveInstanceState());
    }
  }

  @Override
  public void onResume() {

    super.onResume();

    // Re-enables the date prompt for Done actions once the user is back.
    this.promptEnabled = true;

    // A pending reload takes priority. Otherwise, if an order-update check was still marked as
    // running, its progress bar is replaced by the content.
    if (this.host != null && this.needsReload) {

      this.loadTasks();

    } else if (this.refreshing) {

      this.refreshing = false;
      showContent();
    }
  }

  @Override
  public void onPause() {

    super.onPause();

    // Only the most recent dialog is held, and it is dismissed on pause.
    if (this.dialog != null && this.dialog.isShowing()) {

      this.dialog.dismiss();
    }
  }

  private class LoadTasksCallback extends ServiceCallback<LoadTasks.Request, LoadTasks.Response, TaskListFragment> {

    @Override
    public void didFinish(TaskListFragment context, Command<LoadTasks.Request, LoadTasks.Response> command) {

      if(command.hasError()) {

        // A failed load sets needsReload so that the next onResume retries it.
        context.needsReload = true;
        context.showError(context.getString(TaskStrings.ALERT_TITLE), command.getError());
      } else {

        // Content is shown before the response is parsed, so the progress bar is gone even when
        // the new list is empty.
        context.showContent();
        context.handleLoadResponse(command.getResponse());
      }
    }
  };

  /**
   * Builds visibleEntries from entries. While the host is loading, only overdue instances get past
   * the first test, plus discontinued ones when the host is also refreshing. PRN orders whose
   * expiry falls before windowStart are dropped. Complete instances appear only when the host has
   * pending tasks, and discontinued incomplete ones appear only while it is refreshing.
   */
  private void filterEntries() {

    this.visibleEntries = new ArrayList<>();

    for(WorklistItem entry : this.entries) {

      // For example, when the host is loading but not refreshing, a discontinued instance that is
      // not overdue is skipped here, while an overdue one continues to the checks below.
      if(this.host.isLoading()
          && !entry.taskInstance.getIsOverdue()
          && !(this.host.isRefreshing() && entry.task.getIsDiscontinued())) {

        continue;

      } else if (entry.task.getIsPRN()
          && entry.task.getOrderExpiredTime() != null
          && entry.task.getOrderExpiredTime().compareTo(this.windowStart) < 0) {

        continue; //skip PRN orders if they expired prior to the time window of tasks being loaded
      }

      if(entry.taskInstance.getIsComplete()) {

        if (this.host.hasPendingTasks()) {

          this.visibleEntries.add(entry);
        }
      } else {

        if(entry.task.getIsDiscontinued()) {

          if(this.host.isRefreshing()) {

            this.visibleEntries.add(entry);
          }
        } else {

          this.visibleEntries.add(entry);
        }
      }
    }
  }

  /**
   * Asks the server whether a MAR task's orders changed since lastLoadInstant before medication
   * administration opens. Setting refreshing marks the call as running, which onResume checks.
   */
  private void checkOrderUpdates(WorklistItem entry) {

    if (entry.task.getDocType() != TaskDocumentationType.MAR) {

      this.handleOrderRefresh(false);
      return;
    }

    showProgressBar();
    this.refreshing = true;

    Command<CheckForOrderUpdates.Request, CheckForOrderUpdates.Response> command =
        new LegacyServerCommand<CheckForOrderUpdates.Request, CheckForOrderUpdates.Response>();

    command.setConnection(getEpicConnection());
    command.setName("urn:epicsystems-com:EpicOnHand.2014.Services.Rover.TaskList.CheckForOrderUpdates");
    command.setRequestClass(CheckForOrderUpdates.Request.class);
    command.setResponseClass(CheckForOrderUpdates.Response.class);

    CheckForOrderUpdates.Request request = new CheckForOrderUpdates.Request();
    request.setLtkID(entry.task.getTaskID());
    request.setLastRefreshTime(this.lastLoadInstant);
    command.setRequest(request);

    // The result arrives through the activity's notifier rather than a fragment callback, and is
    // handled in handleOrderUpdatesResponse.
    command.beginExecuteWithDelegate(((RoverPatientActivity)getActivity()).getNotifier(), (callContext, command1) -> {

      handleOrderUpdatesResponse(callContext, command1);
    });
  }

  /**
   * Dispatches a row action. Skip and Reactivate always go to the server, Done asks for a time
   * when the instance has none, and Doc and Edit route by documentation type.
   */
  private void handleAction(WorklistItem entry, TaskAction2 action) {

    // skipping bypasses the multi-step check
    if ((action == TaskAction2.Done || action == TaskAction2.Doc || action == TaskAction2.Edit
        || action == TaskAction2.Reactivate)
        && (entry.task.getDocType() == TaskDocumentationType.MultiStep && entry.task.getAllowMSinMM()
        || entry.task.getDocType() == TaskDocumentationType.MultiStepCollection)) {

      // Such tasks are handed to the host, and no service call is made from here.
      this.host.onTaskChanged(entry.task);
      return;
    }

    switch (action) {

      case Skip:

        completeTask(entry, TaskInstanceStatus.Skipped);
        break;

      case Done:

        // An instance with no instant needs a user-picked time. pendingEntry holds the entry until
        // onActivityResult, and promptEnabled stops a second picker from opening while one is
        // already up.
        if (entry.taskInstance.getTaskInstant() == null) {

          if (this.promptEnabled) {

            this.host.onRefreshFinished();

            this.promptEnabled = false;

            this.pendingEntry = entry;

            DateTimePickerDialog dialog = new DateTimePickerDialog();
            dialog.setArguments(DateTimePickerDialog.createArguments(entry.task.getName()));
            dialog.setTargetFragment(this, requestCode);
            dialog.show(getFragmentManager(), "AdminDetailsFragment.date_time_key");
          }

        } else {

          completeTask(entry, TaskInstanceStatus.Completed);
        }

        break;

      case Doc:
      case Edit:

        // Saved now so the list can return to this scroll position when its view is rebuilt after
        // documentation.
        this.savedListViewState = this.listView.onSaveInstanceState();

        if (entry.task.getDocType() == TaskDocumentationType.MAR) {

          if (getEpicSettings().getAccessibility(HaikuSecurityPoint.MAR) == AccessLevel.Unavailable) {

            this.dialog = new AlertDialog.Builder(getActivity())
                .setTitle(this.getString(TaskStrings.MAR_UNAVAILABLE_TITLE))
                .setMessage(this.getString(TaskStrings.MAR_UNAVAILABLE_MESSAGE))
                .setPositiveButton(TaskStrings.OK, null)
                .show();
          } else {

            checkOrderUpdates(entry);
          }
        } else if (entry.task.getDocType() == TaskDocumentationType.Flowsheets) {

          if (getEpicSettings().getAccessibility(HaikuSecurityPoint.Flowsheets) == AccessLevel.Unavailable) {

            new AlertManager(getHaikuActivity(), new AlertResultCallback() {

              @Override
              public void notifyAlertResult(AlertResult result, AlertModel alert, List<AlertModel> group) {

                return;
              }

            }).enqueueAlert(new TextAlert(getActivity(), TaskStrings.FLOWSHEETS_UNAVAILABLE_TITLE, TaskStrings.FLOWSHEETS_UNAVAILABLE_MESSAGE));
          } else {

            Date insertInstant = entry.taskInstance.getTaskInstant();
            Calendar currentMinuteCalendar = Calendar.getInstance();
            currentMinuteCalendar.set(Calendar.SECOND, 0);
            currentMinuteCalendar.set(Calendar.MILLISECOND, 0);
            Date currentMinute = currentMinuteCalendar.getTime();

            // The insert time is clamped to the current minute. At 10:07:42, a task due at 10:30
            // inserts at 10:07:00, while one due at 09:00 keeps 09:00. Date.compareTo returns 1
            // exactly when the instant is later.
            if (insertInstant == null ||
                insertInstant.compareTo(currentMinute) == 1) {

              insertInstant = currentMinute;
            }

            // Tasks that map to specific flowsheet rows open the flowsheet on those rows; tasks
            // with no action just navigate to the flowsheets menu.
            TaskAction flowsheetAction = FlowsheetTaskActionsKt.flowsheetTaskAction(entry.task);
            if (flowsheetAction instanceof TaskAction.FlowsheetRowsAction) {

              TaskAction.FlowsheetRowsAction action2 = (TaskAction.FlowsheetRowsAction) flowsheetAction;
              String fltID = action2.getFltID();
              ArrayList<String> rowIDs = new ArrayList<>(FlowsheetTaskActionsKt.toRowIDList(action2));

              this.host.openFlowsheet(rowIDs, fltID, insertInstant);
            } else if (flowsheetAction instanceof TaskAction.NoAction) {
              new NavigationEvent(new NavigationEntry(MenuEntry.Flowsheets, AccessLevel.Enabled), false, null).dispatch(getHaikuActivity());
            }
          }
        } else {

          // Other documentation types go straight to completeTask.
          completeTask(entry, TaskInstanceStatus.Uncompleted);
        }

        break;

      case Reactivate:

        completeTask(entry, TaskInstanceStatus.Uncompleted);
        break;
    }
  }

  /**
   * Sends the completion call for one instance. The status sent is the instance's current state,
   * and action only decides the skipped flag. For example, Done on an open, unskipped instance
   * sends Uncompleted with skipped false, while Skip sends Uncompleted with skipped true.
   */
  private void completeTask(WorklistItem entry, TaskInstanceStatus action) {

    showProgressBar();

    Command<CompTask.Request, CompTask.Response> command =
        new LegacyServerCommand<CompTask.Request, CompTask.Response>();
    command.setConnection(getEpicConnection());
    command.setName("urn:epicsystems-com:EpicOnHand.2014.Services.Rover.TaskList.CompTask");
    command.setRequestClass(CompTask.Request.class);
    command.setResponseClass(CompTask.Response.class);

    CompTask.Request request = command.getRequest();
    request.setState(this.host.getState());
    request.setTaskID(entry.task.getTaskID());
    request.setTaskInstant(entry.taskInstance.getTaskInstant());
    request.setUserTask(entry.task.getIsUserTask());

    TaskInstanceStatus status = TaskInstanceStatus.Uncompleted;
    boolean skipped = (action == TaskInstanceStatus.Skipped);
    if (entry.taskInstance.getIsSkipped()) {

      status = TaskInstanceStatus.Skipped;
      skipped = true;
    } else if(entry.taskInstance.getIsComplete()) {

      status = TaskInstanceStatus.Completed;
    }
    request.setStatus(status);
    request.setSkipped(skipped);

    // The server gets back the instant string that LoadTasks reported for the last load.
    request.setLastLoadInstant(this.lastLoadInstant);

    ServiceRequestTracker.track(command).named("CompTaskRequest");

    // An error shows a dialog; otherwise handleCompleteResponse decides whether to reload.
    command.beginExecute(this, new ServiceCallback<CompTask.Request, CompTask.Response, TaskListFragment>() {

      @Override
      public void didFinish(TaskListFragment context, Command<CompTask.Request, CompTask.Response> command) {

        if (command.hasError()) {

          context.showCompletionError(command.getError());
        } else {

          context.handleCompleteResponse(command.getResponse());
        }
      }
    });
  }

  /**
   * Orders visibleEntries in place. Timed entries come first, by instant, with ties broken by name
   * ignoring case. Untimed entries come last, ordered by display frequency ignoring case. For both
   * name and frequency, null sorts first. For example, entries at 08:00, at 09:00 and one untimed
   * sort as 08:00, 09:00, untimed.
   */
  private void sortEntries() {

    Collections.sort(this.visibleEntries, new Comparator<WorklistItem>() {

      public int compare(WorklistItem item1, WorklistItem item2) {

        Date date1 = item1.taskInstance.getTaskInstant();
        Date date2 = item2.taskInstance.getTaskInstant();

        // if neither has a time
        if(date1 == null && date2 == null) {

          //compare by frequency
          String freq1 = item1.task.getDisplayFrequency();
          String freq2 = item2.task.getDisplayFrequency();
          if (freq1 == null && freq2 == null) {
            return 0;
          } else if (freq1 == null) {
            return -1;
          } else if (freq2 == null) {
            return 1;
          }
          return freq1.compareToIgnoreCase(freq2);

        } else if (date1 == null || date2 == null) {

          //only 1 has a time, entries without a time go last
          return date1 == null ? 1 : -1;

        } else {

          if(date1.equals(date2)) {

            // as a last resort, sort on name
            if(item1.task.getName() == null && item2.task.getName() == null) {
              return 0;
            } else if (item1.task.getName() == null) {
              return -1;
            } else if (item2.task.getName() == null) {
              return 1;
            }
            return item1.task.getName().compareToIgnoreCase(item2.task.getName());
          }

          return date1.compareTo(date2);
        }
      }
    });
  }

  private void notifyDataChanged() {

    this.dataObservable.notifyChanged();
  }

  /**
   * Clears the inherited firstLoadFinished flag every time the progress bar appears.
   */
  @Override
  protected void showProgressBar() {

    this.firstLoadFinished = false;
    super.showProgressBar();
  }

  private void showCompletionError(CommandError error) {

    this.dialog = new AlertDialog.Builder(getActivity())
        .setTitle(error.getTitle())
        .setMessage(error.getMessage())
        .setPositiveButton(TaskStrings.OK, null)
        .show();

    showContent();
  }

  /**
   * Success reloads the list. A previously-completed or security failure only hides the progress
   * bar. Any other failure shows the server's localized message and then reloads.
   */
  private void handleCompleteResponse(CompTask.Response response) {

    switch (response.getCompleteResult()) {
      case SucceedComplete:
      case SucceedUncomplete:

        loadTasks();
        break;

      case FailPreviouslyCompleted:
      case FailNoUncompleteSecurity:

        showContent();

        break;

      case FailOther:

        String message = response.getLocalizedCompletionResultMessage(requireContext());
        this.dialog = new AlertDialog.Builder(getActivity())
            .setTitle(this.getString(TaskStrings.COMPLETION_FAILED_TITLE))
            .setMessage(message)
            .setPositiveButton(TaskStrings.OK, null)
            .show();

        loadTasks();

        break;
    }
  }

  /**
   * Returns the year of d in the default time zone; handleLoadResponse uses it to spot placeholder
   * instants.
   */
  private int getYear(Date d){

    Calendar c = new GregorianCalendar();
    c.setTime(d);
    return c.get(Calendar.YEAR);
  }

  /**
   * Replaces entries with one item per task instance in the response, so a task with three
   * instances gives three rows that share one Task. lastLoadInstant is updated for later calls.
   */
  private void handleLoadResponse(LoadTasks.Response response) {

    this.entries = new ArrayList<>();
    this.tasksByKey = response.getTasks();
    this.lastLoadInstant = response.getLastLoadInstant();

    if(this.tasksByKey != null && this.tasksByKey.size() != 0) {

      for(Task task : this.tasksByKey.values()) {

        HashMap<Date, TaskInstance> instances = task.getInstances();
        if(instances == null) continue;
        for(TaskInstance instance : instances.values()) {
          WorklistItem entry = new WorklistItem();
          entry.task = task;
          entry.taskInstance = instance;
          // instants in or before 1941 are treated as having no time
          if(getYear(instance.getTaskInstant()) <= 1941) {

            // The instance itself is changed, so sorting, row display and completeTask all see it
            // as untimed, and Done will then prompt for a time.
            instance.setTaskInstant(null);
          }
          this.entries.add(entry);
        }
      }
    } else {

      // No tasks came back, so the empty view says so. refreshList replaces this text only when
      // tasks exist but none pass the filter.
      this.emptyView.setText(TaskStrings.NO_TASKS);
    }

    refreshList();
  }

  /**
   * Clears the running flag that onResume checks. A failed check is treated like a needed refresh,
   * so the user is warned and the list reloaded instead of opening stale orders.
   */
  private void handleOrderUpdatesResponse(CallContext context, Command<?, ?> command) {

    showContent();
    this.refreshing = false;

    if (command.hasError()) {

      handleOrderRefresh(true);

    } else {
      CheckForOrderUpdates.Response response = (CheckForOrderUpdates.Response)command.getResponse();
      handleOrderRefresh(response.getRefreshNeeded());
    }
  }

  /**
   * True warns the user and reloads the list; false goes on to the medication administration
   * screen.
   */
  private void handleOrderRefresh(Boolean showDialog) {

    if (showDialog) {

      this.dialog = new AlertDialog.Builder(getActivity())
          .setTitle(this.getString(TaskStrings.ALERT_TITLE))
          .setMessage(this.getString(TaskStrings.REFRESH_NEEDED_MESSAGE))
          .setPositiveButton(TaskStrings.OK, null)
          .show();
      loadTasks();

    } else {

      androidx.fragment.app.FragmentManager supportManager = this.getHaikuActivity().getSupportFragmentManager();
      Fragment old = supportManager.findFragmentByTag(MenuEntry.MedicationAdministration.getKey());

      if (old != null) {

        androidx.fragment.app.FragmentTransaction transaction = this.getHaikuActivity().getSupportFragmentManager().beginTransaction();
        transaction.remove(old);
        transaction.commit();
      }

      ((RoverPatientActivity) getActivity()).openMedicationAdministration();
      this.getHaikuActivity().onMenuEntrySelected(new NavigationEntry(MenuEntry.MedicationAdministration), null);
    }
  }

  /**
   * Only results tagged with requestCode come from the date picker; all others go to the
   * superclass. The prompt is re-enabled whether or not a time was picked.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

    if(requestCode == this.requestCode) {

      this.host.onRefreshStarted();

      if(resultCode == Activity.RESULT_OK) {

        // A fresh instance is built for the pending task with the picked time, so completeTask
        // sees it as neither complete nor skipped.
        WorklistItem entry = new WorklistItem();
        entry.task = this.pendingEntry.task;
        entry.taskInstance = new TaskInstance();

        Calendar cal = Calendar.getInstance();
        Date resultDate = (Date)DateTimeResultParser.getResultBundle(getActivity(), data).getSerializable("DATETIMEKEY");
        cal.setTime(resultDate);
        Calendar now = Calendar.getInstance();
        // Seconds are taken from the current clock: picking 14:30 at 14:32:17 gives 14:30:17.
        cal.set(Calendar.SECOND, now.get(Calendar.SECOND));
        entry.taskInstance.setTaskInstant(cal.getTime());

        this.completeTask(entry, TaskInstanceStatus.Completed);
      }

      this.promptEnabled = true;

    }
    else {

      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  //region data fields

  private static final int requestCode = 728115251;

  /**
   * Holds every instance from the last load; visibleEntries is the filtered, sorted subset that
   * the adapter shows.
   */
  private ArrayList<WorklistItem> entries;
  private ArrayList<WorklistItem> visibleEntries;
  /**
   * Task map from the last response. It stays null until a response sets it, and refreshList uses
   * null as its not-loaded test.
   */
  private HashMap<String, Task> tasksByKey;
  private String hrxId;
  /**
   * Server-supplied string from the last load. It is sent back with completion and order-update
   * calls and kept across recreation.
   */
  private String lastLoadInstant;
  private WorkListController host;
  /**
   * Set while an order-update check is running.
   */
  private boolean refreshing;
  private AlertDialog dialog;
  private ListView listView;
  /**
   * List position waiting to be applied the next time the view is created.
   */
  private Parcelable savedListViewState;
  private TextView emptyView;
  private WorklistItem pendingEntry;
  /**
   * False while a date picker is open.
   */
  private boolean promptEnabled = true;
  private boolean needsReload;
  /**
   * Start of the last requested window, used by filterEntries.
   */
  private Date windowStart;

  /**
   * Backs the adapter's observer registration methods.
   */
  private final DataSetObservable dataObservable = new DataSetObservable();

  //region callbacks passed to children

  private final TaskRowView.ActionDelegate actionDelegate = TaskListFragment.this::onItemAction;

  /**
   * Each TaskRowView calls this through actionDelegate, and it forwards the call to handleAction.
   */
  private void onItemAction(WorklistItem entry, TaskAction2 action) {

    this.handleAction(entry, action);
  }

  //endregion callbacks passed to children

  //endregion data fields
}
