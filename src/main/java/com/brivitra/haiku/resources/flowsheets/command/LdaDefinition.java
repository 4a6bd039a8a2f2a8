package com.brivitra.haiku.resources.flowsheets.command;

import com.brivitra.communication.serialization.SerializableType;
import com.brivitra.util.versioning.ContractVersion;

/**
 * the structure of individual lda's within a list of ldas
 */
@SerializableType(name="Epic.Mobile.Flowsheets.LdaDefinition")
@ContractVersion(1)
final class LdaDefinition
{
    /* The id of this LDA. */
    public String FloID;
    /* The icon type of this LDA. */
    public int IconType;
    /* The display name of this LDA. */
    public String DisplayName;
}
