/*
 * Describes one change to a conversation's participants: the conversation, the affected user, the
 * kind of change, when it happened and who made it. It is a plain bean with no checks. Lists of
 * these entries travel in SendParticipantChanges.Request.
 */
package com.brivitra.clinical.securechat.services;

import com.brivitra.communication.transport.TransportClass;

import java.io.Serializable;
import java.util.Date;

@TransportClass(name="Epic.Mobile.SecureChat.ParticipantChange")
public final class ParticipantChange implements Serializable
{
   private String _conversationID;
   private String _userKey;
   /**
    * The kind of change is an unchecked string rather than the MessageType2 enum, so any value
    * passes through as given.
    */
   private String _type;
   private java.util.Date _updateInstant;
   private String _changedByKey;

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

   public String getType()
   {
      return _type;
   }

   public void setType(String value)
   {
      _type = value;
   }

   public java.util.Date getUpdateInstant()
   {
      return _updateInstant;
   }

   public void setUpdateInstant(java.util.Date value)
   {
      _updateInstant = value;
   }

   public String getUserKey()
   {
      return _userKey;
   }

   public void setUserKey(String value)
   {
      _userKey = value;
   }
}
