/*
 * Request for a task load, bounded by a start Date and an end Date, with an hrxID, a State and an
 * only-incomplete flag, mapped by its transport name.
 */
package com.brivitra.clinical.worklist.services;

import com.brivitra.clinical.model.worklist.State;

import app.messages.MessageType;

import java.util.Date;

@MessageType(transportName="LoadTasksRequest")
public class LoadTasks$Request
{
	/**
	 * Date is mutable and the instant is returned and stored by reference; the bean does not check
	 * that start precedes end or that either is set.
	 */
	public Date getEndInstant()
	{
		return this._endInstant;
	}

	private Date _endInstant;

	public String getHrxID()
	{
		return this._hrxID;
	}

	private String _hrxID;

	public boolean getOnlyIncomplete()
	{
		return this._onlyIncomplete;
	}

	private boolean _onlyIncomplete;

	public Date getStartInstant()
	{
		return this._startInstant;
	}

	private Date _startInstant;

	public State getState()
	{
		return this._state;
	}

	private State _state;

	public void setEndInstant(Date value)
	{
		this._endInstant = value;
	}

	public void setHrxID(String value)
	{
		this._hrxID = value;
	}

	public void setOnlyIncomplete(boolean value)
	{
		this._onlyIncomplete = value;
	}

	public void setStartInstant(Date value)
	{
		this._startInstant = value;
	}

	public void setState(State value)
	{
		this._state = value;
	}
}
