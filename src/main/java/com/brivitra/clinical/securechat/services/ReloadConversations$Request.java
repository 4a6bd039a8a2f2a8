/*
 * Lists the conversation IDs to reload; the list is kept by reference and stays null until set,
 * with no check for empty or duplicate IDs.
 */
package com.brivitra.clinical.securechat.services;

import com.brivitra.communication.transport.TransportClass;

import java.io.Serializable;
import java.util.ArrayList;

@TransportClass(name="Epic.Mobile.SecureChat.ReloadConversations.Request")
public final class ReloadConversations$Request implements Serializable
{
   private ArrayList<String> _conversationIDs;

   public ArrayList<String> getConversationIDs()
   {
      return _conversationIDs;
   }

   public void setConversationIDs(ArrayList<String> value)
   {
      _conversationIDs = value;
   }
}
