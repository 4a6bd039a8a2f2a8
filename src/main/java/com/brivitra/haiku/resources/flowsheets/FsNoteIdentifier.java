/*
 * Names the wound note generated for a patient's contact from a flowsheet, with the documented
 * rows (their FSD id and line) the note is built from.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.switchboard.Identifier;

import java.io.Serializable;
import java.util.Arrays;

public final class FsNoteIdentifier extends Identifier
{
    /** One documented row of the note: its flowsheet data id and line. */
    public static final class FlowsheetRow implements Serializable
    {
        public final String fsdId;
        public final String line;

        public FlowsheetRow(String fsdId, String line)
        {
            this.fsdId = fsdId;
            this.line = line;
        }

        @Override
        public boolean equals(Object o)
        {
            return o instanceof FlowsheetRow && java.util.Objects.equals(fsdId, ((FlowsheetRow) o).fsdId)
                    && java.util.Objects.equals(line, ((FlowsheetRow) o).line);
        }

        @Override
        public int hashCode()
        {
            return java.util.Objects.hash(fsdId, line);
        }
    }

    public final String patientId;
    public final String csn;
    public final String flowsheetId;
    public final FlowsheetRow[] rows;

    public FsNoteIdentifier(String patientId, String csn, String flowsheetId, FlowsheetRow[] rows)
    {
        super(patientId, csn, flowsheetId, rows);
        this.patientId = patientId;
        this.csn = csn;
        this.flowsheetId = flowsheetId;
        this.rows = rows;
    }

    @Override
    public String getURI()
    {
        return "flowsheets/fsnote/" + patientId + "/" + csn + "/" + flowsheetId + "/" + Arrays.hashCode(rows);
    }

    @Override
    public FsNoteIdentifier copy()
    {
        return new FsNoteIdentifier(patientId, csn, flowsheetId, rows == null ? null : rows.clone());
    }
}
