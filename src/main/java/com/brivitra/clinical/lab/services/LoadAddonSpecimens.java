/*
 * The LoadAddonSpecimens service's messages (Request, Response), one class holding them.
 */
package com.brivitra.clinical.lab.services;

import data.binding.contract.annotation.TransportMessage;
import java.io.Serializable;
import com.brivitra.clinical.lab.model.LabSpecimen;
import app.alerts.core.LabDialogs;
import java.util.ArrayList;

public final class LoadAddonSpecimens {
/*
 * Requests the next batch of add-on specimens for an order's source tube. The global name and the
 * specimen count carry state from an earlier load: a first call can leave them at their defaults
 * of null and 0, and a later call passes back the global name from the previous response along
 * with how many specimens are already loaded. The remaining fields identify the user, patient, DAT
 * value, departments, device, override printer, alert to dismiss and workflow activity, and
 * skipExpiration asks for specimens regardless of their expiration policy. Nothing here checks or
 * advances these values; the caller must.
 */
/**
 * The transport name spells AddOn with a capital O while the class uses Addon; the string is fixed
 * and does not follow the class name.
 */
@TransportMessage(transportName = "LabLoadAddOnSpecimensRequest")
public static final class Request implements Serializable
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
      // Returned as stored; the caller copies it from the previous Response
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

/*
 * Returns one batch of add-on specimens: the list, the global name for the next request, a
 * noMoreToLoad flag that signals the end, plus success, error, messages and an alert ID. getError
 * and getMessages implement LabDialogs.MessageSource. A caller that pages through specimens copies
 * getGlobalName into the next LoadAddonSpecimens.Request and adds the size of getSpecimens to its
 * count, and stops once isNoMoreToLoad returns true.
 */
@TransportMessage(transportName = "LabLoadAddOnSpecimensResponse")
public static final class Response implements Serializable, LabDialogs.MessageSource
{
   /**
    * Optional ID for the Alert to update if any alert is shown
    */
   private String _alertID;
   /**
    * Any error encountered during the loading of specimens
    */
   private String _error;
   /**
    * The global name that goes above the latest batch of specimen IDs
    */
   private String _globalName;
   /**
    * Any messages resulting from the loading of specimens
    */
   private String _messages;
   /**
    * Indicating if there are no more specimens to load
    */
   private boolean _noMoreToLoad;
   /**
    * The list of specimens loaded
    */
   private ArrayList<LabSpecimen> _specimens;
   /**
    * Indicate whether the service was successful or not
    */
   private boolean _success;

   /**
    * Optional ID for the Alert to update if any alert is shown
    */
   public String getAlertID()
   {
      return _alertID;
   }

   /**
    * Any error encountered during the loading of specimens
    */
   @Override
   public String getError()
   {
      return _error;
   }

   /**
    * The global name that goes above the latest batch of specimen IDs
    */
   public String getGlobalName()
   {
      // Feeds the global name of the next request; it is returned as stored and is null if it was
      // never set.
      return _globalName;
   }

   /**
    * Any messages resulting from the loading of specimens
    */
   @Override
   public String getMessages()
   {
      return _messages;
   }

   /**
    * The list of specimens loaded
    */
   public ArrayList<LabSpecimen> getSpecimens()
   {
      // Returns the list itself, not a copy, and it may be null, so check before taking its size
      // to update the next request's count; for example, a batch of 4 added to a running count of
      // 6 gives 10.
      return _specimens;
   }

   /**
    * Indicating if there are no more specimens to load
    */
   public boolean isNoMoreToLoad()
   {
      // Primitive and false by default, so a response that never set it tells a paging loop to
      // keep going.
      return _noMoreToLoad;
   }

   /**
    * Indicate whether the service was successful or not
    */
   public boolean isSuccess()
   {
      return _success;
   }

   /**
    * Optional ID for the Alert to update if any alert is shown
    */
   public void setAlertID(String value)
   {
      this._alertID = value;
   }

   /**
    * Any error encountered during the loading of specimens
    */
   public void setError(String value)
   {
      this._error = value;
   }

   /**
    * The global name that goes above the latest batch of specimen IDs
    */
   public void setGlobalName(String value)
   {
      this._globalName = value;
   }

   /**
    * Any messages resulting from the loading of specimens
    */
   public void setMessages(String value)
   {
      this._messages = value;
   }

   /**
    * Indicating if there are no more specimens to load
    */
   public void setNoMoreToLoad(boolean value)
   {
      this._noMoreToLoad = value;
   }

   /**
    * The list of specimens loaded
    */
   public void setSpecimens(ArrayList<LabSpecimen> value)
   {
      this._specimens = value;
   }

   /**
    * Indicate whether the service was successful or not
    */
   public void setSuccess(boolean value)
   {
      this._success = value;
   }

}
}
