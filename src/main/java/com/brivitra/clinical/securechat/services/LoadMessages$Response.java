/*
 * Response payload for a message load. It holds message lists, participants and groups as ChatUser
 * lists, read receipts, an optional patient header, feature flags, and a status with an error
 * message. Every field is plain storage with no cross-checks, and the flags are independent
 * booleans that all default to false.
 */
package com.brivitra.clinical.securechat.services;

import com.brivitra.communication.annotations.RemoteName;
import com.brivitra.haiku.android.availability.command.ChatUser;

import java.io.Serializable;
import java.util.ArrayList;

@RemoteName(name = "Epic.Mobile.SecureChat.LoadMessages.Response")
public final class LoadMessages$Response
  implements Serializable
{
  private String _errorMessage;
  /**
   * Groups and participants are separate ChatUser lists with their own setters; setting one never
   * changes the other.
   */
  private ArrayList<ChatUser> _groups;
  private boolean _isImageMessagingEnabled;
  private boolean _isSendExistingImagesEnabled;
  private boolean _isVoipDefined;
  /**
   * _messages and _theNewMessages are also independent lists, each null until its own setter runs.
   */
  private ArrayList<Message> _messages;
  private ArrayList<ChatUser> _participants;
  /**
   * Null unless setPatient is called; nothing in this class links it to the patient header flag on
   * LoadMessages$Request.
   */
  private LoadMessages$ChatPatient _patient;
  /**
   * Defaults to false and is stored apart from _patient, so a response can hold either one without
   * the other.
   */
  private boolean _patientNeedsBreakTheGlass;
  private ArrayList<LoadMessages$ReadReceipt> _readReceipts;
  /**
   * Zero until setStatus runs; this class gives no meaning to any value.
   */
  private int _status;
  private ArrayList<Message> _theNewMessages;
  
  public String getErrorMessage()
  {
    return _errorMessage;
  }
  
  public ArrayList<ChatUser> getGroups()
  {
    return _groups;
  }
  
  public boolean getIsImageMessagingEnabled()
  {
    return _isImageMessagingEnabled;
  }
  
  public boolean getIsSendExistingImagesEnabled()
  {
    return _isSendExistingImagesEnabled;
  }
  
  public boolean getIsVoipDefined()
  {
    return _isVoipDefined;
  }
  
  public ArrayList<Message> getMessages()
  {
    return _messages;
  }
  
  public ArrayList<ChatUser> getParticipants()
  {
    return _participants;
  }
  
  public LoadMessages$ChatPatient getPatient()
  {
    return _patient;
  }
  
  public boolean getPatientNeedsBreakTheGlass()
  {
    return _patientNeedsBreakTheGlass;
  }
  
  public ArrayList<LoadMessages$ReadReceipt> getReadReceipts()
  {
    return _readReceipts;
  }
  
  public int getStatus()
  {
    return _status;
  }
  
  public ArrayList<Message> getTheNewMessages()
  {
    return _theNewMessages;
  }
  
  public void setErrorMessage(String errorMessage)
  {
    _errorMessage = errorMessage;
  }
  
  public void setGroups(ArrayList<ChatUser> groups)
  {
    _groups = groups;
  }
  
  public void setIsImageMessagingEnabled(boolean isImageMessagingEnabled)
  {
    _isImageMessagingEnabled = isImageMessagingEnabled;
  }
  
  public void setIsSendExistingImagesEnabled(boolean isSendExistingImagesEnabled)
  {
    _isSendExistingImagesEnabled = isSendExistingImagesEnabled;
  }
  
  public void setIsVoipDefined(boolean isVoipDefined)
  {
    _isVoipDefined = isVoipDefined;
  }
  
  public void setMessages(ArrayList<Message> messages)
  {
    _messages = messages;
  }
  
  public void setParticipants(ArrayList<ChatUser> participants)
  {
    _participants = participants;
  }
  
  public void setPatient(LoadMessages$ChatPatient patient)
  {
    _patient = patient;
  }
  
  public void setPatientNeedsBreakTheGlass(boolean patientNeedsBreakTheGlass)
  {
    _patientNeedsBreakTheGlass = patientNeedsBreakTheGlass;
  }
  
  public void setReadReceipts(ArrayList<LoadMessages$ReadReceipt> readReceipts)
  {
    _readReceipts = readReceipts;
  }
  
  public void setStatus(int status)
  {
    _status = status;
  }
  
  public void setTheNewMessages(ArrayList<Message> theNewMessages)
  {
    _theNewMessages = theNewMessages;
  }
}
