/*
 * The template a flowsheet was loaded with: its id, name, column interval in minutes and groups.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.switchboard.Entity;
import java.util.ArrayList;
import java.util.List;

public class TemplateEntity extends Entity
{
    public String fltID;
    public String name;
    public int interval;
    public List<FlowsheetGroupEntity> groups;
    public List<RowEntity> baseRowDefs;
    public ArrayList<String> rowIDs;
    /** The contacts whose columns the template shows besides the current one. */
    public List<String> relatedDATs = new ArrayList<>();
    /** How long, in seconds, the choices of a cascade stay hidden once made. */
    public int secondsToHideCascade;

    /** The template's own definition of the row, or null. */
    public static RowEntity getBaseRowDefWithRowID(TemplateEntity template, String rowID)
    {
        if (template == null || template.baseRowDefs == null)
            return null;
        for (RowEntity row : template.baseRowDefs)
            if (row.rowId != null && row.rowId.equals(rowID))
                return row;
        return null;
    }
}
