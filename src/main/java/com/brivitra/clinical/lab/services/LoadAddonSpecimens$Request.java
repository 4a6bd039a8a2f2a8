/*
 * Requests the next batch of add-on specimens for an order's source tube. The global name and the
 * specimen count carry state from an earlier load: a first call can leave them at their defaults
 * of null and 0, and a later call passes back the global name from the previous response along
 * with how many specimens are already loaded. The remaining fields identify the user, patient, DAT
 * value, departments, device, override printer, alert to dismiss and workflow activity, and
 * skipExpiration asks for specimens regardless of their expiration policy. Nothing here checks or
 * advances these values; the caller must.
 */
package com.brivitra.clinical.lab.services;

import data.binding.contract.annotation.TransportMessage;

import java.io.Serializable;

/**
 * The transport name spells AddOn with a capital O while the class uses Addon; the string is fixed
 * and does not follow the class name.
 */
@TransportMessage(transportName = "LabLoadAddOnSpecimensRequest")
public final class LoadAddonSpecimens$Request implements Serializable
{
   /**
    * An optional ID supplied to the service in the case an alert view needs to be closed when the server returns, it will only close if the ID supplied matches the one associated with the alert view.
    */
   private String _alertID;
   /**
    * The device ID of this device if requesting access to a priority label printer
    */
   private String _deviceID;
   /**
    * The global name returned by a previous load of add-on specimens
    */
   private String _globalName;
   /**
    * The login department ID
    */
   private String _loginDeptID;
   /**
    * The Order number the source tube belongs to
    */
   private String _orderID;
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
    * Flag indicating that the addon specimens should be returned regardless of their expiration policy.
    */
   private boolean _skipExpiration;
   /**
    * The number of specimens currently loaded for this order, add to this count
    */
   private int _specimenCount;
   /**
    * The current user ID
    */
   private String _userID;
   /**
    * Indicates the workflow activity that resulted in the server call.
    */
   private WorkflowActivity _workflowActivity;

   /**
    * An optional ID supplied to the service in the case an alert view needs to be closed when the server returns, it will only close if the ID supplied matches the one associated with the alert view.
    */
   public String getAlertID()
   {
      // Passed through only; nothing here compares it with the open alert's ID.
      return _alertID;
   }

   /**
    * The device ID of this device if requesting access to a priority label printer
    */
   public String getDeviceID()
   {
      return _deviceID;
   }

   /**
    * The global name returned by a previous load of add-on specimens
    */
   public String getGlobalName()
   {
      // Returned as stored; the caller copies it from the previous LoadAddonSpecimens$Response
      // before sending.
      return _globalName;
   }

   /**
    * The login department ID
    */
   public String getLoginDeptID()
   {
      return _loginDeptID;
   }

   /**
    * The Order number the source tube belongs to
    */
   public String getOrderID()
   {
      // The only order identifier in the request; nothing here checks that it belongs to the
      // patient ID.
      return _orderID;
   }

   /**
    * Log In ID of Printer to use to print a priority label
    */
   public String getOverridePrinter()
   {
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
    * The number of specimens currently loaded for this order, add to this count
    */
   public int getSpecimenCount()
   {
      // An int that starts at 0 and holds a running total the caller supplies; for example, after
      // loading 5 and then 3 specimens, the next request carries 8. Nothing here rejects negative
      // values.
      return _specimenCount;
   }

   /**
    * The current user ID
    */
   public String getUserID()
   {
      return _userID;
   }

   /**
    * Indicates the workflow activity that resulted in the server call.
    */
   public WorkflowActivity getWorkflowActivity()
   {
      return _workflowActivity;
   }

   /**
    * Flag indicating that the addon specimens should be returned regardless of their expiration policy.
    */
   public boolean isSkipExpiration()
   {
      // Uses the is- prefix, unlike the get- getters here; the flag is primitive, so the
      // expiration policy applies unless it is set to true.
      return _skipExpiration;
   }

   /**
    * An optional ID supplied to the service in the case an alert view needs to be closed when the server returns, it will only close if the ID supplied matches the one associated with the alert view.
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
    * The global name returned by a previous load of add-on specimens
    */
   public void setGlobalName(String value)
   {
      // Replaces any earlier value; set it from the latest response so that each request continues
      // from the last batch.
      this._globalName = value;
   }

   /**
    * The login department ID
    */
   public void setLoginDeptID(String value)
   {
      this._loginDeptID = value;
   }

   /**
    * The Order number the source tube belongs to
    */
   public void setOrderID(String value)
   {
      this._orderID = value;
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
    * Flag indicating that the addon specimens should be returned regardless of their expiration policy.
    */
   public void setSkipExpiration(boolean value)
   {
      this._skipExpiration = value;
   }

   /**
    * The number of specimens currently loaded for this order, add to this count
    */
   public void setSpecimenCount(int value)
   {
      // Stores the count as given, replacing any earlier value rather than adding to it.
      this._specimenCount = value;
   }

   /**
    * The current user ID
    */
   public void setUserID(String value)
   {
      this._userID = value;
   }

   /**
    * Indicates the workflow activity that resulted in the server call.
    */
   public void setWorkflowActivity(WorkflowActivity value)
   {
      this._workflowActivity = value;
   }

}
