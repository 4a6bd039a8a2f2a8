/*
 * The SendParticipantChanges service's messages (Request, Response), one class holding them.
 */
package com.brivitra.clinical.securechat.services;

import com.brivitra.communication.transport.TransportClass;
import java.io.Serializable;
import java.util.ArrayList;
import com.brivitra.haiku.android.availability.command.ChatUser;

public final class SendParticipantChanges {
/*
 * Sends a batch of participant changes for one conversation. Besides the list of ParticipantChange
 * entries, it has its own conversation ID, type string and changedByKey. Each entry repeats these
 * fields, and nothing here checks that the request-level values and the entries agree.
 */
@TransportClass(name="Epic.Mobile.SecureChat.SendParticipantChanges.Request")
public static final class Request implements Serializable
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

/*
 * Returns the result of applying participant changes: an int status, an error message, and two
 * ChatUser lists for groups and participants. The lists are kept by reference and stay null if
 * never set, so readers must handle null, and the status defaults to 0.
 */
@TransportClass(name="Epic.Mobile.SecureChat.SendParticipantChanges.Response")
public static final class Response implements Serializable
{
   private int _status;
   private String _errorMessage;
   /**
    * Groups and participants share the ChatUser type; only the field they sit in decides which
    * list an entry belongs to.
    */
   private ArrayList<ChatUser> _groups;
   private ArrayList<ChatUser> _participants;

   public String getErrorMessage()
   {
      return _errorMessage;
   }

   public void setErrorMessage(String value)
   {
      _errorMessage = value;
   }

   public ArrayList<ChatUser> getGroups()
   {
      return _groups;
   }

   public void setGroups(ArrayList<ChatUser> value)
   {
      _groups = value;
   }

   public ArrayList<ChatUser> getParticipants()
   {
      return _participants;
   }

   public void setParticipants(ArrayList<ChatUser> value)
   {
      _participants = value;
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
