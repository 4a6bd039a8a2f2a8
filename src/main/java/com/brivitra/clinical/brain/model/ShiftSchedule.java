/*
 * Splits a shift window into consecutive time slots and keeps one schedule per patient ID, each
 * built on its own clones of those slots. The constructor computes the slot layout once.
 * loadSchedules then replaces or adds schedules from loaded data, and loadPatients rebuilds the
 * map so it holds exactly the given patients in their order, reusing existing schedules. The
 * boundary getters derive day and interval edges from the window's load instant.
 */
package com.brivitra.clinical.brain.model;

import com.brivitra.util.DateUtils2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kotlin.collections.MapsKt;

public final class ShiftSchedule {

    private Map<String, BrainSchedule> schedules;

    private final ShiftWindow shiftInfo;
    private final List<TimeSlot> slots;
    /**
     * Starts as true and is passed to every schedule created later; changing it does not affect
     * existing schedules.
     */
    private boolean loaded;


    public ShiftSchedule(ShiftWindow shiftInfo) {
        this.shiftInfo = shiftInfo;
        this.loaded = true;
        this.schedules = new HashMap<>();
        Date startTime = this.getShiftStart();
        Date endTime = this.getShiftEnd();
        long shiftLengthMilliSec = endTime.getTime() - startTime.getTime();
        // Divides the whole minutes of the shift by the slot length and rounds up. For example,
        // 100 minutes with 30-minute slots gives 3.33, so 4 slots, with the last one clipped at
        // the shift end.
        int timeSlotCount = (int)Math.ceil((double)TimeUnit.MILLISECONDS.toMinutes(shiftLengthMilliSec) / this.getSlotMinutes());
        List<TimeSlot> slots = new ArrayList<>();

        for(int i = 0; i < timeSlotCount; ++i) {
            Date timeIntervalEnd = DateUtils2.addField(startTime, Calendar.MINUTE, this.getSlotMinutes() - 1);
            if (timeIntervalEnd.after(endTime)) {
                timeIntervalEnd = endTime;
            }
            slots.add(new TimeSlot(startTime, timeIntervalEnd));
            startTime = DateUtils2.addField(timeIntervalEnd, Calendar.MINUTE, 1);
        }
        this.slots = slots;
    }

    private final List<TimeSlot> copySlots(List<? extends TimeSlot> slotsToCopy) {
        Collection<TimeSlot> copies = new ArrayList<>(slotsToCopy.size());

        // Each schedule needs its own slots. Clones carry no data source, so a source set on one
        // schedule's slots does not reach another's.
        for (TimeSlot slot : slotsToCopy) {
            copies.add(slot.clone());
        }

        return new ArrayList<>(copies);
    }

    private final BrainSchedule getOrCreateSchedule(Map<String, BrainSchedule> scheduleMap, String patientId) {
        BrainSchedule schedule = scheduleMap.get(patientId);
        // A newly created schedule is not stored here; the caller decides where to put it.
        return schedule == null
                ? new BrainSchedule(this.shiftInfo, this.copySlots(this.slots), new Schedule(), null, this.loaded)
                : schedule;
    }

    public final Date getDayEnd() {
        return this.shiftInfo.roundToInterval(this.getDayStart());
    }

    public final Date getDayStart() {
        return this.shiftInfo.getLoadInstant();
    }

    public final Date getNextBoundary() {
        Date baseDate = this.shiftInfo.roundToInterval(this.getDayStart());
        Date nextBoundary = this.shiftInfo.addInterval(baseDate);
        // Rounds the load instant to the interval grid, steps one interval forward, and returns
        // null if that passes the shift end.
        return nextBoundary.after(this.getShiftEnd()) ? (Date)null : nextBoundary;
    }

    public final Date getShiftStart() {
        return shiftInfo.getWindowStart();
    }

    public final Date getShiftEnd() {
        return shiftInfo.getWindowEnd();
    }

    public final Map<String, BrainSchedule> getSchedules() {
        return this.schedules;
    }

    public final boolean isLoaded() {
        return this.loaded;
    }

    public final int getSlotMinutes() {
        return shiftInfo.getIntervalMinutes();
    }

    public final void loadSchedules(Map<String, Schedule> schedules) {
        for (Map.Entry<String, Schedule> entry : schedules.entrySet()) {
            String id = entry.getKey();
            Schedule schedule = entry.getValue();
            Map<String, BrainSchedule> currentSchedules = this.schedules;
            BrainSchedule previous = this.getSchedules().get(id);
            // The previous schedule under the same ID is handed to the new one. IDs that are
            // absent from the argument keep their current schedules.
            BrainSchedule brainSchedule = new BrainSchedule(this.shiftInfo, this.copySlots(this.slots), schedule, previous, this.loaded);
            // when loading schedules, mark as loaded here
            brainSchedule.setLoadState(LoadState.Loaded);
            currentSchedules.put(id, brainSchedule);
        }
    }

    public final void loadPatients(List<Patient> patients) {
        // Sizes the map to hold all patients without rehashing, and never uses a capacity below
        // 16.
        int capacity = Math.max(MapsKt.mapCapacity(patients.size()), 16);
        Map<String, BrainSchedule> schedulesByPatient = new LinkedHashMap<>(capacity);

        for (Patient patient : patients) {
            String id = patient.getPatientID();
            Map<String, BrainSchedule> currentSchedules = this.getSchedules();
            String patientId = patient.getPatientID();
            BrainSchedule schedule = this.getOrCreateSchedule(currentSchedules, patientId);
            schedulesByPatient.put(id, schedule);
        }

        // Replaces the map instead of editing it, so schedules of patients missing from the list
        // are dropped and a duplicate patient ID keeps only one entry.
        this.schedules = new LinkedHashMap<>(schedulesByPatient);
    }

    public final void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }
}
