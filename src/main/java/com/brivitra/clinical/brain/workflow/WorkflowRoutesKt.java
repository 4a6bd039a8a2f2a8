/*
 * Works out where a worklist task should lead: the primary action button, the secondary skip or
 * undo button, and the screen opened when a task or medication title is tapped. Each resolver
 * first applies shared gates: documentation support, the user's access through
 * userHasRequiredSecurity, the scanned flag and the completion state. It then switches on the
 * task's documentation type to build a RouteItem, which pairs a title with a route, or a bare
 * WorkflowRoute. A primary route for a PRN task with no selected date is replaced by a
 * date-selection step. The $default variants fill a missing date from the task metadata's start
 * time.
 */
package com.brivitra.clinical.brain.workflow;

import android.content.Context;

import com.brivitra.clinical.brain.BrainStrings;
import com.brivitra.clinical.brain.ViewUtilsKt;
import com.brivitra.clinical.brain.model.DocumentationType;
import com.brivitra.clinical.brain.model.Medication;
import com.brivitra.clinical.brain.model.MetaData;
import com.brivitra.clinical.brain.model.Task;
import com.brivitra.clinical.brain.model.TaskInfo;
import com.brivitra.clinical.brain.model.TaskItem;
import com.brivitra.clinical.brain.model.TaskStatus;
import com.brivitra.clinical.brain.model.TaskType;
import com.brivitra.clinical.model.worklist.TaskDocumentationType;
import com.brivitra.clinical.worklist.TaskAction;
import com.brivitra.clinical.worklist.TaskAction2;
import com.brivitra.clinical.worklist.FlowsheetTaskRow;
import com.brivitra.communication.EpicSettings;
import com.brivitra.haiku.android.MenuEntry;
import com.brivitra.haiku.resources.flowsheets.FlowsheetsIdentifier;
import com.brivitra.util.AccessLevel;
import com.brivitra.util.SecurityPoint;

import java.util.Date;
import java.util.List;

/**
 * Holds only static functions that take the task or medication as their first argument, and keeps
 * no state between calls.
 */
public final class WorkflowRoutesKt {

/**
 * Returns null when there is no primary button: the task is unsupported, the user lacks access,
 * the task was scanned or is already complete, the task has no info, or no branch below builds a
 * route.
 */
public static final RouteItem resolvePrimaryWorkflowRoute(Task $receiver, Context context, WorkflowRouteContext workflowRouteContext, boolean isScannedTask, Date overdueSelectionDate) {
    RouteItem routeItem = null;
    if ($receiver.isDocumentationUnsupportedOnRover() || !WorkflowRoutesKt.userHasRequiredSecurity((TaskItem)$receiver, workflowRouteContext.getConnection().getEpicSettings()) || isScannedTask || $receiver.getIsComplete()) return routeItem;
    TaskInfo info = $receiver.getInfo();
    // Every route built below needs info's task ID, so a task without info gets no button.
    if (info == null) return routeItem;
    DocumentationType documentationType = $receiver.getDocumentationType();
    // Mapping 1 covers tasks driven by a flowsheet action, mappings 2 and 3 cover multistep tasks,
    // and every other type can only be completed inline.
    switch (documentationType) {
        case Flowsheet: {
            Date now = new Date();
            Date lookbackDate = $receiver.getLookbackInstant();
            Date defaultColumnTimestamp = overdueSelectionDate;
            // The fallback load instant is used only for the flowsheet column; CompleteTaskRoute
            // below still receives the raw overdueSelectionDate, which may be null.
            if (defaultColumnTimestamp == null) {
                defaultColumnTimestamp = FlowsheetsIdentifier.defaultLoadInstant();
            }
            TaskAction flowsheetTaskAction = $receiver.getFlowsheetTaskAction();
            // The title is chosen before the action is examined, so the lookback message shares
            // it: an EmptyAction gets the showCartOnResume string and any other action gets the
            // document title.
            String title = flowsheetTaskAction instanceof TaskAction.EmptyAction ? context.getResources().getString(BrainStrings.showCartOnResume) : context.getResources().getString(BrainStrings.documentButtonTitle);
            // The task cannot be documented before its lookback instant has passed
            if (lookbackDate != null && !lookbackDate.before(now)) {
                // A lookback instant equal to now also blocks documentation, because only a
                // strictly earlier instant passes. For example, with lookback at 10:00 and now at
                // 9:30, the button shows a message containing the formatted 10:00.
                routeItem = new RouteItem(title, new MessageRoute(workflowRouteContext, BrainStrings.lookbackMessage, 1, new Object[]{ViewUtilsKt.formatDateTimeDefaults(lookbackDate, context, false, 2, null)}), true);
                break;
            }
            // NoAction leaves routeItem null, so the task gets no button and the PRN step below is
            // skipped too.
            if (flowsheetTaskAction instanceof TaskAction.NoAction) {
                break;
            }
            if (flowsheetTaskAction instanceof TaskAction.EmptyAction) {
                // An EmptyAction has nothing to chart, so the button marks the task Done directly
                // and passes along its legacy load timestamp and PRN flag.
                routeItem = new RouteItem(title, new CompleteTaskRoute(workflowRouteContext, info.getTaskID(), overdueSelectionDate, TaskAction2.Done, $receiver.getLegacyLoadTimestamp(), $receiver.getIsPRN()), false, 4, null);
                break;
            }
            if (flowsheetTaskAction instanceof TaskAction.FlowsheetRowsAction) {
                String fltId = ((TaskAction.FlowsheetRowsAction)flowsheetTaskAction).getFltID();
                List<FlowsheetTaskRow> taskRows = ((TaskAction.FlowsheetRowsAction)flowsheetTaskAction).getTaskRows();
                Date defaultLoadInstant = defaultColumnTimestamp;
                // The flowsheet opens with the task's rows at the chosen column, either the
                // overdue date or the default load instant.
                routeItem = new RouteItem(title, new FlowsheetRoute(workflowRouteContext, fltId, taskRows, defaultLoadInstant), false, 4, null);
                break;
            }
            // Any other action type falls back to opening the general Flowsheets menu entry.
            routeItem = new RouteItem(title, new MenuEntryRoute(workflowRouteContext, MenuEntry.Flowsheets, false, null, 12, null), false, 4, null);
            break;
        }
        case Multistep: 
        case MultistepCollect: {
            // This branch returns straight away, on success as well as on failure, so multistep
            // routes are never replaced by PRN date selection.
            if (!$receiver.isAllowedMultistepTask() || info.getIsUnactionable()) return null;
            String multiStepAcceptCaption = info.getMultiStepAcceptCaption();
            // A non-empty caption from the server wins. Otherwise MultistepCollect tasks get the
            // collect title and the other multistep type gets the document title.
            String title = multiStepAcceptCaption != null && multiStepAcceptCaption.length() > 0 ? multiStepAcceptCaption : ($receiver.getDocumentationType() == DocumentationType.MultistepCollect ? context.getResources().getString(BrainStrings.collectButtonTitle) : context.getResources().getString(BrainStrings.documentButtonTitle));
            String taskID = info.getTaskID();
            TaskDocumentationType worklistDocType = $receiver.getDocumentationType().toWorklistDocType();
            MetaData metaData = $receiver.getMetaData();
            return new RouteItem(title, new SpecimenCollectionRoute(workflowRouteContext, taskID, worklistDocType, metaData.getDisplayName(), null, info.getUsesBeakerCollection()), false, 4, null);
        }
        default: {
            // Other documentation types get a Done button only when the task is completable
            // inline; otherwise routeItem stays null.
            if (!$receiver.isCompletableInLine()) break;
            String title = context.getResources().getString(BrainStrings.showCartOnResume);
            routeItem = new RouteItem(title, new CompleteTaskRoute(workflowRouteContext, info.getTaskID(), overdueSelectionDate, TaskAction2.Done, $receiver.getLegacyLoadTimestamp(), $receiver.getIsPRN()), false, 4, null);
        }
    }
    // PRN tasks without a selected date are sent to date selection first
    if (routeItem == null) return routeItem;
    // Example: a PRN task with an EmptyAction and no overdue date keeps the title built above, but
    // its CompleteTaskRoute is dropped for a PrnTaskDateSelectionRoute carrying the whole task.
    if (!$receiver.getIsPRN()) return routeItem;
    if (overdueSelectionDate != null) return routeItem;
    return new RouteItem(routeItem.getTitle(), new PrnTaskDateSelectionRoute(workflowRouteContext, $receiver), false, 4, null);
}

public static RouteItem resolvePrimaryWorkflowRoute$default(Task task, Context context, WorkflowRouteContext workflowRouteContext, boolean isScannedTask, Date date, int mask, Object marker) {
    // When bit 8 of mask is set, the date argument is ignored and the metadata start time is used.
    // With mask 0 the caller's date, even null, passes through unchanged.
    if ((mask & 8) != 0) {
        MetaData metaData = task.getMetaData();
        date = metaData.getStartTime();
    }
    return WorkflowRoutesKt.resolvePrimaryWorkflowRoute(task, context, workflowRouteContext, isScannedTask, date);
}

public static final RouteItem resolveSecondaryWorkflowRoute(Task $receiver, Context context, WorkflowRouteContext workflowRouteContext, boolean isScannedTask, Date overdueSelectionDate) {
        // PRN tasks never get a secondary button. Unlike the primary resolver, a task without info
        // is not rejected here; its null task ID is handed on to the route.
        boolean shouldShow = !$receiver.isDocumentationUnsupportedOnRover() && !$receiver.getIsPRN() && WorkflowRoutesKt.userHasRequiredSecurity($receiver, workflowRouteContext.getConnection().getEpicSettings()) && !isScannedTask;
        
        if (!shouldShow) return null;
        
        RouteItem route = null;
        DocumentationType documentationType = $receiver.getDocumentationType();
        switch (documentationType) {
            case Flowsheet: {
                // An incomplete task gets Skip unless skipping is blocked. A completed task may
                // instead get Undo, which reactivates it.
                if (!$receiver.getIsComplete()) {
                    if (!$receiver.isSkippingBlocked()) {
                        // assign skip item
                        String skipTitle = context.getResources().getString(BrainStrings.skipButtonTitle);
                        TaskInfo info = $receiver.getInfo();
                        // The PRN flag passed here is always false, which is consistent because
                        // PRN tasks returned null above.
                        route = new RouteItem(skipTitle, new CompleteTaskRoute(
                            workflowRouteContext,
                            info != null ? info.getTaskID() : null,
                            overdueSelectionDate,
                            TaskAction2.Skip,
                            $receiver.getLegacyLoadTimestamp(),
                            false), false, 4, null);
                    }
                } else {
                    // For flowsheet-driven tasks, Undo is offered only for an EmptyAction or a
                    // Skipped status, and then only if the task allows undo. Example: a completed
                    // FlowsheetRowsAction task with any status other than Skipped gets no undo.
                    boolean shouldUndo = (!($receiver.getFlowsheetTaskAction() instanceof TaskAction.EmptyAction) && !($receiver.getTaskStatus() == TaskStatus.Skipped)) ? false : $receiver.getUndoTaskAllowed();
                    if (shouldUndo) {
                        // assign undo item
                        String undoTitle = context.getResources().getString(BrainStrings.undoButtonTitle);
                        TaskInfo info = $receiver.getInfo();
                        route = new RouteItem(undoTitle, new CompleteTaskRoute(
                            workflowRouteContext,
                            info != null ? info.getTaskID() : null,
                            overdueSelectionDate,
                            TaskAction2.Reactivate,
                            $receiver.getLegacyLoadTimestamp(),
                            false), false, 4, null);
                    }
                }
                break;
            }
            case Multistep: // Fall through
            case MultistepCollect: {
                // Multistep tasks never have a secondary button.
                route = null;
                break;
            }
            default: {
                if (!$receiver.getIsComplete()) {
                    if (!$receiver.isSkippingBlocked()) {
                        // assign skip item
                        String skipTitle = context.getResources().getString(BrainStrings.skipButtonTitle);
                        TaskInfo info = $receiver.getInfo();
                        route = new RouteItem(skipTitle, new CompleteTaskRoute(
                            workflowRouteContext,
                            info != null ? info.getTaskID() : null,
                            overdueSelectionDate,
                            TaskAction2.Skip,
                            $receiver.getLegacyLoadTimestamp(),
                            false), false, 4, null);
                    }
                } else {
                    // Outside flowsheet and multistep types, Undo needs the task to be
                    // inline-completable or Skipped, and also needs undo to be allowed.
                    boolean shouldUndo = $receiver.isCompletableInLine() || $receiver.getTaskStatus() == TaskStatus.Skipped;
                    shouldUndo = shouldUndo && $receiver.getUndoTaskAllowed();
                    if (shouldUndo) {
                        // assign undo item
                        String undoTitle = context.getResources().getString(BrainStrings.undoButtonTitle);
                        TaskInfo info = $receiver.getInfo();
                        route = new RouteItem(undoTitle, new CompleteTaskRoute(
                            workflowRouteContext,
                            info != null ? info.getTaskID() : null,
                            overdueSelectionDate,
                            TaskAction2.Reactivate,
                            $receiver.getLegacyLoadTimestamp(),
                            false), false, 4, null);
                    }
                }
                break;
            }
        }

        return route;
    }

public static RouteItem resolveSecondaryWorkflowRoute$default(Task task, Context context, WorkflowRouteContext workflowRouteContext, boolean isScannedTask, Date date, int mask, Object marker) {
    // This applies the same mask rule as the primary variant: bit 8 replaces date with the
    // metadata start time.
    if ((mask & 8) != 0) {
        MetaData metaData = task.getMetaData();
        date = metaData.getStartTime();
    }
    return WorkflowRoutesKt.resolveSecondaryWorkflowRoute(task, context, workflowRouteContext, isScannedTask, date);
}

/**
 * Medication titles lead either to a no-access message or to the Medication Administration menu
 * entry, whatever the medication's state.
 */
public static final WorkflowRoute resolveTitleWorkflowRoute(Medication $receiver, WorkflowRouteContext workflowRouteContext) {
    boolean hasSecurity = WorkflowRoutesKt.userHasRequiredSecurity((TaskItem)$receiver, workflowRouteContext.getConnection().getEpicSettings());
    if (!hasSecurity) return new MessageRoute(workflowRouteContext, BrainStrings.noAccessMessage, 0, new Object[0], 4, null);
    return new MenuEntryRoute(workflowRouteContext, MenuEntry.MedicationAdministration, false, null, 12, null);
}

public static final WorkflowRoute resolveTitleWorkflowRoute(Task $receiver, WorkflowRouteContext workflowRouteContext, WorkflowRoute currentRoute, boolean isRunningLateState) {
    if ($receiver.isDocumentationUnsupportedOnRover()) {
        // The message depends on the task type: the first mapped type gets the
        // unsupported-task-type text, and all other types get the unsupported-document text.
        return $receiver.getTaskType() != TaskType.Unknown ? new MessageRoute(workflowRouteContext, BrainStrings.unsupportedDocumentMessage, 0, new Object[0], 4, null) : new MessageRoute(workflowRouteContext, BrainStrings.unsupportedTaskTypeMessage, 0, new Object[0], 4, null);
    }
    // Access is checked only after the unsupported test, so an unsupported task shows its
    // unsupported message even when the user lacks access.
    if (!WorkflowRoutesKt.userHasRequiredSecurity((TaskItem)$receiver, workflowRouteContext.getConnection().getEpicSettings())) return new MessageRoute(workflowRouteContext, BrainStrings.noAccessMessage, 0, new Object[0], 4, null);
    DocumentationType documentationType = $receiver.getDocumentationType();
    WorkflowRoute workflowRoute = null;
    switch (documentationType) {
        case Flowsheet: {
            TaskAction flowsheetTaskAction = $receiver.getFlowsheetTaskAction();
            // An incomplete task with no flowsheet action opens the general Flowsheets menu entry.
            if (!$receiver.getIsComplete() && (flowsheetTaskAction instanceof TaskAction.NoAction)) {
                workflowRoute = new MenuEntryRoute(workflowRouteContext, MenuEntry.Flowsheets, false, null, 12, null);
                break;
            }
            // A completed, non-skipped task with flowsheet rows reopens those rows at its start
            // time, or at the default load instant when the start time is null.
            if ($receiver.getIsComplete() && $receiver.getTaskStatus() != TaskStatus.Skipped && flowsheetTaskAction instanceof TaskAction.FlowsheetRowsAction) {
                TaskAction.FlowsheetRowsAction flowsheetAction = (TaskAction.FlowsheetRowsAction)flowsheetTaskAction;
                String fltId = flowsheetAction.getFltID();
                List<FlowsheetTaskRow> taskRows = flowsheetAction.getTaskRows();
                MetaData metaData = $receiver.getMetaData();
                Date columnInstant = metaData.getStartTime();
                Date date = columnInstant != null ? columnInstant : FlowsheetsIdentifier.defaultLoadInstant();
                workflowRoute = new FlowsheetRoute(workflowRouteContext, fltId, taskRows, date);
                break;
            }
            // Every other flowsheet-driven state yields null here, which leaves the fallback below
            // to decide.
            workflowRoute = null;
            break;
        }
        case MAR: {
            workflowRoute = new MenuEntryRoute(workflowRouteContext, MenuEntry.MedicationAdministration, false, null, 12, null);
            break;
        }
        default: {
            // Other types jump to the task's own menu entry when it has one; otherwise the result
            // is null.
            MenuEntry menuEntry = $receiver.getActivityMenuEntryToJumpTo();
            WorkflowRoute workflowRoute2 = null;
            if (menuEntry != null) {
                workflowRoute2 = new MenuEntryRoute(workflowRouteContext, menuEntry, false, null, 12, null);
            }
            workflowRoute = workflowRoute2;
        }
    }
    // Only navigable route types are kept from the current route as a fallback
    WorkflowRoute defaultRoute = currentRoute instanceof MenuEntryRoute || currentRoute instanceof SpecimenCollectionRoute || currentRoute instanceof FlowsheetRoute || currentRoute instanceof PrnTaskDateSelectionRoute ? currentRoute : null;
    // The current route is kept only when no new route was resolved.
    if (workflowRoute == null) {
        workflowRoute = defaultRoute;
    }
    // While running late, only menu-entry and flowsheet routes survive. Example: a fallback
    // SpecimenCollectionRoute, or a null route, becomes the unavailable message.
    if (!isRunningLateState) return workflowRoute;
    if (workflowRoute instanceof MenuEntryRoute) return workflowRoute;
    if (workflowRoute instanceof FlowsheetRoute) return workflowRoute;
    return new MessageRoute(workflowRouteContext, BrainStrings.unavailableMessage, 0, new Object[0], 4, null);
}

/**
 * Access requires both the documentation type's security point and, for a Task, its jump-to menu
 * entry to be Enabled. A null security point or a null menu entry counts as passing, and non-Task
 * items check only the security point.
 */
public static final boolean userHasRequiredSecurity(TaskItem $receiver, EpicSettings epicSettings) {
    MenuEntry menuEntry = null;
    SecurityPoint requiredSecurityPoint = $receiver.getDocumentationType().getRequiredSecurityPoint();
    if ($receiver instanceof Task) {
        menuEntry = ((Task)$receiver).getActivityMenuEntryToJumpTo();
    }
    // Any access level other than Enabled fails the check.
    boolean securityPointEnabled = requiredSecurityPoint == null || epicSettings.getAccessibility(requiredSecurityPoint) == AccessLevel.Enabled;
    boolean menuEntryEnabled = menuEntry == null || menuEntry.getAccessibility(epicSettings) == AccessLevel.Enabled;
    if (!securityPointEnabled) return false;
    if (!menuEntryEnabled) return false;
    return true;
}
}
