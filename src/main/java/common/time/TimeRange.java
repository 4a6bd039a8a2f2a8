/*
 * A span of time between two instants in epoch milliseconds, both ends included.
 */
package common.time;

import kotlin.ranges.LongRange;

public final class TimeRange {
    private final long start;
    private final long end;

    public TimeRange(long start, long end) {
        this.start = start;
        this.end = end;
    }

    /**
     * True when the two spans share at least one instant.
     */
    public boolean intersects(LongRange range) {
        return range.getFirst() <= range.getLast()
                && start <= range.getLast() && range.getFirst() <= end;
    }
}
