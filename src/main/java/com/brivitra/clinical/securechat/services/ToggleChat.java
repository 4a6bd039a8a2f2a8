/*
 * The ToggleChat service's messages (Request, Response), one class holding them.
 */
package com.brivitra.clinical.securechat.services;

import com.brivitra.communication.transport.TransportClass;
import java.io.Serializable;

public final class ToggleChat {
/*
 * Asks to turn chat on or off, with a message for the off case. chatOn defaults to false and the
 * message to null, so an unset request reads as turning chat off with no message.
 */
@TransportClass(name="Epic.Clinical.UnifiedCommunications.SecureChat.ToggleChat.Request")
public static final class Request implements Serializable
{
   private boolean _chatOn;
   private String _chatOffMessage;

   public String getChatOffMessage()
   {
      return _chatOffMessage;
   }

   public void setChatOffMessage(String value)
   {
      _chatOffMessage = value;
   }

   public boolean getChatOn()
   {
      return _chatOn;
   }

   public void setChatOn(boolean value)
   {
      _chatOn = value;
   }
}

/*
 * Holds the reply to a chat toggle: an int status, which is 0 when unset, and an error message,
 * which is null when unset, with plain accessors and no checks.
 */
@TransportClass(name="Epic.Clinical.UnifiedCommunications.SecureChat.ToggleChat.Response")
public static final class Response implements Serializable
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
}
