/*
 * Groups the request and response beans of a pre-save check under one outer class with an empty
 * constructor. Both are non-static inner classes, so each instance needs an enclosing
 * MARPreSaveCheck, as in outer.new PreSaveCheckRequest(). Their transport names match those of
 * SpecimenPreSaveCheck$Request and SpecimenPreSaveCheck$Response.
 */
package com.brivitra.clinical.worklist.services;

import com.brivitra.clinical.model.worklist.Order;
import com.brivitra.clinical.model.worklist.PreSaveCheck;
import com.brivitra.clinical.model.worklist.WorkListCollection;

import app.messages.MessageType;

import java.util.Date;
import java.util.HashMap;

public class MARPreSaveCheck
{
	public MARPreSaveCheck()
	{
	}

	/**
	 * Carries the check back with an error flag; unlike SpecimenPreSaveCheck$Response it has no
	 * AlertTemplate field for error details.
	 */
	@MessageType(transportName="TLPreSaveCheckResponse")
	public class PreSaveCheckResponse
	{
		public PreSaveCheck getCheck()
		{
			return this._check;
		}

		private PreSaveCheck _check;

		public boolean getError()
		{
			return this._error;
		}

		private boolean _error;

		public void setCheck(PreSaveCheck value)
		{
			this._check = value;
		}

		public void setError(boolean value)
		{
			this._error = value;
		}
	}

	/**
	 * Same seven fields as SpecimenPreSaveCheck$Request (the check, collections map, instant,
	 * multistep flag, MSOrder, session ID and session node), all stored by reference.
	 */
	@MessageType(transportName="TLPreSaveCheckRequest")
	public class PreSaveCheckRequest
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
}
