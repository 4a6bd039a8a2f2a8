/*
 * A row a formula reads, and whether that row has a default value the formula may use.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.switchboard.Entity;
import java.util.List;

public class FormulaDependencyRowEntity extends Entity
{
    public String rowID;
    public boolean hasDefaultValue;

    /** The dependency on the row, or null. */
    public static FormulaDependencyRowEntity findDependencyRowWithID(List<FormulaDependencyRowEntity> rows, String rowID)
    {
        if (rows != null)
            for (FormulaDependencyRowEntity row : rows)
                if (row.rowID != null && row.rowID.equals(rowID))
                    return row;
        return null;
    }
}
