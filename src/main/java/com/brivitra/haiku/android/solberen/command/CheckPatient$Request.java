/*
 * Carries the identifiers sent with a patient check request: the user's login, the department, the
 * patient, the encounter and a checks string. The messaging layer reads each one through a getter
 * tagged with its transport name. The object can be built empty and filled through the setters, or
 * built in one step from an EpicSettings session plus the patient values.
 */
package com.brivitra.haiku.android.solberen.command;

import com.brivitra.communication.EpicSettings;

import app.messages.MessageField;
import app.messages.MessageType;

import java.io.Serializable;

@MessageType
public final class CheckPatient$Request implements Serializable
{
	private String _empID;
	private String _depID;

	private String _patientID;
	private String _encounterDAT;
	private String _BTGChecks;

    public CheckPatient$Request()
    {
    }
	@MessageField(transportName = "EmpID")
	public String getUserID()
	{
		return _empID;
	}

	public void setUserID(String id)
	{
		_empID=id;
	}

	@MessageField(transportName = "DepID")
	public String getDepartmentID()
	{
		return _depID;
	}

	public void setDepartmentID(String id)
	{
		_depID=id;
	}

	@MessageField(transportName = "PatID")
	public String getPatientID()
	{
		return _patientID;
	}

	public void setPatientID(String id)
	{
		_patientID=id;
	}

	@MessageField(transportName = "PatDAT")
	public String getEncounterDAT()
	{
        // Null becomes an empty string here, so PatDAT is never sent as null even when no
        // encounter was set.
        return _encounterDAT == null ? "" : _encounterDAT;
	}

	public void setEncounterDAT(String dat)
	{
		_encounterDAT=dat;
	}

	@MessageField(transportName = "Checks")
	public String getBTGChecks()
	{
		return _BTGChecks;
	}

	public void setBTGChecks(String checks)
	{
		_BTGChecks=checks;
	}

	public CheckPatient$Request(EpicSettings settings, String patientID, String dat, String checks)
	{
		_empID=settings.getLoginID();
		_depID=settings.getDepartment().getID();
		_patientID=patientID;
		_encounterDAT=dat;
		_BTGChecks =checks;
	}
}
