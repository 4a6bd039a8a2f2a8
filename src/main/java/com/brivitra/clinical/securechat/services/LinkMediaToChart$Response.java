/*
 * Response payload carrying a Message, an error message string and an integer status, each held as
 * set with no validation or defaulting beyond Java's null and zero.
 */
package com.brivitra.clinical.securechat.services;

import com.brivitra.communication.annotations.RemoteName;

import java.io.Serializable;

@RemoteName(name = "Epic.Mobile.SecureChat.LinkMediaToChart.Response")
public final class LinkMediaToChart$Response
  implements Serializable
{
  private String _errorMessage;
  /**
   * Null until setMessage is called.
   */
  private Message _message;
  private int _status;
  
  public String getErrorMessage()
  {
    return _errorMessage;
  }
  
  public Message getMessage()
  {
    return _message;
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
  
  public void setStatus(int status)
  {
    _status = status;
  }
}
