/*
 * Transport message for a create-patient variant that sends a department, the patient's name and
 * raw bytes in FileData instead of sex, birth date and SSN.
 */
package com.brivitra.haiku.resources.patientmanagement.editpatient;

import com.brivitra.util.serialization.SerializationVersion;
import data.binding.contract.annotation.TransportMessage;

@SerializationVersion(1)
@TransportMessage
final class LegacyCreatePatientRequestWithPhoto
{
    public String DeptID;
    public String LastName;
    public String FirstName;
    public byte[] FileData;
}
