/*
 * Sends a verification request made of a list of medications, a State and a dual-sign user's
 * external ID, and defines the request and response shapes. sendRnVerify builds a command from the
 * two nested classes, fills the request the command holds, names it for tracking and starts it.
 * The result comes back to the owner through the command's events. The response holds a single
 * result string.
 */
package com.brivitra.clinical.mar.services;

import com.brivitra.clinical.model.mar.Medication;
import com.brivitra.clinical.model.mar.State;
import com.brivitra.communication.CallContext;
import com.brivitra.communication.Command;
import com.brivitra.communication.Connection;

import app.messages.LegacyServerCommand;
import app.messages.ServiceRequestTracker;
import com.brivitra.communication.transport.TransportType;

import java.util.ArrayList;

public class RnVerify
{
  /**
   * No connection options are set, so connection errors are not suppressed here, unlike in
   * PreSaveCheck.
   */
  public static <Z extends CallContext> void sendRnVerify(Connection epicConnection, ArrayList<Medication> orders, State state, String dualUserIdExt, Z owner)
  {
    Command<Request, Response> command = new LegacyServerCommand<>(epicConnection, "urn:epicsystems-com:EpicOnHand.2014.Services.Rover.MAR.RNVerify", Request.class, Response.class);

    command.getRequest().setOrders(orders);
    command.getRequest().setDualUserIDExt(dualUserIdExt);
    command.getRequest().setState(state);

    // The tracking name here is the same as the request's transport name, MARRNVerifyRequest.
    ServiceRequestTracker.of(command).setRequestName("MARRNVerifyRequest");

    command.beginExecuteWithEvents(owner);
  }

  /**
   * Request is a wrapper request containing a list of medications, the dual sign user's external ID, and the current state of the patient
   */
  @TransportType(transportName = "MARRNVerifyRequest")
  public static class Request
  {
    private String _dualUserIDExt;
    /**
     * The setter stores the caller's list itself, so later changes to that list reach this
     * request.
     */
    private ArrayList<Medication> _orders;
    private State _state;

    public String getDualUserIDExt()
    {
      return _dualUserIDExt;
    }

    public ArrayList<Medication> getOrders()
    {
      return _orders;
    }

    public State getState()
    {
      return _state;
    }

    public void setDualUserIDExt(String dualUserIDExt)
    {
      _dualUserIDExt = dualUserIDExt;
    }

    public void setOrders(ArrayList<Medication> medications)
    {
      _orders = medications;
    }

    public void setState(State state)
    {
      _state = state;
    }
  }

  /**
   * Response is a wrapper response containing a string 'verifyResult' that details the result of the call
   */
  @TransportType(transportName = "MARRNVerifyResponse")
  public static class Response
  {
    /**
     * Null until the setter runs; readers must treat null as "no result sent".
     */
    private String _verifyResult;

    public String getVerifyResult()
    {
      return _verifyResult;
    }

    public void setVerifyResult(String verifyResult)
    {
      _verifyResult = verifyResult;
    }
  }
}
