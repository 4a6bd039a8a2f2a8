/*
 * Holds the reply to a message-read call: an int status and an error message. When never set, the
 * status reads as 0 and the error message as null.
 */
package com.brivitra.clinical.securechat.services;

import com.brivitra.communication.transport.TransportClass;

import java.io.Serializable;

@TransportClass(name="Epic.Mobile.SecureChat.MessageRead.Response")
public final class MessageRead$Response implements Serializable
{
   private int _status;
   private String _errorMessage;

   public int getStatus()
   {
      return _status;
   }

   public void setStatus(int value)
   {
      _status = value;
   }

   public String getErrorMessage()
   {
      return _errorMessage;
   }

   public void setErrorMessage(String value)
   {
      _errorMessage = value;
   }
}
