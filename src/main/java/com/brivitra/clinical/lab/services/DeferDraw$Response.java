/*
 * Returns the outcome of a defer-draw call: a success flag, an error, extra messages and an alert
 * ID. It implements LabDialogs.MessageSource through getError and getMessages, so it can be handed
 * to code that takes that interface, while getSuccess and getAlertID are read directly.
 */
package com.brivitra.clinical.lab.services;

import app.alerts.core.LabDialogs;
import data.binding.contract.annotation.TransportMessage;

import java.io.Serializable;

@TransportMessage(transportName = "LabDeferDrawResponse")
public final class DeferDraw$Response implements Serializable, LabDialogs.MessageSource
{
   /**
    * Alert ID if an alert is displayed with possible retry actions
    */
   private String _alertID;
   /**
    * Any error encountered in the defer draw method/service
    */
   private String _error;
   /**
    * Any additional messages for the user to see
    */
   private String _messages;
   /**
    * Determine whether the service was successful or not
    */
   private boolean _success;

   public String getAlertID()
   {
      return _alertID;
   }

   @Override
   public String getError()
   {
      return _error;
   }

   @Override
   public String getMessages()
   {
      return _messages;
   }

   public boolean getSuccess()
   {
      // Primitive, so a response that never had it set reads false.
      return _success;
   }

   public void setAlertID(String value)
   {
      this._alertID = value;
   }

   public void setError(String value)
   {
      this._error = value;
   }

   public void setMessages(String value)
   {
      this._messages = value;
   }

   public void setSuccess(boolean value)
   {
      this._success = value;
   }

}
