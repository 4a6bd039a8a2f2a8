/*
 * The reply to GenerateFlowsheetNoteRequest, holding the generated note as one HTML string.
 */
package com.brivitra.haiku.resources.flowsheets.command;

import com.brivitra.communication.serialization.SerializableType;
import com.brivitra.util.versioning.ContractVersion;

/**
 * Contains the note template that was requested.
 */
@SerializableType(name="Epic.Mobile.Flowsheets.GenerateFlowsheetNote.Response")
@ContractVersion(1)
public final class GenerateFlowsheetNoteResponse
{
    public String NoteHTML;
}
