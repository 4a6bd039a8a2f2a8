/*
 * Returns the result of applying participant changes: an int status, an error message, and two
 * ChatUser lists for groups and participants. The lists are kept by reference and stay null if
 * never set, so readers must handle null, and the status defaults to 0.
 */
package com.brivitra.clinical.securechat.services;

import com.brivitra.communication.transport.TransportClass;
import com.brivitra.haiku.android.availability.command.ChatUser;

import java.io.Serializable;
import java.util.ArrayList;

@TransportClass(name="Epic.Mobile.SecureChat.SendParticipantChanges.Response")
public final class SendParticipantChanges$Response implements Serializable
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
