/*
 * Asks for generic patient labels to be printed for one patient, giving the patient ID and DAT
 * value, how many copies to print, the device and override printer, and the triggering workflow
 * activity. Values are stored and returned unchanged with no validation. The copy count is text,
 * so any string, including one that is not a number, passes through as is.
 */
package com.brivitra.clinical.lab.services;

import data.binding.contract.annotation.TransportMessage;

import java.io.Serializable;

/**
 * Fixed transport name; it is not derived from the class name.
 */
@TransportMessage(transportName = "LabGenericPatientLabelRequest")
public final class PrintGenericPatientLabel$Request implements Serializable
{
   /**
    * The device ID of this device if requesting access to a priority label printer
    */
   private String _deviceID;
   /**
    * The number of labels that should print
    */
   private String _numCopies;
   /**
    * Log In ID of Printer to use to print a priority label
    */
   private String _overridePrinter;
   /**
    * The patient location DAT appended to the patient ID
    */
   private String _patientDAT;
   /**
    * The ID of the current patient
    */
   private String _patientID;
   /**
    * Indicates the workflow activity that resulted in the server call.
    */
   private WorkflowActivity _workflowActivity;

   /**
    * The device ID of this device if requesting access to a priority label printer
    */
   public String getDeviceID()
   {
      // Null unless set; nothing here requires it when an override printer is given.
      return _deviceID;
   }

   /**
    * The number of labels that should print
    */
   public String getNumCopies()
   {
      // A String, not an int, so no parsing or range check happens here: "3" asks for three
      // labels, and null or "abc" is sent unchanged.
      return _numCopies;
   }

   /**
    * Log In ID of Printer to use to print a priority label
    */
   public String getOverridePrinter()
   {
      // Passed through unchecked; no default printer is filled in here.
      return _overridePrinter;
   }

   /**
    * The patient location DAT appended to the patient ID
    */
   public String getPatientDAT()
   {
      return _patientDAT;
   }

   /**
    * The ID of the current patient
    */
   public String getPatientID()
   {
      return _patientID;
   }

   /**
    * Indicates the workflow activity that resulted in the server call.
    */
   public WorkflowActivity getWorkflowActivity()
   {
      // May be null; nothing here supplies a default.
      return _workflowActivity;
   }

   /**
    * The device ID of this device if requesting access to a priority label printer
    */
   public void setDeviceID(String value)
   {
      this._deviceID = value;
   }

   /**
    * The number of labels that should print
    */
   public void setNumCopies(String value)
   {
      this._numCopies = value;
   }

   /**
    * Log In ID of Printer to use to print a priority label
    */
   public void setOverridePrinter(String value)
   {
      this._overridePrinter = value;
   }

   /**
    * The patient location DAT appended to the patient ID
    */
   public void setPatientDAT(String value)
   {
      this._patientDAT = value;
   }

   /**
    * The ID of the current patient
    */
   public void setPatientID(String value)
   {
      this._patientID = value;
   }

   /**
    * Indicates the workflow activity that resulted in the server call.
    */
   public void setWorkflowActivity(WorkflowActivity value)
   {
      this._workflowActivity = value;
   }

}
