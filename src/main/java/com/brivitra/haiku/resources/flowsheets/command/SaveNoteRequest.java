/*
 * A serialized request that saves a note for an LDA at one column instant. It carries the patient
 * ID and DAT, the text as plain and HTML forms, and two arrays of FSImage.
 */
package com.brivitra.haiku.resources.flowsheets.command;

import com.brivitra.communication.serialization.SerializableType;
import com.brivitra.util.versioning.ContractVersion;

import java.util.Date;

/**
 * Save the note content associated to the LDA row and column
 */
@SerializableType(name="Epic.Mobile.Flowsheets.SaveNote.Request")
@ContractVersion(1)
public final class SaveNoteRequest
{
    public String PatientID;
    public String PatientDAT;
    public String LdaID;
    public Date ColumnInstant;
    public String AdditionalNote;
    /* Whether the note should be signed */
    public boolean IsSign;
    public String HTMLText;
    /**
     * ImagesToLink and Images are separate FSImage arrays.
     */
    public FSImage[] ImagesToLink;
    public FSImage[] Images;
}
