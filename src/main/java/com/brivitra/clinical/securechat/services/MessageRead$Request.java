/*
 * Carries a message-read request: the conversation ID and the key of the message within it. Both
 * are plain strings that stay null until set, and nothing here checks their values.
 */
package com.brivitra.clinical.securechat.services;

import com.brivitra.communication.transport.TransportClass;

import java.io.Serializable;

@TransportClass(name="Epic.Mobile.SecureChat.MessageRead.Request")
public final class MessageRead$Request implements Serializable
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
