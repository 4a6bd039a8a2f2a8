/*
 * Starts a remote template load for a fragment and defines the Request and Response payloads it
 * uses. loadMessageTemplates builds a Request, adds the patient ID when it has content, and
 * creates a Command from the fragment's connection, the command name, the request and the Response
 * class. The method never reads a result itself; it hands the fragment to beginExecuteWithEvents
 * and returns.
 */
package com.brivitra.clinical.securechat.services;

import com.brivitra.communication.Command;
import com.brivitra.communication.annotations.RemoteName;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;
import com.brivitra.haiku.android.text.TextHelper;

import java.io.Serializable;
import java.util.ArrayList;

public final class LoadMessageTemplates
{
  public static void loadMessageTemplates(String patientId, BaseFragment fragment)
  {
    // Templates are only requested over an authenticated connection
    if ((fragment.getEpicConnection() != null) && (fragment.getEpicConnection().isConnectionAuthenticated()))
    {
      LoadMessageTemplates.Request request = new LoadMessageTemplates.Request();
      // When TextHelper reports patientId as empty or blank, the field is left unset, so the
      // request names no patient.
      if (!TextHelper.isEmptyOrBlank(patientId, true)) {
        request.setPatientID(patientId);
      }
      // Reached only when the connection check passes; otherwise no Command is built and the
      // caller gets no signal.
      new Command<>(fragment.getEpicConnection(), "Epic.Clinical.UnifiedCommunications.SecureChat.LoadMessageTemplates", request, LoadMessageTemplates.Response.class).beginExecuteWithEvents(fragment);
    }
  }
  
  @RemoteName(name="Epic.Clinical.UnifiedCommunications.SecureChat.LoadMessageTemplates.Response")
  public static final class Response
    implements Serializable
  {
    private ArrayList<ChatMessageTemplate> _messageTemplates;
    
    public ArrayList<ChatMessageTemplate> getMessageTemplates()
    {
      return _messageTemplates;
    }
    
    public void setMessageTemplates(ArrayList<ChatMessageTemplate> messageTemplates)
    {
      _messageTemplates = messageTemplates;
    }
  }
  
  @RemoteName(name="Epic.Clinical.UnifiedCommunications.SecureChat.LoadMessageTemplates.Request")
  public static final class Request
    implements Serializable
  {
    /**
     * loadMessageTemplates never sets this, so requests built there carry it as null.
     */
    private String _patientDAT;
    private String _patientID;
    
    public String getPatientDAT()
    {
      return _patientDAT;
    }
    
    public String getPatientID()
    {
      return _patientID;
    }
    
    public void setPatientDAT(String patientDAT)
    {
      _patientDAT = patientDAT;
    }
    
    public void setPatientID(String patientID)
    {
      _patientID = patientID;
    }
  }
}
