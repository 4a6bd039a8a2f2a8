package com.brivitra.haiku.resources.flowsheets.command;

import com.brivitra.communication.serialization.SerializableType;
import com.brivitra.util.versioning.ContractVersion;

import java.util.List;

/**
 * structure to hold the list of mru ldas
 */
@SerializableType(name="Epic.Mobile.Flowsheets.LoadMostRecentlyUsedLDAs.Response")
@ContractVersion(1)
final class LoadMostRecentlyUsedLDAsResponse
{
    /* List of mru Airway lda's. */
    public List<LdaDefinition> Airways;
    /* List of mru Line lda's. */
    public List<LdaDefinition> Lines;
    /* List of mru Wound lda's. */
    public List<LdaDefinition> Wounds;
    /* List of mru Drain lda's. */
    public List<LdaDefinition> Drains;
    /* List of mru Wound Therapy lda's. */
    public List<LdaDefinition> WoundTherapies;
    /* List of mru misc lda's. */
    public List<LdaDefinition> Misc;
}
