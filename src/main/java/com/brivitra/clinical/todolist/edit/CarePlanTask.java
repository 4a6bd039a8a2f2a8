package com.brivitra.clinical.todolist.edit;

import com.brivitra.clinical.todolist.adapter.TaskItem;
import com.brivitra.clinical.todolist.adapter.TaskLockState;
import com.brivitra.clinical.todolist.adapter.TaskPriority;
import com.brivitra.haiku.resources.common.entity.GenericCategoryEntity;
import com.brivitra.haiku.resources.todolist.common.TaskIdentifier;
import com.brivitra.haiku.resources.todolist.entities.ToDoTaskEntity;

import java.util.List;

public class CarePlanTask implements TaskItem {
    /**
     * Held by reference; every setter in this class writes into this same entity.
     */
    public ToDoTaskEntity taskEntity;
    public String episodeName;
    public String categoryName;
    public TaskLockState episode;
    /**
     * Left null by the constructor; getSortKey returns it as it is, and PrioritySort reads its
     * value.
     */
    public TaskPriority sortKey;
    public GenericCategoryEntity category;
    public String readOnlyReason;
    public String readOnlyNote;
    public TaskIdentifier taskIdentifier;

    public CarePlanTask(ToDoTaskEntity taskEntity) {
        this.taskEntity = taskEntity;
        // Computed only here, so if taskId or taskInstant on the entity change later, this
        // identifier keeps the original pair.
        taskIdentifier = new TaskIdentifier(taskEntity.taskId, taskEntity.taskInstant);
    }

    @Override
    public void setCompletedDate(String date) {
        // Any call, including one with an empty string, also marks the task as completed this
        // visit; clearing the date does not reset that flag.
        taskEntity.completedDate = date;
        taskEntity.thisVisitCompleted = true;
    }

    @Override
    public void setOutcome(String outcome) {
        taskEntity.outcome = outcome;
    }

    @Override
    public String getToolTipDetails() {
        return taskEntity.toolTipDetails;
    }

    @Override
    public void setDirty(boolean dirty) {
        taskEntity.dirty = dirty;
    }

    @Override
    public List<String> getComments() {
        return taskEntity.comment;
    }

    @Override
    public String getDiscipline() {
        return taskEntity.discipline;
    }

    @Override
    public String getCompletedDate() {
        return taskEntity.completedDate;
    }

    @Override
    public TaskPriority getSortKey() {
        return sortKey;
    }

    @Override
    public String getCategoryName() {
        return categoryName;
    }

    @Override
    public TaskLockState getEpisode() {
        return episode;
    }

    @Override
    public String getEpisodeName() {
        return episodeName;
    }

    public List<String> getDescriptions() {
        return taskEntity.description;
    }

    /**
     * Returns the same discipline field as getDiscipline.
     */
    public String getDisciplineName() {
        return taskEntity.discipline;
    }

    public String getGoal() {
        return taskEntity.goal;
    }

    public String getIntervention() {
        return taskEntity.intervention;
    }

    @Override
    public Boolean isPrn() {
        // Returns the entity's Boolean unchanged; callers that use it in a boolean condition, as
        // the fragment's filters do, need it to be non-null.
        return taskEntity.PRN;
    }

    public String getProblem() {
        return taskEntity.problem;
    }

    public boolean isUserHasProperDiscipline() {
        return taskEntity.userHasProperDiscipline;
    }

    @Override
    public String getReadOnlyNote() {
        return readOnlyNote;
    }

    public boolean isDirty() {
        return taskEntity.dirty;
    }

    @Override
    public String getDisplayName() {
        return taskEntity.displayName;
    }

    @Override
    public String getFrequency() {
        return taskEntity.frequency;
    }

    @Override
    public ItemType getItemType() {
        return ItemType.CARE_PLAN_TASK;
    }

    @Override
    public String getPriority() {
        return taskEntity.priority;
    }

    @Override
    public String getReadOnlyReason() {
        return readOnlyReason;
    }

    public boolean isThisVisit() {
        return taskEntity.thisVisit;
    }

    @Override
    public void setComments(List<String> comments) {
        taskEntity.comment = comments;
    }

    /**
     * Not part of TaskItem; the fragment uses it to clear the due date when an as-needed task is
     * unchecked.
     */
    public void setDueDate(String dueDate) {
        taskEntity.dueDate = dueDate;
    }

    @Override
    public void setPriority(String priority) {
        taskEntity.priority = priority;
    }

    @Override
    public String getOutcome() {
        return taskEntity.outcome;
    }

    @Override
    public TaskIdentifier getTaskIdentifier() {
        return taskIdentifier;
    }

    @Override
    public String getDueDate() {
        return taskEntity.dueDate;
    }
}
