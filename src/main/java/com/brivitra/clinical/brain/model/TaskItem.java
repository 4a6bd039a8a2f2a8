/*
 * Contract for task schedule items. The schedule comparator reads these accessors to sort by
 * completion, completion time, priority and task type.
 */
package com.brivitra.clinical.brain.model;

import com.brivitra.communication.transport.TransportField;

import java.util.Date;

public interface TaskItem extends ScheduleItem {

    public TaskType getTaskType();

    public boolean getIsHighPriority();

    public boolean getIsPRN();

    public boolean getIsComplete();

    public Date getCompletedTime();

    @TransportField(
            local = true
    )
    public DocumentationType getDocumentationType();

}
