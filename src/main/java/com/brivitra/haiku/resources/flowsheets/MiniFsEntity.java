/*
 * A small flowsheet of a few rows in one column, with the settings and security it is shown with.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.switchboard.Entity;

import java.util.ArrayList;

public class MiniFsEntity extends Entity
{
    /** The columns and rows of the small flowsheet. */
    public static class MiniFlowsheetEntity extends Entity
    {
        public ArrayList<ColumnEntity> columns = new ArrayList<>();
        public ArrayList<FlowsheetsEntity.RowDataEntity> rowData = new ArrayList<>();
        /** The template's groups; null when the reply sends none. */
        public ArrayList<FlowsheetGroupEntity> groups;
        /** The patient's height and weight unit tables of the rows, if any. */
        public HeightWeightOverridesEntity htWtOverride;
    }

    public MiniFlowsheetEntity miniFlowsheet;
    public FlowsheetsSettingsEntity settings;
    public FlowsheetsSecurityEntity security;
}
