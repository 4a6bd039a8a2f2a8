/*
 * Some columns of a flowsheet, loaded to merge into the open one.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.switchboard.Entity;
import java.util.ArrayList;
import java.util.List;

public class PartialFlowsheetsEntity extends Entity
{
    public ArrayList<ColumnEntity> columns = new ArrayList<>();
    public ArrayList<FlowsheetsEntity.RowDataEntity> rowData = new ArrayList<>();
    public LoadingError loadingError = LoadingError.NoError;
}
