/*
 * The ReloadConversations service's messages (Request, Response, UpdatedConversation), one class holding them.
 */
package com.brivitra.clinical.securechat.services;

import com.brivitra.communication.transport.TransportClass;
import java.io.Serializable;
import java.util.ArrayList;
import com.brivitra.haiku.android.availability.command.AvailabilityInfo;

public final class ReloadConversations {
/*
 * Lists the conversation IDs to reload; the list is kept by reference and stays null until set,
 * with no check for empty or duplicate IDs.
 */
@TransportClass(name="Epic.Mobile.SecureChat.ReloadConversations.Request")
public static final class Request implements Serializable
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

/*
 * Returns the outcome of a reload: per-conversation updates as UpdatedConversation entries and a
 * list of conversation IDs to drop. Both lists are stored by reference and are null unless set.
 */
@TransportClass(name="Epic.Mobile.SecureChat.ReloadConversations.Response")
public static final class Response implements Serializable
{
   private ArrayList<UpdatedConversation> _updates;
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

   public ArrayList<UpdatedConversation> getUpdates()
   {
      return _updates;
   }

   public void setUpdates(ArrayList<UpdatedConversation> value)
   {
      _updates = value;
   }
}

/*
 * Snapshot of one conversation's state in a reload reply: its ID, a patient info string, an unread
 * count, whether all participants have seen it, a read-receipt count and availability details.
 * Values are stored and returned as given with no checks, so the counts may hold any int.
 */
@TransportClass(name="Epic.Mobile.SecureChat.UpdatedConversation")
public static final class UpdatedConversation implements Serializable
{
   private String _conversationID;
   private String _patientInfo;
   /**
    * The int counts default to 0 and seenByAll to false when never set, so an unset entry reads as
    * nothing unread and not seen by all.
    */
   private int _unreadCount;
   private boolean _seenByAll;
   private int _readReceiptCount;
   private AvailabilityInfo _availabilityInfo;

   public AvailabilityInfo getAvailabilityInfo()
   {
      return _availabilityInfo;
   }

   public void setAvailabilityInfo(AvailabilityInfo value)
   {
      _availabilityInfo = value;
   }

   public String getConversationID()
   {
      return _conversationID;
   }

   public void setConversationID(String value)
   {
      _conversationID = value;
   }

   public String getPatientInfo()
   {
      return _patientInfo;
   }

   public void setPatientInfo(String value)
   {
      _patientInfo = value;
   }

   public int getReadReceiptCount()
   {
      return _readReceiptCount;
   }

   public void setReadReceiptCount(int value)
   {
      _readReceiptCount = value;
   }

   public boolean getSeenByAll()
   {
      return _seenByAll;
   }

   public void setSeenByAll(boolean value)
   {
      _seenByAll = value;
   }

   public int getUnreadCount()
   {
      return _unreadCount;
   }

   public void setUnreadCount(int value)
   {
      _unreadCount = value;
   }
}
}
