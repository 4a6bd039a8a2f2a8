/*
 * One loaded flowsheet: its template, rows and columns as the load gave them, the instant it was
 * loaded for, the other column times and the error the load met; on a save it also carries the
 * columns to file, how (SaveAction) and the new LDA's placement.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.switchboard.Entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FlowsheetsEntity extends Entity
{
    /** How a save files its columns. */
    public enum SaveAction
    {
        FileColumn,
        FileTemplate,
        Pend
    }

    /** One row of the load: its definition. */
    public static class RowDataEntity extends Entity
    {
        public RowEntity rowEntity;
    }

    public String fltId;
    public String empInternalId;
    public TemplateEntity template;
    public ArrayList<RowDataEntity> rowData = new ArrayList<>();
    public ArrayList<ColumnEntity> columns = new ArrayList<>();
    public Date loadInstant;
    /** Other columns' times, "key|seconds before colTimesRefDate", comma separated. */
    public String columnTimes;
    public Date colTimesRefDate;
    public LoadingError loadingError = LoadingError.NoError;
    public boolean isOffline;
    public boolean isFile;
    public List<String> filingColumns;
    public LdaLocationInfoEntity ldaLocationInfo;
    public boolean createColumnOnClient;
}
