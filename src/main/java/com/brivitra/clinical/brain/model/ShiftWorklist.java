/*
 * Treats every task whose start time is before the slot's end as past, and every later, incomplete
 * task as upcoming; events are instead filtered by whether the slot contains their start. The slot
 * runs from the minimum date MumpsUtils provides up to the given end, so it covers everything
 * before that end. hasTasks and getTasksOfType look only at upcoming tasks, while getItems lists
 * past tasks plus contained events, so upcoming tasks never appear in getItems.
 */
package com.brivitra.clinical.brain.model;

import com.brivitra.util.EpochDateUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public final class ShiftWorklist extends TimeSlot {
    public ShiftWorklist(Date endTime) {
        // The start is the minimum serial date converted to a Java date, so only the end time
        // bounds the slot.
        super(EpochDateUtils.parseDayAndHour(String.valueOf(EpochDateUtils.minSerialDate())), endTime);
    }

    private final BrainTaskList<TaskItem> getUpcomingTasks() {
        Iterable<TaskItem> tasks = getTasks();
        Collection arrayList = new ArrayList();
        for (TaskItem next : tasks) {
            TaskItem taskItem = (TaskItem) next;
            MetaData metaData = taskItem.getMetaData();
            Intrinsics.checkNotNullExpressionValue(metaData, "it.metaData");
            boolean isPast = false;
            // A task that starts exactly at the end time is not past; completed tasks after the
            // end are dropped from the upcoming list.
            if (metaData.getStartTime().compareTo(getEndTime()) < 0) {
                isPast = true;
            }
            if (!isPast && !taskItem.getIsComplete()) {
                arrayList.add(next);
            }
        }
        return new BrainTaskList<>(kotlin.collections.CollectionsKt.toMutableList(arrayList));
    }

    @Override
    public boolean hasTasks() {
        return !getUpcomingTasks().isEmpty();
    }

    @Override
    public BrainTaskList<ScheduleItem> getItems() {
        BrainTaskList<ScheduleItem> brainTaskList = new BrainTaskList<>();
        brainTaskList.addAll(getPastTasks());
        Iterable<EventItem> events = getEvents();
        Collection arrayList = new ArrayList();
        for (Object next : events) {
            EventItem eventItem = (EventItem) next;
            Companion companion = TimeSlot.Companion;
            MetaData metaData = eventItem.getMetaData();
            Intrinsics.checkNotNullExpressionValue(metaData, "it.metaData");
            // Events are filtered by TimeSlot's contains rule, not by the end-time comparison used
            // for tasks.
            if (companion.contains(this, metaData.getStartTime())) {
                arrayList.add(next);
            }
        }
        brainTaskList.addAll(arrayList);
        return brainTaskList;
    }

    @Override
    public BrainTaskList<TaskItem> getTasksOfType(TaskType taskType) {
        Intrinsics.checkNotNullParameter(taskType, "taskType");
        return getUpcomingTasks().ofTaskType(taskType);
    }

    public final boolean hasPastTasks() {
        return !getPastTasks().isEmpty();
    }

    public final BrainTaskList<TaskItem> getPastTasks() {
        Iterable<TaskItem> tasks = getTasks();
        Collection arrayList = new ArrayList();
        for (Object next : tasks) {
            MetaData metaData = ((TaskItem) next).getMetaData();
            Intrinsics.checkNotNullExpressionValue(metaData, "it.metaData");
            // Past tasks are kept whether complete or not; this uses the same strict comparison as
            // getUpcomingTasks, so a task lands in at most one of the two lists.
            if (metaData.getStartTime().compareTo(getEndTime()) < 0) {
                arrayList.add(next);
            }
        }
        return new BrainTaskList<>(kotlin.collections.CollectionsKt.toMutableList(arrayList));
    }

    public final BrainTaskList<TaskItem> getPastTasksByType(TaskType taskType) {
        Intrinsics.checkNotNullParameter(taskType, "taskType");
        return getPastTasks().ofTaskType(taskType);
    }
}
