/*
 * Carries a user search: the search text, an optional patient ID and a paging offset. The offset
 * is a string, and SearchUsers$Response also carries an offset string alongside its
 * isDataRemaining flag.
 */
package com.brivitra.clinical.securechat.services;

import com.brivitra.communication.transport.TransportClass;

import java.io.Serializable;

@TransportClass(name="Epic.Mobile.SecureChat.SearchUsers.Request")
public final class SearchUsers$Request implements Serializable
{
   private String _offset;
   private String _patientID;
   private String _searchString;

   public String getOffset()
   {
      return _offset;
   }

   public void setOffset(String value)
   {
      _offset = value;
   }

   public String getPatientID()
   {
      return _patientID;
   }

   public void setPatientID(String value)
   {
      _patientID = value;
   }

   public String getSearchString()
   {
      return _searchString;
   }

   public void setSearchString(String value)
   {
      _searchString = value;
   }
}
