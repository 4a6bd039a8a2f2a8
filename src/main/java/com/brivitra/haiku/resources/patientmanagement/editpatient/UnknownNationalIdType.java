/*
 * Data contract for one named choice offered when the national identifier is unknown, together
 * with its FakeIDString value.
 */
package com.brivitra.haiku.resources.patientmanagement.editpatient;

import com.brivitra.communication.contract.DataContract;
import com.brivitra.util.serialization.SerializationVersion;

@DataContract(name = "Epic.Mobile.Demographics.UnknownNationalIdType")
@SerializationVersion(1)
final class UnknownNationalIdType
{
    public String Name;
    public String FakeIDString;
}
