/*
 * Request payload selecting messages from one conversation, holding a conversation ID, a count,
 * start and end key strings, and a flag for the patient header.
 */
package com.brivitra.clinical.securechat.services;

import com.brivitra.communication.annotations.RemoteName;

import java.io.Serializable;

@RemoteName(name = "Epic.Mobile.SecureChat.LoadMessages.Request")
public final class LoadMessages$Request
  implements Serializable
{
  private String _conversationID;
  /**
   * Zero unless set; nothing here checks its bounds or sign.
   */
  private int _count;
  private String _endKey;
  /**
   * False by default, so the header is asked for only when setPatientHeaderRequested(true) is
   * called.
   */
  private boolean _patientHeaderRequested;
  private String _startKey;
  
  public String getConversationID()
  {
    return _conversationID;
  }
  
  public int getCount()
  {
    return _count;
  }
  
  public String getEndKey()
  {
    return _endKey;
  }
  
  public boolean getPatientHeaderRequested()
  {
    return _patientHeaderRequested;
  }
  
  public String getStartKey()
  {
    return _startKey;
  }
  
  public void setConversationID(String conversationID)
  {
    _conversationID = conversationID;
  }
  
  public void setCount(int count)
  {
    _count = count;
  }
  
  public void setEndKey(String endKey)
  {
    _endKey = endKey;
  }
  
  public void setPatientHeaderRequested(boolean patientHeaderRequested)
  {
    _patientHeaderRequested = patientHeaderRequested;
  }
  
  public void setStartKey(String startKey)
  {
    _startKey = startKey;
  }
}
