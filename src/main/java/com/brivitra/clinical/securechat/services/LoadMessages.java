/*
 * The LoadMessages service's messages (Request, Response, ChatPatient, ReadReceipt), one class holding them.
 */
package com.brivitra.clinical.securechat.services;

import com.brivitra.communication.annotations.RemoteName;
import java.io.Serializable;
import com.brivitra.haiku.android.availability.command.ChatUser;
import java.util.ArrayList;
import java.util.Date;

public final class LoadMessages {
/*
 * Request payload selecting messages from one conversation, holding a conversation ID, a count,
 * start and end key strings, and a flag for the patient header.
 */
@RemoteName(name = "Epic.Mobile.SecureChat.LoadMessages.Request")
public static final class Request
  implements Serializable
{
  private String _conversationID;
  /**
   * Zero unless set; nothing here checks its bounds or sign.
   */
  private int _count;
  private String _endKey;
  /**
   * False by default, so the header is asked for only when setPatientHeaderRequested(true) is
   * called.
   */
  private boolean _patientHeaderRequested;
  private String _startKey;
  
  public String getConversationID()
  {
    return _conversationID;
  }
  
  public int getCount()
  {
    return _count;
  }
  
  public String getEndKey()
  {
    return _endKey;
  }
  
  public boolean getPatientHeaderRequested()
  {
    return _patientHeaderRequested;
  }
  
  public String getStartKey()
  {
    return _startKey;
  }
  
  public void setConversationID(String conversationID)
  {
    _conversationID = conversationID;
  }
  
  public void setCount(int count)
  {
    _count = count;
  }
  
  public void setEndKey(String endKey)
  {
    _endKey = endKey;
  }
  
  public void setPatientHeaderRequested(boolean patientHeaderRequested)
  {
    _patientHeaderRequested = patientHeaderRequested;
  }
  
  public void setStartKey(String startKey)
  {
    _startKey = startKey;
  }
}

/*
 * Response payload for a message load. It holds message lists, participants and groups as ChatUser
 * lists, read receipts, an optional patient header, feature flags, and a status with an error
 * message. Every field is plain storage with no cross-checks, and the flags are independent
 * booleans that all default to false.
 */
@RemoteName(name = "Epic.Mobile.SecureChat.LoadMessages.Response")
public static final class Response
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
   * Request.
   */
  private ChatPatient _patient;
  /**
   * Defaults to false and is stored apart from _patient, so a response can hold either one without
   * the other.
   */
  private boolean _patientNeedsBreakTheGlass;
  private ArrayList<ReadReceipt> _readReceipts;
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
  
  public ChatPatient getPatient()
  {
    return _patient;
  }
  
  public boolean getPatientNeedsBreakTheGlass()
  {
    return _patientNeedsBreakTheGlass;
  }
  
  public ArrayList<ReadReceipt> getReadReceipts()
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
  
  public void setPatient(ChatPatient patient)
  {
    _patient = patient;
  }
  
  public void setPatientNeedsBreakTheGlass(boolean patientNeedsBreakTheGlass)
  {
    _patientNeedsBreakTheGlass = patientNeedsBreakTheGlass;
  }
  
  public void setReadReceipts(ArrayList<ReadReceipt> readReceipts)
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

/*
 * Serializable holder of patient header details for a chat: identifiers, name, demographics,
 * location, care provider, primary diagnosis and two tooltip strings. Every field is a String
 * stored and returned as given, so any formatting or emptiness is whatever the setter received.
 */
@RemoteName(name = "Epic.Mobile.SecureChat.Patient")
public static final class ChatPatient
  implements Serializable
{
  /**
   * The field is spelled _MRN, its accessors are getMRN and setMRN, and the setter's parameter is
   * the lower-case mrn.
   */
  private String _MRN;
  private String _careProvider;
  private String _demographics;
  private String _location;
  private String _name;
  private String _patientID;
  private String _primaryDx;
  /**
   * _toolTip and _tooltipTitle differ in the capitalisation of "tip", and their accessors keep the
   * same spelling: getToolTip versus getTooltipTitle.
   */
  private String _toolTip;
  private String _tooltipTitle;
  
  public String getCareProvider()
  {
    return _careProvider;
  }
  
  public String getDemographics()
  {
    return _demographics;
  }
  
  public String getLocation()
  {
    return _location;
  }
  
  public String getMRN()
  {
    return _MRN;
  }
  
  public String getName()
  {
    return _name;
  }
  
  public String getPatientID()
  {
    return _patientID;
  }
  
  public String getPrimaryDx()
  {
    return _primaryDx;
  }
  
  public String getToolTip()
  {
    return _toolTip;
  }
  
  public String getTooltipTitle()
  {
    return _tooltipTitle;
  }
  
  public void setCareProvider(String careProvider)
  {
    _careProvider = careProvider;
  }
  
  public void setDemographics(String demographics)
  {
    _demographics = demographics;
  }
  
  public void setLocation(String location)
  {
    _location = location;
  }
  
  public void setMRN(String mrn)
  {
    _MRN = mrn;
  }
  
  public void setName(String name)
  {
    _name = name;
  }
  
  public void setPatientID(String patientID)
  {
    _patientID = patientID;
  }
  
  public void setPrimaryDx(String primaryDx)
  {
    _primaryDx = primaryDx;
  }
  
  public void setToolTip(String toolTip)
  {
    _toolTip = toolTip;
  }
  
  public void setTooltipTitle(String tooltipTitle)
  {
    _tooltipTitle = tooltipTitle;
  }
}

/*
 * Serializable record of three values (a user key, a last-read key and a receipt time), each set
 * and returned as given.
 */
@RemoteName(name = "Epic.Mobile.SecureChat.ReadReceipt")
public static final class ReadReceipt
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
}
