/*
 * Filters device readings and reshapes them for a validation grid. forAssociation keeps readings
 * from one device inside an association's window. distinctDates and distinctFloIds give the sorted
 * axes of the grid, and groupByDateAndFlo gives its cells. Every filter builds a new list and
 * leaves the input untouched.
 */
package com.brivitra.clinical.flowsheets.datavalidate.helpers;

import android.text.TextUtils;

import com.brivitra.clinical.model.flowsheets.datavalidate.Association;
import com.brivitra.clinical.model.flowsheets.datavalidate.DeviceData;
import com.brivitra.util.DateUtils2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceDataFilter
{
    private static List<DeviceData> filterByDevice(List<DeviceData> inData, final String deviceID)
    {
        List<DeviceData> result = new ArrayList<>();
        for (DeviceData item : inData)
        {
            // equals is called on each item's id, so a null item id throws; a null deviceID simply
            // matches nothing.
            if (item.getIntDevID().equals(deviceID)) result.add(item);
        }
        return result;
    }

    public static List<DeviceData> forAssociation(List<DeviceData> inData, Association association)
    {
        List<DeviceData> output = inData;
        output = filterByDevice(output, association.getIntDevID());
        // Both bounds are inclusive and truncated to the minute, and a null bound means no limit
        // on that side.
        output = restrictToRange(output, association.getStartDate(), association.getStopDate());
        return output;
    }

    private static List<DeviceData> keepFrom(List<DeviceData> inData, Date date)
    {
        if (date == null)
        {
            Calendar calendar = Calendar.getInstance();
            // A missing start is replaced by a date far in the past, so every reading passes the
            // lower bound.
            calendar.set(0, 0, 0);
            date = calendar.getTime();
        }
        Date datetime = DateUtils2.truncateToMinute(date);
        List<DeviceData> kept = new ArrayList<>();
        for (DeviceData item : inData)
        {
            if (item.getDateTaken().equals(datetime) || item.getDateTaken().after(datetime)) kept.add(item);
        }
        return kept;
    }

    private static List<DeviceData> restrictToRange(List<DeviceData> inData, Date after, Date before)
    {
        List<DeviceData> kept = inData;
        kept = keepUntil(kept, before);
        kept = keepFrom(kept, after);
        return kept;
    }

    private static List<DeviceData> keepUntil(List<DeviceData> inData, Date date)
    {
        if (date == null)
        {
            Calendar nowTime = Calendar.getInstance();
            // A missing stop is replaced by a date in the year 9999, so every reading passes the
            // upper bound.
            nowTime.set(9999, 0, 0);
            date = nowTime.getTime();
        }
        Date datetime = DateUtils2.truncateToMinute(date);
        List<DeviceData> kept = new ArrayList<>();
        for (DeviceData item : inData)
        {
            if (item.getDateTaken().equals(datetime) || item.getDateTaken().before(datetime)) kept.add(item);
        }
        return kept;
    }

    public static DeviceData findByDateAndFlo(List<DeviceData> data, Date date, String floId)
    {
        for (DeviceData item : data)
        {
            // The floId comparison tolerates nulls, but the date must match exactly, with no
            // truncation. The first match wins, and null means none was found.
            if (TextUtils.equals(floId, item.getFloID()) && item.getDateTaken().equals(date)) return item;
        }
        return null;
    }

    public static List<Date> distinctDates(List<DeviceData> data)
    {
        List<Date> dates = new ArrayList<>();
        // contains makes this quadratic in the number of readings. The result is sorted ascending
        // by Date order.
        for (DeviceData item : data) if (!dates.contains(item.getDateTaken())) dates.add(item.getDateTaken());
        sortInPlace(dates);
        return dates;
    }

    public static List<String> distinctFloIds(List<DeviceData> data)
    {
        List<String> floIds = new ArrayList<>();
        for (DeviceData item : data) if (!floIds.contains(item.getFloID())) floIds.add(item.getFloID());
        sortInPlace(floIds);
        return floIds;
    }

    /**
     * Nested map of date to floId to reading; when two readings share a date and floId, the later
     * one in the list replaces the earlier.
     */
    public static Map<Date, Map<String, DeviceData>> groupByDateAndFlo(List<DeviceData> data)
    {
        Map<Date, Map<String, DeviceData>> results = new HashMap<>();
        for (DeviceData item : data)
        {
            if (!results.containsKey(item.getDateTaken()))
            {
                results.put(item.getDateTaken(), new HashMap<String, DeviceData>());
            }
            Map<String, DeviceData> row = results.get(item.getDateTaken());
            row.put(item.getFloID(), item);
        }
        return results;
    }

    public static List<DeviceData> selectedInFlos(List<DeviceData> data, final List<String> floIds)
    {
        List<DeviceData> filtered = new ArrayList<>();
        for (DeviceData value : data)
        {
            // Keeps input order and only readings that are both selected and in floIds.
            if (value.getSelected() && floIds.contains(value.getFloID())) filtered.add(value);
        }
        return filtered;
    }

    private static void sortInPlace(List<? extends Comparable> list)
    {
        Collections.sort(list);
    }
}
