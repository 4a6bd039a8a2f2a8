/*
 * Orders schedule items for display by a chain of eleven criteria, and each criterion is consulted
 * only when all earlier ones tie. Each item is cast once to its task, event or medication view.
 * Any item that lacks a view gets a neutral default, such as incomplete, no completion time, link
 * index 0 or an empty group key, so mixed lists compare without a failing cast. Display name and
 * event ID break any remaining ties.
 */
package com.brivitra.clinical.brain.model;

import java.util.Comparator;
import java.util.Date;

final class ScheduleItemComparator<T> implements Comparator<ScheduleItem> {

    /**
     * Holds no state, so one shared instance serves every sort.
     */
    public static final ScheduleItemComparator INSTANCE = new ScheduleItemComparator();

    ScheduleItemComparator() {
    }

    @Override
    public final int compare(ScheduleItem topItem, ScheduleItem bottomItem) {
        boolean topIsTask = topItem instanceof TaskItem;
        boolean bottomIsTask = bottomItem instanceof TaskItem;
        TaskItem topTask = topIsTask ? (TaskItem) topItem : null;
        TaskItem bottomTask = bottomIsTask ? (TaskItem) bottomItem : null;

        // 1: incomplete tasks go first
        int topComplete = topTask != null && topTask.getIsComplete() ? 1 : 0;
        // Non-task items count as incomplete (0), so events sort among the incomplete tasks rather
        // than after the completed ones.
        int bottomComplete = bottomTask != null && bottomTask.getIsComplete() ? 1 : 0;
        int result = Integer.compare(topComplete, bottomComplete);
        if (result != 0) {
            return result;
        }

        // 2: by completion time (items without one get sorted first)
        Date topCompletedTime = topTask != null ? topTask.getCompletedTime() : null;
        // Only items that tie on completion status reach this step, so it effectively orders
        // completed tasks by when they were finished, earliest first. A missing time becomes the
        // earliest possible date, which puts it ahead of every real time.
        if (topCompletedTime == null) {
            topCompletedTime = new Date(Long.MIN_VALUE);
        }
        Date bottomCompletedTime = bottomTask != null ? bottomTask.getCompletedTime() : null;
        if (bottomCompletedTime == null) {
            bottomCompletedTime = new Date(Long.MIN_VALUE);
        }
        result = topCompletedTime.compareTo(bottomCompletedTime);
        if (result != 0) {
            return result;
        }

        // 3: by start date in ascending order (null dates get sorted after)
        Date topStartTime = topItem.getMetaData().getStartTime();
        // A missing start time becomes the latest possible date, so undated items follow all dated
        // ones. For example, an item at 9:00 sorts before one at 10:00, and both sort before one
        // with no start.
        if (topStartTime == null) {
            topStartTime = new Date(Long.MAX_VALUE);
        }
        Date bottomStartTime = bottomItem.getMetaData().getStartTime();
        if (bottomStartTime == null) {
            bottomStartTime = new Date(Long.MAX_VALUE);
        }
        result = topStartTime.compareTo(bottomStartTime);
        if (result != 0) {
            return result;
        }

        // 4: events go first
        boolean topIsEvent = topItem instanceof EventItem;
        boolean bottomIsEvent = bottomItem instanceof EventItem;
        // Events map to 0 and everything else to 1, so an event precedes a non-event that starts
        // at the same moment.
        result = Integer.compare(topIsEvent ? 0 : 1, bottomIsEvent ? 0 : 1);
        if (result != 0) {
            return result;
        }

        // 5: by event end date (null dates get sorted after)
        EventItem topEvent = topIsEvent ? (EventItem) topItem : null;
        MetaData topEventMetaData = topEvent != null ? topEvent.getMetaData() : null;
        Date topEndTime = topEventMetaData != null ? topEventMetaData.getEndTime() : null;
        // Step 4 has already separated events from non-events, so here either both sides are
        // events or neither is. Two non-events both get the latest date and tie.
        if (topEndTime == null) {
            topEndTime = new Date(Long.MAX_VALUE);
        }
        EventItem bottomEvent = bottomIsEvent ? (EventItem) bottomItem : null;
        MetaData bottomEventMetaData = bottomEvent != null ? bottomEvent.getMetaData() : null;
        Date bottomEndTime = bottomEventMetaData != null ? bottomEventMetaData.getEndTime() : null;
        if (bottomEndTime == null) {
            bottomEndTime = new Date(Long.MAX_VALUE);
        }
        result = topEndTime.compareTo(bottomEndTime);
        if (result != 0) {
            return result;
        }

        // 6: high priority tasks go first
        int topPriority = topTask != null && topTask.getIsHighPriority() ? 0 : 1;
        int bottomPriority = bottomTask != null && bottomTask.getIsHighPriority() ? 0 : 1;
        result = Integer.compare(topPriority, bottomPriority);
        if (result != 0) {
            return result;
        }

        // 7: by event or task type value
        Integer topTypeValue;
        EventType topEventType = topEvent != null ? topEvent.getEventType() : null;
        if (topEventType != null) {
            topTypeValue = topEventType.getValue();
        } else {
            TaskType topTaskType = topTask != null ? topTask.getTaskType() : null;
            topTypeValue = topTaskType != null ? topTaskType.getValue() : null;
        }
        // An event's type value takes precedence over a task type, and with neither the value is
        // 0, the same as either Unknown constant. For example, an Appointment event (1) against a
        // Case event (2) gives 1 - 2 = -1, so the Appointment comes first.
        int topType = topTypeValue != null ? topTypeValue.intValue() : 0;
        Integer bottomTypeValue;
        EventType bottomEventType = bottomEvent != null ? bottomEvent.getEventType() : null;
        if (bottomEventType != null) {
            bottomTypeValue = bottomEventType.getValue();
        } else {
            TaskType bottomTaskType = bottomTask != null ? bottomTask.getTaskType() : null;
            bottomTypeValue = bottomTaskType != null ? bottomTaskType.getValue() : null;
        }
        result = topType - (bottomTypeValue != null ? bottomTypeValue.intValue() : 0);
        if (result != 0) {
            return result;
        }

        // 8: by linked group of medications
        Medication topMedication = topItem instanceof Medication ? (Medication) topItem : null;
        String topGroupKey = topMedication != null ? topMedication.getUniqueLinkedGroupKey() : null;
        if (topGroupKey == null) {
            // Non-medications, and medications without a key, use an empty key, which sorts before
            // any non-empty key. Medications that share a key stay next to each other.
            topGroupKey = "";
        }
        Medication bottomMedication = bottomItem instanceof Medication ? (Medication) bottomItem : null;
        String bottomGroupKey = bottomMedication != null ? bottomMedication.getUniqueLinkedGroupKey() : null;
        if (bottomGroupKey == null) {
            bottomGroupKey = "";
        }
        result = topGroupKey.compareTo(bottomGroupKey);
        if (result != 0) {
            return result;
        }

        // 9: by position inside the linked group
        MedicationInfo topInfo = topMedication != null ? topMedication.getInfo() : null;
        LinkedOrderInformation topLinkInfo = topInfo != null ? topInfo.getLinkedOrderInformation() : null;
        // Within one group, items follow ascending link index, so index 1 comes before index 2.
        // Missing link information counts as 0.
        int topLinkIndex = topLinkInfo != null ? topLinkInfo.getLinkIndex() : 0;
        MedicationInfo bottomInfo = bottomMedication != null ? bottomMedication.getInfo() : null;
        LinkedOrderInformation bottomLinkInfo = bottomInfo != null ? bottomInfo.getLinkedOrderInformation() : null;
        int bottomLinkIndex = bottomLinkInfo != null ? bottomLinkInfo.getLinkIndex() : 0;
        result = topLinkIndex - bottomLinkIndex;
        if (result != 0) {
            return result;
        }

        // 10: by display name
        String topDisplayName = topItem.getMetaData().getDisplayName();
        String bottomDisplayName = bottomItem.getMetaData().getDisplayName();
        // This is plain String ordering, which is case-sensitive and based on character codes, so
        // uppercase letters sort before lowercase ones.
        result = topDisplayName.compareTo(bottomDisplayName);
        if (result != 0) {
            return result;
        }

        // 11: by event ID
        String topOrderID = topItem.getMetaData().getEventID();
        String bottomOrderID = bottomItem.getMetaData().getEventID();
        // Event IDs give the final tie-break, so only items that match on every criterion compare
        // equal.
        result = topOrderID.compareTo(bottomOrderID);
        if (result != 0) {
            return result;
        }
        return 0;
    }

}
