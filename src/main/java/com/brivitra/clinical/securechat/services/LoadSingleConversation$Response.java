/*
 * Response payload holding one Conversation, an error message and an integer status, each stored
 * and returned as given.
 */
package com.brivitra.clinical.securechat.services;

import com.brivitra.communication.annotations.RemoteName;

import java.io.Serializable;

@RemoteName(name = "Epic.Mobile.SecureChat.LoadSingleConversation.Response")
public final class LoadSingleConversation$Response
  implements Serializable
{
  /**
   * Null until setConversation runs; nothing here ties its presence to _status or _errorMessage.
   */
  private Conversation _conversation;
  private String _errorMessage;
  /**
   * Zero by default.
   */
  private int _status;
  
  public Conversation getConversation()
  {
    return _conversation;
  }
  
  public String getErrorMessage()
  {
    return _errorMessage;
  }
  
  public int getStatus()
  {
    return _status;
  }
  
  public void setConversation(Conversation conversation)
  {
    _conversation = conversation;
  }
  
  public void setErrorMessage(String errorMessage)
  {
    _errorMessage = errorMessage;
  }
  
  public void setStatus(int status)
  {
    _status = status;
  }
}
