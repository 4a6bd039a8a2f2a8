/*
 * Turns readings grouped by date and floId into a grid of display entries, with one row per date
 * and one column per floId in the order given. Each present cell is formatted through
 * FlowsheetUtils using the row entity looked up by floId. Missing cells get the shared
 * DataValidateEntry.EMPTY.
 */
package com.brivitra.clinical.flowsheets.datavalidate.helpers;

import android.content.Context;

import com.brivitra.clinical.flowsheets.FlowsheetUtils;
import com.brivitra.clinical.flowsheets.datavalidate.view.DataValidateEntry;
import com.brivitra.clinical.model.flowsheets.datavalidate.DeviceData;
import com.brivitra.haiku.android.HaikuActivity;
import com.brivitra.haiku.android.infrastructure.HaikuApplication;
import com.brivitra.haiku.resources.flowsheets.FlowsheetsSettingsEntity;
import com.brivitra.haiku.resources.flowsheets.RowEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class FlowsheetGridBuilder
{
    private final FlowsheetsSettingsEntity settings;
    private final Map<String, RowEntity> rowEntities;
    private final Context context;

    public FlowsheetGridBuilder(FlowsheetsSettingsEntity settings, Map<String,RowEntity> rowEntities, Context context)
    {
        this.settings = settings;
        this.rowEntities = rowEntities;
        this.context = context;
    }

    private String formatValue(DeviceData entry)
    {
        RowEntity row = rowEntities.get(entry.getFloID());
        // The context must be a HaikuActivity whose application is a HaikuApplication, or the
        // casts throw ClassCastException.
        return FlowsheetUtils.formatValueWithoutSession(
                settings,
                row,
                entry.getValue(),
                entry.getDateTaken(),
                context,
                ((HaikuApplication) ((HaikuActivity) context).getApplication()).getLocaleSettings());
    }

    private String abbreviationFor(DeviceData entry)
    {
        return abbreviationForFloId(entry.getFloID());
    }

    private String abbreviationForFloId(String floId)
    {
        // A floId with no row entity makes get return null and throws NullPointerException.
        return rowEntities.get(floId).abbreviation;
    }

    /**
     * The grid is dates.size() by floIds.size(): 2 dates and 3 floIds give 2 rows of 3 entries.
     */
    public List<List<DataValidateEntry>> buildGrid(List<Date> dates, List<String> floIds, Map<Date, Map<String,DeviceData>> data)
    {
        List<List<DataValidateEntry>> grid = new ArrayList<>();
        for (Date date : dates)
        {
            List<DataValidateEntry> row = new ArrayList<>();
            grid.add(row);
            for (String floId : floIds)
            {
                // Checking both map levels lets dates or floIds absent from data produce empty
                // cells instead of lookups on null.
                if (data.containsKey(date) && data.get(date).containsKey(floId))
                {
                    DeviceData value = data.get(date).get(floId);
                    String formatted = formatValue(value);
                    row.add(new DataValidateEntry(formatted, abbreviationFor(value), formatted, value));
                }
                else
                {
                    row.add(DataValidateEntry.EMPTY);
                }
            }
        }
        return grid;
    }

    /**
     * When given the same floIds as buildGrid, entry i labels grid column i.
     */
    public List<String> abbreviations(List<String> floIds)
    {
        List<String> abbreviations = new ArrayList<>();
        for (String s : floIds)
        {
            abbreviations.add(abbreviationForFloId(s));
        }
        return abbreviations;
    }
}
