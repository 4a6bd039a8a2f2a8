/*
 * Sends a pre-save check to the server and defines the request and response shapes it uses.
 * sendPreSaveCheck builds a command from the two nested classes and takes the request the command
 * holds. It fills that request from its parameters, names it for tracking, turns on suppression of
 * connection errors and starts it. The method returns at once, and the result reaches the owner
 * through the command's events rather than through a callback. The response starts with empty
 * lists, so its list getters give non-null values unless a setter stores null.
 */
package com.brivitra.clinical.mar.services;

import com.brivitra.clinical.model.AlertTemplate;
import com.brivitra.clinical.model.Settings;
import com.brivitra.clinical.model.interactions.RxAlertsService;
import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.Medication;
import com.brivitra.clinical.model.mar.PatientSettings;
import com.brivitra.clinical.model.mar.State;
import com.brivitra.communication.CallContext;
import com.brivitra.communication.Command;
import com.brivitra.communication.Connection;
import com.brivitra.communication.ConnectionOption;

import app.messages.LegacyServerCommand;
import app.messages.ServiceRequestTracker;
import com.brivitra.communication.transport.TransportType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PreSaveCheck
{
  /**
   * Some parameters take other names on the request: dualSignUserID goes to the dual-sign external
   * ID, overrideScanAlert goes to the patient scan alert ID, and existingMeds goes to meds. Keep
   * this mapping when adding parameters.
   */
  public static <Z extends CallContext> void sendPreSaveCheck(Connection epicConnection, boolean isFromTimeout,
    boolean isMedRoomValidate, String dualSignUserID, String overrideScanAlert, String userName,
    Settings fsSettings, PatientSettings marSettings, State state, RxAlertsService alertsService,
    List<Admin> saveAdmins, Map<String, Medication> existingMeds,
    List<Admin> admins, Z owner)
  {
    // The command gets the Request and Response classes rather than instances, so the request
    // filled below comes from getRequest instead of being built here.
    Command<Request, Response> command = new LegacyServerCommand<>(epicConnection,
      "urn:epicsystems-com:EpicOnHand.2014.Services.Rover.MAR.PreSaveCheck", Request.class, Response.class);

    Request request = command.getRequest();
    request.setFromTimeout(isFromTimeout);
    request.setMedRoomValidate(isMedRoomValidate);
    request.setDualSignUserExternalID(dualSignUserID);
    request.setPatientScanAlertID(overrideScanAlert);
    request.setUserName(userName);
    request.setFsSettings(fsSettings);
    request.setMarSettings(marSettings);
    request.setState(state);
    request.setAlertsService(alertsService);
    // saveAdmins and admins are two separate lists; both are stored as given, with no check that
    // one is part of the other.
    request.setSaveAdmins(saveAdmins);
    request.setAdmins(admins);
    request.setMeds(existingMeds);

    // The tracking name is not the transport name MARPreSaveCheckRequest; both are plain strings
    // and renaming one does not change the other.
    ServiceRequestTracker.of(command).setRequestName("PreSaveCheckRequest");

    // The options must be set before the command starts, since beginExecuteWithEvents is the last
    // step.
    command.setOptions(ConnectionOption.SuppressConnectionErrors);
    command.beginExecuteWithEvents(owner);
  }

  /**
   * Request is a wrapper request containing data for all actions being checked on.
   */
  @TransportType(transportName = "MARPreSaveCheckRequest")
  public static class Request
  {
    private List<Admin> _admins;
    private RxAlertsService _alertsService;
    private String _dualSignUserExternalID;
    private boolean _fromTimeout;
    private Settings _fsSettings;
    private PatientSettings _marSettings;
    private boolean _medRoomValidate;
    private Map<String, Medication> _meds;
    private String _patientScanAlertID;
    private List<Admin> _saveAdmins;
    private State _state;
    private String _userName;

    public List<Admin> getAdmins()
    {
      return _admins;
    }

    public RxAlertsService getAlertsService()
    {
      return _alertsService;
    }

    public String getDualSignUserExternalID()
    {
      return _dualSignUserExternalID;
    }

    public boolean getFromTimeout()
    {
      return _fromTimeout;
    }

    public Settings getFsSettings()
    {
      return _fsSettings;
    }

    public PatientSettings getMarSettings()
    {
      return _marSettings;
    }

    public boolean getMedRoomValidate()
    {
      return _medRoomValidate;
    }

    public Map<String, Medication> getMeds()
    {
      return _meds;
    }

    public String getPatientScanAlertID()
    {
      return _patientScanAlertID;
    }

    public List<Admin> getSaveAdmins()
    {
      return _saveAdmins;
    }

    public State getState()
    {
      return _state;
    }

    public String getUserName()
    {
      return _userName;
    }

    public void setAdmins(List<Admin> admins) { _admins = admins; }

    public void setAlertsService(RxAlertsService alertsService) { _alertsService = alertsService; }

    public void setDualSignUserExternalID(String userExtID) { _dualSignUserExternalID = userExtID; }

    public void setFromTimeout(boolean fromTimeout) { _fromTimeout = fromTimeout; }

    public void setFsSettings(Settings fsSettings) { _fsSettings = fsSettings; }

    public void setMarSettings(PatientSettings marSettings) { _marSettings = marSettings; }

    public void setMedRoomValidate(boolean medRoomValidate) { _medRoomValidate = medRoomValidate; }

    public void setMeds(Map<String, Medication> meds) { _meds = meds; }

    public void setPatientScanAlertID(String alertID) { _patientScanAlertID = alertID; }

    public void setSaveAdmins(List<Admin> saveAdmins) { _saveAdmins = saveAdmins; }

    public void setState(State state) { _state = state; }

    public void setUserName(String userName) { _userName = userName; }

  }

  /**
   * Response is a wrapper response containing data for all actions being checked on.
   */

  @TransportType(transportName = "MARPreSaveCheckResponse")
  public static class Response implements Serializable
  {
    /**
     * Starting the three lists empty means a response that never gets its lists set still returns
     * empty lists, not null.
     */
    private ArrayList<AlertTemplate> _alerts = new ArrayList<>();
    private ArrayList<String> _bpaAlerts = new ArrayList<>();
    /**
     * Unlike the lists, the HTML string has no initializer and stays null until set.
     */
    private String _bpaHTML;
    private ArrayList<Admin> _saveAdmins = new ArrayList<>();

    /**
     * Returns the same ArrayList as a List, so a caller changing it changes this response.
     */
    public List<AlertTemplate> getAlerts()
    {
      return _alerts;
    }

    public ArrayList<String> getBpaAlerts()
    {
      return _bpaAlerts;
    }

    public String getBpaHTML()
    {
      return _bpaHTML;
    }

    public ArrayList<Admin> getSaveAdmins() {return _saveAdmins;}

    public void setAlerts(ArrayList<AlertTemplate> alerts) { _alerts = alerts; }

    public void setBpaAlerts(ArrayList<String> alerts) { _bpaAlerts = alerts; }

    public void setBpaHTML(String bpaHtml) { _bpaHTML = bpaHtml; }

    public void setSaveAdmins(ArrayList<Admin> saveAdmins) { _saveAdmins = saveAdmins; }

  }

}
