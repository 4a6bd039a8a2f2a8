/*
 * Request payload naming one conversation by ID, which can be passed to the constructor or set
 * later.
 */
package com.brivitra.clinical.securechat.services;

import com.brivitra.communication.annotations.RemoteName;

import java.io.Serializable;

@RemoteName(name = "Epic.Mobile.SecureChat.LoadSingleConversation.Request")
public final class LoadSingleConversation$Request
  implements Serializable
{
  private String _conversationID;
  
  /**
   * The no-argument constructor leaves _conversationID null until setConversationID is called.
   */
  public LoadSingleConversation$Request() {}
  
  public String getConversationID()
  {
    return _conversationID;
  }
  
  public void setConversationID(String conversationID)
  {
    _conversationID = conversationID;
  }
  
  public LoadSingleConversation$Request(String conversationID)
  {
    _conversationID = conversationID;
  }
}
