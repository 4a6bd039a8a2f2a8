/*
 * Holds the reply to a chat toggle: an int status, which is 0 when unset, and an error message,
 * which is null when unset, with plain accessors and no checks.
 */
package com.brivitra.clinical.securechat.services;

import com.brivitra.communication.transport.TransportClass;

import java.io.Serializable;

@TransportClass(name="Epic.Clinical.UnifiedCommunications.SecureChat.ToggleChat.Response")
public final class ToggleChat$Response implements Serializable
{
   private int _status;
   private String _errorMessage;

   public String getErrorMessage()
   {
      return _errorMessage;
   }

   public void setErrorMessage(String value)
   {
      _errorMessage = value;
   }

   public int getStatus()
   {
      return _status;
   }

   public void setStatus(int value)
   {
      _status = value;
   }
}
