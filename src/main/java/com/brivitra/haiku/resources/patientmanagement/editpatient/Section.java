/*
 * Data contract for a titled group of form fields, held as a Field array.
 */
package com.brivitra.haiku.resources.patientmanagement.editpatient;

import com.brivitra.communication.contract.DataContract;
import com.brivitra.util.serialization.SerializationVersion;

@DataContract(name = "Epic.Mobile.Demographics.Section")
@SerializationVersion(1)
final class Section
{
    public String Title;
    public Field[] Fields;
}
