/*
 * Serializable record of three values (a user key, a last-read key and a receipt time), each set
 * and returned as given.
 */
package com.brivitra.clinical.securechat.services;

import com.brivitra.communication.annotations.RemoteName;

import java.io.Serializable;
import java.util.Date;

@RemoteName(name = "Epic.Mobile.SecureChat.ReadReceipt")
public final class LoadMessages$ReadReceipt
  implements Serializable
{
  private String _lastReadKey;
  /**
   * The Date is held by reference, not copied, so changing the passed Date later also changes this
   * receipt's time.
   */
  private Date _readReceiptTime;
  private String _userKey;
  
  public String getLastReadKey()
  {
    return _lastReadKey;
  }
  
  public Date getReadReceiptTime()
  {
    return _readReceiptTime;
  }
  
  public String getUserKey()
  {
    return _userKey;
  }
  
  public void setLastReadKey(String lastReadKey)
  {
    _lastReadKey = lastReadKey;
  }
  
  public void setReadReceiptTime(Date readReceiptTime)
  {
    _readReceiptTime = readReceiptTime;
  }
  
  public void setUserKey(String userKey)
  {
    _userKey = userKey;
  }
}
