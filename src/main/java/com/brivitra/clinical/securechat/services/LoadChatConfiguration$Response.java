/*
 * Response wrapper holding one LoadChatConfiguration$ChatConfiguration, set and read through a
 * single accessor pair.
 */
package com.brivitra.clinical.securechat.services;

import com.brivitra.communication.annotations.RemoteName;

import java.io.Serializable;

@RemoteName(name = "Epic.Clinical.UnifiedCommunications.SecureChat.LoadChatConfiguration.Response")
public final class LoadChatConfiguration$Response
  implements Serializable
{
  /**
   * Null until setChatConfiguration is called, so readers should expect null when nothing was
   * assigned.
   */
  private LoadChatConfiguration$ChatConfiguration _chatConfiguration;
  
  public LoadChatConfiguration$ChatConfiguration getChatConfiguration()
  {
    return _chatConfiguration;
  }
  
  public void setChatConfiguration(LoadChatConfiguration$ChatConfiguration chatConfiguration)
  {
    _chatConfiguration = chatConfiguration;
  }
}
