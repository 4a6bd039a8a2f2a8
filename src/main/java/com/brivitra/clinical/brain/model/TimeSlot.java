/*
 * Models one interval of a shift whose tasks and events come from a data source attached after
 * construction. Without a source, every query returns a fresh empty list, and every call asks the
 * source again instead of caching the result. getItems merges the source's tasks with only those
 * events whose start falls inside the slot, and getSortedItems orders that merged list with the
 * schedule comparator. Equality and hashing cover both bounds and the attached source.
 */
package com.brivitra.clinical.brain.model;

import com.brivitra.clinical.brain.BrainDataSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Objects;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.ranges.LongRange;

public class TimeSlot implements Cloneable {

    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);

    private final Date startTime;
    private final Date endTime;
    private final LongRange range;

    private BrainDataSource provider;

    public TimeSlot(Date startTime, Date endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
        // Kotlin's LongRange is closed, so both millisecond bounds belong to the range.
        this.range = new LongRange(startTime.getTime(), endTime.getTime());
    }

    public boolean hasTasks() {
        return this.getTasks().getAllComplete();
    }

    @Override
    public TimeSlot clone() {
        // The copy keeps the bounds but not the source, so it returns empty task and event lists
        // until setProvider is called on it.
        return new TimeSlot(this.startTime, this.endTime);
    }

    public BrainTaskList<ScheduleItem> getItems() {
        BrainTaskList<ScheduleItem> items = new BrainTaskList<>();
        // Tasks are added without filtering, while events are kept only if their start time lies
        // inside the slot. Tasks come before events until the list is sorted.
        items.addAll(getTasks());
        Collection<EventItem> eventsInSlot = new ArrayList<>();

        for (EventItem event : getEvents()) {
            MetaData metaData = event.getMetaData();
            if (Companion.contains(this, metaData.getStartTime())) {
                eventsInSlot.add(event);
            }
        }

        items.addAll(eventsInSlot);
        return items;
    }

    public final Date getEndTime() {
        return this.endTime;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other != null && Objects.equals(this.getClass(), other.getClass())) {
            TimeSlot otherSlot = (TimeSlot) other;
            return Objects.equals(this.startTime, otherSlot.startTime)
                    && Objects.equals(this.endTime, otherSlot.endTime)
                    && Objects.equals(this.provider, otherSlot.provider);
        } else {
            return false;
        }
    }

    public final BrainTaskList<EventItem> getEvents() {
        BrainDataSource provider = this.provider;
        if (provider != null) {
            BrainTaskList<EventItem> events = provider.loadReminders(this);
            if (events != null) {
                return events;
            }
        }
        return new BrainTaskList<>();
    }

    public final BrainTaskList<ScheduleItem> getSortedItems() {
        BrainTaskList<ScheduleItem> items = this.getItems();
        ScheduleItemSortKt.sortItems(items);
        return items;
    }

    @Override
    public int hashCode() {
        // Combines the start, end and source hashes with the usual multiplier 31, covering the
        // same three fields that equals compares.
        int result = (this.startTime.hashCode() * 31 + this.endTime.hashCode()) * 31;
        return result + (this.provider != null ? this.provider.hashCode() : 0);
    }

    public final Date getStartTime() {
        return this.startTime;
    }

    public final BrainTaskList<TaskItem> getTasks() {
        BrainDataSource provider = this.provider;
        if (provider != null) {
            BrainTaskList<TaskItem> tasks = provider.loadTaskList(this);
            if (tasks != null) {
                return tasks;
            }
        }
        return new BrainTaskList<>();
    }

    public BrainTaskList<TaskItem> getTasksOfType(TaskType taskType) {
        return this.getTasks().ofTaskType(taskType);
    }

    public final LongRange getRange() {
        return this.range;
    }

    /**
     * Until a source is set, getTasks, getEvents and the lists built from them stay empty.
     * Changing the source also changes equality and the hash code.
     */
    public final void setProvider(BrainDataSource provider) {
        this.provider = provider;
    }

    public static boolean includesTime(TimeSlot slot, Date date) {
        return Companion.contains(slot, date);
    }

    public static final class Companion {
        private Companion() {
        }

        // true when the date lies within the slot, both bounds included
        public final boolean contains(TimeSlot slot, Date date) {
            // The test is inclusive: a date exactly at the start or the end counts as inside, and
            // a null slot or a null date is never inside.
            return slot != null && date != null && slot.getStartTime().compareTo(date) <= 0 && date.compareTo(slot.getEndTime()) <= 0;
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
