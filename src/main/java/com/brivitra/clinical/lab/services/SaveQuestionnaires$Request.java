/*
 * Sends a list of LabQuestionnaire objects together with a mode string and the workflow activity,
 * bound to its service through @ServiceName. Values are stored as given: the mode is a free string
 * with no check against fixed values, and the list is held by reference.
 */
package com.brivitra.clinical.lab.services;

import com.brivitra.clinical.lab.model.LabQuestionnaire;
import com.brivitra.communication.ServiceName;

import java.io.Serializable;
import java.util.ArrayList;

@ServiceName(name = "Epic.Mobile.Lab.SaveQuestionnaires.Request")
public final class SaveQuestionnaires$Request implements Serializable
{
	private String _mode;  
	private ArrayList<LabQuestionnaire> _questionnaires; 
	private WorkflowActivity _workflowActivity; 
	
	public String getMode()
	{
		return _mode;
	}
	
	public ArrayList<LabQuestionnaire> getQuestionnaires()
	{
		return _questionnaires;
	}
	
	public WorkflowActivity getWorkflowActivity()
	{
		return _workflowActivity;
	}
	
	public void setMode(String value)
	{
		_mode = value;
	}
	
	public void setQuestionnaires(ArrayList<LabQuestionnaire> value)
	{
		_questionnaires = value;
	}
	
	public void setWorkflowActivity(WorkflowActivity value)
	{
		_workflowActivity = value;
	}	
}
