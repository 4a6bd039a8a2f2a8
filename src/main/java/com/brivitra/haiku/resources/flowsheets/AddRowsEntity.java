/*
 * The rows a row search added to a flowsheet, and those that failed or were there already.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.switchboard.Entity;
import java.util.ArrayList;
import java.util.List;

public class AddRowsEntity extends Entity
{
    public List<String> completedAddedRowsAndGroups = new ArrayList<>();
    public List<String> completedAddedRowsAndGroupsNames = new ArrayList<>();
    public List<String> failedToAddRowsAndGroups = new ArrayList<>();
    public List<String> extraRowsAdded = new ArrayList<>();
    public List<String> duplicateRowsAndGroups = new ArrayList<>();
    public List<String> addedRowIds = new ArrayList<>();
    public List<String> addedRowNames = new ArrayList<>();

    /** The ids of every row the add brought: the ones asked for and the extra ones. */
    public static List<String> compiledAddedRows(AddRowsEntity entity)
    {
        List<String> rows = new ArrayList<>();
        if (entity.addedRowIds != null)
            rows.addAll(entity.addedRowIds);
        if (entity.extraRowsAdded != null)
            for (String row : entity.extraRowsAdded)
                if (!rows.contains(row))
                    rows.add(row);
        return rows;
    }
}
