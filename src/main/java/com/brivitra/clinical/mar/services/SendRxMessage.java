/*
 * The SendRxMessage service's messages (Request, Response), one class holding them.
 */
package com.brivitra.clinical.mar.services;

import com.brivitra.clinical.model.mar.RxMessage;
import com.brivitra.clinical.model.mar.State;
import com.brivitra.communication.transport.TransportType;
import java.util.ArrayList;

public final class SendRxMessage {
/*
 * Holds a request with a single RxMessage, a list of them and a State, using only plain getters
 * and setters.
 */
@TransportType(transportName = "SendRxMessageRequest")
public static class Request
{
  private RxMessage _message;
  /**
   * The single message and the list are set apart from each other, and nothing here requires one,
   * both or keeps them in step.
   */
  private ArrayList<RxMessage> _messages;
  private State _state;

  public RxMessage getMessage()
  {
    return _message;
  }

  public ArrayList<RxMessage> getMessages()
  {
    return _messages;
  }

  public State getState()
  {
    return _state;
  }

  public void setMessage(RxMessage message)
  {
    _message = message;
  }

  public void setMessages(ArrayList<RxMessage> messages)
  {
    _messages = messages;
  }

  public void setState(State state)
  {
    _state = state;
  }
}

/*
 * Holds a response with one result string, which stays null until set.
 */
@TransportType(transportName = "SendRxMessageResponse")
public static class Response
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
}
