/*
 * Checks an immunization NDC with the server and defines the request and response shapes.
 * validateImmunizationNdc builds a command from the two nested classes and fills the request it
 * holds with the State, NDC code, CSN flag, lot number and erx ID. It sets RetainOwner, adds
 * SuppressConnectionErrors only when asked, names the request for tracking and starts it. The
 * result goes to the callback passed in, not to the owner's events. The response holds validity
 * and product data with the usual null and false defaults.
 */
package com.brivitra.clinical.mar.services;

import com.brivitra.clinical.model.mar.State;
import com.brivitra.communication.CallContext;
import com.brivitra.communication.Command;
import com.brivitra.communication.Connection;
import com.brivitra.communication.ConnectionOption;
import com.brivitra.communication.ServiceCallback;

import app.messages.LegacyServerCommand;
import app.messages.ServiceRequestTracker;
import com.brivitra.communication.transport.TransportType;

public class ValidateImmunizationNdc
{
  /**
   * The boolean ndcCsn is stored through setIsNDCCSN; suppressErrors goes to no request field and
   * only controls which connection options are set.
   */
  public static <Z extends CallContext> void validateImmunizationNdc(
    Connection epicConnection, State state, String ndcCode, boolean ndcCsn,
    String lotNumber, String erxId, boolean suppressErrors, Z owner,
    ServiceCallback<Request, Response, Z> callback)
  {
    Command<Request, Response> command =
      new LegacyServerCommand<>(epicConnection, "urn:epicsystems-com:EpicOnHand.2014.Services.Rover.MAR.ValidateImmunizationNDC",
        Request.class, Response.class);

    Request request = command.getRequest();
    request.setState(state);
    request.setNDCCode(ndcCode);
    request.setIsNDCCSN(ndcCsn);
    request.setLotNumber(lotNumber);
    request.setErxId(erxId);
    // RetainOwner is always set; when suppressErrors is true, setOptions is called a second time
    // with SuppressConnectionErrors.
    command.setOptions(ConnectionOption.RetainOwner);

    if (suppressErrors)
    {
      command.setOptions(ConnectionOption.SuppressConnectionErrors);
    }

    // The tracking name matches the transport name MARValidateImmunizationNDCRequest.
    ServiceRequestTracker.of(command).setRequestName("MARValidateImmunizationNDCRequest");
    // Options and tracking are set first, because the command starts here.
    command.beginExecute(owner, callback);
  }

  @TransportType(transportName = "MARValidateImmunizationNDCRequest")
  public static class Request
  {
    private String _erxId;
    private boolean _isNDCCSN;
    private String _lotNumber;
    private String _NDCCode;
    private State _state;

    public String getErxId()
    {
      return _erxId;
    }

    public boolean getIsNDCCSN()
    {
      return _isNDCCSN;
    }

    public String getLotNumber()
    {
      return _lotNumber;
    }

    public String getNDCCode()
    {
      return _NDCCode;
    }

    public State getState()
    {
      return _state;
    }

    public void setErxId(String erxId)
    {
      _erxId = erxId;
    }

    public void setIsNDCCSN(boolean isNDCCSN)
    {
      _isNDCCSN = isNDCCSN;
    }

    public void setLotNumber(String lotNumber)
    {
      _lotNumber = lotNumber;
    }

    public void setNDCCode(String NDCCode)
    {
      _NDCCode = NDCCode;
    }

    public void setState(State state)
    {
      _state = state;
    }
  }

  @TransportType(transportName = "MARValidateImmunizationNDCResponse")
  public static class Response
  {
    private String _dispensedProduct;
    /**
     * The getter is named getIsLotNumberRejectedCNR while the setter is setLotNumberIsRejectedCNR;
     * any change has to keep both pointing at this field.
     */
    private boolean _lotNumberIsRejectedCNR;
    private String _manufacturer;
    /**
     * The response carries its own NDC code, separate from the one in the request.
     */
    private String _NDCCode;
    private String _NDCInternalID;
    /**
     * A primitive, so a response that never sets it reads as not valid.
     */
    private boolean _validNDC;

    public String getDispensedProduct()
    {
      return _dispensedProduct;
    }

    public boolean getIsLotNumberRejectedCNR()
    {
      return _lotNumberIsRejectedCNR;
    }

    public String getManufacturer()
    {
      return _manufacturer;
    }

    public String getNDCCode()
    {
      return _NDCCode;
    }

    public String getNDCInternalID()
    {
      return _NDCInternalID;
    }

    public boolean getValidNDC()
    {
      return _validNDC;
    }

    public void setDispensedProduct(String dispensedProduct)
    {
      _dispensedProduct = dispensedProduct;
    }

    public void setLotNumberIsRejectedCNR(boolean lotNumberIsRejectedCNR)
    {
      _lotNumberIsRejectedCNR = lotNumberIsRejectedCNR;
    }

    public void setManufacturer(String manufacturer)
    {
      _manufacturer = manufacturer;
    }

    public void setNDCCode(String NDCCode)
    {
      _NDCCode = NDCCode;
    }

    public void setNDCInternalID(String NDCInternalID)
    {
      _NDCInternalID = NDCInternalID;
    }

    public void setValidNDC(boolean validNDC)
    {
      _validNDC = validNDC;
    }
  }
}
