/*
 * Holds the chat settings returned inside LoadChatConfiguration$Response: a list of allowed high
 * MessagePriority values, a templates flag and two description strings, each stored and returned
 * as given.
 */
package com.brivitra.clinical.securechat.services;

import com.brivitra.communication.annotations.RemoteName;

import java.util.ArrayList;

@RemoteName(name = "Epic.Clinical.UnifiedCommunications.SecureChat.ChatConfiguration")
public final class LoadChatConfiguration$ChatConfiguration
{
  /**
   * The setter keeps the passed list reference and the getter returns it, so a caller that changes
   * the list from getAllowedHighPriorities changes this object's state; null until set.
   */
  private ArrayList<MessagePriority> _allowedHighPriorities;
  /**
   * False until setHasMessageTemplates is called.
   */
  private boolean _hasMessageTemplates;
  private String _importantDescriptionText;
  private String _urgentDescriptionText;
  
  public ArrayList<MessagePriority> getAllowedHighPriorities()
  {
    return _allowedHighPriorities;
  }
  
  public boolean getHasMessageTemplates()
  {
    return _hasMessageTemplates;
  }
  
  public String getImportantDescriptionText()
  {
    return _importantDescriptionText;
  }
  
  public String getUrgentDescriptionText()
  {
    return _urgentDescriptionText;
  }
  
  public void setAllowedHighPriorities(ArrayList<MessagePriority> allowedHighPriorities)
  {
    _allowedHighPriorities = allowedHighPriorities;
  }
  
  public void setHasMessageTemplates(boolean hasMessageTemplates)
  {
    _hasMessageTemplates = hasMessageTemplates;
  }
  
  public void setImportantDescriptionText(String importantDescriptionText)
  {
    _importantDescriptionText = importantDescriptionText;
  }
  
  public void setUrgentDescriptionText(String urgentDescriptionText)
  {
    _urgentDescriptionText = urgentDescriptionText;
  }
}
