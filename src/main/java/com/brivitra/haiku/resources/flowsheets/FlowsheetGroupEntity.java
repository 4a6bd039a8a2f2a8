/*
 * One group of a template's rows: its id, name, rows, picture and the status and read-only state the screens work out.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.switchboard.Entity;
import java.util.ArrayList;
import java.util.List;

public class FlowsheetGroupEntity extends Entity
{
    public static final String OTHER_GROUP = "OTHER";

    /** What the group's documented values show. */
    public enum GroupStatus
    {
        None,
        Completed,
        Abnormal
    }

    public String groupID;
    public String displayName;
    public ArrayList<String> rows = new ArrayList<>();
    public SimpleFSImageID imageID;
    public GroupStatus groupStatus = GroupStatus.None;
    public boolean isReadOnly;

    /** The one group of a flowsheet loaded without groups: all its rows, under "other". */
    public static FlowsheetGroupEntity createDefaultGroup(java.util.List<String> rowIDs)
    {
        FlowsheetGroupEntity group = new FlowsheetGroupEntity();
        group.groupID = OTHER_GROUP;
        group.displayName = OTHER_GROUP;
        if (rowIDs != null)
            group.rows.addAll(rowIDs);
        return group;
    }
}
