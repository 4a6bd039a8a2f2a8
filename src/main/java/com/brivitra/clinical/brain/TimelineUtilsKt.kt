@file:JvmName("TimelineUtilsKt")
/*
 * Builds the list of cell view models for a schedule timeline, plus a flat list for PRN items.
 * `toViewModels` walks each time interval in order and keeps one running list of events that are
 * still ongoing. Each interval gets a header. Each item gets a cell, and events are sorted into
 * the first or second half of the interval. After the items are placed, the header's texts and
 * colors are filled in from those two halves. The range helpers (`firstHalf`, `secondHalf`,
 * `length`, `intersects`) and `prominentEvent` supply the arithmetic and the choice of which event
 * represents a group.
 */
package com.brivitra.clinical.brain

import android.content.Context
import android.graphics.Color
import com.brivitra.clinical.brain.model.BrainSchedule
import com.brivitra.clinical.brain.model.BrainTaskList
import com.brivitra.clinical.brain.model.DocumentationType
import com.brivitra.clinical.brain.model.EventItem
import com.brivitra.clinical.brain.model.EventType
import com.brivitra.clinical.brain.model.Medication
import com.brivitra.clinical.brain.model.MetaData
import com.brivitra.clinical.brain.model.Order
import com.brivitra.clinical.brain.model.ScheduleItem
import com.brivitra.clinical.brain.model.Task
import com.brivitra.clinical.brain.model.TaskInfo
import com.brivitra.clinical.brain.model.TaskItem
import com.brivitra.clinical.brain.model.TaskStatus
import com.brivitra.clinical.brain.model.TaskType
import com.brivitra.clinical.brain.model.ScheduleItemSortKt
import com.brivitra.clinical.brain.viewmodel.CellViewModel
import com.brivitra.clinical.brain.viewmodel.EventItemViewModel
import com.brivitra.clinical.brain.viewmodel.IntervalHeaderViewModel
import com.brivitra.clinical.brain.viewmodel.IntervalHeaderViewModel2
import com.brivitra.clinical.brain.viewmodel.MedicationViewModel
import com.brivitra.clinical.brain.viewmodel.SinglePatientCellModel
import com.brivitra.clinical.brain.viewmodel.TaskCellModel
import com.brivitra.clinical.brain.viewmodel.EventDisplayTextKt
import com.brivitra.clinical.brain.workflow.WorkflowRouteContext
import com.brivitra.core.GenericCategory
import java.util.Date
import kotlin.ranges.LongRange

/**
 * Adds only events whose time range overlaps the given range. An event with no time range is
 * skipped, because the safe call gives null, which is not `true`.
 */
private fun addIfIntersects(list: MutableList<EventItem>, eventItem: EventItem, range: LongRange) {
    if (eventItem.metaData.timeRange?.intersects(range) == true) { list.add(eventItem) }
}

/**
 * Keeps only events whose end time is strictly after `time`, so an event ending exactly at `time`
 * is removed.
 */
fun MutableList<EventItem>.filterEventsNotOccurringAfter(time: Date) {
    removeAll { (!time.before(it.metaData.endTime)) }
}

/**
 * An empty list gives null, so the header text stays unset. One event shows its short text. Two or
 * more show the count; for example, three events give `event_count` formatted with 3.
 */
private fun buildCountSummary(list: List<EventItem>, context: Context) = when (list.size) {
    0 -> null
    1 -> EventDisplayTextKt.getEventShortDisplayText(list.first(), context)
    else -> context.getString(BrainStrings.event_count, list.size)
}

val LongRange.firstHalf: LongRange
    get() {
        // For 0..100 the length is 100, so `firstHalf` is 0..50 and `secondHalf` is 50..100, and
        // 50 falls in both.
        return start..start.plus(length.div(2))
    }

val LongRange.length: Long
    get() {
        // Measured as `last` minus `start`, so 0..100 gives 100 rather than the 101 values it
        // holds.
        return (last - start)
    }

val List<EventItem>.prominentEvent: EventItem?
    get() {
        // Folding from null means an empty list yields null. Because a later start time must be
        // strictly greater to win, the earlier item in the list stays when start times are equal.
        return this.fold<EventItem, EventItem?>(null) { mostProminentItem, item ->
            if (item.isMoreProminentThan(mostProminentItem)) {
                item
            } else {
                mostProminentItem
            }
        }
    }

val LongRange.secondHalf: LongRange
    get() {
        return start.plus(length.div(2))..endInclusive
    }

fun LongRange.intersects(range: LongRange): Boolean {
    // Tests overlap of closed ranges, so ranges that only share an endpoint, such as 0..50 and
    // 50..100, count as intersecting.
    return !range.isEmpty() && range.first <= last && first <= range.last
}

private fun EventItem.isMoreProminentThan(other: EventItem?): Boolean {
    // Any item beats a null or identical `other`. A `PatientCreated` event never replaces a
    // non-`PatientCreated` one. In every other pairing, including a non-`PatientCreated` item
    // against a `PatientCreated` one, the later start time wins.
    return if (other == null || other == this) {
        true
    } else if (eventType == EventType.PatientCreated && other.eventType != EventType.PatientCreated) {
        false
    } else {
        this.metaData.startTime.after(other.metaData.startTime)
    }
}

fun BrainSchedule.toPrnViewModels(context: Context, routeContext: WorkflowRouteContext, canEditRequiredTasks: Boolean): List<CellViewModel> {
    // Unscheduled items are sorted first, and the PRN lab tasks built from orders are appended
    // after them unsorted.
    val prnTasks = BrainTaskList<ScheduleItem>()
    prnTasks.addAll(this.getUnscheduledItems())
    ScheduleItemSortKt.sortItems(prnTasks)
    prnTasks.addAll(this.prnLabOrders.createPrnTasks())

    val viewModels = ArrayList<CellViewModel>()
    val prnTasksCount = prnTasks.count()
    for (i in 0 until prnTasksCount) {
        val item = prnTasks[i]
        val nextTask = if (i+1 < prnTasks.count()) prnTasks[i+1] else null
        when (item) {
            is Task -> viewModels.add(TaskCellModel(context, item, null, emptyList(), routeContext, canEditRequiredTasks))
            is Medication -> viewModels.add(MedicationViewModel(context, item, null, emptyList(), routeContext, true))
            else -> throw RuntimeException("New TaskItem returned from server which does not have an associated cell view model")
        }
        // Each item's cell is followed by a `SinglePatientCellModel` linked to the next item,
        // which is null for the last item.
        viewModels.add(SinglePatientCellModel(context, item, nextTask, null, emptyList(), true))
    }
    return viewModels
}

private fun List<Order>.createPrnTasks(): List<TaskItem> {
    return this.map { order ->
        Task().apply {
            taskType = TaskType.Lab
            taskStatus = TaskStatus.Incomplete
            info = TaskInfo().apply {
                docType = GenericCategory(DocumentationType.MultistepCollect.value.toString(), "", "")
            }
            isPRN = true
            metaData = MetaData().apply {
                displayName = order.orderName
            }
        }
    }
}

fun BrainSchedule.toViewModels(context: Context, routeContext: WorkflowRouteContext, canEditRequiredTasks: Boolean): List<CellViewModel> {
    val items = ArrayList<CellViewModel>()
    // Carries events across intervals. It is trimmed at each interval start and at each item's
    // start time, so it only holds events still running at that point.
    val allEvents = ArrayList<EventItem>()
    for (interval in this.timeIntervals) {
        allEvents.filterEventsNotOccurringAfter(interval.startTime)
        // The header is marked as current when this interval equals the one `findIntervalAtNow`
        // returns.
        val headerViewModel = IntervalHeaderViewModel2(context, interval, interval == this.findIntervalAtNow())
        items.add(headerViewModel)

        headerViewModel.expanded = this.btgMode
        val eventsFirstHalf = ArrayList<EventItem>()
        val eventsSecondHalf = ArrayList<EventItem>()
        // An event still running from earlier becomes the header's start event and is counted in
        // whichever halves its time range overlaps.
        allEvents.prominentEvent?.let {
            headerViewModel.setStartEvent(it)
            addIfIntersects(eventsFirstHalf, it, interval.range.firstHalf)
            addIfIntersects(eventsSecondHalf, it, interval.range.secondHalf)
        }
        headerViewModel.setOngoingText(allEvents, context)

        // Created at most once per interval, just before the first complete task.
        var intervalHeader: IntervalHeaderViewModel? = null
        val intervalEvents = interval.sortedItems
        for ((index, item) in intervalEvents.withIndex()) {
            val nextTask = if (index+1 < intervalEvents.count()) intervalEvents[index+1] else null
            val itemStartTime = item.metaData.startTime
            allEvents.filterEventsNotOccurringAfter(itemStartTime)
            if (item is EventItem) {
                addIfIntersects(eventsFirstHalf, item, interval.range.firstHalf)
                addIfIntersects(eventsSecondHalf, item, interval.range.secondHalf)

                // The event is added after the trim above, so it counts as ongoing for the tasks
                // that follow it.
                allEvents.add(item)
                val newViewModel = EventItemViewModel(context, item, allEvents)
                items.add(newViewModel)
                continue
            }

            if (item is TaskItem) {
                val mostProminentEvent = allEvents.prominentEvent

                if (item.isComplete && intervalHeader == null) {
                    intervalHeader = IntervalHeaderViewModel(context, interval, mostProminentEvent, allEvents)
                    items.add(intervalHeader)
                }

                val viewModel = when (item) {
                    is Task -> TaskCellModel(context, item, mostProminentEvent, allEvents, routeContext, canEditRequiredTasks)
                    is Medication -> MedicationViewModel(context, item, mostProminentEvent, allEvents, routeContext, false)
                    else -> throw RuntimeException("New TaskItem returned from server which does not have an associated cell view model")
                }
                items.add(viewModel)

                // A linking cell is only added between two consecutive tasks; a task followed by
                // an event, or by nothing, gets none.
                if (nextTask is TaskItem) {
                    items.add(SinglePatientCellModel(context, item, nextTask, mostProminentEvent, allEvents, false))
                }
            }
        }

        // `endEvent` and `secondaryEvent` use every event overlapping their half. The header,
        // detail and colors only count events that start inside the half. So a carried-over event
        // can be the end event while the header stays null and the text color falls back to black.
        headerViewModel.setEndEvent(eventsFirstHalf.prominentEvent)
        headerViewModel.header = eventsFirstHalf.filter { it.metaData.startTime.time in interval.range.firstHalf }.let { events ->
            buildCountSummary(events, context)
        }
        headerViewModel.textColor = eventsFirstHalf.filter { it.metaData.startTime.time in interval.range.firstHalf }.let {
            it.prominentEvent
        }?.eventType?.darkColor ?: Color.BLACK

        headerViewModel.setSecondaryEvent(eventsSecondHalf.prominentEvent)
        headerViewModel.detail = eventsSecondHalf.filter { it.metaData.startTime.time in interval.range.secondHalf }.let { events ->
            buildCountSummary(events, context)
        }
        headerViewModel.iconColor = eventsSecondHalf.filter { it.metaData.startTime.time in interval.range.secondHalf }.let {
            it.prominentEvent
        }?.eventType?.darkColor ?: Color.BLACK
        // An event starting exactly on the midpoint passes both filters and appears twice in this
        // list.
        headerViewModel.setEventsText(listOf(
                *eventsFirstHalf.filter { it.metaData.startTime.time in interval.range.firstHalf }.toTypedArray(),
                *eventsSecondHalf.filter { it.metaData.startTime.time in interval.range.secondHalf }.toTypedArray()
        ), context)
    }
    return items
}
