/*
 * Data contract for one selectable category entry: its value code, display title and abbreviation,
 * all strings.
 */
package com.brivitra.haiku.resources.patientmanagement.editpatient;

import com.brivitra.communication.contract.DataContract;
import com.brivitra.util.serialization.SerializationVersion;

@DataContract(name = "Epic.Mobile.GenericCategory")
@SerializationVersion(1)
final class GenericCategory
{
    public String Value;
    public String Title;
    public String Abbreviation;
}
