/*
 * Groups the request and response beans of a barcode lookup with a static factory that fills a
 * request in one call. A caller builds the request with createRequest, sends it, and reads back
 * some mix of a specimen with container and specimen IDs, a printer record with printer names, a
 * scanned patient ID and error strings. Nothing in this class ties the three check flags to which
 * response fields come back filled.
 */
package com.brivitra.clinical.lab.services;

import com.brivitra.clinical.lab.model.LabSpecimen;
import com.brivitra.communication.ServiceName;
import com.brivitra.core.Record;

import java.io.Serializable;

public final class ResolveBarcode
{
	// Utility
	public static Request createRequest(String patientID, String patientDAT, String barcode, boolean checkSpecimenScan, boolean checkPatientScan, boolean checkPrinterScan, WorkflowActivity workflowActivity, String taskID)
	{
		// Copies each argument into a fresh Request. The setters run in a different order from the
		// parameters, but no setter reads another field, so order does not matter. For example,
		// createRequest(p, d, "123", true, false, false, a, null) turns on only the specimen check
		// and leaves taskID null.
		ResolveBarcode.Request _RB_Request = new ResolveBarcode.Request();
		_RB_Request.setPatientID(patientID);
		_RB_Request.setPatientDAT(patientDAT);
		_RB_Request.setBarcode(barcode);
		_RB_Request.setCheckPatientScan(checkPatientScan);
		_RB_Request.setCheckSpecimenScan(checkSpecimenScan);
		_RB_Request.setCheckPrinterScan(checkPrinterScan);
		_RB_Request.setWorkflowActivity(workflowActivity);
		_RB_Request.setTaskID(taskID);
		return _RB_Request;
	}
	
	/**
	 * Request class for the ResolveBarcode service
	 *
	 */
	@ServiceName(name = "Epic.Mobile.Lab.ResolveBarcode.Request")
	public static final class Request implements Serializable
	{
		private String _patientID;
		private String _patientDAT;
		private String _barcode;
		/**
		 * The three check flags are independent, so any mix, including all false, can be sent;
		 * each defaults to false when the request is built without the factory.
		 */
		private boolean _checkSpecimenScan;
		private boolean _checkPatientScan;
		private boolean _checkPrinterScan;
		private WorkflowActivity _workflowActivity;
		
		/**
		 * May be null; createRequest passes its taskID argument through unchanged.
		 */
		private String _taskID;
		
		public String getBarcode()
		{
			return _barcode;
		}
		public boolean getCheckPatientScan()
		{
			return _checkPatientScan;
		}
		public boolean getCheckPrinterScan()
		{
			return _checkPrinterScan;
		}
		public boolean getCheckSpecimenScan()
		{
			return _checkSpecimenScan;
		}
		/**
		 *
		 * @return the Patient DAT 
		 */
		public String getPatientDAT()
		{
			return _patientDAT;
		}
		/**
		 * 
		 * @return the Patient ID 
		 */
		public String getPatientID()
		{
			return _patientID;
		}
		public String getTaskID()
		{
			return _taskID;
		}
		public WorkflowActivity getWorkflowActivity()
		{
			return _workflowActivity;
		}
		public void setBarcode(String barcode)
		{
			_barcode = barcode;
		}
		public void setCheckPatientScan(boolean value)
		{
			_checkPatientScan = value;
		}
		public void setCheckPrinterScan(boolean value)
		{
			_checkPrinterScan = value;
		}
		public void setCheckSpecimenScan(boolean value)
		{
			_checkSpecimenScan = value;
		}
		public void setPatientDAT(String value)
		{
			_patientDAT = value;
		}
		public void setPatientID(String value)
		{
			_patientID = value;
		}
		public void setTaskID(String value)
		{
			_taskID = value;
		}
		public void setWorkflowActivity(WorkflowActivity value)
		{
			_workflowActivity = value;
		}
	}
	
	/**
	 * Response class for the ResolveBarcode service
	 *
	 */
	@ServiceName(name = "Epic.Mobile.Lab.ResolveBarcode.Response")
	public static final class Response implements Serializable
	{
		/**
		 * Every field here starts null and stays so unless its setter is called, so a reader must
		 * test each one for null before use.
		 */
		private LabSpecimen _specimen;    
		/**
		 * Typed as the general Record rather than a printer-specific class, so callers get back
		 * whatever Record the setter was given.
		 */
		private Record _printer;          
		private String _error;            
		/**
		 * A single string rather than a list, the same shape as the printer names string in the
		 * reprint response.
		 */
		private String _printerNames;     
		private String _specimenErrorMessage;
		private String _patientErrorMessage;
		private String _scannedPatientID;
        private String _containerID;
        private String _specimenID;
        
		public String getContainerID()
		{
			return _containerID;
		}
		public String getError()
		{
			return _error;
		}
		
		public String getPatientErrorMessage()
		{
			return _patientErrorMessage;
		}
		
		public Record getPrinter()
		{
			return _printer;
		}
		public String getPrinterNames()
		{
			return _printerNames;
		}
		
		public String getScannedPatientID()
		{
			return _scannedPatientID;
		}
		
		public LabSpecimen getSpecimen()
		{
			return _specimen;
		}
		public String getSpecimenErrorMessage()
		{
			return _specimenErrorMessage;
		}
		
		public String getSpecimenID()
		{
			return _specimenID;
		}
		
		public void setContainerID(String value)
		{
			_containerID = value;
		}
		
		public void setError(String value)
		{
			_error = value;
		}
		
		public void setPatientErrorMessage(String value)
		{
			_patientErrorMessage = value;
		}
		
		public void setPrinter(Record value)
		{
			_printer = value;
		}
		public void setPrinterNames(String value)
		{
			_printerNames = value;
		}
		
		public void setScannedPatientID(String value)
		{
			_scannedPatientID = value;
		}
		public void setSpecimen(LabSpecimen value)
		{
			_specimen = value;
		}
		
		public void setSpecimenErrorMessage(String value)
		{
			_specimenErrorMessage = value;
		}
		
		public void setSpecimenID(String value)
		{
			_specimenID = value;
		}
	}
}
