/*
 * Task-load result: tasks in a HashMap keyed by string, with no defined order, and the last-load
 * instant as a String rather than a Date, so callers parse it themselves.
 */
package com.brivitra.clinical.worklist.services;

import com.brivitra.clinical.model.worklist.Task;

import app.messages.MessageType;

import java.util.HashMap;

@MessageType(transportName="LoadTasksResponse")
public class LoadTasks$Response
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
