/*
 * Holds a request with a single RxMessage, a list of them and a State, using only plain getters
 * and setters.
 */
package com.brivitra.clinical.mar.services;

import com.brivitra.clinical.model.mar.RxMessage;
import com.brivitra.clinical.model.mar.State;

import com.brivitra.communication.transport.TransportType;

import java.util.ArrayList;

@TransportType(transportName = "SendRxMessageRequest")
public class SendRxMessage$Request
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
