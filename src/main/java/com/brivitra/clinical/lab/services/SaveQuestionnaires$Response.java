/*
 * Reports a questionnaire save as a success flag, an error string, a retry flag and a list of
 * updated LabQuestionnaire objects. Both flags default to false and are set independently, so a
 * response can carry any of the four combinations of success and retry.
 */
package com.brivitra.clinical.lab.services;

import com.brivitra.clinical.lab.model.LabQuestionnaire;
import com.brivitra.communication.ServiceName;

import java.io.Serializable;
import java.util.ArrayList;

@ServiceName(name = "Epic.Mobile.Lab.SaveQuestionnaires.Response")
public final class SaveQuestionnaires$Response implements Serializable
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
