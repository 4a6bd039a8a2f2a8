/*
 * Top-level request for a specimen pre-save check, with the same seven fields as
 * MARPreSaveCheck.PreSaveCheckRequest; because it is top-level it needs no enclosing instance.
 * Fields are set and returned by reference, with no checks.
 */
package com.brivitra.clinical.worklist.services;

import com.brivitra.clinical.model.worklist.Order;
import com.brivitra.clinical.model.worklist.PreSaveCheck;
import com.brivitra.clinical.model.worklist.WorkListCollection;

import app.messages.MessageType;

import java.util.Date;
import java.util.HashMap;

/**
 * Tagged with the same transport name as MARPreSaveCheck.PreSaveCheckRequest; a field added to one
 * type does not appear in the other.
 */
@MessageType(transportName="TLPreSaveCheckRequest")
public class SpecimenPreSaveCheck$Request
{
	public PreSaveCheck getCheck()
	{
		return this._check;
	}

	private PreSaveCheck _check;

	public HashMap<String, WorkListCollection> getCollections()
	{
		return this._collections;
	}

	private HashMap<String, WorkListCollection> _collections;

	/**
	 * Date is mutable and kept by reference, so edits after setInstant show here.
	 */
	public Date getInstant()
	{
		return this._instant;
	}

	private Date _instant;

	public boolean getIsMultistep()
	{
		return this._isMultistep;
	}

	private boolean _isMultistep;

	public Order getMSOrder()
	{
		return this._MSOrder;
	}

	private Order _MSOrder;

	public String getSessionID()
	{
		return this._sessionID;
	}

	private String _sessionID;

	public String getSessionNode()
	{
		return this._sessionNode;
	}

	private String _sessionNode;

	public void setCheck(PreSaveCheck value)
	{
		this._check = value;
	}

	public void setCollections(HashMap<String, WorkListCollection> value)
	{
		this._collections = value;
	}

	public void setInstant(Date value)
	{
		this._instant = value;
	}

	public void setIsMultistep(boolean value)
	{
		this._isMultistep = value;
	}

	public void setMSOrder(Order value)
	{
		this._MSOrder = value;
	}

	public void setSessionID(String value)
	{
		this._sessionID = value;
	}

	public void setSessionNode(String value)
	{
		this._sessionNode = value;
	}
}
