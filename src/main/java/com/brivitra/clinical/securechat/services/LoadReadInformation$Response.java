/*
 * Response payload holding a Message, a list of LoadReadInformation$MessageReadHistory entries, an
 * error message and an integer status.
 */
package com.brivitra.clinical.securechat.services;

import com.brivitra.communication.annotations.RemoteName;

import java.io.Serializable;
import java.util.ArrayList;

@RemoteName(name = "Epic.Mobile.SecureChat.LoadReadInformation.Response")
public final class LoadReadInformation$Response
  implements Serializable
{
  private String _errorMessage;
  private Message _message;
  /**
   * The field is named _messageReadHistory but its accessors are getReadInformation and
   * setReadInformation, so a search by field name misses the callers.
   */
  private ArrayList<LoadReadInformation$MessageReadHistory> _messageReadHistory;
  private int _status;
  
  public String getErrorMessage()
  {
    return _errorMessage;
  }
  
  public Message getMessage()
  {
    return _message;
  }
  
  /**
   * Returns the stored list itself, so callers that modify it change this response.
   */
  public ArrayList<LoadReadInformation$MessageReadHistory> getReadInformation()
  {
    return _messageReadHistory;
  }
  
  public int getStatus()
  {
    return _status;
  }
  
  public void setErrorMessage(String errorMessage)
  {
    _errorMessage = errorMessage;
  }
  
  public void setMessage(Message message)
  {
    _message = message;
  }
  
  public void setReadInformation(ArrayList<LoadReadInformation$MessageReadHistory> readInformation)
  {
    _messageReadHistory = readInformation;
  }
  
  public void setStatus(int status)
  {
    _status = status;
  }
}
