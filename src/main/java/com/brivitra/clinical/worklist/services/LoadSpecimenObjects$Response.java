/*
 * Final result bean for a specimen-object load: an accessioned flag and a list of
 * WorkListSpecimen, registered by remote type name.
 */
package com.brivitra.clinical.worklist.services;

import com.brivitra.clinical.model.worklist.WorkListSpecimen;
import com.brivitra.communication.serialization.RemoteType;

import java.util.ArrayList;

@RemoteType(name="Epic.Mobile.WorkList.LoadSpecimenObjectsResponse")
public final class LoadSpecimenObjects$Response
{
	public boolean getAccessioned()
	{
		return this._accessioned;
	}

	private boolean _accessioned;

	public ArrayList<WorkListSpecimen> getSpecimens()
	{
		return this._specimens;
	}

	private ArrayList<WorkListSpecimen> _specimens;

	public void setAccessioned(boolean value)
	{
		this._accessioned = value;
	}

	public void setSpecimens(ArrayList<WorkListSpecimen> value)
	{
		this._specimens = value;
	}

	
	public LoadSpecimenObjects$Response()
	{
		super();
	}

	/**
	 * @param accessioned true if accessioned, otherwise false
	 */
	public LoadSpecimenObjects$Response(boolean accessioned, ArrayList<WorkListSpecimen> specimens)
	{
		// Delegates to the no-argument constructor, then sets both fields; the list is kept by
		// reference, so a caller that changes it afterwards changes this response, and a null list
		// stays null.
		this();
		setAccessioned(accessioned);
		setSpecimens(specimens);
	}
	
}
