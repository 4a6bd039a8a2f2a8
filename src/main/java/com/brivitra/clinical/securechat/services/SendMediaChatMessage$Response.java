/*
 * Returns the result of a media send: a status code, an error message and the resulting Message,
 * which is null if never set.
 */
package com.brivitra.clinical.securechat.services;

import com.brivitra.communication.transport.TransportClass;

import java.io.Serializable;

@TransportClass(name="Epic.Mobile.SecureChat.SendMediaChatMessage.Response")
public class SendMediaChatMessage$Response implements Serializable
{
   private int _errorCode;
   private String _errorMessage;
   private Message _message;

   /**
    * getStatus and setStatus read and write the _errorCode field; there is no separate status
    * field.
    */
   public int getStatus()
   {
      return _errorCode;
   }

   public void setStatus(int value)
   {
      _errorCode = value;
   }

   public String getErrorMessage()
   {
      return _errorMessage;
   }

   public void setErrorMessage(String value)
   {
      _errorMessage = value;
   }

   public Message getMessage()
   {
      return _message;
   }

   public void setMessage(Message value)
   {
      _message = value;
   }
}
