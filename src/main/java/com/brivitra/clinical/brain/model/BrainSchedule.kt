/*
 * Builds the per-shift worklist model by turning a loaded Schedule into tasks, medication
 * administrations and events bucketed by time slot, and serves those buckets to each slot through
 * the BrainDataSource overrides. Construction does all the work: it copies header values from the
 * new Schedule, then either loads it fresh or merges it into a prior BrainSchedule, and in both
 * cases ends by gathering events and assigning every item to an interval. The interval list passed
 * in is changed in place, because a prior-interval worklist is inserted at its front. When the
 * schedule lacks BTG access, nothing is loaded and every slot lookup returns null.
 */
package com.brivitra.clinical.brain.model

import com.brivitra.clinical.brain.BrainDataSource
import com.brivitra.util.DateUtils2
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.LinkedHashMap

/**
 * Represents a BrainSchedule object that holds all data for a given shift.
 *
 * @param shiftInfo The [ShiftWindow] that this schedule represents.
 * @param timeIntervals The [TimeSlot]s that comprise this schedule.
 * @param newSchedule The [Schedule] to load from.
 * @param prev An optional [BrainSchedule] to merge with the supplied [newSchedule].
 * @param btgMode Indicates if this schedule is the result of breaking the glass (BTG).
 */
class BrainSchedule(
    private val shiftInfo: ShiftWindow,
    val timeIntervals: MutableList<TimeSlot>,
    newSchedule: Schedule,
    prev: BrainSchedule? = null,
    val btgMode: Boolean
) : BrainDataSource {
    /**
     * Holds PRN items that are not complete and have no start time; they belong to no interval and
     * are counted by countPendingItems.
     */
    private val unscheduledItems: BrainTaskList<TaskItem> = BrainTaskList()
    /**
     * Insertion-ordered map from slot to the tasks and medication administrations whose start time
     * falls in it; it is filled only by assignItemsToIntervals.
     */
    private val taskItemsByInterval: MutableMap<TimeSlot, BrainTaskList<TaskItem>> = LinkedHashMap()
    private val eventItemsByInterval: MutableMap<TimeSlot, BrainTaskList<EventItem>> =
        LinkedHashMap()
    var eventItems: MutableList<EventItem> = ArrayList()
        private set
    private var taskItems: MutableList<TaskItem> = ArrayList()
    /**
     * Info maps keyed by event ID; attachInfo uses them to look up the info for each item, and a
     * later merge reads them from the prior schedule.
     */
    private var taskInfoMap: Map<String, TaskInfo> = HashMap()
    private var medInfoMap: Map<String, MedicationInfo> = HashMap()
    private val shiftStartTime = shiftInfo.loadInstant
    /**
     * Copied onto every Task by attachInfo, so it must be set before initialize or
     * mergeWithPrevious runs.
     */
    private var legacyLoadTimestamp = ""
    var loadTimeStamp: Date?
        private set
    var prnLabOrders: List<Order> = ArrayList<Order>()
        private set
    var unacknowledgedOrders = 0
        private set
    var hasBtgAccess = true
        private set
    var loadState = LoadState.NotLoaded

    /**
     * Order matters: legacyLoadTimestamp is assigned before either loading path, because both
     * paths stamp it onto tasks.
     */
    init {
        HashMap<String, Any>()

        hasBtgAccess = newSchedule.hasBTGAccess
        if (!hasBtgAccess) {
            this.loadTimeStamp = null
        } else {
            newSchedule.reqDocStatuses
            this.unacknowledgedOrders = newSchedule.unacknowledgedOrders
            this.prnLabOrders = newSchedule.prnLabOrders
            this.loadTimeStamp = newSchedule.loadTimeStamp
            this.legacyLoadTimestamp = newSchedule.legacyLoadTimestamp ?: ""
            if (prev == null) {
                initialize(newSchedule)
            } else {
                mergeWithPrevious(prev, newSchedule, newSchedule.isATaskModified)
            }
        }
    }

    /**
     * Load order is items, then events, then interval assignment, since assignItemsToIntervals
     * walks both taskItems and eventItems.
     */
    private fun initialize(schedule: Schedule) {
        loadFromSchedule(schedule)
        val filteredSchedule = schedule.patientCreatedEvents
        collectEvents(schedule, filteredSchedule)
        assignItemsToIntervals()
    }

    private fun loadFromSchedule(schedule: Schedule) {
        taskInfoMap = schedule.taskInformationMap
        medInfoMap = schedule.medInformationMap
        //Combine med admins and tasks
        val newTaskItems: MutableList<TaskItem> = ArrayList()
        newTaskItems.addAll(schedule.tasks)
        newTaskItems.addAll(schedule.medAdmins)

        attachInfo(newTaskItems, taskInfoMap, medInfoMap)
        taskItems = newTaskItems
    }

    private fun filterItems(
        taskItems: List<TaskItem>,
        schedule: Schedule
    ): MutableList<TaskItem> {
        return filterItemsByInfo(taskItems, schedule, true, false)
    }

    /**
     * Keeps non-administration items when pruneTasks is false or the new taskInformationMap has
     * their eventID, and keeps administrations when pruneMedAdministrations is false or the new
     * medInformationMap has their eventID. For example, with (true, false) every task survives,
     * but an old administration survives only if the new schedule still carries info for its
     * event.
     */
    private fun filterItemsByInfo(
        taskItems: List<TaskItem>,
        schedule: Schedule,
        pruneMedAdministrations: Boolean,
        pruneTasks: Boolean
    ): MutableList<TaskItem> {
        val newItems: MutableList<TaskItem> = ArrayList()

        for (item in taskItems) {
            val metaData = item.metaData
            val eventId = metaData.eventID
            if (item.taskType !== TaskType.Administration && (!pruneTasks || schedule.taskInformationMap.get(
                    eventId
                ) != null)
            ) {
                newItems.add(item)
            } else if ((item.taskType === TaskType.Administration && (!pruneMedAdministrations || schedule.medInformationMap.get(
                    eventId
                ) != null))
            ) {
                newItems.add(item)
            }
        }
        return newItems
    }

    /**
     * Requires timeIntervals to be non-empty and must run only once, because each call inserts
     * another prior interval at index 0.
     */
    private fun assignItemsToIntervals() {
        // The prior interval starts one minute before the first slot, so a first slot at 07:00
        // gives a prior interval at 06:59.
        val priorIntervalStartTime =
            DateUtils2.addField(
                timeIntervals[0].startTime, Calendar.MINUTE, -1
            )
        val priorInterval = ShiftWorklist(priorIntervalStartTime)
        timeIntervals.add(0, priorInterval)
        val orphanList = BrainTaskList<TaskItem>()
        for (interval in timeIntervals) {
            interval.setProvider(this)
        }
        for (item in taskItems) {
            val metaData = item.metaData
            val startTime = metaData.startTime
            // A PRN item with no start time that is not complete goes to the unscheduled list and
            // is never matched against an interval.
            if (startTime == null && item.getIsPRN() && !item.getIsComplete()) {
                unscheduledItems.add(item)
                continue
            }
            // Each item goes only into the first interval whose range includes its start time, so
            // overlapping slots never hold duplicates.
            for (interval in timeIntervals) {
                if (TimeSlot.includesTime(interval, startTime)) {
                    var list = taskItemsByInterval.get(interval)
                    if (list == null) {
                        list = BrainTaskList()
                    }
                    list.add(item)
                    taskItemsByInterval.put(interval, list)
                    break
                }
            }
            val firstIntervalStartTime =
                DateUtils2.truncateToMinuteInterval(
                    shiftStartTime, shiftInfo.intervalMinutes
                )
            // Items that start before the truncated shift start are also collected as orphans, and
            // the contains check keeps one copy per item.
            if ((startTime != null) && startTime.compareTo(firstIntervalStartTime) < 0 && !orphanList.contains(
                    item
                )
            ) {
                orphanList.add(item)
            }
        }

        // This overwrites whatever the loop stored under priorInterval, so that slot shows exactly
        // the orphan list.
        taskItemsByInterval.put(priorInterval, orphanList)

        for (item in eventItems) {
            val metaData = item.metaData
            val startTime = metaData.startTime
            for (interval in timeIntervals) {
                if (TimeSlot.includesTime(interval, startTime)) {
                    var list = eventItemsByInterval.get(interval)
                    if (list == null) {
                        list = BrainTaskList()
                    }
                    list.add(item)
                    eventItemsByInterval.put(interval, list)
                    break
                }
            }
        }
    }


    private fun attachInfo(
        items: List<TaskItem>,
        taskInfoMap: Map<String, TaskInfo>,
        medInfoMap: Map<String, MedicationInfo>
    ) {
        for (item in items) {
            val metaData = item.metaData
            val eventID = metaData.eventID
            // Non-administration items take TaskInfo when the map has their event. Any other item
            // whose event is in medInfoMap is cast to Medication.
            if (item.taskType !== TaskType.Administration && taskInfoMap.containsKey(eventID)) {
                (item as Task).setInfo(taskInfoMap.get(eventID))
            } else if (medInfoMap.containsKey(eventID)) {
                (item as Medication).setInfo(medInfoMap.get(eventID))
            }
            if (item is Task) {
                item.setLegacyLoadTimestamp(legacyLoadTimestamp)
            }
        }
    }


    /**
     * If a task was modified, both tasks and administrations from the old list are pruned and
     * replaced by the new ones, and patient-created events come from the new schedule. Otherwise
     * only administrations are merged, and the prior schedule's patient-created events are kept.
     */
    private fun mergeWithPrevious(
        priorSchedule: BrainSchedule,
        schedule: Schedule,
        isATaskModified: Boolean
    ) {
        val filteredItems: MutableList<TaskItem>
        val prevPatientCreatedEvent: List<PatientCreatedEvent>
        val oldTasks = priorSchedule.taskItems
        val oldTaskInfo = priorSchedule.taskInfoMap
        val oldMedInfo = priorSchedule.medInfoMap
        if (isATaskModified) {
            prevPatientCreatedEvent = schedule.patientCreatedEvents
            filteredItems = filterItemsByInfo(oldTasks, schedule, true, true)
            mergeTasks(schedule, oldTaskInfo, filteredItems)
            mergeMedications(schedule, oldMedInfo, filteredItems)
        } else {
            prevPatientCreatedEvent = priorSchedule.patientCreatedEvents
            filteredItems = filterItems(oldTasks, schedule)
            mergeMedications(schedule, oldMedInfo, filteredItems)
        }
        // The prior schedule's info maps are passed to mergeTasks and mergeMedications, then
        // adopted as this schedule's maps.
        attachInfo(filteredItems, oldTaskInfo, oldMedInfo)
        taskItems = filteredItems
        taskInfoMap = oldTaskInfo
        medInfoMap = oldMedInfo
        collectEvents(schedule, prevPatientCreatedEvent)
        assignItemsToIntervals()
    }

    private fun mergeMedications(
        schedule: Schedule,
        oldMedInfo: Map<String, MedicationInfo>,
        combinedSched: MutableList<TaskItem>
    ) {
        val newMedAdministrations = schedule.medAdmins
        // Any old item sharing an eventID with a new administration is dropped, and the new one is
        // appended at the end, so new data replaces old for the same event.
        for (newMedAdmin in newMedAdministrations) {
            combinedSched.removeAll { oldMed: TaskItem ->
                oldMed.metaData.eventID == newMedAdmin.metaData.eventID
            }
            MapUtilsKt.updateEntry(oldMedInfo, newMedAdmin, schedule.medInformationMap)
        }
        // The predicate is true for an old entry whose orderID matches no entry in the new
        // medInformationMap; a null value compares its orderID as null.
        MapUtilsKt.removeEntries(oldMedInfo) { _: String, v: MedicationInfo? ->
            schedule.medInformationMap
                .filter { x ->
                    x.value.orderID == v?.orderID
                }.isEmpty()
        }
        combinedSched.addAll(newMedAdministrations)
    }

    private fun mergeTasks(
        schedule: Schedule,
        oldTaskInfo: Map<String, TaskInfo>,
        combinedSched: MutableList<TaskItem>
    ) {
        val newTasks = schedule.tasks
        for (newTask in newTasks) {
            combinedSched.removeAll { oldTask: TaskItem ->
                oldTask.metaData.eventID == newTask.metaData.eventID
            }
            MapUtilsKt.updateEntry(oldTaskInfo, newTask, schedule.taskInformationMap)
        }
        // Same matching as for medications, but by taskID against the new taskInformationMap.
        MapUtilsKt.removeEntries(oldTaskInfo) { _: String, v: TaskInfo? ->
            schedule.taskInformationMap
                .filter { x -> x.value.taskID == v?.taskID }.isEmpty()
        }
        combinedSched.addAll(newTasks)
    }

    /**
     * Replaces eventItems with a fresh list made of appointments, classes, surgeries and then the
     * given patient-created events, in that order.
     */
    private fun collectEvents(
        schedule: Schedule,
        patientCreatedEventItems: List<PatientCreatedEvent>
    ) {
        val eventItems: MutableList<EventItem> = ArrayList()
        eventItems.addAll(schedule.appointments)
        eventItems.addAll(schedule.classes)
        eventItems.addAll(schedule.surgeries)
        eventItems.addAll(patientCreatedEventItems)
        this.eventItems = eventItems
    }

    /**
     * Returns null for a slot that received no items, and for every slot when BTG access was
     * denied.
     */
    override fun loadTaskList(timeInterval: TimeSlot): BrainTaskList<TaskItem>? {
        return taskItemsByInterval[timeInterval]
    }

    override fun loadReminders(timeInterval: TimeSlot): BrainTaskList<EventItem>? {
        return eventItemsByInterval[timeInterval]
    }

    /**
     * Matches a slot whose start equals the load instant truncated to the interval size. It
     * returns null when no slot starts exactly there.
     */
    fun findIntervalAtNow(): TimeSlot? {
        val automaticShiftStart = DateUtils2.truncateToMinuteInterval(
            shiftStartTime, shiftInfo.intervalMinutes
        )
        for (interval in timeIntervals) {
            if (interval.startTime == automaticShiftStart) {
                return interval
            }
        }
        return null
    }

    fun findIntervalBeforeNow(): TimeSlot? {
        val automaticShiftStart = DateUtils2.truncateToMinuteInterval(
            shiftStartTime, shiftInfo.intervalMinutes
        )
        // The target start is the truncated load instant passed through shiftInfo.addInterval,
        // compared by equality with each slot start.
        val desiredPrevIntervalStartTime = shiftInfo.addInterval(automaticShiftStart)
        for (interval in timeIntervals) {
            if (interval.startTime == desiredPrevIntervalStartTime) {
                return interval
            }
        }
        return null
    }

    fun findIntervalAfterNow(): TimeSlot? {
        val automaticShiftStart = DateUtils2.truncateToMinuteInterval(
            shiftStartTime, shiftInfo.intervalMinutes
        )
        // The target start is the truncated load instant passed through
        // shiftInfo.subtractInterval, using the same exact-equality search.
        val desiredNextIntervalStartTime = shiftInfo.subtractInterval(automaticShiftStart)
        for (interval in timeIntervals) {
            if (interval.startTime == desiredNextIntervalStartTime) {
                return interval
            }
        }
        return null
    }

    public val patientCreatedEvents: List<PatientCreatedEvent>
        get() {
            // A new list is built on every access, which is how a later merge copies these events
            // from this schedule.
            val filtered: MutableList<PatientCreatedEvent> = ArrayList()
            for (item in eventItems) {
                if (item is PatientCreatedEvent) {
                    filtered.add(item)
                }
            }
            return filtered
        }


    /**
     * Relies on assignItemsToIntervals having inserted the ShiftWorklist at index 0.
     */
    val priorInterval: ShiftWorklist
        get() = timeIntervals[0] as ShiftWorklist

    /**
     * Sums the unscheduled PRN items and the PRN lab orders; for example, 3 unscheduled items plus
     * 2 orders gives 5.
     */
    val countPendingItems: Int
        get() = unscheduledItems.size + 0 +
                prnLabOrders.size

    fun getUnscheduledItems() = unscheduledItems
}
