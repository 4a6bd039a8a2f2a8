/*
 * The LoadConversations service's messages (Request, Response), one class holding them.
 */
package com.brivitra.clinical.securechat.services;

import com.brivitra.communication.annotations.RemoteName;
import java.io.Serializable;
import java.util.Date;
import com.brivitra.haiku.android.profile.command.MyProfileInfo;
import java.util.ArrayList;

public final class LoadConversations {
/*
 * Request payload with a start Date, an end Date and an integer count, held as plain fields.
 */
@RemoteName(name = "Epic.Mobile.SecureChat.LoadConversations.Request")
public static final class Request
  implements Serializable
{
  /**
   * Zero unless set; nothing here limits it to a positive value.
   */
  private int _count;
  /**
   * The Date reference is kept as passed, so later changes to that Date object show up in this
   * request.
   */
  private Date _endDateTime;
  private Date _startDateTime;
  
  public int getCount()
  {
    return _count;
  }
  
  public Date getEndDateTime()
  {
    return _endDateTime;
  }
  
  public Date getStartDateTime()
  {
    return _startDateTime;
  }
  
  public void setCount(int count)
  {
    _count = count;
  }
  
  public void setEndDateTime(Date endDateTime)
  {
    _endDateTime = endDateTime;
  }
  
  public void setStartDateTime(Date startDateTime)
  {
    _startDateTime = startDateTime;
  }
}

/*
 * Response payload for a conversation load, holding two conversation lists, the user's profile
 * info, an error message, an integer status and two chat-off flags. USER_NOT_LOCAL_STATUS_CODE
 * names one status value that a reader can compare getStatus() against. The lists and the profile
 * stay null until their setters run.
 */
@RemoteName(name = "Epic.Mobile.SecureChat.LoadConversations.Response")
public static final class Response
  implements Serializable
{
  /**
   * Because it is static and not final, it is one shared value for the whole process rather than a
   * compile-time constant, and each comparison reads whatever it holds at that moment.
   */
  public static int USER_NOT_LOCAL_STATUS_CODE = 5;
  private boolean _canTurnOffChat;
  private ArrayList<Conversation> _conversations;
  private String _errorMessage;
  private MyProfileInfo _myProfileInfo;
  private int _status;
  /**
   * Kept apart from _conversations; each list has its own setter, and filling one leaves the other
   * untouched.
   */
  private ArrayList<Conversation> _theNewConversations;
  /**
   * Independent of _canTurnOffChat; both default to false when unset.
   */
  private boolean _userHasChatTurnedOff;
  
  public boolean getCanTurnOffChat()
  {
    return _canTurnOffChat;
  }
  
  public ArrayList<Conversation> getConversations()
  {
    return _conversations;
  }
  
  public String getErrorMessage()
  {
    return _errorMessage;
  }
  
  public MyProfileInfo getMyProfileInfo()
  {
    return _myProfileInfo;
  }
  
  public int getStatus()
  {
    return _status;
  }
  
  public ArrayList<Conversation> getTheNewConversations()
  {
    return _theNewConversations;
  }
  
  public boolean getUserHasChatTurnedOff()
  {
    return _userHasChatTurnedOff;
  }
  
  public void setCanTurnOffChat(boolean canTurnOffChat)
  {
    _canTurnOffChat = canTurnOffChat;
  }
  
  public void setConversations(ArrayList<Conversation> conversations)
  {
    _conversations = conversations;
  }
  
  public void setErrorMessage(String errorMessage)
  {
    _errorMessage = errorMessage;
  }
  
  public void setMyProfileInfo(MyProfileInfo myProfileInfo)
  {
    _myProfileInfo = myProfileInfo;
  }
  
  public void setStatus(int status)
  {
    _status = status;
  }
  
  public void setTheNewConversations(ArrayList<Conversation> theNewConversations)
  {
    _theNewConversations = theNewConversations;
  }
  
  public void setUserHasChatTurnedOff(boolean userHasChatTurnedOff)
  {
    _userHasChatTurnedOff = userHasChatTurnedOff;
  }
}
}
