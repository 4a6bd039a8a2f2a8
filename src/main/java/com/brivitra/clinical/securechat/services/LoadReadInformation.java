/*
 * The LoadReadInformation service's messages (Request, Response, MessageReadHistory), one class holding them.
 */
package com.brivitra.clinical.securechat.services;

import com.brivitra.communication.annotations.RemoteName;
import java.io.Serializable;
import java.util.ArrayList;
import com.brivitra.haiku.android.availability.command.AvailabilityInfo;
import java.util.Date;

public final class LoadReadInformation {
/*
 * Request payload that identifies one message by a conversation ID and a message key, the same
 * pair that LinkMediaToChart$Request uses.
 */
@RemoteName(name = "Epic.Mobile.SecureChat.LoadReadInformation.Request")
public static final class Request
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

/*
 * Response payload holding a Message, a list of LoadReadInformation.MessageReadHistory entries, an
 * error message and an integer status.
 */
@RemoteName(name = "Epic.Mobile.SecureChat.LoadReadInformation.Response")
public static final class Response
  implements Serializable
{
  private String _errorMessage;
  private Message _message;
  /**
   * The field is named _messageReadHistory but its accessors are getReadInformation and
   * setReadInformation, so a search by field name misses the callers.
   */
  private ArrayList<MessageReadHistory> _messageReadHistory;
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
  public ArrayList<MessageReadHistory> getReadInformation()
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
  
  public void setReadInformation(ArrayList<MessageReadHistory> readInformation)
  {
    _messageReadHistory = readInformation;
  }
  
  public void setStatus(int status)
  {
    _status = status;
  }
}

/*
 * Serializable per-user entry for one message, holding a user key, whether the message was read, a
 * time stamp and that user's AvailabilityInfo, all set and read through plain accessors.
 */
@RemoteName(name = "Epic.Mobile.SecureChat.MessageReadHistory")
public static final class MessageReadHistory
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
}
