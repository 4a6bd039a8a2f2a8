/*
 * Works out the time window of the current shift around a load instant and aligns its edges to a
 * fixed minute interval. Factory.create takes raw start and end from the settings response: a
 * whole day, the server's own shift bounds, or bounds derived from a list of shift start offsets.
 * It then builds a window whose constructor snaps both edges. In the non-day view the public
 * getters widen the snapped edges by one interval on each side. The window is returned only if the
 * load instant falls inside the widened window; otherwise the factory returns null.
 */
package com.brivitra.clinical.brain.model;

import app.core.environment.AppEnvironment;

import com.brivitra.clinical.brain.communication.GetSettings;
import com.brivitra.util.DateUtils2;

import kotlin.collections.IndexedValue;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public final class ShiftWindow {
    public static final Factory factory = new Factory((DefaultConstructorMarker) null);
    private final boolean dayShiftView;
    private final int intervalMinutes;
    private final Date loadInstant;
    private Date windowEnd;
    private Date windowStart;

    /**
     * The raw start and end are assigned first and then replaced by snapped values, so after
     * construction the fields never hold unsnapped dates.
     */
    private ShiftWindow(Date loadInstant, Date windowStart, Date windowEnd, boolean dayShiftView, int intervalMinutes) {
        this.loadInstant = loadInstant;
        this.windowStart = windowStart;
        this.windowEnd = windowEnd;
        this.dayShiftView = dayShiftView;
        this.intervalMinutes = intervalMinutes;
        this.windowStart = snapStart(this.windowStart);
        this.windowEnd = snapEnd(this.windowEnd);
    }

    public static final boolean isValid(ShiftWindow shiftWindow) {
        return shiftWindow.containsLoadInstant();
    }

    private final boolean containsLoadInstant() {
        // Both edges are inclusive: a load instant equal to the start or the end counts as inside.
        return !this.loadInstant.before(getWindowStart()) && !this.loadInstant.after(getWindowEnd());
    }

    // Rounds down to the interval, or up to the next one when the remainder exceeds the given percentage of an interval.
    private final Date snapToInterval(Date date, double thresholdPercent) {
        Date roundToInterval = roundToInterval(date);
        Date addInterval = addInterval(roundToInterval);
        // With a 15-minute interval, 10:05 rounds down to 10:00 with 300 of 900 seconds left,
        // about 33 percent. As a start (threshold 75) it stays 10:00; as an end (threshold 25) it
        // moves up to 10:15.
        if (((((double) TimeUnit.MILLISECONDS.toSeconds(date.getTime() - roundToInterval.getTime())) * 100.0d) / ((double) getIntervalSeconds())) <= thresholdPercent) {
            return roundToInterval;
        }
        return addInterval;
    }

    private final Date snapEnd(Date date) {
        // The end is snapped with the lower threshold and then pulled back one minute, so it stops
        // just before the interval boundary: 10:05 becomes 10:15, then 10:14.
        Date increment = DateUtils2.addField(snapToInterval(date, 25.0d), Calendar.MINUTE, -1);
        Intrinsics.checkNotNullExpressionValue(increment, "EpicDateUtils.increment(end, Calendar.MINUTE, -1)");
        return increment;
    }

    private final Date snapStart(Date date) {
        // The start keeps its rounded-down value unless the remainder exceeds three quarters of an
        // interval: with 15 minutes, 10:12 is at 80 percent and snaps to 10:15.
        return snapToInterval(date, 75.0d);
    }

    public final Date roundToInterval(Date date) {
        Intrinsics.checkNotNullParameter(date, "date");
        Date dateRoundedToInterval = DateUtils2.truncateToMinuteInterval(date, this.intervalMinutes);
        Intrinsics.checkNotNullExpressionValue(dateRoundedToInterval, "EpicDateUtils.dateRounde…val(date, intervalLength)");
        return dateRoundedToInterval;
    }

    public final Date getWindowStart() {
        if (this.dayShiftView) {
            return this.windowStart;
        }
        // In the non-day view the window reaches one interval before the snapped start, so 07:00
        // becomes 06:45 with 15 minutes; the stored field is unchanged.
        return subtractInterval(this.windowStart);
    }

    public final Date getWindowEnd() {
        if (this.dayShiftView) {
            return this.windowEnd;
        }
        // In the non-day view the end likewise reaches one interval past the stored, already
        // snapped end.
        return addInterval(this.windowEnd);
    }

    public final int getIntervalSeconds() {
        // Used as the denominator of the remainder percentage in snapToInterval.
        return this.intervalMinutes * 60;
    }

    public final int getIntervalMinutes() {
        return this.intervalMinutes;
    }

    public final Date getLoadInstant() {
        return this.loadInstant;
    }

    public final Date addInterval(Date date) {
        Intrinsics.checkNotNullParameter(date, "date");
        Date increment = DateUtils2.addField(date, Calendar.MINUTE, this.intervalMinutes);
        Intrinsics.checkNotNullExpressionValue(increment, "EpicDateUtils.increment(…r.MINUTE, intervalLength)");
        return increment;
    }

    public final Date subtractInterval(Date date) {
        Intrinsics.checkNotNullParameter(date, "date");
        Date increment = DateUtils2.addField(date, Calendar.MINUTE, -this.intervalMinutes);
        Intrinsics.checkNotNullExpressionValue(increment, "EpicDateUtils.increment(….MINUTE, -intervalLength)");
        return increment;
    }

    public ShiftWindow(Date loadInstant, Date windowStart, Date windowEnd, boolean dayShiftView, int intervalMinutes, DefaultConstructorMarker defaultConstructorMarker) {
        this(loadInstant, windowStart, windowEnd, dayShiftView, intervalMinutes);
    }

    public static final class Factory {
        private Factory() {
        }

        public final ShiftWindow create(Date lastLoadInstant, GetSettings.Response response) {
            ShiftWindow shiftWindow;
            Intrinsics.checkNotNullParameter(lastLoadInstant, "lastLoadInstant");
            Intrinsics.checkNotNullParameter(response, "response");
            Date shiftStart = response.getIPSignInShiftStart();
            Date shiftEnd = response.getIPSignInShiftEnd();
            ArrayList<Integer> shiftStartTimes = response.getShiftStartTimes();
            int timeIntervalLength = response.getTimeIntervalLength();
            boolean useDayShiftView = response.getUseDayShiftView();
            // The day view ignores the server's shift bounds and spans from the start of the load
            // instant's day to that start advanced by 24 hours.
            if (useDayShiftView) {
                shiftStart = DateUtils2.startOfDay(lastLoadInstant);
                shiftEnd = DateUtils2.addField(shiftStart, Calendar.HOUR, 24);
            } else {
                // The server bounds are used only when both are present. Otherwise the start
                // offsets are tried, and a missing or empty list leaves both bounds null, so the
                // factory logs an error and returns null.
                if (shiftStart == null || shiftEnd == null) {
                    if (shiftStartTimes == null || shiftStartTimes.isEmpty()) {
                        shiftStart = null;
                        shiftEnd = null;
                    } else {
                        Date midnight = DateUtils2.startOfDay(lastLoadInstant);
                        Object firstStart = shiftStartTimes.get(0);
                        Intrinsics.checkNotNullExpressionValue(firstStart, "shiftStarts[0]");
                        // The first listed offset, added to the load day's midnight, is compared
                        // with the load instant to choose the branch; in the early branch it also
                        // becomes the shift end.
                        shiftEnd = DateUtils2.addField(midnight, Calendar.SECOND, ((Number) firstStart).intValue());
                        if (lastLoadInstant.compareTo(shiftEnd) < 0) {
                            // Before the day's first shift: the shift began at the previous day's last start time.
                            Object lastStart = kotlin.collections.CollectionsKt.last(shiftStartTimes);
                            Intrinsics.checkNotNullExpressionValue(lastStart, "shiftStarts.last()");
                            shiftStart = DateUtils2.addField(DateUtils2.addField(midnight, Calendar.SECOND, ((Number) lastStart).intValue()), Calendar.HOUR, -24);
                        } else {
                            Date foundStart = null;
                            Date foundEnd = null;
                            // The loop stops at the first entry the iteration yields whose start
                            // is at or before the load instant; that entry's end is the start of
                            // the next entry in the list.
                            Iterator it = kotlin.collections.CollectionsKt.reversed(kotlin.collections.CollectionsKt.withIndex(shiftStartTimes)).iterator();
                            while (true) {
                                if (!it.hasNext()) {
                                    break;
                                }
                                IndexedValue indexedStart = (IndexedValue) it.next();
                                Integer startTime = (Integer) indexedStart.getValue();
                                Intrinsics.checkNotNullExpressionValue(startTime, "startTime");
                                Date candidateStart = DateUtils2.addField(midnight, Calendar.SECOND, startTime.intValue());
                                if (candidateStart.compareTo(lastLoadInstant) <= 0) {
                                    // The shift ends where the next one starts, on the following day after the last one.
                                    int endIndex = (indexedStart.getIndex() + 1) % shiftStartTimes.size();
                                    Integer endTime = shiftStartTimes.get(endIndex);
                                    Intrinsics.checkNotNullExpressionValue(endTime, "endTime");
                                    Date candidateEnd = DateUtils2.addField(midnight, Calendar.SECOND, endTime.intValue());
                                    // With three offsets, an entry whose index is 2 gives (2 + 1) %
                                    // 3 = 0, so its end is the first offset, moved forward by 24
                                    // hours.
                                    if (endIndex == 0) {
                                        candidateEnd = DateUtils2.addField(candidateEnd, Calendar.HOUR, 24);
                                    }
                                    foundStart = candidateStart;
                                    foundEnd = candidateEnd;
                                    break;
                                }
                            }
                            // If no entry matched, both bounds stay null, and the factory logs an
                            // error and returns null.
                            shiftStart = foundStart;
                            shiftEnd = foundEnd;
                        }
                    }
                }
            }
            if (shiftStart == null || shiftEnd == null) {
                AppEnvironment.i("Brain error", "Failed to load shift information");
                shiftWindow = null;
            } else {
                ShiftWindow candidateWindow = new ShiftWindow(lastLoadInstant, shiftStart, shiftEnd, useDayShiftView, timeIntervalLength, (DefaultConstructorMarker) null);
                shiftWindow = candidateWindow;
                // A window that does not contain the load instant is discarded, for example when
                // the server bounds end before the load instant.
                if (!ShiftWindow.isValid(candidateWindow)) {
                    shiftWindow = null;
                }
            }
            return shiftWindow;
        }

        public Factory(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
