/*
 * The LoadSingleConversation service's messages (Request, Response), one class holding them.
 */
package com.brivitra.clinical.securechat.services;

import com.brivitra.communication.annotations.RemoteName;
import java.io.Serializable;

public final class LoadSingleConversation {
/*
 * Request payload naming one conversation by ID, which can be passed to the constructor or set
 * later.
 */
@RemoteName(name = "Epic.Mobile.SecureChat.LoadSingleConversation.Request")
public static final class Request
  implements Serializable
{
  private String _conversationID;
  
  /**
   * The no-argument constructor leaves _conversationID null until setConversationID is called.
   */
  public Request() {}
  
  public String getConversationID()
  {
    return _conversationID;
  }
  
  public void setConversationID(String conversationID)
  {
    _conversationID = conversationID;
  }
  
  public Request(String conversationID)
  {
    _conversationID = conversationID;
  }
}

/*
 * Response payload holding one Conversation, an error message and an integer status, each stored
 * and returned as given.
 */
@RemoteName(name = "Epic.Mobile.SecureChat.LoadSingleConversation.Response")
public static final class Response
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
}
