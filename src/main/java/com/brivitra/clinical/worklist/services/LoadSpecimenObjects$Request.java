/*
 * Request for the specimen objects of a set of orders, named for the remote layer by its
 * RemoteType; fill it through setters after the no-argument constructor, or all at once with the
 * four-argument one.
 */
package com.brivitra.clinical.worklist.services;

import com.brivitra.communication.serialization.RemoteType;

@RemoteType(name="Epic.Mobile.WorkList.LoadSpecimenObjectsRequest")
public final class LoadSpecimenObjects$Request
{
	public String getEptDat()
	{
		return this._eptDat;
	}

	private String _eptDat;

	public String getEptId()
	{
		return this._eptId;
	}

	private String _eptId;

	public String getLtkId()
	{
		return this._ltkId;
	}

	private String _ltkId;

	public String[] getOrderIds()
	{
		return this._orderIds;
	}

	private String[] _orderIds;

	public void setEptDat(String value)
	{
		this._eptDat = value;
	}

	public void setEptId(String value)
	{
		this._eptId = value;
	}

	public void setLtkId(String value)
	{
		this._ltkId = value;
	}

	public void setOrderIds(String[] value)
	{
		this._orderIds = value;
	}

	
	public LoadSpecimenObjects$Request()
	{
		super();
	}

	/**
	 * @param orderIds set of order IDs for which to load specimen objects
	 */
	public LoadSpecimenObjects$Request(String[] orderIds, String eptId, String eptDat, String ltkId)
	{
		// Chains to the no-argument constructor, then applies each setter. eptId and eptDat are
		// both Strings in that order, so swapping them still compiles; the array is stored, not
		// copied.
		this();
		setOrderIds(orderIds);
		setEptId(eptId);
		setEptDat(eptDat);
		setLtkId(ltkId);
	}
}
