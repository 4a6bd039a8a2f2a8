/*
 * Carries the inputs of a specimen-collection load request (a load-categories flag, an ltkID
 * string and a State) as a mutable bean mapped by its transport name; unset fields stay false or
 * null.
 */
package com.brivitra.clinical.worklist.services;

import com.brivitra.clinical.model.worklist.State;

import app.messages.MessageType;

@MessageType(transportName="TLLoadSpecimenCollectionRequest")
public class LoadSpecimenCollection$Request
{
	private boolean _loadCategories;
	private String _ltkID;
	private State _state;

	public boolean getLoadCategories()
	{
		return this._loadCategories;
	}

	public String getLtkID()
	{
		return this._ltkID;
	}

	public State getState()
	{
		return this._state;
	}

	public void setLoadCategories(boolean value)
	{
		this._loadCategories = value;
	}

	public void setLtkID(String value)
	{
		this._ltkID = value;
	}

	public void setState(State value)
	{
		this._state = value;
	}
}
