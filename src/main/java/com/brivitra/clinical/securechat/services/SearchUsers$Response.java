/*
 * Returns one batch of user search results with paging state and two image-messaging feature
 * flags. The results are ChatSearchResult entries in a list kept by reference. The offset and
 * isDataRemaining fields describe paging, and userNotLocalText is a separate text value.
 */
package com.brivitra.clinical.securechat.services;

import com.brivitra.clinical.unifieddirectory.services.ChatSearchResult;
import com.brivitra.communication.transport.TransportClass;

import java.io.Serializable;
import java.util.ArrayList;

@TransportClass(name="Epic.Mobile.SecureChat.SearchUsers.Response")
public final class SearchUsers$Response implements Serializable
{
   /**
    * The offset is kept as an opaque string; nothing here parses or checks it.
    */
   private String _offset;
   private String _userNotLocalText;
   private ArrayList<ChatSearchResult> _users;
   /**
    * These booleans default to false when unset, so a reply without them reads as no more data and
    * both image features off.
    */
   private boolean _isDataRemaining;
   private boolean _isSendExistingImagesEnabled;
   private boolean _isImageMessagingEnabled;

   public boolean getIsDataRemaining()
   {
      return _isDataRemaining;
   }

   public void setIsDataRemaining(boolean value)
   {
      _isDataRemaining = value;
   }

   public String getOffset()
   {
      return _offset;
   }

   public void setOffset(String value)
   {
      _offset = value;
   }

   public String getUserNotLocalText()
   {
      return _userNotLocalText;
   }

   public void setUserNotLocalText(String value)
   {
      _userNotLocalText = value;
   }

   public ArrayList<ChatSearchResult> getUsers()
   {
      return _users;
   }

   public void setUsers(ArrayList<ChatSearchResult> value)
   {
      _users = value;
   }

   public boolean getIsImageMessagingEnabled()
   {
      return _isImageMessagingEnabled;
   }

   public void setIsImageMessagingEnabled(boolean value)
   {
      _isImageMessagingEnabled = value;
   }

   public boolean getIsSendExistingImagesEnabled()
   {
      return _isSendExistingImagesEnabled;
   }

   public void setIsSendExistingImagesEnabled(boolean value)
   {
      _isSendExistingImagesEnabled = value;
   }
}
