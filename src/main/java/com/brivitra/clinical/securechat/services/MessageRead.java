/*
 * The MessageRead service's messages (Request, Response), one class holding them.
 */
package com.brivitra.clinical.securechat.services;

import com.brivitra.communication.transport.TransportClass;
import java.io.Serializable;

public final class MessageRead {
/*
 * Carries a message-read request: the conversation ID and the key of the message within it. Both
 * are plain strings that stay null until set, and nothing here checks their values.
 */
@TransportClass(name="Epic.Mobile.SecureChat.MessageRead.Request")
public static final class Request implements Serializable
{
   private String _conversationID;
   private String _messageKey;

   public String getConversationID()
   {
      return _conversationID;
   }

   public void setConversationID(String value)
   {
      _conversationID = value;
   }

   public String getMessageKey()
   {
      return _messageKey;
   }

   public void setMessageKey(String value)
   {
      _messageKey = value;
   }

}

/*
 * Holds the reply to a message-read call: an int status and an error message. When never set, the
 * status reads as 0 and the error message as null.
 */
@TransportClass(name="Epic.Mobile.SecureChat.MessageRead.Response")
public static final class Response implements Serializable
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
}
