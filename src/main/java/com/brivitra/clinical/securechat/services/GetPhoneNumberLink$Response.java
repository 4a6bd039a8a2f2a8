/*
 * Response payload for the phone-number request, holding a contact item, an error message and an
 * integer status as plain fields with no checks.
 */
package com.brivitra.clinical.securechat.services;

import com.brivitra.communication.annotations.RemoteName;
import com.brivitra.haiku.android.profile.command.LoadUserProfile$ContactItem;

import java.io.Serializable;

@RemoteName(name = "Epic.Mobile.SecureChat.GetPhoneNumberLink.Response")
public final class GetPhoneNumberLink$Response
  implements Serializable
{
  private LoadUserProfile$ContactItem _contactItem;
  private String _errorMessage;
  /**
   * Stays 0 until setStatus is called, because int fields default to zero; nothing in this class
   * gives meaning to any value.
   */
  private int _status;
  
  public LoadUserProfile$ContactItem getContactItem()
  {
    return _contactItem;
  }
  
  public String getErrorMessage()
  {
    return _errorMessage;
  }
  
  public int getStatus()
  {
    return _status;
  }
  
  public void setContactItem(LoadUserProfile$ContactItem contactItem)
  {
    _contactItem = contactItem;
  }
  
  public void setErrorMessage(String errorMessage)
  {
    _errorMessage = errorMessage;
  }
  
  public void setStatus(int status)
  {
    _status = status;
  }
}
