/*
 * A serialized contract for one image, with its size as doubles, a DcsID and a file name. Nothing
 * here gives a unit or range for the size.
 */
package com.brivitra.haiku.resources.flowsheets.command;

import com.brivitra.communication.serialization.SerializableType;
import com.brivitra.util.versioning.ContractVersion;

/**
 * An image attached to a flowsheet note.
 */
@SerializableType(name = "Epic.Mobile.Flowsheets.Image")
@ContractVersion(1)
public final class FSImage
{
    public double Width;
    public double Height;
    /* Dcs document ID */
    public String DcsID;
    public String FileName;
}
