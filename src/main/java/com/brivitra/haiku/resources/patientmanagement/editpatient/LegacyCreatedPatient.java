/*
 * Transport message naming the created patient and their identifier, sent as "Name" and "Id". The
 * explicit public no-argument constructor leaves both fields null.
 */
package com.brivitra.haiku.resources.patientmanagement.editpatient;

import com.brivitra.util.serialization.SerializationVersion;
import data.binding.contract.annotation.TransportMessage;
import data.binding.core.api.TransportName;

@SerializationVersion(1)
@TransportMessage
final class LegacyCreatedPatient
{
    @TransportName(transportName = "Name")
    public String PatientName;

    @TransportName(transportName = "Id")
    public String PatientID;

    public LegacyCreatedPatient()
    {
    }
}
