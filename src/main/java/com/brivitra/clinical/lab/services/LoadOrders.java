/*
 * The LoadOrders service's messages (Request, Response), one class holding them.
 */
package com.brivitra.clinical.lab.services;

import data.binding.contract.annotation.TransportMessage;
import java.io.Serializable;
import com.brivitra.clinical.lab.model.LabOrder;
import com.brivitra.clinical.lab.model.LabSpecimen;
import app.alerts.core.LabDialogs;
import java.util.HashMap;

public final class LoadOrders {
/*
 * Requests a patient's lab orders, identified by user, patient ID and DAT value, and the login and
 * patient departments, with an optional device and override printer for priority labels. Two flags
 * shape the call: fromCollection marks that the orders are loaded from a collection, and
 * userSettings asks for the current user's settings in the response. The alert ID and workflow
 * activity travel along for the server. Every value is stored and returned unchanged; strings
 * default to null and both flags default to false.
 */
/**
 * Fixed transport name; the response uses the same stem with a Response suffix.
 */
@TransportMessage(transportName = "LabLoadOrdersRequest")
public static final class Request implements Serializable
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

/*
 * Returns the orders loaded for a patient as two maps, one of orders and one of their specimens,
 * both keyed by String, plus success, error, messages and an alert ID. getError and getMessages
 * implement LabDialogs.MessageSource, so dialog code can read the response through that interface.
 * The maps are stored and returned by reference, with no copy and no check that the specimen keys
 * match the orders.
 */
@TransportMessage(transportName = "LabLoadOrdersResponse")
public static final class Response implements Serializable, LabDialogs.MessageSource
{
   /**
    * Alert ID if an alert is displayed with possible retry actions
    */
   private String _alertID;
   /**
    * Any error encountered in the load order method/service
    */
   private String _error;
   /**
    * Any additional messages for the user to see
    */
   private String _messages;
   /**
    * A map of orders that are to be turned over for processing
    */
   private HashMap<String, LabOrder> _orders;
   /**
    * A map of specimens that are associated with the orders
    */
   private HashMap<String, LabSpecimen> _specimens;
   /**
    * Determine whether the service was successful or not
    */
   private boolean _success;

   /**
    * Alert ID if an alert is displayed with possible retry actions
    */
   public String getAlertID()
   {
      return _alertID;
   }

   /**
    * Any error encountered in the load order method/service
    */
   @Override
   public String getError()
   {
      return _error;
   }

   /**
    * Any additional messages for the user to see
    */
   @Override
   public String getMessages()
   {
      return _messages;
   }

   /**
    * A map of orders that are to be turned over for processing
    */
   public HashMap<String, LabOrder> getOrders()
   {
      // Returns the HashMap itself, so a caller that puts or removes entries changes this
      // response; the map is null if it was never set.
      return _orders;
   }

   /**
    * A map of specimens that are associated with the orders
    */
   public HashMap<String, LabSpecimen> getSpecimens()
   {
      // Kept separate from the orders map; the two maps are filled independently, so either may be
      // null or empty while the other is not.
      return _specimens;
   }

   /**
    * Determine whether the service was successful or not
    */
   public boolean isSuccess()
   {
      // Primitive, so an unset response reads false and looks like a failure even when orders are
      // present.
      return _success;
   }

   /**
    * Alert ID if an alert is displayed with possible retry actions
    */
   public void setAlertID(String value)
   {
      this._alertID = value;
   }

   /**
    * Any error encountered in the load order method/service
    */
   public void setError(String value)
   {
      this._error = value;
   }

   /**
    * Any additional messages for the user to see
    */
   public void setMessages(String value)
   {
      this._messages = value;
   }

   /**
    * A map of orders that are to be turned over for processing
    */
   public void setOrders(HashMap<String, LabOrder> value)
   {
      this._orders = value;
   }

   /**
    * A map of specimens that are associated with the orders
    */
   public void setSpecimens(HashMap<String, LabSpecimen> value)
   {
      this._specimens = value;
   }

   /**
    * Determine whether the service was successful or not
    */
   public void setSuccess(boolean value)
   {
      this._success = value;
   }

}
}
