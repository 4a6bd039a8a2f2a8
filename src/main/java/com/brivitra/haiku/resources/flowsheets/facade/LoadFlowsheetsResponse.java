/*
 * Reply of the flowsheet load service: the template (name, column interval, groups), the row
 * definitions by row id in template order, the loaded columns by column key, the other columns' times,
 * and the load's error number.
 */
package com.brivitra.haiku.resources.flowsheets.facade;

import com.brivitra.clinical.model.flowsheets.Column;
import com.brivitra.clinical.model.flowsheets.RowDef;
import java.util.Date;
import java.util.List;
import java.util.Map;


public class LoadFlowsheetsResponse {
    public String TemplateName;
    public int Interval;
    public List<Group> Groups;
    public Map<String, RowDef> Rows;
    public Map<String, Column> Columns;
    public String ColumnTimes;
    public Date ColTimesRefDate;
    public int LoadingError;
    public boolean CreateColumnOnClient;

    /** One group of the template's rows. */
    public static class Group {
        public String GroupID;
        public String DisplayName;
        public List<String> Rows;
        public int ImageID;
    }
}
