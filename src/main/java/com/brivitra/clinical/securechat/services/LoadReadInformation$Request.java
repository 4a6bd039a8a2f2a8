/*
 * Request payload that identifies one message by a conversation ID and a message key, the same
 * pair that LinkMediaToChart$Request uses.
 */
package com.brivitra.clinical.securechat.services;

import com.brivitra.communication.annotations.RemoteName;

import java.io.Serializable;

@RemoteName(name = "Epic.Mobile.SecureChat.LoadReadInformation.Request")
public final class LoadReadInformation$Request
  implements Serializable
{
  private String _conversationID;
  /**
   * Both strings stay null until set; nothing here checks that either has been filled.
   */
  private String _messageKey;
  
  public String getConversationID()
  {
    return _conversationID;
  }
  
  public String getMessageKey()
  {
    return _messageKey;
  }
  
  public void setConversationID(String conversationID)
  {
    _conversationID = conversationID;
  }
  
  public void setMessageKey(String messageKey)
  {
    _messageKey = messageKey;
  }
}
