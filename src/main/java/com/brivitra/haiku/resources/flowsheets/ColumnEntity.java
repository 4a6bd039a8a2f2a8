/*
 * One time column of a flowsheet: its instant and key, the patient contact it belongs to, its
 * items and whether it is loaded, loading, changed or read-only.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.switchboard.Entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ColumnEntity extends Entity
{
    public String columnKey;
    public Date date;
    public String name;
    public String patientId;
    public String patientDat;
    public String ageContext;
    public boolean readOnly;
    public boolean isDirty;
    public boolean isLoaded;
    public boolean isCurrentlyLoading;
    public ArrayList<ItemEntity> itemEntities;
    /** The MAR's mini flowsheet column was pended with its admin (set by the MAR's flowsheet page). */
    public boolean didPendMiniFS;

    /** The column's item of the row, or null. */
    public static ItemEntity itemWithRowID(ColumnEntity column, String rowID)
    {
        return column == null ? null : ItemEntity.itemWithRowID(column.itemEntities, rowID);
    }

    /** The wound image ids of all the column's items. */
    public static ArrayList<String> getDCSIDs(ColumnEntity column)
    {
        ArrayList<String> ids = new ArrayList<>();
        if (column != null && column.itemEntities != null)
            for (ItemEntity item : column.itemEntities)
                if (item.dcsIDs != null)
                    ids.addAll(item.dcsIDs);
        return ids;
    }

    /** Whether the column documents a volume (intake or output) row. */
    public static boolean hasRowWithIntakeOrOutputType(ColumnEntity column)
    {
        if (column == null || column.itemEntities == null)
            return false;
        for (ItemEntity item : column.itemEntities)
            if (item != null && item.rowDef != null && item.rowDef.isVolumeRow)
                return true;
        return false;
    }
}
