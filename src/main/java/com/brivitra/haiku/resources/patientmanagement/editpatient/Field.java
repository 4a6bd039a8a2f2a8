/*
 * Data contract for one demographics form field, serialized as version 1. It holds a label and
 * requirement group, integer key, requirement and status codes, flags, and either plain string
 * values or category values.
 */
package com.brivitra.haiku.resources.patientmanagement.editpatient;

import com.brivitra.communication.contract.DataContract;
import com.brivitra.util.serialization.SerializationVersion;

@DataContract(name = "Epic.Mobile.Demographics.Field")
@SerializationVersion(1)
final class Field
{
	public String RequirementGroup;
	public String Label;
	public int Key;
	public int Requirement;
	public boolean Required;
	public boolean MultipleResponse;
	public int Status;
	public String[] Values;
    public GenericCategory[] CategoryValues;
}
