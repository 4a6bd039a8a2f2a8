/*
 * Names rows to add to a flowsheet of an encounter: the rows asked for, those a cascade adds, and whether cascades are skipped or all rows loaded.
 */
package com.brivitra.haiku.resources.flowsheets;

import com.brivitra.switchboard.Identifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps eight request values and gives them to the base constructor, with each list turned into an
 * array. It joins all eight, in declaration order, into a flowsheets/addrows path, and copy()
 * builds a new identifier with fresh lists.
 */
public final class AddRowsIdentifier extends Identifier
{
    public final String patientId;
    public final String encounterId;
    public final List<String> rowsToPostAudit;
    public final String templateId;
    public final List<String> requestedRowIds;
    public final List<String> cascadingRowIds;
    public final boolean bypassCascadingRowsEnabled;
    public final boolean loadAll;

    public AddRowsIdentifier(String patientId, String encounterId, List<String> rowsToPostAudit, String templateId, List<String> requestedRowIds, List<String> cascadingRowIds, boolean bypassCascadingRowsEnabled, boolean loadAll)
    {
        // Lists reach the base as Object arrays from toArray, and a null list stays null rather
        // than becoming an empty array.
        super(patientId, encounterId, rowsToPostAudit == null ? null : rowsToPostAudit.toArray(), templateId, requestedRowIds == null ? null : requestedRowIds.toArray(), cascadingRowIds == null ? null : cascadingRowIds.toArray(), bypassCascadingRowsEnabled, loadAll);
        this.patientId = patientId;
        this.encounterId = encounterId;
        // The stored list is the caller's own object; only copy() makes new lists.
        this.rowsToPostAudit = rowsToPostAudit;
        this.templateId = templateId;
        this.requestedRowIds = requestedRowIds;
        this.cascadingRowIds = cascadingRowIds;
        this.bypassCascadingRowsEnabled = bypassCascadingRowsEnabled;
        this.loadAll = loadAll;
    }

    @Override
    public String getURI()
    {
        // Lists are concatenated through their toString, so an ArrayList of 10 and 11 adds [10,
        // 11], a null list adds null, and the two flags add true or false.
        return "flowsheets/addrows/" + patientId + "/" + encounterId + "/" + rowsToPostAudit + "/" + templateId + "/" + requestedRowIds + "/" + cascadingRowIds + "/" + bypassCascadingRowsEnabled + "/" + loadAll;
    }

    @Override
    public AddRowsIdentifier copy()
    {
        return new AddRowsIdentifier(patientId, encounterId, rowsToPostAudit == null ? null : new ArrayList<>(rowsToPostAudit), templateId, requestedRowIds == null ? null : new ArrayList<>(requestedRowIds), cascadingRowIds == null ? null : new ArrayList<>(cascadingRowIds), bypassCascadingRowsEnabled, loadAll);
    }
}
