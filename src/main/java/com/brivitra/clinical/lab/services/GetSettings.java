/*
 * The GetSettings service's messages (Request, Response), one class holding them.
 */
package com.brivitra.clinical.lab.services;

import data.binding.contract.annotation.TransportMessage;
import java.io.Serializable;
import com.brivitra.clinical.lab.model.LabSettings;
import app.alerts.core.LabDialogs;

public final class GetSettings {
/*
 * Asks the server for lab settings and, separately, user settings in the context of the current
 * user, patient and department. The two booleans choose what the response should include. The
 * remaining fields identify the user, patient, DAT value, login and patient departments, device
 * and override printer, plus the alert to dismiss and the triggering workflow activity. Values are
 * stored and returned unchanged, with no validation and no defaults beyond Java's: strings start
 * null and both flags start false.
 */
/**
 * Fixed transport name string, independent of the class name.
 */
@TransportMessage(transportName = "LabGetSettingsRequest")
public static final class Request implements Serializable
{
   /**
    * Will dismiss an alert view with the same ID (instance) when the server returns.
    */
   private String _alertID;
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
    * The boolean to decide if we should include the settings in the response
    */
   private boolean _settings;
   /**
    * The current user ID
    */
   private String _userID;
   /**
    * The boolean to decide if we should include the user settings in the response
    */
   private boolean _userSettings;
   /**
    * Workflow activity that triggered the request
    */
   private WorkflowActivity _workflowActivity;

   /**
    * Will dismiss an alert view with the same ID (instance) when the server returns.
    */
   public String getAlertID()
   {
      // Passed through for the server; nothing here shows or closes an alert.
      return _alertID;
   }

   /**
    * The device ID of this device if requesting access to a priority label printer
    */
   public String getDeviceID()
   {
      // Null unless set; nothing here requires it to be set together with the override printer.
      return _deviceID;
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
      // A login ID string, not a printer object, and it is passed through unchecked, as on the
      // other lab requests.
      return _overridePrinter;
   }

   /**
    * The patient location DAT appended to the patient ID
    */
   public String getPatientDAT()
   {
      // Stored as a plain string; nothing here builds it from the patient ID or checks that the
      // two belong together.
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
    * The boolean to decide if we should include the settings in the response
    */
   public boolean getSettings()
   {
      // Both flags start false, so a request built without calling their setters asks for neither
      // settings nor user settings.
      return _settings;
   }

   /**
    * The current user ID
    */
   public String getUserID()
   {
      return _userID;
   }

   /**
    * The boolean to decide if we should include the user settings in the response
    */
   public boolean getUserSettings()
   {
      // Independent of getSettings: any of the four combinations can be sent, and nothing here
      // rejects both being false.
      return _userSettings;
   }

   /**
    * Workflow activity that triggered the request
    */
   public WorkflowActivity getWorkflowActivity()
   {
      return _workflowActivity;
   }

   /**
    * Will dismiss an alert view with the same ID (instance) when the server returns.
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
    * The boolean to decide if we should include the settings in the response
    */
   public void setSettings(boolean value)
   {
      this._settings = value;
   }

   /**
    * The current user ID
    */
   public void setUserID(String value)
   {
      this._userID = value;
   }

   /**
    * The boolean to decide if we should include the user settings in the response
    */
   public void setUserSettings(boolean value)
   {
      this._userSettings = value;
   }

   /**
    * Workflow activity that triggered the request
    */
   public void setWorkflowActivity(WorkflowActivity value)
   {
      this._workflowActivity = value;
   }

}

/*
 * Returns the result of a settings lookup: a LabSettings object, a success flag, an error,
 * messages and an alert ID. getError and getMessages implement LabDialogs.MessageSource, so the
 * response can go to code that takes that interface. All values are stored and returned as given,
 * and the settings object is simply null when it was never set.
 */
@TransportMessage(transportName = "LabGetSettingsResponse")
public static final class Response implements Serializable, LabDialogs.MessageSource
{
   /**
    * Display the Alert if one is supplied with a matching ID for the one supplied in the request.
    */
   private String _alertID;
   /**
    * Any error that occurred in a modal alert window.
    */
   private String _error;
   /**
    * Any message that occurred in a modal alert window.
    */
   private String _messages;
   /**
    * The list of settings for the Lab Viewer
    */
   private LabSettings _settings;
   /**
    * Determine whether the service returned successfully or not
    */
   private boolean _success;

   /**
    * Display the Alert if one is supplied with a matching ID for the one supplied in the request.
    */
   public String getAlertID()
   {
      return _alertID;
   }

   /**
    * Any error that occurred in a modal alert window.
    */
   @Override
   public String getError()
   {
      return _error;
   }

   /**
    * Any message that occurred in a modal alert window.
    */
   @Override
   public String getMessages()
   {
      return _messages;
   }

   /**
    * The list of settings for the Lab Viewer
    */
   public LabSettings getSettings()
   {
      // Returned by reference, so changes a caller makes to the settings object are visible to
      // anyone else holding this response.
      return _settings;
   }

   /**
    * Determine whether the service returned successfully or not
    */
   public boolean getSuccess()
   {
      // Primitive, so an unset flag reads false and a response with nothing filled in looks like a
      // failure.
      return _success;
   }

   /**
    * Display the Alert if one is supplied with a matching ID for the one supplied in the request.
    */
   public void setAlertID(String value)
   {
      this._alertID = value;
   }

   /**
    * Any error that occurred in a modal alert window.
    */
   public void setError(String value)
   {
      this._error = value;
   }

   /**
    * Any message that occurred in a modal alert window.
    */
   public void setMessages(String value)
   {
      this._messages = value;
   }

   /**
    * The list of settings for the Lab Viewer
    */
   public void setSettings(LabSettings value)
   {
      this._settings = value;
   }

   /**
    * Determine whether the service returned successfully or not
    */
   public void setSuccess(boolean value)
   {
      this._success = value;
   }

}
}
