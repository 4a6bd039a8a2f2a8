/*
 * The time intervals device data can be shown at (the flowsheet settings' intervals, smallest
 * first) and the one selected, at first the settings' default.
 */
package com.brivitra.clinical.model.flowsheets.datavalidate;

import com.brivitra.haiku.resources.flowsheets.TimeIntervalEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Keeps its own copy of the intervals it is given, sorted by length. The selection is a separate
 * reference that the setter can change later.
 */
public class TimeIntervals implements Serializable {
    private final ArrayList<TimeIntervalEntity> _intervals = new ArrayList<>();
    private TimeIntervalEntity _selected;

    /**
     * A null list gives no intervals and no selection. Because the entries are copied into a new
     * list, sorting never reorders the caller's list.
     */
    public TimeIntervals(List<TimeIntervalEntity> intervals) {
        if (intervals != null)
            _intervals.addAll(intervals);
        // Sorts ascending by intervalSeconds. Collections.sort is stable, so intervals of equal
        // length keep their given order.
        Collections.sort(_intervals, new Comparator<TimeIntervalEntity>() {
            @Override
            public int compare(TimeIntervalEntity a, TimeIntervalEntity b) {
                return Integer.compare(a.intervalSeconds, b.intervalSeconds);
            }
        });
        // The loop does not stop at the first default, so when several intervals are default the
        // last one after sorting (the longest) is selected.
        for (TimeIntervalEntity interval : _intervals)
            if (interval.isDefault)
                _selected = interval;
        // Falls back to the smallest interval. For example, lengths 300, 60 and 900 with no
        // default select 60.
        if (_selected == null && !_intervals.isEmpty())
            _selected = _intervals.get(0);
    }

    /**
     * Returns the internal sorted list itself, so a caller's changes to it change this object.
     */
    public List<TimeIntervalEntity> getIntervals() {
        return _intervals;
    }

    public TimeIntervalEntity getSelectedTimeInterval() {
        return _selected;
    }

    /**
     * Accepts any interval, including one not in the list or null.
     */
    public void setSelectedTimeInterval(TimeIntervalEntity interval) {
        _selected = interval;
    }

    /**
     * Matches by length, not identity, so a separate entity with the same intervalSeconds counts
     * as selected.
     */
    public boolean isSelected(TimeIntervalEntity interval) {
        return _selected != null && interval != null && _selected.intervalSeconds == interval.intervalSeconds;
    }

    /** The selected interval's length, 0 when there is none. */
    public int getSelectedIntervalSeconds() {
        return _selected == null ? 0 : _selected.intervalSeconds;
    }

    /**
     * An empty list counts as having its smallest interval selected.
     */
    public boolean isSmallestIntervalSelected() {
        return _intervals.isEmpty() || isSelected(_intervals.get(0));
    }

    /** The intervals shorter than the selected one, smallest first. */
    public List<TimeIntervalEntity> sublistOfIntervalsSmallerThanSelected() {
        List<TimeIntervalEntity> smaller = new ArrayList<>();
        // Uses a strict comparison, so the selected interval itself is left out. With no selection
        // the bound is 0, which gives an empty list.
        for (TimeIntervalEntity interval : _intervals)
            if (interval.intervalSeconds < getSelectedIntervalSeconds())
                smaller.add(interval);
        return smaller;
    }
}
