/*
 * Names the active LDAs of a patient's contact.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.switchboard.Identifier;

/**
 * Holds three ids, passes them in the same order to the base constructor and joins them, in that
 * order, under flowsheets/activeldas; copy() rebuilds it from the same strings.
 */
public final class ActiveLdasIdentifier extends Identifier
{
    public final String patientFsLogId;
    public final String contactCsn;
    public final String combinedFlowsheetCsn;

    public ActiveLdasIdentifier(String patientFsLogId, String contactCsn, String combinedFlowsheetCsn)
    {
        super(patientFsLogId, contactCsn, combinedFlowsheetCsn);
        this.patientFsLogId = patientFsLogId;
        this.contactCsn = contactCsn;
        this.combinedFlowsheetCsn = combinedFlowsheetCsn;
    }

    @Override
    public String getURI()
    {
        // Ids are concatenated as they are, so P1, C2 and F3 give flowsheets/activeldas/P1/C2/F3,
        // and a null id shows as null.
        return "flowsheets/activeldas/" + patientFsLogId + "/" + contactCsn + "/" + combinedFlowsheetCsn;
    }

    @Override
    public ActiveLdasIdentifier copy()
    {
        return new ActiveLdasIdentifier(patientFsLogId, contactCsn, combinedFlowsheetCsn);
    }
}
