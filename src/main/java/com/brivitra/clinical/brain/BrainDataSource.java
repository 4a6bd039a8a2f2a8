/*
 * Contract for loading a time slot's reminders as EventItems and its tasks as TaskItems, each
 * wrapped in a BrainTaskList.
 */
package com.brivitra.clinical.brain;

import com.brivitra.clinical.brain.model.BrainTaskList;
import com.brivitra.clinical.brain.model.EventItem;
import com.brivitra.clinical.brain.model.TaskItem;
import com.brivitra.clinical.brain.model.TimeSlot;

public interface BrainDataSource {
    BrainTaskList<EventItem> loadReminders(TimeSlot timeSlot);

    BrainTaskList<TaskItem> loadTaskList(TimeSlot timeSlot);}
