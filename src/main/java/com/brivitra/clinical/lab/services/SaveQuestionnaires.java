/*
 * The SaveQuestionnaires service's messages (Request, Response), one class holding them.
 */
package com.brivitra.clinical.lab.services;

import com.brivitra.clinical.lab.model.LabQuestionnaire;
import com.brivitra.communication.ServiceName;
import java.io.Serializable;
import java.util.ArrayList;

public final class SaveQuestionnaires {
/*
 * Sends a list of LabQuestionnaire objects together with a mode string and the workflow activity,
 * bound to its service through @ServiceName. Values are stored as given: the mode is a free string
 * with no check against fixed values, and the list is held by reference.
 */
@ServiceName(name = "Epic.Mobile.Lab.SaveQuestionnaires.Request")
public static final class Request implements Serializable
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

/*
 * Reports a questionnaire save as a success flag, an error string, a retry flag and a list of
 * updated LabQuestionnaire objects. Both flags default to false and are set independently, so a
 * response can carry any of the four combinations of success and retry.
 */
@ServiceName(name = "Epic.Mobile.Lab.SaveQuestionnaires.Response")
public static final class Response implements Serializable
{
	private boolean _success; 
	private String _error; 
	private boolean _canTryAgain;
	private ArrayList<LabQuestionnaire> _updatedQuestionnaires; 
	
	public boolean getCanTryAgain()
	{
		return _canTryAgain;
	}
	
	public String getError()
	{
		return _error;
	}
	
	public boolean getSuccess()
	{
		return _success;
	}
	
	public ArrayList<LabQuestionnaire> getUpdatedQuestionnaires()
	{
		return _updatedQuestionnaires;
	}
	
	public void setCanTryAgain(boolean value)
	{
		_canTryAgain = value;
	}
	
	public void setError(String value)
	{
		_error = value;
	}
	
	public void setSuccess(boolean value)
	{
		_success = value;
	}
	
	public void setUpdatedQuestionnaires(ArrayList<LabQuestionnaire> value)
	{
		_updatedQuestionnaires = value;
	}
}
}
