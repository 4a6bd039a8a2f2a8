/*
 * The reply to SaveNoteRequest. It carries a note ID together with separate error and warning
 * strings, and any of the three may be set.
 */
package com.brivitra.haiku.resources.flowsheets.command;

import com.brivitra.communication.serialization.SerializableType;
import com.brivitra.util.versioning.ContractVersion;

/**
 * Response after saving note with error message and warning message
 */
@SerializableType(name="Epic.Mobile.Flowsheets.SaveNote.Response")
@ContractVersion(1)
public final class SaveNoteResponse
{
    /* DCS note id */
    public String NoteID;
    public String ErrorMessage;
    public String WarningMessage;
}
