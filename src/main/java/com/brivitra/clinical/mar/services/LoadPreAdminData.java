/*
 * The LoadPreAdminData service's messages (Request, Response), one class holding them.
 */
package com.brivitra.clinical.mar.services;

import com.brivitra.clinical.model.mar.Admin;
import com.brivitra.clinical.model.mar.Medication;
import com.brivitra.clinical.model.mar.State;
import java.util.HashMap;
import java.util.List;
import com.brivitra.clinical.model.blood.GetInitialBloodState;
import com.brivitra.clinical.model.mar.AdminCheck;
import com.brivitra.clinical.model.mar.AdminFieldDefaults;
import com.brivitra.clinical.model.mar.ImmDefaults;
import com.brivitra.clinical.model.mar.LDALink;
import java.io.Serializable;
import java.util.ArrayList;

public final class LoadPreAdminData {
/*
 * Carries the inputs sent before an administration: the admin, the admins in the cart, the
 * medication and its linked medications, a scanned dose with its unit, a State and one flag. Every
 * field is a plain reference or primitive set by its setter. Nothing is copied or checked, so the
 * lists, maps and objects passed in stay shared with the caller.
 */
/**
 * Request is a wrapper request containing the information needed to load
 * the data used before an administration.
 */

@com.brivitra.communication.transport.TransportType(transportName = "LoadPreAdminDataRequest")
public static class Request
{
  private Admin _admin;
  /**
   * Goes over the wire as "SelectedAdmins", not under its Java name, because the getter and setter
   * carry the TransportProperty annotation.
   */
  private List<Admin> _adminsInCart;
  /**
   * The map is stored by reference, so entries the caller adds after the setter runs also appear
   * in this request.
   */
  private HashMap<String, Medication> _linkedMedications;
  private Medication _medication;
  private String _scannedDose;
  private String _scannedDoseUnit;
  private State _state;
  /**
   * A primitive that stays false unless its setter is called.
   */
  private boolean _useAdminDoseForCumulativeDoseChecking;

  public Admin getAdmin()
  {
    return _admin;
  }

  /**
   * This name has to match the one on setAdminsInCart, so that both accessors point at the same
   * transport property.
   */
  @app.legacy.service.messages.TransportProperty(transportName = "SelectedAdmins")
  public List<Admin> getAdminsInCart()
  {
    return _adminsInCart;
  }

  public HashMap<String, Medication> getLinkedMedications()
  {
    return _linkedMedications;
  }

  public Medication getMedication()
  {
    return _medication;
  }

  public String getScannedDose()
  {
    return _scannedDose;
  }

  public String getScannedDoseUnit()
  {
    return _scannedDoseUnit;
  }

  public State getState()
  {
    return _state;
  }

  public boolean getUseAdminDoseForCumulativeDoseChecking()
  {
    return _useAdminDoseForCumulativeDoseChecking;
  }

  public void setAdmin(Admin admin)
  {
    _admin = admin;
  }

  @app.legacy.service.messages.TransportProperty(transportName = "SelectedAdmins")
  public void setAdminsInCart(List<Admin> admins)
  {
    _adminsInCart = admins;
  }

  public void setLinkedMedications(HashMap<String, Medication> medList)
  {
    _linkedMedications = medList;
  }

  public void setMedication(Medication med)
  {
    _medication = med;
  }

  public void setScannedDose(String scannedDose)
  {
    _scannedDose = scannedDose;
  }

  public void setScannedDoseUnit(String scannedDoseUnit)
  {
    _scannedDoseUnit = scannedDoseUnit;
  }

  public void setState(State state)
  {
    _state = state;
  }

  public void setUseAdminDoseForCumulativeDoseChecking(boolean useAdminDoseForCumulativeDoseChecking)
  {
    _useAdminDoseForCumulativeDoseChecking = useAdminDoseForCumulativeDoseChecking;
  }

}

/*
 * Holds everything sent back before an administration: the admin and medication, an admin check
 * result, copy-forward defaults for admin fields and immunizations, a blood state response, alerts
 * given both as a list and as one HTML string, a cumulative dose response, a link object, linked
 * medications, a locking error message and a new-orders flag. It has no constructor logic and no
 * field initializers. Every reference stays null until its setter runs and the flag stays false,
 * so readers must check each part for null before using it.
 */
/**
 * Response is a wrapper response containing the data loaded before an administration.
 */

@com.brivitra.communication.transport.TransportType(transportName = "LoadPreAdminDataResponse")
public static class Response implements Serializable
{
  private Admin _admin;
  private AdminCheck _adminCheckResult;
  private AdminFieldDefaults _adminFieldCopyForwardDefaults;
  /**
   * Holds the nested Response type of GetInitialBloodState, so this response carries another
   * service's result whole.
   */
  private GetInitialBloodState.Response _bloodInitResponse;
  /**
   * Both the list and the HTML string below are set apart from each other, and nothing here keeps
   * them consistent.
   */
  private ArrayList<String> _bpaAlerts;
  private String _bpaHtmlString;
  /**
   * Uses the Response type of CheckCumulativeDose, which lives in the same package.
   */
  private CheckCumulativeDose.Response _cumulativeDose;
  private ImmDefaults _immunizationCopyForwardDefaults;
  private LDALink _ldaLink;
  /**
   * Stored by reference, and kept apart from the map of the same name in the request; the two are
   * never linked here.
   */
  private HashMap<String, Medication> _linkedMedications;
  /**
   * Null when no locking message was set, which a reader can check before using the rest of the
   * response.
   */
  private String _lockingErrorMessage;
  private Medication _medication;
  /**
   * A primitive, so it reads false both when the sender says false and when it never set it.
   */
  private boolean _newOrders;

  public Admin getAdmin()
  {
    return _admin;
  }

  public AdminCheck getAdminCheckResult()
  {
    return _adminCheckResult;
  }

  public AdminFieldDefaults getAdminFieldCopyForwardDefaults()
  {
    return _adminFieldCopyForwardDefaults;
  }

  public GetInitialBloodState.Response getBloodInitResponse()
  {
    return _bloodInitResponse;
  }

  public ArrayList<String> getBpaAlerts()
  {
    return _bpaAlerts;
  }

  public String getBpaHtmlString()
  {
    return _bpaHtmlString;
  }

  public CheckCumulativeDose.Response getCumulativeDose()
  {
    return _cumulativeDose;
  }

  public ImmDefaults getImmunizationCopyForwardDefaults()
  {
    return _immunizationCopyForwardDefaults;
  }

  public LDALink getLdaLink()
  {
    return _ldaLink;
  }

  public HashMap<String, Medication> getLinkedMedications()
  {
    return _linkedMedications;
  }

  public String getLockingErrorMessage()
  {
    return _lockingErrorMessage;
  }

  public Medication getMedication()
  {
    return _medication;
  }

  public boolean getNewOrders()
  {
    return  _newOrders;
  }

  public void setAdmin(Admin admin)
  {
    _admin = admin;
  }

  public void setAdminCheckResult(AdminCheck adminCheck)
  {
    _adminCheckResult = adminCheck;
  }

  public void setAdminFieldCopyForwardDefaults(AdminFieldDefaults adminFieldCopyForwardDefaults)
  {
    _adminFieldCopyForwardDefaults = adminFieldCopyForwardDefaults;
  }

  public void setBloodInitResponse(GetInitialBloodState.Response bloodInitResponse)
  {
    _bloodInitResponse = bloodInitResponse;
  }

  public void setBpaAlerts(ArrayList<String> bpaAlerts)
  {
    _bpaAlerts = bpaAlerts;
  }

  public void setBpaHtmlString(String bpaHtmlString)
  {
    _bpaHtmlString = bpaHtmlString;
  }

  public void setCumulativeDose(CheckCumulativeDose.Response cumulativeDose)
  {
    _cumulativeDose = cumulativeDose;
  }

  public void setImmunizationCopyForwardDefaults(ImmDefaults immunizationCopyForwardDefaults)
  {
    _immunizationCopyForwardDefaults = immunizationCopyForwardDefaults;
  }

  public void setLdaLink(LDALink ldaLink)
  {
    _ldaLink = ldaLink;
  }

  public void setLinkedMedications(HashMap<String, Medication> linkedMedications)
  {
    _linkedMedications = linkedMedications;
  }

  public void setLockingErrorMessage(String lockingErrorMessage)
  {
    _lockingErrorMessage = lockingErrorMessage;
  }

  public void setMedication(Medication medication)
  {
    _medication = medication;
  }

  public void setNewOrders(boolean newOrders)
  {
    _newOrders = newOrders;
  }
}
}
