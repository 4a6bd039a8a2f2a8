/*
 * Index arithmetic for slots that repeat in groups of intervalLength + 1. The first slot of each
 * group is "on interval" and the following intervalLength slots are off it. The file also has page
 * sizing, vitals row filtering and selection counting.
 */
package com.brivitra.clinical.flowsheets.datavalidate.helpers;

import com.brivitra.clinical.model.flowsheets.datavalidate.DeviceData;
import com.brivitra.haiku.resources.flowsheets.RowEntity;
import com.brivitra.haiku.resources.flowsheets.ValueType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class PageMath
{
    /**
     * Example with intervalLength 3 and slotsOnPage 10: the on-interval slots are 0, 4 and 8, and
     * the scan stops at 8, so slot 9 is final but slot 5 is not.
     */
    public static boolean isFinalSlot(int slot, int intervalLength, int slotsOnPage)
    {
        if (!isOffInterval(slot, intervalLength)) return false;
        int lastInHour = slotsOnPage - 1;
        while (isOffInterval(lastInHour, intervalLength)) lastInHour = lastInHour - 1;
        return slot > lastInHour;
    }

    public static boolean isOffInterval(int slot, int intervalLength)
    {
        return (slot % (intervalLength + 1)) != 0;
    }

    public static boolean startsInterval(int slot, int intervalLength)
    {
        // With intervalLength 3, slots 0 and 1 start an interval (1 follows on-interval slot 0);
        // slot 2 does not.
        return !isOffInterval(slot, intervalLength) || !isOffInterval(slot - 1, intervalLength);
    }

    public static boolean endsInterval(int slot, int intervalLength)
    {
        return !isOffInterval(slot, intervalLength) || !isOffInterval(slot + 1, intervalLength);
    }

    public static int offsetInInterval(int slot, int intervalLength)
    {
        // For an on-interval slot this yields -1, and the first off slot yields 0.
        return (slot % (intervalLength + 1)) - 1;
    }

    public static int intervalIndex(int slot, int intervalLength)
    {
        return slot / (intervalLength + 1);
    }

    public static int groupIndexOf(int slot, int intervalLength)
    {
        int slotsPerGroup = intervalLength + 1;
        return slot / slotsPerGroup;
    }

    /**
     * The first argument is the divisor: ceilDivide(4, 10) computes ceil(10 / 4) = 3.
     */
    public static int ceilDivide(int divisor, int dividend)
    {
        return (int) Math.ceil(((double)dividend) / divisor);
    }

    public static int pageSizeAt(int page, int pageSize, int total)
    {
        // The last partial page gets the remainder: pageSize 10, total 25, page 2 gives 30 > 25,
        // so 5.
        if ((page + 1) * pageSize > total) return total % pageSize;
        return pageSize;
    }

    public static List<String> collectVitalsIds(Collection<RowEntity> rows)
    {
        return filterFloIds(rows, Arrays.asList(ValueType.PatientHeight, ValueType.PatientWeight));
    }

    public static int countSelected(List<DeviceData> data)
    {
        int count = 0;
        for (DeviceData d : data)
        {
            if (d.getSelected()) count = count + 1;
        }
        return count;
    }

    private static List<String> filterFloIds(Collection<RowEntity> rows, List<ValueType> types)
    {
        List<String> result = new ArrayList<>();
        for (RowEntity row : rows)
        {
            if (types.contains(row.valueType)) result.add(row.floId);
        }
        return result;
    }

    /**
     * Returns the index one past the end of the row: row 2 with 5 columns gives 15.
     */
    public static int rowStride(int row, int colsPerRow)
    {
        return (row * colsPerRow) + colsPerRow;
    }
}
