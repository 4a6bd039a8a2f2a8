/*
 * Snapshot of one conversation's state in a reload reply: its ID, a patient info string, an unread
 * count, whether all participants have seen it, a read-receipt count and availability details.
 * Values are stored and returned as given with no checks, so the counts may hold any int.
 */
package com.brivitra.clinical.securechat.services;

import com.brivitra.communication.transport.TransportClass;
import com.brivitra.haiku.android.availability.command.AvailabilityInfo;

import java.io.Serializable;

@TransportClass(name="Epic.Mobile.SecureChat.UpdatedConversation")
public final class ReloadConversations$UpdatedConversation implements Serializable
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
