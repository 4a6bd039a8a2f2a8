/*
 * Returns the result of a settings lookup: a LabSettings object, a success flag, an error,
 * messages and an alert ID. getError and getMessages implement LabDialogs.MessageSource, so the
 * response can go to code that takes that interface. All values are stored and returned as given,
 * and the settings object is simply null when it was never set.
 */
package com.brivitra.clinical.lab.services;

import com.brivitra.clinical.lab.model.LabSettings;

import app.alerts.core.LabDialogs;
import data.binding.contract.annotation.TransportMessage;

import java.io.Serializable;

@TransportMessage(transportName = "LabGetSettingsResponse")
public final class GetSettings$Response implements Serializable, LabDialogs.MessageSource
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
