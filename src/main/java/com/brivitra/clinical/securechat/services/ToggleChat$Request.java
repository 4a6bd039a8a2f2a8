/*
 * Asks to turn chat on or off, with a message for the off case. chatOn defaults to false and the
 * message to null, so an unset request reads as turning chat off with no message.
 */
package com.brivitra.clinical.securechat.services;

import com.brivitra.communication.transport.TransportClass;

import java.io.Serializable;

@TransportClass(name="Epic.Clinical.UnifiedCommunications.SecureChat.ToggleChat.Request")
public final class ToggleChat$Request implements Serializable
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
