/*
 * Turns one patient, optional search-match info and an optional shift schedule into the read-only
 * display state of one multi-patient list cell. The constructor does all the work once: it builds
 * the display name and match styling, picks a location line, then looks up the patient's own
 * schedule by ID. From that schedule it chooses a status message or, when the schedule is usable,
 * the next upcoming event and the current and previous time slots. findEarliestEvent supplies that
 * next event. Fields are assigned only in the constructor, so a changed patient or schedule needs
 * a new instance.
 */
package com.brivitra.clinical.brain.viewmodel;

import android.content.Context;

import com.brivitra.clinical.brain.R;
import com.brivitra.clinical.brain.model.BrainSchedule;
import com.brivitra.clinical.brain.model.EventItem;
import com.brivitra.clinical.brain.model.EventType;
import com.brivitra.clinical.brain.model.LoadState;
import com.brivitra.clinical.brain.model.MetaData;
import com.brivitra.clinical.brain.model.ShiftSchedule;
import com.brivitra.clinical.brain.model.ShiftWorklist;
import com.brivitra.clinical.brain.model.TimeSlot;
import com.brivitra.haiku.android.text.TooltipBuilder;
import com.brivitra.patientmanagement.PatientMatchInfo;
import com.brivitra.patientmanagement.patientlist.model.PLPatient;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class PatientCellViewModel implements CellViewModel {
    private final TooltipBuilder tooltipBuilder;

    private String patientName;
    private String location;
    private String statusMessage;
    private String matchTooltip;
    /**
     * Bit mask of match styling: 1 means bold and 2 means italics, so a match that is both gives
     * 3. It stays 0 when the patient's ID is not among the match's IDs.
     */
    private int styleFlags;
    private boolean isLoading;
    /**
     * False only when a schedule was passed in and reports it is not loaded; with no schedule the
     * cell is shown.
     */
    private boolean isVisible;
    private ShiftWorklist metaInfo;
    private TimeSlot primaryInterval;
    private TimeSlot secondaryInterval;
    private CharSequence displayText;
    private CharSequence tooltipText;

    /**
     * Returns the event to show as next for this patient, or null. Only events whose end time is
     * after now are kept, and among those PatientCreated events are skipped unless they are the
     * only future ones. Example: now is 09:00, a PatientCreated event runs 10:00–11:00 and another
     * event runs 12:00–13:00; the 12:00 event is returned even though the other starts earlier. If
     * every event has already ended, the result is null.
     */
    private EventItem findEarliestEvent(final BrainSchedule schedule) {
        List<EventItem> futureEvents = new ArrayList<>();
        for (EventItem it : schedule.getEventItems()) {
            MetaData metaData = it.getMetaData();
            Intrinsics.checkExpressionValueIsNotNull(metaData, "it.metaData");
            // Only the end time is compared with now, so an event that has started but not yet
            // ended still counts as upcoming.
            if (metaData.getEndTime().after(new Date())) {
                futureEvents.add(it);
            }
        }
        List<EventItem> nonCreatedEvents = new ArrayList<>();
        for (EventItem it : futureEvents) {
            if (it.getEventType() != EventType.PatientCreated) {
                nonCreatedEvents.add(it);
            }
        }
        // Falls back to the full future list when every future event is PatientCreated, so such an
        // event is shown rather than nothing.
        List<EventItem> searchList = nonCreatedEvents.isEmpty() ? futureEvents : nonCreatedEvents;
        // Pick the event with the earliest start time; on ties the first one is kept
        Iterator<EventItem> iterator = searchList.iterator();
        if (!iterator.hasNext()) {
            return null;
        }
        // The first event seeds the minimum; a one-item list returns it without reading its
        // metadata.
        EventItem earliest = iterator.next();
        if (iterator.hasNext()) {
            MetaData earliestMetaData = earliest.getMetaData();
            Intrinsics.checkExpressionValueIsNotNull(earliestMetaData, "it.metaData");
            Date earliestStart = earliestMetaData.getStartTime();
            do {
                EventItem candidate = iterator.next();
                MetaData candidateMetaData = candidate.getMetaData();
                Intrinsics.checkExpressionValueIsNotNull(candidateMetaData, "it.metaData");
                Date candidateStart = candidateMetaData.getStartTime();
                if (earliestStart.compareTo(candidateStart) > 0) {
                    earliest = candidate;
                    earliestStart = candidateStart;
                }
            } while (iterator.hasNext());
        }
        return earliest;
    }

    @Override
    public CellType getCellType() {
        return CellType.MultiPatient;
    }

    public final ShiftWorklist getMetaInfo() {
        return metaInfo;
    }

    public final TimeSlot getPrimaryInterval() {
        return primaryInterval;
    }

    public final CharSequence getDisplayText() {
        return displayText;
    }

    public final CharSequence getTooltipText() {
        return tooltipText;
    }

    public final String getStatusMessage() {
        return statusMessage;
    }

    public final String getLocation() {
        return location;
    }

    public final TimeSlot getSecondaryInterval() {
        return secondaryInterval;
    }

    public final String getName() {
        return patientName;
    }

    public final int getStyleFlags() {
        return styleFlags;
    }

    public final TooltipBuilder getTooltipBuilder() {
        return tooltipBuilder;
    }

    public final boolean isVisible() {
        return isVisible;
    }

    public final boolean isLoading() {
        return isLoading;
    }

    /**
     * patient and context must not be null; matchInfo and schedule may be. The Context is used
     * during construction to resolve strings and build text, and is not kept in a field of this
     * class.
     */
    public PatientCellViewModel(
        PLPatient patient,
        PatientMatchInfo matchInfo,
        ShiftSchedule schedule,
        Context context) {
        Intrinsics.checkParameterIsNotNull(patient, "patient");
        Intrinsics.checkParameterIsNotNull(context, "context");
        patientName = patient.getName();
        matchTooltip = "";
        isVisible = true;
        if (matchInfo != null) {
            CharSequence chars = matchInfo.getChars();
            if (chars != null && chars.length() != 0) {
                // The match characters are appended straight after the name, with no separator.
                patientName = patientName + matchInfo.getChars();
            }
            ArrayList<String> matchingIDs = matchInfo.getMatchingIDs();
            // Styling and the match tooltip apply only when this patient's ID is among the
            // matching IDs; otherwise matchTooltip stays empty and styleFlags stays 0.
            if (matchingIDs != null && matchingIDs.contains(patient.getID())) {
                if (matchInfo.isBold()) {
                    styleFlags |= 1;
                }
                if (matchInfo.isItalics()) {
                    styleFlags |= 2;
                }
                String tooltip = matchInfo.getTooltip();
                Intrinsics.checkExpressionValueIsNotNull(tooltip, "matchInfo.tooltip");
                matchTooltip = tooltip;
            }
        }

        // Location priority: a non-empty leave-of-absence message while on leave, then the patient
        // location, then the service unit name, then "-" when all of these are missing or empty.
        if (patient.getIsOnLeaveOfAbsence() &&
            (patient.getLeaveOfAbsenceMessage().length() > 0)) {
            String leaveOfAbsenceMessage = patient.getLeaveOfAbsenceMessage();
            Intrinsics.checkExpressionValueIsNotNull(leaveOfAbsenceMessage, "patient.leaveOfAbsenceMessage");
            location = leaveOfAbsenceMessage;
        } else if (patient.getLocation() != null && patient.getLocation().length() != 0) {
            String location = patient.getLocation();
            Intrinsics.checkExpressionValueIsNotNull(location, "patient.location");
            this.location = location;
        } else if (patient.getServiceUnitName() != null && patient.getServiceUnitName().length() != 0) {
            String serviceUnitName = patient.getServiceUnitName();
            Intrinsics.checkExpressionValueIsNotNull(serviceUnitName, "patient.serviceUnitName");
            location = serviceUnitName;
        } else {
            location = "-";
        }

        // Failed-to-load is the default status. It stays when no schedule is given, the schedule
        // has no map, or the map has no entry for this patient's ID.
        String failedToLoad = context.getString(R.string.brain_patient_failed_to_load);
        Intrinsics.checkExpressionValueIsNotNull(failedToLoad, "context.getString(R.stri…n_patient_failed_to_load)");
        statusMessage = failedToLoad;
        isVisible = schedule != null
            ? schedule.isLoaded()
            : true;

        Map<String, BrainSchedule> scheduleMap;
        if (schedule != null &&
            (scheduleMap = schedule.getSchedules()) != null) {
            BrainSchedule patientSchedule = scheduleMap.get(patient.getID());
            if (patientSchedule != null) {
                // A schedule still in Loading state also falls through to the checks below, so
                // with BTG access it gets an empty status and whatever events are already present.
                isLoading = patientSchedule.getLoadState() == LoadState.Loading;
                if (patientSchedule.getLoadState() == LoadState.Error) {
                    statusMessage = context.getString(R.string.brain_patient_failed_to_load);
                    Intrinsics.checkExpressionValueIsNotNull(statusMessage, "context.getString(R.stri…n_patient_failed_to_load)");
                } else if (!patientSchedule.getHasBtgAccess()) {
                    statusMessage = context.getString(R.string.brain_patient_hidden_btg_label);
                    Intrinsics.checkExpressionValueIsNotNull(statusMessage, "context.getString(R.stri…patient_hidden_btg_label)");
                } else {
                    statusMessage = "";
                    // When no event is still upcoming, displayText and tooltipText stay null.
                    EventItem nextEvent = findEarliestEvent(patientSchedule);
                    if (nextEvent != null) {
                        displayText = EventDisplayTextKt.getEventDisplayTextWithIcons(nextEvent, context);
                        tooltipText = nextEvent.getTooltip(context);
                    }

                    // The three slot values are read whenever the status is empty, whether or not
                    // a next event was found.
                    metaInfo = patientSchedule.getPriorInterval();
                    primaryInterval = patientSchedule.findIntervalAtNow();
                    secondaryInterval = patientSchedule.findIntervalBeforeNow();
                }
            }
        }
        // The tooltip is built for every patient, whatever the schedule state: the title, then the
        // match tooltip line (empty when no match applies), then the details.
        TooltipBuilder tooltipBuilder = new TooltipBuilder(context);
        tooltipBuilder.appendTitle(patient.getTooltipTitle());
        tooltipBuilder.appendLine(matchTooltip);
        tooltipBuilder.appendLine(patient.getTooltipDetails());
        Intrinsics.checkExpressionValueIsNotNull(tooltipBuilder, "TooltipStringBuilder(con…e(patient.tooltipDetails)");
        this.tooltipBuilder = tooltipBuilder;
    }

    /**
     * Always throws NotImplementedError, so these cells cannot be keyed by uniqueKey.
     */
    @Override
    public String getUniqueKey() {
        return ViewModelDefaults.throwUniqueKeyMissing(this);
    }
}
