/*
 * Request payload holding a single phone number string; it is serializable and carries a
 * RemoteName that pairs it with GetPhoneNumberLink$Response.
 */
package com.brivitra.clinical.securechat.services;

import com.brivitra.communication.annotations.RemoteName;

import java.io.Serializable;

@RemoteName(name = "Epic.Mobile.SecureChat.GetPhoneNumberLink.Request")
public final class GetPhoneNumberLink$Request
  implements Serializable
{
  private String _phoneNumber;
  
  public String getPhoneNumber()
  {
    return _phoneNumber;
  }
  
  public void setPhoneNumber(String phoneNumber)
  {
    _phoneNumber = phoneNumber;
  }
}
