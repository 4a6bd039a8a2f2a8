/*
 * Serializable per-user entry for one message, holding a user key, whether the message was read, a
 * time stamp and that user's AvailabilityInfo, all set and read through plain accessors.
 */
package com.brivitra.clinical.securechat.services;

import com.brivitra.communication.annotations.RemoteName;
import com.brivitra.haiku.android.availability.command.AvailabilityInfo;

import java.io.Serializable;
import java.util.Date;

@RemoteName(name = "Epic.Mobile.SecureChat.MessageReadHistory")
public final class LoadReadInformation$MessageReadHistory
  implements Serializable
{
  private AvailabilityInfo _availabilityInfo;
  /**
   * False by default; _timeStamp is a separate field, so a false flag can sit beside a non-null
   * time.
   */
  private boolean _messageRead;
  private Date _timeStamp;
  private String _userKey;
  
  public AvailabilityInfo getAvailabilityInfo()
  {
    return _availabilityInfo;
  }
  
  public boolean getMessageRead()
  {
    return _messageRead;
  }
  
  public Date getTimeStamp()
  {
    return _timeStamp;
  }
  
  public String getUserKey()
  {
    return _userKey;
  }
  
  public void setAvailabilityInfo(AvailabilityInfo availabilityInfo)
  {
    _availabilityInfo = availabilityInfo;
  }
  
  public void setMessageRead(boolean messageRead)
  {
    _messageRead = messageRead;
  }
  
  public void setTimeStamp(Date timeStamp)
  {
    _timeStamp = timeStamp;
  }
  
  public void setUserKey(String userKey)
  {
    _userKey = userKey;
  }
}
