/*
 * Contract between the worklist screen and whatever supplies its data: loading and refreshing
 * state, pending-task checks, task and data change notifications, settings, and the times of the
 * last update and the last refresh. The start and the finish of a refresh are reported through
 * separate calls.
 */
package com.brivitra.clinical.worklist;

import com.brivitra.clinical.model.worklist.State;
import com.brivitra.clinical.model.worklist.Task;
import com.brivitra.clinical.model.worklist.WorkListSettings;

import java.util.ArrayList;
import java.util.Date;

public interface WorkListController {
    boolean hasPendingTasks();

    boolean isLoading();
    boolean isRefreshing();

    void openFlowsheet(ArrayList<String> rowIDs, String fltID, Date date);

    void onTaskChanged(Task task);
    void onDataChanged();

    WorkListSettings getSettings();

    long getLastUpdateTime();
    long getLastRefreshTime();
    State getState();
    void onRefreshStarted();
    void onRefreshFinished();
}
