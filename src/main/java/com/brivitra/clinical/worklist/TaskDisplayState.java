/*
 * Works out how one worklist item's action button and hint should look, using the task's
 * completion, skip and block flags, the user's security settings and the task's documentation
 * type. from runs in stages: whether the task is secured from this user, whether it is
 * specifically restricted, the hint, the button caption, whether the task is actionable, and
 * finally whether an undo state makes it primary or highlighted. Later stages read flags set by
 * earlier ones, so the order of the stages matters. The result is a plain holder of public fields
 * with no further logic.
 */
package com.brivitra.clinical.worklist;

import android.content.res.Resources;

import com.brivitra.clinical.model.worklist.WorkListSettings;

import java.util.Date;

public class TaskDisplayState {

    public boolean isActionable;
    public boolean usesDefaultCaption;
    public boolean hasHint;
    public boolean isPrimary;
    public boolean isHighlighted;
    public String buttonCaption;
    public String hintText;

    public static TaskDisplayState from(WorklistItem task, Resources resources, WorkListSettings settings){
        boolean isPrimary;
        boolean isActionable;
        boolean isHighlighted = true;
        boolean usesDefaultCaption;
        String caption;
        String hint;
        boolean hasHint;
        boolean showDfltTaskCaption = false;
        boolean taskSecured;

        TaskDisplayState ds = new TaskDisplayState();

        boolean isTaskComplete = task.taskInstance.getIsComplete();
        boolean blockSkip = task.task.getBlockSkip();

        // Has Edit or Comp Task Other Disp Security
        taskSecured = !task.task.getIsMyTask() && !settings.getHasEditOrCompTaskForOtherDispSecurity();

        // Has Completed Task-Undo Other Security
        if(!taskSecured && isTaskComplete) {
            // If this task is completed, determine if the user is allowed to access it.
            // If the task has completed by user flag or the has undo completion security, the user may access the task.
            switch(task.task.getDocType()){
                // A completed task of an unsupported type is always secured; other completed tasks
                // stay open if the user completed them or may undo others' completions.
                case NOTSUPPORTED:
                    taskSecured = true;
                    break;
                default:
                    taskSecured = !task.taskInstance.getIsCompletedByUser() && !settings.getHasUndoTaskCompForOtherSecurity();
                    break;
            }

        }

        // Specifically restricted
        boolean specificallyRestricted = false;
        // Restriction is checked only for tasks not already secured: a flowsheet is restricted
        // when its derived action is EmptyAction, meaning it has no non-empty row IDs and is not
        // blocked; a MAR task is restricted when it has no MAR order ID.
        if(!taskSecured){
            switch (task.task.getDocType()) {
                case Flowsheets:
                    TaskAction action = FlowsheetTaskActionsKt.flowsheetTaskAction(task.task);
                    specificallyRestricted = action instanceof TaskAction.EmptyAction;
                    break;
                case MAR:
                    specificallyRestricted = task.task.getMarOrderID() == null || task.task.getMarOrderID().length() == 0;
                    break;
            }
        }

        // A skipped task counts as not complete; the skip can be undone unless skipping is blocked
        boolean skipActive = false;
        // Clearing isTaskComplete means a skipped task never gets the completed-task undo button
        // below; its undo is offered through the hint instead.
        if(task.taskInstance.getIsSkipped()) {
            skipActive = !blockSkip;
            isTaskComplete = false;
        }

        // Update Task Hint
        hint = "";
        hasHint = false;

        // Blocked-skip tasks and unscheduled PRN instances never get a hint; listed types always
        // get the hint caption, and MAR gets it only when skipped or restricted.
        if(!blockSkip && !task.taskInstance.getUnscheduledPRNInstance()){
            switch(task.task.getDocType())
            {
                case Flowsheets:
                case UNDEFINED:
                case Notes:
                case IO:
                case Education:
                case CarePlan:
                case OrderReview:
                case OrderEntry:
                case PatientSummary:
                case ProcedureResult:
                case Acknowledge:
                    hint = resources.getString(WorklistResourceIds.hintCaption);
                    break;

                case MAR:

                    if(skipActive||specificallyRestricted)
                        hint = resources.getString(WorklistResourceIds.hintCaption);
                    break;

                default:
                    hint = "";
                    break;
            }

            // Descript: Determines if the task has a hint
            if (hint.length() > 0)
            {
                // The hint shows only on open tasks that are not secured; on a skipped one its
                // text becomes the undo caption.
                hasHint = !taskSecured && !isTaskComplete;
                if(skipActive && hasHint)
                    hint = resources.getString(WorklistResourceIds.undoCaption);
            }
        }

        // Determine the Task Caption
        caption = "";

        // Specifically secured
        if(!specificallyRestricted) {
            switch (task.task.getDocType()) {
                case Flowsheets:
                    // The lookback is in minutes: a task due at 14:00 with lookback 60 is secured
                    // before 13:00 and shows the done caption from then on. A missing instant
                    // counts as 0, which is always in the past, so that task gets the done
                    // caption.
                    long fltShowTaskAfter = task.taskInstance.getTaskInstant() != null ? task.taskInstance.getTaskInstant().getTime() : 0L;

                    long now = new Date().getTime();

                    if(fltShowTaskAfter - task.task.getFlowsheetLookback() * 60000.0 > now) {
                        taskSecured = true;
                    } else {
                        showDfltTaskCaption = true;
                    }
                    break;
                case MAR:
                    showDfltTaskCaption = true;
                    break;
                case MultiStep:
                    // Ampersands are stripped from the configured caption, so "&Done" becomes
                    // "Done"; if nothing is left, the done caption is used.
                    caption = task.task.getDoneButtonCaption();
                    if(caption == null)
                        caption = "";
                    else
                        caption = caption.replace("&","");
                    if(caption.length() == 0)
                        showDfltTaskCaption = true;
                    break;
                case MultiStepCollection:
                    // Collection tasks fall back to the collect caption instead, and ampersands
                    // are removed after the fallback, so both sources are cleaned.
                    caption = task.task.getDoneButtonCaption();
                    if(caption == null || caption.length() == 0)
                        caption = resources.getString(WorklistResourceIds.collectCaption);
                    caption = caption.replace("&", "");
                    break;
                default:
                    break;
            }
            if (showDfltTaskCaption){
                caption = resources.getString(WorklistResourceIds.doneCaption);
            }

        }

        // Generate the default caption
        if (caption.length() == 0)
        {
            caption = resources.getString(WorklistResourceIds.defaultCaption);
            usesDefaultCaption = true;
        } else {
            usesDefaultCaption = false;
        }

        // Determine if the task is actionable
        if(!taskSecured && !skipActive) {
            isActionable = true;
            if(isTaskComplete) {
                caption = resources.getString(WorklistResourceIds.undoCaption);
            }
        } else {
            isActionable = false;
        }

        // Determine whether the task should be primary or highlighted
        if((isActionable && caption.equals(resources.getString(WorklistResourceIds.undoCaption)) ||
                (hasHint && hint.equals(resources.getString(WorklistResourceIds.undoCaption))))){
            if(showDfltTaskCaption && !skipActive){
                isPrimary = false;
            } else{
                isPrimary = true;
                isHighlighted = false;
            }
            isActionable = false;
            hasHint = false;
        } else
        {
            isPrimary = false;
            isHighlighted = false;
        }

        ds.isActionable = isActionable;
        ds.usesDefaultCaption = usesDefaultCaption;
        ds.isHighlighted = isHighlighted;
        ds.isPrimary = isPrimary;
        ds.hasHint = hasHint;
        ds.buttonCaption = caption;
        ds.hintText = hint;

        return ds;
    }
}
