/*
 * Names the specimens and the printer for a label reprint, plus the workflow activity. It is bound
 * through a @ServiceName annotation rather than a transport name.
 */
package com.brivitra.clinical.lab.services;

import com.brivitra.communication.ServiceName;

import java.io.Serializable;
import java.util.ArrayList;

@ServiceName(name="Epic.Mobile.Lab.ReprintLabels.Request")
public final class ReprintLabels$Request implements Serializable 
{
	/**
	 * The setter keeps the caller's list without copying, so the request reflects any later edits
	 * to that list.
	 */
	private ArrayList<String> _specimenIDs; 
	private String _printerID; 
	private WorkflowActivity _workflowActivity;
	
	public String getPrinterID()
	{
		return _printerID;
	}
	
	public ArrayList<String> getSpecimenIDs()
	{
		return _specimenIDs;
	}
	
	public WorkflowActivity getWorkflowActivity()
	{
		return _workflowActivity;
	}
	
	public void setPrinterID(String printerID)
	{
		_printerID = printerID;
	}
	
	public void setSpecimenIDs(ArrayList<String> specimenIDs)
	{
		_specimenIDs = specimenIDs;
	}
	
	public void setWorkflowActivity(WorkflowActivity workflowActivity)
	{
		_workflowActivity = workflowActivity;
	}
}
