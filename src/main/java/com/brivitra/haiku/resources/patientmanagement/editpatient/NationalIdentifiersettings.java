/*
 * Data contract for how the national identifier input is labelled and hinted, a list of pattern
 * strings for it, and the types a user can pick when the identifier is unknown.
 */
package com.brivitra.haiku.resources.patientmanagement.editpatient;

import com.brivitra.communication.contract.DataContract;
import com.brivitra.util.serialization.SerializationVersion;

@DataContract(name = "Epic.Mobile.Demographics.NationalIdentifierSettings")
@SerializationVersion(1)
final class NationalIdentifiersettings
{
    public String NationalIdentifierLabel;
    public String NationalIdentifierGhostText;

    public String[] NationalIdentifierPatterns;

    public UnknownNationalIdType[] UnknownNationalIdentifierTypes;
}
