/*
 * Request payload that names a message by conversation ID and message key, along with a document
 * type and a description string. Each field is set on its own and nothing checks that any of them
 * is present.
 */
package com.brivitra.clinical.securechat.services;

import com.brivitra.communication.annotations.RemoteName;

import java.io.Serializable;

@RemoteName(name = "Epic.Mobile.SecureChat.LinkMediaToChart.Request")
public final class LinkMediaToChart$Request
  implements Serializable
{
  private String _conversationID;
  private String _documentDescription;
  private String _documentType;
  /**
   * Read together with _conversationID; the request has no other field that identifies the
   * message.
   */
  private String _messageKey;
  
  public String getConversationID()
  {
    return _conversationID;
  }
  
  public String getDocumentDescription()
  {
    return _documentDescription;
  }
  
  public String getDocumentType()
  {
    return _documentType;
  }
  
  public String getMessageKey()
  {
    return _messageKey;
  }
  
  public void setConversationID(String conversationID)
  {
    _conversationID = conversationID;
  }
  
  public void setDocumentDescription(String documentDescription)
  {
    _documentDescription = documentDescription;
  }
  
  public void setDocumentType(String documentType)
  {
    _documentType = documentType;
  }
  
  public void setMessageKey(String messageKey)
  {
    _messageKey = messageKey;
  }
}
