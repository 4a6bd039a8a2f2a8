/*
 * Serializable base for one field of a medication administration, holding the Admin, which field
 * it is and how strongly that field must be filled in; subclasses add the field's value.
 */
package com.brivitra.clinical.mar.medadmin.adminDetails;

import com.brivitra.clinical.model.DataRequirement;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.AdminFieldType;
import com.brivitra.clinical.model.mar.Medication;

import java.io.Serializable;

public abstract class AdminDetail implements Serializable
{
	private final Admin admin;
	private final AdminFieldType fieldType;
	private DataRequirement requirement;

	public Admin getAdmin()
	{
		return admin;
	}

	public DataRequirement getRequirement()
	{
		return requirement;
	}

	public AdminFieldType getFieldType()
	{
		return fieldType;
	}

	/**
	 * A patient-controlled analgesia loading dose already entered in the past is forced to None
	 * whatever is passed; the constructor stores its argument without applying this rule.
	 */
	public void setRequirement(DataRequirement requirement)
	{
		Medication medication = this.admin.getMedication();
		if (medication.getIsPatientControlledAnalgesia() && medication.getIsLoadingDoseEnteredInThePast() && fieldType == AdminFieldType.LoadingDose)
			this.requirement = DataRequirement.None;
		else
			this.requirement = requirement;
	}

	protected AdminDetail(Admin admin, AdminFieldType fieldType, DataRequirement requirement)
	{
		this.admin = admin;
		this.fieldType = fieldType;
		this.requirement = requirement;
	}
}
