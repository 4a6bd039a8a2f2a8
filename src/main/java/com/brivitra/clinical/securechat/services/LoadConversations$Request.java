/*
 * Request payload with a start Date, an end Date and an integer count, held as plain fields.
 */
package com.brivitra.clinical.securechat.services;

import com.brivitra.communication.annotations.RemoteName;

import java.io.Serializable;
import java.util.Date;

@RemoteName(name = "Epic.Mobile.SecureChat.LoadConversations.Request")
public final class LoadConversations$Request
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
