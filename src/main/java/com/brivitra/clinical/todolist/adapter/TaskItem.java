/*
 * Contract for a task row, extending ListItem2 with read access to scheduling, categorization,
 * completion and read-only details, and with setters for the values a user changes while working a
 * task, such as completion, outcome, comments and priority.
 */
package com.brivitra.clinical.todolist.adapter;

import com.brivitra.haiku.resources.todolist.common.TaskIdentifier;

import java.util.List;

public interface TaskItem extends ListItem2 {
    String getDueDate();
    void setDirty(boolean dirty);

    String getCategoryName();
    String getEpisodeName();

    String getOutcome();
    void setOutcome(String outcome);

    List<String> getComments();
    void setComments(List<String> comments);

    String getCompletedDate();
    void setCompletedDate(String date);

    String getToolTipDetails();

    TaskPriority getSortKey();
    Boolean isPrn();

    TaskIdentifier getTaskIdentifier();
    String getReadOnlyReason();
    String getReadOnlyNote();
    TaskLockState getEpisode();
    String getPriority();
    String getDiscipline();
    void setPriority(String priority);
    String getDisplayName();
    String getFrequency();
}
