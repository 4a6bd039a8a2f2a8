/*
 * Returns the outcome of a reload: per-conversation updates as UpdatedConversation entries and a
 * list of conversation IDs to drop. Both lists are stored by reference and are null unless set.
 */
package com.brivitra.clinical.securechat.services;

import com.brivitra.communication.transport.TransportClass;

import java.io.Serializable;
import java.util.ArrayList;

@TransportClass(name="Epic.Mobile.SecureChat.ReloadConversations.Response")
public final class ReloadConversations$Response implements Serializable
{
   private ArrayList<ReloadConversations$UpdatedConversation> _updates;
   /**
    * This field is public as well as exposed through its getter and setter, so code may read or
    * replace it directly.
    */
   public ArrayList<String> _conversationsToRemove;

   public ArrayList<String> getConversationsToRemove()
   {
      return _conversationsToRemove;
   }

   public void setConversationsToRemove(ArrayList<String> value)
   {
      _conversationsToRemove = value;
   }

   public ArrayList<ReloadConversations$UpdatedConversation> getUpdates()
   {
      return _updates;
   }

   public void setUpdates(ArrayList<ReloadConversations$UpdatedConversation> value)
   {
      _updates = value;
   }
}
