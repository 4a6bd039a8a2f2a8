/*
 * Sends a batch of participant changes for one conversation. Besides the list of ParticipantChange
 * entries, it has its own conversation ID, type string and changedByKey. Each entry repeats these
 * fields, and nothing here checks that the request-level values and the entries agree.
 */
package com.brivitra.clinical.securechat.services;

import com.brivitra.communication.transport.TransportClass;

import java.io.Serializable;
import java.util.ArrayList;

@TransportClass(name="Epic.Mobile.SecureChat.SendParticipantChanges.Request")
public final class SendParticipantChanges$Request implements Serializable
{
   private String _conversationID;
   private String _type;
   private String _changedByKey;
   /**
    * The list is held by reference and stays null until set.
    */
   private ArrayList<ParticipantChange> _participantChanges;

   public String getChangedByKey()
   {
      return _changedByKey;
   }

   public void setChangedByKey(String value)
   {
      _changedByKey = value;
   }

   public String getConversationID()
   {
      return _conversationID;
   }

   public void setConversationID(String value)
   {
      _conversationID = value;
   }

   public ArrayList<ParticipantChange> getParticipantChanges()
   {
      return _participantChanges;
   }

   public void setParticipantChanges(ArrayList<ParticipantChange> value)
   {
      _participantChanges = value;
   }

   public String getType()
   {
      return _type;
   }

   public void setType(String value)
   {
      _type = value;
   }
}
