/*
 * Transport reply to a create-patient request: the created patient and an error message.
 */
package com.brivitra.haiku.resources.patientmanagement.editpatient;

import com.brivitra.util.serialization.SerializationVersion;
import data.binding.contract.annotation.TransportMessage;
import data.binding.core.api.TransportName;

@SerializationVersion(1)
@TransportMessage
final class LegacyCreatePatientResponse
{
    @TransportName(transportName = "Patient")
    public LegacyCreatedPatient Patient;

    /**
     * Travels as "Message", so the field name ErrorMessage never appears on the wire.
     */
    @TransportName(transportName = "Message")
    public String ErrorMessage;
}
