/*
 * String resource ids of the to-do list screens.
 */
package com.brivitra.clinical.todolist;

import com.brivitra.rover.R;

/**
 * Every constant holds the R.string id of the same name. These are separate resources from the
 * supply strings, so cancel here and SupplyStrings.cancel_button can hold different text.
 */
public final class ToDoListStringIds
{
    public static final int cancel = R.string.cancel;
    public static final int clear = R.string.clear;
    public static final int clear_completion_message = R.string.clear_completion_message;
    public static final int clear_completion_title = R.string.clear_completion_title;
    /**
     * completedOn, dueOn and completed_date_required are each their own resource. Which of them
     * take format arguments is set in the string resources, not here.
     */
    public static final int completedOn = R.string.completedOn;
    public static final int completed_date_required = R.string.completed_date_required;
    /**
     * The detail strings from detailCategory to detailProblem are separate labels, one per task
     * detail field. Adding a new detail field means adding a new resource and a new constant.
     */
    public static final int detailCategory = R.string.detailCategory;
    public static final int detailDescriptions = R.string.detailDescriptions;
    public static final int detailDiscipline = R.string.detailDiscipline;
    public static final int detailFrequency = R.string.detailFrequency;
    public static final int detailGoal = R.string.detailGoal;
    public static final int detailIntervention = R.string.detailIntervention;
    public static final int detailProblem = R.string.detailProblem;
    public static final int dueOn = R.string.dueOn;
    public static final int episodeComplete = R.string.episodeComplete;
    public static final int episodeInProgress = R.string.episodeInProgress;
    public static final int episodeStatusDetail = R.string.episodeStatusDetail;
    /**
     * filterTitle and filterApply go with the five filter options listed around them, going by
     * their names. Each option has its own string resource.
     */
    public static final int filterApply = R.string.filterApply;
    public static final int filterCompleted = R.string.filterCompleted;
    public static final int filterMyDiscipline = R.string.filterMyDiscipline;
    public static final int filterOverdue = R.string.filterOverdue;
    public static final int filterPrn = R.string.filterPrn;
    public static final int filterThisVisit = R.string.filterThisVisit;
    public static final int filterTitle = R.string.filterTitle;
    public static final int hiddenDisciplineMessage = R.string.hiddenDisciplineMessage;
    /**
     * The leave confirmation comes as four strings: title, message, positive button and negative
     * button. All four are needed to build the full dialog.
     */
    public static final int leaveConfirmationMessage = R.string.leaveConfirmationMessage;
    public static final int leaveConfirmationNegative = R.string.leaveConfirmationNegative;
    public static final int leaveConfirmationPositive = R.string.leaveConfirmationPositive;
    public static final int leaveConfirmationTitle = R.string.leaveConfirmationTitle;
    public static final int noDisciplineMessage = R.string.noDisciplineMessage;
    public static final int noEpisodesMessage = R.string.noEpisodesMessage;
    public static final int notes_dialog_title = R.string.notes_dialog_title;
    public static final int ok = R.string.ok;
    public static final int outcome_dialog_title = R.string.outcome_dialog_title;
    /**
     * There are three high priority strings (first, second and third) but only one low priority
     * string, so any code that maps priorities to text has to handle that uneven count.
     */
    public static final int priorityHighFirst = R.string.priorityHighFirst;
    public static final int priorityHighSecond = R.string.priorityHighSecond;
    public static final int priorityHighThird = R.string.priorityHighThird;
    public static final int priorityLow = R.string.priorityLow;
    public static final int priority_dialog_title = R.string.priority_dialog_title;
    public static final int readOnlyMessage = R.string.readOnlyMessage;
    public static final int refresh = R.string.refresh;
    public static final int resourceErrorMessage = R.string.resourceErrorMessage;
    public static final int savePendingMessage = R.string.savePendingMessage;
    public static final int taskLockedMessage = R.string.taskLockedMessage;
    public static final int task_completed_read_only = R.string.task_completed_read_only;
    public static final int task_detail_title = R.string.task_detail_title;
    public static final int title = R.string.title;
    public static final int today = R.string.today;

    /**
     * With a private constructor the class can't be instantiated and works only as a holder of
     * constants.
     */
    private ToDoListStringIds()
    {
    }
}
