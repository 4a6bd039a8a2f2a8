/*
 * Requests a patient's lab orders, identified by user, patient ID and DAT value, and the login and
 * patient departments, with an optional device and override printer for priority labels. Two flags
 * shape the call: fromCollection marks that the orders are loaded from a collection, and
 * userSettings asks for the current user's settings in the response. The alert ID and workflow
 * activity travel along for the server. Every value is stored and returned unchanged; strings
 * default to null and both flags default to false.
 */
package com.brivitra.clinical.lab.services;

import data.binding.contract.annotation.TransportMessage;

import java.io.Serializable;

/**
 * Fixed transport name; the response uses the same stem with a Response suffix.
 */
@TransportMessage(transportName = "LabLoadOrdersRequest")
public final class LoadOrders$Request implements Serializable
{
   /**
    * Dismiss any open alert with matching ID
    */
   private String _alertID;
   /**
    * The device ID of this device if requesting access to a priority label printer
    */
   private String _deviceID;
   /**
    * Indicates whether or not the orders are loaded from a collection
    */
   private boolean _fromCollection;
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
    * The current user ID
    */
   private String _userID;
   /**
    * Set whether the response will contain current user settings for the Lab Task
    */
   private boolean _userSettings;
   /**
    * Indicates the workflow activity that resulted in the server call.
    */
   private WorkflowActivity _workflowActivity;

   /**
    * Dismiss any open alert with matching ID
    */
   public String getAlertID()
   {
      // Passed through only; this class neither shows nor dismisses alerts.
      return _alertID;
   }

   /**
    * The device ID of this device if requesting access to a priority label printer
    */
   public String getDeviceID()
   {
      // Null unless set; nothing here requires it to be paired with the override printer.
      return _deviceID;
   }

   /**
    * Indicates whether or not the orders are loaded from a collection
    */
   public boolean isFromCollection()
   {
      // Primitive, so a request that is never told otherwise is marked as not from a collection.
      return _fromCollection;
   }

   /**
    * The login department ID
    */
   public String getLoginDeptID()
   {
      return _loginDeptID;
   }

   /**
    * Log In ID of Printer to use to print a priority label
    */
   public String getOverridePrinter()
   {
      // A login ID string passed through unchecked; a null or empty value is not replaced with any
      // default here.
      return _overridePrinter;
   }

   /**
    * The patient location DAT appended to the patient ID
    */
   public String getPatientDAT()
   {
      // Stored separately from the patient ID; nothing here combines the two or checks their
      // format.
      return _patientDAT;
   }

   /**
    * The department ID of the current patient
    */
   public String getPatientDeptID()
   {
      return _patientDeptID;
   }

   /**
    * The ID of the current patient
    */
   public String getPatientID()
   {
      return _patientID;
   }

   /**
    * The current user ID
    */
   public String getUserID()
   {
      // Independent of the patient fields; nothing here checks that the user may view this
      // patient.
      return _userID;
   }

   /**
    * Set whether the response will contain current user settings for the Lab Task
    */
   public boolean isUserSettings()
   {
      // Despite the is- prefix, this reads the request flag; it is false unless set, so user
      // settings are not asked for by default.
      return _userSettings;
   }

   /**
    * Indicates the workflow activity that resulted in the server call.
    */
   public WorkflowActivity getWorkflowActivity()
   {
      // May be null; no default activity is supplied here.
      return _workflowActivity;
   }

   /**
    * Dismiss any open alert with matching ID
    */
   public void setAlertID(String value)
   {
      this._alertID = value;
   }

   /**
    * The device ID of this device if requesting access to a priority label printer
    */
   public void setDeviceID(String value)
   {
      this._deviceID = value;
   }

   /**
    * Indicates whether or not the orders are loaded from a collection
    */
   public void setFromCollection(boolean value)
   {
      this._fromCollection = value;
   }

   /**
    * The login department ID
    */
   public void setLoginDeptID(String value)
   {
      this._loginDeptID = value;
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
    * The department ID of the current patient
    */
   public void setPatientDeptID(String value)
   {
      this._patientDeptID = value;
   }

   /**
    * The ID of the current patient
    */
   public void setPatientID(String value)
   {
      this._patientID = value;
   }

   /**
    * The current user ID
    */
   public void setUserID(String value)
   {
      this._userID = value;
   }

   /**
    * Set whether the response will contain current user settings for the Lab Task
    */
   public void setUserSettings(boolean value)
   {
      this._userSettings = value;
   }

   /**
    * Indicates the workflow activity that resulted in the server call.
    */
   public void setWorkflowActivity(WorkflowActivity value)
   {
      this._workflowActivity = value;
   }

}
