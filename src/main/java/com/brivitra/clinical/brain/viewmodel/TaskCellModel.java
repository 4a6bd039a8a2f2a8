/*
 * Builds the view model for one task row from a Task and the workflow context. The constructor
 * computes every displayed value up front. These are the timeline state from the task's time and
 * the current event, the styled title and subtitle, the icon and the editable flag. They also
 * include the primary and secondary button routes, the route opened by tapping the row, the
 * tooltip and a key. SinglePatientViewHolder reads them through the getters during bindView, and
 * nothing changes afterwards.
 */
package com.brivitra.clinical.brain.viewmodel;

import android.content.Context;

import com.brivitra.clinical.brain.BrainTooltipsKt;
import com.brivitra.clinical.brain.MedicationIconsKt;
import com.brivitra.clinical.brain.model.EventItem;
import com.brivitra.clinical.brain.model.MetaData;
import com.brivitra.clinical.brain.model.Task;
import com.brivitra.clinical.brain.model.TaskInfo;
import com.brivitra.clinical.brain.workflow.RouteItem;
import com.brivitra.clinical.brain.workflow.WorkflowRoute;
import com.brivitra.clinical.brain.workflow.WorkflowRouteContext;
import com.brivitra.clinical.brain.workflow.WorkflowRoutesKt;
import com.brivitra.communication.EpicSettings;

import java.util.Date;
import java.util.List;

public final class TaskCellModel implements CellViewModel {
    private final boolean editable;
    private final Integer leftIconRes;
    private final TimelineCellState model;
    private final CellType cellType = CellType.Task;
    private final CharSequence title;
    private final CharSequence subtitle;
    private final RouteItem primaryAction;
    private final RouteItem secondaryAction;
    private final WorkflowRoute routeAction;
    private final CharSequence tooltip;
    private final String key;

    public TaskCellModel(Context context, Task task, EventItem currentEvent, List<? extends EventItem> ongoingEvents, WorkflowRouteContext workflowRouteContext, boolean routeFlag) {
        Date date;
        boolean editableFlag;
        // Completed tasks show no time.
        if (task.getIsComplete()) {
            date = null;
        } else {
            MetaData metaData = task.getMetaData();
            date = metaData.getStartTime();
        }
        // The timeline is hidden for PRN tasks and shown for all others.
        this.model = new TimelineCellState(context, date, CellBindings.getBackgroundColor(currentEvent), CellBindings.getBarColor(currentEvent), ongoingEvents, !task.getIsPRN());
        this.title = TaskViewBinders.buildTitle(task, context);
        this.subtitle = TaskViewBinders.buildSubtitle(task);
        this.leftIconRes = MedicationIconsKt.getIconRes(task);
        // editable ends false only when isDocumentationUnsupportedOnRover is false and
        // hasRequiredSecurity returns true for the connection's settings; every other case leaves
        // it true.
        editableFlag = true;
        if (!task.isDocumentationUnsupportedOnRover()) {
            // The connection is consulted only for tasks whose documentation is supported, so for
            // the rest workflowRouteContext's connection is never read here.
            EpicSettings epicSettings = workflowRouteContext.getConnection().getEpicSettings();
            if (WorkflowRoutesKt.userHasRequiredSecurity(task, epicSettings)) {
                editableFlag = false;
            }
        }
        this.editable = editableFlag;
        // Primary and secondary routes are resolved separately from task defaults; either can be
        // null, which the view holder turns into a hidden button.
        this.primaryAction = WorkflowRoutesKt.resolvePrimaryWorkflowRoute$default(task, context, workflowRouteContext, routeFlag, null, 8, null);
        this.secondaryAction = WorkflowRoutesKt.resolveSecondaryWorkflowRoute$default(task, context, workflowRouteContext, routeFlag, null, 8, null);
        // This must run after primaryAction is set, because the title route is resolved from the
        // primary action's route, or from null when there is none.
        this.routeAction = WorkflowRoutesKt.resolveTitleWorkflowRoute(task, workflowRouteContext, this.primaryAction != null ? this.primaryAction.getRoute() : null, routeFlag);
        this.tooltip = BrainTooltipsKt.buildTaskTooltip(task, context);
        // The key joins the task's start time, LTR id and task id.
        StringBuilder sb = new StringBuilder();
        sb.append(TaskCellModel.class.getSimpleName());
        sb.append("-");
        MetaData keyMetaData = task.getMetaData();
        sb.append(keyMetaData.getStartTime());
        sb.append("-");
        TaskInfo info = task.getInfo();
        sb.append(info != null ? info.getLtrID() : null);
        sb.append("-");
        TaskInfo taskIdInfo = task.getInfo();
        sb.append(taskIdInfo != null ? taskIdInfo.getTaskID() : null);
        this.key = sb.toString();
    }

    @Override
    public CellType getCellType() {
        return this.cellType;
    }

    @Override
    public String getUniqueKey() {
        return this.key;
    }

    public final WorkflowRoute getRouteAction() {
        return this.routeAction;
    }

    public final RouteItem getPrimaryAction() {
        return this.primaryAction;
    }

    public final RouteItem getSecondaryAction() {
        return this.secondaryAction;
    }

    public final boolean isEditable() {
        return this.editable;
    }

    public final TimelineCellState getModel() {
        return this.model;
    }

    public final CharSequence getSubtitle() {
        return this.subtitle;
    }

    public final Integer getLeftIconRes() {
        return this.leftIconRes;
    }

    public final CharSequence getTitle() {
        return this.title;
    }

    public final CharSequence getTooltip() {
        return this.tooltip;
    }
}
