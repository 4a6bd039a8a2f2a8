/*
 * Transport message that asks to create a patient in a department from name, sex, birth date and
 * SSN.
 */
package com.brivitra.haiku.resources.patientmanagement.editpatient;

import com.brivitra.util.serialization.SerializationVersion;
import data.binding.contract.annotation.TransportMessage;
import data.binding.core.api.TransportName;

import java.util.Date;

@SerializationVersion(1)
@TransportMessage
final class LegacyCreatePatientRequest
{
    public String DeptID;
    public String LastName;
    public String FirstName;
    public String Sex;
    /**
     * On the wire this field is named "DOB" instead of DateOfBirth.
     */
    @TransportName(transportName = "DOB")
    public Date DateOfBirth;
    public String SSN;
}
