/*
 * The request for generating a note's content, naming the template, the patient ID and DAT, and
 * the rows to include.
 */
package com.brivitra.haiku.resources.flowsheets.command;

import com.brivitra.communication.serialization.SerializableType;
import com.brivitra.util.versioning.ContractVersion;

/**
 * A command used to generate the content for the specified flowsheet note template.
 */
@SerializableType(name="Epic.Mobile.Flowsheets.GenerateFlowsheetNote.Request")
@ContractVersion(1)
public final class GenerateFlowsheetNoteRequest
{
    public String TemplateID;
    /**
     * An array of FlowsheetRow entries, each an FsdLine and FsdID pair.
     */
    public FlowsheetRow[] FlowsheetData;
    /* Patient ID */
    public String PatientID;
    /* Patient DAT */
    public String PatientDAT;
}
