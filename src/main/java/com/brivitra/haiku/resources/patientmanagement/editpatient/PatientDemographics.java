/*
 * Data contract for one patient's editable demographics, mostly strings. DateOfBirth is a Date,
 * and Races is an array, so more than one race can be sent. Mobile, main and other phone numbers
 * are kept separately.
 */
package com.brivitra.haiku.resources.patientmanagement.editpatient;

import com.brivitra.communication.contract.DataContract;
import com.brivitra.util.serialization.SerializationVersion;

import java.util.Date;

@DataContract(name = "Epic.Mobile.PatientManagement.PatientDemographics")
@SerializationVersion(1)
final class PatientDemographics
{
    public String FirstName;
    public String LastName;
    public String LegalSex;
    public Date DateOfBirth;
    public String NationalIdentifier;
    public String ZipCode;
    public String PhoneNumber;
    public String MobilePhoneNumber;
    public String EmailAddress;
    public String Ethnicity;
    public String Language;
    public String[] Races;
    public String OtherPhoneNumber;
    public String NoEmailReason;
}
