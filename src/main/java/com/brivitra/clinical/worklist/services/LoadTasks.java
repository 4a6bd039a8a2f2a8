/*
 * The LoadTasks service's messages (Request, Response), one class holding them.
 */
package com.brivitra.clinical.worklist.services;

import com.brivitra.clinical.model.worklist.State;
import app.messages.MessageType;
import java.util.Date;
import com.brivitra.clinical.model.worklist.Task;
import java.util.HashMap;

public final class LoadTasks {
/*
 * Request for a task load, bounded by a start Date and an end Date, with an hrxID, a State and an
 * only-incomplete flag, mapped by its transport name.
 */
@MessageType(transportName="LoadTasksRequest")
public static class Request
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

/*
 * Task-load result: tasks in a HashMap keyed by string, with no defined order, and the last-load
 * instant as a String rather than a Date, so callers parse it themselves.
 */
@MessageType(transportName="LoadTasksResponse")
public static class Response
{
	public String getLastLoadInstant()
	{
		return this._lastLoadInstant;
	}

	private String _lastLoadInstant;

	public HashMap<String, Task> getTasks()
	{
		return this._tasks;
	}

	private HashMap<String, Task> _tasks;

	public void setLastLoadInstant(String value)
	{
		this._lastLoadInstant = value;
	}

	public void setTasks(HashMap<String, Task> value)
	{
		this._tasks = value;
	}
}
}
