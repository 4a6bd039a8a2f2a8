/*
 * Carries the client's request to defer a draw for a patient: the reason and optional comment, the
 * user, the login and patient departments, the patient ID and DAT value, the device and override
 * printer, the alert to dismiss, and the triggering workflow activity. It is a plain mutable bean
 * with paired getters and setters that store and return values unchanged, with no checks or
 * defaults, so any field left unset reads null.
 */
package com.brivitra.clinical.lab.services;

import data.binding.contract.annotation.TransportMessage;

import java.io.Serializable;

/**
 * Unlike the contract-annotated requests, this one is tagged with a transport name; the string is
 * fixed, so it stays the same if the class is renamed, and it differs from the response's name
 * only in its suffix.
 */
@TransportMessage(transportName = "LabDeferDrawRequest")
public final class DeferDraw$Request implements Serializable
{
   /**
    * Dismiss any open alert with matching ID
    */
   private String _alertID;
   /**
    * If a deferred draw order is supplied, then supply any comment the ordering provider may have attached to the order
    */
   private String _comment;
   /**
    * The device ID of this device if requesting access to a priority label printer
    */
   private String _deviceID;
   /**
    * The login department ID
    */
   private String _loginDeptID;
   /**
    * Log In ID of Printer to use to print a priority label
    */
   private String _overridePrinter;
   /**
    * The patient location DAT appended to the patient ID
    */
   private String _patientDAT;
   /**
    * The department ID of the current patient
    */
   private String _patientDeptID;
   /**
    * The ID of the current patient
    */
   private String _patientID;
   /**
    * The reason a user chooses from the drop down list of deferred draw reason options
    */
   private String _reason;
   /**
    * The ID of the user requesting to view the patient
    */
   private String _userID;
   /**
    * Indicates the workflow activity that resulted in the server call.
    */
   private WorkflowActivity _workflowActivity;

   public String getAlertID()
   {
      return _alertID;
   }

   public String getComment()
   {
      // Returned unchanged; nothing here ties the comment to the reason, so either can be set
      // without the other.
      return _comment;
   }

   public String getDeviceID()
   {
      return _deviceID;
   }

   public String getLoginDeptID()
   {
      return _loginDeptID;
   }

   public String getOverridePrinter()
   {
      return _overridePrinter;
   }

   public String getPatientDAT()
   {
      return _patientDAT;
   }

   public String getPatientDeptID()
   {
      return _patientDeptID;
   }

   public String getPatientID()
   {
      return _patientID;
   }

   public String getReason()
   {
      // The reason is a plain string; nothing here checks it against the list of options the user
      // picks from.
      return _reason;
   }

   public String getUserID()
   {
      return _userID;
   }

   public WorkflowActivity getWorkflowActivity()
   {
      return _workflowActivity;
   }

   public void setAlertID(String value)
   {
      this._alertID = value;
   }

   public void setComment(String value)
   {
      this._comment = value;
   }

   public void setDeviceID(String value)
   {
      this._deviceID = value;
   }

   public void setLoginDeptID(String value)
   {
      this._loginDeptID = value;
   }

   public void setOverridePrinter(String value)
   {
      this._overridePrinter = value;
   }

   public void setPatientDAT(String value)
   {
      this._patientDAT = value;
   }

   public void setPatientDeptID(String value)
   {
      this._patientDeptID = value;
   }

   public void setPatientID(String value)
   {
      this._patientID = value;
   }

   public void setReason(String value)
   {
      this._reason = value;
   }

   public void setUserID(String value)
   {
      this._userID = value;
   }

   public void setWorkflowActivity(WorkflowActivity value)
   {
      this._workflowActivity = value;
   }

}
