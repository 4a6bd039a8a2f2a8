/*
 * One column as the flowsheet services send it (short keys, items by row), and the rules the
 * screens apply to a column entity: a new column, its data, its pended items, whether it belongs
 * to another contact, and its notes.
 */
package com.brivitra.clinical.model.flowsheets;

import com.brivitra.haiku.resources.flowsheets.ColumnEntity;
import com.brivitra.haiku.resources.flowsheets.ItemEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Column implements Serializable
{
    public String AC;
    public String PID;
    public String PD;
    public String N;
    public Date D;
    public boolean RO;
    public boolean DRT;
    public Map<String, Item> FI;

    /** A new empty column of the contact at the instant. */
    public static ColumnEntity newColumnEntity(Date date, String dat)
    {
        ColumnEntity column = new ColumnEntity();
        column.date = date;
        column.patientDat = dat;
        column.columnKey = FlowsheetsSession.generateColumnKey(date, dat);
        column.itemEntities = new ArrayList<>();
        return column;
    }

    private static boolean hasData(ItemEntity item)
    {
        return (item.value != null && !item.value.isEmpty()) || (item.comment != null && !item.comment.isEmpty());
    }

    public static boolean containsData(ColumnEntity column)
    {
        return !getItemsContainingData(column).isEmpty();
    }

    public static ArrayList<ItemEntity> getItemsContainingData(ColumnEntity column)
    {
        ArrayList<ItemEntity> items = new ArrayList<>();
        if (column != null && column.itemEntities != null)
            for (ItemEntity item : column.itemEntities)
                if (hasData(item))
                    items.add(item);
        return items;
    }

    /** Marks the column's changed items pended (or not). */
    public static void setDirtyDataToPended(ColumnEntity column, boolean pended)
    {
        if (column.itemEntities == null)
            return;
        for (ItemEntity item : column.itemEntities)
            if (item.isDirty)
                Item.setPendedStatus(item, pended);
    }

    /** A read-only column, or one of another contact than the given one. */
    public static boolean isReadOnlyForEncounter(ColumnEntity column, String dat)
    {
        return column.readOnly || (column.patientDat != null && dat != null && !column.patientDat.equals(dat));
    }

    /** How many different notes the column's items are attached to. */
    public static int countUniqueNoteIDs(ColumnEntity column)
    {
        Set<String> ids = new HashSet<>();
        if (column != null && column.itemEntities != null)
            for (ItemEntity item : column.itemEntities)
                if (item.attachedNoteIDs != null)
                    ids.addAll(item.attachedNoteIDs);
        return ids.size();
    }

    /** The column as a save sends it: its items keyed by row. */
    public static Column convertFromEntity(ColumnEntity entity)
    {
        if (entity == null)
            return null;
        Column column = new Column();
        column.AC = entity.ageContext;
        column.PID = entity.patientId;
        column.PD = entity.patientDat;
        column.N = entity.name;
        column.D = entity.date;
        column.RO = entity.readOnly;
        column.DRT = entity.isDirty;
        if (entity.itemEntities != null)
        {
            column.FI = new HashMap<>();
            for (ItemEntity item : entity.itemEntities)
                column.FI.put(item.key, Item.convertFromEntity(item));
        }
        return column;
    }
}
