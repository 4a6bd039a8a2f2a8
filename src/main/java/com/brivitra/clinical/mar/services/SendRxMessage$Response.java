/*
 * Holds a response with one result string, which stays null until set.
 */
package com.brivitra.clinical.mar.services;

import com.brivitra.communication.transport.TransportType;

@TransportType(transportName = "SendRxMessageResponse")
public class SendRxMessage$Response
{
  private String _messageResult;

  public String getMessageResult()
  {
    return _messageResult;
  }

  public void setMessageResult(String messageResult)
  {
    _messageResult = messageResult;
  }
}
