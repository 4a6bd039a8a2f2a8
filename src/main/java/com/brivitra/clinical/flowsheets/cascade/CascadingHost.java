/*
 * Contract a cascading dialog's host fulfils: supply the session, and accept either a declined
 * request or chosen row ids with parallel names.
 */
package com.brivitra.clinical.flowsheets.cascade;

import com.brivitra.clinical.model.flowsheets.FlowsheetsSession;

import java.util.List;

public interface CascadingHost
{
    void cancelCascade(CascadingRowSet cascadingRows);

    void applySelections(List<String> rowIds, List<String> rowNames, CascadingRowSet cascadingRows);

    FlowsheetsSession getSession();
}
