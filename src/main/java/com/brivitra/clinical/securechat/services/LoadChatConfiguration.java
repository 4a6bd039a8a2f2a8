/*
 * The LoadChatConfiguration service's messages (Request, Response, ChatConfiguration), one class holding them.
 */
package com.brivitra.clinical.securechat.services;

import com.brivitra.communication.annotations.RemoteName;
import java.io.Serializable;
import java.util.ArrayList;

public final class LoadChatConfiguration {
/*
 * Empty serializable request with no fields, so every configuration load sends the same payload.
 */
@RemoteName(name = "Epic.Clinical.UnifiedCommunications.SecureChat.LoadChatConfiguration.Request")
public static final class Request
  implements Serializable
{}

/*
 * Response wrapper holding one LoadChatConfiguration.ChatConfiguration, set and read through a
 * single accessor pair.
 */
@RemoteName(name = "Epic.Clinical.UnifiedCommunications.SecureChat.LoadChatConfiguration.Response")
public static final class Response
  implements Serializable
{
  /**
   * Null until setChatConfiguration is called, so readers should expect null when nothing was
   * assigned.
   */
  private ChatConfiguration _chatConfiguration;
  
  public ChatConfiguration getChatConfiguration()
  {
    return _chatConfiguration;
  }
  
  public void setChatConfiguration(ChatConfiguration chatConfiguration)
  {
    _chatConfiguration = chatConfiguration;
  }
}

/*
 * Holds the chat settings returned inside LoadChatConfiguration.Response: a list of allowed high
 * MessagePriority values, a templates flag and two description strings, each stored and returned
 * as given.
 */
@RemoteName(name = "Epic.Clinical.UnifiedCommunications.SecureChat.ChatConfiguration")
public static final class ChatConfiguration
  implements Serializable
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
}
